/*
 * Checks the Highscore table through its public calls only: the helper fills row 1 of a table with
 * two rows of three places, and the tests read back the order, the highscore check, reset, the
 * text form and a Bundle round trip.
 */
package com.prilelix.framework;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HighscoreTest {

	/**
	 * Stores the scores into row 1 in the order given and names the i-th one N plus i, so a name
	 * tells which call stored it.
	 */
	private static Highscore table(long... scores) {
		Highscore table = new Highscore(2, 3);
		for (int i = 0; i < scores.length; i++) table.storeScore(1, scores[i], "N" + i);
		return table;
	}

	@Test
	public void scoresTakeTheirPlaceAboveEqualOnesAndTheLastDropsOut() {
		// Stored 5, 9, 5, 7: 9 leads and 7 follows, and the later 5 (N2) goes above the earlier 5
		// (N0), which drops out of the three places.
		Highscore table = table(5, 9, 5, 7);
		assertEquals("N1", table.getName(1, 0));
		assertEquals("N3", table.getName(1, 1));
		assertEquals("N2", table.getName(1, 2));
		assertEquals(5, table.getScore(1, 2));
		assertEquals("-", table.getName(0, 0));

		// A score equal to the last place still counts and one below does not; a row outside the
		// table gives false.
		assertTrue(table.isHighscore(1, 5));
		assertFalse(table.isHighscore(1, 4));
		assertFalse(table.isHighscore(2, 100));

		table.reset();
		assertEquals(0, table.getScore(1, 0));
		assertEquals("-", table.getName(1, 0));
	}

	@Test
	public void theTextFormReadsBackAndABrokenTextResetsTheTable() {
		Highscore table = table(12, 3);
		Highscore read = new Highscore(2, 3);
		// fromString gives true on success, and the text read back writes out the same text again.
		assertTrue(read.fromString(table.toString()));
		assertEquals(table.toString(), read.toString());
		assertEquals("N0", read.getName(1, 0));

		// A text with a number replaced by a word fails, and the failed read leaves the table
		// equal to a fresh one.
		assertFalse(read.fromString(table.toString().replace("ßßßßß1ßß0ßß12", "ßßßßß1ßß0ßßtwelve")));
		assertEquals(new Highscore(2, 3).toString(), read.toString());
		assertFalse(read.fromString("ßßßßß0ßß0ßß1"));
	}

	@Test
	public void theTableSurvivesInABundle() {
		Highscore table = table(8, 4);
		Bundle state = table.saveState();
		Highscore restored = new Highscore(2, 3);
		restored.restoreState(state);
		assertEquals(table.toString(), restored.toString());
	}
}
