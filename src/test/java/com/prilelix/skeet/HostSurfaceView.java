package com.prilelix.skeet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The host's display for a SurfaceView: its holder hands out a Canvas on a screen-sized Bitmap
 * and, once a view registers, calls surfaceCreated and surfaceChanged on the main thread as a
 * device does after the first layout.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

	@RealObject
	private SurfaceView view;
	private Display display;

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return display();
	}

	public Display display() {
		if (display == null) display = new Display(view.getResources().getDisplayMetrics());
		return display;
	}

	public static class Display implements SurfaceHolder {
		public final Bitmap screen;
		private final Set<Callback> callbacks = new LinkedHashSet<>();

		Display(DisplayMetrics metrics) {
			screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		}

		/** The screen as it was last drawn, copied under the lock the game draws with. */
		public Bitmap picture() {
			synchronized (this) {
				return screen.copy(Bitmap.Config.ARGB_8888, false);
			}
		}

		@Override
		public void addCallback(Callback callback) {
			if (callbacks.add(callback)) {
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

		@Override
		public Canvas lockCanvas() {
			return new Canvas(screen);
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return lockCanvas();
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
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
			return null;
		}
	}
}
