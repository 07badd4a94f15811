// Stand-in for the Google Mobile Ads SDK class of the same name (not served here): with no ad network every load fails at once, so no instance is ever made.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

	public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
		// Fails before returning; the SDK calls back later, after fetching an ad.
		callback.onAdFailedToLoad(new LoadAdError("no ad network"));
	}

	public abstract void show(Activity activity);

	public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
