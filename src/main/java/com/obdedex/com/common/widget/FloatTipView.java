/*
 * A tip bubble with an arrow indicator on one of four sides, placed at a point inside a container
 * by setting its translation. SharedPreferences count how often each named tip was shown and
 * dismissed, and canShow and showAtPosition refuse a tip once either limit is reached. In
 * show-later mode the show calls only store a Runnable, which runPendingShow replays later. While
 * the tip is shown, a full-size touch mask on the root view dismisses it on the next touch.
 * Dismissal is reported to the OnDismissListener, which lets a queue advance.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 飘浮提示
 */
public class FloatTipView extends LinearLayout {
    public static final String PREFS_NAME = "float_tip_view";
    private static final String TAG = "FloatTipView";
    public static final int DIRECTION_BOTTOM = 0;
    public static final int DIRECTION_TOP = 1;
    public static final int DIRECTION_RIGHT = 2;
    public static final int DIRECTION_LEFT = 3;

    /**
     * Fraction of the tip's width at which the top or bottom arrow is centred, so 0.5 means the
     * middle.
     */
    private float indicatorPosition = 0.5f;
    private PopupWindow popupWindow;
    private View touchMask;
    private View indicatorView;
    private String name;
    /**
     * Dismissals allowed before the tip stops showing; with the default of 1, a single recorded
     * dismissal blocks it.
     */
    private int maxDismissCount = 1;
    private ViewGroup displayContainer;
    private int tipDirection;
    private TextView textView;
    private ViewGroup contentContainer;

    private SharedPreferences prefs;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * Maximum number of shows; zero or a negative value means no limit.
     */
    private int showCount = 3;
    private boolean showLater;
    private Runnable pendingRunnable;
    private ViewGroup pendingParent;
    private int pendingX;
    private int pendingY;

    public FloatTipView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public FloatTipView(@NonNull Context context) {
        this(context, null);
    }

    public FloatTipView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView() {
        prefs = getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setElevation(1.0f);
        }
        inflate(getContext(), R.layout.view_float_tip, this);
        indicatorView = findViewById(R.id.indicator_bottom);
        contentContainer = (ViewGroup) findViewById(R.id.content);
        textView = (TextView) findViewById(R.id.text);
        // Measures right away with a 65536 px AT_MOST bound, so the measured size is available to
        // showAtPosition before the view is attached.
        measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));

        setTipDirection(DIRECTION_BOTTOM);
    }

    public void setText(CharSequence text) {
        if(textView == null){
            return;
        }
        textView.setText(text);
        // Measures again because the text change alters the size used for positioning.
        measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));
    }
    public void setText(@StringRes int  resId) {
        if(textView == null){
            return;
        }
        textView.setText(resId);
        measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));
    }

    public void setCustomView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        // The custom view must contain an R.id.text view for setText to work afterwards; otherwise
        // textView becomes null and setText does nothing.
        textView = (TextView) view.findViewById(R.id.text);
        measure(MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(1 << 16, MeasureSpec.AT_MOST));
    }

    public void setIndicatorPosition(float position){
        indicatorPosition = position;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Applies the same limits as showAtPosition but without counting a show. For example, with
     * showCount 3 and 3 shows stored, it returns false.
     */
    public boolean canShow(){
        // 超过最大关闭次数
        int dismissCount = getDismissedCount();
        if(dismissCount >= maxDismissCount){
            LogHelper.Logger.log(TAG, "showAtPosition " + name + " failed: dismiss=" + dismissCount + ", " +
                    "maxShowTime = "+ maxDismissCount);
            return false;
        }

        // 超过最大提示次数
        int showCount = getShownCount();
        if(this.showCount > 0 && showCount >= this.showCount){
            LogHelper.Logger.log(TAG, "showAtPosition " + name + " failed: showCount=" + showCount + ", " +
                    "mShowCount = "+ this.showCount);
            return false;
        }
        return true;
    }

    public int getShownCount() {
        // With a null name, string concatenation gives the key "null_show_count", so all unnamed
        // tips share one counter here.
        String key = name + "_show_count";
        return prefs.getInt(key, 0);
    }

    public int getDismissedCount() {
        return prefs.getInt(name + "_dismiss", 0);
    }

    public void runPendingShow(){
        if(pendingRunnable != null){
            // showLater is cleared during the replay so the stored call really shows the tip, and
            // then set again so later calls are recorded once more.
            setShowLater(false);
            pendingRunnable.run();
            setShowLater(true);
            pendingRunnable = null;
        }
    }

    public void showAtPosition(final ViewGroup container, final int x, final int y){
        if(isShowLater()){
            // The Runnable keeps only the newest call, so an earlier stored call is dropped.
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    showAtPosition(container, x, y);
                }
            };
            return;
        }
        // Unnamed tips skip both limits and are not counted.
        if(name != null) {
            // 超过最大关闭次数
            int dismissCount = getDismissedCount();
            if(dismissCount >= maxDismissCount){
                LogHelper.Logger.log(TAG, "showAtPosition " + name + " failed: dismiss=" + dismissCount + ", " +
                        "maxShowTime = "+ maxDismissCount);
            return;
            }

            // 超过最大提示次数
            String key = name + "_show_count";
            int showCount = getShownCount();
            if(this.showCount > 0 && showCount >= this.showCount){
                LogHelper.Logger.log(TAG, "showAtPosition " + name + " failed: showCount=" + showCount + ", " +
                        "mShowCount = "+ this.showCount);
                return;
            }
            // The show is counted before the tip is attached, so it counts even if attaching fails
            // later.
            prefs.edit().putInt(key, showCount + 1).apply();
        }

        setVisibility(VISIBLE);
        if(DIRECTION_BOTTOM == tipDirection || DIRECTION_TOP == tipDirection){
            // Centres the arrow at indicatorPosition. For example, a width of 200, position 0.5
            // and an arrow 20 px wide give a shift of 90.
            indicatorView.setTranslationX(getMeasuredWidth() * indicatorPosition - indicatorView.getMeasuredWidth() / 2);
        }

        float fx = x;
        float fy = y;
        switch (tipDirection){
            // BOTTOM has no break, so it lifts the tip by its height and then also applies the TOP
            // shift to the left by the arrow offset, which puts the arrow tip on the point. LEFT
            // and RIGHT do not change the point.
            case DIRECTION_BOTTOM:{
                fy -= getMeasuredHeight();
            }
            case DIRECTION_TOP:{
                fx -= indicatorView.getTranslationX();
            }
        }

        ViewParent parent = getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this);
        }
        if(isShowLater()){
            pendingParent = container;
            pendingX = (int) fx;
            pendingY = (int) fy;
            return;
        }
        int xPos = (int) fx;
        int yPos = (int) fy;
        attachToGroup(container, xPos, yPos);
        if(popupWindow != null){
            try {
                popupWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, xPos, yPos);
            }catch (Exception e){
                e.printStackTrace();
                CrashReport.postCatchedException(e);
            }
        }
    }

    private void attachToGroup(ViewGroup container, int x, int y) {
        // 触摸屏障
        if (touchMask == null) {
            touchMask = new View(getContext());
            // The mask is built once and used again for every show of this tip.
            touchMask.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                forceDismiss();
                            }
                        }, 10);
                        // It returns false so the touch still reaches the views below. The
                        // dismissal is posted 10 ms later, outside this touch dispatch.
                        return false;
                    }
                    return false;
                }
            });
        }
        // Both views are detached first because addView fails for a child that already has a
        // parent.
        removeFromParents();
        container.addView(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setTranslationX(x);
        setTranslationY(y);

        ((ViewGroup) container.getRootView()).addView(touchMask, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private void removeFromParents() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }

        if (touchMask != null) {
            ViewGroup parent = (ViewGroup) touchMask.getParent();
            if (parent != null) {
                parent.removeView(touchMask);
            }
        }
    }
    /**
     * Converts the anchor's window position to the container's coordinates. For example, for
     * BOTTOM, an anchor at (100, 300) of size 60 by 40 in a container at (0, 80) with no offset
     * gives the point (130, 220), the centre of the anchor's top edge.
     */
    public void showAnchored(final View anchor, final int dx, final int dy){
        if(isShowLater()){
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    showAnchored(anchor, dx, dy);
                }
            };
            return;
        }
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        ViewGroup decorView = null;
        // If no display container was set, the anchor's root view is used.
        if(displayContainer == null){
            decorView = (ViewGroup) anchor.getRootView();
        }else{
            decorView = displayContainer;
        }
        int x = location[0];
        int y = location[1];

        int[] loc2 = new int[2];
        decorView.getLocationInWindow(loc2);

        switch (tipDirection){
            case DIRECTION_BOTTOM:{
                x += anchor.getWidth() / 2;
                break;
            }
            case DIRECTION_TOP:{
                x += anchor.getWidth() / 2;
                y += anchor.getHeight();
                break;
            }
            case DIRECTION_LEFT:{
                y += anchor.getHeight() / 2;
                break;
            }
            case DIRECTION_RIGHT:{
                x -= anchor.getWidth();
                y += anchor.getHeight() / 2;
                break;
            }
        }

        showAtPosition(decorView, x - loc2[0] + dx, y - loc2[1] + dy);
    }

    public void dismissTip(){
        // The dismissal is counted, so canShow can later refuse this tip, unlike with
        // forceDismiss.
        recordDismiss();
        removeFromParents();
        if(popupWindow != null){
            popupWindow.dismiss();
        }else if(dismissListener != null){
            dismissListener.onDismiss();
        }
        pendingRunnable = null;
    }

    /**
     * Removes the tip without counting a dismissal and ignores any error thrown while notifying.
     */
    public void forceDismiss(){
        removeFromParents();
        pendingRunnable = null;
        try {
            if (popupWindow != null) {
                popupWindow.dismiss();
            } else if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }catch (Exception e){}
    }

    protected void recordDismiss() {
        if(name != null) {
            String key = name + "_dismiss";
            int dismissTime = prefs.getInt(key, 0);
            // The count stops growing once it is above maxDismissCount.
            if(dismissTime > maxDismissCount){
                return;
            }
            prefs.edit().putInt(key, dismissTime + 1).apply();
        }
    }

    public void setOnDismissListener(final PopupWindow.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
        if(popupWindow != null) {
            popupWindow.setOnDismissListener(dismissListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
    public void setMaxDismissCount(int maxDismissCount) {
        this.maxDismissCount = maxDismissCount;
    }

    public void setDisplayContainer(ViewGroup displayContainer) {
        this.displayContainer = displayContainer;
    }

    public int getTipDirection() {
        return tipDirection;
    }

    /**
     * 设置指示器方向
     */
    public void setTipDirection(int tipDirection) {
        this.tipDirection = tipDirection;
        updateIndicator();
    }

    private void updateIndicator() {
        View topIndicator = findViewById(R.id.indicator_top);
        View bottomIndicator = findViewById(R.id.indicator_bottom);
        View leftIndicator = findViewById(R.id.indicator_left);
        View rightIndicator = findViewById(R.id.indicator_right);

        leftIndicator.setVisibility(GONE);
        bottomIndicator.setVisibility(GONE);
        rightIndicator.setVisibility(GONE);
        topIndicator.setVisibility(GONE);

        // All four arrows are hidden first. An unknown direction leaves the previous
        // indicatorView, which is then shown again.
        if(tipDirection == DIRECTION_BOTTOM){
            indicatorView = bottomIndicator;
        }else if (tipDirection == DIRECTION_TOP){
            indicatorView = topIndicator;
        }else if(tipDirection == DIRECTION_RIGHT){
            indicatorView = rightIndicator;
        }else if(tipDirection == DIRECTION_LEFT){
            indicatorView = leftIndicator;
        }
        indicatorView.setVisibility(VISIBLE);
    }

    public boolean isShowLater() {
        return showLater;
    }

    public void setShowLater(boolean showLater) {
        this.showLater = showLater;
    }
}
