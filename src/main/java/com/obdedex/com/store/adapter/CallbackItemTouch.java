/*
 * Callback that is told a dragged item moved from oldPosition to newPosition.
 */
package com.obdedex.com.store.adapter;

public interface CallbackItemTouch {

    void itemTouchOnMove(int oldPosition,int newPosition);

}
