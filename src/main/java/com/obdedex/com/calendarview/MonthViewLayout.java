/*
 * Holds three MonthView children for the previous, current and next month side by side, and
 * switches months by horizontal drag or by animating the offset. A drag shifts offsetX, which
 * onLayout adds to all three positions. On release, onDragEnd animates to minus or plus the width,
 * or back to 0. The animation's end listener then moves currentYear and currentMonth by one and
 * resets offsetX to 0, so the current month is in the middle again. setYearMonth wraps the month
 * across years and passes the three months to the children, which rebuild only when their month
 * changes.
 */
package com.obdedex.com.calendarview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewGroup;

import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.log.L;

import java.util.Calendar;

/**
 * 月容器,支持左右滑切换月
 */
public class MonthViewLayout extends ViewGroup {

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SETTLING = 3;

    @NonNull
    private MonthView prevMonthView;
    @NonNull
    private MonthView currMonthView;
    @NonNull
    private MonthView nextMonthView;
    private DefaultCellProvider dayCellProvider;
    /** 按照自身宽度计算的左右滑偏移地址x偏移量 */
    private int offsetX;
    private VelocityTracker velocityTracker;
    private float downX, downY;
    /**
     * Set to dragging in onInterceptTouchEvent and to settling in onDragEnd; it returns to idle in
     * the end listener or on a down during settling.
     */
    private int dragState;
    private int offsetAtDragStart;
    private float dragAnchorX;
    private float dragAnchorY;
    private int currentYear;
    private int currentMonth;
    /** week start,Calendar#SUNDAY */
    private int weekStart;
    private ObjectAnimator offsetAnimator;
    private OnMonthChangeListener onMonthChangeListener;
    /**
     * A negative final offset means the next month is showing and a positive one means the
     * previous month. The month is changed before offsetX returns to 0, so the middle child
     * already shows the new month when it is laid out again; drawing is off during the swap.
     */
    private final AnimatorListenerAdapter offsetEndListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            setWillNotDraw(true);
            if (offsetX < 0) {
                setYearMonth(currentYear, currentMonth + 1);
            } else if (offsetX > 0) {
                setYearMonth(currentYear, currentMonth - 1);
            }
            setOffsetX(0);
            setWillNotDraw(false);
            //修正拖动状态为idle
            dragState = STATE_IDLE;
        }
    };

    /**
     * Children are added in the order prev, curr, next; onLayout refers to them by field, not by
     * index.
     */
    public MonthViewLayout(@NonNull Context context) {
        super(context);
        prevMonthView = new MonthView(context);
        currMonthView = new MonthView(context);
        nextMonthView = new MonthView(context);
        addView(prevMonthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(currMonthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(nextMonthView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is one layout width wide. For example, with width 1080 and offsetX -300, prev
        // spans -1380..-300, curr spans -300..780 and next spans 780..1860. Each child keeps its
        // own measured height.
        int width = r - l;
        int pt = prevMonthView.getMeasuredHeight();
        prevMonthView.layout(offsetX - width, 0, offsetX, pt);
        currMonthView.layout(offsetX, 0,  offsetX + width, currMonthView.getMeasuredHeight());
        nextMonthView.layout(offsetX + width, 0, offsetX + 2 * width, nextMonthView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout takes its own size from the specs through the default View measuring, and the
        // children are then measured against the same specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * This is also the setter used by the "offsetX" animator. There is no clamp here, so a drag
     * can go past one width.
     */
    public void setOffsetX(int dx) {
        offsetX = dx;
        L.debug("MonthViewLayout", "setOffsetX:" + dx);
        requestLayout();
    }

    private void animateOffsetTo(int dx) {
        // Only a running animation is cancelled. ofInt with a single value starts from the current
        // getOffsetX.
        if (offsetAnimator != null && offsetAnimator.isRunning()) {
            offsetAnimator.cancel();
        }
        offsetAnimator = ObjectAnimator.ofInt(this, "offsetX", dx);
        offsetAnimator.setDuration(200);
        offsetAnimator.addListener(offsetEndListener);
        offsetAnimator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                // A touch during settling jumps the animation to its target, and the end listener
                // switches month if that target is non-zero.
                if (dragState == STATE_SETTLING) {
                    dragState = STATE_IDLE;
                    if (offsetAnimator != null) {
                        offsetAnimator.end();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragState != STATE_IDLE) {
                    break;
                }
                // Takes over the gesture once it passes 8 px by MathUtil.distance2D and is more
                // horizontal than vertical. The anchor moves to this point so the page does not
                // jump by the slop.
                if (MathUtil.distance2D(x, y, downX, downY) > 8
                        && Math.abs(x - downX) > Math.abs(y - downY)) {
                    downX = x;
                    downY = y;
                    offsetAtDragStart = offsetX;
                    dragState = STATE_DRAGGING;
                }
                break;
            }
        }
        return dragState == STATE_DRAGGING;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        // Once this layout handles the gesture, the parent is told not to intercept the rest of
        // it.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // A cancel ends like an up, so an interrupted drag still settles.
            case MotionEvent.ACTION_CANCEL: {
                onDragEnd(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragState == STATE_DRAGGING) {
                    int dx = (int) (event.getX() - downX);
                    setOffsetX(offsetAtDragStart + dx);
                }
                break;
            }
        }
        return dragState == STATE_DRAGGING;
    }

    private void onDragEnd(MotionEvent event) {
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        // The thresholds are an offset past a quarter of the width, or a fling faster than half
        // the width per second. For example, at width 1080 an offset of -300 (beyond -270) goes to
        // the next month, and so does an offset of -100 with velocity -600 (below -540).
        if (offsetX < -getWidth() / 4 || xVelocity < -getWidth() / 2) { //切换到下一月
            animateOffsetTo(-getWidth());
        } else if (offsetX > getWidth() / 4 || xVelocity > getWidth() / 2) { //切换到上一月
            animateOffsetTo(getWidth());
        } else {
            animateOffsetTo(0);
        }
        dragState = STATE_SETTLING;
    }

    public void setYearMonth(int year, int month) {
        // A negative month becomes December of the previous year, and a month past December
        // becomes January of the next year. The listener is told the normalized values.
        if (month < 0) {
            year--;
            month = Calendar.DECEMBER;
        } else if (month > Calendar.DECEMBER) {
            month = Calendar.JANUARY;
            year++;
        }
        currentYear = year;
        currentMonth = month;
        prevMonthView.setYearMonth(year, month - 1);
        currMonthView.setYearMonth(year, month);
        nextMonthView.setYearMonth(year, month + 1);
        if (onMonthChangeListener != null) {
            onMonthChangeListener.onMonthChanged(year, month);
        }
    }

    public void setDayCellProvider(DefaultCellProvider provider) {
        // All three children share one provider, and each rebuilds only if the provider differs
        // from the one it already has.
        this.dayCellProvider = provider;
        prevMonthView.setDayCellProvider(dayCellProvider);
        nextMonthView.setDayCellProvider(dayCellProvider);
        currMonthView.setDayCellProvider(dayCellProvider);
    }

    public void setWeekStart(int weekStart) {
        // The children only store the value, so it shows after their next rebuild.
        this.weekStart = weekStart;
        prevMonthView.setWeekStart(weekStart);
        nextMonthView.setWeekStart(weekStart);
        currMonthView.setWeekStart(weekStart);
    }

    public void showPrevMonth() {
        animateOffsetTo(-getWidth());
    }

    public void showNextMonth() {
        animateOffsetTo(getWidth());
    }

    public OnMonthChangeListener getOnMonthChangeListener() {
        return onMonthChangeListener;
    }

    public void setOnMonthChangeListener(OnMonthChangeListener onMonthChangeListener) {
        this.onMonthChangeListener = onMonthChangeListener;
    }

    public int getMaxHeight() {
        // Both heights come from the middle child's last measure.
        return currMonthView.getMaxHeight();
    }

    public int getMinHeight() {
        return currMonthView.getMinHeight();
    }

    public interface OnMonthChangeListener {

        /**
         * month改变时回调;
         * 比如1-31变到2-1时会回调
         * @param year 年
         * @param month 月
         */
        void onMonthChanged(int year, int month);
    }

}
