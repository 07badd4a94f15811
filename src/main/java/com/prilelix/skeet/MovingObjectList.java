/*
 * Keeps moving objects in a fixed array, packed at the front with count slots in use. Objects are
 * added as copies and popped from the end; callers can null slots with markForRemove and then
 * close the gaps with compressList. saveState and restoreState convert the live slots to and from
 * a Bundle of keyed sub-bundles.
 */
package com.prilelix.skeet;

import android.os.Bundle;

/*

This simple list class stores all the objects that are moved on the screen

Objects are marked for removal by setting their slot to null.  compressList()
then removes them: it simply moves the following objects over one place and
decrements the list count.

*/

public class MovingObjectList
{
    private int count;
    /**
     * Capacity is fixed at GameConstants.MAX_MOVING_OBJECTS; slots at index count and above are
     * never read.
     */
    private MovingObject object[];

    public Bundle saveState()
    {
        Bundle mySavedState = new Bundle();

        mySavedState.putInt("count", this.count);

        for (int i = 0; i < count;i++)
        {
            // Each object is stored under its own key (object0, object1 and so on) so restoreState
            // can find it by index; every slot below count must be non-null here, so compressList
            // must run after any markForRemove.
            mySavedState.putBundle("object"+String.valueOf(i), object[i].saveState());
        }

        return mySavedState;
    }

    public void restoreState(Bundle inState,GraphicsConstants g)
    {
        count = inState.getInt("count");
        for (int i = 0; i < count;i++)
        {
            String key = "object" + String.valueOf(i);
            object[i] = new MovingObject();
            object[i].restoreState(inState.getBundle(key), g);
        }

        return;
    }

    public MovingObjectList()
    {
        count = 0;
        object = new MovingObject[GameConstants.MAX_MOVING_OBJECTS];
    }

    public MovingObjectList(MovingObjectList obj)
    {
        // Copy constructor
        count = obj.count;
        object = new MovingObject[GameConstants.MAX_MOVING_OBJECTS];

        for (int i=0;i<count;i++)
        {
            object[i] = new MovingObject(obj.object[i]);
        }
    }

    public MovingObject getObject(int idx)
    {
        if (idx >=  count || idx < 0)return null;

        return object[idx];
    }

    public void addObject(MovingObject o)
    {
        // When the array is full, the object is dropped without notice.
        if (count < GameConstants.MAX_MOVING_OBJECTS)
        {
            count++;
            object[count-1] = new MovingObject(o);
        }

    }

    public void flush()
    {
        for (;;)
        {
            if (isEmpty()) break;
            removeObject();
        }
    }

    public boolean isEmpty()
    {
        return count == 0;
    }

    public void markForRemove(int idx)
    {
        object[idx] = null;
    }

    public void compressList()
    {
        int idx, c;

        // idx advances only past a kept slot, because after a shift the next object lands on idx
        // and must be checked too. Example: count 4 with [A, null, B, null] shifts to [A, B, null,
        // null] with count 3, then the trailing null only lowers count, leaving [A, B] and 2.
        for (idx = 0; idx < count;)
        {
            if (object[idx] == null)
            {
                if (idx >= count)
                {
                    break;
                }
                else
                {
                    c = count - 1;
                    if (idx < c)
                    {
                        for (int i = idx; i < (count - 1);)
                        {
                            object[i] = object[i + 1];
                            i++;
                        }
                        object[count - 1] = null;
                    }

                }

                count--;
            }
            else
            {
                idx++;
            }

        }
    }


    public MovingObject removeObject()
    {
        MovingObject removed;
        if (count > 0)
        {
            // Returns a copy and clears the slot.
            removed = new MovingObject(object[count-1]);
            object[count-1] = null;
            count--;
            return removed;
        }
        else
        {
            return null;
        }
    }

    public int cardinality()
    {
        return count;
    }

}
