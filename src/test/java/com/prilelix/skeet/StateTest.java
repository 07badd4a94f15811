/*
 * Checks that state lasts across the activity lifecycle. Menu choices, player names and settings
 * must survive a relaunch. A running arcade game must come back after recreate with its level,
 * shells and flying objects, while the heat stays inactive until the next tap.
 */
package com.prilelix.skeet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StateTest extends GameFixture {

	@Test
	public void choicesAreWrittenOnPauseAndReadOnCreate() throws Exception {
		launchAs("Kid");
		// In tournament name entry, tapping the slot 3 button takes the fourth player out. The
		// relaunch must remember that as false.
		tap(app.gc.gameModeButton[1]);
		tap(app.gc.nameEntryButton[3]);
		tap(app.gc.nameEntryField[0]);
		host.type("Ann");
		host.click("O.K.");
		GameConstants.backgroundPic = 1;
		GameConstants.CONT_LEVEL = 4;

		relaunch();
		assertEquals("Ann", GameConstants.namePlayer[0]);
		assertFalse(GameConstants.playerParticipates[3]);
		assertEquals(1, GameConstants.backgroundPic);
		assertEquals(4, GameConstants.CONT_LEVEL);
		assertEquals(800, preferences().getInt("old_width", 0));
	}

	@Test
	public void aRunningGameIsSavedAndRestoredOnRecreation() throws Exception {
		launchAs("Kid");
		tap(app.gc.gameModeButton[0]);
		tap(app.gc.contLevelButton[3]);
		host.tap(400, 240);
		host.tap(400, 5);
		host.tap(400, 5);
		host.idle(500);
		app.gameView.stopThreads();
		ContinuousMechanics before = app.gameView.cgame;
		int launched = before.currentLevel;
		int onTheMove = before.objectsOnTheMove();
		assertTrue(onTheMove > 0);

		host.controller.recreate();
		// recreate builds a new activity, so both the test's reference and the host's are moved to
		// it before waiting for its images.
		app = host.app = host.controller.get();
		host.awaitImages();

		ContinuousMechanics after = app.gameView.cgame;
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals(3, GameConstants.CONT_LEVEL);
		assertEquals(launched, after.currentLevel);
		// The two shots fired after the start leave 3 shells, and the restored game must hold the
		// same count.
		assertEquals(3, after.shells);
		assertEquals(onTheMove, after.objectsOnTheMove());
		assertFalse(after.heatActive);
		host.tap(400, 5);
		assertTrue(after.heatActive);
	}
}
