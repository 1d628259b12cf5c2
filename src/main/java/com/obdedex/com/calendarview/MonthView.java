/*
 * Lays out one month as a 7-column grid of square cells, adding leading days of the previous month
 * and trailing days of the next to complete the first and last weeks. updateCells rebuilds the
 * children from year, month and weekStart, and it recycles cells by grid index through the
 * DayCellProvider. onMeasure then derives the cell size and row count. onLayout either stacks the
 * rows or, when the height is one cell, places all cells in a single row shifted by offsetX. In
 * that week mode a horizontal drag moves offsetX, and an animation then settles it a week further
 * or back to where it started.
 */
package com.obdedex.com.calendarview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.log.L;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * 月视图,用于显示某月
 * @see DefaultCellProvider
 */
public class MonthView extends ViewGroup {

    private static final String TAG = "MonthView";
    /** 空闲状态 */
    private static final int STATE_IDLE = 0;
    /** 正在手动切换月份 */
    private static final int STATE_DRAGGING = 1;
    /** 动画中 */
    private static final int STATE_SETTLING = 3;

    /**
     * year and month pick the month shown; month uses Calendar's zero-based numbering, and both
     * take effect through updateCells.
     */
    private int year;
    private int month;
    /**
     * A Calendar day-of-week constant that decides which weekday sits in the first column.
     */
    private int weekStart;
    /**
     * Scratch calendar reused by updateCells for all date arithmetic.
     */
    private Calendar calendar;
    /** 需要额外显示的行数 */
    private int extraRows;
    /** 显示的行数 */
    private int rowCount;
    /**
     * 用于显示一个月的DayView,根据相对位置缓存所有DayView以便复用;
     * 比如如果2014-3-20号的View为10号,则缓存view[10]=date#20140320号
     * 当要显示20140420的时候,先根据相对关系计算其view position为10,该date用于复用
     */
    private SparseArray<View> cellViews;
    /**
     * 用于临时存放日期如计算相对日期,避免new增加gc
     */
    private CalendarDate tempDay;
    /**
     * 宽度,所有子view宽度相等
     */
    private int cellWidth;
    /**
     * 高度,所有子view高度相等
     */
    private int cellHeight;
    /** 已选中的view,用于在取消选中状态刷新 */
    private Set<View> selectedViews;
    /** 已选中的日期,用于在新月新周复用时标记选中状态 */
    private Set<CalendarDate> selectedDays;
    /** 日期选择监听器 */
    private OnDaySelectListener selectionListener;
    /** 是否可以同时选择多个 */
    private boolean multipleSelection;
    /** 日历格子视图提供器,用于为每天生成提供视图 */
    private DayCellProvider dayCellProvider;
    /** 单元格点击事件 */
    private final OnClickListener cellClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectCell(v);
        }
    };
    /**
     * False while updateCells is rebuilding the children, so onLayout skips a half-built grid.
     */
    private boolean cellsReady;
    /** 是否是周模式 */
    private boolean weekMode;
    /** 拖动时的按x轴偏移位置 */
    private int offsetX;
    /** 最大高度,用于拖动过渡时计算高度 */
    private int maxHeight;
    /** 最大x轴偏移位置,用于拖动过渡时不能拖动到下一月 */
    private int maxOffsetX;
    /**
     * Touch x where the week drag was recognised; moves are measured from it and added to
     * offsetAtDragStart.
     */
    private float dragStartX;
    private float lastTouchX;
    private float lastTouchY;
    private int offsetAtDragStart;
    /**
     * One of the STATE_ constants. onInterceptTouchEvent sets it to dragging, onDragEnd sets it to
     * settling, and animatorAdapter sets it back to idle.
     */
    private int dragState;
    /**
     * Collects touch events in week mode so onDragEnd can measure the fling velocity.
     */
    private VelocityTracker velocityTracker;
    private ObjectAnimator animator;
    private final AnimatorListenerAdapter animatorAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            dragState = STATE_IDLE;
        }
    };

    /**
     * No cells are built here; the first updateCells runs from setDayCellProvider or setYearMonth.
     */
    public MonthView(Context context) {
        super(context);
        calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.SUNDAY);
        weekStart = Calendar.SUNDAY;
        cellViews = new SparseArray<>();
        tempDay = new CalendarDate();
        selectedViews = new HashSet<>();
        selectedDays = new HashSet<>();
        velocityTracker = VelocityTracker.obtain();
    }

    public void setOnSelectionChangeListener(OnDaySelectListener l) {
        this.selectionListener = l;
    }

    /**
     * 选择某日
     * @param v 被点击的日视图
     */
    private void selectCell(View v) {
        //单选模式则取消已选中的
        if (!multipleSelection) {
            // Tapping the day that is already selected does nothing, so the listener gets no
            // repeated event; the check relies on CalendarDate equality, since the set holds
            // copies.
            if (selectedDays.contains(v.getTag())) { //已经选中过了,直接返回
                return;
            }
            // Each previously selected view is cleared and reported as deselected, with the date
            // read from that view's current tag.
            for (View view : selectedViews) {
                view.setSelected(false);
                if (selectionListener != null) {
                    selectionListener.onSelectionChanged(view, (CalendarDate) view.getTag(), false);
                }
            }
            selectedDays.clear();
            selectedViews.clear();
        }
        // The stored day is a copy of the view's tag, since tags are overwritten when cells are reused.
        CalendarDate day = new CalendarDate((CalendarDate) v.getTag());
        // In multiple selection the sets ignore duplicates, so tapping a selected day leaves them
        // as they are, but the listener is still called with selected true; a tap never deselects.
        selectedDays.add(day);
        selectedViews.add(v);
        v.setSelected(true);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(v, day, true);
        }
    }

    /**
     * Places the children in one of two ways, chosen by the height given: a single row offset by
     * offsetX when the height is at most one cell, otherwise a 7-column grid.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!cellsReady) return;
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;
        // A zero size, for example before the first measure or when the width is under 7 px plus
        // padding, leaves the children unplaced.
        if (cellHeight == 0 || cellWidth == 0) {
            return;
        }
        int offsetX = getPaddingLeft();
        int offsetY = getPaddingTop();
        //计算显示模式,是周模式或者默认
        weekMode = (b - t) <= this.cellHeight;
        // weekMode is recomputed from the height on every layout, so setWeekMode lasts only until
        // the next one. All cells go in one row, so offsetX 0 shows the first week and each
        // further -7*cellWidth shows the next week.
        if (weekMode) { //周模式
            offsetX += this.offsetX;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                int cellLeft = offsetX;
                int cellRight = offsetX + cellWidth;
                int cellTop = offsetY;
                int cellBottom = offsetY + cellHeight;
                child.layout(cellLeft, cellTop, cellRight, cellBottom);
                offsetX = cellRight;
            }
            return;
        }
        //计算总高度中多余的高度,该值最小为0,最大为maxHeight-cellHeight
        int offsetHeight = (b - t) - getPaddingTop() - getPaddingBottom();
        int extraRowHeight = (offsetHeight - cellHeight);
        // dt is the share of the extra height now shown: 0 at one row and 1 at full height. For
        // example cellHeight 100, maxHeight 600 and a content height of 350 give 250 / 500 = 0.5.
        float dt = (float) extraRowHeight / (maxHeight - cellHeight);
        //先缩小布局顶边界,使extraRow在父布局之外
        offsetY -= extraRows * cellHeight * (1 -dt);
        int index = 0;
        // Children were added in date order, so every 7 consecutive children form one week row.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int cellLeft = offsetX;
            int cellRight = offsetX + cellWidth;
            int cellTop = offsetY;
            int cellBottom = offsetY + cellHeight;
            child.layout(cellLeft, cellTop, cellRight, cellBottom);
            index ++;
            if (index == 7) { //换行
                index = 0;
                offsetX = getPaddingLeft();
                offsetY = cellBottom;
            } else {
                offsetX = cellRight;
            }
        }
    }

    /**
     * Splits the width into 7 columns and makes each cell square. maxHeight covers all rows from
     * the last updateCells, and maxOffsetX lets week mode scroll to the last row. For example
     * width 700 with no padding and 5 rows gives a cell of 100, maxHeight 500 and maxOffsetX
     * 4*7*100 = 2800.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //宽度取参数中的平均值
        int cellWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / 7;
        this.cellWidth = cellWidth;
        this.cellHeight = cellWidth;
        maxHeight = rowCount * this.cellHeight;
        maxOffsetX = Math.max(0, rowCount - 1) * 7 * cellWidth;
        setMinimumHeight(cellHeight);
        //最小高度一行即对应周布局时的高度
        int height = cellHeight;
        // AT_MOST picks one row in week mode and all rows otherwise. Any other mode clamps the
        // given size to between one row and maxHeight.
        if (heightMode == MeasureSpec.AT_MOST) {
            //周模式取一行,月模式取最大高度
            height = isWeekMode() ? cellHeight : maxHeight;
        } else {
            //最小只允许一行但最大不超过本身拥有的高度
            height = Math.max(cellHeight, Math.min(maxHeight, heightSize));
        }
        L.debug(TAG, "onMeasure:width=" + widthSize + ",height=" + height);
        setMeasuredDimension(widthSize, Math.max(height + getPaddingTop() + getPaddingBottom(), cellHeight));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child is forced to exactly one cell in both dimensions.
            child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    public DayCellProvider getDayCellProvider() {
        return dayCellProvider;
    }

    /**
     * Passing the current provider again skips the rebuild; a new provider rebuilds all cells at
     * once.
     */
    public void setDayCellProvider(DayCellProvider dayCellProvider) {
        if (this.dayCellProvider == dayCellProvider) {
            return;
        }
        this.dayCellProvider = dayCellProvider;
        updateCells();
    }

    /**
     * 更新 cells
     */
    protected void updateCells() {
        if (dayCellProvider == null) {
            L.warn(TAG, "updateCells:cell provider no set");
            return;
        }
        // The children are removed, but cellViews still holds them, so addCell can offer the old
        // view at the same grid index back to the provider.
        cellsReady = false;
        setWillNotDraw(true);
        removeAllViews();
        // Clearing drops the time and other fields left from earlier use, so only year, month and
        // day drive the results below.
        calendar.clear();
        Calendar calendar = this.calendar;
        //获取这个月的第一天
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        //上一月的天数
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        L.debug(TAG, "prev" + calendar.getTime());
        int prevMonth = calendar.get(Calendar.MONTH);
        int prevDayCount = calendar.get(Calendar.DAY_OF_MONTH);
        int prevYear = calendar.get(Calendar.YEAR);
        //这个月的天数
        calendar.set(year, month, 1);
        L.debug(TAG, "curr" + calendar.getTime());
        //显示几天上个月日期
        int prevDayShowCount = (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        //这个月的天数
        calendar.set(year, month + 1, 0);
        // The default lenient Calendar resolves day 0 of the following month to the last day of
        // this month, so DAY_OF_MONTH here is the month's day count.
        int currDayCount = calendar.get(Calendar.DAY_OF_MONTH);
        L.debug(TAG, "next" + calendar.getTime());
        // Trailing days fill the last week. If the last day is a Friday with a SUNDAY start, 6 -
        // (6 - 1) = 1.
        int nextDayShowCount = 6 - (calendar.get(Calendar.DAY_OF_WEEK) - weekStart + 7) % 7;
        //下月月份和年份
        calendar.set(year, month + 1, 1);
        int nextMonth = calendar.get(Calendar.MONTH);
        int nextYear = calendar.get(Calendar.YEAR);
        //上个月
        int viewIndex = 0;
        // Starts at prevDayCount - prevDayShowCount + 1 so the last days of the previous month
        // fill the leading slots; for example 31 and 3 give 29, 30 and 31.
        for(int i = prevDayCount - prevDayShowCount + 1; i <= prevDayCount; i ++) {
            // tempDay is reused for every cell; addCell copies it into the cell's tag, so no cell
            // keeps the shared object.
            tempDay.setDate(i, prevMonth, prevYear);
            addCell(viewIndex, tempDay, isDaySelected(tempDay), -1);
            viewIndex ++;
        }
        //当前月
        for (int i = 1; i <= currDayCount; i ++) {
            tempDay.setDate(i, month, year);
            addCell(viewIndex, tempDay, isDaySelected(tempDay), 0);
            viewIndex ++;
        }
        //下个月
        for(int i = 1; i <= nextDayShowCount; i ++) {
            tempDay.setDate(i, nextMonth, nextYear);
            addCell(viewIndex, tempDay, isDaySelected(tempDay), 1);
            viewIndex ++;
        }
        //共显示几行
        rowCount = (int) Math.ceil(viewIndex / 7.0);
        cellsReady = true;
        setWillNotDraw(false);
        // The layout request makes onMeasure recompute maxHeight and maxOffsetX from the new
        // rowCount.
        requestLayout();
    }

    private boolean isDaySelected(CalendarDate day) {
        return selectedDays.contains(day);
    }

    /**
     * 添加某日
     * @param index 唯一根据当前视图而定,与月/周/年无关
     * @param day 日
     * @param selected 是否已选中
     * @param mask 特殊标记(0普通,-1上个月,1下个月)
     * @return 生成的相应day的view
     */
    private View addCell(int index, CalendarDate day, boolean selected, int mask) {
        L.debug(TAG, "addCell:" + index + ", day=" + day.toString());
        //根据索引获取复用view
        View reuseView = cellViews.get(index);
        //根据数据源获取view,如果reuseView为null则表示没有复用view
        View cellView = dayCellProvider.getDayView(reuseView, this, day, selected, mask);
        //子view绑定日历数据
        Object data = cellView.getTag();
        // A reused view's tag object is updated in place rather than replaced, so anything holding
        // that object sees the new date.
        if (data instanceof CalendarDate) {
            ((CalendarDate) data).copyFrom(day);
        } else {
            cellView.setTag(new CalendarDate(day));
        }
        cellView.setOnClickListener(cellClickListener);
        //每个view都加入缓存,以便提供下次更新复用
        cellViews.put(index, cellView);
        addView(cellView, index);
        return cellView;
    }

    public void setYearMonth(int year, int month) {
        // Unchanged year and month skip the rebuild.
        if (this.year == year && this.month == month) {
            return;
        }
        this.year = year;
        this.month = month;
        updateCells();
    }

    public boolean isWeekMode() {
        return weekMode;
    }

    public void setWeekMode(boolean weekMode) {
        this.weekMode = weekMode;
        requestLayout();
    }

    public void setWeekStart(int weekStart) {
        // The value is only stored; cells use it from the next updateCells, for example on a new
        // month or provider.
        this.weekStart = weekStart;
    }

    /**
     * 获取显示的最大高度
     */
    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * 获取显示的最小高度
     */
    public int getMinHeight() {
        return cellHeight;
    }

    /**
     * 根据日期查找对应的view
     */
    public View findViewForDay(CalendarDate day) {
        // Matches by CalendarDate equality against each child's tag, and returns null when the
        // date is not in the grid.
        for (int i = 0; i < getChildCount(); i ++) {
            View v = getChildAt(i);
            if (day.equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }

    /**
     * In week mode this takes over the gesture once a move, measured from the down point, passes 8
     * px by MathUtil.distance2D and is mostly horizontal. Until then the cells get the touches, so
     * taps still select days.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //不是周模式直接正常处理事件
        if (!weekMode) {
            return super.onInterceptTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastTouchX = x;
                lastTouchY = y;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (dragState != STATE_IDLE) {
                    break;
                }
                float dx = x - lastTouchX;
                // A drag toward a limit already reached is left to the children and the parent:
                // offsetX 0 is the first week, and -maxOffsetX is the last.
                if (offsetX >=0 && dx > 0) {
                    return false;
                }
                if (offsetX <= -maxOffsetX && dx < 0) {
                    return false;
                }
                if (MathUtil.distance2D(x, y, lastTouchX, lastTouchY) > 8
                        && Math.abs(dx) > Math.abs(y - lastTouchY)) {
                    // The anchor moves to the point where the drag is recognised, so the content
                    // does not jump by the 8 px slop.
                    lastTouchX = x;
                    lastTouchY = y;
                    dragStartX = x;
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
        if (!weekMode) {
            return super.onInterceptTouchEvent(event);
        }
        // In week mode, every event feeds the velocity tracker, and the parent is asked not to
        // intercept so the week drag is not taken over.
        velocityTracker.addMovement(event);
        ViewParent viewParent = getParent();
        viewParent.requestDisallowInterceptTouchEvent(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE: {
                // The offset follows the finger from where the drag began, and setOffsetX clamps
                // it.
                int dx = (int) (event.getX() - dragStartX);
                if (dragState == STATE_DRAGGING) {
                    setOffsetX(offsetAtDragStart + dx);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                onDragEnd(event);
                break;
            }
        }
        return dragState == STATE_DRAGGING;
    }

    /**
     * Picks the settle target. A drag of more than a third of the width, or a fling faster than a
     * quarter of the width per second, moves one week (7 cells) that way; anything else returns to
     * the start offset. For example, at width 700 a dx of 240 (past 233) moves back a week,
     * because positive offsets show earlier weeks.
     */
    private void onDragEnd(MotionEvent event) {
        int dx = offsetX - offsetAtDragStart;
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (dx > getWidth() / 3 || xVelocity > getWidth() / 4) {
            animateOffsetTo(offsetAtDragStart + 7 * cellWidth);
        } else if (dx < -getWidth() / 3 || xVelocity < -getWidth() / 4) {
            animateOffsetTo(offsetAtDragStart - 7 * cellWidth);
        } else {
            animateOffsetTo(offsetAtDragStart);
        }
        // Settling blocks new drags in onInterceptTouchEvent until animatorAdapter resets the
        // state.
        dragState = STATE_SETTLING;
    }

    /**
     * This is also the setter that ObjectAnimator calls for the "offsetX" property, so animated
     * offsets are clamped too.
     */
    public void setOffsetX(int dx) {
        //不能滚到上一月以前和下一月之后
        if (dx > 0) {
            dx = 0;
        } else if (dx < -maxOffsetX) {
            dx = -maxOffsetX;
        }
        offsetX = dx;
        requestLayout();
    }

    /**
     * Cancels any earlier animation so that two animators never drive offsetX. ofInt with one
     * value animates from the current getOffsetX to dx over 300 ms.
     */
    private void animateOffsetTo(int dx) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofInt(this, "offsetX", dx);
        animator.setDuration(300);
        animator.addListener(animatorAdapter);
        animator.start();
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * selectCell calls this for each change: with false for each day cleared by single selection,
     * and with true for the tapped day.
     */
    public static interface OnDaySelectListener {
        void onSelectionChanged(View dayView, CalendarDate day, boolean selected);
    }
}
