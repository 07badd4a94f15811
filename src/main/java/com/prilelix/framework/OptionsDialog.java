/*
 * Shows a list of two to four option entries and runs the matching app action when one is tapped,
 * then closes the dialog. How many entries appear depends on browser availability and on whether
 * ad choices may be offered. An entry's position decides its action, so the order set here and the
 * cases in onItemClick must agree.
 */
package com.prilelix.framework;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilelix.skeet.R;
import com.prilelix.skeet.Skeet;
import com.google.android.ump.ConsentInformation;

public class OptionsDialog extends Dialog implements AdapterView.OnItemClickListener {
	public ListView listView;
	ArrayAdapter<String> arrayAdapter;

	private String[] settings;
	private Skeet callBack;

	public OptionsDialog(Context context, Skeet callBack) {
		super(context);

		this.callBack = callBack;

		setTitle(callBack.getRString(R.string.options));

		boolean browserAvailable = callBack.browserAvailable();
		// Ad choices need a browser, no valid child answer, and consent information whose status
		// is OBTAINED or REQUIRED.
		boolean adChoicesAvailable = browserAvailable;

		if(browserAvailable) {
			// && binds tighter than ||, so the two status tests form one clause. The null test
			// comes first and short-circuits getConsentStatus(). A valid kid answer on its own
			// hides ad choices.
			if((callBack.ageVerification.confirmationIsValid() && !callBack.ageVerification.userIsAdult()) ||
					callBack.consentInformation == null ||
					callBack.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.OBTAINED &&
							callBack.consentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.REQUIRED) {
				adChoicesAvailable = false;
			}
		}

		// The array is sized to exactly the entries filled below, so the adapter shows no null
		// rows. Ad choices require a browser, so index 3 exists only when the length is 4.
		if(!browserAvailable)
			settings = new String[2];
		else if(!adChoicesAvailable)
			settings = new String[3];
		else
			settings = new String[4];

		settings[0] = callBack.getRString(R.string.selectBackground);
		settings[1] = callBack.getRString(R.string.resetHighscore);

		if(browserAvailable)
			settings[2] = callBack.getRString(R.string.menuAgeVerification);

		if(adChoicesAvailable)
			settings[3] = callBack.getRString(R.string.menuAdChoices);

		listView = new ListView(context);
		arrayAdapter = new ArrayAdapter<>(context,
				android.R.layout.simple_list_item_1, settings);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		setContentView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
	                        long id) {
		switch(position) {
			case 0:
				callBack.toOptions();
				dismiss();
				break;
			case 1:
				callBack.showDeleteHighscoreDialog();
				dismiss();
				break;
			case 2:
				// Browser availability is checked again at click time instead of reusing the value
				// taken at construction.
				if(callBack.browserAvailable())
					callBack.ageVerification.checkAge();
				else
					callBack.showToast(callBack.getRString(R.string.optionNotAvailable));
				dismiss();
				break;
			case 3:
				callBack.loadConsentForm(true);
				dismiss();
				break;
		}
	}

	/**
	 * Cancelling, for example by back press, becomes a plain dismiss that runs none of the list
	 * actions.
	 */
	@Override
	public void cancel() {
		dismiss();
	}
}
