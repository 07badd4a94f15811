/*
 * With no script property, the split yields one empty step that is skipped, so only the launch
 * status line and the final screenshot are produced.
 */
package com.prilelix.skeet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Skeet under Robolectric as Android would and plays a user's script:
 * mvn -q test -Dtest=Start -Dscript="click Adult; tap 400 300; wait 1000; shot target/a.png"
 * Steps (split by ";"): tap [X Y], wait MS, key BACK|MENU|ENTER, menu ID, click TEXT, type TEXT,
 * shot FILE. After each step one line gives the game status and the dialog in front; at the end
 * the screen is saved to target/skeet.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		Host host = new Host();
		host.launch();
		System.out.println(host.statusLine());
		for (String step : System.getProperty("script", "").split(";")) {
			if (step.isBlank()) continue;
			host.step(step);
			// Steps are trimmed only for printing. Host.step gets each step as split, spaces
			// included.
			System.out.println(step.trim() + " -> " + host.statusLine());
		}
		host.shot("target/skeet.png");
		host.finish();
	}
}
