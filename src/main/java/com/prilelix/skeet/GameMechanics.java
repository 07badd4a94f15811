/*
 * Holds the shared state of one game run (level, score, shells, misses and the heat flag) and
 * turns a touch into a shot, leaving physics, hit testing, drawing and state saving to subclasses.
 * init must run before actionShot or reload, since both write sound flags into the
 * GraphicsConstants object it stores.
 */
package com.prilelix.skeet;

import android.graphics.Canvas;
import android.os.Bundle;

abstract public class GameMechanics {
    
    /**
     * Static, so every instance shares one screen size; it stays zero until init or resize
     * supplies it, which isValid checks.
     */
    public static int width = 0;
    public static int height = 0;

    
    public int currentLevel;
    
    public int finalScore;
    
    public int shells;
    
    public int misses;
  
    public boolean heatActive;
    
    public boolean scoreSaved;
    
    public int lastScore;
    
    public GraphicsConstants gc;
    
       
    /** 
     * Resets the values for a new game
     */
    
    public void startGame() {

        // Shells and heatActive are not reset here.
        currentLevel = 0;
        finalScore = 0;
        misses = 0;
        scoreSaved=false;

    }
    
    abstract void doPhysics(long mTimeDiff);
    
    abstract boolean checkHits(int mTouchX, int mTouchY);
    
    public boolean isValid() {
        return ((width != 0) && (height != 0));
    }
    
    /**
     * Replaces the shell count rather than adding to it.
     */
    public void reload(int shellNr) {
        shells=shellNr;
        gc.playReloadSound=true;
    }
      

    public void init(int newWidth, int newHeight, GraphicsConstants newGc) {
        
        currentLevel = 0;
        shells = 0;
        misses = 0;        
        width = newWidth;
        height = newHeight;
        gc = newGc;
    }
    
    public void resize(int newWidth, int newHeight){
        width = newWidth;
        height = newHeight;
    }
    
    /**
     * Acts only while gameStatus is IN_GAME. When heatActive is false, a touch only sets it; after
     * that each touch fires and tests hits, or plays the empty-gun click once shells reaches zero.
     */
    public void actionShot(int eventX, int eventY) {
                            
        if(GameConstants.gameStatus==GameConstants.IN_GAME) {
                
                if (heatActive) {
                    if (shells>0 ) {
                        gc.playShotSound=true;
                        shells--;
                        checkHits(eventX, eventY);
                    }
                    else {
                       gc.playCockSound=true;  // click on empty gun
                    }
                } else { // if(heatActive)
                    heatActive = true;
                }
                
        } // if (gameStatus==IN_GAME)    
               
    }
    
    
    
    /**
     * Draw the state of the animation to a given Canvas.
     */
    
    abstract void draw(Canvas canvas);
    
    abstract public Bundle saveState();
    
    abstract void restoreState(Bundle map, GraphicsConstants gcIn);
    
    abstract public void addSkeet(boolean fromLeft);
    
    abstract public void actionHeat();
    
}
