package com.prilelix.skeet;

/**
 * Holds game state and tuning values as statics shared by the view, the mechanics objects and the
 * threads.
 */
public class GameConstants {

	// *** enable/disable logging of Android Log messages
	public static boolean SHOW_LOG = true;
	
	public static String LOG_NAME = "SKEET";

	// *** Game states
	public static final int NOT_IN_GAME = 0;
	/**
	 * Each state must keep a distinct value, since gameStatus is tested against these with ==.
	 */
	public static final int IN_INTRO = 2;
	public static final int IN_GAME = 3;
	public static final int IN_AFTER_GAME1 = 4;
	public static final int IN_AFTER_GAME2 = 5;
	public static final int IN_NAME_ENTRY = 6;
	public static final int IN_CONT_ENTRY = 7;
	public static final int IN_OPTIONS = 8;
	public static final int IN_INTERSTITIAL = 10;
	public static final int IN_AFTER_GAME3 = 11;
	public static final int IN_LEVEL_SELECT= 12;
	public static final int IN_CONT_HIGHSCORE=13;
	
	public static int gameStatus;
	public static int desiredGameStatus;	// which gamestatus do we want to switch to when fading?
	public static int gameMode;
	
	
	public static boolean lastScoreWasHighscore=false;      // used to determine whether we need a name entry dialog after the finish
	public static boolean rateDialogShown=false;
	public static int rateCounter=0;

	// *** Option states
	public static boolean playMusic;
	public static boolean playSFX;

	// *** Control buttons on the intro screen
	public static final int BUTTON_MUSIC = 1;
	public static final int BUTTON_SFX = 2;
	public static final int BUTTON_ABOUT = 3;
	public static final int BUTTON_MORE_GAMES = 4;
	public static final int BUTTON_OPTIONS = 5;
	/**
	 * Six control buttons sit at indices 0 to 5 of gc.controlButton, and the BUTTON_* values above
	 * pick the entry that triggers each action.
	 */
	public static final int CONTROL_BUTTONS = 6;

	// *** Menu entries
	public static final int MENU_ABOUT = 4;
	public static final int MENU_PRILELIX = 5;
	public static final int MENU_MUSIC = 6;
	public static final int MENU_SFX = 7;
	public static final int MENU_MORE_GAMES = 8;

	// *** Types of things that can be hit
	public static final int SKEET = 0;
	public static final int BALLOON_1 = 1;
	public static final int BALLOON_2 = 2;
	public static final int BALLOON_3_RIGHT = 3;
	public static final int BALLOON_3_LEFT = 4;
	public static final int PLANE_1_RIGHT = 5;
	public static final int PLANE_1_LEFT = 6;
	public static final int PLANE_2_RIGHT = 7;
	public static final int PLANE_2_LEFT = 8;
	public static final int HELICOPTER_RIGHT = 9;
	public static final int HELICOPTER_LEFT = 10;

	// *** GameModi
	public static final int CONTINUOUS_MODE = 1;
	public static final int TOURNAMENT_MODE= 2;

	// *** Constants for startGeneration
	public static boolean startGeneration = false;

	/**
	 * One speed per set, indexed 0 to SETS_PER_GAME-1. It is filled by setTournamentSpeed and is
	 * all zero until then.
	 */
	public static int SET_SPEED[] = new int[GameConstants.SETS_PER_GAME];	// ****Should we really have a fixed speed for every set?
	
	public static final int MAX_MOVING_OBJECTS=10;
	
	public static final int MAX_NUMBER_OF_PLAYERS = 4;
	public static final int MAX_LEVEL = 6;
	public static final int SETS_PER_GAME = 4;
	public static final int SKEETS_PER_SET = 5;
	public static final int START_SHELLS = 4;
	public static final int MAX_SHELLS = 6;
	
	public static final float HIT_FIELD_EXTENSION_X=0.5f;  // the factor the hitRectangle is extended along the x-axis
	public static final float HIT_FIELD_EXTENSION_Y=1f;  // extension factor along the y-axis
	
	public static final int MAX_MISSES = 5;
	
	public static final int NUMBER_OF_HIGHSCORES=10;
	public static final String HIGHSCORE_FILE="skeet_highscores2.txt";
	public static final String GAME_NAME="Skeet";
	public static final int MAX_HIGHSCORE_NAME_LENGTH=20; // maximum length for the textentrydialog
	public static final int MAX_TOURNAMENT_NAME_LENGTH=8;  // maximum number of characters to display for tournament names
	public static final int MAX_TOURNAMENT_LEVEL=4;  // max index for level in tournament
	/**
	 * INITIAL, EMPTY, HIT and MISS are cell markers.
	 */
	public static final int INITIAL=-1; // used to intialize arrays
	public static final int EMPTY=0; // used to intialize arrays
	public static final int HIT=1;
	public static final int MISS=2;
	
	// **** Rules for continuous mode (Reference level)
    public static int MAX_LAUNCH_TIME=5000;  // in ms
    /**
     * These are not final because setContHandicap and setTournamentSpeed overwrite them, and the
     * initial values equal continuous level 0. At every level MIN is below MAX.
     */
    public static int MIN_LAUNCH_TIME=2000;
    public static int MAX_PLANE_LAUNCH_TIME=30000;
    public static int MIN_PLANE_LAUNCH_TIME=20000;
    
    /**
     * Only setTournamentSpeed resets this pair. setContHandicap leaves whatever was last set.
     */
    public static int MAX_PLANE_LAUNCH_TIME_AFTER=3000;
    public static int MIN_PLANE_LAUNCH_TIME_AFTER=1000;
    
    public static int SKEET_BASE_VELOCITY=6000;     // basic velocity for a skeet
    public static int BALLON_BASE_VELOCITY=10000;   //basic velocity for a ballon
    public static int PLANE_BASE_VELOCITY=5000;
    /**
     * Read as a percentage, so it belongs in 0..100.
     */
    public static int VELOCITY_DOUBLE_FACTOR=50; // in % :the chance for velocity to double per generation

	// ****  Generation of Skeets: control variables
	public static int CONT_LEVEL = 0;	// refers to the difficulty level - 0 is originial/easiest where higher numbers equate to higher difficulty
	public static int TOURNAMENT_LEVEL=0; // for tournament mode - different speed, but not stepping up in speed
	public static int CURRENT_NAME=0; // for selecting the player/name in the newNameEntry Dialog
	public static boolean generationDone;	// is the generation process completed (new skeet created, 'finished' state reached for previous ones, etc?

	// **** Player data
	public static boolean[] playerParticipates;      // is player playing?
	public static String[] namePlayer;  // player's name

	// **** Timers
	public static long startTime=0L;	// time at the start of the game (after Name Entry)
	
	// ****  Set a handicap for the user
	
	public static void setContHandicap() {
	    
	    // Maps CONT_LEVEL 0..5 to launch intervals and base velocities. Any other value leaves the
	    // previous settings in place. Both intervals and base velocity values shrink as the level
	    // rises: the skeet value goes from 6000 at level 0 to 750 at level 5.
	    if (CONT_LEVEL==0) {
	        MAX_LAUNCH_TIME=5000;  // in ms
	        MIN_LAUNCH_TIME=2000;
	        MAX_PLANE_LAUNCH_TIME=30000;
	        MIN_PLANE_LAUNCH_TIME=20000;
	        SKEET_BASE_VELOCITY=6000;     // basic velocity for a skeet
	        BALLON_BASE_VELOCITY=10000;   //basic velocity for a ballon
	        PLANE_BASE_VELOCITY=5000;
	        VELOCITY_DOUBLE_FACTOR=50; // in % :the chance for velocity to double per generation
	    }
	    else if (CONT_LEVEL==1) {
            MAX_LAUNCH_TIME=2500;  // in ms
            MIN_LAUNCH_TIME=1000;
            MAX_PLANE_LAUNCH_TIME=22500;
            MIN_PLANE_LAUNCH_TIME=15000;
            SKEET_BASE_VELOCITY=4500;     // basic velocity for a skeet
            BALLON_BASE_VELOCITY=7500;   //basic velocity for a ballon
            PLANE_BASE_VELOCITY=3750;
            VELOCITY_DOUBLE_FACTOR=40; // in % :the chance for velocity to double per generation
        }
        
	    else if (CONT_LEVEL==2) {
            MAX_LAUNCH_TIME=1250;  // in ms
            MIN_LAUNCH_TIME=500;
            MAX_PLANE_LAUNCH_TIME=18000;
            MIN_PLANE_LAUNCH_TIME=10000;
            SKEET_BASE_VELOCITY=3500;     // basic velocity for a skeet
            BALLON_BASE_VELOCITY=6500;   //basic velocity for a ballon
            PLANE_BASE_VELOCITY=2750;
            VELOCITY_DOUBLE_FACTOR=40; // in % :the chance for velocity to double per generation
        }
        
	    else if (CONT_LEVEL==3) {
            // Levels 3 and 4 share the plane and velocity values. They differ only in skeet launch
            // times and the doubling chance.
            MAX_LAUNCH_TIME=1250;  // in ms
            MIN_LAUNCH_TIME=500;
            MAX_PLANE_LAUNCH_TIME=7500;
            MIN_PLANE_LAUNCH_TIME=5000;
            SKEET_BASE_VELOCITY=1500;     // basic velocity for a skeet
            BALLON_BASE_VELOCITY=2500;   //basic velocity for a ballon
            PLANE_BASE_VELOCITY=1250;
            VELOCITY_DOUBLE_FACTOR=35; // in % :the chance for velocity to double per generation
        }
	    
	    else if (CONT_LEVEL==4) {
            MAX_LAUNCH_TIME=800;  // in ms
            MIN_LAUNCH_TIME=300;
            MAX_PLANE_LAUNCH_TIME=7500;
            MIN_PLANE_LAUNCH_TIME=5000;
            SKEET_BASE_VELOCITY=1500;     // basic velocity for a skeet
            BALLON_BASE_VELOCITY=2500;   //basic velocity for a ballon
            PLANE_BASE_VELOCITY=1250;
            VELOCITY_DOUBLE_FACTOR=30; // in % :the chance for velocity to double per generation
        }
        
	    else if (CONT_LEVEL==5) {
            MAX_LAUNCH_TIME=625;  // in ms
            MIN_LAUNCH_TIME=250;
            MAX_PLANE_LAUNCH_TIME=3750;
            MIN_PLANE_LAUNCH_TIME=2500;
            SKEET_BASE_VELOCITY=750;     // basic velocity for a skeet
            BALLON_BASE_VELOCITY=1250;   //basic velocity for a ballon
            PLANE_BASE_VELOCITY=625;
            VELOCITY_DOUBLE_FACTOR=25; // in % :the chance for velocity to double per generation
        }
	    
	}
	    
	// ****  setup speeds for easy, medium, hard and pro tournament settings ****/
	
	public static void setTournamentSpeed() {
	    
        // Starts from the continuous level 0 values, including the _AFTER pair, so a previously
        // chosen continuous level does not carry into the tournament.
        MAX_LAUNCH_TIME=5000;   // using the values from continuous as a starting point
        MIN_LAUNCH_TIME=2000;
        MAX_PLANE_LAUNCH_TIME=30000;
        MIN_PLANE_LAUNCH_TIME=20000;
        MAX_PLANE_LAUNCH_TIME_AFTER=3000;
        MIN_PLANE_LAUNCH_TIME_AFTER=1000;
        SKEET_BASE_VELOCITY=6000;     // basic velocity for a skeet
        BALLON_BASE_VELOCITY=10000;   //basic velocity for a ballon
        PLANE_BASE_VELOCITY=5000;
        VELOCITY_DOUBLE_FACTOR=50; // in % :the chance for velocity to double per generation

        // Per-set speeds rise through a game. A TOURNAMENT_LEVEL outside 0..3 keeps the previous
        // SET_SPEED entries.
        if (TOURNAMENT_LEVEL==0) { // Easy
            SET_SPEED[0]=10;
            SET_SPEED[1]=25;
            SET_SPEED[2]=35;
            SET_SPEED[3]=60;
    	  
        }
	    
        else if (TOURNAMENT_LEVEL==1) { // Medium
            SET_SPEED[0]=60;
            SET_SPEED[1]=90;
            SET_SPEED[2]=120;
            SET_SPEED[3]=150;
        }
        
        else if (TOURNAMENT_LEVEL==2) { // Hard
            SET_SPEED[0]=100;
            SET_SPEED[1]=150;
            SET_SPEED[2]=200;
            SET_SPEED[3]=250;
        }
        
        else if (TOURNAMENT_LEVEL==3) { // Pro
            SET_SPEED[0]=200;
            SET_SPEED[1]=250;
            SET_SPEED[2]=300;
            SET_SPEED[3]=350;
        }
	}
		  
  /**
   * Pads to two digits: 7 gives "07" and 42 stays "42", while 123 keeps all three digits.
   */
  public static final String str2(long what) {
    return (what < 10 ? "0" : "") + what;
  }
  
  // ****   Converts a long (in miliseconds) to a String containing hh:mm:ss
  
  public static String timeToString(long timeInMS) {
    // Expects a non-negative duration. Example: 3723500 ms is 3723 s, giving 01:02:03. Hours do
    // not wrap at 24, so 100 hours shows as 100:00:00.
    long totalSeconds = timeInMS / 1000;
    long seconds = totalSeconds % 60;
    long minutes = (totalSeconds / 60) % 60;
    long hours = totalSeconds / 3600;
    
    return str2(hours) + ":" + str2(minutes) + ":" + str2(seconds);
  }
  
  // ****   Numbers of background pics
  
  public static int backgroundPic=1;
  
}
