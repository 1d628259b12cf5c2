/*
 * Estimates a list's vertical scroll offset. Each scroll callback stores the first visible child's
 * top and bottom under its adapter position. The offset is the sum of stored heights before that
 * position minus its current top, and it is passed to the onScrollOffsetChanged hook.
 */
package com.obdedex.com.util;

import android.graphics.Rect;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;

public class ScrollOffsetListener implements AbsListView.OnScrollListener{
	private SparseArray<Rect> itemRects = new SparseArray<>();
	
	public int getScrollOffset(AbsListView view){
		int pos = view.getFirstVisiblePosition();
		int top = 0;
		for(int i = 0 ;i< pos ; i++){
			Rect rect = itemRects.get(i);
			// Positions not yet recorded count as zero height.
			if(null != rect){
				top += rect.height();
			}
		}
		
		Rect rect = itemRects.get(pos);
		if(null != rect){
			// Example: heights 100 and 120 for positions 0 and 1, with position 2 first at top
			// -30, give 220 + 30 = 250.
			top -= rect.top;
		}
		
		return top;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		Rect rect = itemRects.get(firstVisibleItem);
		if(null == rect){
			rect = new Rect();
			itemRects.put(firstVisibleItem, rect);
		}
		
		View v = view.getChildAt(0);
		if(null != v){
			rect.top = v.getTop();
			rect.bottom = v.getBottom();
		}
		
		onScrollOffsetChanged(getScrollOffset(view));
	}
	
	public void onScrollOffsetChanged(int offset){
		
	}

}
