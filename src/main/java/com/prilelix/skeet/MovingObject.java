package com.prilelix.skeet;

import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;

/*

This class handles the objects that move in the game like the pigeon and the crosshairs

Each object contains

 * an initial X,Y and an ending X,Y along with a moving time
 * a current X,Y that moves along a parabola (pigeon) or a straight line (other objects)
 * a bitmapNumber that is a reference to the images stored in the graphicsConstants class
 * a current explosion frame
 * collision() and wasHit() tests that check if it hit anything
 * a method that sets its state to exploded
 * a move method that moves the object according to its inner state (time)

draw() draws the state of the object on the given canvas

*/

public class MovingObject
{
	/**
	 * x,y is the top-left corner where the bitmap is drawn and where the collision box starts.
	 */
	private int x,y;

    private int start_x,start_y;
    private int target_x,target_y;
    public boolean exploded;
 	private int bitmapNumber;
 	private int currentFrame;
 	private int maxFrame;
 	private int explosionNumber;

    private long moveTime;
    private long explosionTime;

 	private GraphicsConstants gc;

    private int boxLeft,boxRight,boxTop,boxBottom;
    private int otherBoxLeft,otherBoxRight,otherBoxTop,otherBoxBottom;

    /**
     * The keys here must match those read in restoreState(). gc is not saved; the caller supplies
     * it again on restore.
     */
    public Bundle saveState()
    {
    	Bundle mySavedState = new Bundle();

    	mySavedState.putInt("x", this.x);
    	mySavedState.putInt("y", this.y);
     	mySavedState.putInt("start_x", this.start_x);
     	mySavedState.putInt("start_y", this.start_y);
     	mySavedState.putInt("target_x", this.target_x);
     	mySavedState.putInt("target_y", this.target_y);
     	mySavedState.putLong("moveTime", this.moveTime);
    	mySavedState.putLong("explosionTime", this.explosionTime);
    	mySavedState.putLong("totalElapsed", this.totalElapsed);
    	mySavedState.putLong("animationElapsed", this.animationElapsed);
    	mySavedState.putInt("bitmapNumber", this.bitmapNumber);
    	mySavedState.putInt("explosionNumber", this.explosionNumber);
    	mySavedState.putInt("maxFrame", this.maxFrame);
    	mySavedState.putInt("currentFrame", this.currentFrame);
    	mySavedState.putBoolean("exploded", this.exploded);

    	return mySavedState;
    }

    public void restoreState(Bundle inState,GraphicsConstants c)
    {
    	// Reset all the fields
    	x = inState.getInt("x");
        y = inState.getInt("y");
     	start_x = inState.getInt("start_x");
     	start_y = inState.getInt("start_y");
     	target_x = inState.getInt("target_x");
     	target_y = inState.getInt("target_y");
     	moveTime = inState.getLong("moveTime");
    	explosionTime = inState.getLong("explosionTime");
    	totalElapsed = inState.getLong("totalElapsed");
    	animationElapsed = inState.getLong("animationElapsed");
    	bitmapNumber = inState.getInt("bitmapNumber");
    	explosionNumber = inState.getInt("explosionNumber");
    	maxFrame = inState.getInt("maxFrame");
    	currentFrame = inState.getInt("currentFrame");
    	exploded = inState.getBoolean("exploded");

    	gc = c;

    	return;
    }
 
    // Elapsed Time
    private long totalElapsed;
    /**
     * These two counters are saved, restored and copied with the other fields.
     */
    private long animationElapsed; // When exploding

    public MovingObject()
    {
    	// Just a stub
    	// The state is filled in later by restoreState()

    }

    /**
     * Copies every state field but shares the same GraphicsConstants reference. The box fields are
     * scratch values recomputed by collision(), so they are not copied.
     */
    public MovingObject(MovingObject obj)
    {
    	// Copy Constructor

		this.x = obj.x;
		this.y = obj.y;
        this.start_x = obj.start_x;
        this.start_y = obj.start_y;
        this.target_x = obj.target_x;
        this.target_y = obj.target_y;
        this.moveTime = obj.moveTime;
        this.totalElapsed = obj.totalElapsed;
        this.bitmapNumber = obj.bitmapNumber;
        this.maxFrame = obj.maxFrame;
        this.currentFrame = obj.currentFrame;
        this.explosionTime = obj.explosionTime;
        this.explosionNumber = obj.explosionNumber;
        this.exploded = obj.exploded;
        this.animationElapsed = obj.animationElapsed;

        this.gc = obj.gc;

     }

 	/**
 	 * explosionNumber indexes gc.EXPLOSION_FRAMES and gc.exploBitmap, so gc must be non-null and
 	 * the index must be in range.
 	 */
 	public MovingObject(int start_x,int start_y,int target_x,int target_y,long moveTime,long explosionTime,int bitmapNumber,int explosionNumber,GraphicsConstants gc)
 	{
 		// Constructor

 		this.start_x = start_x;
 		this.start_y = start_y;
 		this.target_x = target_x;
 		this.target_y = target_y;
 		this.moveTime = moveTime;
 		this.bitmapNumber = bitmapNumber;
 		this.explosionTime = explosionTime;
 		this.explosionNumber = explosionNumber;

 		totalElapsed = 0;
 		maxFrame = gc.EXPLOSION_FRAMES[this.explosionNumber];
 		currentFrame = 0;
 		exploded = false;

 		x = start_x;
 		y = start_y;

        this.gc = gc;

 	}

 	/**
 	 * Returns false until the scaled images exist, since the boxes need the bitmap sizes.
 	 */
 	public boolean collision(MovingObject otherObject)
    {
        if (!gc.imagesCreated) return false;

    	boolean theyCollided = false;

        // Do the boxes overlap?
        boxLeft = x;
        boxRight = x + gc.objectBitmap[bitmapNumber].getWidth();
        boxTop = y;
        boxBottom = y + gc.objectBitmap[bitmapNumber].getHeight();
        otherBoxLeft = otherObject.x;
        otherBoxRight = otherObject.x + gc.objectBitmap[otherObject.bitmapNumber].getWidth();
        otherBoxTop = otherObject.y;
        otherBoxBottom = otherObject.y + gc.objectBitmap[otherObject.bitmapNumber].getHeight();

        // An overlap counts only when a left or right edge of this box lies strictly inside the
        // other box's horizontal span, and a top or bottom edge inside its vertical span. Boxes
        // that only touch do not collide. Example: this box spans x 10..30 and the other 20..40,
        // so 20<30<40 gives a horizontal overlap.
        if ((otherBoxLeft < boxLeft && otherBoxRight > boxLeft) ||
                (otherBoxLeft < boxRight && otherBoxRight > boxRight))
        {
            // We have a horizontal overlap - now check for vertical overlap
            if ((otherBoxTop < boxTop && otherBoxBottom > boxTop) ||
                    (otherBoxTop < boxBottom && otherBoxBottom > boxBottom))
            {
                // We have a vertical overlap
                theyCollided = true;
            }
        }

    	return theyCollided;
    }

    /**
     * Repeated calls do nothing, so the explosion animation is not restarted.
     */
    public void explode()
 	{
 		if (!exploded)
 		{
 			animationElapsed = 0;
 	 		exploded = true;
 		}
 	}

 	/**
 	 * The hit area is wider than the bitmap: half its width on each side, and a full height above
 	 * and below. Example: a 40x20 bitmap at (100,50) accepts x 80..160 and y 30..90. A hit also
 	 * starts the explosion.
 	 */
 	public boolean wasHit(int boxX,int boxY)
 	{
 		boolean isTouched = false;

 		if(!exploded)
 		{
 			if ((float)boxX >= ((float)(x-0.5*gc.objectBitmap[bitmapNumber].getWidth()))
 				&&
 				(float)boxX <= ((float)(x+gc.objectBitmap[bitmapNumber].getWidth()+0.5*gc.objectBitmap[bitmapNumber].getWidth()))
 				&&
 				(float)boxY >= ((float)(y-1.0*gc.objectBitmap[bitmapNumber].getHeight()))
 				&&
 				(float)boxY <= ((float)(y+gc.objectBitmap[bitmapNumber].getHeight()+1.0*gc.objectBitmap[bitmapNumber].getHeight())))
 			{
 				isTouched = true;
 			}

 		}
 		else
 		{
 			// When we are exploding no additional hits are counted
 			isTouched = false;
 		}

 		if (isTouched)
 		{
 			animationElapsed = 0;
 	 		exploded = true;
 		}

 		return isTouched;
 	}
 	
	/**
	 * Returns true once the position has passed the target on either axis. elapsedTime
	 * accumulates, so the position is always recomputed from start.
	 */
	public boolean move(long elapsedTime)
	{
        long dx,dy,ex,ey;
        float tx,ty;
        float slope = (float)(target_y - start_y)/(float)(target_x -start_x); 

        if (exploded)
        {
            // Increase the time because of explosion
            animationElapsed += elapsedTime;
        }

		totalElapsed += elapsedTime;

        // Bitmap 0 follows ty = (2s - s/dx*tx)*tx. This is 0 at tx=0 and s*dx at tx=dx, with a
        // flat slope there. Example: start (0,100), target (200,0) gives s=-0.5; at tx=100,
        // ty=-75, so y=25; at tx=200, y=0.
        if (bitmapNumber == GameConstants.SKEET)
        {
            // Pigeon, parabola
            dx  = target_x-start_x;
            tx = (int)((float)totalElapsed/(float)moveTime*(float)dx);/* + start_x is the final formula*/
            ty = (2*slope  - slope/dx * tx ) * tx;
            x = (int)tx + start_x;
            y = (int)ty + start_y;
        }
        else
        {
            // Crosshairs or other linear object
            dx  = target_x-start_x;
            ex = (int)((float)totalElapsed/(float)moveTime*(float)dx);/* + start_x is the final formula*/
            dy  = target_y-start_y;
            ey = (int)((float)totalElapsed/(float)moveTime*(float)dy);/* + start_y is the final formula*/

            x = (int)ex + start_x;
            y = (int)ey + start_y;
        }

        // Moving right, the object must go beyond target_x; moving left, reaching target_x exactly
        // is enough. The same rule applies to y.
        if ((start_x <= target_x && x > target_x)
				||
                (start_x > target_x && x <= target_x)
        )
		{
            	return true;
        }

		if ((start_y <= target_y && y > target_y)
				||
				(start_y > target_y && y <= target_y)
				)
		{
                return true;
        }

		return false;
	}
	
	/**
	 * Returns true only when the explosion animation has run out. Until then it returns false,
	 * including while flying.
	 */
	public boolean draw(Canvas c)
	{
		if (!exploded)
		{
            if (gc == null)
            {
                Log.i("MOVINGOBJECT","gc=null!");
            }
            else if (c == null)
           {
                    Log.i("MOVINGOBJECT","c=null!");
           }
           else if (gc.objectBitmap == null)
           {
                    Log.i("MOVINGOBJECT","objectBitmap=null!");
           }
            if (gc.imagesCreated) c.drawBitmap(gc.objectBitmap[bitmapNumber], x, y, gc.cPaint);
			return false;
		}
		else
		{
			// Example: 300 ms into a 600 ms explosion with 8 frames gives frame 4. The object is
			// done once the frame reaches maxFrame.
			currentFrame = (int)((float)animationElapsed/explosionTime*maxFrame);
				
			if (currentFrame < maxFrame)
			{
                if (gc.imagesCreated) c.drawBitmap(gc.exploBitmap[explosionNumber][currentFrame], x + gc.exploXOffset , y + gc.exploYOffset, gc.exploPaint);
			}
			else
			{
				currentFrame = 0;
				return  true;
			}
			return false;
		}
	}

}
