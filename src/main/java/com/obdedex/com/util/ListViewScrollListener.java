/*
 * Estimates how far a ListView has scrolled in pixels, since AbsListView reports positions rather
 * than offsets. Each time an item is the first visible child, its top and bottom are cached by
 * position. calcScrollTop adds up the cached heights of the items above and passes the total to
 * onScroll(int), which subclasses override.
 */
package com.obdedex.com.util;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public class ListViewScrollListener implements AbsListView.OnScrollListener {
    
    private SparseArray<Rect> mItemRect = new SparseArray<Rect>();

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleIndex, int visibleItemCount, int totalItemCount) {
        
        // One Rect per position is kept and reused, so each later scroll overwrites the cached
        // bounds of that item.
        Rect curRect = mItemRect.get(firstVisibleIndex);
        if(curRect == null){
            curRect = new Rect();
            mItemRect.put(firstVisibleIndex, curRect);
        }
        
        View child = view.getChildAt(0);
        if(child!=null){
            curRect.top = child.getTop(); 
            curRect.bottom = child.getBottom();
        }
       
        onScroll(calcScrollTop(view));
    }
    
    public int calcScrollTop(AbsListView view){
        int firstVisibleIndex = view.getFirstVisiblePosition();
        
        int top = 0;
        // Positions that were never first visible, for example ones skipped during a fast fling,
        // have no Rect and add nothing to the total.
        for(int i = 0; i < firstVisibleIndex; i++){
            Rect rect = mItemRect.get(i);
            if(rect != null){
                top += rect.height();
            }
        }
        
        // The first item's top is zero or negative once it starts leaving the screen. For example,
        // heights 100 and 80 above plus a top of -30 give 180 + 30 = 210.
        Rect curRect = mItemRect.get(firstVisibleIndex);
        if(curRect != null){
            top -= curRect.top;
        }
        
        return top;
    }
    
    public void onScroll(int scrollTop){}
    
}
