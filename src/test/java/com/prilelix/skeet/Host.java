/*
 * Drives Skeet under Robolectric for tests and scripted runs. launch builds the activity from the
 * launcher intent. Each input call (tap, key, menu, click, type) sends its events to the dialog in
 * front if there is one, else to the game view or the activity, and then runs the main looper for
 * a while so the results settle. Waiting is in real time: idle alternates running the main looper
 * with short sleeps, so the game's own threads move on too. step turns a one-line script command
 * into these calls, and statusLine reports the status, the dialogs and any new toast.
 */
package com.prilelix.skeet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import studioserver.StudioServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as Skeet's Android host: launches Skeet from the manifest's launcher intent, plays
 * the display (HostSurfaceView) and the media, and takes a user's input. Used by Start and the
 * tests alike.
 */
public class Host {

	public ActivityController<Skeet> controller;
	public Skeet app;

	/** Starts the studio server stand-in and launches Skeet through create, start and resume. */
	public Skeet launch() throws Exception {
		StudioServer.start();
		// Clears a window size left by an earlier resize, so the new display takes the screen's
		// size.
		HostSurfaceView.windowWidth = 0;
		// Every media source reports a length of 100 ms and no preparation delay, so music ends
		// and loops quickly.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Context context = RuntimeEnvironment.getApplication();
		// The activity class comes from the manifest's launcher intent, so the host starts
		// whatever activity the manifest names.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		@SuppressWarnings("unchecked")
		Class<Skeet> activity = (Class<Skeet>)Class.forName(launcher.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(activity, launcher).setup();
		app = controller.get();
		awaitImages();
		return app;
	}

	/** Lets the helper thread scale the images for the screen, then lets a few frames draw. */
	public void awaitImages() {
		// Waits up to 20 s for the images and a running game thread, then 300 ms more so frames
		// get drawn.
		await(() -> app.gc.imagesCreated && app.gameView.gameThread.isAlive(), 20000);
		idle(300);
	}

	/** Runs the main looper in real time until condition holds, at most ms long; tells if it holds. */
	public boolean await(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) idle(20);
		return condition.getAsBoolean();
	}

	public boolean awaitStatus(int status, long ms) {
		return await(() -> GameConstants.gameStatus == status, ms);
	}

	public boolean awaitDialog(String title, long ms) {
		return await(() -> title.equals(dialogTitle()), ms);
	}

	/** Real time passes while the main looper runs. */
	public void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		// Runs the looper at least once even for 0 ms, and once more after the loop, so tasks
		// posted during the last sleep run before returning.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {
				// An interrupt ends the wait early.
				return;
			}
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the screen: the game, or the dialog in front of it. */
	public void tap(float x, float y) {
		// Down and up share one time and place, which makes a tap with no movement.
		long now = SystemClock.uptimeMillis();
		// The dialog is looked up once, so both events go to the same target even if the down
		// event closes the dialog.
		Dialog dialog = frontDialog();
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
			if (dialog != null) dialog.dispatchTouchEvent(event);
			else app.gameView.dispatchTouchEvent(event);
		}
		idle(100);
	}

	/** A key goes to the dialog in front (to its text field, if it has one), else to the activity. */
	public void key(int keyCode) {
		Dialog dialog = frontDialog();
		// Inside a dialog a key goes to its text field, if there is one.
		EditText field = dialog == null ? null : textField();
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(action, keyCode);
			if (field != null) field.dispatchKeyEvent(event);
			else if (dialog != null) dialog.dispatchKeyEvent(event);
			else app.dispatchKeyEvent(event);
		}
		idle(100);
	}

	/** Chooses an options-menu item, opening the menu first as the menu key does. */
	public void menu(int id) {
		// The options menu exists only after it has been opened once.
		Menu menu = shadowOf(app).getOptionsMenu();
		if (menu == null) {
			app.openOptionsMenu();
			idle(50);
			menu = shadowOf(app).getOptionsMenu();
		}
		menu.performIdentifierAction(id, 0);
		idle(100);
	}

	/** Clicks the button, view or list entry showing text in the dialog in front. */
	public void click(String text) {
		Dialog dialog = frontDialog();
		if (dialog == null) throw new IllegalStateException("no dialog to click " + text + " in");
		if (dialog instanceof AlertDialog) {
			// An AlertDialog's buttons are tried first, in positive, negative, neutral order;
			// hidden buttons and buttons with other text are skipped.
			for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
				View button = ((AlertDialog)dialog).getButton(which);
				if (button != null && button.isShown() && text.contentEquals(((TextView)button).getText())) {
					button.performClick();
					idle(100);
					return;
				}
			}
		}
		// Otherwise the dialog's whole view tree is searched depth-first and the first match is
		// clicked; no match throws.
		if (!click(dialog.getWindow().getDecorView(), text)) throw new IllegalStateException("nothing shows " + text);
		idle(100);
	}

	private boolean click(View view, String text) {
		// performClick gives false when the view has no click listener, and then the search goes
		// on.
		if (view instanceof TextView && text.contentEquals(((TextView)view).getText())) return view.performClick();
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>)view;
			for (int i = 0; i < list.getCount(); i++) {
				// A list entry matches by String.valueOf of its item, so plain strings and objects
				// with a toString both work; the position also serves as the id.
				if (text.equals(String.valueOf(list.getItemAtPosition(i)))) return list.performItemClick(null, i, i);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				if (click(((ViewGroup)view).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	/** Types text over all of the text field of the dialog in front, through its input filters. */
	public void type(String text) {
		EditText field = textField();
		// Replacing the whole editable content runs the text through the field's input filters, so
		// what a filter drops or shortens shows in what is kept.
		field.getText().replace(0, field.length(), text);
		idle(100);
	}

	public EditText textField() {
		// Needs a dialog in front; gives null when that dialog has no EditText.
		return find(frontDialog().getWindow().getDecorView(), EditText.class);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, root included; the first view of the type wins.
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				T found = find(((ViewGroup)view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	public Dialog frontDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Goes from the last shown dialog back and skips closed ones, so the newest dialog still
		// open is the one in front.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) return shown.get(i);
		}
		return null;
	}

	public static String title(Dialog dialog) {
		// The title as recorded by Robolectric's dialog shadow; String.valueOf turns a missing
		// title into the text null.
		return String.valueOf(((ShadowDialog)Shadow.extract(dialog)).getTitle());
	}

	public String dialogTitle() {
		Dialog dialog = frontDialog();
		return dialog == null ? null : title(dialog);
	}

	public HostSurfaceView.Display display() {
		// The game view's shadow is a HostSurfaceView, whose display keeps what was drawn.
		return ((HostSurfaceView)Shadow.extract(app.gameView)).display();
	}

	public Bitmap screen() {
		return display().picture();
	}

	/** The texts on the screen, after a few frames. */
	public List<String> texts() {
		// Idles 200 ms first, so the list comes from a frame drawn after the last input.
		idle(200);
		return display().texts;
	}

	public void shot(String file) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Saves the screen as a PNG, a format that ignores the quality argument.
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs one script step, e.g. "tap 400 240", "wait 3000", "key BACK", "click Adult". */
	public void step(String step) throws IOException {
		// Splits off only the command word; the rest, spaces included, is the argument, so click
		// and type can take several words.
		String[] words = step.trim().split("\\s+", 2);
		String argument = words.length > 1 ? words[1] : "";
		switch (words[0]) {
			case "tap":
				String[] xy = argument.isEmpty() ? new String[0] : argument.split("\\s+");
				// Without two numbers the tap goes to the centre of the game view.
				tap(xy.length == 2 ? Float.parseFloat(xy[0]) : app.gameView.getWidth() / 2f, xy.length == 2 ? Float.parseFloat(xy[1]) : app.gameView.getHeight() / 2f);
				break;
			case "wait":
				idle(Long.parseLong(argument));
				break;
			case "key":
				// A key name such as BACK becomes KEYCODE_BACK.
				key(KeyEvent.keyCodeFromString("KEYCODE_" + argument.toUpperCase()));
				break;
			case "menu":
				menu(Integer.parseInt(argument));
				break;
			case "click":
				click(argument);
				break;
			case "type":
				type(argument);
				break;
			case "shot":
				shot(argument);
				break;
			default:
				throw new IllegalArgumentException("unknown step: " + step);
		}
	}

	/**
	 * Toasts counted up to the last statusLine call, so each new toast is reported once.
	 */
	private int toasts;

	public String statusLine() {
		String line = "status " + GameConstants.gameStatus;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Open dialogs behind the front one are listed by title.
			if (dialog.isShowing() && dialog != frontDialog()) line += " behind: " + title(dialog);
		}
		if (dialogTitle() != null) line += " dialog: " + dialogTitle();
		// Only the latest toast is shown, even when several came since the last call.
		if (ShadowToast.shownToastCount() > toasts) line += " toast: " + ShadowToast.getTextOfLatestToast();
		toasts = ShadowToast.shownToastCount();
		return line;
	}

	/** Pause, stop and destroy, so that the game's threads end. */
	public void finish() {
		// Pause, stop and destroy in this order; a second call does nothing, since controller is
		// null by then.
		if (controller != null) controller.pause().stop().destroy();
		controller = null;
	}
}
