/*
 * Checks MovingObject's hit box, paths and collisions, and MovingObjectList's removal and saved
 * state, on a GraphicsConstants with two blank bitmaps and no launched game. The expected numbers
 * follow from the 40 by 20 and 30 by 40 bitmaps set before each test.
 */
package com.prilelix.skeet;

import android.graphics.Bitmap;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovingObjectTest {

	private final GraphicsConstants gc = new GraphicsConstants();

	@Before
	public void bitmaps() {
		// Only the bitmap sizes matter here: the first is 40 by 20, the second 30 by 40.
		gc.EXPLOSION_FRAMES = new int[] {16, 16, 16, 8};
		gc.objectBitmap = new Bitmap[] {Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)};
		gc.imagesCreated = true;
	}

	@Test
	public void theHitBoxReachesHalfAWidthAndAHeightBeyondTheBitmap() {
		// For the 40 by 20 bitmap at 100, 50 the box spans x 80 to 160 (half the width, 20, beyond
		// each side) and y 30 to 90 (a whole height, 20, beyond each side); a point one past any
		// edge misses.
		MovingObject skeet = new MovingObject(100, 50, 500, 50, 1000, 400, 0, 0, gc);
		assertFalse(skeet.wasHit(79, 50));
		assertFalse(skeet.wasHit(161, 50));
		assertFalse(skeet.wasHit(100, 29));
		assertFalse(skeet.wasHit(100, 91));
		assertTrue(skeet.wasHit(160, 90));
		// A hit explodes the object, and an exploded object is not hit again, even inside its box.
		assertTrue(skeet.exploded);
		assertFalse(skeet.wasHit(120, 60));
		// A fresh object is hit at the box's top-left corner, 80, 30.
		assertTrue(new MovingObject(100, 50, 500, 50, 1000, 400, 0, 0, gc).wasHit(80, 30));
	}

	@Test
	public void aSkeetRisesOnAParabolaAndOtherObjectsFlyStraightToTheirTarget() {
		MovingObject skeet = new MovingObject(0, 100, 200, 0, 1000, 400, 0, 0, gc);
		// At half time the skeet is at x 100, halfway to 200, but already at y 25 rather than the
		// straight line's 50: a miss one left of the box edge (79) and a hit on its top edge (5)
		// place it there.
		assertFalse(skeet.move(500));
		assertFalse(skeet.wasHit(100 - 21, 25));
		assertTrue(skeet.wasHit(100, 25 - 20));
		// move gives true once the time is past the flight's 1000.
		assertTrue(new MovingObject(0, 100, 200, 0, 1000, 400, 0, 0, gc).move(1001));

		// With the 30 by 40 bitmap, a hit at 210, 0 is the top-left of a box around x 225, y 40, a
		// quarter of the way from 300 to 0 at 250 of 1000.
		MovingObject balloon = new MovingObject(300, 40, 0, 40, 1000, 400, 1, 3, gc);
		assertFalse(balloon.move(250));
		assertTrue(balloon.wasHit(225 - 15, 40 - 40));
		// move at exactly 1000 ends this straight flight.
		assertTrue(new MovingObject(300, 40, 0, 40, 1000, 400, 1, 3, gc).move(1000));
	}

	@Test
	public void onlyOverlappingBoxesCollide() {
		// Collision uses the 40 by 20 bitmap rectangles, not the larger hit boxes: a spans x 10 to
		// 50 and y 10 to 30, so a rectangle starting at x 50 or at y 30 only touches it and does
		// not collide.
		MovingObject a = new MovingObject(10, 10, 500, 10, 1000, 400, 0, 0, gc);
		assertTrue(a.collision(new MovingObject(30, 20, 500, 20, 1000, 400, 0, 0, gc)));
		assertFalse(a.collision(new MovingObject(50, 10, 500, 10, 1000, 400, 0, 0, gc)));
		assertFalse(a.collision(new MovingObject(30, 30, 500, 30, 1000, 400, 0, 0, gc)));
	}

	@Test
	public void theListDropsMarkedObjectsAndKeepsTheOrderOfTheRest() {
		MovingObjectList list = new MovingObjectList();
		// Eleven objects are added but the list keeps ten.
		for (int i = 0; i < 11; i++) list.addObject(new MovingObject(i, 0, 500, 0, 1000, 400, 0, 0, gc));
		assertEquals(10, list.cardinality());
		list.markForRemove(1);
		list.markForRemove(2);
		list.markForRemove(9);
		// compressList closes the three gaps and keeps the rest in order; the place after the last
		// object is then null.
		list.compressList();
		assertEquals(7, list.cardinality());
		assertNull(list.getObject(7));
		// saveState stores each object under object plus its place; x here is the index the object
		// was made with.
		Bundle saved = list.saveState();
		int[] left = {0, 3, 4, 5, 6, 7, 8};
		for (int i = 0; i < left.length; i++) assertEquals(left[i], saved.getBundle("object" + i).getInt("x"));

		MovingObjectList restored = new MovingObjectList();
		restored.restoreState(saved, gc);
		assertEquals(7, restored.cardinality());
		// flush empties the list, and removeObject on an empty list gives null.
		list.flush();
		assertTrue(list.isEmpty());
		assertSame(null, list.removeObject());
	}
}
