package com.prilelix.skeet;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IntroTest extends GameFixture {

	@Test
	public void musicAndSoundButtonsSwitchInStepWithTheMenuAndTheChoiceOutlivesARestart() throws Exception {
		launchAs("Kid");
		host.menu(GameConstants.MENU_ABOUT);
		host.frontDialog().dismiss();

		tap(app.gc.controlButton[GameConstants.BUTTON_MUSIC]);
		tap(app.gc.controlButton[GameConstants.BUTTON_SFX]);
		assertFalse(GameConstants.playMusic);
		assertFalse(GameConstants.playSFX);
		assertFalse(app.musicMenu.isChecked());
		assertFalse(app.sfxMenu.isChecked());

		relaunch();
		assertFalse(GameConstants.playMusic);
		assertFalse(GameConstants.playSFX);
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
			host.await(() -> "https://www.gamestudio.example/more-from-us/".equals(app.storage.publisher), 5000);
			tap(app.gc.controlButton[GameConstants.BUTTON_MORE_GAMES]);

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
		host.key(android.view.KeyEvent.KEYCODE_MENU);

		host.menu(GameConstants.MENU_ABOUT);
		assertEquals("About", host.dialogTitle());
		host.frontDialog().dismiss();

		host.menu(GameConstants.MENU_PRILELIX);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@gamestudio.example", mail.getDataString());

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
