/*
 * Runs a landscape game activity that hosts a GameView, plus an optional top banner ad, inside one
 * RelativeLayout, and moves between screens by writing the shared static GameConstants.gameStatus.
 * Each to* method sets that status and then calls handleStatusChange, which posts a runnable that
 * shows or hides the banner to fit the new screen. At the end of a game the flow runs
 * toAfterGame1, then toAfterGame2, then an optional name dialog and setPlayerName, then
 * displayInterstitial. After the ad or the internal ad dialog closes, switchToDesiredGameStatus
 * lands on GameConstants.desiredGameStatus. Settings go to activity SharedPreferences in onPause,
 * highscores go to a private text file, and screen state goes to a nested "Skeet" bundle. Ads are
 * allowed only after the age check and, for adults, the consent check have set adsAccepted.
 */
package com.prilelix.skeet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilelix.framework.AgeVerification;
import com.prilelix.framework.Highscore;
import com.prilelix.framework.OptionsDialog;
import com.prilelix.framework.Storage;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Main Activity
 */
public class Skeet extends Activity implements View.OnTouchListener, View.OnKeyListener, DialogInterface.OnClickListener, TextView.OnEditorActionListener {

	// objects
	public Storage storage;
	/**
	 * Table built from MAX_LEVEL and NUMBER_OF_HIGHSCORES; saveHighscores writes it out and
	 * loadHighscores reads it back as a single line of text.
	 */
	public Highscore highscore;
	/**
	 * About and eula are built once and reused, while sureToDeleteHighscore and update are rebuilt
	 * on each show; onClick tells them apart by comparing references with these fields.
	 */
	private Dialog about;
	private Dialog sureToDeleteHighscore;
	/**
	 * Built on the first showInternalAd that finds a usable WebView and reused after that, so it
	 * keeps the WebView it was built with.
	 */
	private Dialog internalAd;
	private Dialog eula;
	private Dialog rate;
	private Dialog update;
	/**
	 * Replaced by every showTextEntryDialog call; onClick and the input filter compare against the
	 * current instance.
	 */
	public Dialog textEntryDialog;
	private EditText textEntryLine;
	private String textTitle;
	private String textDialog;
	public GraphicsConstants gc;
	/**
	 * Replaced by every doLayout, so it must be re-read rather than cached across a redoLayout.
	 */
	public GameView gameView; // Main game thread
	public RelativeLayout relativeLayout;
	public RelativeLayout.LayoutParams relativeParams;
	/**
	 * Null until createAd succeeds; VisibilityChange calls createAd when it finds this null, and
	 * doLayout adds the banner only if it is non-null.
	 */
	public AdView adView;
	/**
	 * Holds at most one loaded interstitial; the load callback sets it and the show, dismiss and
	 * failure callbacks clear it, so each loaded ad is shown at most once.
	 */
	private InterstitialAd interstitial;
	/**
	 * Shared by banner reloads and interstitial loads; a change in consent or age takes effect
	 * only once createAdRequest rebuilds it.
	 */
	private AdRequest adRequest;
	public ConsentInformation consentInformation;
	public AgeVerification ageVerification; // verifies the age of the user
	private OptionsDialog optionsDialog;
	private ReviewManager manager;
	private ReviewInfo reviewInfo;
	/**
	 * Created lazily in onResume and cleared in onDestroy.
	 */
	public ChangeStatus changeStatus;

	// variables
	public boolean nameEntered;
	private boolean eulaAccepted;
	public String playerName;
	private boolean controlButtonClear;
	/**
	 * Mode handed to gameView.startGame by innerToGame, so a switch back to IN_GAME replays the
	 * last chosen mode.
	 */
	private int innerGameMode;
	/**
	 * Only saved and restored in this class; the review prompt counts with
	 * GameConstants.rateCounter instead.
	 */
	private int interstitialCounter;
	private int rateCounter;
	/**
	 * When true, the next VisibilityChange run shows the banner whatever the status, loads
	 * adRequest into it and clears the flag.
	 */
	private boolean firstAd;
	private boolean shouldDisplayInterstitial;
	/**
	 * False only in television UI mode; it selects the about and EULA texts, blocks ads and the
	 * review flow, and makes onCreate show the EULA.
	 */
	private boolean browserAvailable;
	/**
	 * Set by the age check for a child and by actionAdConsentStatus for an adult; okToShowAds
	 * requires it.
	 */
	private boolean adsAccepted = false;
	/**
	 * When false, createAdRequest adds the "npa" extra so only non-personalized ads are requested.
	 */
	private boolean personalizedAdsAccepted = false;
	/**
	 * True only when onCreate ran without saved instance state.
	 */
	public boolean checkUpdate = false;
	/**
	 * Raised at creation and each time the internal ad dialog is left.
	 */
	public boolean reloadAdUrls;
	boolean somethingShown;

	/**
	 * Returning false lets keys on gameView fall through to the activity's onKeyDown and its back
	 * key handling.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

	/**
	 * Input filter for the name entry line: any control character rejects the whole inserted
	 * chunk, and a newline also confirms and closes the dialog.
	 */
	public class PrileLixInputFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			// By the InputFilter contract, null keeps the source unchanged and "" drops it; for
			// example a pasted "ab\tc" is dropped as a whole because the tab is below ' '.
			boolean keepOriginal = true;
			boolean returnPressed = false;
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				if (c == '\n') {
					keepOriginal = false;
					returnPressed = true;
				}
				// The newline is below ' ' too, so it also clears keepOriginal, but the return
				// branch below is taken first.
				if (c < ' ') {
					keepOriginal = false;
				}
			}
			// the return key confirms the dialog
			if (returnPressed) {
				// A newline takes exactly the same path as the O.K. button, including the
				// IN_NAME_ENTRY branch.
				onClick(textEntryDialog, DialogInterface.BUTTON_POSITIVE);
				// The dismiss is done here because no dialog button was pressed to close the
				// dialog.
				textEntryDialog.dismiss();
				return null;
			}

			// if all chars valid, return null, otherwise an empty String.
			if (keepOriginal)
				return null;
			else {
				return "";
			}

		}
	}

	/**
	 * Back key handling per screen: IN_LEVEL_SELECT returns to name entry, IN_CONT_HIGHSCORE to
	 * continue-mode name entry, and any other status except IN_INTRO goes to the intro. On the
	 * intro, and for every other key, false is returned so the default handling applies.
	 */
	public boolean actionKeyCode(int keyCode) {

		Log.i("SKEET", "actionKeyCode");

		// These two must be tested before the generic "not IN_INTRO" rule, otherwise they would
		// also jump to the intro.
		if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT && keyCode == KeyEvent.KEYCODE_BACK) {
			toNameEntry();
			return true;
		}

		if (GameConstants.gameStatus == GameConstants.IN_CONT_HIGHSCORE && keyCode == KeyEvent.KEYCODE_BACK) {
			toContNameEntry();
			return true;
		}

		if (GameConstants.gameStatus != GameConstants.IN_INTRO && keyCode == KeyEvent.KEYCODE_BACK) {
			toIntro();
			return true;
		}

		Log.i("SKEET", "actionKeyCode returns false");

		return false;
	}

	/**
	 * For ACTION_DOWN the back key rules run first, and anything they do not consume goes to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			if (actionKeyCode(keyCode)) return true;

			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Handles only a physical Enter key; for IME actions the event can be null, so the method
	 * returns false and the default editor behaviour applies.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "onEditorAction called");
		}

		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Editor Text Entry - Enter key pressed");
			}

			// In IN_NAME_ENTRY the text renames the player slot CURRENT_NAME; anywhere else it is the
			// name saved with the last highscore.
			if (GameConstants.gameStatus == GameConstants.IN_NAME_ENTRY) {

				GameConstants.namePlayer[GameConstants.CURRENT_NAME] = textEntryLine.getText().toString();
				gameView.gameThread.nameWasChanged = true;
			}
			else {
				setPlayerName(textEntryLine.getText().toString());
			}
			// The dialog is dismissed by hand because no button closed it.
			textEntryDialog.dismiss();
			return true;

		}
		return false;
	}

	/**
	 * Builds a fresh EditText and AlertDialog on each call. With playerScore true the name is for
	 * a highscore, limited to MAX_HIGHSCORE_NAME_LENGTH, and the title shows cgame.lastScore. With
	 * playerScore false the score argument is a zero-based player slot, limited to
	 * MAX_TOURNAMENT_NAME_LENGTH; a score of 2 gives the player string followed by 3.
	 */
	public void showTextEntryDialog(String text, long score, boolean playerScore) {

		textEntryLine = new EditText(this);
		// The character filter comes first, so control characters and Enter are handled before the
		// length limit trims the input.
		InputFilter[] filterArray = new InputFilter[2];
		filterArray[0] = new PrileLixInputFilter();
		if (playerScore) {
			filterArray[1] = new InputFilter.LengthFilter(GameConstants.MAX_HIGHSCORE_NAME_LENGTH);
		}
		else {
			filterArray[1] = new InputFilter.LengthFilter(GameConstants.MAX_TOURNAMENT_NAME_LENGTH);
		}
		textEntryLine.setFilters(filterArray);
		textEntryLine.setMaxLines(1);
		textEntryLine.setIncludeFontPadding(true);
		textEntryLine.setFocusable(true);
		textEntryLine.setClickable(true);
		textEntryLine.setText(text);
		textEntryLine.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		textEntryLine.setPadding(gc.padding, gc.padding, gc.padding, gc.padding);
		textEntryLine.setGravity(Gravity.START);
		textEntryLine.setOnEditorActionListener(this);

		if (playerScore) {
			// The title takes gameView.cgame.lastScore, not the score argument.
			textTitle = String.valueOf(gameView.cgame.lastScore) + " " + getRString(R.string.targets) + "! " + getRString(R.string.greatScore);
			textDialog = getRString(R.string.enterYourName);
		}
		else {
			textTitle = getRString(R.string.player) + " " + String.valueOf(score + 1);
			textDialog = getRString(R.string.enterYourName);
		}

		// Not cancelable, so only the O.K. button, routed to onClick, or the Enter key can close
		// it.
		textEntryDialog = new AlertDialog.Builder(this).setTitle(textTitle).setPositiveButton("O.K.", this).setCancelable(false).setMessage(textDialog).setView(textEntryLine).create();
		// The isFinishing guard keeps a dialog from being attached to an activity that is going
		// away.
		if (!isFinishing()) textEntryDialog.show();
	}

	/**
	 * Stores the last score under the current continue level and persists the table, then runs the
	 * interstitial step; desiredGameStatus IN_AFTER_GAME2 is where the game lands once that step completes.
	 */
	public void setPlayerName(String text) {

		playerName = text;
		// store the score in highscores
		highscore.storeScore(GameConstants.CONT_LEVEL, gameView.cgame.lastScore, playerName);
		// save the highscores
		saveHighscores();
		nameEntered = true;
		// somethingShown is cleared, and desiredGameStatus is set before displayInterstitial,
		// because the interstitial step and the ad callbacks read it later to leave
		// IN_INTERSTITIAL.
		somethingShown = false;
		GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME2;
		displayInterstitial();
	}

	/**
	 * Creates a new OptionsDialog on each call, passing this activity twice.
	 */
	public void showOptionsDialog() {

		optionsDialog = new OptionsDialog(this, this);
		optionsDialog.show();
	}

	/**
	 * Only television UI mode is treated as having no browser; every other mode type returns true.
	 */
	public boolean browserAvailable() {

		boolean browser = true;

		UiModeManager uiModeManager = (UiModeManager)this.getSystemService(UI_MODE_SERVICE);

		if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
			browser = false;
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "App is running on a TV set");
			}
		}
		else {
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "App is not running on a TV set");
			}
		}

		return browser;
	}

	/**
	 * Any result other than SUCCESS, whether missing, outdated or disabled, counts as unavailable;
	 * Storage receives the result and onClick reads it back to pick the update target.
	 */
	private boolean checkPlayServices() {

		boolean playServicesAvailable = true;
		// Check device for Play Services APK.
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		if (status != ConnectionResult.SUCCESS) {
			playServicesAvailable = false;
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Google Play Services are NOT available");
			}
		}
		else {
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Google Play Services are available");
			}
		}
		return playServicesAvailable;
	}

	/**
	 * Called from the ad callbacks, the internal ad buttons, the second run of the interstitial
	 * task and ChangeStatus. It does nothing when the desired status is already current; for
	 * example, desired IN_AFTER_GAME3 while in IN_INTERSTITIAL gives status IN_AFTER_GAME2.
	 */
	public void switchToDesiredGameStatus() {

		if (GameConstants.desiredGameStatus != GameConstants.gameStatus) {
			// IN_AFTER_GAME3 sets IN_AFTER_GAME2 directly instead of calling toAfterGame2, which
			// would set desiredGameStatus to IN_AFTER_GAME3 again and queue another interstitial,
			// looping.
			if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME3) {
				GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2;
				handleStatusChange();
			}
			else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME2) {
				toAfterGame2();
			}
			else if (GameConstants.desiredGameStatus == GameConstants.IN_AFTER_GAME1) {
				toAfterGame1();
			}
			else if (GameConstants.desiredGameStatus == GameConstants.IN_INTRO) {
				toIntro();
			}
			else if (GameConstants.desiredGameStatus == GameConstants.IN_GAME) {
				// innerToGame restarts the game with the mode stored in innerGameMode.
				innerToGame();
			}
			else {
				toIntro();
			}
			// The two statuses are synced again, so repeated calls do nothing until someone sets a
			// new desired status.
			GameConstants.desiredGameStatus = GameConstants.gameStatus;
		}
	}

	/**
	 * Only touches on gameView are consumed; other views get false.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent m) {

		if (v.equals(gameView)) {
			return gameView.onTouchEvent(m);
		}
		else {
			return false;
		}

	}

	/**
	 * Restores from the "Skeet" bundle written by saveState and must use the same keys.
	 * GameConstants values come first, then the helper bundles, and last the to* call for the
	 * saved status, which rebuilds that screen's sounds, dialogs and banner state.
	 * setTournamentSpeed and setContHandicap work from the levels just read, so they must follow
	 * those reads.
	 */
	public void restoreState(Bundle savedInstanceState) {

		GameConstants.gameStatus = savedInstanceState.getInt("gameStatus", GameConstants.IN_INTRO);
		GameConstants.gameMode = savedInstanceState.getInt("gameMode", 0);
		GameConstants.TOURNAMENT_LEVEL = savedInstanceState.getInt("tournamentLevel", 0);
		GameConstants.setTournamentSpeed();
		GameConstants.backgroundPic = savedInstanceState.getInt("backgroundPic", 1);
		GameConstants.CONT_LEVEL = savedInstanceState.getInt("contLevel", 0);
		GameConstants.lastScoreWasHighscore = savedInstanceState.getBoolean("lastScoreWasHighscore", false);
		GameConstants.setContHandicap();
		rateCounter = savedInstanceState.getInt("rateCounter", 0);
		interstitialCounter = savedInstanceState.getInt("interstitialCounter", 0);
		eulaAccepted = savedInstanceState.getBoolean("eula3Accepted", false);
		playerName = savedInstanceState.getString("playerName");
		GameConstants.playMusic = savedInstanceState.getBoolean("playMusic", true);
		GameConstants.playSFX = savedInstanceState.getBoolean("playSFX", true);
		nameEntered = savedInstanceState.getBoolean("nameEntered", false);

		// An empty saved name falls back to the player string and the slot number counted from
		// one, as in onCreate.
		for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
			String key = "playerName" + String.valueOf(i);
			String defaultName = getRString(R.string.player) + " " + String.valueOf(i + 1);
			GameConstants.namePlayer[i] = savedInstanceState.getString(key);
			if (GameConstants.namePlayer[i].length() == 0) GameConstants.namePlayer[i] = defaultName;
			key = "playerParticipates" + String.valueOf(i);
			GameConstants.playerParticipates[i] = savedInstanceState.getBoolean(key, true);
		}

		// The highscore table is restored before any screen switch that could write a new score
		// into it.
		highscore.restoreState(savedInstanceState.getBundle("highscore"));

		Log.i("SKEET", "Restore State - Game Status: " + String.valueOf(GameConstants.gameStatus));

		gameView.restoreState(savedInstanceState.getBundle("gameView"));
		ageVerification.restoreState(savedInstanceState.getBundle("ageVerification"));
		storage.restoreState(savedInstanceState.getBundle("storage"));

		// Both after-game statuses come back as IN_AFTER_GAME2. Without a name yet, toAfterGame2 may reopen the
		// name dialog; with one, the screen returns without a dialog or an interstitial.
		if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME1 || GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2) {

			if (!nameEntered) {
				gameView.gameThread.gotSurface = false;
				gameView.requestFocus();
				toAfterGame2();
			}
			else {
				toAfterGameAfterResume();
			}

		}
		else if (GameConstants.gameStatus == GameConstants.IN_GAME) {
			toGameAfterRestore();
		}
		else if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
			toIntro();
		}
		else if (GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT) {
			toLevelSelect();
		}
		else if (GameConstants.gameStatus == GameConstants.IN_CONT_ENTRY) {
			toContNameEntry();
		}
		else if (GameConstants.gameStatus == GameConstants.IN_NAME_ENTRY) {
			toNameEntry();
		}
		else if (GameConstants.gameStatus == GameConstants.IN_CONT_HIGHSCORE) {
			toContHighscore();
		}
		else {
			// Any status not listed, such as IN_OPTIONS, IN_INTERSTITIAL or IN_AFTER_GAME3, restarts at
			// the intro.
			toIntro();
		}

	}

	/**
	 * Mirror of restoreState: every key written here is read there, and each helper object nests
	 * its own bundle. onSaveInstanceState stores the result under "Skeet".
	 */
	public Bundle saveState() {

		Bundle savedInstanceState = new Bundle();
		savedInstanceState.putBundle("storage", storage.saveState());
		savedInstanceState.putBundle("ageVerification", ageVerification.saveState());
		savedInstanceState.putBundle("gameView", gameView.saveState());
		savedInstanceState.putInt("gameStatus", GameConstants.gameStatus);
		savedInstanceState.putInt("gameMode", GameConstants.gameMode);
		savedInstanceState.putInt("tournamentLevel", GameConstants.TOURNAMENT_LEVEL);
		savedInstanceState.putInt("contLevel", GameConstants.CONT_LEVEL);
		savedInstanceState.putBoolean("lastScoreWasHighscore", GameConstants.lastScoreWasHighscore);
		savedInstanceState.putInt("backgroundPic", GameConstants.backgroundPic);
		savedInstanceState.putInt("interstitialCounter", interstitialCounter);
		savedInstanceState.putInt("rateCounter", rateCounter);
		savedInstanceState.putBoolean("eula3Accepted", eulaAccepted);
		savedInstanceState.putString("playerName", playerName);
		savedInstanceState.putBoolean("playMusic", GameConstants.playMusic);
		savedInstanceState.putBoolean("playSFX", GameConstants.playSFX);

		for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
			String key = "playerName" + String.valueOf(i);
			savedInstanceState.putString(key, GameConstants.namePlayer[i]);
			key = "playerParticipates" + String.valueOf(i);
			savedInstanceState.putBoolean(key, GameConstants.playerParticipates[i]);
		}

		Log.i("SKEET", "Save State - Game Status: " + String.valueOf(GameConstants.gameStatus));

		savedInstanceState.putBundle("highscore", highscore.saveState());
		savedInstanceState.putBoolean("nameEntered", nameEntered);
		return savedInstanceState;
	}

	/**
	 * The game is paused every time the menu is about to open, before it is drawn.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		gameView.pauseGame();
		super.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * Built once, so the text chosen from browserAvailable at the first call stays for the
	 * activity's lifetime; LinkMovementMethod makes the links in that text clickable.
	 */
	public void showAbout() {

		gameView.pauseGame();
		if (about == null) {
			TextView textView = new TextView(this);
			if (browserAvailable) {
				textView.setText(R.string.aboutText);
			}
			else {
				textView.setText(R.string.aboutTextNoBrowser);
			}
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			about = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.about)).setPositiveButton("OK", null).setView(textView).create();
		}
		if (!isFinishing()) about.show();
	}

	/**
	 * Uses the publisher URL held by Storage, or the default one when it is null; any failure,
	 * including no app able to view the URL, ends in a toast.
	 */
	public void showMoreGames() {

		try {
			String url = "";
			Intent i = new Intent(Intent.ACTION_VIEW);
			if (storage.publisher == null) {
				url = storage.getDefaultPublisher();
				i.setData(Uri.parse(url));
			}
			else {
				url = storage.publisher;
				i.setData(Uri.parse(url));
			}
			startActivity(i);
		}
		catch (Exception e) {
			showToast(getRString(R.string.optionNotAvailable));
		}
	}

	/**
	 * Only sets flags on gc for the sound handling to act on; nothing is stopped directly here.
	 */
	private void stopSounds() {

		gc.stopAllSounds = true;
		gc.playShotSound = false;
		gc.playCockSound = false;
		gc.playWelcomeSound = false;
		gc.playWonSound = false;
		gc.playLostSound = false;
	}

	private SubMenu aboutMenu;
	private SubMenu optionsMenu;
	public MenuItem musicMenu;
	public MenuItem sfxMenu;

	/**
	 * Builds the menu once; the check marks show the music and SFX settings at creation time, and
	 * the MENU_ branches in onOptionsItemSelected handle the toggles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		// Both submenus use item id 0 and carry only an icon; the entries use the MENU_ ids.
		aboutMenu = menu.addSubMenu(1, 0, 0, "").setIcon(android.R.drawable.ic_menu_info_details);
		aboutMenu.add(0, GameConstants.MENU_ABOUT, 0, R.string.about);
		aboutMenu.add(0, GameConstants.MENU_PRILELIX, 0, R.string.contactSupport);

		optionsMenu = menu.addSubMenu(1, 0, 0, "").setIcon(android.R.drawable.ic_menu_preferences);
		musicMenu = optionsMenu.add(0, GameConstants.MENU_MUSIC, 0, getRString(R.string.musicOnOff));
		musicMenu.setCheckable(true);
		sfxMenu = optionsMenu.add(0, GameConstants.MENU_SFX, 0, getRString(R.string.sfxOnOff));
		sfxMenu.setCheckable(true);
		musicMenu.setChecked(GameConstants.playMusic);
		sfxMenu.setChecked(GameConstants.playSFX);
		menu.add(0, GameConstants.MENU_MORE_GAMES, 0, getRString(R.string.moreGames));

		return true;
	}

	/**
	 * The submenu headers carry item id 0, which no case matches, so they go to the default
	 * handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case GameConstants.MENU_ABOUT:
				showAbout();
				return true;
			case GameConstants.MENU_PRILELIX:
				// A mail to the studio's support; a toast when no app can send it.
				try {
					startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getRString(R.string.supportEmail))));
				}
				catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
				}
				return true;
			case GameConstants.MENU_MUSIC:
				gameView.switchMusic();
				return true;
			case GameConstants.MENU_SFX:
				gameView.switchSFX();
				return true;
			case GameConstants.MENU_MORE_GAMES:
				showMoreGames();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Any failure while showing the toast is swallowed.
	 */
	public void showToast(String s) {

		try {
			Toast toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			toast.show();
		}
		catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * called to check if display of ad should be shown
	 */

	public boolean shouldDisplayAd() {

		// controlButtonClear defaults to true and is recomputed only when gc, its buttons and
		// adView all exist. On the intro the banner may show only if the first control button is
		// taller than the banner or has zero height: a 120 px button under a 100 px banner allows
		// it, and an 80 px button does not.
		controlButtonClear = true;

		if (gc != null && gc.controlButton != null && adView != null) {
			controlButtonClear = gc.controlButton[0].height() > adView.getHeight() || gc.controlButton[0].height() == 0;
		}

		// IN_GAME, IN_AFTER_GAME1, IN_OPTIONS and IN_INTERSTITIAL never show the banner.
		return (GameConstants.gameStatus == GameConstants.IN_INTRO && controlButtonClear) || GameConstants.gameStatus == -1
				|| GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2 || GameConstants.gameStatus == GameConstants.IN_AFTER_GAME3
				|| GameConstants.gameStatus == GameConstants.IN_CONT_ENTRY || GameConstants.gameStatus == GameConstants.IN_NAME_ENTRY
				|| GameConstants.gameStatus == GameConstants.IN_LEVEL_SELECT || GameConstants.gameStatus == GameConstants.IN_CONT_HIGHSCORE;
	}

	/**
	 * Hides the banner unconditionally, whatever shouldDisplayAd says.
	 */
	class HardVisibilityChange implements Runnable {
		public void run() {
			if (adView != null) {
				adView.setVisibility(View.INVISIBLE);
				if (GameConstants.SHOW_LOG) {
					Log.i("Skeet", "Ad Hard-Changed to invisible!");
				}
			}
		}
	}

	private HardVisibilityChange hardVisibilityChange;

	/**
	 * The runnable is created once and reused, and View.post queues it on the UI thread from any
	 * calling thread.
	 */
	public void handleHardChange() {
		if (hardVisibilityChange == null) {
			hardVisibilityChange = new HardVisibilityChange();
		}
		relativeLayout.post(hardVisibilityChange);
	}

	/**
	 * One instance is shared, and handleStatusChange overwrites visible before each post, so when
	 * several posts are pending every run sees only the latest value.
	 */
	class VisibilityChange implements Runnable {
		public boolean visible;

		public void run() {
			if (adView != null) {

				// Visibility is changed only when it differs from what is wanted, with firstAd
				// forcing the visible branch.
				if ((visible && !adView.isShown()) || firstAd) {
					adView.setVisibility(View.VISIBLE);
					if (firstAd) {
						adView.loadAd(adRequest);
						firstAd = false;
					}
					if (GameConstants.SHOW_LOG) {
						Log.i("Skeet", "Ad Changed to visible! - GameStatus=" + String.valueOf(GameConstants.gameStatus));
					}
				}
				else if (!visible && adView.isShown()) {
					adView.setVisibility(View.INVISIBLE);
					if (GameConstants.SHOW_LOG) {
						Log.i("Skeet", "Ad Changed to not visible! - GameStatus=" + String.valueOf(GameConstants.gameStatus));
					}
				}
			}
			else {
				createAd();
			}
		}
	}

	private VisibilityChange visibilityChange;

	/**
	 * Called after every gameStatus change. It turns shouldDisplayAd into the visible flag and
	 * leaves the actual view change to the UI thread.
	 */
	public void handleStatusChange() {
		if (visibilityChange == null) {
			visibilityChange = new VisibilityChange();
		}
		if (shouldDisplayAd()) {
			visibilityChange.visible = true;
			relativeLayout.post(visibilityChange);
		}
		else {
			visibilityChange.visible = false;
			relativeLayout.post(visibilityChange);
		}
	}

	/**
	 * Tears down and rebuilds the whole view tree. Threads are stopped before the old GameView is
	 * destroyed, createAd runs before doLayout so that doLayout adds the new banner, and threads
	 * start only once the new GameView exists.
	 */
	class RedoLayout implements Runnable {

		public Skeet app;

		public void run() {
			if (gameView != null) {
				gameView.stopThreads();
				gameView.destroy();
			}
			if (adView != null) {
				adView.destroy();
			}
			createAd();
			doLayout();
			gameView.startThreads(app);
			setContentView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	private RedoLayout redoLayout;

	/**
	 * Posted on the current relativeLayout, which is replaced while the task runs.
	 */
	public void redoLayout() {

		if (redoLayout == null) {
			redoLayout = new RedoLayout();
		}
		redoLayout.app = this;
		relativeLayout.post(redoLayout);
	}

	/**
	 * Creates a new layout and GameView on each call. The banner is added after gameView, so it is
	 * drawn over the game at the top. relativeParams stays in a field because later code adds a
	 * late-created banner with the same parameters.
	 */
	public void doLayout() {

		relativeLayout = new RelativeLayout(this);
		relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		relativeLayout.setLayoutParams(relativeParams);
		gameView = new GameView(this, this);
		gameView.setVisibility(View.VISIBLE);
		gameView.setWillNotDraw(true);
		gameView.setFocusable(true);
		gameView.setFocusableInTouchMode(true);
		gameView.setOnKeyListener(this);
		gameView.setClickable(false);
		gameView.setKeepScreenOn(true);
		relativeLayout.addView(gameView);

		if (adView != null) {
			relativeLayout.addView(adView, relativeParams);
			Log.i("Skeet", "AdView added to relative Layout");
		}

		Log.i("SKEET", "GameView Created");

	}

	/**
	 * Returns to IN_AFTER_GAME2 without the name dialog or the interstitial that toAfterGame2
	 * would start.
	 */
	public void toAfterGameAfterResume() {

		gameView.gameThread.gotSurface = false;
		gameView.requestFocus();
		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2;
		gameView.gameThread.resetTime();
		handleStatusChange();
	}

	/**
	 * In continuous mode the won or lost sound follows lastScoreWasHighscore, and every other mode
	 * plays the won sound. Each finished game raises GameConstants.rateCounter toward the review
	 * prompt in toIntro.
	 */
	public void toAfterGame1() {

		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME1;

		if (GameConstants.gameMode == GameConstants.CONTINUOUS_MODE) {
			if (GameConstants.lastScoreWasHighscore) {
				gc.playWonSound = true;

			}
			else {
				gc.playLostSound = true;

			}
		}
		else {

			gc.playWonSound = true;

		}

		gameView.gameThread.resetTime();

		GameConstants.rateCounter++;

		handleStatusChange();
	}

	public void toAfterGame2() {

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "toAfterGame2 - nameEntered=" + String.valueOf(nameEntered) + " - lastScoreWasHighscore=" + String.valueOf(GameConstants.lastScoreWasHighscore));
		}

		GameConstants.gameStatus = GameConstants.IN_AFTER_GAME2;

		gameView.gameThread.resetTime();

		// A highscore without a name first asks for one, and setPlayerName then runs the
		// interstitial step. Otherwise the interstitial step runs now and ends in IN_AFTER_GAME3,
		// which switchToDesiredGameStatus maps to IN_AFTER_GAME2.
		if (!nameEntered && GameConstants.lastScoreWasHighscore) {

			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "toAfterGame2 - showTextEntryDialog - lastScore=" + String.valueOf(gameView.cgame.lastScore));
			}

			// The dialog is pre-filled with the last name used.
			showTextEntryDialog(playerName, gameView.cgame.lastScore, true);
		}
		else {

			GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME3;

			displayInterstitial();

		}

		handleStatusChange();
	}

	/**
	 * For example, with slots 1 to 3 taking part and slot 3 blank, slot 3 is named with the
	 * stranger string and 3. With fewer than two participants only a toast appears and the status
	 * stays as it was.
	 */
	public void toLevelSelect() {

		// At least two participants are needed. Blank names of participants get "<stranger> n",
		// n being the one-based slot like the player defaults.
		int participants = 0;

		for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
			if (GameConstants.playerParticipates[i] == true) {
				participants++;
				if (GameConstants.namePlayer[i].length() == 0) GameConstants.namePlayer[i] = getRString(R.string.stranger) + " " + String.valueOf(i + 1);
			}
		}

		if (participants < 2) {
			showToast(getRString(R.string.atLeastTwo));
		}
		else {
			GameConstants.gameStatus = GameConstants.IN_LEVEL_SELECT;
			handleStatusChange();
		}
	}

	public void toOptions() {

		GameConstants.gameStatus = GameConstants.IN_OPTIONS;
		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "toOptions started");
		}
		stopSounds();
		handleStatusChange();
		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "toOptions finished");
		}
	}

	public void toContNameEntry() {

		GameConstants.gameStatus = GameConstants.IN_CONT_ENTRY;
		stopSounds();
		Log.i("SKEET", "toContNameEntry executed");
		handleStatusChange();
	}

	public void toContHighscore() {

		GameConstants.gameStatus = GameConstants.IN_CONT_HIGHSCORE;
		// Entering this screen also forces continuous mode.
		GameConstants.gameMode = GameConstants.CONTINUOUS_MODE;
		stopSounds();
		Log.i("SKEET", "toContHighscore executed");
		handleStatusChange();
	}

	public void toNameEntry() {

		GameConstants.gameStatus = GameConstants.IN_NAME_ENTRY;
		stopSounds();
		Log.i("SKEET", "toNameEntry executed");
		handleStatusChange();
	}

	/**
	 * Example of the counter: onCreate adds one per launch up to 100, and toAfterGame1 adds one
	 * per finished game. At 11 the review flow opens, the visit after that drops the counter to
	 * -40, and 51 more increments are needed before it again exceeds 10.
	 */
	public void toIntro() {

		GameConstants.gameStatus = GameConstants.IN_INTRO;
		gameView.gameThread.gotSurface = false;
		stopSounds();
		gameView.gameThread.resetTime();
		gc.playWelcomeSound = true;

		// A counter above 10 with no dialog shown yet opens the review flow and marks it shown; the
		// next visit after that sets the counter to -40 and clears the flag.
		if (GameConstants.rateCounter > 10 && GameConstants.rateDialogShown == false) {
			GameConstants.rateDialogShown = true;
			showRateDialog();
		}
		else if (GameConstants.rateDialogShown) {
			GameConstants.rateCounter = -40;
			GameConstants.rateDialogShown = false;
		}

		handleStatusChange();
	}

	/**
	 * Remembers the mode so a later switch to IN_GAME can restart the same mode.
	 */
	public void toGame(int mode) {

		innerGameMode = mode;
		innerToGame();
	}

	/**
	 * Starts a new game with innerGameMode, then hints a garbage collection before the banner is
	 * updated.
	 */
	public void innerToGame() {

		gameView.gameThread.gotSurface = false;
		stopSounds();
		GameConstants.gameStatus = GameConstants.IN_GAME;

		gameView.gameThread.resetTime();

		gameView.startGame(innerGameMode);

		System.gc();
		handleStatusChange();
	}

	/**
	 * Unlike innerToGame, it does not call startGame, so the game state already restored through
	 * gameView.restoreState carries on.
	 */
	public void toGameAfterRestore() {

		gameView.gameThread.gotSurface = false;
		stopSounds();
		GameConstants.gameStatus = GameConstants.IN_GAME;

		gameView.gameThread.resetTime();

		handleStatusChange();
	}

	/**
	 * Sets changeBackground to 1 on the helper thread, and only when both gameView and its helper
	 * thread exist.
	 */
	public void actionScenarioSelection() {

		if (gameView != null && gameView.helperThread != null) {
			gameView.helperThread.changeBackground = 1;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.i("SKEET", "************************");
		Log.i("SKEET", "*** WELCOME TO SKEET ***");
		Log.i("SKEET", "************************");

		// Landscape is requested only when the current orientation differs.
		int o = this.getResources().getConfiguration().orientation;
		if (o != Configuration.ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The name arrays are allocated before the preferences or restoreState fill them, since
		// both write into them by index.
		GameConstants.namePlayer = new String[GameConstants.MAX_NUMBER_OF_PLAYERS];
		GameConstants.playerParticipates = new boolean[GameConstants.MAX_NUMBER_OF_PLAYERS];
		GameConstants.startGeneration = false;

		// The TV check runs before Storage is built, because Storage and the ad and EULA logic all
		// depend on it.
		browserAvailable = browserAvailable();

		// create a storage for storing values in the preferences
		storage = new Storage(this, checkPlayServices(), browserAvailable);

		// handles the age of the user
		ageVerification = new AgeVerification(this);

		// Review info is fetched now, asynchronously, so it is ready by the time toIntro may
		// launch the flow.
		initializeRateDialog();

		reloadAdUrls = true;

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "Browser available = " + String.valueOf(browserAvailable));
		}

		if (savedInstanceState == null) {
			checkUpdate = true;
		}
		else {
			checkUpdate = false;
		}

		// Activity-private preferences; the else branch sets the same defaults the getters below
		// would supply.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		int old_width = 0;
		int old_height = 0;

		if (settings != null) {

			interstitialCounter = settings.getInt("interstitialCounter", 0);
			rateCounter = settings.getInt("rateCounter", 0);
			eulaAccepted = settings.getBoolean("eula3Accepted", false);
			playerName = settings.getString("playerName", getRString(R.string.defaultPlayerName));
			GameConstants.playMusic = settings.getBoolean("playMusic", true);
			GameConstants.playSFX = settings.getBoolean("playSFX", true);
			GameConstants.backgroundPic = settings.getInt("backgroundPic", 2);
			GameConstants.rateDialogShown = settings.getBoolean("rateDialogShown2", false);
			GameConstants.rateCounter = settings.getInt("rateCounter", 0);
			// Each launch counts toward the review prompt, and the counter stops rising at 100.
			if (GameConstants.rateCounter < 100) GameConstants.rateCounter++;
			old_width = settings.getInt("old_width", 0);
			old_height = settings.getInt("old_height", 0);

			for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
				String key = "playerName" + String.valueOf(i);
				String defaultName = getRString(R.string.player) + " " + String.valueOf(i + 1);
				GameConstants.namePlayer[i] = settings.getString(key, defaultName);
				key = "playerParticipates" + String.valueOf(i);
				GameConstants.playerParticipates[i] = settings.getBoolean(key, true);
			}

			GameConstants.TOURNAMENT_LEVEL = settings.getInt("tournamentLevel", 0);
			GameConstants.CONT_LEVEL = settings.getInt("contLevel", 0);

			// storage is able to retrieve values from the preferences, too
			storage.retrievePreferences(settings);
			ageVerification.getFromPreferences(settings);
		}
		else {

			interstitialCounter = 0;
			rateCounter = 0;
			eulaAccepted = false;
			playerName = getRString(R.string.defaultPlayerName);
			GameConstants.playMusic = true;
			GameConstants.playSFX = true;
			GameConstants.backgroundPic = 2;

			for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
				GameConstants.namePlayer[i] = getRString(R.string.player) + " " + String.valueOf(i + 1);
				GameConstants.playerParticipates[i] = true;
			}
		}

		Log.i("SKEET", "Retrieved Preferences");

		// check age and decide how to handle games and ads
		if (browserAvailable) {
			if (ageVerification.confirmationIsValid()) {
				if (ageVerification.userIsAdult()) {
					determineAdConsentStatus();
				}
				else {
					adsAccepted = true;
				}
			}
			else {
				ageVerification.checkAge();
			}
		}

		// create the graphic constants
		gc = new GraphicsConstants();

		Log.i("SKEET", "GraphicsConstants Created");

		// gc receives the screen size saved by onPause, or 0 and 0 on first use.
		gc.init(this, old_width, old_height);

		Log.i("SKEET", "GraphicsConstants Inited");

		// initialize highscores
		highscore = new Highscore(GameConstants.MAX_LEVEL, GameConstants.NUMBER_OF_HIGHSCORES);

		// load highscores
		loadHighscores();

		Log.i("SKEET", "Highscores loaded");

		// create ad if we should display it
		if (okToShowAds()) {
			createAd();

		}

		// doLayout runs after createAd, so a banner that already exists is placed in the layout.
		doLayout();

		Log.i("SKEET", "Layout Completed");

		setContentView(relativeLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// A fresh start opens the intro; a recreated activity restores the "Skeet" bundle and
		// falls back to the intro without it.
		if (savedInstanceState == null) {
			gameView.gameThread.resetTime();
			toIntro();
		}
		else {
			gameView.gameThread.resetTime();
			Bundle skeetState = savedInstanceState.getBundle("Skeet");
			if (skeetState != null) {
				restoreState(skeetState);
				Log.i("SKEET", "State Restored");
			}
			else {
				toIntro();
			}
		}
		Log.i("SKEET", "Restore Passed");

		// The EULA is offered only on devices without a browser; showEula returns at once if it
		// was already accepted.
		if (!browserAvailable) {
			showEula();
		}

		actionScenarioSelection();

		Log.i("SKEET", "Scenario Selected");

		Log.i("SKEET", "onCreate() completed");
	}

	/**
	 * Writes highscore.toString() as UTF-8, replacing the previous file. Any exception gives false
	 * and is otherwise ignored. loadHighscores reads only the first line, so the text must stay on
	 * one line.
	 */
	public boolean saveHighscores() {

		boolean outcome = false;

		try (FileOutputStream fos = openFileOutput(GameConstants.HIGHSCORE_FILE, Context.MODE_PRIVATE)) {
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
			String s = highscore.toString();
			outputStreamWriter.write(s);
			outputStreamWriter.close();
			fos.close();
			outcome = true;
		}
		catch (Exception e) {
			outcome = false;
		}

		return outcome;
	}

	/**
	 * Reads a single line and hands it to highscore.fromString; a missing or unreadable file gives
	 * false and leaves the table as it was.
	 */
	public boolean loadHighscores() {

		boolean outcome = false;

		try (FileInputStream fis = openFileInput(GameConstants.HIGHSCORE_FILE)) {
			InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(inputStreamReader);
			String s = br.readLine();
			highscore.fromString(s);
			inputStreamReader.close();
			fis.close();
			outcome = true;
		}
		catch (Exception e) {
			outcome = false;
		}

		return outcome;
	}

	/**
	 * Launched when app no longer visible
	 */

	@Override
	protected void onStop() {

		super.onStop();
		Log.i("GAME", "onStop() called");
		gameView.stopThreads();
		Log.i("GAME", "onStop() Threads stopped");

	}

	/**
	 * Launched when app no longer in front
	 */

	@Override
	protected void onPause() {

		Log.i("GAME", "onPause() called");
		gameView.stopThreads();
		Log.i("GAME", "onPause() Threads stopped");
		super.onPause();
		Log.i("GAME", "super.onPause() completed");
		gc.stopSounds();
		gc.releaseSounds(false);

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("rateCounter", rateCounter);
		editor.putInt("interstitialCounter", interstitialCounter);
		editor.putBoolean("eula3Accepted", eulaAccepted);
		editor.putBoolean("playMusic", GameConstants.playMusic);
		editor.putBoolean("playSFX", GameConstants.playSFX);
		editor.putInt("backgroundPic", GameConstants.backgroundPic);
		editor.putBoolean("rateDialogShown2", GameConstants.rateDialogShown);
		editor.putInt("rateCounter", GameConstants.rateCounter);
		editor.putInt("old_width", gc.old_width);
		editor.putInt("old_height", gc.old_height);

		for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
			String nameKey = "playerName" + String.valueOf(i);
			String participatesKey = "playerParticipates" + String.valueOf(i);
			editor.putString(nameKey, GameConstants.namePlayer[i]);
			editor.putBoolean(participatesKey, GameConstants.playerParticipates[i]);
		}

		editor.putString("playerName", playerName);
		editor.putInt("tournamentLevel", GameConstants.TOURNAMENT_LEVEL);
		editor.putInt("contLevel", GameConstants.CONT_LEVEL);

		// let storage store some values in the preferences
		storage.storePreferences(editor);

		// let ageVerification store some values in the preferences
		ageVerification.saveToPreferences(editor);

		// let the editor commit all changes made to the preferences
		editor.commit();
	}

	/**
	 * Launched when app starts /again/ after being paused, starts thread again.
	 */

	@Override
	public void onResume() {

		// Restarts the threads stopped in onPause or onStop and resumes the sound thread when
		// there is one.
		super.onResume();
		Log.i("GAME", "onResume()");
		gameView.startThreads(this);
		Log.i("GAME", "onResume() - Thread started");

		if (changeStatus == null) changeStatus = new ChangeStatus();

		if (gameView.soundThread != null) gameView.soundThread.onResume();

	}

	@Override
	protected void onDestroy() {

		// Stops the sounds and threads, then releases every resource gc holds.
		super.onDestroy();
		gc.stopSounds();
		gameView.stopThreads();
		gc.releaseAll();
		changeStatus = null;
		System.gc();

		Log.i("SKEET", "***********************");
		Log.i("SKEET", "*** SKEET DESTROYED ***");
		Log.i("SKEET", "***********************");
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {

		// Threads are stopped before the state is captured, and the state is stored under the
		// "Skeet" key that onCreate looks for.
		super.onSaveInstanceState(savedInstanceState);
		gameView.stopThreads();
		savedInstanceState.putBundle("Skeet", saveState());
	}

	public String getRString(int resource) {

		return super.getString(resource);
	}

	/**
	 * Dialog Click Listener, handles the buttons of all dialogs
	 */

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Every positive button is identified by reference against the dialog fields; the EULA and
		// internal ad negative buttons are handled below, and all other buttons just dismiss.
		if (which == DialogInterface.BUTTON_POSITIVE) {

			if (dialog == eula) {
				eulaAccepted = true;
				// A banner is created on acceptance only if none exists, and added by hand because
				// doLayout has already run.
				if (adView == null) {
					// create the ad after EULA is accepted
					createAd();
					if (adView != null) relativeLayout.addView(adView, relativeParams);
				}
			}
			else if (dialog.equals(sureToDeleteHighscore)) {

				if (highscore != null) {
					highscore.reset();
				}

				// save the reset highscores
				saveHighscores();
			}
			else if (dialog == textEntryDialog) {
				// IN_NAME_ENTRY renames the slot CURRENT_NAME and flags the change to the game thread;
				// otherwise the text becomes the highscore name.
				if (GameConstants.gameStatus == GameConstants.IN_NAME_ENTRY) {
					GameConstants.namePlayer[GameConstants.CURRENT_NAME] = textEntryLine.getText().toString();
					gameView.gameThread.nameWasChanged = true;
				}
				else {
					setPlayerName(textEntryLine.getText().toString());
				}
			}
			else if (dialog == rate) {
				// The packageName string resource is used directly as the URL to open.
				try {
					String url = getRString(R.string.packageName);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
				}
			}
			else if (dialog == update) {
				try {
					String url;
					Intent i = new Intent(Intent.ACTION_VIEW);
					// With Play Services the store entry of the package opens, and otherwise the
					// updateURL resource does.
					if (storage.playServicesAvailable) {
						// want to update my app - so send app to google play
						url = getRString(R.string.packageName);
					}
					else {
						// want to download an alternative version
						url = getRString(R.string.updateURL);
					}
					i.setData(Uri.parse(url));
					startActivity(i);
				}
				catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
				}
			}
			else if (dialog == internalAd) {

				// Opens the URL captured when the ad page loaded, or the default target. Whether
				// that succeeds or not, the WebView is marked used so the next load fetches a new
				// ad, and the game leaves IN_INTERSTITIAL.
				try {
					String url;
					Intent i = new Intent(Intent.ACTION_VIEW);
					if (currentTargetUrl != null) {
						url = currentTargetUrl;
						i.setData(Uri.parse(url));
					}
					else {
						url = storage.getDefaultTargetURL();
						i.setData(Uri.parse(url));
					}
					startActivity(i);
					webviewUsed = true;
					reloadAdUrls = true;
					switchToDesiredGameStatus();
				}
				catch (Exception e) {
					showToast(getRString(R.string.optionNotAvailable));
					webviewUsed = true;
					reloadAdUrls = true;
					switchToDesiredGameStatus();
				}
			}
		}
		else if (dialog == eula) {
			finish();
		}
		else if (dialog == internalAd) {
			webviewUsed = true;
			reloadAdUrls = true;
			switchToDesiredGameStatus();
		}
		else {
			dialog.dismiss();
		}
	}

	/**
	 * Maps tournament levels 0 to 3 to the strings level1 to level4, one step higher; for example
	 * level 2 gives level3, and anything out of range gives level1.
	 */
	public String levelStringTournament(int level) {

		if (level == 3) {
			return getRString(R.string.level4);
		}
		else if (level == 2) {
			return getRString(R.string.level3);
		}
		else if (level == 1) {
			return getRString(R.string.level2);
		}
		else if (level == 0) {
			return getRString(R.string.level1);
		}
		else {
			return getRString(R.string.level1);
		}
	}

	/**
	 * Levels 1 to 5 map to the string with the same number, and every other value, negative ones
	 * included, maps to level0.
	 */
	public String levelString(int level) {

		if (level == 5) {
			return getRString(R.string.level5);
		}
		else if (level == 4) {
			return getRString(R.string.level4);
		}
		else if (level == 3) {
			return getRString(R.string.level3);
		}
		else if (level == 2) {
			return getRString(R.string.level2);
		}
		else if (level == 1) {
			return getRString(R.string.level1);
		}
		else {
			return getRString(R.string.level0);
		}
	}

	/**
	 * Built once and not cancelable, so only accepting, which enables ads, or declining, which
	 * finishes the activity, can close it.
	 */
	public void showEula() {

		// Show the Eula
		if (eulaAccepted == false) {
			if (eula == null) {
				TextView textView = new TextView(this);
				if (browserAvailable) {
					textView.setText(R.string.eula_text);
				}
				else {
					textView.setText(R.string.eula_text_noBrowser);
				}
				textView.setMovementMethod(LinkMovementMethod.getInstance());

				eula = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.eula)).setPositiveButton(getRString(R.string.accept), this)
						.setNegativeButton(getRString(R.string.no_accept), this).setCancelable(false).setView(textView).create();

			}
			if (!isFinishing()) eula.show();
		}
	}

	/**
	 * Rebuilt on each call; only the positive button resets and saves the table, and the negative
	 * button just dismisses.
	 */
	public void showDeleteHighscoreDialog() {

		sureToDeleteHighscore = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.resetHighscore)).setPositiveButton(getRString(R.string.yes), this)
				.setNegativeButton(getRString(R.string.no), this).setMessage(getRString(R.string.reallyResetHighscores)).create();

		if (!isFinishing()) sureToDeleteHighscore.show();
	}

	public void showUpdateDialog() {

		update = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.update)).setPositiveButton(getRString(R.string.updateNow), this)
				.setNegativeButton(getRString(R.string.noUpdate), this).setCancelable(false).setMessage(getRString(R.string.updateText)).create();

		if (!isFinishing()) update.show();
	}

	/**
	 * The request completes asynchronously; on failure reviewInfo stays null and showRateDialog
	 * does nothing.
	 */
	private void initializeRateDialog() {

		// request the review info in advance so the review flow can be launched later
		manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			if (task.isSuccessful()) {
				reviewInfo = task.getResult();
			}
			else {
				reviewInfo = null;
			}
		});
	}

	public void showRateDialog() {

		// The review flow runs only off TV and only once review info has arrived; otherwise the
		// call is silently ignored.
		if (!isFinishing() && browserAvailable) {
			if (manager != null && reviewInfo != null) {
				Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
				flow.addOnCompleteListener(task -> {
					// nothing to do after the review flow has finished
				});
			}
		}
	}

	/**
	 * All three conditions must hold, so a TV, an unconfirmed age or missing consent each keep the
	 * external ads off.
	 */
	public boolean okToShowAds() {

		// only accepted by users using the internet on a real device and only by adults
		return browserAvailable && ageVerification.confirmationIsValid() && adsAccepted;
	}

	private DisplayInterstitial displayInterstitialTask;

	private String currentTargetUrl;

	/**
	 * One task instance is reused, so its toggle keeps its state across calls.
	 */
	public void displayInterstitial() {

		if (displayInterstitialTask == null) {
			displayInterstitialTask = new DisplayInterstitial(this);
		}
		relativeLayout.post(displayInterstitialTask);
	}

	/**
	 * Because toggle lives in the single shared task, calls alternate: the first, third and fifth
	 * calls show an ad, and the second, fourth and sixth go straight to desiredGameStatus, giving
	 * at most one ad every second time.
	 */
	private class DisplayInterstitial implements Runnable {

		private boolean toggle = false;
		private Skeet app;

		DisplayInterstitial(Skeet app) {
			super();
			this.app = app;
		}

		// alternates between showing an ad and switching to the desired game status
		public void run() {
			toggle = !toggle;
			if (toggle == true) {

				// IN_INTERSTITIAL is not one where shouldDisplayAd allows the banner; the ad callbacks
				// or the dialog buttons later move on to the desired status.
				GameConstants.gameStatus = GameConstants.IN_INTERSTITIAL;

				// Without ad permission, or without a loaded interstitial, the internal web ad
				// dialog is used instead.
				if (okToShowAds()) {
					if (interstitialReady()) {
						interstitial.show(app);
					}
					else {
						showInternalAd();
					}
				}
				else {
					showInternalAd();
				}

			}
			else {
				switchToDesiredGameStatus();
			}
		}
	}

	/**
	 * Runnable form of switchToDesiredGameStatus, for posting it to a view.
	 */
	public class ChangeStatus implements Runnable {

		public void run() {

			switchToDesiredGameStatus();
		}
	}

	/**
	 * Runnable that runs loadInternalAd; outerLoadInternalAd posts it to the UI thread, where
	 * WebViews have to be created and driven.
	 */
	public class LoadInternalAd implements Runnable {

		public LoadInternalAd() {
			super();
		}

		public void run() {

			loadInternalAd();
		}
	}

	private LoadInternalAd loadInternalAdTask;

	public void outerLoadInternalAd() {
		if (loadInternalAdTask == null) {
			loadInternalAdTask = new LoadInternalAd();
		}
		relativeLayout.post(loadInternalAdTask);
	}

	WebView webview;
	WebView defaultWebview;
	private boolean webviewLoading;
	private boolean webviewLoaded;
	private boolean webviewError;
	/**
	 * True when no fresh ad page is waiting, either never loaded or already shown or clicked, so
	 * loadInternalAd fetches a new one; it starts true so the first call loads.
	 */
	private boolean webviewUsed = true;

	/**
	 * Creates the internal ad WebView with JavaScript on. Its client keeps the loading, loaded and
	 * error flags current and picks currentTargetUrl, the URL the "get it" button later opens.
	 */
	private WebView createWebView() {

		WebView web = new WebView(this);
		web.getSettings().setLoadWithOverviewMode(true);
		web.getSettings().setUseWideViewPort(true);
		web.getSettings().setJavaScriptEnabled(true);

		web.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// Loading begins, which is separate from the page being ready.
				webviewLoading = true;
			}

			public void onPageFinished(WebView view, String url) {

				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Internal ad has loaded: " + url);
				}

				// With Play Services the target is Storage's targetUrl, or the default target when
				// that is null.
				if (storage.playServicesAvailable) {
					if (storage.targetUrl != null) {
						currentTargetUrl = storage.targetUrl;
					}
					else {
						currentTargetUrl = storage.getDefaultTargetURL();
					}
				}
				else {
					if (storage.targetUrl != null) {
						currentTargetUrl = storage.downloadUrl;
					}
					else {
						currentTargetUrl = storage.getDefaultTargetURL();
					}
				}
				// A finished page counts as a fresh, unused ad, which showInternalAd requires
				// before it uses this WebView.
				webviewLoaded = true;
				webviewUsed = false;
				webviewLoading = false;

			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// An error makes showInternalAd fall back to the default WebView, and the default
				// target is used if it is clicked.
				webviewError = true;
				currentTargetUrl = storage.getDefaultTargetURL();

				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Internal ad failed to load: " + failingUrl);
				}

			}
		});

		return web;
	}

	/**
	 * The fallback WebView is created and loaded only once, from the defaultWebviewFile resource.
	 * The main WebView is created once, and it reloads Storage's adUrl, or the default ad URL,
	 * only when the previous page has been used.
	 */
	private void loadInternalAd() {

		if (defaultWebview == null) {
			try {
				defaultWebview = new WebView(this);
				defaultWebview.getSettings().setLoadWithOverviewMode(true);
				defaultWebview.getSettings().setUseWideViewPort(true);
				defaultWebview.loadUrl(getRString(R.string.defaultWebviewFile));
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Internal Ad: Default webView loading");
				}
			}
			catch (Exception e) {
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Internal Ad: Exception in defaultWebView creation");
				}
				e.printStackTrace();
				webview = null;
			}
		}

		if (webview == null) {
			try {
				webview = createWebView();
				webviewUsed = true;
			}
			catch (Exception e) {
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Internal Ad: Exception ind webView creation");
				}
				e.printStackTrace();
				webview = null;
			}
		}

		if (webviewUsed == true && webview != null) {
			// The flags are reset before loading so a stale result from the last page cannot count
			// for the new one.
			webviewError = false;
			webviewLoading = false;
			webviewLoaded = false;
			if (storage.adUrl != null) {
				webview.loadUrl(storage.adUrl);
			}
			else {
				webview.loadUrl(storage.getDefaultAdURL());
			}
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "Starting to load internal ad");
			}

		}

	}

	/**
	 * Builds the dialog once, from the main WebView if it holds a fresh error-free page and from
	 * the default WebView otherwise. The positive button text depends on Play Services. If neither
	 * WebView exists, nothing is shown.
	 */
	public void showInternalAd() {
		if (internalAd == null) {

			if (webviewLoaded == true && !webviewError && webview != null && webviewUsed == false) {
				// show advertisement here
				if (storage.playServicesAvailable) {
					internalAd = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.advertisement)).setPositiveButton(getRString(R.string.getIt), this)
							.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(webview).create();
				}
				else {
					internalAd = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.advertisement)).setPositiveButton(getRString(R.string.getItOnApptebo), this)
							.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(webview).create();
				}

			}
			else {
				if (defaultWebview != null) {
					// show the default webview - may be loading at the moment
					if (GameConstants.SHOW_LOG) {
						Log.i(GameConstants.LOG_NAME, "Internal Ad - Showing default WebView");
					}
					if (storage.playServicesAvailable) {
						internalAd = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.advertisement)).setPositiveButton(getRString(R.string.getIt), this)
								.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(defaultWebview).create();
					}
					else {
						internalAd = new AlertDialog.Builder(this).setIcon(R.mipmap.ic_launcher_round).setTitle(getRString(R.string.advertisement)).setPositiveButton(getRString(R.string.getItOnApptebo), this)
								.setNegativeButton(getRString(R.string.noThanks), this).setCancelable(false).setView(defaultWebview).create();
					}
				}
			}
		}

		if (!isFinishing() && internalAd != null) {
			internalAd.show();
		}
	}

	/**
	 * Readiness only means an ad object is held, since the callbacks clear it once the ad has been
	 * used.
	 */
	private boolean interstitialReady() {

		return (interstitial != null);
	}

	/**
	 * Always caps content at rating G. For a non-adult it also sets child-directed and under-age
	 * tags on the global MobileAds configuration, which the adult branch does not reset. The
	 * request is stored in adRequest for the banner and interstitial loads that follow.
	 */
	private void createAdRequest() {

		Bundle extras = new Bundle();
		extras.putString("max_ad_content_rating", "G");

		if (!ageVerification.userIsAdult()) {

			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "createAdRequest for child directed treatment");
			}

			MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE).setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE).build());
		}
		else {
			if (GameConstants.SHOW_LOG) {
				Log.i(GameConstants.LOG_NAME, "createAdRequest for adult treatment");
			}
		}

		if (!personalizedAdsAccepted) {
			// request non-personalized ads
			extras.putString("npa", "1");
		}

		adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
	}

	/**
	 * Loads one interstitial. Once shown it is dropped and a new load starts; dismissal or a
	 * failure to show also leave IN_INTERSTITIAL through switchToDesiredGameStatus.
	 */
	public void createInterstitial() {
		InterstitialAd.load(this, getRString(R.string.interstitialAdID), adRequest, new InterstitialAdLoadCallback() {
			@Override
			public void onAdLoaded(InterstitialAd interstitialAd) {
				interstitial = interstitialAd;
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Interstitial Ad was loaded");
				}
				interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
					@Override
					public void onAdDismissedFullScreenContent() {
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "Interstitial Ad was dismissed");
						}
						interstitial = null;
						createInterstitial();
						switchToDesiredGameStatus();
					}

					@Override
					public void onAdFailedToShowFullScreenContent(AdError adError) {
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "Interstitial Ad failed to show");
						}
						// Even when showing fails the game moves on, and a new ad is requested.
						interstitial = null;
						createInterstitial();
						switchToDesiredGameStatus();
					}

					@Override
					public void onAdShowedFullScreenContent() {
						interstitial = null;
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "Interstitial Ad was shown");
						}
						createInterstitial();
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "New Interstitial Ad created");
						}
					}
				});

			}

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {

				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, loadAdError.getMessage());
				}

				// After a failed load no retry is made here; the next createAd call loads again.
				interstitial = null;

			}
		});
	}

	/**
	 * Does nothing unless okToShowAds holds. It builds a new banner and loads it, makes sure
	 * adRequest exists, then starts an interstitial load. Each step catches its own failure and
	 * shows a toast. The banner is not put into relativeLayout here, so doLayout or the caller has
	 * to add it.
	 */
	public void createAd() {

		if (okToShowAds()) {

			// Initialize the Google Mobile Ads SDK
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});

			// layout parameters of the banner
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			adView = null;

			// Create an ad view
			try {
				adView = new AdView(this);
				adView.setAdUnitId(getRString(R.string.bannerAdID));
				adView.setAdSize(getAdSize());
				adView.setBackgroundColor(Color.WHITE);
				adView.setLayoutParams(adParams);
				adView.setVisibility(View.VISIBLE);

				// Start loading the ad
				createAdRequest();
				adView.loadAd(adRequest);
			}
			catch (Exception e) {
				showToast(getRString(R.string.optionNotAvailable));
				Log.e(GameConstants.LOG_NAME, "Exception in Ad Creation", e);
				e.printStackTrace();
			}

			try {
				if (adRequest == null) createAdRequest();
			}
			catch (Exception e) {
				showToast(getRString(R.string.optionNotAvailable));
				Log.e(GameConstants.LOG_NAME, "Exception in Ad Creation", e);
				e.printStackTrace();
			}

			try {
				if (adRequest != null) createInterstitial();
			}
			catch (Exception e) {
				showToast(getRString(R.string.optionNotAvailable));
				Log.e(GameConstants.LOG_NAME, "Exception in Ad Creation", e);
				e.printStackTrace();
			}

		}
	}

	/**
	 * Banner width in dp is the screen width in pixels divided by the density; for example 2400 px
	 * at density 3.0 gives an 800 dp anchored adaptive banner.
	 */
	private AdSize getAdSize() {

		// Determine the screen width to use for the ad width.
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = outMetrics.widthPixels;

		int adWidth = (int)(adWidthPixels / density);

		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

	}

	/**
	 * UNKNOWN turns all ads off and, unless doNotRerun is set, asks for consent again. OBTAINED or
	 * NOT_REQUIRED allow personalized ads, and any other status allows only non-personalized ones.
	 * Once ads are allowed, a banner is created and added, or the request is rebuilt for the new
	 * consent.
	 */
	private void actionAdConsentStatus(boolean doNotRerun) {

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "Consent Status =" + String.valueOf(consentInformation.getConsentStatus()));
		}

		if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN) {
			adsAccepted = false;
			personalizedAdsAccepted = false;

			if (!doNotRerun) determineAdConsentStatus();
		}
		else {
			adsAccepted = true;
			if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
				personalizedAdsAccepted = true;
			}
			else {
				// consent still required
				personalizedAdsAccepted = false;
			}
		}

		if (adsAccepted) {
			// create the ad after Ad Consent is accepted
			if (adView == null) {
				createAd();
				if (adView != null) {
					relativeLayout.addView(adView, relativeParams);
				}
			}
			else {
				createAdRequest();
			}
		}

	}

	/**
	 * Only reached for adults. A failed update is only logged, so adsAccepted stays false and no
	 * external ad is loaded.
	 */
	private void determineAdConsentStatus() {

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "determining Ad Consent Status");
		}

		ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
			@Override
			public void onConsentInfoUpdateSuccess() {

				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "Consent Info was updated");
				}
				// The consent information state was updated. You are now ready to check if a form is available.
				if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
					// doNotRerun is true so this result cannot start another consent request.
					actionAdConsentStatus(true);
				}
				else {
					if (consentInformation.isConsentFormAvailable()) {
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "Consent Info was updated - loading Form");
						}
						loadConsentForm(false);
					}
					else {
						if (GameConstants.SHOW_LOG) {
							Log.i(GameConstants.LOG_NAME, "Consent Info was updated - actioning consent status");
						}
						actionAdConsentStatus(true);
					}
				}
			}
		}, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
			@Override
			public void onConsentInfoUpdateFailure(FormError formError) {
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "determineAdConsentStatus - Form Error: " + formError.getMessage());
				}
			}
		});
	}

	/**
	 * The form is shown only when consent is REQUIRED or UNKNOWN, or when mustShow is set. A
	 * dismissal with an error loads the form again, and a clean dismissal re-evaluates the status
	 * with reruns allowed, so a status still UNKNOWN starts the consent request again.
	 */
	public void loadConsentForm(final boolean mustShow) {

		if (GameConstants.SHOW_LOG) {
			Log.i(GameConstants.LOG_NAME, "loadConsentForm called");
		}

		UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
			@Override
			public void onConsentFormLoadSuccess(ConsentForm consentForm) {

				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "loadConsentForm - Form loaded. Consent Status=" + String.valueOf(consentInformation.getConsentStatus()));
				}

				if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.UNKNOWN || mustShow) {

					if (GameConstants.SHOW_LOG) {
						Log.i(GameConstants.LOG_NAME, "loadConsentForm - show the form");
					}

					consentForm.show(Skeet.this, new ConsentForm.OnConsentFormDismissedListener() {
						@Override
						public void onConsentFormDismissed(FormError formError) {
							if (formError != null) {
								if (GameConstants.SHOW_LOG) {
									Log.i(GameConstants.LOG_NAME, "loadConsentForm - Form dismissed. Show the form again. FormError=" + formError.getMessage());
								}
								// Handle the error.
								loadConsentForm(false);
							}
							else {
								if (GameConstants.SHOW_LOG) {
									Log.i(GameConstants.LOG_NAME, "loadConsentForm - Form dismissed. Show the form again. FormError is null");
								}
								actionAdConsentStatus(false);
							}

						}
					});
				}
			}
		}, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
			@Override
			public void onConsentFormLoadFailure(FormError formError) {
				if (GameConstants.SHOW_LOG) {
					Log.i(GameConstants.LOG_NAME, "loadConsentForm - Form Error: " + formError.getMessage());
				}
				// Handle the error.

				showToast(getRString(R.string.optionNotAvailable));

			}
		}

		);
	}

	/**
	 * Reloads the existing banner with the current adRequest, or creates one, but only while ads
	 * are allowed.
	 */
	private void showAd() {

		// required if a new request should be sent
		if (okToShowAds()) {
			if (adView != null) {
				adView.setVisibility(View.VISIBLE);
				adView.loadAd(adRequest);
			}
			else {
				createAd();
			}
		}
	}

	/**
	 * Outcome of the age check. For a child, ads are allowed without a consent dialog and the
	 * banner is added by hand because doLayout already ran; for an adult the consent flow decides.
	 */
	public void actionAgeVerificationStatus(boolean userIsAdult) {

		if (!userIsAdult) {
			// No Consent dialog to appear
			adsAccepted = true;
			// create ad
			if (adView == null) {
				createAd();
				if (adView != null) relativeLayout.addView(adView, relativeParams);
			}
			else {
				// ad is there already, start a new request
				createAdRequest();
			}
		}
		else {
			// For an adult the consent flow decides, asynchronously, whether ads are allowed.
			determineAdConsentStatus();
		}

	}

}
