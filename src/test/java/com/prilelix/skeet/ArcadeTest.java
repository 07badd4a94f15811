/*
 * Plays arcade games end to end by tapping the drawn buttons, and checks the status changes, the
 * game-over dialogs, the saved highscore file and the back key on each screen.
 */
package com.prilelix.skeet;

import android.view.KeyEvent;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArcadeTest extends GameFixture {

	/** From the intro to a running arcade game at the given level. */
	private void play(int level) {
		tap(app.gc.gameModeButton[0]);
		assertEquals(GameConstants.IN_CONT_ENTRY, GameConstants.gameStatus);
		// The button index is the level; level 1 lands in row 1 of the highscore table, which the
		// first test reads.
		tap(app.gc.contLevelButton[level]);
		assertEquals(GameConstants.IN_CONT_HIGHSCORE, GameConstants.gameStatus);
		// A tap at 400, 240 leaves the highscore screen and starts the game.
		host.tap(400, 240);
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
	}

	@Test
	public void aGameEndsWithoutShellsAndItsHighscoreIsNamedStoredAndShown() throws Exception {
		launchAs("Kid");
		play(1);
		assertTrue(host.texts().contains("Touch to start"));
		// A tap near the top edge starts the round, which heatActive shows.
		host.tap(400, 5);
		assertTrue(app.gameView.cgame.heatActive);
		host.idle(300);
		// Four more shots use up the four shells a game starts with, as the new game at the end
		// shows.
		for (int shot = 0; shot < 4; shot++) host.tap(400, 5);

		// The game passes IN_AFTER_GAME1 within 2 s, then reaches IN_AFTER_GAME2, which may take
		// up to 10 s.
		assertTrue(host.awaitStatus(GameConstants.IN_AFTER_GAME1, 2000));
		assertTrue(host.awaitStatus(GameConstants.IN_AFTER_GAME2, 10000));
		int score = app.gameView.cgame.lastScore;
		assertTrue(score > 0);
		assertEquals(score + " targets! Great score!", host.dialogTitle());
		host.type("Zoe");
		host.click("O.K.");
		// Confirming the name brings an advertisement offer, which is declined here.
		assertEquals("Advertisement", host.dialogTitle());
		host.click("No thanks");

		assertEquals(GameConstants.IN_AFTER_GAME2, GameConstants.gameStatus);
		assertEquals("Zoe", app.highscore.getName(1, 0));
		assertEquals(score, app.highscore.getScore(1, 0));
		assertTrue(host.texts().contains("Highscores - Easy"));
		assertTrue(host.texts().contains("Zoe"));
		// The first line of the saved file has to hold the new score and name; the expected
		// fragment is built from the score just reached.
		try (BufferedReader saved = new BufferedReader(new InputStreamReader(app.openFileInput("skeet_highscores2.txt"), "UTF-8"))) {
			assertTrue(saved.readLine().contains("ßßßßß1ßß0ßß" + score + "üüüüü1üü0üüZoe"));
		}
		// A tap on the highscore screen starts a new game with four shells.
		host.tap(400, 240);
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals(4, app.gameView.cgame.shells);
	}

	@Test
	public void fiveMissesEndTheGame() throws Exception {
		launchAs("Kid");
		play(0);
		host.tap(400, 5);
		// Setting misses to 5 directly, without missing five targets, is enough to end the game
		// within 2 s.
		app.gameView.cgame.misses = 5;
		assertTrue(host.awaitStatus(GameConstants.IN_AFTER_GAME1, 2000));
	}

	@Test
	public void backKeyPerScreen() throws Exception {
		launchAs("Kid");
		tap(app.gc.gameModeButton[0]);
		tap(app.gc.contLevelButton[2]);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameConstants.IN_CONT_ENTRY, GameConstants.gameStatus);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);

		tap(app.gc.gameModeButton[1]);
		tap(app.gc.okButton);
		assertEquals(GameConstants.IN_LEVEL_SELECT, GameConstants.gameStatus);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameConstants.IN_NAME_ENTRY, GameConstants.gameStatus);
		host.key(KeyEvent.KEYCODE_BACK);
		assertEquals(GameConstants.IN_INTRO, GameConstants.gameStatus);

		assertFalse(app.isFinishing());
		host.key(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}
}
