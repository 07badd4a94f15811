package com.prilelix.framework;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.prilelix.skeet.GameConstants;

/**
 * Wraps a MediaPlayer. Looping sounds chain a second player through setNextMediaPlayer instead of
 * using setLooping.
 */
public class Sound implements MediaPlayer.OnCompletionListener {
	private boolean loops;
	private MediaPlayer mediaPlayer;
	private MediaPlayer nextPlayer;
	private int resourceId;
	private float volume;
	private Context context;

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The finished player is always released. When looping, the queued player becomes current
		// and a fresh one is queued behind it.
		mp.stop();
		if(loops) {
			nextPlayer.start();
			mediaPlayer = nextPlayer;
			queueNextPlayer();
		}
		mp.release();
	}

	/**
	 * Only plays while GameConstants.playMusic is set. Calling it while the sound is playing
	 * restarts it from the beginning.
	 */
	public void play() {
//	Zum "Überlagern" zweier Sounds ist eine zweite Instanz notwendig

		if(GameConstants.playMusic) {
			if(mediaPlayer == null) { // Wenn MediaPlayer noch bei null, dann ist er noch nicht initialisiert.
				Log.i("APPTEBO GAME - SOUND", "Play: Initializing");

				mediaPlayer = initializeMediaPlayer();
				if(mediaPlayer != null) {
					// release() dropped the queued player too, so a looping sound queues a new one.
					if(loops)
						queueNextPlayer();
					mediaPlayer.start();
				}
			}
			else {
//			Wenn Daten schon geladen sind, dann abspielen
				if(mediaPlayer != null) {
					try {
						if(!mediaPlayer.isPlaying()) { // Wenn nicht am Abspielen, dann starten
							Log.i("APPTEBO GAME - SOUND", "Play: Starting");
							mediaPlayer.start();
						}
						else { // Ansonsten neu starten
							Log.i("APPTEBO GAME - SOUND", "Play: Restarting");
							mediaPlayer.pause();
							mediaPlayer.seekTo(0);
							mediaPlayer.start();
						}
					}
					catch(IllegalStateException e) { // MediaPlayer in ungültigem Zustand: neu erzeugen
						Log.i("APPTEBO GAME - SOUND", "Play: IllegalState");

						e.printStackTrace();
						mediaPlayer.release();
						mediaPlayer = initializeMediaPlayer();
						mediaPlayer.start();
					}
				}
			}
		}
	}

	/**
	 * Releases both players. After this mediaPlayer is null, and the next play() creates new ones.
	 */
	public void release() {
		if(mediaPlayer != null) {
			try {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				if(nextPlayer != null)
					nextPlayer.release();
			}
			catch(IllegalStateException e) {
			}
		}
	}

	public void stop() {
		if(this.mediaPlayer != null) {
			try {
				if(mediaPlayer.isPlaying()) {
					// Rewinds before pausing, so the next play() starts from the beginning.
					mediaPlayer.seekTo(0);
					mediaPlayer.pause();
				}
			}
			catch(IllegalStateException e) {
				if(mediaPlayer != null)
					mediaPlayer.release();
				if(nextPlayer != null)
					nextPlayer.release();
				mediaPlayer = initializeMediaPlayer();
				if(loops)
					queueNextPlayer();
			}

			try {
				if(nextPlayer != null && nextPlayer.isPlaying()) {
					nextPlayer.seekTo(0);
					nextPlayer.pause();
				}
			}
			catch(IllegalStateException e) {
				if(mediaPlayer != null)
					mediaPlayer.release();
				if(nextPlayer != null)
					nextPlayer.release();
				mediaPlayer = initializeMediaPlayer();
				if(loops)
					queueNextPlayer();
			}
		}
	}

	/**
	 * Queues a fresh player behind mediaPlayer, which starts it when it completes.
	 */
	private void queueNextPlayer() {
		nextPlayer = initializeMediaPlayer();
		mediaPlayer.setNextMediaPlayer(nextPlayer);
	}

	private MediaPlayer initializeMediaPlayer() {
		// create() returns null if the resource cannot be prepared, so callers check for null.
		MediaPlayer mediaPlayer = MediaPlayer.create(context, resourceId);
		if(mediaPlayer != null) {
			mediaPlayer.setOnCompletionListener(this);

			// A volume of 1 or more leaves the player's default volume. Lower values apply to both
			// channels.
			if(volume < 1)
				mediaPlayer.setVolume(volume, volume);
		}
		return mediaPlayer;
	}

	public Sound(Context context, int resourceId, boolean loops, float volume) { //Daten laden
		this.context = context;
		this.resourceId = resourceId;
		this.loops = loops;
		this.volume = volume;

		mediaPlayer = initializeMediaPlayer();
		// A second player is queued only for looping sounds.
		if(loops)
			queueNextPlayer();
	}
}
