package com.prilelix.skeet;

import android.util.Log;

/**
 * Background worker that polls every 250 ms for requests other threads set in its public fields
 * (resize, changeBackground) and keeps the ad view's visibility in line with
 * app.shouldDisplayAd().
 */
class HelperThread extends Thread
{
	public Skeet app;
	public GraphicsConstants gc;
	public GameMechanics game;

	public int width;
	public int height;
	public boolean resize = false;
	public int changeBackground = 0;

	public boolean dropDead = false;

	public HelperThread()
	{
		super();
	}

	private void doResize(int width,int height)
	{
		if (gc == null || app == null) return;
		if (width == 0 || height == 0) return;

		// The flag is cleared before the work so that a failed scaling can set it again below, and
		// the next poll retries. The size is read again after clearing it, so a request that came
		// in meanwhile is either scaled now or keeps its flag for the next poll.
		resize = false;
		width = this.width;
		height = this.height;

		try
		{
			gc.GenerateScaledImages(width, height, app);
		}
		catch (Exception e)
		{
			if (GameConstants.SHOW_LOG)
				Log.e(GameConstants.LOG_NAME,"HelperThread: Exception in resize");
			e.printStackTrace();
			resize = true;
		}
		
		// A dead game thread cannot pick up the new images, so they are discarded and the layout
		// redone to restart the threads.
		if (!app.gameView.gameThread.isAlive())
		{
			if (GameConstants.SHOW_LOG)
				Log.i(GameConstants.LOG_NAME,"HelperThread: GameThread is not alive - restarting");
			gc.invalidateScaledImages();
			app.redoLayout(); 
			if (GameConstants.SHOW_LOG)
				Log.i(GameConstants.LOG_NAME,"HelperThread: Layout redone and all Threads restarted");
		}
		
		if (GameConstants.SHOW_LOG)
			Log.i(GameConstants.LOG_NAME,"Helper Thread: Surface Changed - Scaled Images generated");

	}

	private void doBackground(int width,int height)
	{
		if (gc == null || app == null) return;
		if (width == 0 || height == 0) return;

		gc.actionScenarioSelection(width, height, app);
		if (GameConstants.SHOW_LOG)
			Log.i(GameConstants.LOG_NAME,"Helper Thread: Background Picture Changed");
		changeBackground = 0;
		// Update bitmaps in the display
		app.gameView.gameThread.backgroundWasChanged = true;
	}

	@Override
	public void run()
	{
		android.os.Process.setThreadPriority(
			android.os.Process.THREAD_PRIORITY_BACKGROUND);
		while (!dropDead)
		{
			try
			{
				Thread.sleep(250);
			}
			catch (Exception ignored)
			{
			}

			if (resize)
			{
				doResize(width,height);
			}

			// Acts only when the counter is exactly 3. doBackground resets it to 0, but its early
			// returns leave it at 3, so the change is retried on every poll.
			if (changeBackground == 3)
			{
				doBackground(width,height);
			}
			if (app.shouldDisplayAd())
			{
				if (app.adView != null && !app.adView.isShown())
				{
					if (GameConstants.SHOW_LOG)
						Log.i(GameConstants.LOG_NAME,"Helper Thread: Ad is not being displayed where it should - Enabling it");
					app.handleStatusChange();
				}
			}
			else
			{
				if (app.adView != null && app.adView.isShown())
				{
					if (GameConstants.SHOW_LOG)
						Log.i(GameConstants.LOG_NAME,"Helper Thread: Ad is being displayed where it shouldn't - Disabling it");
					app.handleHardChange();
				}
			}

		} // while...

		// Clean up before quitting
		app = null;
		gc = null;
		game = null;
	}

}
