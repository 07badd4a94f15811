/*
 * Prepares storage before the first launch: a high score file with one entry at level 2, and a
 * background preference. It then checks that the intro reads both, has built its images, shows the
 * menu labels and asks the age question.
 */
package com.prilelix.skeet;

import com.prilelix.framework.Highscore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends GameFixture {

	@Test
	public void startReadsPreferencesAndHighscoresAndShowsTheIntroWithTheAgeQuestion() throws Exception {
		Highscore stored = new Highscore(6, 10);
		stored.storeScore(2, 42, "Ann");
		// Written under the file name the game reads its high scores from, in the text form
		// Highscore.toString gives. Mode 0 is Android's private file mode.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("skeet_highscores2.txt", 0)) {
			out.write(stored.toString().getBytes("UTF-8"));
		}
		preferences().edit().putInt("backgroundPic", 3).commit();

		launch();

		assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);
		assertEquals("How old are you?", host.dialogTitle());
		assertEquals("Ann", app.highscore.getName(2, 0));
		assertEquals(3, GameConstants.backgroundPic);
		assertTrue(app.gc.imagesCreated);
		assertTrue(host.texts().containsAll(java.util.Arrays.asList("MUSIC", "SOUND", "ABOUT", "MORE", "OPTIONS")));
	}
}
