/*
 * Tests the intro screen after a kid launch: the music and sound switches and how they match the
 * options menu, the lifecycle of the music players, the About and more-games buttons, and each
 * options-menu item. The settings are global GameConstants fields, so the tests read them right
 * after the taps that change them and again after a relaunch.
 */
package com.prilelix.skeet;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends GameFixture {

	@Test
	public void musicAndSoundButtonsSwitchInStepWithTheMenuAndTheChoiceOutlivesARestart() throws Exception {
		launchAs("Kid");
		// The menu is opened once, through About, so musicMenu and sfxMenu exist before the
		// buttons are tapped.
		host.menu(GameConstants.MENU_ABOUT);
		host.frontDialog().dismiss();

		// One tap each turns music and sound off, since both start on.
		tap(app.gc.controlButton[GameConstants.BUTTON_MUSIC]);
		tap(app.gc.controlButton[GameConstants.BUTTON_SFX]);
		assertFalse(GameConstants.playMusic);
		assertFalse(GameConstants.playSFX);
		assertFalse(app.musicMenu.isChecked());
		assertFalse(app.sfxMenu.isChecked());

		// Both stay off after a relaunch, so the choice was stored.
		relaunch();
		assertFalse(GameConstants.playMusic);
		assertFalse(GameConstants.playSFX);
	}

	@Test
	public void loopingMusicReleasesEveryPlayerItLeavesBehind() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		// Records every MediaPlayer made, on any thread, hence the copy-on-write list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		launchAs("Kid");
		// Waits up to 5 s until some player has started.
		assertTrue(host.await(() -> playing(players) != null, 5000));
		MediaPlayer first = playing(players);

		// One pass of the welcome music ends; the queued player takes over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(State.END, shadowOf(first).getState());
		// Welcome and game-over music each hold their current and their queued player.
		assertEquals(4, players.stream().filter(player -> shadowOf(player).getState() != State.END).count());
	}

	private static MediaPlayer playing(List<MediaPlayer> players) {
		// The first started player in order of creation, or null.
		return players.stream().filter(player -> shadowOf(player).getState() == State.STARTED).findFirst().orElse(null);
	}

	@Test
	public void aboutButtonShowsTheAboutDialog() throws Exception {
		launchAs("Kid");
		tap(app.gc.controlButton[GameConstants.BUTTON_ABOUT]);
		assertEquals("About", host.dialogTitle());
	}

	@Test
	public void moreGamesOpensThePublisherPageThatTheServerGives() throws Exception {
		System.setProperty("studio.publisher", "https://www.gamestudio.example/more-from-us/");
		try {
			launchAs("Kid");
			// The wait's result is not checked; if the page never arrives, the asserts below fail.
			host.await(() -> "https://www.gamestudio.example/more-from-us/".equals(app.storage.publisher), 5000);
			tap(app.gc.controlButton[GameConstants.BUTTON_MORE_GAMES]);

			// getNextStartedActivity takes the next intent Skeet started, without opening any
			// activity.
			Intent opened = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, opened.getAction());
			assertEquals("https://www.gamestudio.example/more-from-us/", opened.getDataString());
		}
		finally {
			System.clearProperty("studio.publisher");
		}
	}

	@Test
	public void optionsMenuItemsEachHaveTheirEffect() throws Exception {
		launchAs("Kid");
		// The menu key opens the options menu first.
		host.key(android.view.KeyEvent.KEYCODE_MENU);

		host.menu(GameConstants.MENU_ABOUT);
		assertEquals("About", host.dialogTitle());
		host.frontDialog().dismiss();

		host.menu(GameConstants.MENU_PRILELIX);
		// The contact item starts a SENDTO intent to a mail address.
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@gamestudio.example", mail.getDataString());

		// Each of these items flips its setting: two flips from on leave both off, and one more
		// turns music back on.
		host.menu(GameConstants.MENU_MUSIC);
		host.menu(GameConstants.MENU_SFX);
		assertFalse(GameConstants.playMusic || GameConstants.playSFX);
		assertFalse(app.musicMenu.isChecked() || app.sfxMenu.isChecked());
		host.menu(GameConstants.MENU_MUSIC);
		assertTrue(GameConstants.playMusic && app.musicMenu.isChecked());

		host.menu(GameConstants.MENU_MORE_GAMES);
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}
}
