/*
 * Draws a filled bar, mLineHeight pixels tall and as wide as the RecyclerView, at the top edge of
 * the first attached child. It draws only while the list sits at or near its start, meaning the
 * first visible adapter position is below 2. getItemOffsets reserves no room, so the bar lies
 * under the items instead of pushing them down. The paint color, bar height and vertical offset
 * come from setters and are read again on every draw.
 */
package com.obdedex.com.common.rv;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

public class TopLineDecoration extends RecyclerView.ItemDecoration {
	private Paint mPaint = new Paint();
	private int mLineHeight;
	private int mTopOffset;
	
	public TopLineDecoration(){}
	
	public TopLineDecoration(int lineHeight) {
		mLineHeight = lineHeight;
	}
	
	/**
	 * Gets the first visible adapter position from a grid, staggered-grid or linear layout
	 * manager. Any other manager, or none, yields -1. The grid check must come before the linear
	 * one because GridLayoutManager extends LinearLayoutManager.
	 */
	private int getFirstVisibleItemPosition(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int firstVisibleItem = -1;
        if(layoutManager instanceof GridLayoutManager){
            firstVisibleItem = ((GridLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }else if(layoutManager instanceof StaggeredGridLayoutManager){
            // Each span reports its own first position. The loop keeps the smallest one that is
            // not -1, starting from the parent's height as the upper bound, so if every span
            // reports -1 the parent's height is returned.
            int[] crows = ((StaggeredGridLayoutManager)layoutManager).findFirstVisibleItemPositions(null);
            int min = parent.getHeight();
            for(int i=0;i<crows.length;i++){
                if(crows[i]<min&&crows[i]!=-1){
                    min=crows[i];
                }
            }
            firstVisibleItem=min;
        }else if(layoutManager instanceof LinearLayoutManager){
        	firstVisibleItem = ((LinearLayoutManager)layoutManager).findFirstVisibleItemPosition();
        }
        return firstVisibleItem;
    }
	
	/**
	 * Left empty, so no space is added around any item. The bar from onDraw is painted beneath the
	 * item views.
	 */
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
	}
	
	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		// A result of -1 (unknown manager) still draws. With positions 0 and 1 visible the bar is
		// drawn, and from position 2 onward it is skipped.
		if (parent.getChildCount() == 0 || getFirstVisibleItemPosition(parent) >= 2){
			return;
		}
		
		View childView = parent.getChildAt(0);
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) childView.getLayoutParams();
		// The cast holds because RecyclerView.LayoutParams extends MarginLayoutParams. For
		// example, child top 40, top padding 10, top margin 6 and offset 0 give itemTop 24, so the
		// bar covers rows 24 to 24 + mLineHeight.
		int itemTop = childView.getTop() - parent.getPaddingTop() - layoutParams.topMargin + mTopOffset;
		c.drawRect(0, itemTop, parent.getWidth(), itemTop+mLineHeight, mPaint); 
	}
	
	public void setLineColor(int color){
		mPaint.setColor(color);
	}

	public int getLineHeight() {
		return mLineHeight;
	}

	public void setLineHeight(int lineHeight) {
		this.mLineHeight = lineHeight;
	}

	public int getTopOffset() {
		return mTopOffset;
	}

	public void setTopOffset(int topOffset) {
		this.mTopOffset = topOffset;
	}
}
