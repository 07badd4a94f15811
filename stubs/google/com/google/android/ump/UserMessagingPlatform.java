// Stand-in for the Google UMP consent SDK class of the same name (not served here): one consent state per application, starting REQUIRED; updates and forms answer on the main thread, as the real SDK does, and showing the form stands for the user agreeing (OBTAINED).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {

	public interface OnConsentFormLoadSuccessListener {
		void onConsentFormLoadSuccess(ConsentForm consentForm);
	}

	public interface OnConsentFormLoadFailureListener {
		void onConsentFormLoadFailure(FormError formError);
	}

	private static final Map<Context, State> states = new WeakHashMap<>();

	private UserMessagingPlatform() {
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return stateOf(context);
	}

	public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
			OnConsentFormLoadFailureListener failureListener) {
		final State state = stateOf(context);
		later(() -> successListener.onConsentFormLoadSuccess(new ConsentForm() {
			@Override
			public void show(Activity activity, OnConsentFormDismissedListener listener) {
				state.status = ConsentInformation.ConsentStatus.OBTAINED;
				later(() -> listener.onConsentFormDismissed(null));
			}
		}));
	}

	static void later(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static synchronized State stateOf(Context context) {
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		State state = states.get(app);
		if (state == null) {
			state = new State();
			states.put(app, state);
		}
		return state;
	}

	private static final class State implements ConsentInformation {

		volatile int status = ConsentStatus.REQUIRED;

		@Override
		public int getConsentStatus() {
			return status;
		}

		@Override
		public boolean isConsentFormAvailable() {
			// Always true here; the SDK reports whether a form exists for this user.
			return true;
		}

		@Override
		public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
				OnConsentInfoUpdateSuccessListener successListener, OnConsentInfoUpdateFailureListener failureListener) {
			// Always succeeds, ignoring the activity and parameters; the SDK asks its servers and
			// can report failure.
			later(successListener::onConsentInfoUpdateSuccess);
		}
	}
}
