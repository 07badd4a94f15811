/*
 * Runs a background loop that plays sounds requested through flags on the shared GraphicsConstants
 * and reloads ad URLs when the app asks. Other code sets a flag; this loop clears it and, if music
 * or effects are enabled, plays the matching sound, so each request plays at most once. An
 * optional version check runs once before the loop, and the loop ends when dropDead is set. gc
 * must be assigned before start(), since the constructor does not set it.
 */
package com.prilelix.skeet;

import android.util.Log;

import com.prilelix.framework.Storage;

class SoundThread extends Thread
{
	public GraphicsConstants gc;
	/**
	 * Volatile so that a stop request from another thread is seen by the loop.
	 */
	public volatile boolean dropDead = false;

	private Skeet app;
	private String appName;
	private boolean checkUpdate;
	public Storage storage;


	SoundThread(Skeet app,Storage storage,String appName,boolean checkUpdate)
	{

		this.storage = storage;
		this.appName = appName;
		
		this.app = app;
		this.checkUpdate = checkUpdate;
	}

	/**
	 * Queues only when music is on: the intro queues the welcome sound, either after-game status
	 * the won sound.
	 */
	public void onResume()
	{
		// Check to see if we should play
		// a sound
		if (GameConstants.playMusic )
		{
			if (GameConstants.gameStatus == GameConstants.IN_INTRO)
			{
				gc.playWelcomeSound = true;
			}
			else if ((GameConstants.gameStatus == GameConstants.IN_AFTER_GAME1) || (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2))
			{
				gc.playWonSound = true;
			}
		}
	}

	/**
	 * Wraps app.showUpdateDialog() as a Runnable so the call can be handed to code that runs
	 * Runnables.
	 */
	class ShowUpdateDialog implements Runnable
	{
		@Override
		public void run()
		{
			app.showUpdateDialog();
		}
	}
	
	public void run()
	{
		// Check for updates if requested
		Log.i("SoundThread","Check Update=" + String.valueOf(checkUpdate) );
		if (checkUpdate)
		{
			checkUpdate = false;
			storage.getVersion(appName);
		}
		
		
		// The loop does not sleep; it checks every flag on each pass.
		for (;!dropDead;)
		{
			if (app.reloadAdUrls)
			{
				app.reloadAdUrls = false;
				app.storage.getAdUrls(appName);
			}

			if (gc.stopAllSounds)
			{
				gc.stopAllSounds = false;
				gc.stopSounds();
			}

			if (gc.playWelcomeSound)
			{
				// Each flag is cleared before the enabled check, so a request made while music is
				// off is dropped rather than played once music comes back on.
				gc.playWelcomeSound = false;
				if (GameConstants.playMusic )
				{
					gc.welcomeSound.play();
				}

			}

			if (gc.playWonSound)
			{
				gc.playWonSound = false;
				if (GameConstants.playMusic)
				{
					gc.gameOverSound.play();
				}
			}

			if (gc.playReloadSound)
			{
				gc.playReloadSound = false;
				if (GameConstants.playSFX)
				{

					// The arguments are left and right volume, priority 1, no loop and normal
					// rate.
					gc.soundPool
							.play(gc.soundPoolMap.get(gc.RELOAD_SOUND), gc.defaultVolume,
									gc.defaultVolume, 1, 0, 1f
							);

				}
			}

			if (gc.playLostSound)
			{
				gc.playLostSound = false;
				// Losing plays the same game-over sound as winning.
				if (GameConstants.playMusic)
				{
					gc.gameOverSound.play();
				}
			}

			if (gc.playShotSound)
			{
				gc.playShotSound = false;
				if (GameConstants.playSFX)
				{
					// The left channel gets a tenth of the default volume: with defaultVolume 1.0,
					// the shot plays at 0.1 left and 1.0 right.
					gc.soundPool
							.play(gc.soundPoolMap.get(gc.SHOT_SOUND), gc.defaultVolume * 0.10f,
									gc.defaultVolume, 1, 0, 1f
							);
				}
			}

			if (gc.playCockSound)
			{
				gc.playCockSound = false;
				if (GameConstants.playSFX)
				{
					gc.soundPool
							.play(gc.soundPoolMap.get(gc.COCK_SOUND), gc.defaultVolume,
									gc.defaultVolume, 1, 0, 1f
							);
				}
			}


			if (gc.playClickSound)
			{
				gc.playClickSound = false;
				if (GameConstants.playSFX)
				{

					gc.soundPool
							.play(gc.soundPoolMap.get(gc.CLICK_SOUND), gc.defaultVolume,
									gc.defaultVolume, 1, 0, 1f
							);

				}
			}

			if (gc.playOrganSound)
			{
				gc.playOrganSound = false;
				if (GameConstants.playSFX)
				{

					gc.soundPool
							.play(gc.soundPoolMap.get(gc.ORGAN_SOUND), gc.defaultVolume,
									gc.defaultVolume, 1, 0, 1f
							);

				}
			}

			if (gc.playConflictSound)
			{
				gc.playConflictSound = false;
				if (GameConstants.playSFX)
				{

					gc.soundPool
							.play(gc.soundPoolMap.get(gc.CONFLICT_SOUND), gc.defaultVolume,
									gc.defaultVolume, 1, 0, 1f
							);

				}
			}


		} // For

		
	}
}
