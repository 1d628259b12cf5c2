/*
 * Queues FloatTipView popups and shows them one at a time in queue order. Views are created
 * through addTipView, which registers the group as their dismiss listener. show() takes views off
 * the front of the queue until one reports canShow(). When that view is dismissed, onDismiss
 * notifies the OnTipShowListener and, with auto play on, shows the next view. pause() makes show()
 * wait until resume(), and release() hides every view the group has taken off the queue.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FloatTipGroup implements PopupWindow.OnDismissListener{
    private Context mContext;
    private List<FloatTipView> mTipViews;
    /**
     * Keyed by getName() of every view taken off the queue, whether or not it was shown; a
     * repeated name replaces the earlier entry.
     */
    private Map<String, FloatTipView> mShownTipViews;
    private String mName;
    private OnTipShowListener mOnTipShowListener;
    private FloatTipView mCurrent;
    private boolean mPaused;
    /**
     * Set when show() is called while paused, so resume() can replay that single request.
     */
    private boolean mShowAfterResume;
    private boolean mAutoPlay = true;
    /**
     * Time in milliseconds of the last show() call that got past the throttle.
     */
    private long mLastShowTime;

    public FloatTipGroup(Context context,String name){
        mContext = context;
        mName = name;
        mTipViews = new ArrayList<>();
        mShownTipViews = new HashMap<>();
    }

    /**
     * index must lie in 0..size(), or List.add throws IndexOutOfBoundsException.
     */
    public FloatTipView addTipView(int index){
        FloatTipView tipView = new FloatTipView(mContext);
        tipView.setOnDismissListener(this);
        tipView.setShowLater(true);
        mTipViews.add(index,tipView);
        return tipView;
    }

    public FloatTipView append(){
        return addTipView(mTipViews.size());
    }

    public FloatTipView prepend(){
        return addTipView(0);
    }

    public int size(){
        return mTipViews.size();
    }

    public void show(){
        if(mTipViews.size() == 0){
            return;
        }
        if(mPaused){
            mShowAfterResume = true;
        }else{
            long t = System.currentTimeMillis();
            // Calls within 500 ms of the last accepted one are ignored; for example, accepted at
            // 1000 ms, a call at 1300 ms is dropped and one at 1500 ms proceeds.
            if(t -mLastShowTime < 500){
                return;
            }
            mLastShowTime = t;
            // A view whose canShow() is false is removed from the queue and skipped for good, so
            // one call may discard several views before it shows one.
            while (mTipViews.size() > 0){
                mCurrent = mTipViews.remove(0);
                mShownTipViews.put(mCurrent.getName(),mCurrent);
                if(mCurrent.canShow()) {
                    mCurrent.show();
                    if (mOnTipShowListener != null) {
                        mOnTipShowListener.onTipShow(mCurrent);
                    }
                    break;
                }
            }
        }
    }

    public void pause(){
        mPaused = true;
    }

    public void resume(){
        mPaused = false;
        // Only a show requested during the pause is replayed, and at most once.
        if(mShowAfterResume){
            show();
        }
        mShowAfterResume = false;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @Override
    public void onDismiss() {
        if(mOnTipShowListener != null){
            // mCurrent is the view most recently taken by show().
            mOnTipShowListener.onTipHide(mCurrent);
        }
        if(mAutoPlay) {
            show();
        }
    }


    /**
     * 释放资源
     */
    public void release(){
        // The queue is cleared first, so nothing pending can be shown afterwards.
        mTipViews.clear();
        if(mCurrent != null){
            mCurrent.hide();
            mCurrent = null;
        }
        Collection<FloatTipView> values = mShownTipViews.values();
        for (FloatTipView v : values){
            v.hide();
        }
        mShownTipViews.clear();

        mContext = null;
    }

    /**
     * 隐藏某一个组件
     * @param name
     */
    public void dismiss(String name){
        // Views already taken off the queue are checked first; only then is the pending queue
        // searched. There the first view whose name matches under TextUtils.equals (which accepts
        // nulls) is dismissed and left in the queue.
        FloatTipView showView = mShownTipViews.get(name);
        if(showView == null){
            for (int i = 0; i < mTipViews.size(); i++) {
                FloatTipView tipView = mTipViews.get(i);
                if(TextUtils.equals(tipView.getName(),name)){
                    tipView.dismiss();
                    return;
                }
            }
        }else{
            showView.dismiss();
        }
    }

    public boolean isAutoPlay() {
        return mAutoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public OnTipShowListener getOnTipShowListener() {
        return mOnTipShowListener;
    }

    public void setOnTipShowListener(OnTipShowListener onTipShowListener) {
        mOnTipShowListener = onTipShowListener;
    }

    public interface OnTipShowListener{
        void onTipShow(FloatTipView tipView);
        void onTipHide(FloatTipView tipView);
    }
}
