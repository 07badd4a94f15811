/*
 * Drives the game rules by direct calls rather than taps. After the app's threads stop, a
 * ContinuousMechanics instance is built on the app's graphics context, so shots, spawns and
 * physics steps happen only when the test calls them. The file also walks the level tables set by
 * GameConstants. It checks the name dialog's input filter both for a high score entry and for a
 * tournament player name.
 */
package com.prilelix.skeet;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The arcade's shells and hits, the level settings and the name entry's filter. */
public class RulesTest extends GameFixture {

	/** Where the newest object of a game's skeet or plane list is. */
	private static int[] newest(ContinuousMechanics game, String list) {
		// Positions are read back through saveState: each list bundle holds a count and entries
		// object0 to object(count-1), so the last index is the newest object. Both stored
		// coordinates are then offset by one.
		Bundle objects = game.saveState().getBundle(list);
		Bundle newest = objects.getBundle("object" + (objects.getInt("count") - 1));
		return new int[] {newest.getInt("x") + 1, newest.getInt("y") + 1};
	}

	@Test
	public void shellsMissesAndTheHitsThatGiveShellsBack() throws Exception {
		launchAs("Kid");
		// Stopping the threads means nothing else advances or draws while the test steps its own
		// game.
		app.gameView.stopThreads();
		GameConstants.gameStatus = GameConstants.IN_GAME;
		ContinuousMechanics game = new ContinuousMechanics();
		game.init(800, 480, app.gc);
		game.startGame();
		// A shot high on the screen starts the heat and costs one shell, so the starting count is
		// one above 4.
		game.actionShot(400, 5);
		assertTrue(game.heatActive);
		assertEquals(4, game.shells);

		game.addSkeet(true);
		int[] skeet = newest(game, "skeetList");
		// A hit on the skeet keeps the count at 4. The repeat shot at the same point no longer
		// finds the skeet and costs one.
		game.actionShot(skeet[0], skeet[1]);
		assertEquals(4, game.shells);
		game.actionShot(skeet[0], skeet[1]);
		assertEquals(3, game.shells);

		game.addPlane();
		int[] plane = newest(game, "planeList");
		// Cleared first, so the assertion after the hit proves that hitting a plane sets the organ
		// sound flag.
		app.gc.playOrganSound = false;
		game.actionShot(plane[0], plane[1]);
		assertEquals(4, game.shells);
		assertTrue(app.gc.playOrganSound);
		// At 6 shells a plane hit no longer raises the count, unlike the rise from 3 to 4 just
		// above.
		game.shells = 6;
		game.addPlane();
		plane = newest(game, "planeList");
		game.actionShot(plane[0], plane[1]);
		assertEquals(6, game.shells);

		// With no shells, a shot only plays the cocking sound and the count stays at 0 rather than
		// going negative.
		game.shells = 0;
		game.actionShot(400, 5);
		assertTrue(app.gc.playCockSound);
		assertEquals(0, game.shells);

		game.addSkeet(false);
		// One long physics step is enough for the new skeet to leave. It counts one miss and
		// leaves no object on the move.
		game.doPhysics(100000);
		assertEquals(1, game.misses);
		assertEquals(0, game.objectsOnTheMove());
	}

	@Test
	public void eachArcadeLevelIsFasterAndTournamentsStartFromTheFirstLevel() {
		// Starting at MAX_VALUE lets level 0 pass the check that each level's velocity does not
		// exceed the previous one. Level 5 ends at 750.
		int skeetVelocity = Integer.MAX_VALUE;
		for (int level = 0; level < 6; level++) {
			GameConstants.CONT_LEVEL = level;
			GameConstants.setContHandicap();
			assertTrue(GameConstants.MIN_LAUNCH_TIME < GameConstants.MAX_LAUNCH_TIME);
			assertTrue(GameConstants.MIN_PLANE_LAUNCH_TIME < GameConstants.MAX_PLANE_LAUNCH_TIME);
			assertTrue(GameConstants.SKEET_BASE_VELOCITY <= skeetVelocity);
			skeetVelocity = GameConstants.SKEET_BASE_VELOCITY;
		}
		assertEquals(750, skeetVelocity);

		// Tournament levels keep the skeet velocity at 6000 and differ only in SET_SPEED, which
		// must rise from set to set. After the last level, set 0 stands at 200.
		for (int level = 0; level < 4; level++) {
			GameConstants.TOURNAMENT_LEVEL = level;
			GameConstants.setTournamentSpeed();
			assertEquals(6000, GameConstants.SKEET_BASE_VELOCITY);
			for (int set = 1; set < 4; set++) assertTrue(GameConstants.SET_SPEED[set] > GameConstants.SET_SPEED[set - 1]);
		}
		assertEquals(200, GameConstants.SET_SPEED[0]);
	}

	@Test
	public void theNameFilterDropsControlCharactersCapsTheLengthAndEnterConfirms() throws Exception {
		launchAs("Kid");
		// The score and level choose where the confirmed name lands: the level 2 table, rank 0.
		app.gameView.cgame.lastScore = 7;
		GameConstants.CONT_LEVEL = 2;
		app.showTextEntryDialog("", 7, true);
		EditText field = host.textField();
		// The whole appended text is refused because it holds a tab; the tab is not simply
		// removed, so the field stays empty.
		field.append("Zo\te");
		assertEquals("", field.getText().toString());
		host.type("Zed");
		// The 26 letters are cut to 20 characters.
		host.type("Abcdefghijklmnopqrstuvwxyz");
		assertEquals(20, field.length());
		host.type("Zed");
		// An appended newline confirms the entry just as the Enter key does further down.
		field.append("\n");
		host.idle(100);
		assertEquals("Zed", app.highscore.getName(2, 0));
		assertEquals(7, app.highscore.getScore(2, 0));
		host.click("No thanks");

		app.showTextEntryDialog("", 3, true);
		host.type("Ida");
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("Ida", app.highscore.getName(2, 0));

		// With the status in name entry and CURRENT_NAME at 3, passing false opens the rename
		// dialog for player index 3. Its title is numbered from one.
		GameConstants.gameStatus = GameConstants.IN_NAME_ENTRY;
		GameConstants.CURRENT_NAME = 3;
		app.showTextEntryDialog("", 3, false);
		assertEquals("Player 4", host.dialogTitle());
		host.type("Maximilian");
		// Tournament names are capped at 8 characters, so a 10-letter name keeps its first 8, and
		// Enter both stores it and closes the dialog.
		assertEquals(8, host.textField().length());
		android.app.Dialog rename = host.frontDialog();
		host.key(KeyEvent.KEYCODE_ENTER);
		assertEquals("Maximili", GameConstants.namePlayer[3]);
		assertFalse(rename.isShowing());
	}
}
