/*
 * Keeps an ordered queue of FloatTipView instances and shows them one at a time. Each tip is
 * created in show-later mode, so its show call is only recorded until showNext takes it from the
 * head of the queue and replays it. When a shown tip is dismissed, onDismiss notifies the listener
 * and, if autoShowNext is set, moves on to the next tip. pause and resume hold back a show
 * request, and showNext accepts at most one show per 500 ms.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 飘浮提示管理
 *
 *  tip之间间隔最小为500ms
 */
public class FloatTipManager implements PopupWindow.OnDismissListener{
    /**
     * Tips not yet taken, kept in show order.
     */
    private List<FloatTipView> tips;
    /**
     * Every tip already taken from the queue, whether shown or skipped, keyed by name. An unnamed
     * tip is stored under the null key.
     */
    private Map<String, FloatTipView> tipsByName;
    private Context context;
    private FloatTipView currentTip;
    private long lastShowTime;
    private String name;
    private boolean autoShowNext = true;
    private TipListener listener;
    /**
     * Set when showNext is called while paused, so that resume can replay the call.
     */
    private boolean pendingShow;
    private boolean paused;
    private Handler handler = new Handler();
    private Runnable showNextTask = new Runnable() {
        @Override
        public void run() {
            showNext();
        }
    };

    public FloatTipManager(Context context, String name){
        this.context = context;
        this.name = name;
        tips = new ArrayList<>();
        tipsByName = new HashMap<>();
    }

    public FloatTipView insertTip(int at){
        FloatTipView tip = new FloatTipView(context);
        tip.setOnDismissListener(this);
        // The manager becomes the dismiss listener and the tip only records later show calls, so
        // the manager decides when each one appears.
        tip.setShowLater(true);
        tips.add(at,tip);
        return tip;
    }

    public FloatTipView addTip(){
        return insertTip(tips.size());
    }

    public FloatTipView prependTip(){
        return insertTip(0);
    }

    public int getTipCount(){
        return tips.size();
    }

    public void showNext(){
        if(tips.size() == 0){
            return;
        }
        if(paused){
            pendingShow = true;
            return;
        }
        long t = System.currentTimeMillis();
        // A call within 500 ms of the last accepted one is put off until the 500 ms have passed;
        // only one such call is kept.
        if(t - lastShowTime < 500){
            handler.removeCallbacks(showNextTask);
            // For example, with the last show at t = 1000 ms and a call at t = 1200 ms, the retry
            // runs after 300 ms.
            handler.postDelayed(showNextTask, 500 - (t - lastShowTime));
            return;
        }
        lastShowTime = t;
        while(tips.size() > 0) {
            // Tips that fail canShow are removed for good, and the loop goes on until one can show
            // or the queue is empty.
            currentTip = tips.remove(0);
            tipsByName.put(currentTip.getName(), currentTip);
            if(currentTip.canShow()){
                currentTip.runPendingShow();
                if(listener != null){
                    listener.onTipShown(currentTip);
                }
                break;
            }
        }
    }

    public void pause(){
        paused = true;
    }

    public void resume(){
        paused = false;
        if(pendingShow){
            showNext();
        }
        pendingShow = false;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void onDismiss() {
        if(listener != null){
            // currentTip is the last tip taken from the queue, which is not always the tip that
            // fired this dismissal.
            listener.onTipDismissed(currentTip);
        }
        if(autoShowNext){
            showNext();
        }
    }

    public void release(){
        // The queue is cleared first, so the onDismiss callbacks set off by forceDismiss find
        // nothing left to show.
        tips.clear();
        if(currentTip != null){
            currentTip.forceDismiss();
            currentTip = null;
        }
        for(FloatTipView tip: tipsByName.values()){
            tip.forceDismiss();
        }
        tipsByName.clear();
        context = null;
    }

    /**
     * 关闭指定的Tip
     */
    public void dismissTip(String name){
        // Tips already taken are searched first. Otherwise the first queued tip with the same name
        // is dismissed, which records a dismissal for it.
        FloatTipView tip =  tipsByName.get(name);
        if(tip == null){
            for( int i = 0; i < tips.size(); i++){
                tip = tips.get(i);
                if(TextUtils.equals(tip.getName(), name)){
                    tip.dismissTip();
                    return;
                }
            }
        }else{
            tip.dismissTip();
        }
    }

    public boolean isAutoShowNext() {
        return autoShowNext;
    }

    public void setAutoShowNext(boolean autoShowNext) {
        this.autoShowNext = autoShowNext;
    }

    public TipListener getListener() {
        return listener;
    }

    public void setListener(TipListener listener) {
        this.listener = listener;
    }

    public interface TipListener{
        void onTipShown(FloatTipView v);
        void onTipDismissed(FloatTipView v);
    }
}
