package com.prilelix.skeet;

import android.graphics.Canvas;
import android.os.Bundle;

import java.util.Random;

public class ContinuousMechanics extends GameMechanics {	
	
	private boolean planeFromLeft;          // boolean for Plane launch
	private int planeImageIndex;
	private int x_start, y_start, x_target, y_target, velocity;
	
	private int collisionOuterIndex;
	private int collisionInnerIndex;
	boolean checkHitsResult;
	private int hitIndex;

	private long nextSkeetLaunch,nextPlaneLaunch,now;  // Time variables
	private boolean lastSkeetWasLeft;  // Boolean for Skeet launch side

	private float speedFactor;  // Accelerates the time pattern for following skeets

	private MovingObjectList skeetList;  // MovingObject lists for the moving objects
	private MovingObjectList planeList;
	private int drawIndex, dpi;  // Helper variables for draw and doPhysics
	
	Random r;  // Random generator for the time variables and everything else
	
	@Override
	public Bundle saveState() {
		Bundle bundle = new Bundle();

		bundle.putInt("currentLevel",currentLevel);
		bundle.putInt("shells",shells);
		bundle.putInt("misses",misses);
		bundle.putInt("finalScore", finalScore);
		bundle.putInt("lastScore", lastScore);
		bundle.putBoolean("lastSkeetWasLeft",lastSkeetWasLeft);
		bundle.putBoolean("scoreSaved",scoreSaved);

		// Save the list of moving objects to another bundle
		bundle.putBundle("skeetList",skeetList.saveState());
		bundle.putBundle("planeList",planeList.saveState());

		return bundle;
	}

	/**
	 * startGame resets timers and shells first, then the saved values overwrite them and the lists
	 * are replaced by the restored ones.
	 */
	@Override
	public void restoreState(Bundle bundle, GraphicsConstants gc) {
		// Instead of setting up a new game we first flush lists
		startGame();

		currentLevel = bundle.getInt("currentLevel");
		shells = bundle.getInt("shells",GameConstants.START_SHELLS );
		misses = bundle.getInt("misses",0 );
		finalScore = bundle.getInt("finalScore",0);
		lastScore = bundle.getInt("lastScore",0);
 		lastSkeetWasLeft = bundle.getBoolean("lastSkeetWasLeft");
		scoreSaved = bundle.getBoolean("scoreSaved");

		skeetList = new MovingObjectList();
		skeetList.restoreState(bundle.getBundle("skeetList"),gc);

		planeList = new MovingObjectList();
		planeList.restoreState(bundle.getBundle("planeList"),gc);

		// The heat stays paused until the next shot
		heatActive=false;
	}
	
		
	/**
	 * Requires init to have created the lists.
	 */
	@Override
	public void startGame() {  
        super.startGame();
		nextSkeetLaunch = 0; nextPlaneLaunch = 0;
		skeetList.flush();
		planeList.flush();
		shells=GameConstants.START_SHELLS;
		heatActive=false;
	}
	
	/**
	 * finalScore is the number of skeets launched. A zero plane time makes afterGameHeat send a
	 * plane on its next tick.
	 */
	public void toAfterGame() {
		nextPlaneLaunch = 0;
		finalScore = currentLevel;
		currentLevel=0;
	}
	
	public void afterGameHeat() {  // After the game is over, we keep launching planes
		if (gc.imagesCreated == true) {
			now = System.currentTimeMillis();

			if (nextPlaneLaunch < now) {
				addPlane();
				nextPlaneLaunch = 0;
			}
			
			if (nextPlaneLaunch == 0) {  // Schedule the next Plane
				nextPlaneLaunch =System.currentTimeMillis() + r.nextInt(GameConstants.MAX_PLANE_LAUNCH_TIME_AFTER - GameConstants.MIN_PLANE_LAUNCH_TIME_AFTER) + GameConstants.MIN_PLANE_LAUNCH_TIME_AFTER;
			}
		}
	}
	
	@Override
	public void actionHeat() {
		
		if (gc.imagesCreated == true && heatActive) {
			now = System.currentTimeMillis();
			
			// Launch gaps are scaled by
			// VELOCITY_DOUBLE_FACTOR/(VELOCITY_DOUBLE_FACTOR+currentLevel), so once currentLevel
			// equals VELOCITY_DOUBLE_FACTOR the gaps are half their level 0 length.
			speedFactor = (float)(GameConstants.VELOCITY_DOUBLE_FACTOR) / (float)(GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
			
			// A zero time is always below now, so after startGame the first skeet launches on the
			// first active tick. Zero then marks that the next launch still has to be scheduled.
			if (nextSkeetLaunch < now) {
				// Sides alternate here, but addSkeet ignores this argument when CONT_LEVEL is 2 or
				// more.
				lastSkeetWasLeft = !lastSkeetWasLeft ;
				addSkeet(lastSkeetWasLeft);
				currentLevel++; 
				nextSkeetLaunch = 0;
			}
			
			if (nextSkeetLaunch == 0) {  // Schedule the next Skeet, sooner with higher levels
				// The unscaled gap is at least MIN_LAUNCH_TIME and below MAX_LAUNCH_TIME; nextInt
				// throws unless the maximum exceeds the minimum.
				nextSkeetLaunch =  Math.round(((r.nextInt(GameConstants.MAX_LAUNCH_TIME - GameConstants.MIN_LAUNCH_TIME) + GameConstants.MIN_LAUNCH_TIME) * speedFactor));
				nextSkeetLaunch += System.currentTimeMillis(); 
			}
			
			if (nextPlaneLaunch < now) {
				if (currentLevel > 1) {
					addPlane();
				}
				nextPlaneLaunch = 0;
			}
			
			if (nextPlaneLaunch == 0) {  // Schedule the next Plane, launched only after level 1
				nextPlaneLaunch = Math.round(((r.nextInt(GameConstants.MAX_PLANE_LAUNCH_TIME - GameConstants.MIN_PLANE_LAUNCH_TIME) + GameConstants.MIN_PLANE_LAUNCH_TIME) * speedFactor));
				nextPlaneLaunch += System.currentTimeMillis();
			}
		}
	}

	@Override
	public void actionShot(int x, int y) {
        // A tap while the heat is paused only resumes it and fires no shell. With no shells left a
        // tap plays the cock sound and checks no hits.
        if (GameConstants.gameStatus == GameConstants.IN_GAME) {
            if (heatActive) {
                if (shells > 0) {
                    shells--;
                    // Only plane and balloon hits return true, so a skeet hit still plays the shot
                    // sound.
                    if (!checkHits(x, y)) {
                        gc.playShotSound = true;
                    }
                } else {
                    gc.playCockSound = true;
                }
            } else {
                heatActive = true;
            }
        }
	}

	public void addPlane() {  // Adds one plane to the active PlaneList 
		planeFromLeft = r.nextInt(2)==0;  // A Plane is launched from left at random
		planeImageIndex=0;
		// Half the flights are balloons. In the ad branch, index 3 flying right to left becomes 4,
		// and index 1 becomes 9 from the left or 10 from the right; the donation balloon keeps 1
		// in either direction.
		if (r.nextInt(4) < 2) {         // 1:1 Ballon:Plane
			// The multiplication comes before the integer division so the factor is not truncated
			// to zero; the value halves when currentLevel reaches VELOCITY_DOUBLE_FACTOR.
			velocity = GameConstants.BALLON_BASE_VELOCITY * GameConstants.VELOCITY_DOUBLE_FACTOR / (GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
			if (r.nextInt(20) == 0) {
				planeImageIndex=GameConstants.BALLOON_1;                       // DONATION-Ballon
			}
			else {
				planeImageIndex=r.nextInt(3)+1;      // Ad Plane 1-3
				if ((planeImageIndex==GameConstants.BALLOON_3_RIGHT) && (!planeFromLeft)) {
					planeImageIndex=GameConstants.BALLOON_3_LEFT; // The Ad Plane index 3 should always be left to right, else we use index 4
				}

                if (planeImageIndex==GameConstants.BALLOON_1) {     // Helicopter image depends on the direction
                    if (!planeFromLeft) {
                        planeImageIndex = GameConstants.HELICOPTER_LEFT;
                    }
                    else {
                        planeImageIndex = GameConstants.HELICOPTER_RIGHT;
                    }
                }

			}
		}
		else {
			velocity = GameConstants.PLANE_BASE_VELOCITY * GameConstants.VELOCITY_DOUBLE_FACTOR / (GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
			planeImageIndex=r.nextInt(2);   // 1:1
			if (planeImageIndex == 0) {
				if (planeFromLeft) {
					planeImageIndex = GameConstants.PLANE_1_RIGHT;
				}
				else {
					planeImageIndex = GameConstants.PLANE_1_LEFT;
				}
			}
			else if (planeImageIndex == 1) {
				if (planeFromLeft) {
					planeImageIndex = GameConstants.PLANE_2_RIGHT;
				}
				else {
					planeImageIndex = GameConstants.PLANE_2_LEFT;
				}
			}
		}
		// Starting one bitmap width off-screen and ending at width makes the object enter and
		// leave fully outside the view.
		if (planeFromLeft) {
			x_start=-(gc.objectBitmap[planeImageIndex].getWidth());
			x_target=width;
		} else {
			x_target=-(gc.objectBitmap[planeImageIndex].getWidth());
			x_start=width;
		}
		// The flight is horizontal in the top half; nextInt needs a height of at least 2.
		y_start = y_target = r.nextInt(height/2);
		planeList.addObject(new MovingObject(x_start, y_start, x_target,y_target,velocity, 400, planeImageIndex, 3, gc));
	}
	
	@Override
	public void addSkeet(boolean fromLeft) {   // Adds one skeet to the active SkeetList

		if (GameConstants.CONT_LEVEL >= 2) {
			if (r.nextInt(2) == 0) {   // The skeet is launched from a random side
				fromLeft = true;
			}
			else {
				fromLeft = false;
			}
		}
		
		velocity = GameConstants.SKEET_BASE_VELOCITY * GameConstants.VELOCITY_DOUBLE_FACTOR / (GameConstants.VELOCITY_DOUBLE_FACTOR+currentLevel);
		// Skeets start in the lower half and aim at the upper half, so they always rise.
		y_start=height/2+r.nextInt(height/2);
		y_target=r.nextInt(height/2);
		if (fromLeft) {
			x_start=-(gc.objectBitmap[GameConstants.SKEET].getWidth());
			x_target=width;
		} else {
			x_target=-(gc.objectBitmap[GameConstants.SKEET].getWidth());
			x_start=width;
		}	
		skeetList.addObject(new MovingObject(x_start, y_start, x_target,y_target,velocity, 400,GameConstants.SKEET,r.nextInt(3), gc));	
	}

	@Override
	public void init(int w, int h, GraphicsConstants gc) {
		super.init(w, h, gc);
		skeetList = new MovingObjectList();
		planeList = new MovingObjectList();
		r = new java.util.Random();
		r.setSeed(System.currentTimeMillis()); 		
	}

	public int objectsOnTheMove() {
		return skeetList.cardinality()+planeList.cardinality();
	}
	
	@Override
	public boolean checkHits(int x, int y) { 
		
		checkHitsResult = false;
		
		for (hitIndex=0;hitIndex<skeetList.cardinality();hitIndex++) {

			if (skeetList.getObject(hitIndex) != null) {   // Because we remove hit skeets from the list we need to control the size for the "hit" loop

				if (skeetList.getObject(hitIndex).wasHit(x, y)) {

					if (shells<GameConstants.MAX_SHELLS) {  // Round ammo up to six if on bonus
						shells++;
					}
				}
			}
		}
		for (hitIndex=0;hitIndex<planeList.cardinality();hitIndex++) {  // For the plane bombers it is not such a problem
			if (planeList.getObject(hitIndex).wasHit(x, y)) {
				gc.playOrganSound = true;
				checkHitsResult=true;
				// A plane hit adds two shells, capped at six: 3 becomes 5 and 5 becomes 6.
				if (shells<=4) {
					shells+=2;
				}
				else {
					shells=GameConstants.MAX_SHELLS;
				}
			}
		}
		return checkHitsResult;
	}
	
	public void checkCollisions() {
		
		// Check the colliding ballons and planes
		for (collisionOuterIndex=0;collisionOuterIndex<planeList.cardinality();collisionOuterIndex++) {
			for (collisionInnerIndex=collisionOuterIndex;collisionInnerIndex<planeList.cardinality();collisionInnerIndex++) {
				if (planeList.getObject(collisionInnerIndex).collision(planeList.getObject(collisionOuterIndex))) {
					planeList.getObject(collisionOuterIndex).explode();
					planeList.getObject(collisionInnerIndex).explode();
					}
				}
			}
		}
	
	
	@Override
	public void doPhysics(long timePeriod) {
		if (heatActive) {
			// Removals are only marked inside the loop and done by compressList afterwards, so
			// indices stay valid while iterating.
			for (dpi=0;dpi<skeetList.cardinality();dpi++) {
				if (skeetList.getObject(dpi).move(timePeriod)) {	
					if (!skeetList.getObject(dpi).exploded) {   // If the skeet did not explode we count a miss
						misses++;
						gc.playConflictSound = true;
					}
					skeetList.markForRemove(dpi);  // Remove the skeet from the list in any case
				} 
			}	
			skeetList.compressList();
			for (dpi=0;dpi<planeList.cardinality();dpi++) {
				if (planeList.getObject(dpi).move(timePeriod)) {	
					planeList.markForRemove(dpi);  // Remove the plane from the list
				} 
			}	
			planeList.compressList();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Planes are drawn first so skeets appear on top of them.
		for (drawIndex=0;drawIndex<planeList.cardinality();drawIndex++) {
			if (planeList.getObject(drawIndex).draw(canvas)) {
				planeList.markForRemove(drawIndex);
			}
		}
		planeList.compressList();
		for (drawIndex=0;drawIndex<skeetList.cardinality();drawIndex++) {
			if (skeetList.getObject(drawIndex).draw(canvas)) {
				skeetList.markForRemove(drawIndex);
			}
		}
		skeetList.compressList();
	}
}
