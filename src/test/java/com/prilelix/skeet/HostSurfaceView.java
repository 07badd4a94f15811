/*
 * Replaces SurfaceView's drawing surface in Robolectric so the game thread can draw real frames. A
 * view's holder is a Display: addCallback posts surfaceCreated and surfaceChanged to the main
 * looper, lockCanvas spaces frames 16 ms apart and hands out a Frame on the screen bitmap, and
 * unlockCanvasAndPost records that frame's texts for the tests. windowWidth and windowHeight are
 * static and shared, so a resize also sets the size of displays made later.
 */
package com.prilelix.skeet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's display for a SurfaceView: its holder hands out a Canvas on a screen-sized Bitmap,
 * a frame at a time, and, once a view registers, calls surfaceCreated and surfaceChanged on the
 * main thread as a device does after the first layout.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private Display display;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		// Every call gives the same Display, made on first use, so callbacks and frames all go to
		// one holder.
		return display();
	}

	public Display display() {
		if (display == null) display = new Display(view.getResources().getDisplayMetrics());
		return display;
	}

	/** The window's size once resized; a new surface takes it, else the screen's. */
	static int windowWidth, windowHeight;

	public static class Display implements SurfaceHolder {
		private Bitmap screen;
		private final Set<Callback> callbacks = new LinkedHashSet<>();
		/** The texts drawn on the screen in the last whole frame. */
		public volatile List<String> texts = new ArrayList<>();
		/** Each text's baselines over all frames since it was cleared. */
		public final Map<String, Set<Float>> baselines = new ConcurrentHashMap<>();

		Display(DisplayMetrics metrics) {
			// A windowWidth of zero means no resize happened, so the screen's metrics give the
			// size; Host.launch sets it back to zero.
			screen = windowWidth > 0 ? Bitmap.createBitmap(windowWidth, windowHeight, Bitmap.Config.ARGB_8888)
					: Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}

		/** A new window size, as when a window is resized: the surface changes with it. */
		public void resize(int width, int height) {
			windowWidth = width;
			windowHeight = height;
			// The bitmap is swapped under the same lock that picture copies under.
			synchronized (this) {
				screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			// Callbacks run on the caller's thread here, unlike addCallback, which posts them to
			// the main looper.
			for (Callback callback : callbacks) callback.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
		}

		/** The screen as it was last drawn, copied under the lock the game draws with. */
		public Bitmap picture() {
			synchronized (this) {
				// A copy, so the test keeps this picture while the game goes on drawing.
				return screen.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		@Override
		public void addCallback(Callback callback) {
			// Only a callback not yet added is told of the surface; adding the same one twice does
			// nothing more.
			if (callbacks.add(callback)) {
				// Posted rather than called, so the view gets its surface after the current
				// main-looper task, as after a first layout; the size is read when the post runs.
				new Handler(Looper.getMainLooper()).post(() -> {
					callback.surfaceCreated(this);
					callback.surfaceChanged(this, PixelFormat.RGBA_8888, screen.getWidth(), screen.getHeight());
				});
			}
		}

		@Override
		public void removeCallback(Callback callback) {
			callbacks.remove(callback);
		}

		private long nextFrame;

		/** Like a display, hands out the next frame at its refresh rate of 60 Hz. */
		@Override
		public Canvas lockCanvas() {
			long now = System.currentTimeMillis();
			// Frames are due 16 ms apart, and a caller that fell behind gets its frame at once
			// with no backlog. E.g. last frame due at 1000 and a call at 1005: due at 1016, so it
			// sleeps 11 ms; a call at 1050: due at 1050, no sleep.
			nextFrame = Math.max(nextFrame + 16, now);
			if (nextFrame > now) {
				try {
					Thread.sleep(nextFrame - now);
				}
				catch (InterruptedException e) {
					// Keeps the interrupt flag set so the game thread can still see it.
					Thread.currentThread().interrupt();
				}
			}
			// Each frame is a new Frame on the current screen bitmap, so drawing lands straight on
			// the screen.
			return new Frame(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			Frame frame = (Frame)canvas;
			// texts is replaced as a whole by the frame's own list, so a reader always gets one
			// frame's list.
			texts = frame.texts;
			for (int i = 0; i < frame.texts.size(); i++) {
				// Baselines gather over all frames: each text keeps every y it was drawn at.
				baselines.computeIfAbsent(frame.texts.get(i), text -> ConcurrentHashMap.newKeySet()).add(frame.baselines.get(i));
			}
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, screen.getWidth(), screen.getHeight());
		}

		@Override
		public boolean isCreating() {
			return false;
		}

		@Override
		public void setType(int type) {
		}

		@Override
		public void setFixedSize(int width, int height) {
		}

		@Override
		public void setSizeFromLayout() {
		}

		@Override
		public void setFormat(int format) {
		}

		@Override
		public void setKeepScreenOn(boolean screenOn) {
		}

		@Override
		public Surface getSurface() {
			// There is no real Surface; only the Canvas from lockCanvas is handed out.
			return null;
		}
	}

	/**
	 * A Canvas that records each drawText string and its baseline y, in drawing order, before
	 * drawing it.
	 */
	private static class Frame extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<Float> baselines = new ArrayList<>();

		Frame(Bitmap bitmap) {
			super(bitmap);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			baselines.add(y);
			super.drawText(text, x, y, paint);
		}
	}
}
