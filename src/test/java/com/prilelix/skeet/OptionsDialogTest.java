/*
 * Tests the options dialog on the intro screen: choosing a background, resetting highscores along
 * with the saved file, asking the age again, and how many entries the list shows for an adult, a
 * kid and a television device. entries opens the dialog, counts its list and closes it, so each
 * count reflects the state at that moment.
 */
package com.prilelix.skeet;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.prilelix.framework.OptionsDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OptionsDialogTest extends GameFixture {

	private int entries() {
		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		int entries = ((OptionsDialog)host.frontDialog()).listView.getAdapter().getCount();
		host.frontDialog().dismiss();
		return entries;
	}

	@Test
	public void selectBackgroundResetHighscoresAndAgeVerificationAgain() throws Exception {
		launchAs("Kid");
		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		assertEquals("OPTIONS", host.dialogTitle());
		host.click("Select background");
		assertEquals(GameConstants.IN_OPTIONS, GameConstants.gameStatus);
		// On the background screen a tap at 700, 400 picks background 4 and returns to the intro.
		host.tap(700, 400);
		assertEquals(4, GameConstants.backgroundPic);
		assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);

		// A score stored directly, so the reset has something to clear.
		app.highscore.storeScore(0, 17, "Bo");
		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		host.click("Reset highscores");
		host.click("Yes");
		assertEquals("-", app.highscore.getName(0, 0));
		try (BufferedReader saved = new BufferedReader(new InputStreamReader(app.openFileInput("skeet_highscores2.txt"), "UTF-8"))) {
			// After the reset, the first line of the saved file holds the empty first row.
			assertTrue(saved.readLine().contains("ßßßßß0ßß0ßß0üüüüü0üü0üü-"));
		}

		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		host.click("Age verification");
		assertEquals("How old are you?", host.dialogTitle());
	}

	@Test
	public void entriesFollowTheBrowserTheAgeAnswerAndTheConsent() throws Exception {
		launchAs("Adult");
		// An adult sees four entries, Ad choices among them.
		assertEquals(4, entries());
		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		host.click("Ad choices");
		assertEquals(3, app.consentInformation.getConsentStatus());

		tap(app.gc.controlButton[GameConstants.BUTTON_OPTIONS]);
		host.click("Age verification");
		host.click("Kid");
		relaunch();
		// After answering Kid and relaunching, the list has one entry fewer.
		assertEquals(3, entries());

		UiModeManager uiModeManager = (UiModeManager)RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		// On a television the license agreement has to be accepted after the relaunch, and the
		// list then has two entries.
		shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
		relaunch();
		host.click("Accept");
		assertEquals(2, entries());
	}
}
