package com.prilelix.skeet;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Skeet launched on its Robolectric host for a test; the studio stand-in serves Skeet's own
 * version unless a test asks for another, so no update dialog comes in between.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameFixture {

	protected Host host = new Host();
	protected Skeet app;

	@Before
	public void serveCurrentVersion() {
		// Set in @Before so it holds before any launch in the test.
		System.setProperty("studio.version", "30");
	}

	@After
	public void finish() {
		host.finish();
	}

	protected Skeet launch() throws Exception {
		app = host.launch();
		return app;
	}

	/** Closes Skeet as a user does and starts it again on the same device. */
	protected Skeet relaunch() throws Exception {
		host.finish();
		// A new Host, since finish leaves the old one without a controller; the device's
		// preferences and files stay.
		host = new Host();
		return launch();
	}

	/** Skeet's preferences on the device, also before a launch. */
	protected static SharedPreferences preferences() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Skeet", Context.MODE_PRIVATE);
	}

	/** Launches Skeet and answers its age question. */
	protected Skeet launchAs(String age) throws Exception {
		launch();
		// The age dialog has to be in front right after launch for this click.
		host.click(age);
		return app;
	}

	protected void tap(Rect button) {
		// Taps the exact centre of the button's rectangle.
		host.tap(button.exactCenterX(), button.exactCenterY());
	}
}
