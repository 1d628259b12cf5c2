/*
 * Turns a single-pointer drag on a view into begin, moving and end callbacks, dropping move
 * samples that come too soon or lie too close to the previous one. It stays off until
 * setEnabled(true); while disabled onTouch returns false and the view does not consume events.
 * onTouch follows one active pointer id, and when a pointer lifts it ends the stroke and starts a
 * new one on the remaining pointer. mLastMotionX/Y and mEventTime are shared state that onMove
 * reads to decide which points to report.
 */
package com.obdedex.com.util;

import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.util.log.Lg;

public class MovePointRecorder implements View.OnTouchListener {
	private static final int X = 0;
	private static final int Y = 1;

	private OnRecordListener mOnRecordListener;
	private float mLastMotionX;
	private float mLastMotionY;
	private int mActivePointerId;
	private long mEventTime;
	private int mMinTimeInterval = 10;
	private float mMinPixelInterval = 4;
	private boolean mRecordBegined;
	private boolean mEnabled;

	public MovePointRecorder() {
	}
	/***
	 * 两点之间距离的平方
	 * @param x
	 * @param y
	 * @param x2
	 * @param y2
	 * @return
	 */
	static float distancePow(float x, float y, float x2, float y2) {
		// Squared distance avoids a square root; callers compare it with the square of the pixel
		// threshold.
		return (x-x2)*(x-x2) + (y-y2)*(y-y2);
	}

	public int getMinTimeInterval() {
		return mMinTimeInterval;
	}

	public void setMinTimeInterval(int minTimeInterval) {
		mMinTimeInterval = minTimeInterval;
	}

	public float getMinPixelInterval() {
		return mMinPixelInterval;
	}

	public void setMinPixelInterval(float minPixelInterval) {
		mMinPixelInterval = minPixelInterval;
	}

	public OnRecordListener getOnRecordListener() {
		return mOnRecordListener;
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		this.mOnRecordListener = onRecordListener;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (!mEnabled) {
			return false;
		}
		// Stops parent containers from intercepting the gesture so moves keep arriving here.
		view.getParent().requestDisallowInterceptTouchEvent(true);

		final int action = event.getActionMasked();
		switch(action) {
		case MotionEvent.ACTION_DOWN: {
			mActivePointerId = event.getPointerId(0);
			
			float x = event.getX(0);
			float y = event.getY(0);

			beginRecord(x, y);
			
			mLastMotionX = x;
			mLastMotionY = y;
			Lg.d("PointRecorder", "onDown: index=" + event.getActionIndex());
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int pointerIndex = event.findPointerIndex(mActivePointerId);
            if (pointerIndex == -1) {
                break;
            }

            float x = event.getX(pointerIndex);
            float y = event.getY(pointerIndex);

            // Historical samples batched into one MOVE event are replayed first, so fast strokes
            // are not reduced to a single point per event.
            int hisSize = event.getHistorySize();
            if(hisSize > 0) {
            	for(int i = 0; i < hisSize;i++) {
    				onMove(event.getHistoricalEventTime(i), event.getHistoricalX(pointerIndex, i), event.getHistoricalY(pointerIndex, i));
    			}
            }
            onMove(event.getEventTime(), x, y);
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP: {
			Lg.d("PointRecorder", "onLastPointerUp: index=" + event.getActionIndex());
			endRecord();
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			Lg.d("PointRecorder", "onPointDown: index=" + event.getActionIndex());
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			onSecondaryPointerUp(event);
			break;
		}
		}
		
		// Saved after every event, so the time test in onMove measures from the previous touch
		// event, while the distance test measures from the last reported point.
		mEventTime = event.getEventTime();
		if(action != MotionEvent.ACTION_MOVE){
		    Lg.d("PointRecorder", "touch:event=" + event);
        }
		
		return true;
	}

	public void onMove(long eventTime, float x, float y) {
		// With the defaults, a point must come more than 10 ms after the previous event and lie
		// more than 4 px away, which means a squared distance above 16. A step of (3,3) gives 18
		// and is reported; a step of (2,3) gives 13 and is dropped.
		if(eventTime - mEventTime > mMinTimeInterval
				&& distancePow(mLastMotionX, mLastMotionY, x, y)  > mMinPixelInterval*mMinPixelInterval
				) {
			record(x, y);
		}
	}

	private void record(float x, float y) {
		addPoint(x, y);
	}

	protected void onSecondaryPointerUp(MotionEvent ev) {
        // Reads the index of the lifting pointer from the action bits. The new index is 1 if
        // pointer 0 lifted and 0 otherwise, and the stroke is ended and restarted at that
        // pointer's position.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        
        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
        mActivePointerId = ev.getPointerId(newPointerIndex);
        
        endRecord();
        
        beginRecord(ev.getX(newPointerIndex), ev.getY(newPointerIndex));
    }

	private void beginRecord(float x, float y) {
		// The flag stops a second onMoveBegin if begin is reached again before endRecord. The
		// start point is also sent through onMoving and becomes the reference for the distance
		// test.
		if(!mRecordBegined) {
			if(mOnRecordListener != null) {
				mOnRecordListener.onMoveBegin(x, y);
			}
			addPoint(x, y);
			mRecordBegined = true;
		}
	}

	private void endRecord() {
		// The flag is cleared before the callback, so the next DOWN or pointer switch can start a
		// fresh stroke.
		mRecordBegined = false;

		if(mOnRecordListener != null) {
			mOnRecordListener.onMoveEnd();
		}
	}

	private void addPoint(float x, float y) {
		mLastMotionX = x;
		mLastMotionY = y;
		if(mOnRecordListener != null) {
			mOnRecordListener.onMoving(x,y);
		}
	}

	private float[] newPoint(float x, float y) {
		return new float[]{x, y};
	}
	
	public static interface OnRecordListener {
		void onMoveBegin(float x, float y);
		void onMoving(float x, float y);
		void onMoveEnd();
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}
}
