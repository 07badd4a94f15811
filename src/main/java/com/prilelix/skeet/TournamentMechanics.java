/*
 * Runs a turn-based skeet tournament. Each participating player in turn shoots one set of five
 * heats, and each heat launches two skeets from opposite sides. init must run before startGame or
 * restoreState, because it allocates the random source and the hit and score arrays that they
 * fill. actionHeat launches skeets on a timer, checkHits and doPhysics record each skeet's outcome
 * in hit, and startNextHeat and nextSet move the turn forward until isGameOver tallies the scores.
 */
package com.prilelix.skeet;

import android.graphics.Canvas;
import android.os.Bundle;

import java.util.Random;

public class TournamentMechanics extends GameMechanics {
private Random random;

private int x_start;
private int x_target;
private int y_start;
private int y_target;
private int velocity;
private MovingObject skeet1;
private MovingObject skeet2;
private long now;
private float speedFactor;
/**
 * Indexed as [player][set][heat][skeet]; each cell is EMPTY while pending, HIT when hit and MISS
 * when the skeet left unexploded.
 */
public int[][][][] hit;
/**
 * Per-player count of HIT cells; isGameOver rebuilds it from hit rather than adding to it during
 * play.
 */
public int[] score;
/**
 * Absolute time in milliseconds for the next launch; 0 means a new delay must be drawn.
 */
private long nextSkeetLaunch;
/**
 * Rises by one per launched skeet, so both the launch delays and the skeet speeds shrink within a
 * set.
 */
public int currentLevel;
/**
 * Flipped before each launch, so the two skeets of a heat always come from opposite sides.
 */
private boolean lastSkeetWasLeft;
/**
 * Reusable key buffer shared by saveState and restoreState so both build identical
 * "hit{player}-{set}-{heat}-{skeet}" keys.
 */
String keyName;
public int currentSet;
public int currentPlayer;
public int heatNumber;
public int currentSkeet;
/**
 * Fields rather than locals serve as loop indices for the tally in isGameOver.
 */
private int scorePlayerIndex;
private int scoreSetIndex;
private int scoreShotIndex;

@Override
public Bundle saveState() {
         Bundle result;
        result = new Bundle();
        result.putBoolean("skeet1Valid", (skeet1 != null));
        result.putBoolean("skeet2Valid", (skeet2 != null));
        if (skeet1 != null)
            result.putBundle("skeet1", skeet1.saveState());
        if (skeet2 != null)
            result.putBundle("skeet2", skeet2.saveState());
        result.putInt("currentLevel", currentLevel);
        result.putInt("shells",shells);
        result.putInt("misses",misses);
        result.putInt("finalScore",finalScore);
        result.putInt("heatNumber",heatNumber);
        result.putInt("currentPlayer",currentPlayer);
        result.putInt("currentSet",currentSet);
        result.putInt("currentSkeet",currentSkeet);
        result.putBoolean("lastSkeetWasLeft",lastSkeetWasLeft);
        for (int i=0;i<GameConstants.MAX_NUMBER_OF_PLAYERS;i++) {
            result.putInt("score"+String.valueOf(i),score[i]);
            for (int j=0;j<GameConstants.SETS_PER_GAME;j++)
                for (int k=0;k<5;k++)
                    for (int l=0;l<2;l++) {
                        // For example, player 1, set 2, heat 4, second skeet gives "hit1-2-4-1".
                        keyName="hit"+String.valueOf(i)+"-"+String.valueOf(j)+"-"+String.valueOf(k)+"-"+String.valueOf(l);
                        result.putInt(keyName,hit[i][j][k][l]);
                    }
        }
        return result;
}

@Override
public void restoreState(Bundle input, GraphicsConstants gc) {
    // Resets everything first so the values read below overwrite fresh defaults.
    startGame();
    
        boolean skeet1Valid;
        boolean skeet2Valid;
        skeet1Valid = input.getBoolean("skeet1Valid");
        skeet2Valid = input.getBoolean("skeet2Valid");
        if (skeet1Valid)
        {
            skeet1 = new MovingObject();
            skeet1.restoreState(input.getBundle("skeet1"), gc);
        }
        else
            skeet1 = null;
        if (skeet2Valid)
        {
            skeet2 = new MovingObject();
            skeet2.restoreState(input.getBundle("skeet2"), gc);
        }
        else
            skeet2 = null;
        currentLevel = input.getInt("currentLevel");
        // Bundles without the key get 4 shells.
        shells = input.getInt("shells", 4);
        misses = input.getInt("misses",0);
        finalScore=input.getInt("finalScore",0);
        heatNumber=input.getInt("heatNumber");
        currentPlayer=input.getInt("currentPlayer");
        currentSet=input.getInt("currentSet");
        currentSkeet=input.getInt("currentSkeet");
        lastSkeetWasLeft=input.getBoolean("lastSkeetWasLeft");
        for (int i=0;i<GameConstants.MAX_NUMBER_OF_PLAYERS;i++) {
            score[i]=input.getInt("score" + String.valueOf(i),0);
            for (int j=0;j<GameConstants.SETS_PER_GAME;j++)
                for (int k=0;k<5;k++)
                    for (int l=0;l<2;l++) {
                        keyName="hit"+String.valueOf(i)+"-"+String.valueOf(j)+"-"+String.valueOf(k)+"-"+String.valueOf(l);
                        hit[i][j][k][l]=input.getInt(keyName);
                    }
        }
        // Leaves play paused after a restore; actionHeat and doPhysics do nothing until heatActive
        // is set again.
        heatActive=false;

}

@Override
public void startGame()
{
    int i;
    int j;
    int k;
    super.startGame();
    currentPlayer=0;
    // The first set goes to the first participant
    while ((currentPlayer<3) && (!GameConstants.playerParticipates[currentPlayer])) currentPlayer++;
    currentSet=0;
    skeet1=null;skeet2=null;
    for (i=0;i<GameConstants.MAX_NUMBER_OF_PLAYERS;i++) {
        score[i]=0;
        for (j = 0; j < GameConstants.SETS_PER_GAME; j++)
            for (k = 0; k < 5; k++) {
                hit[i][j][k][0]=GameConstants.EMPTY;hit[i][j][k][1]=GameConstants.EMPTY;
            }
    }
    startNextSet();

}

private void startNextSet()
{
    nextSkeetLaunch=0;
    currentSkeet=0;
    heatNumber = 0;
    reload(2);
    // Each set starts from its own configured level, which undoes the increments from the previous
    // set.
    currentLevel= GameConstants.SET_SPEED[currentSet];
    heatActive=false;
}

public  boolean isGameOver()
{
    // Scores are recounted from scratch on every call once all sets are done, so repeated calls
    // give the same totals.
    if (currentSet >= GameConstants.SETS_PER_GAME) {
        //Berechne Score
        for (scorePlayerIndex = 0; scorePlayerIndex < GameConstants.MAX_NUMBER_OF_PLAYERS; scorePlayerIndex++) {
            score[scorePlayerIndex] = 0;
            for (scoreSetIndex = 0; scoreSetIndex < GameConstants.SETS_PER_GAME; scoreSetIndex++)
                for (scoreShotIndex = 0; scoreShotIndex < 5; scoreShotIndex++) {
                    if (hit[scorePlayerIndex][scoreSetIndex][scoreShotIndex][0]==GameConstants.HIT)
                        score[scorePlayerIndex]++;
                    if (hit[scorePlayerIndex][scoreSetIndex][scoreShotIndex][1]==GameConstants.HIT)
                        score[scorePlayerIndex]++;
                }
        }
        return (true);
    }
    else
        return (false);
 }

 private boolean nextSet()
{
    boolean found;
    boolean gameOver;
    found=false;
    // Requests garbage collection between turns.
    System.gc();
    gameOver=false;
    while (!found) {
        currentPlayer++;
        // Wrapping past the last player starts the next set for player 0.
        if (currentPlayer>=GameConstants.MAX_NUMBER_OF_PLAYERS) {
            currentPlayer = 0;
            currentSet++;
        }
        // Once currentSet passes the last set the loop accepts any player and stops, so it ends
        // even if nobody participates.
        if ((currentSet<GameConstants.SETS_PER_GAME) && (!GameConstants.playerParticipates[currentPlayer]))
            continue;
        found=true;
    }
    if (currentSet>=GameConstants.SETS_PER_GAME)
        gameOver=true;
    if (!gameOver)
        startNextSet();
    return (gameOver);
}

private void startNextHeat() {
	// Acts only after two skeets were launched and both have been removed.
	if ((skeet1==null) && (skeet2==null) && (currentSkeet>=2) && (heatNumber<5)) {
        heatNumber++;
        if (heatNumber<5) {
            currentSkeet = 0;
            nextSkeetLaunch = 0;
            reload(2);
            // actionHeat flips this before launching, so a random false makes the first skeet come
            // from the left.
            if (random.nextInt(2) != 1)
                lastSkeetWasLeft = false;
            else
                lastSkeetWasLeft = true;
        }
        else
            nextSet();
	}
}

@Override
public void actionHeat() {
	if ((!gc.imagesCreated) || (!heatActive))
		return;
	now = System.currentTimeMillis();
    speedFactor=(float)GameConstants.VELOCITY_DOUBLE_FACTOR/(GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
    if (currentSkeet<2) {
        // Right after a reset nextSkeetLaunch is 0, so the first skeet of a heat launches on the
        // first tick and only the second waits.
        if (nextSkeetLaunch<now) {
            lastSkeetWasLeft=!lastSkeetWasLeft;
            addSkeet(lastSkeetWasLeft);
            currentLevel ++;
            nextSkeetLaunch=0; // Damit die nächste Wartezeit bestimmt wird.
        }
        if (nextSkeetLaunch==0) {
            // Draws a delay from MIN_LAUNCH_TIME up to but not including MAX_LAUNCH_TIME and
            // scales it by speedFactor; with a factor of 10 and level 10, speedFactor is 0.5 and
            // the wait halves.
            nextSkeetLaunch=(GameConstants.MIN_LAUNCH_TIME + random.nextInt(GameConstants.MAX_LAUNCH_TIME-GameConstants.MIN_LAUNCH_TIME));
            nextSkeetLaunch=Math.round(nextSkeetLaunch*speedFactor);
            nextSkeetLaunch=System.currentTimeMillis()+nextSkeetLaunch;
        }
    }
	else
		startNextHeat();
}

@Override
public void addSkeet(boolean fromLeft) {
	// Integer division uses the same factor as speedFactor, so the base velocity falls by that
	// ratio as the level rises.
	velocity=(GameConstants.SKEET_BASE_VELOCITY*GameConstants.VELOCITY_DOUBLE_FACTOR)/(GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
	// Starts in the lower half of the canvas and aims into the upper half, so each skeet travels
	// upward.
	y_start = height / 2 + random.nextInt(height / 2);
	y_target = random.nextInt(height / 2);
	if (fromLeft) {
		// Starts one bitmap width off the screen so the skeet enters from the edge.
		x_start = -gc.objectBitmap[GameConstants.SKEET].getWidth();
		x_target = width;
	} else {
		x_target = -gc.objectBitmap[GameConstants.SKEET].getWidth();
        x_start = width;
		}
	// The first launch of a heat fills skeet1 and the second fills skeet2, which matches skeet
	// index 0 and 1 in hit.
	if (currentSkeet == 0)
		skeet1 = new MovingObject(x_start, y_start,x_target, y_target, velocity, 400, GameConstants.SKEET,random.nextInt(3), gc);
    else
        skeet2 = new MovingObject(x_start, y_start,x_target, y_target,velocity, 400, GameConstants.SKEET,random.nextInt(3), gc);
    currentSkeet++;

	}

@Override
public void init(int newWidth, int newHeight, GraphicsConstants newGc) {
    super.init(newWidth, newHeight, newGc);
    currentSkeet = 0;
    heatNumber = 0;
    currentPlayer=0;
    currentSet=0;
   
    random = new Random();
    random.setSeed(System.currentTimeMillis());
    hit=new int[GameConstants.MAX_NUMBER_OF_PLAYERS][GameConstants.SETS_PER_GAME][5][2];
    score=new int[GameConstants.MAX_NUMBER_OF_PLAYERS];
    }

@Override
boolean checkHits(int x,int y) {
	if ((skeet1!=null) &&(skeet1.wasHit(x,y)))
	{
		hit[currentPlayer][currentSet][heatNumber][0]=GameConstants.HIT;
		}
	if ((skeet2!=null) && (skeet2.wasHit(x,y)))
	{
		hit[currentPlayer][currentSet][heatNumber][1]=GameConstants.HIT;
		}
	return(false);
	}

@Override
public void doPhysics(long dTime)
{
    if (!heatActive)
        return;
    if (skeet1 != null)
        if (skeet1.move(dTime))
        {
            // A skeet that finishes its path without exploding counts as a miss; a HIT already
            // recorded for an exploded skeet stays.
            if (!skeet1.exploded)
                hit[currentPlayer][currentSet][heatNumber][0] = GameConstants.MISS;
            skeet1 = null;
        }
    if (skeet2 != null)
        if (skeet2.move(dTime)) {
            if (!skeet2.exploded)
                hit[currentPlayer][currentSet][heatNumber][1] = GameConstants.MISS;
            skeet2 = null;
        }


}


@Override
public void draw(Canvas canvas) {
	// Removing a skeet here records no MISS, so its cell keeps whatever checkHits stored.
	if ((skeet1!=null) && (skeet1.draw(canvas)))
		skeet1=null;
	if ((skeet2!=null) && (skeet2.draw(canvas)))
		skeet2=null;
	}
}
