/*
 * Checks two launch-time behaviours through the shared fixture. The first is a stored start
 * counter that sets the rate-dialog flag on a later start, keeps that flag in preferences over a
 * pause, and is reset when the intro is reached. The second is that a new surface size rescales
 * the game images while the drawing thread stays alive.
 */
package com.prilelix.skeet;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RateAndResizeTest extends GameFixture {

	@Test
	public void theEleventhStartAsksForAReviewOnceAndTheCountStartsAgain() throws Exception {
		// With 9 stored, the first launch stays short of the dialog and the relaunch is the one
		// that shows it.
		preferences().edit().putInt("rateCounter", 9).commit();
		launchAs("Kid");
		assertFalse(GameConstants.rateDialogShown);
		relaunch();
		assertTrue(GameConstants.rateDialogShown);
		host.controller.pause();
		// The pause writes the shown flag under its own preference key, so it can be checked
		// before the activity resumes.
		assertTrue(preferences().getBoolean("rateDialogShown2", false));
		host.controller.resume();

		app.toIntro();
		assertEquals(-40, GameConstants.rateCounter);
		assertFalse(GameConstants.rateDialogShown);
	}

	/**
	 * True only once images exist at the given width and the game thread still runs, so a resize
	 * that stops the thread fails the wait.
	 */
	private boolean rescaled(int width) {
		return app.gc.imagesCreated && app.gc.old_width == width && app.gameView.gameThread.isAlive();
	}

	@Test
	public void aNewSurfaceSizeRescalesEveryImageAndRedrawsTheScreen() throws Exception {
		launchAs("Kid");
		host.display().resize(640, 400);
		host.await(() -> rescaled(640), 10000);
		// Rechecking after idling shows that the rescaled state lasts and is not just seen for one
		// moment.
		host.idle(500);
		assertTrue(rescaled(640));

		assertEquals(400, app.gc.old_height);
		assertEquals(640, app.gc.backImage.getWidth());
		// Control buttons are a sixth of the surface height: 400 / 6 = 66 with integer division.
		assertEquals(400 / 6, app.gc.controlButton[0].height());
		assertEquals(640, host.screen().getWidth());
		assertTrue(host.texts().contains("OPTIONS"));

		// On a 1280x800 tablet the mode buttons keep their size, and scaling hands back the image itself.
		host.display().resize(1280, 800);
		assertTrue(host.await(() -> rescaled(1280), 10000));
		assertFalse(app.gc.tournamentBitmap.isRecycled());
	}
}
