// Stand-in for the Google Mobile Ads SDK class of the same name (not served here): initialization completes at once and the global request configuration is kept.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {

	private static volatile RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

	private MobileAds() {
	}

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Calls back inside initialize, empty; the SDK calls back later with adapter statuses.
		if (listener != null) {
			listener.onInitializationComplete(new InitializationStatus() {
			});
		}
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}
}
