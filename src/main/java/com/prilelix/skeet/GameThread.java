/*
 * Runs the render loop of the skeet game on its own thread. Each pass of run takes a snapshot of
 * GameConstants.gameStatus, locks the SurfaceHolder canvas and lets doDraw paint the screen for
 * that status. It then requests status changes through app.changeStatus when a game or after-game
 * phase ends. doDraw measures the frame time and advances the blink shaders. It then either blits
 * a cached static layer from app.gc.bufferBitmap with animated text on top (menu, level select,
 * name entry) or draws the playfield, runs physics and draws the game. The cache stays valid
 * through lastPaintedStatus and change flags set from outside, and coordinates, counters and
 * paints are shared fields or objects reused across frames, so drawing helpers depend on values
 * that earlier helpers left behind.
 */
package com.prilelix.skeet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;

import java.util.Random;

class GameThread extends Thread {

	/**
	 * Milliseconds the logo stays still at full size in phase 4 of drawLogo before the zoom
	 * animation starts again.
	 */
	private final int TIME_BETWEEN_LOGO_ANIMATIONS = 11000;

	public Skeet app;
	/**
	 * View whose game, cgame, tgame and helperThread this thread draws and drives, and from which
	 * it fetches a new holder after losing the surface.
	 */
	public GameView gameView;
	/**
	 * Replaced by gameView.getHolder() whenever lockCanvas returns null; frames are drawn while
	 * synchronized on whichever holder is current.
	 */
	public SurfaceHolder surfaceHolder; // used to obtain Canvas
	
	/**
	 * Whole seconds between startTimestamp and the now of the previous doDraw; it drives the menu
	 * glow cycle and the three-second after-game delay.
	 */
	public long secondsRun;
	private long now;

	/**
	 * Exit flag for the loop in run; being volatile, a write from another thread is seen at the
	 * next check.
	 */
	public volatile boolean dropDead = false; 
	/**
	 * These three flags are raised from outside to force a repaint of a buffered layer:
	 * backgroundWasChanged and menuWasChanged for IN_INTRO, nameWasChanged for IN_NAME_ENTRY.
	 * doDraw clears each one before repainting.
	 */
	public boolean backgroundWasChanged = false;
	public boolean nameWasChanged = false;
	public boolean menuWasChanged = false;
	
	/**
	 * Time of the previous frame; 0 makes the next doDraw treat itself as the first frame and
	 * measure an elapsed time of 0.
	 */
	private long previousTimestamp;
	/**
	 * True while the last lockCanvas returned a canvas; while false, the loop sleeps 100 ms per
	 * pass and skips heat work.
	 */
	public boolean gotSurface;

	/**
	 * Logo animation clock in milliseconds, counted down and up by drawLogo according to
	 * logoPhase.
	 */
	private long		preDelta;
	/**
	 * Milliseconds since the previous frame, passed on to the shaders, physics and logo.
	 */
	private long		elapsed;
	
	/**
	 * Extra pixels by which the logo is grown on each side in the current frame.
	 */
	private int 		delta;
	
	
	/**
	 * Set by resetTime; secondsRun counts from it.
	 */
	private long 		startTimestamp;
	
	/**
	 * Green channel; together with r, b and the steps rd, gd, bd it forms the text colour that
	 * drifts each frame between MIN_COLOR and 255.
	 */
	private int			g;
	private int			rd;
	private int			gd;
	private int			bd;
	
	private long 		averageElapsed;
	private long 		runs;

	/**
	 * Lower bound of each cycling channel. init picks start values in 200..254 because nextInt(55)
	 * returns 0..54.
	 */
	private int 		MIN_COLOR = 200;
	
	/**
	 * Top-left corner of the arcade sign bitmap at the bottom right of the screen.
	 */
	private int 		signPosX,signPosY;
	/**
	 * Number shown as three digits on the sign.
	 */
	private int 		score;
	/**
	 * Rectangle corners shared by several draw methods. drawScoreBoard leaves them as the inset
	 * board edges, and the tournament after-game branch of drawBackground reads them to centre the
	 * result text.
	 */
	private int 		sx1,sx2,sy1,sy2;
	/**
	 * Current text size for signPaint; every caller sets it before use.
	 */
	private float 		smallFontSize = 20;
	private Random 		random;
	/**
	 * Target width for the shooter name, 60% of the canvas width.
	 */
	private int 		width;
	
	private Paint.FontMetrics titleFontMetrics, textFontMetrics;

	/**
	 * Rects reused every frame as bitmap source and destination so nothing is allocated per frame;
	 * they are created on the first doDraw.
	 */
	private Rect rect1, rect2;
	
	/**
	 * Loop counters kept as fields. dbi is used by both drawBackground and drawScoreBoard, so
	 * neither may be called from inside the other's dbi loop.
	 */
	private int dbi,dbrdi,dbrdk,dbrdset;

	/**
	 * Level the highscore text sizes were last fitted for; the start value of -1 forces the first
	 * fit.
	 */
	private int oldLevel = -1;
	
	/**
	 * Board size that the cached highscore text sizes belong to.
	 */
	private int oldHighscoreSizeX, oldHighscoreSizeY;
	private int highscoreYOffset, highscoreSizeY, highscoreXOffset, highscoreSizeX;
	private int titleXOffset, scoreXOffset;
	private int dHi;
	
	private int dbrdsx1, dbrdsx2, dbrdsy1, dbrdsy2;
	private int dbrdsetWidth;  	
	
	/**
	 * Step of the logo animation in drawLogo: 0 starts, 1 shrinks from 400, 2 grows to 50, 3
	 * shrinks to 0, 4 holds.
	 */
	private int 		logoPhase;
	private int 		logoWidth, logoHeight, logoYOffset;
	private int 		size;
	
	/**
	 * Snapshot of GameConstants.gameStatus taken once per loop pass, so all drawing in one frame
	 * sees the same status.
	 */
	private int currentStatus;
	/**
	 * Status whose static layer sits in app.gc.bufferBitmap. IN_INTERSTITIAL, IN_OPTIONS and the
	 * loading screen (-1) store values that force the next buffered status to repaint.
	 */
	private int lastPaintedStatus;

	private Bitmap		dCBBitmap;
	private int			dCBi;
	
	private int			maxLevel;
	private String 		header;
	private String 		levelString;
	private int			innerXOffset;
	
	private int			dCLSi;
	
	/**
	 * Winner found by drawScoreBoard; bestPlayer -1 means a draw or no winner.
	 */
	private int 		bestScore=0, bestPlayer=0;
	
	private String 		touchToStart;
	
	/**
	 * Digit 0..9 that selects one of the signBitmap images.
	 */
	private int			currentSign;
	
	private int			currentShader;
	
	/**
	 * Phase clocks in milliseconds for the two blink cycles in updateShaderPaints.
	 */
	private long 		startTextElapsed = 0;
	private long 		startTextElapsed2 = 0;
	
	/**
	 * Fitted name sizes remembered with oldName2 and oldName3, so the shrink loops in
	 * drawBackground run only when the current shooter's name changes.
	 */
	private float		fontSize2,fontSize3;
	
	private String  	oldName2, oldName3;
	
	GameThread() {
		super();
	}

	/**
	 * Seeds the random generator from the clock and picks start values for the cycling colour:
	 * each channel in 200..254 and each step in 1..4.
	 */
	public void init(int width, int height, int mode) {
		random = new Random();
		random.setSeed(System.currentTimeMillis());

		r = random.nextInt(255-MIN_COLOR) + MIN_COLOR;
		b = random.nextInt(255-MIN_COLOR) + MIN_COLOR;
		g = random.nextInt(255-MIN_COLOR) + MIN_COLOR;
		rd = random.nextInt(4) + 1;
		bd = random.nextInt(4) + 1;
		gd = random.nextInt(4) + 1;
	}

	/**
	 * Restarts the secondsRun clock and sets previousTimestamp to 0, so the next doDraw measures
	 * an elapsed time of 0 rather than the gap since the last frame.
	 */
	public void resetTime() {
		startTimestamp = System.currentTimeMillis();
		previousTimestamp = 0;
	}
		
	/**
	 * Paints the bitmap of every control button at its controlButton rectangle. Index 1 reflects
	 * the music setting and index 2 the sound-effect setting with on or off bitmaps; every other
	 * index gets the plain button. It is only drawn into the buffer, so the buffer must be
	 * repainted (menuWasChanged) for the bitmaps to follow a setting change.
	 */
	private void drawControlButtons(Canvas canvas) {
		for	(dCBi=0;dCBi<GameConstants.CONTROL_BUTTONS;dCBi++) {
			// select button image: 1 = music, 2 = sound effects
			if (dCBi == 1)
				if (GameConstants.playMusic)
					dCBBitmap = app.gc.buttonOnBitmap;
				else
					dCBBitmap = app.gc.buttonOffBitmap;
			else
			if (dCBi == 2)
				if (GameConstants.playSFX)
					dCBBitmap = app.gc.buttonOnBitmap;
				else
					dCBBitmap = app.gc.buttonOffBitmap;
			else									
				dCBBitmap = app.gc.buttonBitmap;
				
			canvas.drawBitmap(dCBBitmap,app.gc.controlButton[dCBi].left,app.gc.controlButton[dCBi].top,app.gc.standardBitmapPaint); 		
		}
	}

	/**
	 * Centres text in control button index. Horizontally: left + (button width - text width)/2,
	 * with the width always measured by musicTextPaint whatever paint draws it. Vertically the
	 * baseline is top + 0.8 × musicTextSize + half the free height; for example, top 100, height
	 * 60 and size 20 give 100 + 16 + 20 = 136. offset moves both axes for a shadow copy.
	 */
	private void drawButtonText(Canvas canvas, int index, String text, int offset, Paint paint) {
		float xOff = app.gc.controlButton[index].left + (app.gc.controlButton[index].width() - app.gc.musicTextPaint.measureText(text)) / 2.0f;
		float yOff = app.gc.controlButton[index].top  + app.gc.musicTextSize * 0.8f + (app.gc.controlButton[index].height() - app.gc.musicTextSize) / 2.0f;

		canvas.drawText(text, xOff + offset, yOff + offset, paint);
	}
	
	/**
	 * Draws the button labels in two layers. First comes a black, mostly transparent copy of every
	 * label shifted by small_padding as a shadow, then the labels themselves. Music and sound
	 * labels use the blinking musicShaderPaint when on and a dim green musicTextPaint when off;
	 * the other three labels always use buttonShaderPaint.
	 */
	private void drawControlButtonText(Canvas canvas) {
		// The paints are shared objects, so colour and alpha are set again here every frame before
		// drawing.
		app.gc.musicTextPaint.setColor(Color.BLACK);
		app.gc.musicTextPaint.setAlpha(80);
		app.gc.buttonTextPaint.setColor(Color.BLACK);
		app.gc.buttonTextPaint.setAlpha(80);

		drawButtonText(canvas, 1, app.getRString(R.string.musicOn), app.gc.small_padding, app.gc.musicTextPaint);
		drawButtonText(canvas, 2, app.getRString(R.string.soundOn), app.gc.small_padding, app.gc.musicTextPaint);
		drawButtonText(canvas, 3, app.getRString(R.string.aboutBig), app.gc.small_padding, app.gc.buttonTextPaint);
		drawButtonText(canvas, 4, app.getRString(R.string.more), app.gc.small_padding, app.gc.buttonTextPaint);
		drawButtonText(canvas, 5, app.getRString(R.string.options), app.gc.small_padding, app.gc.buttonTextPaint);
			
		app.gc.musicTextPaint.setColor(Color.GREEN);
		app.gc.musicTextPaint.setAlpha(120);
		
		if (GameConstants.playMusic) drawButtonText(canvas, 1, app.getRString(R.string.musicOn), 0, app.gc.musicShaderPaint);
		if (GameConstants.playSFX) drawButtonText(canvas, 2, app.getRString(R.string.soundOn), 0, app.gc.musicShaderPaint);

		app.gc.musicTextPaint.setColor(Color.GREEN);
		app.gc.musicTextPaint.setAlpha(80);
		
		if (!GameConstants.playMusic) drawButtonText(canvas, 1, app.getRString(R.string.musicOn), 0, app.gc.musicTextPaint);
		if (!GameConstants.playSFX) drawButtonText(canvas, 2, app.getRString(R.string.soundOn), 0, app.gc.musicTextPaint);

		drawButtonText(canvas, 3, app.getRString(R.string.aboutBig), 0, app.gc.buttonShaderPaint);
		drawButtonText(canvas, 4, app.getRString(R.string.more), 0, app.gc.buttonShaderPaint);			
		drawButtonText(canvas, 5, app.getRString(R.string.options), 0, app.gc.buttonShaderPaint);			
	}
	
	/**
	 * Foreground pass for the level-select screens, drawn every frame over the buffer with the
	 * blinking levelSelectShaderPaint. It repeats the header and labels of drawContLevelBackground
	 * without the padding offset, so the buffered plain text shows beside it as a shadow.
	 */
	private void drawContLevelSelect(Canvas canvas) {
		// IN_CONT_ENTRY lists the arcade levels and any other status here the tournament levels.
		// The background pass must use the same branch so buttons and labels line up.
		if (currentStatus == GameConstants.IN_CONT_ENTRY) {
			header = app.getRString(R.string.selectLevel);
			maxLevel = GameConstants.MAX_LEVEL;
		}
		else {
			header = app.getRString(R.string.selectTournamentLevel);
			maxLevel = GameConstants.MAX_TOURNAMENT_LEVEL;
		}					
			
		// Centres the header across the level-select area; an area 600 wide with a header 400 wide
		// gives an inner offset of 100.
		innerXOffset = Math.round((app.gc.levelSelectSizeX - app.gc.levelSelectTextPaint.measureText(header)) / 2.0f);
		// The header sits in the top quarter of levelSelectSizeY. Subtracting ascent + descent
		// (ascent is negative) centres the glyphs vertically in that band.
		canvas.drawText(header,app.gc.levelSelectXOffset + innerXOffset,app.gc.levelSelectYOffset + (Math.round(app.gc.levelSelectSizeY/4.0f) - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f,app.gc.levelSelectShaderPaint);

		// One label per level button, so contLevelButton needs at least maxLevel entries.
		for	(dCLSi=0;dCLSi<maxLevel;dCLSi++) {
			if (currentStatus == GameConstants.IN_CONT_ENTRY) {
				levelString = app.levelString(dCLSi);
			}
			else {
				levelString = app.levelStringTournament(dCLSi);
			}
				
			// Vertical centring is top + (height - (ascent + descent))/2 + padding; with height
			// 60, ascent -20 and descent 5 the baseline is 37.5 + padding below the top.
			canvas.drawText(levelString,app.gc.contLevelButton[dCLSi].left + (app.gc.contLevelButton[dCLSi].width() - app.gc.levelSelectTextPaint.measureText(levelString)) / 2.0f, app.gc.contLevelButton[dCLSi].top + (app.gc.contLevelButton[dCLSi].height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectShaderPaint); 		
		}
	}
	
	/**
	 * Static pass for the level-select screens, painted into the buffer when the status is
	 * entered. It draws the header and labels in the plain paint shifted by padding, plus one
	 * button bitmap per level: red when backgroundPic is 4, otherwise blue.
	 */
	private void drawContLevelBackground(Canvas canvas) {
		if (currentStatus == GameConstants.IN_CONT_ENTRY) {
			header = app.getRString(R.string.selectLevel);
			maxLevel = GameConstants.MAX_LEVEL;
		}
		else {
			header = app.getRString(R.string.selectTournamentLevel);
			maxLevel = GameConstants.MAX_TOURNAMENT_LEVEL;
		}					
			
		innerXOffset = Math.round((app.gc.levelSelectSizeX - app.gc.levelSelectTextPaint.measureText(header)) / 2.0f);
		canvas.drawText(header,app.gc.levelSelectXOffset + innerXOffset + app.gc.padding ,app.gc.levelSelectYOffset + (Math.round(app.gc.levelSelectSizeY/4.0f) - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectTextPaint);

		for	(dCLSi=0;dCLSi<maxLevel;dCLSi++) {
			// select button image

			if (GameConstants.backgroundPic == 4)
				canvas.drawBitmap(app.gc.redButton,app.gc.contLevelButton[dCLSi].left+app.gc.padding,app.gc.contLevelButton[dCLSi].top+app.gc.padding,app.gc.cPaint);
			else
				canvas.drawBitmap(app.gc.blueButton,app.gc.contLevelButton[dCLSi].left+app.gc.padding,app.gc.contLevelButton[dCLSi].top+app.gc.padding,app.gc.cPaint);

			if (currentStatus == GameConstants.IN_CONT_ENTRY) {
				levelString = app.levelString(dCLSi);
			}
			else {
				levelString = app.levelStringTournament(dCLSi);
			}
				
			// Same centring as in drawContLevelSelect plus padding, so this text lies padding
			// pixels right of and below the shader copy.
			canvas.drawText(levelString,app.gc.contLevelButton[dCLSi].left + (app.gc.contLevelButton[dCLSi].width() - app.gc.levelSelectTextPaint.measureText(levelString)) / 2.0f + app.gc.padding, app.gc.contLevelButton[dCLSi].top + (app.gc.contLevelButton[dCLSi].height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding + app.gc.padding,app.gc.levelSelectTextPaint); 		
		}
	}
	
	
	/**
	 * Foreground pass of the name entry screen, drawn each frame over the buffer. It draws the
	 * title, a checked box for each participating player, each name and the OK label, all in the
	 * blinking shader paint.
	 */
	private void drawNameEntry(Canvas canvas) {
		// draw player enter title
		innerXOffset = Math.round((app.gc.levelSelectSizeX - app.gc.levelSelectTextPaint.measureText(app.getRString(R.string.whosPlaying))) / 2.0f);
		canvas.drawText(app.getRString(R.string.whosPlaying),app.gc.levelSelectXOffset + innerXOffset,app.gc.levelSelectYOffset + (Math.round(app.gc.levelSelectSizeY/4.0f) - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f,app.gc.levelSelectShaderPaint);

		for (dCLSi=0; dCLSi<GameConstants.MAX_NUMBER_OF_PLAYERS; dCLSi++) {
			// Only participants get the checked bitmap; the empty box under it comes from the
			// buffer.
			if (GameConstants.playerParticipates[dCLSi]) canvas.drawBitmap(app.gc.checkedBox,app.gc.nameEntryButton[dCLSi].left,app.gc.nameEntryButton[dCLSi].top,app.gc.cPaint);
			canvas.drawText(GameConstants.namePlayer[dCLSi],app.gc.nameEntryField[dCLSi].left + (app.gc.nameEntryField[dCLSi].width() - app.gc.levelSelectTextPaint.measureText(GameConstants.namePlayer[dCLSi])) / 2.0f, app.gc.nameEntryField[dCLSi].top + (app.gc.nameEntryField[dCLSi].height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectShaderPaint);
		}					
		
		innerXOffset = Math.round((app.gc.okButton.width() - app.gc.levelSelectTextPaint.measureText(app.getRString(R.string.ok))) / 2.0f);
		canvas.drawText(app.getRString(R.string.ok),app.gc.okButton.left + innerXOffset,app.gc.okButton.top + (app.gc.okButton.height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f,app.gc.levelSelectShaderPaint);
	}
	
	/**
	 * Static pass of the name entry screen into the buffer. It draws a shadowed title, an empty
	 * box and a frame for every player slot, the names and the OK button. Names are baked in here,
	 * so the buffer has to be repainted (nameWasChanged) after a name changes.
	 */
	private void drawNameEntryBackground(Canvas canvas) {
		// draw player enter title
		innerXOffset = Math.round((app.gc.levelSelectSizeX - app.gc.levelSelectTextPaint.measureText(app.getRString(R.string.whosPlaying))) / 2.0f);
		canvas.drawText(app.getRString(R.string.whosPlaying),app.gc.levelSelectXOffset + innerXOffset + app.gc.padding,app.gc.levelSelectYOffset + (Math.round(app.gc.levelSelectSizeY/4.0f) - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectTextPaint);

		for (dCLSi=0; dCLSi<GameConstants.MAX_NUMBER_OF_PLAYERS; dCLSi++) {
			canvas.drawBitmap(app.gc.box,app.gc.nameEntryButton[dCLSi].left,app.gc.nameEntryButton[dCLSi].top,app.gc.cPaint);
			// The frame takes its top edge from nameEntryButton, so frame and checkbox line up on
			// the same top.
			canvas.drawBitmap(app.gc.frame,app.gc.nameEntryField[dCLSi].left,app.gc.nameEntryButton[dCLSi].top,app.gc.cPaint);
			canvas.drawText(GameConstants.namePlayer[dCLSi],app.gc.nameEntryField[dCLSi].left + (app.gc.nameEntryField[dCLSi].width() - app.gc.levelSelectTextPaint.measureText(GameConstants.namePlayer[dCLSi])) / 2.0f + app.gc.padding, app.gc.nameEntryField[dCLSi].top + (app.gc.nameEntryField[dCLSi].height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding + app.gc.padding,app.gc.levelSelectTextPaint);
		}					
		
		// draw OK button
		if (GameConstants.backgroundPic == 4)
			canvas.drawBitmap(app.gc.redButton,app.gc.blueButtonRect, app.gc.okButton,app.gc.cPaint);
		else
			canvas.drawBitmap(app.gc.blueButton,app.gc.blueButtonRect, app.gc.okButton,app.gc.cPaint);
			
		// Both colours of the OK bitmap above are scaled from blueButtonRect into okButton; its
		// label is centred like the other texts and shifted by padding.
		innerXOffset = Math.round((app.gc.okButton.width() - app.gc.levelSelectTextPaint.measureText(app.getRString(R.string.ok))) / 2.0f);
		canvas.drawText(app.getRString(R.string.ok),app.gc.okButton.left + innerXOffset + app.gc.padding,app.gc.okButton.top + (app.gc.okButton.height() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectTextPaint);
	}
	
	/**
	 * Draws the arcade highscore table for GameConstants.CONT_LEVEL. The board starts at 15% of
	 * the height and 10% of the width and fills the middle 70% by 80%; the title band takes 20% of
	 * the board height and each entry row 8%. On a canvas 800 high the board is 560 high and
	 * starts at 120, the title band is 112, and row 2 starts at 120 + 112 + 90 = 322. Each text is
	 * drawn twice: a plain copy shifted by padding, then the shader copy.
	 */
	private void drawHighscore(Canvas canvas) {
		// draw highscore board
		// height between 0.15 and 0.85 of screen height
		// width between 0.1 and 0.9, so 0.8 * screen width
		// Title text: 20% of board, 8% per name row

		highscoreYOffset = Math.round(canvas.getHeight() * 0.15f);
		highscoreSizeY = canvas.getHeight() - 2 * highscoreYOffset;
		highscoreXOffset = Math.round(canvas.getWidth() * 0.10f);
		highscoreSizeX = canvas.getWidth() - 2 * highscoreXOffset;

		// Text sizes are refitted only when the board size or the level changes. The entry size is
		// fitted to 6% of the board height using the measurement string, not an actual name.
		if ((oldHighscoreSizeX != highscoreSizeX) || (oldHighscoreSizeY != highscoreSizeY) || (GameConstants.CONT_LEVEL != oldLevel)) {
			// Convert sizes to text size
		
			app.gc.highscoreTitleShaderPaint.setTextSize(app.gc.calculateTextSize(highscoreSizeX,Math.round(highscoreSizeY * 0.2f),app.gc.highscoreTitlePaint,app.getRString(R.string.highscores) + " - " + app.levelString(GameConstants.CONT_LEVEL)));
			app.gc.highscoreTextShaderPaint.setTextSize(app.gc.calculateTextSize(highscoreSizeX,Math.round(highscoreSizeY * 0.06f),app.gc.highscoreTextPaint,app.getRString(R.string.highscoreMeasurementText)));
			// Metrics are read from the plain paints and used to centre both copies.
			titleFontMetrics = app.gc.highscoreTitlePaint.getFontMetrics();
			textFontMetrics = app.gc.highscoreTextPaint.getFontMetrics();
			oldHighscoreSizeX = highscoreSizeX;
			oldHighscoreSizeY = highscoreSizeY;
			oldLevel = GameConstants.CONT_LEVEL;
		}

		titleXOffset = Math.round(highscoreXOffset + (highscoreSizeX - app.gc.highscoreTitlePaint.measureText(app.getRString(R.string.highscores) + " - " + app.levelString(GameConstants.CONT_LEVEL))) / 2.0f); 					
			
		// draw title
		canvas.drawText(app.getRString(R.string.highscores) + " - " + app.levelString(GameConstants.CONT_LEVEL),titleXOffset + app.gc.padding,highscoreYOffset + (Math.round(highscoreSizeY * 0.2f) - (titleFontMetrics.ascent + titleFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.highscoreTitlePaint);
        canvas.drawText(app.getRString(R.string.highscores) + " - " + app.levelString(GameConstants.CONT_LEVEL),titleXOffset,highscoreYOffset + (Math.round(highscoreSizeY * 0.2f) - (titleFontMetrics.ascent + titleFontMetrics.descent)) / 2.0f,app.gc.highscoreTitleShaderPaint);
		// draw highscore list
		
		scoreXOffset = Math.round(highscoreXOffset + (highscoreSizeX - app.gc.highscoreTextPaint.measureText(app.getRString(R.string.highscoreMeasurementText))) / 2.0f);

		// use the smaller of both offsets
		if (scoreXOffset > titleXOffset) {
			scoreXOffset = titleXOffset;
		}
		
		// Names are left-aligned at scoreXOffset, and scores are right-aligned to end scoreXOffset
		// from the right edge.
		for	(dHi=0;dHi<GameConstants.NUMBER_OF_HIGHSCORES;dHi++) {
			canvas.drawText(app.highscore.getName(GameConstants.CONT_LEVEL, dHi),scoreXOffset + app.gc.small_padding,highscoreYOffset + Math.round(highscoreSizeY * 0.2f) + Math.round(dHi*highscoreSizeY * 0.08f) + (Math.round(highscoreSizeY * 0.08f) - (textFontMetrics.ascent + textFontMetrics.descent)) / 2.0f + app.gc.small_padding,app.gc.highscoreTextPaint); 		
			canvas.drawText(app.highscore.getName(GameConstants.CONT_LEVEL, dHi),scoreXOffset,highscoreYOffset + Math.round(highscoreSizeY * 0.2f) + Math.round(dHi*highscoreSizeY * 0.08f) + (Math.round(highscoreSizeY * 0.08f) - (textFontMetrics.ascent + textFontMetrics.descent)) / 2.0f,app.gc.highscoreTextShaderPaint); 		
			canvas.drawText(String.valueOf(app.highscore.getScore(GameConstants.CONT_LEVEL, dHi)),canvas.getWidth() - scoreXOffset - app.gc.highscoreTextPaint.measureText(String.valueOf(app.highscore.getScore(GameConstants.CONT_LEVEL, dHi))) + app.gc.small_padding,highscoreYOffset + Math.round(highscoreSizeY * 0.2f) + Math.round(dHi*highscoreSizeY * 0.08f) + (Math.round(highscoreSizeY * 0.08f) - (textFontMetrics.ascent + textFontMetrics.descent)) / 2.0f + app.gc.small_padding,app.gc.highscoreTextPaint); 		
			canvas.drawText(String.valueOf(app.highscore.getScore(GameConstants.CONT_LEVEL, dHi)),canvas.getWidth() - scoreXOffset - app.gc.highscoreTextPaint.measureText(String.valueOf(app.highscore.getScore(GameConstants.CONT_LEVEL, dHi))),highscoreYOffset + Math.round(highscoreSizeY * 0.2f) + Math.round(dHi*highscoreSizeY * 0.08f) + (Math.round(highscoreSizeY * 0.08f) - (textFontMetrics.ascent + textFontMetrics.descent)) / 2.0f,app.gc.highscoreTextShaderPaint); 		
		}							
	}	
	
	/**
	 * Draws the playfield layer for IN_GAME and for the after-game and highscore statuses. In
	 * arcade mode it shows remaining shells, misses, the three-digit sign and the after-game
	 * overlays. In tournament mode it shows the shooter name and heat prompt before a heat, the
	 * buffered scoreboard after a game, and a small board for the current player during play.
	 */
	protected void drawBackground(Canvas canvas) {
		// draw background, hit shells, misses, sign
		canvas.drawBitmap(app.gc.backImage, 0,0,app.gc.cPaint);

		// One shell icon per remaining shell from the bottom left, capped at MAX_SHELLS; icon i
		// starts at (i+1)×padding + i×iconWidth.
		for (dbi=0;(dbi<gameView.game.shells)&&(dbi<GameConstants.MAX_SHELLS);dbi++) {
			canvas.drawBitmap(app.gc.shellImage,(dbi+1)*app.gc.padding + dbi*app.gc.shellImage.getWidth(), canvas.getHeight() - app.gc.padding - app.gc.shellImage.getHeight(), app.gc.cPaint);
		}

		if (GameConstants.gameMode == GameConstants.CONTINUOUS_MODE) {
			// Before a heat starts, a blinking prompt is centred on screen; its shader copy uses
			// textShaderPaintinGame2 when backgroundPic is 4 and textShaderPaintinGame1 otherwise.
			if ((!gameView.cgame.heatActive)&&(currentStatus == GameConstants.IN_GAME)) {
				width = Math.round(canvas.getWidth() * 0.6f);

				sx1 = Math.round( (canvas.getWidth() - app.gc.textPaintinGame.measureText(app.getRString(R.string.touchToStart))) / 2.0f);
				// sy1 is first the top of a centred box of inGameFontSize, then moves down by half
				// that size to serve as the baseline.
				sy1 = Math.round( (canvas.getHeight() - app.gc.inGameFontSize) / 2);
				sy1 += app.gc.inGameFontSize / 2;
				canvas.drawText(app.getRString(R.string.touchToStart),sx1 + app.gc.small_padding ,sy1 + app.gc.small_padding,app.gc.textPaintinGame);
				if (GameConstants.backgroundPic == 4)
					canvas.drawText(app.getRString(R.string.touchToStart),sx1,sy1,app.gc.textShaderPaintinGame2);
				else
					canvas.drawText(app.getRString(R.string.touchToStart),sx1,sy1,app.gc.textShaderPaintinGame1);
			}

			// Miss icons run leftwards from the top right corner, capped at MAX_MISSES.
			for (dbi=0;(dbi<gameView.game.misses)&&(dbi<GameConstants.MAX_MISSES);dbi++) {
				canvas.drawBitmap(app.gc.strikeImage, canvas.getWidth() - (dbi+1)*(app.gc.padding + app.gc.strikeImage.getWidth()) , app.gc.padding, app.gc.cPaint);
			}

			signPosX = canvas.getWidth() - app.gc.signImage.getWidth() - app.gc.padding;
			signPosY = canvas.getHeight() - app.gc.signImage.getHeight() - app.gc.padding;

			canvas.drawBitmap(app.gc.signImage, signPosX, signPosY, app.gc.cPaint);

			// While playing (IN_GAME), the sign shows the current level; otherwise it shows the
			// last final score.
			if (currentStatus==GameConstants.IN_GAME)
				score = gameView.cgame.currentLevel;
			else
				score = gameView.cgame.lastScore;

			// Splits score into hundreds, tens and ones, so 347 shows 3, 4, 7. The hundreds digit
			// is capped at 9, so 1234 shows 9, 3, 4.
			currentSign = score / 100;
			if (currentSign > 9) currentSign = 9;

			// The digits start at the horizontal middle of the sign, a quarter of the sign height
			// from its top; each one lies a digit width plus padding to the right of the previous
			// one.
			canvas.drawBitmap(app.gc.signBitmap[currentSign], signPosX + app.gc.signImage.getWidth()/2, signPosY + app.gc.signImage.getHeight()/4, app.gc.cPaint);
			currentSign = (score % 100) / 10;
			canvas.drawBitmap(app.gc.signBitmap[currentSign], signPosX + app.gc.signImage.getWidth()/2 + (app.gc.signBitmap[0].getWidth() + app.gc.padding),  signPosY + app.gc.signImage.getHeight()/4, app.gc.cPaint);
			currentSign = score % 10;
			canvas.drawBitmap(app.gc.signBitmap[currentSign], signPosX + app.gc.signImage.getWidth()/2 + (app.gc.signBitmap[0].getWidth() + app.gc.padding)*2 , signPosY + app.gc.signImage.getHeight()/4, app.gc.cPaint);

			// IN_AFTER_GAME1 centres the game-over bitmap; IN_AFTER_GAME2 and IN_CONT_HIGHSCORE
			// show the highscore table over the playfield.
			switch(currentStatus) {
				case GameConstants.IN_AFTER_GAME1: {
					canvas.drawBitmap(app.gc.gameOver, (canvas.getWidth() - app.gc.gameOver.getWidth()) / 2, (canvas.getHeight() - app.gc.gameOver.getHeight()) / 2, app.gc.cPaint);			
					break;
				}	
				case GameConstants.IN_AFTER_GAME2:
				case GameConstants.IN_CONT_HIGHSCORE: {
					drawHighscore(canvas);
					break;
				}
			}	
		}	
		else
		if (GameConstants.gameMode == GameConstants.TOURNAMENT_MODE) {
		
			if ((!gameView.tgame.heatActive)&&(currentStatus == GameConstants.IN_GAME)) {
				width = Math.round(canvas.getWidth() * 0.6f);

				// draw name of shooter
				if((oldName2 == null)||(!oldName2.equals(GameConstants.namePlayer[gameView.tgame.currentPlayer]))) {
					// calculate font size so that the name fits into width
					smallFontSize = canvas.getHeight() / 5;
					app.gc.signPaint.setTextSize(smallFontSize);

					while (app.gc.signPaint.measureText(GameConstants.namePlayer[gameView.tgame.currentPlayer]) > width) {
						smallFontSize -= 0.5f;
						app.gc.signPaint.setTextSize(smallFontSize);
					}	
					fontSize2 = smallFontSize;
					oldName2 = GameConstants.namePlayer[gameView.tgame.currentPlayer];
				}
				else {
					smallFontSize = fontSize2;
					app.gc.signPaint.setTextSize(fontSize2);
				}
					
				sx1 = Math.round((canvas.getWidth() - app.gc.signPaint.measureText(GameConstants.namePlayer[gameView.tgame.currentPlayer])) / 2.0f);
				// The name is centred vertically in the area above the sign and drawn first in
				// translucent black, shifted by padding, as a shadow.
				sy1 = Math.round((canvas.getHeight() - app.gc.signImage.getHeight() - app.gc.padding - smallFontSize)/2.0f);
				app.gc.signPaint.setColor(Color.argb(150,0,0,0));
				canvas.drawText(GameConstants.namePlayer[gameView.tgame.currentPlayer],sx1 + app.gc.padding,sy1 + smallFontSize + app.gc.padding,app.gc.signPaint);
				// backgroundPic 4 uses a red-blue mix from r and b; other backgrounds use a
				// green-blue mix from g and b.
				if (GameConstants.backgroundPic == 4)
					app.gc.signPaint.setColor(Color.argb(255,r,0,b));
				else
					app.gc.signPaint.setColor(Color.argb(255,0,g,b));

				// Each channel moves by its step every frame and bounces at 255 and MIN_COLOR. For
				// example, r = 253 with rd = 4 becomes 257, is clamped to 255 and rd turns to -4,
				// so the next frame gives 251.
				r += rd;
				b += bd;
				g += gd;

				if (r > 255) {
					r = 255;
					rd = -rd;
				}
				
				if (g > 255) {
					g = 255;
					gd = -gd;
				}
					
				if (b > 255) {
					b = 255;
					bd = -bd;
				}

				if (r < MIN_COLOR) {
					r = MIN_COLOR;
					rd = -rd;
				}
				
				if (g < MIN_COLOR) {
					g = MIN_COLOR;
					gd = -gd;
				}
					
				if (b < MIN_COLOR) {
					b = MIN_COLOR;
					bd = -bd;
				}
					
				canvas.drawText(GameConstants.namePlayer[gameView.tgame.currentPlayer],sx1,sy1 + smallFontSize,app.gc.signPaint);

				// currentSet counts from zero, hence the +1 in the heat number shown.
				touchToStart = app.getRString(R.string.heat) + " " + String.valueOf(gameView.tgame.currentSet+1) + " - " + app.getRString(R.string.touchToStart);
				// The second line starts half a name height plus padding below the name's baseline
				// and uses a fixed size of a twentieth of the canvas height.
				sy1 = Math.round(sy1 + smallFontSize * 1.5f + app.gc.padding);

				// draw heat number and "touch to start"
				smallFontSize = canvas.getHeight() / 20;
				app.gc.signPaint.setTextSize(smallFontSize);
				
				sx1 = Math.round( (canvas.getWidth() - app.gc.signPaint.measureText(touchToStart)) / 2.0f);
				app.gc.signPaint.setColor(Color.argb(150,0,0,0));
				canvas.drawText(touchToStart,sx1 + app.gc.small_padding ,sy1 + smallFontSize + app.gc.small_padding,app.gc.signPaint);
				app.gc.signPaint.setColor(Color.WHITE);
				canvas.drawText(touchToStart,sx1 ,sy1 + smallFontSize,app.gc.signPaint);
				

			}	
			// In the tournament's two after-game statuses, the scoreboard is drawn once into the
			// buffer and then blitted each frame, with only the result text animated.
			if (currentStatus == GameConstants.IN_AFTER_GAME1 || currentStatus == GameConstants.IN_AFTER_GAME2) {
				// The buffer is repainted once per status change. drawScoreBoard also sets
				// bestPlayer and sx1, sx2, sy1, which the result text below relies on.
				if (lastPaintedStatus != currentStatus) {
					app.gc.bufferCanvas.drawBitmap(app.gc.backImage, 0,0,app.gc.cPaint);
					drawScoreBoard(app.gc.bufferCanvas);
					lastPaintedStatus = currentStatus;
				}
				canvas.drawBitmap(app.gc.bufferBitmap, 0,0,app.gc.cPaint);

				// announce winner or draw
				String result;
				if (bestPlayer == -1)
					result = app.getRString(R.string.drawn);
				else
					result = GameConstants.namePlayer[bestPlayer] + " " + app.getRString(R.string.wins);

				if (GameConstants.backgroundPic == 4)
					app.gc.signPaint.setColor(Color.argb(255,r,0,b));
				else
					app.gc.signPaint.setColor(Color.argb(255,0,g,b));

				r += rd;
				b += bd;
				g += gd;

				if (r > 255) {
					r = 255;
					rd = -rd;
				}
				
				if (g > 255) {
					g = 255;
					gd = -gd;
				}
					
				if (b > 255) {
					b = 255;
					bd = -bd;
				}

				if (r < MIN_COLOR) {
					r = MIN_COLOR;
					rd = -rd;
				}
				
				if (g < MIN_COLOR) {
					g = MIN_COLOR;
					gd = -gd;
				}
					
				if (b < MIN_COLOR) {
					b = MIN_COLOR;
					bd = -bd;
				}

				// The result text is sized to half of a 20% header band minus twice the padding; a
				// canvas 600 high with padding 4 gives 60 - 8 = 52.
				smallFontSize = canvas.getHeight() * 0.2f / 2.0f - 2*app.gc.padding;
				app.gc.signPaint.setTextSize(smallFontSize);
				// The result text is centred using sx1, sx2 and sy1 as drawScoreBoard left them,
				// already moved inward by padding. In these statuses nothing else in this method
				// rewrites them, so the values survive from the frame on which the buffer was
				// repainted.
				canvas.drawText(result, sx1 + (sx2 - sx1 - app.gc.signPaint.measureText(result)) / 2.0f, sy1 + 2*app.gc.padding + smallFontSize, app.gc.signPaint);
			} else {	
				// During play a small board sits at the bottom right, four times (half the sign
				// width plus padding) wide and as high as the sign, with a band two thirds of its
				// height above it for the shooter name.
				sx1 = canvas.getWidth() - ((app.gc.signImage.getWidth() / 2 + app.gc.padding) * 4) - app.gc.padding;
				sy1 = canvas.getHeight() - app.gc.signImage.getHeight() - app.gc.padding;
				sx2 = canvas.getWidth() - app.gc.padding;
				sy2 = sy1 + app.gc.signImage.getHeight();
				
				// draw scoreboard
				app.gc.signPaint.setColor(Color.argb(100,0,0,0));
				app.gc.signPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(sx1, sy1 - 2*(sy2-sy1)/3, sx2, sy2, app.gc.signPaint);
						
				// draw shooter name
				app.gc.signPaint.setColor(Color.WHITE);
				// Same fit-once scheme as above, cached in oldName3 and fontSize3. The name must
				// fit the board width minus padding on both sides, starting from the name band
				// height minus twice the padding.
				if((oldName3 == null)||(!oldName3.equals(GameConstants.namePlayer[gameView.tgame.currentPlayer]))) {
					// calculate font size so that the name fits into the board width
					smallFontSize = (2 * (sy2 - sy1)/3) - 2 * app.gc.padding;
					app.gc.signPaint.setTextSize(smallFontSize);

					while (app.gc.signPaint.measureText(GameConstants.namePlayer[gameView.tgame.currentPlayer]) > sx2 - sx1 - 2 * app.gc.padding) {
						smallFontSize -= 0.5f;
						app.gc.signPaint.setTextSize(smallFontSize);
					}	
					fontSize3 = smallFontSize;
					oldName3 = GameConstants.namePlayer[gameView.tgame.currentPlayer];
				}
				else {
					smallFontSize = fontSize3;
					app.gc.signPaint.setTextSize(fontSize3);
				}
				
				canvas.drawText(GameConstants.namePlayer[gameView.tgame.currentPlayer],sx1 + app.gc.padding,sy1 - 2*(sy2-sy1)/3 + app.gc.padding + smallFontSize,app.gc.signPaint);

				// draw board
				drawBoard(canvas,gameView.tgame.currentPlayer, sx1, sy1, sx2 - sx1, sy2 - sy1, app.gc.padding);
			}
				
		}
	}
	
	/**
	 * Paints the full tournament scoreboard over 80% of the canvas in each direction and picks the
	 * winner. Rows start after a 20% header band, and each player slot takes 15% of the canvas
	 * height. A slot has a name column 15% wide, a board 55% wide and the score at 70%. It leaves
	 * sx1..sy2 as the inset board edges for drawBackground.
	 */
	public void drawScoreBoard(Canvas canvas) {
		sx1 = Math.round((canvas.getWidth() - (canvas.getWidth() * 0.8f)) / 2.0f);
		sx2 = canvas.getWidth() - sx1;
		sy1 = Math.round((canvas.getHeight() - (canvas.getHeight() * 0.8f)) / 2.0f);
		sy2 = canvas.getHeight() - sy1; 
		
		// draw shadow around empty scoreboard

		app.gc.signPaint.setColor(Color.argb(200,0,0,0));
		app.gc.signPaint.setStyle(Paint.Style.FILL);

		// Two translucent black bars along the bottom and right edges, offset by padding, form a
		// drop shadow.
		canvas.drawRect(sx1+2*app.gc.padding, sy2-app.gc.padding, sx2+app.gc.padding, sy2+app.gc.padding, app.gc.signPaint);
		canvas.drawRect(sx2-app.gc.padding, sy1+2*app.gc.padding, sx2+app.gc.padding,sy2-app.gc.padding, app.gc.signPaint);

		app.gc.signPaint.setColor(Color.argb(100,0,0,0));

		// The board itself is inset by padding on every side; drawBackground later reads these
		// inset values.
		sx1 += app.gc.padding;
		sx2 -= app.gc.padding;
		sy1 += app.gc.padding;
		sy2 -= app.gc.padding;
		
		// draw scoreboard
		canvas.drawRect(sx1, sy1, sx2, sy2, app.gc.signPaint);

		app.gc.signPaint.setColor(Color.WHITE);
		
		// Start values for the winner search: a score must beat 0 to take the lead.
		bestScore = 0;
		bestPlayer = -1;
		
		// draw for each player participating
		for(dbi=0;dbi < GameConstants.MAX_NUMBER_OF_PLAYERS;dbi++) {
			// Even-numbered slots get an extra translucent band so rows alternate in shade,
			// whether or not the player takes part.
			if (dbi % 2 == 0) {
				app.gc.signPaint.setColor(Color.argb(100,0,0,0));
				canvas.drawRect(sx1, Math.round(sy1 + (canvas.getHeight() * 0.2f) + (canvas.getHeight() * 0.15f) * dbi - app.gc.padding), sx2, Math.round(sy1 + (canvas.getHeight() * 0.2f) + (canvas.getHeight() * 0.15f) * (dbi+1) - app.gc.padding), app.gc.signPaint);
			}	

			if (GameConstants.playerParticipates[dbi]) {
				app.gc.signPaint.setColor(Color.WHITE);
			
				// draw name, shortened to fit
				smallFontSize = canvas.getHeight() * 0.15f / 2 - 2*app.gc.padding;
				app.gc.signPaint.setTextSize(smallFontSize);
				app.gc.signPaint.setStyle(Paint.Style.FILL_AND_STROKE);

				// Drops characters from the end of the name until it fits 15% of the canvas width
				// minus padding.
				int nameLength = GameConstants.namePlayer[dbi].length();
				while(app.gc.signPaint.measureText(GameConstants.namePlayer[dbi].substring(0,nameLength)) > (canvas.getWidth() * 0.15f - app.gc.padding)) {
					nameLength--;
				}	
				
				canvas.drawText(GameConstants.namePlayer[dbi].substring(0,nameLength),sx1+app.gc.padding,sy1 + (canvas.getHeight() * 0.2f) + (canvas.getHeight() * 0.15f) * dbi + app.gc.padding + smallFontSize,app.gc.signPaint);

				// draw board
				drawBoard(canvas, dbi,Math.round(sx1 + (canvas.getWidth()*0.15f)), Math.round(sy1 + (canvas.getHeight() * 0.2f) + (canvas.getHeight() * 0.15f) * dbi - app.gc.padding)+app.gc.small_padding, Math.round(canvas.getWidth()*0.55f), Math.round((canvas.getHeight() * 0.15f) - app.gc.padding - 2*app.gc.small_padding), app.gc.small_padding);

				// draw score
				app.gc.signPaint.setColor(Color.WHITE);
				app.gc.signPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				smallFontSize = canvas.getHeight() * 0.15f / 2 - 2*app.gc.padding;
				app.gc.signPaint.setTextSize(smallFontSize);
				canvas.drawText(GameConstants.str2(gameView.tgame.score[dbi]),sx1+app.gc.padding + Math.round(canvas.getWidth()*0.70f),sy1 + (canvas.getHeight() * 0.2f) + (canvas.getHeight() * 0.15f) * dbi + app.gc.padding + smallFontSize,app.gc.signPaint);

				// An equal best score turns the result into a draw; a higher score takes the lead.
				// Scores 5, 5 give a draw; 5, 5, 7 give player 2; 7, 5, 7 give a draw. A
				// participant scoring 0 also sets bestPlayer to -1, because bestScore starts at 0.
				if (gameView.tgame.score[dbi] == bestScore) {
					bestPlayer = -1;
				}
				else				
				if (gameView.tgame.score[dbi] > bestScore) {
					bestPlayer = dbi;
					bestScore = gameView.tgame.score[dbi];
				}	
			}
		}		
	}	
		
	/**
	 * Advances two blink clocks by elapsed and sets the matching shader of each cycle on the
	 * shared paints. The first clock runs forwards over BLINK_SHADER_DURATION for textShaderPaint
	 * and musicShaderPaint. The second runs backwards over a fixed 4800 ms for the in-game,
	 * highscore and level-select paints. Each index can reach BLINK_SHADER_COUNT - 1, so every
	 * shader array needs that many entries.
	 */
	private void updateShaderPaints(long elapsed) {
		startTextElapsed += elapsed;
		startTextElapsed2 += elapsed;
		
		while(startTextElapsed >= GraphicsConstants.BLINK_SHADER_DURATION) startTextElapsed -= GraphicsConstants.BLINK_SHADER_DURATION;
		while(startTextElapsed2 >= 4800) startTextElapsed2 -= 4800;
		
		// pick one of the blink shaders depending on the blink phase
		currentShader = Math.round(((float) startTextElapsed / GraphicsConstants.BLINK_SHADER_DURATION) * GraphicsConstants.BLINK_SHADER_COUNT - 0.5f);
			
		if (currentShader < 0) currentShader = 0;
		else if (currentShader >= GraphicsConstants.BLINK_SHADER_COUNT) currentShader = GraphicsConstants.BLINK_SHADER_COUNT - 1;
		
		app.gc.textShaderPaint.setShader(app.gc.blinkShader[currentShader]);
		app.gc.musicShaderPaint.setShader(app.gc.blinkShader2[currentShader]);
		
		// Reversed phase: with startTextElapsed2 = 1200 the fraction is 3600/4800 = 0.75, and with
		// a count of 8 the index is round(5.5) = 6.
		currentShader = Math.round(((4800 - startTextElapsed2) / 4800.0f) * GraphicsConstants.BLINK_SHADER_COUNT - 0.5f);
			
		if (currentShader < 0) currentShader = 0;
		else if (currentShader >= GraphicsConstants.BLINK_SHADER_COUNT) currentShader = GraphicsConstants.BLINK_SHADER_COUNT - 1;

		app.gc.textShaderPaintinGame1.setShader(app.gc.blinkShader3[currentShader]);
		app.gc.textShaderPaintinGame2.setShader(app.gc.blinkShader4[currentShader]);
		
		// backgroundPic 4 uses the blinkShader4 set; any other value uses blinkShader3.
		if (GameConstants.backgroundPic == 4) {
			app.gc.highscoreTextShaderPaint.setShader(app.gc.blinkShader4[currentShader]);
			app.gc.highscoreTitleShaderPaint.setShader(app.gc.blinkShader4[currentShader]);
			app.gc.levelSelectShaderPaint.setShader(app.gc.blinkShader4[currentShader]);
		}
		else {
			app.gc.highscoreTextShaderPaint.setShader(app.gc.blinkShader3[currentShader]);
			app.gc.highscoreTitleShaderPaint.setShader(app.gc.blinkShader3[currentShader]);
			app.gc.levelSelectShaderPaint.setShader(app.gc.blinkShader3[currentShader]);
		}		
	}			
	
	/**
	 * Draws one player's hit grid from gameView.tgame.hit, with GameConstants.SETS_PER_GAME sets
	 * side by side and each set 5 columns by 2 rows. EMPTY cells are black, MISS dark grey, and
	 * HIT white with a light blue outline. lineWidth is both the gap between sets and the inset of
	 * each cell.
	 */
	protected void drawBoard(Canvas canvas, int player, int xOffset, int yOffset, int width, int height, int lineWidth) {
		// draw board + hits
		
		dbrdsetWidth = (width - lineWidth * 5) / 4;  	

		dbrdsx1 = xOffset;
		dbrdsy1 = yOffset;
		dbrdsy2 = yOffset + height;
		// divide width by 4 
		for (dbrdset=0;dbrdset<GameConstants.SETS_PER_GAME;dbrdset++) {
			dbrdsx2 = dbrdsx1 + dbrdsetWidth;

			for (dbrdi=0;dbrdi<5;dbrdi++) {
				for (dbrdk=0;dbrdk<2;dbrdk++) {
					int cellWidth = (dbrdsx2 - dbrdsx1) / 5;
					int cellHeight = (dbrdsy2 - dbrdsy1) / 2;
		
					if (gameView.tgame.hit[player][dbrdset][dbrdi][dbrdk] == GameConstants.EMPTY)  app.gc.signPaint.setColor(Color.argb(255,0,0,0));
					else
					if (gameView.tgame.hit[player][dbrdset][dbrdi][dbrdk] == GameConstants.HIT)  app.gc.signPaint.setColor(Color.argb(255,255,255,255));
					else
					if (gameView.tgame.hit[player][dbrdset][dbrdi][dbrdk] == GameConstants.MISS) app.gc.signPaint.setColor(Color.argb(255,50,50,50));

					// Values other than EMPTY, HIT or MISS leave signPaint with whatever colour it
					// last had.
					app.gc.signPaint.setStyle(Paint.Style.FILL);
			
					canvas.drawRect(dbrdsx1 + dbrdi * cellWidth + lineWidth, dbrdsy1 + dbrdk * cellHeight + lineWidth, dbrdsx1 + (dbrdi + 1) * cellWidth - lineWidth, dbrdsy1 + (dbrdk + 1) * cellHeight - lineWidth, app.gc.signPaint);
					if (gameView.tgame.hit[player][dbrdset][dbrdi][dbrdk] == GameConstants.HIT) {
						app.gc.signPaint.setColor(Color.argb(255,100,100,255));
						app.gc.signPaint.setStyle(Paint.Style.STROKE);						
						
						canvas.drawRect(dbrdsx1 + dbrdi * cellWidth + lineWidth, dbrdsy1 + dbrdk * cellHeight + lineWidth, dbrdsx1 + (dbrdi + 1) * cellWidth - lineWidth, dbrdsy1 + (dbrdk + 1) * cellHeight - lineWidth, app.gc.signPaint);

					}	
				}
			}
			// The next set starts one lineWidth to the right of the end of this one.
			dbrdsx1 = dbrdsx2 + lineWidth;
		}
	}	

    /**
     * Draws the title logo with a recurring zoom, centred in the area right of the control-button
     * column and in the upper half, moved down by half a button height. The clock starts at 400 ms
     * and counts down to 0 while the enlarged logo shrinks. It then bounces up to 50 and back to
     * 0, and holds at full size for TIME_BETWEEN_LOGO_ANIMATIONS before phase 0 restarts the
     * cycle.
     */
    private void drawLogo(Canvas canvas, long elapsed) {
    	logoWidth = canvas.getWidth() - app.gc.controlButton[0].width();
    	logoHeight = canvas.getHeight();
    	logoYOffset = app.gc.controlButton[0].height() / 2;
    	
		if (logoPhase==0) {
			preDelta = 400;
			logoPhase=1;
		}
		else
		if (logoPhase==1) {
			preDelta -= elapsed;
			if (preDelta < 0) {
				preDelta = 0;
				logoPhase=2;
			}
		}
		else
		if (logoPhase==2) {
			preDelta += elapsed;
			if (preDelta > 50) {
				preDelta = 50;
				logoPhase = 3;
			}
		}	
		else
		if (logoPhase==3) {
			preDelta -= elapsed;
			if (preDelta < 0) {
				preDelta = 0;
				logoPhase = 4;
			}
		}	
		else
		if (logoPhase==4) {
			preDelta += elapsed;
			if (preDelta > TIME_BETWEEN_LOGO_ANIMATIONS) {
				preDelta = 0;
				logoPhase = 0;
			} 
		}	
		
		if (logoPhase == 4) {
			app.gc.logoPaint.setAlpha(255);
			canvas.drawBitmap(app.gc.logoBitmap, (logoWidth - app.gc.logoBitmap.getWidth()) / 2 + app.gc.controlButton[0].width(), (logoHeight / 2  - app.gc.logoBitmap.getHeight()) / 2 + logoYOffset, app.gc.logoPaint);
		}	
		else {
			// Growth per side from the clock: for preDelta 400 and a logo 100 high, 400 × 100 /
			// 500 = 80, times (ln(400/180 + 1) + 1) ≈ 2.17, gives 174 pixels. preDelta 0 gives 0,
			// the plain size.
			delta = (int) Math.round((float) preDelta * app.gc.logoBitmap.getHeight() / 500.0f * (Math.log(preDelta / 180.0f + 1.0f) + 1.0));
			if (delta < 0) delta = 0;
			// resize
		
			rect1.set(0,0,app.gc.logoBitmap.getWidth() , app.gc.logoBitmap.getHeight());
			// Grows the destination by delta on the left and right, and by delta scaled by
			// height/width on top and bottom, so the logo keeps its proportions around the same
			// centre.
			rect2.set(
							(logoWidth - app.gc.logoBitmap.getWidth()) / 2 	 - delta + app.gc.controlButton[0].width(),
							(logoHeight / 2  - app.gc.logoBitmap.getHeight()) / 2   - delta * app.gc.logoBitmap.getHeight() / app.gc.logoBitmap.getWidth() + logoYOffset,
							(logoWidth - app.gc.logoBitmap.getWidth()) / 2 	 + app.gc.logoBitmap.getWidth()+ delta+ app.gc.controlButton[0].width(),
							(logoHeight / 2  - app.gc.logoBitmap.getHeight()) / 2 + app.gc.logoBitmap.getHeight() + delta * app.gc.logoBitmap.getHeight() / app.gc.logoBitmap.getWidth() + logoYOffset);
			 
			// The logo fades as it grows. The expression reduces to (height - delta/2) × 255 /
			// height, so a logo 100 high with delta 174 gets (100 - 87) × 255 / 100 = 33, and
			// delta 0 gives 255.
			app.gc.logoPaint.setAlpha(  (Math.round(500.0f * app.gc.logoBitmap.getHeight() / 500.0f) - delta / 2 ) * 255 / Math.round(500.0f * app.gc.logoBitmap.getHeight() / 500.0f)  );
			canvas.drawBitmap(app.gc.logoBitmap, rect1, rect2, app.gc.logoPaint);
		}
	}
	
	/**
	 * Paints one frame. It measures the elapsed time, detects size changes, updates the blink
	 * shaders and then draws according to currentStatus. Buffered statuses repaint
	 * app.gc.bufferBitmap only when lastPaintedStatus differs or a change flag is set, then blit
	 * it and draw the animated parts. While app.gc.imagesCreated is false it shows a loading
	 * screen instead.
	 */
	protected void doDraw(Canvas canvas) {
		now = System.currentTimeMillis();

		// The first frame after start or resetTime gets elapsed 0, so animations and physics do
		// not jump by the time spent away.
		if (previousTimestamp == 0) {
			previousTimestamp = now;
			runs = 0;
			averageElapsed = 0;
		}	

		elapsed = now - previousTimestamp;
		previousTimestamp = now;
		
		// When the canvas size differs from the size the images were made for, they are marked as
		// not created and the helper thread is asked to rebuild them; the loading screen shows
		// until then.
		if ( ((canvas.getWidth()!=app.gc.old_width)||(canvas.getHeight()!=app.gc.old_height)) && app.gc.imagesCreated) {
			app.gc.imagesCreated = false;
			app.gameView.helperThread.resize = true;
		}	

		
		// Instantiate temporary variables
		// Optimization to prevent GC
		if (rect1==null) {
			rect1 = new Rect();
		}	

		if (rect2==null) {
			rect2 = new Rect();
		}	
		
		updateShaderPaints(elapsed);
		
		if (app.gc.imagesCreated) 
		{
			// Block Screen when settings are used
		
			if (currentStatus==GameConstants.IN_INTERSTITIAL) {
				// IN_INTERSTITIAL clears the screen; recording it as painted makes the next
				// buffered status repaint its layer.
				app.gc.clear(canvas,canvas.getWidth(),canvas.getHeight(),0,0);
				lastPaintedStatus = currentStatus;
			}
			else
			if (currentStatus == GameConstants.IN_INTRO) {
				// The static parts of the menu are drawn into bufferBitmap only when the status
				// changes or another thread raises one of the change flags. Every frame then blits
				// the buffer and draws only the animated parts on top. The flags are cleared before
				// the repaint, so a change raised during it is painted on the next frame.
				if ((lastPaintedStatus!=currentStatus)||backgroundWasChanged||menuWasChanged) {
					if (backgroundWasChanged) {
						backgroundWasChanged = false;
					}	
					if (menuWasChanged) {
						menuWasChanged = false;
					}	
					app.gc.bufferCanvas.drawBitmap(app.gc.backImage, 0,0,app.gc.cPaint);

					// draw control buttons

					app.gc.bufferCanvas.drawRect(0,0,app.gc.controlButton[0].width(),canvas.getHeight(),app.gc.woodShaderPaint);

					drawControlButtons(app.gc.bufferCanvas);

					app.gc.bufferCanvas.drawBitmap(app.gc.arcadeBitmap,app.gc.gameModeButton[0].left,app.gc.gameModeButton[0].top,app.gc.cPaint);
					app.gc.bufferCanvas.drawBitmap(app.gc.tournamentBitmap,app.gc.gameModeButton[1].left,app.gc.gameModeButton[1].top,app.gc.cPaint);

					lastPaintedStatus = currentStatus;
				}	
				
				canvas.drawBitmap(app.gc.bufferBitmap, 0,0,app.gc.cPaint);
				
				drawControlButtonText(canvas);
				
				// animate arcade button
					
				if ((secondsRun) % 6 == 0) {
					canvas.drawBitmap(app.gc.arcadeGlowBitmap,app.gc.gameModeButton[0].left,app.gc.gameModeButton[0].top,app.gc.cPaint);
				}	

				// animate tournament mode button
				
				if ((secondsRun+3) % 6 == 0) {
					canvas.drawBitmap(app.gc.tournamentGlowBitmap,app.gc.gameModeButton[1].left,app.gc.gameModeButton[1].top,app.gc.cPaint);
				}	

				drawLogo(canvas,elapsed);

				// helperThread.changeBackground works as a handshake. At 1 or more a darkened
				// screen with a blinking loading text is drawn, and after the first such frame 1
				// becomes 2. run turns 2 into 3 at its next pass, so the overlay has been posted
				// before the value reaches 3.
				if (app.gameView.helperThread.changeBackground >= 1) {
					app.gc.darken(canvas, canvas.getWidth(), canvas.getHeight(), 0,0);
			
					// The loading text is centred in the area right of the control-button column.
					sx1 = Math.round( (canvas.getWidth()-app.gc.controlButton[0].width() - app.gc.textPaintinGame.measureText(app.getRString(R.string.loading))) / 2.0f);
					sx1 += app.gc.controlButton[0].width();
					
					sy1 = Math.round((canvas.getHeight() - app.gc.inGameFontSize) / 2);
					sy1 += (app.gc.inGameFontSize / 2);
					canvas.drawText(app.getRString(R.string.loading),sx1 + app.gc.padding,sy1 + app.gc.padding,app.gc.textPaintinGame);
					canvas.drawText(app.getRString(R.string.loading),sx1,sy1,app.gc.textShaderPaint);
					
					if (app.gameView.helperThread.changeBackground == 1) app.gameView.helperThread.changeBackground = 2;
							
				}	
			}
			else
			if ((currentStatus==GameConstants.IN_CONT_ENTRY)||(currentStatus==GameConstants.IN_LEVEL_SELECT)) {

				// The level-select layer is repainted only on entering the status; no change flag
				// exists for it.
				if (lastPaintedStatus!=currentStatus) {
					
					app.gc.bufferCanvas.drawBitmap(app.gc.backImage,0,0,app.gc.cPaint);	

					drawContLevelBackground(app.gc.bufferCanvas);
					
					lastPaintedStatus = currentStatus;
				}
				
				canvas.drawBitmap(app.gc.bufferBitmap, 0,0,app.gc.cPaint);
				
				drawContLevelSelect(canvas);
			}
			else
			if (currentStatus==GameConstants.IN_NAME_ENTRY) {

				if ((lastPaintedStatus != currentStatus)||nameWasChanged) {
					if (nameWasChanged) {
						nameWasChanged = false;
					}
					app.gc.bufferCanvas.drawBitmap(app.gc.backImage, 0,0,app.gc.cPaint);
					drawNameEntryBackground(app.gc.bufferCanvas);
				
					lastPaintedStatus = currentStatus;
				}
				canvas.drawBitmap(app.gc.bufferBitmap, 0,0,app.gc.cPaint);

				drawNameEntry(canvas);
			}
			else
			if (currentStatus==GameConstants.IN_OPTIONS) {
				// The options screen has no buffered layer: backgrounds draws itself each frame,
				// and the prompt is drawn with a shadow in the middle.
				app.gc.backgrounds.draw(canvas);

				innerXOffset = Math.round((canvas.getWidth() - app.gc.levelSelectTextPaint.measureText(app.getRString(R.string.selectBackground))) / 2.0f);
				canvas.drawText(app.getRString(R.string.selectBackground), innerXOffset + app.gc.padding,(canvas.getHeight() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f + app.gc.padding,app.gc.levelSelectTextPaint);
				canvas.drawText(app.getRString(R.string.selectBackground), innerXOffset,(canvas.getHeight() - (app.gc.levelSelectFontMetrics.ascent + app.gc.levelSelectFontMetrics.descent)) / 2.0f,app.gc.levelSelectShaderPaint);
				
				lastPaintedStatus = currentStatus;
			}
			else {
				// Playfield statuses layer the background first, then update physics, then draw
				// the game objects on top.
				drawBackground(canvas);

				// run the physics
				gameView.game.doPhysics(elapsed);

				// Collisions are checked on cgame in the two after-game statuses, whatever the
				// game mode.
				if ((currentStatus == GameConstants.IN_AFTER_GAME1) || (currentStatus == GameConstants.IN_AFTER_GAME2))
					gameView.cgame.checkCollisions();
				
				gameView.game.draw(canvas);
			}	
		}
		else {
			// Images not created, display Android Can 
			
			app.gc.whiten(canvas,canvas.getWidth(),canvas.getHeight(),0,0);
		
			// The loading bitmap is drawn at most as wide as the canvas, centred, with its height
			// scaled to keep its proportions; a 1000 px wide bitmap on a 480 px canvas is drawn
			// 480 wide.
			size = Math.round(canvas.getWidth());
			if (size > app.gc.prilelixBitmap.getWidth())
				size = app.gc.prilelixBitmap.getWidth();

			rect1.set(0,0,app.gc.prilelixBitmap.getWidth() , app.gc.prilelixBitmap.getHeight());
			rect2.set((canvas.getWidth() - size) / 2,canvas.getHeight() / 2 - Math.round((float) size*app.gc.prilelixBitmap.getHeight()/app.gc.prilelixBitmap.getWidth())/2,canvas.getWidth() - (canvas.getWidth() - size)/2,canvas.getHeight() / 2 +Math.round((float) size*app.gc.prilelixBitmap.getHeight()/app.gc.prilelixBitmap.getWidth()) / 2);
			app.gc.loadingPaint.setAlpha(255);

			canvas.drawBitmap(app.gc.prilelixBitmap,rect1,rect2,app.gc.loadingPaint);

			// draw loading bar to show how long it still will take
			
			rect1.set(0,Math.round(canvas.getHeight() * 0.8f) ,canvas.getWidth() - app.gc.loadedWidth(canvas.getWidth()), Math.round(canvas.getHeight() * 0.82f));
			canvas.drawRect(rect1,app.gc.textShaderPaintinGame1);
			
			// -1 matches no status, so whatever status follows the loading screen repaints its
			// buffer with the new images.
			lastPaintedStatus = -1;
		}	
	}	

	/**
	 * Main loop until dropDead. Each pass takes the status snapshot, does the game-side work for
	 * that status, and locks and paints a frame. It then checks for transitions, which it requests
	 * by setting GameConstants.desiredGameStatus and posting app.changeStatus to gameView, never
	 * by writing gameStatus.
	 */
	@Override
	public void run() {
		Canvas canvas;

		gotSurface = false;

		// Main game loop
		while (!dropDead) {
			// A startTimestamp of 0 means the clock was never started.
			if (startTimestamp == 0) {
				resetTime();
			}
			
			// now holds the timestamp set by the last doDraw, so secondsRun lags one frame behind.
			secondsRun = (now - startTimestamp) / 1000;
			
			canvas = null;
			
			currentStatus = GameConstants.gameStatus;

			// Second half of the changeBackground handshake set up in doDraw.
			if (app.gameView.helperThread.changeBackground == 2) app.gameView.helperThread.changeBackground = 3;
				
			// Play frames run only while the game reports itself valid.
			if ((currentStatus == GameConstants.IN_GAME)&&(gameView.game.isValid())) {
				// Without a surface the loop sleeps 100 ms per pass instead of spinning.
				if (!gotSurface) {
					try  {sleep(100);} catch (Exception E) {};
				}	

				// Heat logic runs before the frame is drawn and only while a surface is held, so
				// play does not advance while the view is hidden.
				if ((gotSurface) && (gameView.game.heatActive)) {
					gameView.game.actionHeat();
				}
							
				try {


					// A null canvas means the surface is gone. The holder is fetched again and
					// gameView is registered as its callback, so surface events reach the view;
					// gotSurface false makes the next passes sleep.
					canvas = surfaceHolder.lockCanvas(null);
					if (canvas == null) {
						gotSurface = false;
						surfaceHolder = gameView.getHolder();
						surfaceHolder.addCallback(gameView);
					}
					else {

						// Drawing holds the holder's lock, so code that synchronizes on the same
						// holder cannot run during a frame.
						synchronized (surfaceHolder) {
							gotSurface = true;
							doDraw(canvas);
						}
					}		
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

				// Game-over checks run only after a drawn frame while a heat is active.
				if (gotSurface) {
					if (gameView.game.heatActive) {
						if (GameConstants.gameMode == GameConstants.CONTINUOUS_MODE) {
							// An arcade game ends at MAX_MISSES misses or when no shells are left.
							if ((gameView.game.misses==GameConstants.MAX_MISSES)||(gameView.game.shells==0)) {
		
								// detect Highscore!
								
								if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"GameThread - Game Over - scoredSaved=" + String.valueOf(gameView.cgame.scoreSaved));
								// This branch can be reached on later passes until the posted
								// status change takes effect; scoreSaved limits the score steps to
								// one run. The final score is the level reached, which also
								// becomes the sign's lastScore.
								if (!gameView.cgame.scoreSaved) {
									gameView.cgame.finalScore = gameView.cgame.currentLevel;
									gameView.cgame.lastScore = gameView.cgame.finalScore;

									if (app.highscore.isHighscore(GameConstants.CONT_LEVEL, gameView.cgame.finalScore)) {
										GameConstants.lastScoreWasHighscore = true;
									}
									else {
										GameConstants.lastScoreWasHighscore = false;
									}
									
									app.nameEntered = false; 
								
									gameView.cgame.scoreSaved = true;
									if (GameConstants.SHOW_LOG) Log.i(GameConstants.LOG_NAME,"Highscore: " + gameView.cgame.finalScore);
								}	

								gameView.cgame.toAfterGame();
			
									
								// Status changes go through desiredGameStatus and app.changeStatus
								// posted to the view's thread; this class only reads gameStatus.
								GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME1;

								app.gameView.post(app.changeStatus);
							}	
						} 
						else
						if (GameConstants.gameMode == GameConstants.TOURNAMENT_MODE) {
							if (gameView.tgame.isGameOver()) {
								GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME1;
								app.gameView.post(app.changeStatus);
							}	
						}	
					} 
				}
			}
			else
			if (((currentStatus == GameConstants.IN_INTRO)||
				 (currentStatus == GameConstants.IN_CONT_ENTRY)||
				 (currentStatus == GameConstants.IN_LEVEL_SELECT)||	 
				 (currentStatus == GameConstants.IN_AFTER_GAME1)||
				 (currentStatus == GameConstants.IN_AFTER_GAME2)||	 
				 (currentStatus == GameConstants.IN_NAME_ENTRY)||	 
				 (currentStatus == GameConstants.IN_OPTIONS)||	 
				 (currentStatus == GameConstants.IN_CONT_HIGHSCORE))) {

				if (!gotSurface) {
					try  {sleep(100);} catch (Exception E) {};
				}	

				// After an arcade game, afterGameHeat keeps running during both after-game statuses, but
				// only while a surface is held.
				if (((currentStatus == GameConstants.IN_AFTER_GAME1) ||  (currentStatus == GameConstants.IN_AFTER_GAME2)) && (gotSurface) && (GameConstants.gameMode == GameConstants.CONTINUOUS_MODE)) {
					gameView.cgame.afterGameHeat();
				}	

				try {
					// Same lock, draw and release sequence as for IN_GAME, for every menu and
					// after-game status.
					canvas = surfaceHolder.lockCanvas(null);
					if (canvas == null) {
						gotSurface = false;
						surfaceHolder = gameView.getHolder();
						surfaceHolder.addCallback(gameView);
					}
					else {
						synchronized (surfaceHolder) {
							gotSurface = true;
							doDraw(canvas);
						}
					}		
				} finally {
					// do this in a finally so that if an exception is thrown
					// during the above, we don't leave the Surface in an
					// inconsistent state
					if (canvas != null) {
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}

				// IN_AFTER_GAME1 switches to IN_AFTER_GAME2 once more than three seconds have passed
				// since startTimestamp. The delay is only measured from entering it if resetTime runs
				// then.
				if (secondsRun>3) {
					if (currentStatus==GameConstants.IN_AFTER_GAME1) {
						GameConstants.desiredGameStatus = GameConstants.IN_AFTER_GAME2;
						app.gameView.post(app.changeStatus);
					}	
				}	
			}
		}	
	}	
	/**
	 * Wraps app.showUpdateDialog in a Runnable so it can be posted to another thread's queue;
	 * being an inner class, it also holds a reference to its GameThread.
	 */
	class ShowUpdateDialog implements Runnable {
		Skeet app;
		
		ShowUpdateDialog(Skeet app) {
			this.app = app;
		}
		
		@Override
		public void run() {
			app.showUpdateDialog();
		}	
	}	
		
	/**
	 * Red and blue channels of the cycling text colour used with g; they are declared here but set
	 * by init and changed each frame in drawBackground.
	 */
	private int r;
	private int b;
}
