package com.prilelix.skeet;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Date;

/**
 * View that takes the touch input for the Skeet game and holds the game, helper and sound threads.
 * Most of the game logic is done by the GameMechanics objects.
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback, Thread.UncaughtExceptionHandler {

  /**
   * This is the object for continuous mode.
   */
  public ContinuousMechanics cgame;

  /**
   * This is the object for tournament mode.
   */
  public TournamentMechanics tgame;
  
  /**
   * the current mechanics object - set to point to either cgame or tgame depending on game mode
   * defined public for simple access from other classes
   */
  public GameMechanics game;

  /** The thread that actually draws the animation */
  public GameThread gameThread;
  
  /** the helper thread used mainly for partial UI updates*/
  public HelperThread helperThread;
  
  /** the helper thread used for sound */
  public SoundThread soundThread;
  

  /** Handle to the application context, used to e.g. fetch Drawables. */
  private Skeet application;
  
  /** Date/Time: used to calculate time from a specific moment */
  Date date = new Date();

  /** Current time */
  long time = date.getTime();
  
  // *** variables to determine buttons hit
  private boolean contButtonHit;
  private int buttonIndex; // used as loop var for determining the hit button in contEntry- don't have those 'magic letters' like i,j,k etc
  private int controlButtonIndex; // used as loop var for determining the hit control buttons



  public GameView(Context context, Skeet skeetApp) {
    super(context);
    // Assigned before init because startThreads reads application.gc.
    application = skeetApp;
    init(skeetApp);

  }

  /**
   * Saves game state so that the user does not lose anything if the game
   * process is killed while we are in the background.
   *
   * @return a Bundle with this view's state
   */
  public Bundle saveState() {
    // Only the bundle for the current mode is stored, under "cgame" or "tgame".
    Bundle map = new Bundle();
    if (GameConstants.gameMode==GameConstants.CONTINUOUS_MODE) {
      map.putBundle("cgame", cgame.saveState());
    } else map.putBundle("tgame", tgame.saveState());

    return map;
  }

  /**
   * Restores game state from the indicated Bundle. Typically called when the
   * Activity is being restored after having been previously destroyed.
   *
   * @param map
   *          Bundle containing the game state
   */
  public void restoreState(Bundle map) {
        Log.i(GameConstants.LOG_NAME, "Restoring the GameView");
    
        // The bundle is chosen by gameMode, so gameMode must already hold its value from save
        // time. Otherwise the other key is read and getBundle returns null.
        if (GameConstants.gameMode==GameConstants.CONTINUOUS_MODE) {
            cgame.restoreState(map.getBundle("cgame"), application.gc);
            game=cgame;
        }
        else {
            tgame.restoreState(map.getBundle("tgame"), application.gc);
            game=tgame;
        }
        
        
  }
  
  /*
   * Callback invoked when the size of the Surface has changed.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    // synchronized to make sure these all change atomically
    synchronized (holder) {
      // The helper thread receives the size and the current game together under the holder lock,
      // and resize signals the change.
      helperThread.width = width;
      helperThread.height = height;
      helperThread.game = this.game;
      helperThread.resize = true;
      
      // Width and height are static in GameMechanics, so this resizes the other mode's object as
      // well.
      game.resize(width, height);
    }
   
    Log.i(GameConstants.LOG_NAME,"Surface Holder Size Change - Done. Game was resized. gameIsValid="+ String.valueOf(game.isValid()));
    
  }

  /*
   * Callback invoked when the Surface has been created and is ready to be used.
   */
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // start the thread here so that we don't busy-wait in run()
    // waiting for the surface to be created
    
    Log.i(GameConstants.LOG_NAME,"Surface Created - Starting the game thread");

    // Set before the start attempt. startThreads starts the thread only when this is true, so
    // whichever of the two runs later starts it.
    application.gc.surfaceExists = true;

    // A finished thread is not alive either, and starting it again throws; that exception is
    // caught and logged here.
    if (!(gameThread.isAlive())) {
        try {
            gameThread.start();
          } catch (Exception e) {
            Log.e(GameConstants.LOG_NAME, "Exception in starting the GameThread from SurfaceCreated");
            Log.e(GameConstants.LOG_NAME, e.toString());
          }
      
    } else {
        Log.i(GameConstants.LOG_NAME,"Surface Created - Found GameThread to be alive already");
    }
    
    requestFocus();
  }

  /*
   * Callback invoked when the Surface has been destroyed. Nothing to do here.
   */
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

  }

  
  public void destroy() {
    application = null;
  }

  /**
   * Stop just the game thread and wait for it to finish.
   */
  public void stopGameThread() {
    boolean retry = true;
    // Sets the stop flag, then joins. An interrupt during join is swallowed and the join retried,
    // so this blocks until the thread ends.
    if (gameThread != null) gameThread.dropDead = true;

    while (retry) {
      try {
        gameThread.join();
        retry = false;
      } catch (InterruptedException e) {
        retry = true;
      }
    }

  }
  
  /*
   * Stops the game, helper and sound threads and waits for each of them to finish.
   */
  public void stopThreads() {
    // Stops game, helper and sound in turn, each joined before the next is signalled.
    boolean retry = true;
    if (gameThread != null) gameThread.dropDead = true;

    while (retry) {
      try {
        gameThread.join();
        retry = false;
      } catch (InterruptedException e) {
        retry = true;
      }
    }

    if (helperThread != null) helperThread.dropDead = true;

    retry = true;
    while (retry) {
      try {
        helperThread.join();
        retry = false;
      } catch (InterruptedException e) {
        retry = true;
      }
    }
    
       
    if (soundThread != null) soundThread.dropDead = true;

    retry = true;
    while (retry) {
        try {
          soundThread.join();
          retry = false;
        } catch (InterruptedException e) {
          retry = true;
        }
      }
    

    Log.i(GameConstants.LOG_NAME,"stopThreads() executed");
    
   
  }
  

  /**
   * Switches the music on or off, from the intro's music button or the options menu.
   */
  public void switchMusic() {
      GameConstants.playMusic=!GameConstants.playMusic;
      // Turning music on in the intro starts the welcome sound. Turning it off, or
      // on in any other state, stops all sounds.
      if (GameConstants.playMusic&&GameConstants.gameStatus==GameConstants.IN_INTRO)
          (application.gc).playWelcomeSound=true;
      else (application.gc).stopAllSounds=true;
      // Keeps the menu check mark in step with the toggle. The menu may not exist
      // yet.
      if (application.musicMenu!=null) application.musicMenu.setChecked(GameConstants.playMusic);
      (application.gc).playClickSound=true;
      (application.gameView.gameThread).menuWasChanged=true;
  }

  /**
   * Switches the sound effects on or off, from the intro's sound button or the options menu.
   */
  public void switchSFX() {
      GameConstants.playSFX=!GameConstants.playSFX;
      if (application.sfxMenu!=null) application.sfxMenu.setChecked(GameConstants.playSFX);
      (application.gc).playClickSound=true;
      (application.gameView.gameThread).menuWasChanged=true;
  }

  /**
   * look if any controlButton has been hit and if so, execute the corresponding action.
   * 
   */
  
  private boolean controlButtonHit(float eventX, float eventY) {
      // Index 0 matches no case, so a touch there only reaches the column test below.
      for (controlButtonIndex=0; controlButtonIndex<GameConstants.CONTROL_BUTTONS;controlButtonIndex++) {
          if ((application.gc.controlButton[controlButtonIndex]).contains(Math.round(eventX), Math.round(eventY))) {
              switch (controlButtonIndex) {
                  case GameConstants.BUTTON_MUSIC:
                      switchMusic();
                         return true;               
                  case GameConstants.BUTTON_SFX:
                      switchSFX();
                         return true;
                  case GameConstants.BUTTON_ABOUT:
                      application.showAbout();
                         return true;
                  case GameConstants.BUTTON_MORE_GAMES:
                      application.showMoreGames();
                         return true; 
                  case GameConstants.BUTTON_OPTIONS:
                      application.showOptionsDialog();
                         (application.gc).playClickSound=true;
                         return true;
                  }
          }
          
      }
      // Entry 0's width marks the column holding the control buttons; a touch within it counts
      // as handled.
      return (eventX<(application.gc.controlButton[0]).width());
  }
    
    

  
  /**
   * Handles the touch input depending on the current game status.
   * 
   * @see android.view.View#onTouchEvent(android.view.MotionEvent)
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    float eventX = event.getX();
    float eventY = event.getY();

    // Touches are consumed and ignored until the images exist.
    if (!(this.application.gc.imagesCreated)) {
      return true;
    }
    // Shots fire on touch down, while screen navigation acts on touch up.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // isValid guards against a zero screen size before the first surfaceChanged.
      if ((GameConstants.gameStatus == GameConstants.IN_GAME||GameConstants.gameStatus==GameConstants.IN_AFTER_GAME1) && game.isValid()) {
          game.actionShot((int) eventX, (int) eventY);
      }
      return true;
    }
    
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (GameConstants.gameStatus == GameConstants.IN_INTRO) {
          
          if (controlButtonHit(eventX, eventY))
              return true;  // Control buttons
          else if ((application.gc.gameModeButton)[0].contains(Math.round(eventX), Math.round(eventY))) { 
              this.application.toContNameEntry();
          }  
          
          else if ((application.gc.gameModeButton)[1].contains(Math.round(eventX), Math.round(eventY))) {
            this.application.toNameEntry();
          }
      }
      
      else if (GameConstants.gameStatus == GameConstants.IN_AFTER_GAME2) {
          this.application.toGame(GameConstants.gameMode);
      }
      else if (GameConstants.gameStatus== GameConstants.IN_CONT_HIGHSCORE) {
          this.application.toGame(GameConstants.CONTINUOUS_MODE);
      }
      
      
      else if (GameConstants.gameStatus==GameConstants.IN_CONT_ENTRY){
          contButtonHit=false;
          // The loop stops after the first matching level button. That index becomes CONT_LEVEL
          // and the handicap is applied before leaving the screen.
          for (buttonIndex=0;buttonIndex<GameConstants.MAX_LEVEL&&!contButtonHit;buttonIndex++) {
              if ((application.gc.contLevelButton[buttonIndex]).contains(Math.round(eventX), Math.round(eventY))) {
                  GameConstants.CONT_LEVEL=buttonIndex;
                  GameConstants.setContHandicap();
                  contButtonHit=true;
              }
            }
          // A tap outside all six level buttons only plays the conflict sound and stays on this
          // screen.
          if (contButtonHit) {
              application.toContHighscore();
          }
          else application.gc.playConflictSound=true;
          
      }

      else if (GameConstants.gameStatus==GameConstants.IN_LEVEL_SELECT) {
          contButtonHit=false;
          for (buttonIndex=0;buttonIndex<GameConstants.MAX_LEVEL&&!contButtonHit;buttonIndex++) {
              if ((application.gc.contLevelButton[buttonIndex]).contains(Math.round(eventX), Math.round(eventY))) {
                  // The same level button rectangles serve the tournament level choice.
                  GameConstants.TOURNAMENT_LEVEL=buttonIndex;
                  GameConstants.setTournamentSpeed();
                  contButtonHit=true;
              }
            }
          if (contButtonHit) {
              application.toGame(GameConstants.TOURNAMENT_MODE);
          }
        else application.gc.playConflictSound=true;
      }
      
      else if (GameConstants.gameStatus==GameConstants.IN_NAME_ENTRY) {
          contButtonHit=false;
          // The toggle button and the name field are both tested for the same index, and the loop
          // ends after the first index with any hit.
          for (buttonIndex=0;buttonIndex<GameConstants.MAX_NUMBER_OF_PLAYERS&&!contButtonHit;buttonIndex++) {
              if ((application.gc.nameEntryButton[buttonIndex]).contains(Math.round(eventX), Math.round(eventY))) {
                  GameConstants.playerParticipates[buttonIndex] = !GameConstants.playerParticipates[buttonIndex];
                  contButtonHit=true;
                  application.gc.playClickSound=true;
              } 
              
              if ((application.gc.nameEntryField[buttonIndex]).contains(Math.round(eventX), Math.round(eventY))) {
                  contButtonHit=true;
                  application.gc.playClickSound=true;
                  GameConstants.CURRENT_NAME=buttonIndex;
                  this.application.showTextEntryDialog(GameConstants.namePlayer[buttonIndex], buttonIndex, false);
              }
          }
          
          // OK is tested independently of the player buttons and leads to level selection.
          if ((application.gc.okButton).contains(Math.round(eventX), Math.round(eventY))) {
              application.toLevelSelect();
          }
          
      } // nameEntry
      
      
      
      else if (GameConstants.gameStatus==GameConstants.IN_OPTIONS) { // tapping on the options screen gets you to the intro
          
          // Top-left picks 1, top-right 2, bottom-left 3 and bottom-right 4.
          if (eventX<(getWidth()/2)) { // the quarter of the screen that was hit selects the background picture
              if (eventY<getHeight()/2) {
                  GameConstants.backgroundPic=1;
              } else {
                  GameConstants.backgroundPic=3;
              }
            } else {
                if (eventY<getHeight()/2) {
                    GameConstants.backgroundPic=2;
                } else {
                    GameConstants.backgroundPic=4;
                }
              }
          
          // The scenario is applied before returning to the intro.
          this.application.actionScenarioSelection();
          this.application.toIntro();
       }
 
      return true;
    }

    // Other actions, such as moves, are not consumed.
    return false;
  }

  /**
   * To pause the game process, if the application is
   * for example moved to the background.
   */
  public void pauseGame() {
      if (GameConstants.gameStatus == GameConstants.IN_GAME) {
        // With heat disarmed, the next tap after resuming re-arms instead of firing.
        game.heatActive=false;
      }
  }

  /**
   * Starts the game in the given mode, selecting the corresponding mechanics object.
   */

  public void startGame(int gameModus) {
    // gameMode is set first because saveState and restoreState choose the bundle from it.
    GameConstants.gameMode=gameModus;
    if (GameConstants.gameMode==GameConstants.CONTINUOUS_MODE) {
        game=cgame;
    }
    else game=tgame;
    game.startGame();
  }

  /**
   * Creates the game mechanics objects and starts the threads.
   */
  public void init(Skeet skeetApp) {
    // Runs from the constructor, when the view has no size yet, so both mechanics start at width
    // and height 0 and stay invalid until surfaceChanged.
    tgame = new TournamentMechanics();
    tgame.init(getWidth(),getHeight(), skeetApp.gc);
    // initialize GameMechanics with Height and Width
    cgame = new ContinuousMechanics();
    cgame.init(getWidth(),getHeight(), skeetApp.gc);
    game=cgame; // use continuous mode as default
    
    startThreads(skeetApp);
  }

  public void restart() {
  }

  
    /**
     * This method is called, when the application is either starting up or when returning from the background.
     * It creates the gameThread, the helperThread and the soundThread if they are not alive, otherwise it
     * hands the current references to the running threads.
     */
	public void startThreads(Skeet skeetApp) {
	    
	    // A finished thread cannot be restarted, so a new object replaces it.
	    if ((gameThread==null)||!(gameThread.isAlive())) {
            
            gameThread = new GameThread();
    
            // The thread is always set up for continuous mode here, whatever gameMode holds.
            gameThread.init(getWidth(),getHeight(),GameConstants.CONTINUOUS_MODE);
            gameThread.dropDead = false;
            gameThread.app = skeetApp;
            gameThread.gameView=this;
            
            
            gameThread.surfaceHolder = getHolder();
            gameThread.surfaceHolder.addCallback(this);
                 
            // Heat stays armed on the after-game screens and is cleared otherwise.
            if ((GameConstants.gameStatus != GameConstants.IN_AFTER_GAME1) && (GameConstants.gameStatus != GameConstants.IN_AFTER_GAME2)) {
                game.heatActive = false;
            }
    
            // Without a surface yet, surfaceCreated starts the thread later.
            if (application.gc.surfaceExists) {
                try {
                    gameThread.start();
                    Log.i(GameConstants.LOG_NAME,"GameThread started");
                  } catch (Exception e) {
                    Log.i(GameConstants.LOG_NAME,"gameThread start has thrown an exception");
                  }
            } else {
                Log.i(GameConstants.LOG_NAME,"Surface does not exist yet");
              }
	    } else {
	        // Clearing dropDead revives a thread that was told to stop but has not exited yet.
	        gameThread.dropDead = false;
	        gameThread.app = skeetApp;
	        gameThread.gameView=this;
	        gameThread.surfaceHolder = getHolder();
	        gameThread.surfaceHolder.addCallback(this);
	        }
           	    
            
            if (helperThread==null||!(helperThread.isAlive())) {
                helperThread = new HelperThread();
    
                helperThread.dropDead = false; // do NOT set this in the init method, as this is called repeatedly when surface is destroyed(=> thread would immediately die)
                helperThread.app = skeetApp;
                helperThread.gc=skeetApp.gc;
                try {
                    helperThread.start();
                    if (GameConstants.SHOW_LOG)Log.i(GameConstants.LOG_NAME,"HelperThread started");
                } catch (Exception e) {
                    Log.e(GameConstants.LOG_NAME,"helperThread start has thrown an exception");
                }
            } else {
                helperThread.dropDead = false; // do NOT set this in the init method, as this is called repeatedly when surface is destroyed(=> thread would immediately die)
                helperThread.app = skeetApp;
                helperThread.gc=skeetApp.gc;
            }
            
          
            if (soundThread==null||!(soundThread.isAlive())) {
                soundThread = new SoundThread(skeetApp, skeetApp.storage, skeetApp.getRString(R.string.serverAppName), skeetApp.checkUpdate);
    
                soundThread.dropDead = false;// do NOT set this in the init method, as this is called repeatedly when surface is destroyed(=> thread would immediately die)
                soundThread.gc=skeetApp.gc; // gc contains all gameConstants that aren't game/gameStatus dependent
                soundThread.setPriority(Thread.NORM_PRIORITY);
                try {
                    soundThread.start();
                    Log.i(GameConstants.LOG_NAME,"soundThread started");
                } catch (Exception e) {
                  Log.i(GameConstants.LOG_NAME,"soundThread start has thrown an exception");
                }
                
            } else {
                soundThread.dropDead = false;// do NOT set this in the init method, as this is called repeatedly when surface is destroyed(=> thread would immediately die)
                soundThread.gc=skeetApp.gc;
              }
          
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Regains focus whenever visibility changes, as surfaceCreated also does.
        requestFocus();
    }

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only logs the throwable. Nothing is stopped or restarted here.
		Log.e(GameConstants.LOG_NAME, "Uncaught Exception in a Thread: " + ex.toString());
	}
  
}
