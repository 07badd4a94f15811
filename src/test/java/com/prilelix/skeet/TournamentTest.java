/*
 * Covers tournament mode through the menus and through TournamentMechanics directly. It checks
 * choosing and renaming players and the rule that at least two take part. It checks heats and sets
 * that skip players who sit out, score counting, the draw or winner text, and blank names becoming
 * numbered strangers. Heats are often finished by setting their state by hand, so no shot has to
 * fly.
 */
package com.prilelix.skeet;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TournamentTest extends GameFixture {

	/** On this screen the name sizes differ from the heat line's. */
	@Test
	@Config(qualifiers = "w640dp-h400dp-land-mdpi")
	public void playersAreChosenRenamedAndPlayATournamentToItsScoreboard() throws Exception {
		launchAs("Kid");
		tap(app.gc.gameModeButton[1]);
		assertEquals(GameConstants.IN_NAME_ENTRY, GameConstants.gameStatus);
		tap(app.gc.nameEntryField[1]);
		assertEquals("Player 2", host.dialogTitle());
		host.type("Albertina Maria");
		host.click("O.K.");
		assertEquals("Albertin", GameConstants.namePlayer[1]);
		// Switching off slots 0, 2 and 3 leaves only index 1, which the OK button must refuse with
		// a toast. Turning slot 3 back on then lets indexes 1 and 3 play.
		for (int slot : new int[] {0, 2, 3}) tap(app.gc.nameEntryButton[slot]);
		tap(app.gc.okButton);
		assertEquals("At least two players must take part.", ShadowToast.getTextOfLatestToast());
		assertEquals(GameConstants.IN_NAME_ENTRY, GameConstants.gameStatus);
		tap(app.gc.nameEntryButton[3]);
		tap(app.gc.okButton);
		assertEquals(GameConstants.IN_LEVEL_SELECT, GameConstants.gameStatus);
		assertTrue(host.texts().contains("Pro"));
		// Cleared so that the baselines recorded next come only from frames of the started game.
		host.display().baselines.clear();
		tap(app.gc.contLevelButton[3]);

		// Player 1 sits out, so Albertin shoots first.
		TournamentMechanics game = app.gameView.tgame;
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals(1, game.currentPlayer);
		assertTrue(host.texts().contains("Heat 1 - Touch to start"));
		// The name stays in place from frame to frame: its shadow and itself above, and on the board.
		assertEquals(3, host.display().baselines.get("Albertin").size());
		host.tap(400, 5);
		host.await(() -> game.currentPlayer != 1, 20000);
		// Player 1 never fired, so every heat of set 0 holds two misses. The turn then skips index
		// 2, which sits out, and goes to 3 while the set stays 0.
		assertEquals(3, game.currentPlayer);
		assertEquals(0, game.currentSet);
		for (int heat = 0; heat < 5; heat++) {
			assertEquals(GameConstants.MISS, game.hit[1][0][heat][0]);
			assertEquals(GameConstants.MISS, game.hit[1][0][heat][1]);
		}

		// Every set is played alike; the last one shows the scoreboard.
		game.currentSet = 3;
		host.tap(400, 5);
		assertTrue(host.awaitStatus(GameConstants.IN_AFTER_GAME1, 20000));
		assertTrue(host.texts().contains("Drawn!"));
		assertTrue(host.awaitDialog("Advertisement", 10000));
		host.click("No thanks");
		assertEquals(GameConstants.IN_AFTER_GAME2, GameConstants.gameStatus);
		// The tap after the ad starts a fresh tournament from set 0 with the first player taking
		// part, index 1.
		host.tap(400, 240);
		assertEquals(GameConstants.IN_GAME, GameConstants.gameStatus);
		assertEquals(0, game.currentSet);
		assertEquals(1, game.currentPlayer);
	}

	@Test
	public void aBlankNameBecomesAStrangerNumberedFromOne() throws Exception {
		launchAs("Kid");
		tap(app.gc.gameModeButton[1]);
		tap(app.gc.nameEntryField[2]);
		// The blank name has been replaced once OK is tapped: Stranger plus the slot numbered from
		// one, so index 2 becomes 3.
		host.type("");
		host.click("O.K.");
		tap(app.gc.okButton);
		assertEquals("Stranger 3", GameConstants.namePlayer[2]);
	}

	/** Finishes the current heat as if both skeets had flown. */
	private static void finishHeat(TournamentMechanics game) {
		// A currentSkeet of 2 marks both skeets of the heat as flown, so actionHeat closes the
		// heat as if it had been played.
		game.heatActive = true;
		game.currentSkeet = 2;
		game.actionHeat();
	}

	@Test
	public void setsHaveFiveHeatsAndPassOverPlayersWhoSitOut() throws Exception {
		launchAs("Kid");
		// Players 0 and 2 take part, so each set plays 0 and then 2. At tournament level 1, set 0
		// starts at level 60 and set 1 at 90.
		GameConstants.playerParticipates = new boolean[] {true, false, true, false};
		GameConstants.TOURNAMENT_LEVEL = 1;
		GameConstants.setTournamentSpeed();
		TournamentMechanics game = app.gameView.tgame;
		game.startGame();
		assertEquals(0, game.currentPlayer);
		assertEquals(60, game.currentLevel);

		for (int heat = 1; heat < 5; heat++) {
			finishHeat(game);
			assertEquals(heat, game.heatNumber);
			assertEquals(0, game.currentPlayer);
			// Each new heat gives the same player two shells again.
			assertEquals(2, game.shells);
		}
		// The fifth finished heat ends player 0's turn. The heat count wraps to 0 and the heat is
		// left inactive for player 2 to start.
		finishHeat(game);
		assertEquals(2, game.currentPlayer);
		assertEquals(0, game.currentSet);
		assertEquals(0, game.heatNumber);
		assertFalse(game.heatActive);

		// Five more heats end player 2's turn, the last in the set, so play returns to player 0 in
		// set 1, and the game is not over.
		for (int heat = 0; heat < 5; heat++) finishHeat(game);
		assertEquals(0, game.currentPlayer);
		assertEquals(1, game.currentSet);
		assertEquals(90, game.currentLevel);
		assertFalse(game.isGameOver());
	}

	@Test
	public void scoresCountTheHitsAndTheBestOrADrawIsAnnounced() throws Exception {
		launchAs("Kid");
		GameConstants.playerParticipates = new boolean[] {true, true, true, false};
		TournamentMechanics game = app.gameView.tgame;
		app.gameView.startGame(GameConstants.TOURNAMENT_MODE);
		// After isGameOver is reached with currentSet 4, the totals count HIT entries over every
		// set, heat and skeet. Player 0 has two (set 0 and set 3), player 1 has one because its
		// second skeet is a MISS, and player 2 has two.
		game.hit[0][0][0][0] = GameConstants.HIT;
		game.hit[0][3][4][1] = GameConstants.HIT;
		game.hit[1][1][2][0] = GameConstants.HIT;
		game.hit[1][1][2][1] = GameConstants.MISS;
		game.hit[2][2][0][1] = GameConstants.HIT;
		game.hit[2][2][1][1] = GameConstants.HIT;
		game.hit[3][0][0][0] = GameConstants.HIT;
		game.currentSet = 4;
		assertTrue(game.isGameOver());
		assertEquals(2, game.score[0]);
		assertEquals(1, game.score[1]);
		assertEquals(2, game.score[2]);

		// Setting the status by hand switches the text that is drawn. Raising player index 2 to 3
		// breaks its tie with player 0 at two.
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME1;
		assertTrue(host.texts().contains("Drawn!"));
		game.score[2] = 3;
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2;
		assertTrue(host.texts().contains("Player 3 wins!"));
	}
}
