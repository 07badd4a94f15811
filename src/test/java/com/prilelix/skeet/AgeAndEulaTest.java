/*
 * Drives the launch dialogs that ask for the player's age and, on a television, for a license
 * agreement, and checks what each answer does to ads, consent and the stored preferences. Every
 * test launches through GameFixture, so preferences left by one launch are read by the next launch
 * in the same test.
 */
package com.prilelix.skeet;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.ConsentInformation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AgeAndEulaTest extends GameFixture {

	@Test
	public void kidAllowsAdsAtOnceTaggedChildDirectedAndTheAnswerIsKept() throws Exception {
		// Resets the global request configuration, so the child-directed tag checked below can
		// only come from this launch.
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
		launchAs("Kid");

		assertNull(host.frontDialog());
		assertNotNull(app.adView);
		// A kid's answer skips the consent flow, so no consent information is made.
		assertNull(app.consentInformation);
		assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, MobileAds.getRequestConfiguration().getTagForChildDirectedTreatment());
		// The preferences are read only after the activity is paused.
		host.controller.pause();
		assertFalse(preferences().getBoolean("isAdult", true));
		// lastConfirmed has to lie within the last minute, that is, it was set during this launch.
		assertTrue(System.currentTimeMillis() - preferences().getLong("lastConfirmed", 0) < 60000);
	}

	@Test
	public void adultByTheLayoutAroundTheButtonGoesThroughTheConsentFlow() throws Exception {
		launch();
		// Clicks the layout around the Adult button rather than the button, so a click anywhere on
		// that layout has to count.
		host.frontDialog().findViewById(R.id.layout_adult).performClick();
		host.idle(100);

		assertNull(host.frontDialog());
		assertEquals(ConsentInformation.ConsentStatus.OBTAINED, app.consentInformation.getConsentStatus());
		assertNotNull(app.adView);
		host.controller.pause();
		assertTrue(preferences().getBoolean("isAdult", false));
	}

	/**
	 * Stores an adult answer dated the given number of calendar months back, before Skeet reads
	 * it.
	 */
	private static void answeredMonthsAgo(int months) {
		Calendar answered = Calendar.getInstance();
		answered.add(Calendar.MONTH, -months);
		preferences().edit().putLong("lastConfirmed", answered.getTimeInMillis()).putBoolean("isAdult", true).commit();
	}

	@Test
	public void anAnswerHoldsOneYear() throws Exception {
		// Eleven months back the answer still holds, so there is no dialog and ads come at once;
		// thirteen months back the age question returns and no ad view is made.
		answeredMonthsAgo(11);
		launch();
		assertNull(host.frontDialog());
		assertNotNull(app.adView);

		// The first launch ends before the date is changed, so the second launch reads the older
		// date.
		host.finish();
		answeredMonthsAgo(13);
		relaunch();
		assertEquals("How old are you?", host.dialogTitle());
		assertNull(app.adView);
	}

	private void onTelevision() {
		UiModeManager uiModeManager = (UiModeManager)RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
		// Television mode is what makes Skeet show the license agreement first.
		shadowOf(uiModeManager).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
	}

	@Test
	public void televisionShowsTheEulaFirstAndAcceptingItIsKept() throws Exception {
		onTelevision();
		launch();
		assertEquals("License agreement", host.dialogTitle());
		host.click("Accept");
		assertNull(host.frontDialog());
		assertNull(app.adView);

		// The acceptance is kept, so the next launch shows no dialog.
		relaunch();
		assertNull(host.frontDialog());
	}

	@Test
	public void refusingTheEulaClosesSkeet() throws Exception {
		onTelevision();
		launch();
		host.click("No");
		assertTrue(app.isFinishing());
	}
}
