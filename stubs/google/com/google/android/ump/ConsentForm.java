// Stand-in for the Google UMP consent SDK interface of the same name (not served here): a consent form that can be shown.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

	interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError formError);
	}

	void show(Activity activity, OnConsentFormDismissedListener listener);
}
