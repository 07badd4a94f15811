/*
 * Records whether the user answered a kid-or-adult dialog as adult and when, and treats that
 * answer as current for one year. checkAge builds the dialog once, which cannot be cancelled, and
 * shows it. A tap on either choice stores the answer with the current time, closes the dialog and
 * reports userIsAdult() to the app. The same two values, under the keys lastConfirmed and isAdult,
 * are written to and read from SharedPreferences and a Bundle.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.prilelix.skeet.GameConstants;
import com.prilelix.skeet.R;
import com.prilelix.skeet.Skeet;

import java.util.Calendar;

public class AgeVerification implements View.OnClickListener {

	private boolean isAdult = false;
	private Calendar lastConfirmed;
	private Dialog verification;
	private Skeet app;

	public AgeVerification(Skeet app) {
		this.app = app;

		lastConfirmed = Calendar.getInstance();
		// Ten years back lies well outside the one-year window, so until an answer is stored both
		// confirmationIsValid() and userIsAdult() return false.
		lastConfirmed.set(Calendar.YEAR, lastConfirmed.get(Calendar.YEAR) - 10); // Default

		if(GameConstants.SHOW_LOG)
			Log.i(GameConstants.LOG_NAME, "Age Verification - Initialize lastConfirmed date to " + lastConfirmed.toString());
	}

	public boolean userIsAdult() {
		// An adult answer counts only while it is under a year old; a kid answer gives false at
		// any age.
		return isAdult && confirmationIsValid();
	}

	public boolean confirmationIsValid() {
		Calendar aYear = Calendar.getInstance();
		aYear.set(Calendar.YEAR, aYear.get(Calendar.YEAR) - 1);

		if(GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "Age Verification - confirmationIsValid()");
			Log.i(GameConstants.LOG_NAME, "Last Year = " + aYear.toString());
			Log.i(GameConstants.LOG_NAME, "Last Confirmed = " + lastConfirmed.toString());
			Log.i(GameConstants.LOG_NAME, "confirmationIsValid = " + String.valueOf(lastConfirmed.after(aYear)));
		}

		// Strictly later than this moment one year ago: an answer 11 months old passes, one 13
		// months old fails.
		return lastConfirmed.after(aYear);
	}

	private void setValues(boolean adult) {
		this.isAdult = adult;
		lastConfirmed = Calendar.getInstance();
	}

	public void checkAge() {
		if(verification == null) {
			verification = new Dialog(app, R.style.TitleDialog);
			verification.setContentView(R.layout.age_verification_dialog);
			verification.setCanceledOnTouchOutside(false);
			// With both cancel paths off, the only code shown that closes the dialog is onClick.
			verification.setCancelable(false);
			verification.setTitle(R.string.ageVerificationTitle);

			TextView information = verification.findViewById(R.id.ageVerificationTextView);
			information.setMovementMethod(LinkMovementMethod.getInstance());

			// Each button and its surrounding layout share this handler, so a tap on either one
			// counts as that choice.
			verification.findViewById(R.id.button_kid).setOnClickListener(this);
			verification.findViewById(R.id.button_adult).setOnClickListener(this);

			verification.findViewById(R.id.layout_kid).setOnClickListener(this);
			verification.findViewById(R.id.layout_adult).setOnClickListener(this);
		}

		if(!verification.isShowing() && !app.isFinishing())
			verification.show();
	}

	@Override
	public void onClick(View view) {
		if(view.getId() == R.id.button_kid || view.getId() == R.id.layout_kid)
			setValues(false);
		else if(view.getId() == R.id.button_adult || view.getId() == R.id.layout_adult)
			setValues(true);

		if(verification.isShowing())
			verification.dismiss();

		// Reports the combined check, so a fresh adult answer reports true and a kid answer
		// reports false.
		app.actionAgeVerificationStatus(userIsAdult());
	}

	public void saveToPreferences(SharedPreferences.Editor editor) {
		editor.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		editor.putBoolean("isAdult", isAdult);
	}

	public void getFromPreferences(SharedPreferences preferences) {
		// A missing key yields time 0, far outside the one-year window, so it reads as no valid
		// confirmation.
		lastConfirmed.setTimeInMillis(preferences.getLong("lastConfirmed", 0));
		isAdult = preferences.getBoolean("isAdult", false);
	}

	public void restoreState(Bundle bundle) {
		if(bundle != null) {
			lastConfirmed.setTimeInMillis(bundle.getLong("lastConfirmed", 0));
			isAdult = bundle.getBoolean("isAdult", false);
		}
		else {
			// Without a bundle the answer is cleared, and confirmationIsValid() stays false until
			// the dialog is answered again.
			lastConfirmed.setTimeInMillis(0);
			isAdult = false;
		}
	}

	public Bundle saveState() {
		Bundle bundle = new Bundle();
		bundle.putLong("lastConfirmed", lastConfirmed.getTimeInMillis());
		bundle.putBoolean("isAdult", isAdult);
		return bundle;
	}
}
