/*
 * Holds the skeet game's shared drawing and sound state: paints, gradient shaders, scaled bitmaps,
 * touch rectangles and a sound pool, kept as public fields that other classes read directly. init
 * must run first. It builds the paints, shader tables, decode options, sounds and empty rectangle
 * arrays, none of which depend on screen size. GenerateScaledImages then lays out the level,
 * name-entry, control and game-mode rectangles for one surface size, and it decodes and scales
 * every size-dependent bitmap. Each step counts into imagesLoaded, which loadedWidth and
 * drainColor turn into a loading bar. releaseScaledBitmaps recycles the scaled bitmaps, and
 * releaseAll also drops the paints, context and sounds.
 */
package com.prilelix.skeet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.prilelix.framework.Sound;

import java.util.HashMap;

/**
 * An instance is usable only after init; the size-dependent bitmaps and rectangle coordinates stay
 * null or empty until GenerateScaledImages has run with a positive width and height.
 */
public class GraphicsConstants {
	/**
	 * Set in init to RGB_565 with dithering and passed to most decodeResource calls, so those
	 * bitmaps use 16-bit pixels; woodBitmap and backgrounds are decoded without it.
	 */
	private BitmapFactory.Options bitmapOptions;

	/**
	 * Kept from init for wipe, which reads a color resource through it; releaseAll sets it to
	 * null, so wipe must not run after releaseAll.
	 */
	private Context context;

	/**
	 * woodBitmap is decoded in init and wrapped in a BitmapShader that repeats on both axes, so
	 * woodShaderPaint fills any shape with the tiled texture.
	 */
	private Bitmap woodBitmap;
	private BitmapShader woodShader;
	public Paint woodShaderPaint;

	/**
	 * Loaded once in init; GenerateScaledImages only sets its bounds to the surface size.
	 */
	public Drawable backgrounds;
	/**
	 * Size of the last finished GenerateScaledImages run. init sets -1 to mean nothing has been
	 * built, and invalidateScaledImages sets 0. GenerateScaledImages releases old images only when
	 * old_width >= 0.
	 */
	public int old_width = 0;
	public int old_height = 0;
	/**
	 * True only after GenerateScaledImages has run to the end; init, invalidateScaledImages,
	 * releaseScaledBitmaps and the start of GenerateScaledImages clear it.
	 */
	public boolean imagesCreated = false;

	public final int textSize = 10;
	/**
	 * Hold 4 and 2 until init replaces them with density-scaled pixels near its end; the gradients
	 * built earlier in init use whatever value padding held when init started.
	 */
	public int padding = 4, small_padding = 2;

	public final Typeface FONT_ARIAL_BOLD = Typeface.create("Arial",
			Typeface.BOLD);

	public Paint cPaint;
	public Paint cPaint2;
	public Paint signPaint;
	public Paint exploPaint;
	public Paint loadingPaint;
	public Paint logoPaint;
	public Paint textPaintinGame;
	public Paint textShaderPaintinGame1;
	public Paint textShaderPaintinGame2;
	public Paint textShaderPaint;
	public Paint musicTextPaint;
	public Paint musicShaderPaint;
	public Paint buttonTextPaint;
	public Paint buttonShaderPaint;

	public Paint levelSelectTextPaint;
	public Paint levelSelectShaderPaint;
	public Paint standardBitmapPaint;
	public Paint highscoreTitlePaint;
	public Paint highscoreTextPaint;

	public Paint highscoreTitleShaderPaint;
	public Paint highscoreTextShaderPaint;

	public int lastStatusPainted;

	/**
	 * Taken right after calculateTextSize has set levelSelectTextPaint's size, so these metrics
	 * match the level-select label size.
	 */
	public Paint.FontMetrics levelSelectFontMetrics;

	/**
	 * Full-surface off-screen bitmap and the canvas that draws into it; both are rebuilt by
	 * GenerateScaledImages and nulled by releaseScaledBitmaps.
	 */
	public Bitmap bufferBitmap;
	public Canvas bufferCanvas;

	public Bitmap shellImage;
	public Bitmap strikeImage;
	public Bitmap signImage;
	public Bitmap blueButton;
	public Bitmap redButton;
	public Bitmap box;
	public Bitmap checkedBox;
	public Bitmap frame;
	public Bitmap gameOver;
	public Bitmap backImage;
	public Bitmap buttonOnBitmap;
	public Bitmap buttonOffBitmap;
	public Bitmap buttonBitmap;
	public Bitmap logoBitmap;
	public Bitmap tournamentBitmap, arcadeBitmap;
	public Bitmap tournamentGlowBitmap, arcadeGlowBitmap;

	/**
	 * Unscaled height of the sign board image, saved so GenerateSigns can scale the digit strip by
	 * the same factor as the board.
	 */
	private int signImageHeight;

	public Bitmap prilelixBitmap;

	/**
	 * Per explosion sheet: its frame count and its grid columns (X) and rows (Y), filled in init;
	 * a frame at row r, column c is stored at index r * EXPLOSION_X + c.
	 */
	public int[] EXPLOSION_FRAMES;
	public int[] EXPLOSION_X;
	public int[] EXPLOSION_Y;
	/**
	 * Indexed [sheet][frame] with room for MAX_EXPLOSION_FRAMES frames per sheet; sheet 3 fills
	 * only its first 8.
	 */
	public Bitmap[][] exploBitmap;
	/**
	 * signBitmap holds the ten digit images cut from the numbers strip; objectBitmap is indexed by
	 * the GameConstants object ids.
	 */
	public Bitmap[] signBitmap, objectBitmap;

	/**
	 * Longer clips played through the framework Sound class, kept apart from the short effects in
	 * soundPool.
	 */
	public Sound gameOverSound, welcomeSound;

	public final static int BLINK_SHADER_DURATION = 1200;
	public final static int BLINK_SHADER_COUNT = 40;
	public final static int BLINK_SHADER_COUNT2 = 40;
	/**
	 * Four gradient tables for shimmering text. Entry i's gradient starts i*4/count * padding*20
	 * pixels to the right. With padding 4 and count 40, entry 10 runs from x=80 to x=160 and from
	 * y=0 to 80, so stepping through a table slides the colors across the text.
	 */
	public Shader[] blinkShader, blinkShader2, blinkShader3, blinkShader4;

	// font in game top
	public int inGameFontSize;

	// grid level select
	public int levelSelectSizeX, levelSelectSizeY, levelSelectXOffset,
			levelSelectYOffset;
	/**
	 * Touch and draw areas in screen pixels; init allocates every element and GenerateScaledImages
	 * sets their coordinates.
	 */
	public Rect[] contLevelButton, nameEntryButton, nameEntryField,
			controlButton, gameModeButton;
	/**
	 * Scratch rectangle for clear; it is null before init and after releaseAll, and clear then
	 * draws nothing.
	 */
	private Rect rect;

	/**
	 * blueButtonRect is blueButton's own bounds at the origin, set right after that bitmap is
	 * scaled.
	 */
	public Rect okButton, blueButtonRect;

	/**
	 * Control buttons start at 20% of the screen width and are then fitted to a width:height ratio
	 * of 1.5.
	 */
	private final float controlButtonAspectRatio = 1.5f;

	private final float controlButtonSize = 0.2f;

	/**
	 * Game-mode buttons start at 80% of the width right of the control column and 15% of the
	 * screen height, before they are fitted to the image's aspect ratio.
	 */
	private final float gameModeButtonSizeX = 0.8f;

	private final float gameModeButtonSizeY = 0.15f;

	/**
	 * Sprite sizes as fractions of screen width or height. Explosions are larger than skeets,
	 * which is why exploXOffset and exploYOffset come out negative.
	 */
	private final float EXPLOSION_SCALE = 0.15f;

	private final float SKEET_SCALE = 0.10f;

	private final float SMALL_SKEET_SCALE = 0.075f;

	private final float SHELL_SCALE = 0.1f;

	public final float GAME_OVER_SCALE = 0.6f;

	public final float SCORE_BOARD_SCALE = 0.8f;

	/**
	 * Float so GenerateScaledImages can shrink it in half-point steps; the same size goes to the
	 * music and button paints.
	 */
	public float musicTextSize;

	/**
	 * Sheet count and the per-sheet frame capacity of exploBitmap; NUMBER_OBJECT_BITMAPS sizes
	 * objectBitmap and the loop in GenerateObjectBitmaps.
	 */
	public final int EXPLOSIONS = 4;
	public final int MAX_EXPLOSION_FRAMES = 16;
	public final int NUMBER_OBJECT_BITMAPS = 11;
	/**
	 * Used as the 100% mark of the loading bar against imagesLoaded; loadedWidth returns 0 once
	 * imagesLoaded passes it.
	 */
	private static final int NUMBER_OF_IMAGES = 89;

	public int exploXOffset, exploYOffset; // Explosions are bigger than the
											// skeet - this information is needed
											// to paint the exploBitmaps
											// correctly

	// Sound
	private AudioManager audioManager;
	/**
	 * Holds the six short effects, at most four sounding at once. soundPoolMap maps each *_SOUND
	 * key to the sample id that load returned.
	 */
	public SoundPool soundPool;
	public HashMap<Integer, Integer> soundPoolMap;
	/**
	 * Set to 1 by initSounds.
	 */
	public int defaultVolume;

	/**
	 * Background number currently scaled into backImage; -1 forces actionScenarioSelection to
	 * decode again.
	 */
	public int oldBackgroundPic = -1;

	public final int BASECOLOR = 0;
	public final int HIGHLIGHTCOLOR = 1;

	public boolean surfaceExists = false;

	/**
	 * Stops only the two long clips and leaves soundPool alone; either may be null before
	 * initSounds has run.
	 */
	public void stopSounds() {
		Log.i("SKEET", "stopSounds()");
		if (welcomeSound != null) {
			welcomeSound.stop();
		}
		if (gameOverSound != null) {
			gameOverSound.stop();
		}
	}

	/**
	 * Loading progress counter, raised once per step by plusPercent; only releaseScaledBitmaps
	 * resets it to 0.
	 */
	private int imagesLoaded = 0;

	private void plusPercent() {
		imagesLoaded++;
	}

	/**
	 * Clears every play flag and releases both long clips. When completely is true, it also
	 * unloads the six effects by their keys and releases the pool. It then nulls the pool, map and
	 * audio manager, so this path needs initSounds to have run, and initSounds must run again
	 * before any effect plays.
	 */
	public void releaseSounds(boolean completely) {
		Log.i("SKEET", "releaseSounds()");
		playShotSound = false;
		playCockSound = false;
		playWelcomeSound = false;
		playWonSound = false;
		playLostSound = false;
		playReloadSound = false;
		playClickSound = false;
		playOrganSound = false;
		playConflictSound = false;
		if (welcomeSound != null) {
			welcomeSound.release();
		}
		if (gameOverSound != null) {
			gameOverSound.release();
		}

		if (completely) {

			soundPool.unload(soundPoolMap.get(SHOT_SOUND));
			soundPool.unload(soundPoolMap.get(COCK_SOUND));
			soundPool.unload(soundPoolMap.get(RELOAD_SOUND));
			soundPool.unload(soundPoolMap.get(CLICK_SOUND));
			soundPool.unload(soundPoolMap.get(ORGAN_SOUND));
			soundPool.unload(soundPoolMap.get(CONFLICT_SOUND));
			// The pool itself is released only after each sample has been unloaded.
			soundPool.release();
			soundPool = null;
			soundPoolMap = null;
			audioManager = null;
		}
	}

	/**
	 * Resets the play flags, creates both long clips, and loads six effects into a new SoundPool.
	 * Each sample id is recorded under its *_SOUND key. SoundPool.load decodes asynchronously, so
	 * an effect may not be playable the moment this returns.
	 */
	public void initSounds(Context theContext) {
		Log.i("SKEET", "initSounds()");
		playShotSound = false;
		playCockSound = false;
		playWelcomeSound = false;
		playWonSound = false;
		playLostSound = false;
		playReloadSound = false;
		playClickSound = false;
		playOrganSound = false;
		playConflictSound = false;

		welcomeSound = new Sound(theContext, R.raw.intro, true, 1.0f);
		gameOverSound = new Sound(theContext, R.raw.gameover, true, 1.0f);

		// Four simultaneous streams on the music audio stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		soundPoolMap = new HashMap<Integer, Integer>();
		soundPoolMap.put(SHOT_SOUND,
				soundPool.load(theContext, R.raw.shot3, 1));
		soundPoolMap.put(COCK_SOUND,
				soundPool.load(theContext, R.raw.cock, 1));
		soundPoolMap.put(RELOAD_SOUND, soundPool.load(theContext,
				R.raw.reload3, 1));
		soundPoolMap.put(CLICK_SOUND, soundPool.load(theContext, R.raw.set, 1));
		soundPoolMap.put(ORGAN_SOUND,
				soundPool.load(theContext, R.raw.organ, 1));
		soundPoolMap.put(CONFLICT_SOUND,
				soundPool.load(theContext, R.raw.conflict, 1));
		audioManager = (AudioManager) theContext
				.getSystemService(Context.AUDIO_SERVICE);
		defaultVolume = 1;
	}

	/**
	 * Play request flags; initSounds and releaseSounds each reset all of them to false.
	 */
	public boolean playWelcomeSound = false;
	public boolean playWonSound = false;
	public boolean playLostSound = false;

	public boolean playShotSound = false;
	public boolean playCockSound = false;

	public boolean playReloadSound = false;
	public boolean playClickSound = false;
	public boolean playOrganSound = false;
	public boolean playConflictSound = false;

	public boolean stopAllSounds = false;

	/**
	 * Keys into soundPoolMap; releaseSounds unloads each sample through these keys.
	 */
	public final int SHOT_SOUND = 1;
	public final int COCK_SOUND = 2;
	public final int RELOAD_SOUND = 3;
	public final int CLICK_SOUND = 4;
	public final int ORGAN_SOUND = 5;
	public final int CONFLICT_SOUND = 6;

	/**
	 * Returns the largest integer text size, starting near the box height, at which text fits
	 * within width, and leaves thePaint set to that size. The start is round(height - 0.5): height
	 * 40.0 gives round(39.5) = 40. The size then drops by one while measureText still exceeds
	 * width.
	 */
	public int calculateTextSize(float width, float height, Paint thePaint,
			String text) {

		int resultingTextSize = Math.round(height - 0.5f);
		thePaint.setTextSize(resultingTextSize);

		while (thePaint.measureText(text) > width) {
			thePaint.setTextSize(--resultingTextSize);
		}

		return resultingTextSize;
	}

	/**
	 * Decodes the background selected by GameConstants.backgroundPic, scales it to width x height
	 * into backImage, and recycles the previous one. It returns at once when the number is
	 * unchanged and backImage exists, so a size change alone does not rescale.
	 * GenerateScaledImages still gets a reload because init resets oldBackgroundPic and
	 * releaseScaledBitmaps nulls backImage. A number outside 1..4 decodes nothing and leaves
	 * backImage as it was.
	 */
	public void actionScenarioSelection(int width, int height, Context context) {
		if (GameConstants.backgroundPic != oldBackgroundPic
				|| backImage == null) // Background changed
		{
			oldBackgroundPic = GameConstants.backgroundPic;
			Log.i("SKEET", "GraphicsConstants - change backgroundPic to Pic: "
					+ String.valueOf(GameConstants.backgroundPic));
			Bitmap backgroundBitmap = null;

			// Surfaces wider than 640 pixels use the full-size resources, narrower ones the
			// mid-size variants.
			if (width > 640) {
				if (GameConstants.backgroundPic == 1) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background1,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 2) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background2,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 3) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background3,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 4) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background4,
							bitmapOptions);
				}
			} else {
				if (GameConstants.backgroundPic == 1) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background1mid,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 2) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background2mid,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 3) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background3mid,
							bitmapOptions);
				} else if (GameConstants.backgroundPic == 4) {
					backgroundBitmap = BitmapFactory.decodeResource(
							context.getResources(), R.drawable.background4mid,
							bitmapOptions);
				}
			}

			if (backgroundBitmap != null) {
				Bitmap resultingBitmap = Bitmap.createScaledBitmap(
						backgroundBitmap, width, height, true);
				// createScaledBitmap can return its source unchanged when the size already
				// matches, so the source is recycled only if a new bitmap was made; otherwise
				// backImage itself would be destroyed.
				if (backgroundBitmap != resultingBitmap) {
					backgroundBitmap.recycle();
				}

				// The field is switched to the new bitmap before the old one is recycled, so
				// backImage never refers to a recycled bitmap.
				Bitmap deprecatedBitmap = backImage;
				backImage = resultingBitmap;

				if (deprecatedBitmap != null) {
					deprecatedBitmap.recycle();
				}
				System.gc();
				Log.i("GRAPHICS", "Garbage Collection hinted");
			}
		}
	}

	/**
	 * Erases a region by copying the same rectangle of backImage over it, source and destination
	 * equal; it draws nothing while rect is null.
	 */
	public void clear(Canvas canvas, int width, int height, int offsetX,
			int offsetY) {
		if (rect != null) {
			rect.set(offsetX, offsetY, offsetX + width, offsetY + height);
			canvas.drawBitmap(backImage, rect, rect, cPaint);
		}
	}

	/**
	 * Turns the given rectangle fully transparent using PorterDuff CLEAR. The save/clip/restore
	 * limits the effect to this call.
	 */
	public void wipe(Canvas canvas, int width, int height, int offsetX,
			int offsetY) {
		int color = context.getResources().getColor(R.color.empty_background);
		canvas.save();
		canvas.clipRect(offsetX, offsetY, offsetX + width, offsetY + height);
		canvas.drawColor(color, PorterDuff.Mode.CLEAR);
		canvas.restore();
	}

	/**
	 * SRC mode replaces every pixel in the rectangle with opaque white instead of blending.
	 */
	public void whiten(Canvas canvas, int width, int height, int offsetX,
			int offsetY) {
		canvas.save();
		canvas.clipRect(offsetX, offsetY, offsetX + width, offsetY + height);
		canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC);
		canvas.restore();
	}

	/**
	 * Width of the bar part still to load. With 20 of 89 loaded and totalWidth 300, it returns
	 * round(69/89 * 300) = round(232.6) = 233. Once imagesLoaded passes NUMBER_OF_IMAGES it
	 * returns 0 rather than a negative width.
	 */
	public int loadedWidth(int totalWidth) {
		if (imagesLoaded > NUMBER_OF_IMAGES) {
			return 0;
		} else {
			float percentToLoad = (NUMBER_OF_IMAGES - imagesLoaded)
					/ (float) NUMBER_OF_IMAGES;
			return Math.round(percentToLoad * totalWidth);
		}
	}

	/**
	 * Tints the not-yet-loaded part of the rectangle. The clip starts at offsetX +
	 * imagesLoaded/NUMBER_OF_IMAGES * width, so 30 of 89 loaded on a 300-pixel bar starts it 101.1
	 * pixels in.
	 */
	public void drainColor(Canvas canvas, int width, int height, int offsetX,
			int offsetY) {
		canvas.save();
		canvas.clipRect(offsetX + (imagesLoaded / (float) NUMBER_OF_IMAGES)
				* width, offsetY, offsetX + width, offsetY + height);
		// With both colors opaque, DARKEN keeps the smaller value per channel, so opaque yellow
		// leaves red and green and drops blue to 0.
		canvas.drawColor(Color.argb(255, 255, 255, 0), PorterDuff.Mode.DARKEN);
		canvas.restore();
	}

	/**
	 * Lays black at alpha 150 of 255 over the rectangle. SRC_ATOP draws only where the canvas
	 * already has coverage and keeps its alpha, so transparent pixels stay transparent.
	 */
	public void darken(Canvas canvas, int width, int height, int offsetX,
			int offsetY) {
		canvas.save();
		canvas.clipRect(offsetX, offsetY, offsetX + width, offsetY + height);
		canvas.drawColor(Color.argb(150, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
		canvas.restore();
	}

	/**
	 * Builds everything that does not depend on surface size: shaders, decode options, the wood
	 * texture, paints, sounds, rectangle arrays and explosion grid tables. It resets old_width,
	 * old_height and oldBackgroundPic to -1. It must precede GenerateScaledImages, which uses the
	 * paints, arrays, bitmapOptions and backgrounds created here.
	 */
	public void init(Context context, int width, int height) {
		Log.i("GRAPHICS", "Init called");

		imagesCreated = false;
		// Load images that are needed before resolutions are known

		this.context = context;

		/* Textshader */
		blinkShader = new Shader[BLINK_SHADER_COUNT];
		// i*4/count runs from 0 to 3.9, so the 40 entries shift the gradient start across almost
		// four gradient widths.
		for (int i = 0; i < BLINK_SHADER_COUNT; i++) {
			float fMySize = ((float) i) * 4.0f / (float) BLINK_SHADER_COUNT;
			blinkShader[i] = new LinearGradient(fMySize * padding * 20, 0,
					fMySize * padding * 20 + padding * 20, padding * 20,
					Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR);
		}

		// This table takes both its length and its step from BLINK_SHADER_COUNT2.
		blinkShader2 = new Shader[BLINK_SHADER_COUNT2];
		for (int i = 0; i < BLINK_SHADER_COUNT2; i++) {
			float fMySize = ((float) i) * 4.0f / (float) BLINK_SHADER_COUNT2;
			blinkShader2[i] = new LinearGradient(fMySize * padding * 20, 0,
					fMySize * padding * 20 + padding * 20, padding * 20,
					Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR);
		}

		blinkShader3 = new Shader[BLINK_SHADER_COUNT];
		for (int i = 0; i < BLINK_SHADER_COUNT; i++) {
			float fMySize = ((float) i) * 4.0f / (float) BLINK_SHADER_COUNT;
			blinkShader3[i] = new LinearGradient(fMySize * padding * 20, 0,
					fMySize * padding * 20 + padding * 20, padding * 20,
					Color.argb(255, 100, 255, 255), Color.argb(255, 0, 50, 255),
					Shader.TileMode.MIRROR);
		}

		blinkShader4 = new Shader[BLINK_SHADER_COUNT];
		for (int i = 0; i < BLINK_SHADER_COUNT; i++) {
			float fMySize = ((float) i) * 4.0f / (float) BLINK_SHADER_COUNT;
			blinkShader4[i] = new LinearGradient(fMySize * padding * 20, 0,
					fMySize * padding * 20 + padding * 20, padding * 20,
					Color.argb(255, 200, 100, 100),
					Color.argb(248, 150, 0, 50), Shader.TileMode.MIRROR);
		}

		// Created before the first decode that passes these options.
		bitmapOptions = new BitmapFactory.Options();
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmapOptions.inDither = true;

		// Decoded at native size without bitmapOptions, since it is only tiled by woodShader.
		woodBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.holztextur2);

		backgrounds = context.getResources().getDrawable(R.drawable.backgrounds);
		// -1 makes the next actionScenarioSelection reload, and it makes the first
		// GenerateScaledImages skip the bulk release.
		oldBackgroundPic = -1;
		old_width = -1;
		old_height = -1;

		/*
		 * Initialize common Paint objects
		 */
		cPaint = new Paint();

		cPaint.setAntiAlias(true);
		cPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		cPaint2 = new Paint();
		cPaint2.setAntiAlias(true);
		// Draws at alpha 150 of 255, about 59% opacity.
		cPaint2.setAlpha(150);

		/* levelSelectTextPaint and levelSelectShaderPaint */
		levelSelectTextPaint = new Paint();
		levelSelectTextPaint.setAntiAlias(true);
		levelSelectTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		levelSelectTextPaint.setColor(Color.BLACK);
		levelSelectTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		levelSelectShaderPaint = new Paint();
		levelSelectShaderPaint.setAntiAlias(true);
		levelSelectShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		levelSelectShaderPaint.setColor(Color.WHITE);
		levelSelectShaderPaint.setTypeface(Typeface.DEFAULT_BOLD);

		// The gradient mirrors every padding*8 pixels along the diagonal, using padding as it was
		// before this call's density update.
		levelSelectShaderPaint.setShader(new LinearGradient(0, 0, padding * 8,
				padding * 8, Color.WHITE, Color.YELLOW, Shader.TileMode.MIRROR));

		/* Loading Paint */
		loadingPaint = new Paint();
		loadingPaint.setAntiAlias(false);
		loadingPaint.setDither(true);
		loadingPaint.setFilterBitmap(true);

		/* Logo Paint */
		logoPaint = new Paint();
		logoPaint.setAntiAlias(false);
		logoPaint.setDither(true);

		/* Sign Paint */
		signPaint = new Paint();
		signPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		signPaint.setTypeface(Typeface.SANS_SERIF);
		signPaint.setAntiAlias(true);

		standardBitmapPaint = new Paint();
		standardBitmapPaint.setAntiAlias(false);
		standardBitmapPaint.setDither(true);
		standardBitmapPaint.setFilterBitmap(true);

		/* highscoreTitlePaint */
		highscoreTitlePaint = new Paint();
		highscoreTitlePaint.setAntiAlias(true);
		highscoreTitlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highscoreTitlePaint.setColor(Color.BLACK);
		highscoreTitlePaint.setTypeface(Typeface.DEFAULT_BOLD);

		/* highscoreTextPaint */
		highscoreTextPaint = new Paint();
		highscoreTextPaint.setAntiAlias(true);
		highscoreTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highscoreTextPaint.setColor(Color.BLACK);
		highscoreTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

		/* highscoreTitleShaderPaint */
		highscoreTitleShaderPaint = new Paint();
		highscoreTitleShaderPaint.setAntiAlias(true);
		highscoreTitleShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highscoreTitleShaderPaint.setColor(Color.BLACK);
		highscoreTitleShaderPaint.setTypeface(Typeface.DEFAULT_BOLD);

		/* highscoreTextShaderPaint */
		highscoreTextShaderPaint = new Paint();
		highscoreTextShaderPaint.setAntiAlias(true);
		highscoreTextShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		highscoreTextShaderPaint.setColor(Color.BLACK);
		highscoreTextShaderPaint.setTypeface(Typeface.DEFAULT_BOLD);

		/* textPaintinGame, textShaderPaintinGame1 and textShaderPaintinGame2 */
		textPaintinGame = new Paint();
		textPaintinGame.setAntiAlias(true);
		textPaintinGame.setStyle(Paint.Style.FILL_AND_STROKE);
		textPaintinGame.setColor(Color.BLACK);
		textPaintinGame.setAlpha(150);
		textPaintinGame.setTypeface(Typeface.DEFAULT_BOLD);

		textShaderPaintinGame1 = new Paint();
		textShaderPaintinGame1.setAntiAlias(true);
		textShaderPaintinGame1.setStyle(Paint.Style.FILL_AND_STROKE);
		textShaderPaintinGame1.setColor(Color.WHITE);
		textShaderPaintinGame1.setAlpha(255);
		textShaderPaintinGame1.setTypeface(Typeface.DEFAULT_BOLD);
		textShaderPaintinGame1.setShader(new LinearGradient(0, 0, padding * 8,
				padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));

		textShaderPaintinGame2 = new Paint();
		textShaderPaintinGame2.setAntiAlias(true);
		textShaderPaintinGame2.setStyle(Paint.Style.FILL_AND_STROKE);
		textShaderPaintinGame2.setColor(Color.WHITE);
		textShaderPaintinGame2.setAlpha(255);
		textShaderPaintinGame2.setTypeface(Typeface.DEFAULT_BOLD);
		textShaderPaintinGame2.setShader(new LinearGradient(0, 0, padding * 8,
				padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));

		/* textShaderPaint */
		textShaderPaint = new Paint();
		textShaderPaint.setAntiAlias(true);
		textShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		textShaderPaint.setColor(Color.WHITE);
		textShaderPaint.setAlpha(255);
		textShaderPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textShaderPaint.setShader(new LinearGradient(0, 0, padding * 8,
				padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));

		/* musicTextPaint and musicShaderPaint */
		musicTextPaint = new Paint();
		musicTextPaint.setAntiAlias(true);
		musicTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		musicTextPaint.setColor(Color.WHITE);
		musicTextPaint.setAlpha(255);
		musicTextPaint.setTypeface(Typeface.SERIF);

		musicShaderPaint = new Paint();
		musicShaderPaint.setAntiAlias(true);
		musicShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		musicShaderPaint.setColor(Color.WHITE);
		musicShaderPaint.setAlpha(255);
		musicShaderPaint.setTypeface(Typeface.SERIF);
		musicShaderPaint.setShader(new LinearGradient(0, 0, padding * 8,
				padding * 8, Color.GREEN, Color.YELLOW, Shader.TileMode.MIRROR));

		/* buttonTextPaint and buttonShaderPaint */
		buttonTextPaint = new Paint();
		buttonTextPaint.setAntiAlias(true);
		buttonTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		buttonTextPaint.setColor(Color.WHITE);
		buttonTextPaint.setAlpha(255);
		buttonTextPaint.setTypeface(Typeface.SERIF);

		buttonShaderPaint = new Paint();
		buttonShaderPaint.setAntiAlias(true);
		buttonShaderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		buttonShaderPaint.setColor(Color.WHITE);
		buttonShaderPaint.setAlpha(255);
		buttonShaderPaint.setTypeface(Typeface.SERIF);
		buttonShaderPaint.setShader(new LinearGradient(0, 0, padding * 20,
				padding * 20, Color.WHITE, Color.GRAY, Shader.TileMode.MIRROR));

		/* woodShader */

		woodShader = new BitmapShader(woodBitmap, Shader.TileMode.REPEAT,
				Shader.TileMode.REPEAT);
		// Every shape filled with woodShaderPaint shows the wood texture tiled in both directions.
		woodShaderPaint = new Paint();
		woodShaderPaint.setShader(woodShader);

		// Sounds are rebuilt each time init runs.
		initSounds(context);
		Log.i("GRAPHICS", "Sounds initialized");

		/* explosionPaint */

		exploPaint = new Paint();
		exploPaint.setAntiAlias(true);

		// clear depends on this rectangle existing.
		rect = new Rect();

		// The arrays are sized from GameConstants and filled with empty rectangles, so
		// GenerateScaledImages can set coordinates without null checks.
		controlButton = new Rect[GameConstants.CONTROL_BUTTONS];
		for (int i = 0; i < GameConstants.CONTROL_BUTTONS; i++) {
			controlButton[i] = new Rect();
		}

		gameModeButton = new Rect[2];
		for (int i = 0; i < 2; i++) {
			gameModeButton[i] = new Rect();
		}

		contLevelButton = new Rect[GameConstants.MAX_LEVEL];
		for (int i = 0; i < GameConstants.MAX_LEVEL; i++) {
			contLevelButton[i] = new Rect();
		}

		nameEntryButton = new Rect[GameConstants.MAX_NUMBER_OF_PLAYERS];
		nameEntryField = new Rect[GameConstants.MAX_NUMBER_OF_PLAYERS];
		for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
			nameEntryButton[i] = new Rect();
			nameEntryField[i] = new Rect();
		}
		okButton = new Rect();
		blueButtonRect = new Rect();

		// Converts 4 and 2 density-independent units to pixels; adding 0.5 before the int cast
		// rounds to the nearest pixel, so density 2.625 gives 10.5 + 0.5 = 11.
		padding = (int) (context.getResources().getDisplayMetrics().density
				* 4.0f + 0.5f);
		small_padding = (int) (context.getResources().getDisplayMetrics().density
				* 2.0f + 0.5f);

		EXPLOSION_FRAMES = new int[EXPLOSIONS];
		EXPLOSION_X = new int[EXPLOSIONS];
		EXPLOSION_Y = new int[EXPLOSIONS];

		exploBitmap = new Bitmap[EXPLOSIONS][MAX_EXPLOSION_FRAMES];
		// Sheets 0 to 2 are 4x4 grids of 16 frames and sheet 3 is 4 columns by 2 rows of 8;
		// GenerateExplosions cuts each sheet with these counts, so they have to match the sheet
		// images.
		EXPLOSION_FRAMES[0] = 16;
		EXPLOSION_X[0] = EXPLOSION_Y[0] = 4;
		EXPLOSION_FRAMES[1] = 16;
		EXPLOSION_X[1] = EXPLOSION_Y[1] = 4;
		EXPLOSION_FRAMES[2] = 16;
		EXPLOSION_X[2] = EXPLOSION_Y[2] = 4;
		EXPLOSION_FRAMES[3] = 8;
		EXPLOSION_X[3] = 4;
		EXPLOSION_Y[3] = 2;

		// One slot per decimal digit.
		signBitmap = new Bitmap[10];
		objectBitmap = new Bitmap[NUMBER_OBJECT_BITMAPS];

		// Decoded once at native size; only releaseAll recycles it.
		prilelixBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.apptebo, bitmapOptions);

		Log.i("GRAPHICS", "Graphics Initialized");
	}

	/**
	 * Decodes and scales each moving object sprite into objectBitmap by its GameConstants id, then
	 * the shell, struck skeet, sign board, game-over, button, box and frame images. Each image
	 * recycles the field's previous bitmap and the decoded source and adds one plusPercent. The
	 * button, box and frame sizes come from contLevelButton, nameEntryButton and nameEntryField,
	 * so those must be laid out first.
	 */
	private void GenerateObjectBitmaps(int width, int height, Context context) {
		Bitmap bitmap = null;

		for (int i = 0; i < NUMBER_OBJECT_BITMAPS; i++) {
			bitmap = null;
			if (i == GameConstants.SKEET) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.skeet, bitmapOptions);
			} else if (i == GameConstants.BALLOON_1) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.gleitschirmxhell, bitmapOptions);
			} else if (i == GameConstants.BALLOON_2) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.ballon2xhell, bitmapOptions);
			} else if (i == GameConstants.BALLOON_3_RIGHT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.zeppelin_right, bitmapOptions);
			} else if (i == GameConstants.BALLOON_3_LEFT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.zeppelin_left, bitmapOptions);
			} else if (i == GameConstants.PLANE_1_RIGHT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.plane_1_right, bitmapOptions);
			} else if (i == GameConstants.PLANE_1_LEFT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.plane_1_left, bitmapOptions);
			} else if (i == GameConstants.PLANE_2_RIGHT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.plane_2_right, bitmapOptions);
			} else if (i == GameConstants.PLANE_2_LEFT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.plane_2_left, bitmapOptions);
			} else if (i == GameConstants.HELICOPTER_RIGHT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.copter_right, bitmapOptions);
			} else if (i == GameConstants.HELICOPTER_LEFT) {
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.copter_left, bitmapOptions);
			}
			if (objectBitmap[i] != null) {
				objectBitmap[i].recycle();
			}
			// The skeet and ids 3 and up get SKEET_SCALE of screen width, with height following
			// the aspect ratio. On an 800-wide screen a 200x100 source becomes 80 wide and
			// 100/(200/80) = 40 high.
			if (i == GameConstants.SKEET) {
				objectBitmap[i] = Bitmap.createScaledBitmap(bitmap,
						(int) (width * SKEET_SCALE),
						(int) (bitmap.getHeight() / (bitmap.getWidth() / (width
								* SKEET_SCALE))), false);
			} else if (i < 3) {
				objectBitmap[i] = Bitmap
						.createScaledBitmap(
								bitmap,
								(int) (bitmap.getWidth() / (bitmap.getHeight() / (height
										* SKEET_SCALE))),
								(int) (height * SKEET_SCALE), false);
			} else {
				objectBitmap[i] = Bitmap.createScaledBitmap(bitmap,
						(int) (width * SKEET_SCALE),
						(int) (bitmap.getHeight() / (bitmap.getWidth() / (width
								* SKEET_SCALE))), false);
			}

			// The decoded source is recycled only when scaling produced a separate bitmap.
			if (bitmap != objectBitmap[i]) {
				bitmap.recycle();
			}
			plusPercent();
		}

		if (shellImage != null) {
			shellImage.recycle();
		}

		// The shell is SHELL_SCALE of screen height with width by aspect, so it is 48 pixels high
		// on a 480-high screen.
		Bitmap b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.shell, bitmapOptions);
		int iMyWidth = b.getWidth();
		int iMyHeight = b.getHeight();
		float fMyHeight = height * SHELL_SCALE;
		float fMyWidth = iMyWidth / (iMyHeight / fMyHeight);

		shellImage = Bitmap.createScaledBitmap(b, (int) fMyWidth,
				(int) fMyHeight, false);
		if (b != shellImage) {
			b.recycle();
		}
		plusPercent();

		if (strikeImage != null) {
			strikeImage.recycle();
		}

		// The struck-skeet icon is sized by width at SMALL_SKEET_SCALE, 60 pixels on an 800-wide
		// screen.
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.skeet_striked, bitmapOptions);
		iMyWidth = b.getWidth();
		iMyHeight = b.getHeight();
		fMyWidth = width * SMALL_SKEET_SCALE;
		fMyHeight = iMyHeight / (iMyWidth / fMyWidth);

		strikeImage = Bitmap.createScaledBitmap(b, (int) fMyWidth,
				(int) fMyHeight, false);
		if (b != strikeImage) {
			b.recycle();
		}
		plusPercent();

		if (signImage != null) {
			signImage.recycle();
		}

		// Same height rule as the shell; the unscaled height goes into signImageHeight for
		// GenerateSigns.
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.skeet_board, bitmapOptions);
		iMyWidth = b.getWidth();
		signImageHeight = b.getHeight();
		fMyHeight = height * SHELL_SCALE;
		fMyWidth = iMyWidth / (signImageHeight / fMyHeight);

		signImage = Bitmap.createScaledBitmap(b, (int) fMyWidth,
				(int) fMyHeight, false);
		if (b != signImage) {
			b.recycle();
		}
		plusPercent();

		if (gameOver != null) {
			gameOver.recycle();
		}

		// GAME_OVER_SCALE of screen width, 480 pixels on an 800-wide screen, with height by
		// aspect.
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.game_over, bitmapOptions);
		iMyWidth = b.getWidth();
		iMyHeight = b.getHeight();
		fMyWidth = width * GAME_OVER_SCALE;
		fMyHeight = iMyHeight / (iMyWidth / fMyWidth);

		gameOver = Bitmap.createScaledBitmap(b, (int) fMyWidth,
				(int) fMyHeight, false);
		if (b != gameOver) {
			b.recycle();
		}
		plusPercent();

		if (blueButton != null) {
			blueButton.recycle();
		}

		// Both colored buttons are inset by padding on every side of the first level cell, so a
		// 320x84 cell with padding 6 gives 308x72.
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.bluebutton, bitmapOptions);

		blueButton = Bitmap.createScaledBitmap(b, contLevelButton[0].width()
				- padding * 2, contLevelButton[0].height() - padding * 2, false);
		if (b != blueButton) {
			b.recycle();
		}
		plusPercent();
		// Source rectangle covering the whole scaled blueButton.
		blueButtonRect.set(0, 0, blueButton.getWidth(), blueButton.getHeight());

		if (redButton != null) {
			redButton.recycle();
		}

		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.redbutton, bitmapOptions);
		redButton = Bitmap.createScaledBitmap(b, contLevelButton[0].width()
				- padding * 2, contLevelButton[0].height() - padding * 2, false);
		if (b != redButton) {
			b.recycle();
		}
		plusPercent();

		if (box != null) {
			box.recycle();
		}
		// Sized to the name-entry check box, which is a square with sides of one grid row height.
		b = BitmapFactory.decodeResource(context.getResources(), R.drawable.box,
				bitmapOptions);
		box = Bitmap.createScaledBitmap(b, nameEntryButton[0].width(),
				nameEntryButton[0].height(), false);
		if (b != box) {
			b.recycle();
		}
		plusPercent();

		if (checkedBox != null) {
			checkedBox.recycle();
		}
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.checkedbox, bitmapOptions);
		checkedBox = Bitmap.createScaledBitmap(b, nameEntryButton[0].width(),
				nameEntryButton[0].height(), false);
		if (b != checkedBox) {
			b.recycle();
		}
		plusPercent();

		if (frame != null) {
			frame.recycle();
		}
		// Stretched over the name-entry text field.
		b = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.frame, bitmapOptions);
		frame = Bitmap.createScaledBitmap(b, nameEntryField[0].width(),
				nameEntryField[0].height(), false);
		if (b != frame) {
			b.recycle();
		}
		plusPercent();

		System.gc();
		Log.i("GRAPHICS", "Garbage Collection hinted");
	}

	private Bitmap signs;

	/**
	 * Needs signImage and signImageHeight from GenerateObjectBitmaps, so it must run after it.
	 * Each digit is cut from the strip, scaled, and counted with plusPercent, and the strip is
	 * recycled at the end.
	 */
	private void GenerateSigns(int width, int height, Context context) {
		// Cut the number strip into ten signs, scaled like the sign board
		int signWidth, signHeight;
		signs = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.numbers, bitmapOptions);
		// Integer division gives the width of each digit; any leftover pixels at the strip's right
		// end are not used.
		signWidth = signs.getWidth() / 10;
		signHeight = signs.getHeight();
		// Scaled over unscaled sign board height. For 48/120 = 0.4, a 40x120 digit becomes 16x48,
		// matching the board's scale.
		float fFactor = (float) signImage.getHeight() / (float) signImageHeight;
		Log.i("GFX", "Factor = " + String.valueOf(fFactor));

		for (int i = 0; i < 10; i++) {
			Bitmap b = Bitmap.createBitmap(signs, i * signWidth, 0, signWidth,
					signHeight);
			if (signBitmap[i] != null) {
				signBitmap[i].recycle();
			}
			signBitmap[i] = Bitmap.createScaledBitmap(b,
					(int) (signWidth * fFactor), (int) (signHeight * fFactor),
					false);
			if (b != null && b != signBitmap[i]) {
				b.recycle();
			}
			plusPercent();
		}

		// The strip field lives only for the duration of this method.
		if (signs != null) {
			signs.recycle();
			signs = null;
		}
		System.gc();
		Log.i("GRAPHICS", "Garbage Collection hinted");
	}

	/**
	 * Cuts each of the four sheets into frames row by row and stores frame (row, column) at row *
	 * EXPLOSION_X + column. Each frame is scaled and counted with plusPercent. It then sets the
	 * offsets that center an explosion over a skeet.
	 */
	private void GenerateExplosions(int width, int height, Context context) {
		Bitmap b = null;
		for (int j = 0; j < EXPLOSIONS; j++) {
			b = null;
			if (j == 0) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.explosion1, bitmapOptions);
			} else if (j == 1) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.explosion2, bitmapOptions);
			} else if (j == 2) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.explosion3, bitmapOptions);
			} else if (j == 3) {
				b = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.stars, bitmapOptions);
			}
			if (b != null) {
				// Integer division gives the frame size; for sheet 3 a 400x100 image yields 100x50
				// frames.
				int explosionFrameWidth = b.getWidth() / EXPLOSION_X[j];
				int explosionFrameHeight = b.getHeight() / EXPLOSION_Y[j];
				for (int i1 = 0; i1 < EXPLOSION_Y[j]; i1++) {
					for (int i2 = 0; i2 < EXPLOSION_X[j]; i2++) {
						Bitmap cutBitmap = Bitmap.createBitmap(b, i2
								* explosionFrameWidth, i1
								* explosionFrameHeight, explosionFrameWidth,
								explosionFrameHeight);
						// Sheets 0 to 2 are stretched to EXPLOSION_SCALE of both width and height,
						// so 800x480 gives 120x72 frames whatever the source shape.
						if (j != 3) {
							exploBitmap[j][i1 * EXPLOSION_X[j] + i2] = Bitmap
									.createScaledBitmap(cutBitmap,
											(int) (width * EXPLOSION_SCALE),
											(int) (height * EXPLOSION_SCALE),
											false);
						} else {
							// The stars sheet keeps its frame aspect at EXPLOSION_SCALE of height,
							// so a 100x50 frame on a 480-high screen becomes round(2 * 72) = 144
							// by 72.
							exploBitmap[j][i1 * EXPLOSION_X[j] + i2] = Bitmap
									.createScaledBitmap(
											cutBitmap,
											Math.round((float) explosionFrameWidth
													/ (float) explosionFrameHeight
													* (float) height
													* EXPLOSION_SCALE),
											(int) ((float) height * EXPLOSION_SCALE),
											false);
						}
						if (cutBitmap != exploBitmap[j][i1 * EXPLOSION_X[j] + i2]) {
							cutBitmap.recycle();
						}
						plusPercent();
					}
				}
				// The whole sheet is recycled after every frame has been cut from it.
				b.recycle();
			}
		}
		System.gc();
		Log.i("GRAPHICS", "Garbage Collection hinted");

		// Half the size difference between explosion and skeet, negated. Width 800 gives (120 -
		// 80)/2 = 20, so exploXOffset = -20; height 480 gives -(72 - 48)/2 = -12.
		exploXOffset = -(int) (((width * EXPLOSION_SCALE) - (width * SKEET_SCALE)) / 2);
		exploYOffset = -(int) (((height * EXPLOSION_SCALE) - (height * SKEET_SCALE)) / 2);
	}

	/**
	 * Marks the scaled images as stale: nothing draws them until the next GenerateScaledImages,
	 * which releases them first.
	 */
	public void invalidateScaledImages() {
		imagesCreated = false;
		old_width = 0;
		old_height = 0;
	}

	/**
	 * Rebuilds every size-dependent resource for a width x height surface in an order later steps
	 * rely on. It does background and buffer, then text sizes, explosions and the level and
	 * name-entry grid. After that come object bitmaps and signs, then control and game-mode
	 * buttons and the logo. Non-positive sizes are ignored. context must be the Skeet activity, as
	 * it is cast to read strings. imagesCreated becomes true only after the last step.
	 */
	public void GenerateScaledImages(int width, int height, Context context) {
		if ((width > 0) && (height > 0)) {
			Log.i("SKEET", "Resizing Graphics to fit resolution: "
					+ String.valueOf(width) + "/" + String.valueOf(height));

			// init leaves old_width at -1, so the first run skips this bulk release; after
			// invalidateScaledImages (0) or a full run the old images are released. The
			// generators below still recycle their own previous objectBitmap, shellImage,
			// signImage and similar fields before replacing them.
			if (old_width >= 0) {
				releaseScaledBitmaps();
			}
			imagesCreated = false;
			// Init background
			backgrounds.setBounds(0, 0, width, height);
			actionScenarioSelection(width, height, context);
			plusPercent();

			// Create Offscreen Bitmap
			bufferBitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			// bufferCanvas draws into an RGB_565 copy of the whole surface, a format with no alpha
			// channel.
			bufferCanvas = new Canvas(bufferBitmap);
			plusPercent();

			// Create Scaled Text inGame
			inGameFontSize = height / 5;
			// Starts at a fifth of the height, 96 for 480, and shrinks by one until the
			// touchToStart string fits 90% of the width; that size then goes to all three in-game
			// shader paints.
			textPaintinGame.setTextSize(inGameFontSize);

			while (textPaintinGame.measureText(((Skeet) context)
					.getRString(R.string.touchToStart)) > width * 0.9f) {
				inGameFontSize--;
				textPaintinGame.setTextSize(inGameFontSize);
			}

			textPaintinGame.setTextSize(inGameFontSize);
			textShaderPaintinGame1.setTextSize(inGameFontSize);
			textShaderPaintinGame2.setTextSize(inGameFontSize);
			textShaderPaint.setTextSize(inGameFontSize);

			plusPercent();

			// Create Explosion

			GenerateExplosions(width, height, context);

			// Calculate gridSizes

			levelSelectYOffset = Math.round(0.15f * height);
			// The grid keeps 15% margins top and bottom and 10% left and right, so 800x480 gives
			// yOffset 72, sizeY 336, xOffset 80 and sizeX 640.
			levelSelectSizeY = height - 2 * levelSelectYOffset;

			levelSelectXOffset = Math.round(0.1f * width);
			levelSelectSizeX = width - 2 * levelSelectXOffset;

			// Fits the selectLevel text into half the grid width by a quarter of its height,
			// 320x84 with the numbers above. It measures with levelSelectTextPaint, which keeps
			// that size, and copies the result to levelSelectShaderPaint.
			levelSelectShaderPaint
					.setTextSize(calculateTextSize(
							Math.round(levelSelectSizeX / 2.0f),
							Math.round(levelSelectSizeY / 4.0f),
							levelSelectTextPaint,
							((Skeet) context).getRString(R.string.selectLevel)));

			levelSelectFontMetrics = levelSelectTextPaint.getFontMetrics();

			// Create grid for level selection
			for (int i = 0; i < GameConstants.MAX_LEVEL; i++) {
				// Two columns, even levels left and odd right; level i sits in row i/2 + 1 with
				// row 0 left free, and rows are round(sizeY/4) tall. With 84-pixel rows level 3
				// spans x 400..720 and y 240..324.
				if (i % 2 == 0) {
					contLevelButton[i].set(levelSelectXOffset,
							levelSelectYOffset + Math.round(levelSelectSizeY / 4.0f)
									* (1 + i / 2), levelSelectXOffset
									+ levelSelectSizeX / 2, levelSelectYOffset
									+ Math.round(levelSelectSizeY / 4.0f)
									* (2 + i / 2));
				} else {
					contLevelButton[i]
							.set(levelSelectXOffset + levelSelectSizeX / 2,
									levelSelectYOffset
											+ Math.round(levelSelectSizeY / 4.0f)
											* (1 + i / 2), levelSelectXOffset
											+ levelSelectSizeX,
									levelSelectYOffset
											+ Math.round(levelSelectSizeY / 4.0f)
											* (2 + i / 2));

				}
			}

			// Each name entry gets a square check box one row high at the left of its half, then a
			// text field starting 2*padding further right and running to the half's end. With the
			// numbers above, player 0 has box x 80..164 and y 156..240, and field x
			// 164+2*padding..400.
			for (int i = 0; i < GameConstants.MAX_NUMBER_OF_PLAYERS; i++) {
				if (i % 2 == 0) {
					nameEntryButton[i].set(levelSelectXOffset, levelSelectYOffset
							+ Math.round(levelSelectSizeY / 4.0f) * (1 + i / 2),
							levelSelectXOffset
									+ Math.round(levelSelectSizeY / 4.0f),
							levelSelectYOffset
									+ Math.round(levelSelectSizeY / 4.0f)
									* (2 + i / 2));
					nameEntryField[i].set(levelSelectXOffset
							+ Math.round(levelSelectSizeY / 4.0f) + padding * 2,
							levelSelectYOffset + Math.round(levelSelectSizeY / 4.0f)
									* (1 + i / 2), levelSelectXOffset
									+ levelSelectSizeX / 2, levelSelectYOffset
									+ Math.round(levelSelectSizeY / 4.0f)
									* (2 + i / 2));
				} else {
					nameEntryButton[i].set(levelSelectXOffset + levelSelectSizeX
							/ 2, levelSelectYOffset + Math.round(levelSelectSizeY
							/ 4.0f) * (1 + i / 2), levelSelectXOffset
							+ levelSelectSizeX / 2
							+ Math.round(levelSelectSizeY / 4.0f),
							levelSelectYOffset
									+ Math.round(levelSelectSizeY / 4.0f)
									* (2 + i / 2));
					nameEntryField[i]
							.set(levelSelectXOffset + levelSelectSizeX / 2
									+ Math.round(levelSelectSizeY / 4.0f)
									+ padding * 2,
									levelSelectYOffset
											+ Math.round(levelSelectSizeY / 4.0f)
											* (1 + i / 2),
									levelSelectXOffset + levelSelectSizeX,
									levelSelectYOffset
											+ Math.round(levelSelectSizeY / 4.0f)
											* (2 + i / 2));
				}
			}

			// Centered on half the grid width inside the bottom quarter row and inset by padding
			// vertically: x 240..560 and y 324+padding..408-padding with the numbers above.
			okButton.set(levelSelectXOffset
					+ Math.round(levelSelectSizeX / 4.0f), levelSelectYOffset
					+ levelSelectSizeY - Math.round(levelSelectSizeY / 4.0f)
					+ padding, levelSelectXOffset + levelSelectSizeX
					- Math.round(levelSelectSizeX / 4.0f), levelSelectYOffset
					+ levelSelectSizeY - padding);

			// Create Objectbitmaps

			GenerateObjectBitmaps(width, height, context);
			// Object bitmaps were generated on the line before; both calls need the grid
			// rectangles set above, because buttons, boxes and the frame take their sizes from
			// them.
			GenerateSigns(width, height, context);

			// Controlbuttons auf 6 passende kacheln scalen

			// Calculate maximum Size for Buttons
			int controlButtonSizeX = Math.round(width * controlButtonSize);
			int controlButtonHeight = height / GameConstants.CONTROL_BUTTONS;
			if ((float) controlButtonHeight > (float) controlButtonSizeX
					/ controlButtonAspectRatio) {
				controlButtonHeight = Math
						.round((float) controlButtonSizeX
								/ controlButtonAspectRatio);
			} else {
				controlButtonSizeX = Math.round((float) controlButtonHeight
						* controlButtonAspectRatio);
			}

			// The buttons are stacked from the top along the left edge with no gaps.
			for (int i = 0; i < GameConstants.CONTROL_BUTTONS; i++) {
				controlButton[i].set(0, controlButtonHeight * i,
						controlButtonSizeX, controlButtonHeight * (i + 1));

			}

			// Starts at button height minus 4*padding and shrinks by 0.5 until the fixed label
			// fits the button width minus 4*padding; the result also sizes the music shader and
			// both button paints.
			musicTextSize = controlButton[0].height() - 4 * padding;
			musicTextPaint.setTextSize(musicTextSize);
			while (musicTextPaint.measureText("-OPTIONEN-") > 1.0f
					* (controlButton[0].width() - 4 * padding)) {
				musicTextSize = musicTextSize - 0.5f;
				musicTextPaint.setTextSize(musicTextSize);
			}
			musicShaderPaint.setTextSize(musicTextSize);
			buttonTextPaint.setTextSize(musicTextSize);
			buttonShaderPaint.setTextSize(musicTextSize);

			// Create buttonbitmaps

			Bitmap buttonOnImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.buttonon, bitmapOptions);
			// These button images are scaled with filtering (last argument true), unlike the
			// sprites.
			buttonOnBitmap = Bitmap.createScaledBitmap(buttonOnImage,
					controlButton[0].width(), controlButton[0].height(), true);
			if (buttonOnImage != buttonOnBitmap) {
				buttonOnImage.recycle();
			}
			plusPercent();

			Bitmap buttonOffImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.buttonoff, bitmapOptions);
			buttonOffBitmap = Bitmap.createScaledBitmap(buttonOffImage,
					controlButton[0].width(), controlButton[0].height(), true);
			if (buttonOffImage != buttonOffBitmap) {
				buttonOffImage.recycle();
			}
			plusPercent();

			Bitmap buttonNeutralImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.buttonneutral,
					bitmapOptions);
			buttonBitmap = Bitmap.createScaledBitmap(buttonNeutralImage,
					controlButton[0].width(), controlButton[0].height(), true);
			if (buttonNeutralImage != buttonBitmap) {
				buttonNeutralImage.recycle();
			}
			plusPercent();

			// The game-mode area lies right of the control column. At width 800 with 120-pixel
			// buttons the area is 680, giving a 544x72 start; an image with aspect 4 fails 72 >
			// 544/4 = 136, so the width becomes 288.
			int gameModeWidth = width - controlButtonSizeX;
			int tournamentSizeX = Math.round(gameModeWidth * gameModeButtonSizeX);
			int tournamentSizeY = Math.round(height * gameModeButtonSizeY);

			// Create Game Mode Bitmaps
			Bitmap tournamentImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.tournament,
					bitmapOptions);

			float tournamentAspectRatio = (float) tournamentImage.getWidth()
					/ (float) tournamentImage.getHeight();

			if (tournamentSizeY > tournamentSizeX / tournamentAspectRatio) {
				tournamentSizeY = Math.round(tournamentSizeX
						/ tournamentAspectRatio);
			} else {
				tournamentSizeX = Math.round(tournamentSizeY
						* tournamentAspectRatio);
			}

			// The buttons sit in a block three sizeY rows high, centered in the lower half; arcade
			// takes the first row and tournament the third. With height 480 and sizeY 72 the block
			// starts at 240 + (240 - 216)/2 = 252, so tournament spans y 396..468 and x 316..604.
			gameModeButton[1].set(controlButtonSizeX
					+ (gameModeWidth - tournamentSizeX) / 2, (height / 2)
					+ ((height / 2) - tournamentSizeY * 3) / 2
					+ tournamentSizeY * 2, width
					- (gameModeWidth - tournamentSizeX) / 2, (height / 2)
					+ ((height / 2) - tournamentSizeY * 3) / 2
					+ tournamentSizeY * 3);

			tournamentBitmap = Bitmap.createScaledBitmap(tournamentImage,
					gameModeButton[1].width(), gameModeButton[1].height(), true);
			if (tournamentImage != tournamentBitmap) {
				tournamentImage.recycle();
			}

			plusPercent();

			Bitmap tournamentGlowImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.tournament_glow,
					bitmapOptions);

			tournamentGlowBitmap = Bitmap.createScaledBitmap(tournamentGlowImage,
					gameModeButton[1].width(), gameModeButton[1].height(), true);
			if (tournamentGlowImage != tournamentGlowBitmap) {
				tournamentGlowImage.recycle();
			}

			plusPercent();

			Bitmap arcadeImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.arcade, bitmapOptions);
			// Arcade takes the tournament button's height and derives its width from its own
			// aspect ratio.
			arcadeBitmap = Bitmap.createScaledBitmap(
					arcadeImage,
					Math.round((float) arcadeImage.getWidth()
							/ (float) arcadeImage.getHeight()
							* (float) gameModeButton[1].height()),
					gameModeButton[1].height(), true);
			if (arcadeImage != arcadeBitmap) {
				arcadeImage.recycle();
			}
			plusPercent();

			Bitmap arcadeGlowImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.arcade_glow,
					bitmapOptions);
			arcadeGlowBitmap = Bitmap.createScaledBitmap(
					arcadeGlowImage,
					Math.round((float) arcadeGlowImage.getWidth()
							/ (float) arcadeGlowImage.getHeight()
							* (float) gameModeButton[1].height()),
					gameModeButton[1].height(), true);
			if (arcadeGlowImage != arcadeGlowBitmap) {
				arcadeGlowImage.recycle();
			}

			plusPercent();

			// Placed from the scaled arcade bitmap's width, centered in the first row of the
			// block, y 252..324 in the example above.
			gameModeButton[0].set(controlButtonSizeX
					+ (gameModeWidth - arcadeBitmap.getWidth()) / 2,
					(height / 2) + ((height / 2) - tournamentSizeY * 3) / 2,
					width - (gameModeWidth - arcadeBitmap.getWidth()) / 2,
					(height / 2) + ((height / 2) - tournamentSizeY * 3) / 2
							+ tournamentSizeY);

			// Create Logo Bitmap
			Bitmap logoImage = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.title, bitmapOptions);

			// 80% of the width right of the control column, 544 pixels at 800 with 120-pixel
			// buttons, with height by aspect.
			logoBitmap = Bitmap.createScaledBitmap(logoImage,
					Math.round((width - controlButton[0].width()) * 0.8f),
					Math.round((float) logoImage.getHeight()
							/ (float) logoImage.getWidth()
							* ((width - controlButton[0].width()) * 0.8f)),
					true);
			if (logoImage != logoBitmap) {
				logoImage.recycle();
			}

			plusPercent();

			// The size is recorded only when every step has finished, which arms the bulk release
			// on the next call.
			old_width = width;
			old_height = height;
			imagesCreated = true;
		}
	}

	/**
	 * Recycles and nulls every size-dependent bitmap and resets imagesLoaded for the next loading
	 * bar. The rectangles, paints and the bitmaps decoded in init stay. It needs the objectBitmap,
	 * signBitmap and exploBitmap arrays that init allocates.
	 */
	public void releaseScaledBitmaps() {
		imagesCreated = false;
		imagesLoaded = 0;

		if (bufferBitmap != null) {
			bufferBitmap.recycle();
		}
		bufferCanvas = null;
		bufferBitmap = null;

		if (shellImage != null) {
			shellImage.recycle();
		}
		shellImage = null;

		if (strikeImage != null) {
			strikeImage.recycle();
		}
		strikeImage = null;

		if (signImage != null) {
			signImage.recycle();
		}
		signImage = null;

		if (blueButton != null) {
			blueButton.recycle();
		}
		blueButton = null;

		if (redButton != null) {
			redButton.recycle();
		}
		redButton = null;

		if (box != null) {
			box.recycle();
		}
		box = null;

		if (checkedBox != null) {
			checkedBox.recycle();
		}
		checkedBox = null;

		if (frame != null) {
			frame.recycle();
		}
		frame = null;

		if (gameOver != null) {
			gameOver.recycle();
		}
		gameOver = null;

		if (backImage != null) {
			backImage.recycle();
		}
		// With backImage null, the next actionScenarioSelection reloads the background even when
		// its number is unchanged.
		backImage = null;

		if (logoBitmap != null) {
			logoBitmap.recycle();
		}
		logoBitmap = null;

		if (arcadeBitmap != null) {
			arcadeBitmap.recycle();
		}
		arcadeBitmap = null;

		if (tournamentBitmap != null) {
			tournamentBitmap.recycle();
		}
		tournamentBitmap = null;

		if (arcadeGlowBitmap != null) {
			arcadeGlowBitmap.recycle();
		}
		arcadeGlowBitmap = null;

		if (tournamentGlowBitmap != null) {
			tournamentGlowBitmap.recycle();
		}
		tournamentGlowBitmap = null;

		if (buttonOnBitmap != null) {
			buttonOnBitmap.recycle();
		}
		buttonOnBitmap = null;

		if (buttonOffBitmap != null) {
			buttonOffBitmap.recycle();
		}
		buttonOffBitmap = null;

		if (buttonBitmap != null) {
			buttonBitmap.recycle();
		}
		buttonBitmap = null;

		for (int i = 0; i < NUMBER_OBJECT_BITMAPS; i++) {
			if (objectBitmap[i] != null) {
				objectBitmap[i].recycle();
			}
			objectBitmap[i] = null;
		}

		for (int i = 0; i < 10; i++) {
			if (signBitmap[i] != null) {
				signBitmap[i].recycle();
				signBitmap[i] = null;
			}
		}

		for (int j = 0; j < EXPLOSIONS; j++) {
			for (int i1 = 0; i1 < MAX_EXPLOSION_FRAMES; i1++) {
				if (exploBitmap[j][i1] != null) {
					exploBitmap[j][i1].recycle();
					exploBitmap[j][i1] = null;
				}
			}
		}
		System.gc();
		Log.i("GRAPHICS", "Garbage Collection hinted");
	}

	/**
	 * Tears down what init built: it drops the paints and context, fully releases sounds, and
	 * recycles the bitmaps decoded in init and then all scaled ones. releaseSounds(true) uses the
	 * sound pool, so init must have run first. Afterwards init must run again before drawing or
	 * sound calls; clear, for one, draws nothing because rect is null.
	 */
	public void releaseAll() {
		Log.i("GRAPHICS", "releaseAll() called");

		/* Paints */
		cPaint = null;
		cPaint2 = null;
		signPaint = null;
		exploPaint = null;
		loadingPaint = null;
		logoPaint = null;
		textPaintinGame = null;
		textShaderPaintinGame1 = null;
		textShaderPaintinGame2 = null;
		textShaderPaint = null;
		levelSelectTextPaint = null;
		levelSelectShaderPaint = null;
		highscoreTitlePaint = null;
		highscoreTextPaint = null;
		highscoreTitleShaderPaint = null;
		highscoreTextShaderPaint = null;
		standardBitmapPaint = null;
		musicTextPaint = null;
		musicShaderPaint = null;
		buttonTextPaint = null;
		buttonShaderPaint = null;
		woodShaderPaint = null;
		woodShader = null;

		/* Context */
		context = null;

		/* Sounds */
		releaseSounds(true);
		Log.i("GRAPHICS", "Sounds released");

		/* Resources */

		rect = null;
		if (prilelixBitmap != null) {
			prilelixBitmap.recycle();
		}
		prilelixBitmap = null;

		if (woodBitmap != null) {
			woodBitmap.recycle();
		}
		woodBitmap = null;
		// Still works after the nulling above, because the bitmap arrays it walks are left in
		// place.
		releaseScaledBitmaps();
		Log.i("GRAPHICS", "Scaled Bitmaps recycled");
		System.gc();
		Log.i("GRAPHICS", "Garbage Collection hinted");
	}
}
