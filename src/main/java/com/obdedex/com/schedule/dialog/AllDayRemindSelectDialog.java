/*
 * Bottom-sheet picker for an all-day event reminder, using three wheels: days (0, 1, 2, 7 or 14),
 * hour (0–23) and minute (0–59). It reuses the date-time picker layout and hides its all-day
 * switch row. getRemindMinutes packs the wheels into one minute count, and setRemindMinutes
 * unpacks one back into wheel positions. Done hands the listener the left wheel index and
 * dismisses; the left button cancels.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelChangedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelClickedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelScrollListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.schedule.ScheduleUtil;
import com.obdedex.com.util.PrefrenceUtil;

import java.util.Arrays;
import java.util.Locale;

public class AllDayRemindSelectDialog extends BottomCardDialog {


    protected final WheelVerticalView mLeftView;
    protected final WheelVerticalView mCenterView;
    protected final WheelVerticalView mRightView;

    /**
     * Shared by the left and center wheels: true from the start of a scroll on either wheel until
     * it finishes.
     */
    protected boolean mScrolling;

    protected DialogInterface.OnClickListener mOnDoneClicked;
    private Locale mLocale;
    private Integer[] mDays;
    private CompoundButton mAlldaySwitch;

    public AllDayRemindSelectDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_datetime_picker);

        mLeftView = (WheelVerticalView) findViewById(R.id.leftList);
        mCenterView = (WheelVerticalView) findViewById(R.id.centerList);
        mRightView = (WheelVerticalView) findViewById(R.id.rightList);
        mAlldaySwitch = (CompoundButton) findViewById(R.id.switch_all_day);

        // Hides the switch's parent, so the whole all-day row disappears, not just the switch.
        View alldayContainer = (View) mAlldaySwitch.getParent();
        alldayContainer.setVisibility(View.GONE);

        mLeftView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mScrolling) {
                }
            }
        });

        mLeftView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                mScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                mScrolling = false;
            }
        });

        mCenterView.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                if (!mScrolling) {
                }
            }
        });
        mCenterView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                mScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                mScrolling = false;
            }
        });


        mLeftView.addClickingListener(mOnWheelClickedListener);
        mCenterView.addClickingListener(mOnWheelClickedListener);
        mRightView.addClickingListener(mOnWheelClickedListener);

        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mOnDoneClicked) {
                    // The listener gets the left wheel index, not minutes; the caller can read
                    // getRemindMinutes. The dialog is dismissed even if no listener is set.
                    mOnDoneClicked.onClick(AllDayRemindSelectDialog.this, mLeftView.getCurrentItem());
                }

                dismiss();
            }
        });
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel rather than dismiss, so any cancel listener on the dialog is notified.
                cancel();
            }
        });

        // Runs last, because the adapters and initial positions need the wheels found above.
        setupData();
    }

    private void setupData(){
        // Must stay in ascending order, since setRemindMinutes looks days up with
        // Arrays.binarySearch.
        mDays = new Integer[]{
                0,1,2,7,14
        };

        mLeftView.setViewAdapter(new ArrayWheelAdapter<Integer>(getContext(),mDays){
            @Override
            public CharSequence getItemText(int index) {
                // The Integer from the adapter is unboxed to a day count and labelled through
                // ScheduleUtil.
                final int day = getItemAt(index);
                return ScheduleUtil.getRemindDayString(AllDayRemindSelectDialog.this.getContext(),day);
            }
        });

        Integer[] hours = new Integer[24];
        for(int i = 0;i < hours.length; i++){
            hours[i] = i;
        }
        mCenterView.setViewAdapter(new TimeWheelAdapter(getContext(), hours));

        Integer[] minutes = new Integer[60];
        for(int i = 0;i < minutes.length; i++){
            minutes[i] = i;
        }

        mRightView.setViewAdapter(new TimeWheelAdapter(getContext(), minutes));

        // 默认当天9:00提醒
        int def = PrefrenceUtil.getValue(getContext(),"schedule_default_all_day_remind_time", 900);
        // 900 decodes to day 0 at 9:00. A stored value of 0 or less skips decoding and only moves
        // the hour wheel to 9.
        if(def > 0){
            setRemindMinutes(def);
        }else{
            mCenterView.setCurrentItem(9);
        }

    }

    public int getRemindMinutes(){
        int day = mDays[mLeftView.getCurrentItem()];
        int hour = mCenterView.getCurrentItem();
        int minute = mRightView.getCurrentItem();

        // 1440 − (hour·60 + minute) is the minutes from the chosen time to the next midnight, and
        // each day adds 1440. For example, day 1 at 9:30 gives 1440 + 1440 − 570 = 2310. The range
        // runs from 1 (day 0 at 23:59) to 21600 (day 14 at 0:00).
        return day * 1440 + 1440 - (hour * 60 + minute);
    }

    /**
     * Inverse of getRemindMinutes. Subtracting 1 first keeps exact multiples of 1440 on the lower
     * day. Tracing 2310: days = 2309/1440 = 1 and 2309 % 1440 + 1 = 870, so mins2 = 570, giving
     * 9:30. Tracing 1440 gives day 0 at 0:00.
     */
    public void setRemindMinutes(int remindMinutes){
        int days = (remindMinutes - 1) / 1440;
        int mins2 = 1440 - ((remindMinutes - 1) % 1440 + 1);
        int hours = mins2 / 60;
        int min = mins2 % 60;

        // Finds the wheel index holding this day count, for example 7 is at index 3.
        mLeftView.setCurrentItem(Arrays.binarySearch(mDays,days));
        mCenterView.setCurrentItem(hours);
        mRightView.setCurrentItem(min);
    }

    /**
     * Shared by all three wheels: tapping an item moves that wheel to it.
     */
    private final OnWheelClickedListener mOnWheelClickedListener = new OnWheelClickedListener() {
        @Override
        public void onItemClicked(AbstractWheel wheel, int itemIndex) {
            wheel.setCurrentItem(itemIndex);
        }
    };

    /**
     * The listener is called with this dialog and the left wheel index when Done is pressed.
     */
    public void setOnDoneClicked(DialogInterface.OnClickListener onDoneClicked) {
        this.mOnDoneClicked = onDoneClicked;
    }
}
