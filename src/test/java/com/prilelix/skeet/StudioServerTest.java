/*
 * Runs the app's Storage against the local studio server, whose answers are steered by system
 * properties set before launch. The version it reports decides whether an update dialog replaces
 * the age question. The house ad URLs load into the app's web views, and the ad dialog's button
 * starts the download. A transmitted level is confirmed by reading the server's levels file.
 */
package com.prilelix.skeet;

import android.content.Intent;


import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StudioServerTest extends GameFixture {

	/**
	 * Waits until Storage holds the reported version, then idles so the dialog that depends on it
	 * has time to show.
	 */
	private void awaitVersion(int version) {
		host.await(() -> app.storage.version == version, 5000);
		host.idle(200);
	}

	@Test
	public void aNewerVersionOnTheServerOpensTheUpdateDialogOnAFreshStart() throws Exception {
		// Version 31 brings the update dialog and version 30 does not, so the app treats 30 as not
		// newer than itself.
		System.setProperty("studio.version", "31");
		launch();
		awaitVersion(31);
		assertEquals("New version", host.dialogTitle());
		host.click("Update");
		Intent update = shadowOf(app).getNextStartedActivity();
		assertEquals("https://www.gamestudio.example/download/com.prilelix.skeet.apk", update.getDataString());

		System.setProperty("studio.version", "30");
		relaunch();
		awaitVersion(30);
		assertEquals("How old are you?", host.dialogTitle());
	}

	@Test
	public void theHouseAdShowsTheServersPageAndMovesTheGameOn() throws Exception {
		System.setProperty("studio.adurl", "https://www.gamestudio.example/ads/tonight.html");
		System.setProperty("studio.downloadurl", "https://www.gamestudio.example/download/tonight.apk");
		// The finally block clears both URLs so later tests get the server's defaults again.
		try {
			launchAs("Kid");
			host.await(() -> app.webview != null && shadowOf(app.webview).getLastLoadedUrl() != null, 5000);
			assertEquals("https://www.gamestudio.example/ads/tonight.html", app.storage.adUrl);
			assertEquals("https://www.gamestudio.example/ads/tonight.html", shadowOf(app.webview).getLastLoadedUrl());
			assertEquals("file:///android_asset/house_ad.html", shadowOf(app.defaultWebview).getLastLoadedUrl());
			// The page load is reported as finished by hand, because Robolectric's WebView records
			// loaded URLs without running the client's callbacks.
			shadowOf(app.webview).getWebViewClient().onPageFinished(app.webview, app.storage.adUrl);

			// desiredGameStatus names where the game goes once the ad closes. After the download
			// click it must be at IN_INTRO with no dialog left.
			GameConstants.desiredGameStatus = GameConstants.IN_INTRO;
			app.displayInterstitial();
			host.idle(100);
			assertEquals("Advertisement", host.dialogTitle());
			assertEquals(app.webview, shadowOf((android.app.AlertDialog)host.frontDialog()).getView());
			host.click("Get it from the studio");
			assertEquals("https://www.gamestudio.example/download/tonight.apk", shadowOf(app).getNextStartedActivity().getDataString());
			assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
			assertNull(host.frontDialog());
		}
		finally {
			System.clearProperty("studio.adurl");
			System.clearProperty("studio.downloadurl");
		}
	}

	@Test
	public void aSolvedLevelReachesTheServer() throws Exception {
		launchAs("Kid");
		// A nanoTime score makes the expected line unique, since the server appends to the levels
		// file and never clears it.
		String score = String.valueOf(System.nanoTime());
		app.storage.transmitSolution("skeet", "3", "x.o/o.x", score);
		String expected = "game=skeet level=3 playfield=x.o/o.x score=" + score;
		assertTrue(host.await(() -> stored(expected), 5000));
	}

	/**
	 * Any read failure, including a file that does not exist yet, counts as not stored, so the
	 * await keeps polling.
	 */
	private static boolean stored(String level) {
		try {
			return Files.readAllLines(Paths.get("target/studio-levels.txt"), StandardCharsets.UTF_8).contains(level);
		}
		catch (IOException e) {
			return false;
		}
	}
}
