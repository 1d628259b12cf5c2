/*
 * Lets the user pick an all-day reminder as a number of days ahead plus a clock time, and converts
 * that choice to and from one minute count. The constructor loads the shared date-time picker
 * layout, hides the row holding the all-day switch, wires the wheels and the two buttons, then
 * calls initWheels. initWheels fills the adapters and restores the stored default through
 * setRemindMinutes. getRemindMinutes and setRemindMinutes apply the same formula in opposite
 * directions, so a value saved from one restores the same wheel positions in the other.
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
import com.obdedex.com.common.widget.spinnerwheel.OnWheelItemSelectedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelScrollListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.util.PrefsUtil;

import java.util.Arrays;
import java.util.Locale;

public class AllDayRemindDialog extends BottomCardDialog {

    /**
     * Set while the day or hour wheel is being dragged and cleared when its scroll ends; both
     * wheels write this one flag.
     */
    protected boolean isScrolling;

    /**
     * 选择日期时的回调监听
     */
    protected DialogInterface.OnClickListener onConfirmListener;

    private Locale locale;

    protected final WheelVerticalView dayWheel;
    protected final WheelVerticalView hourWheel;
    protected final WheelVerticalView minuteWheel;

    private CompoundButton allDaySwitch;

    /**
     * Shared by all three wheels: selecting an item moves that wheel to it.
     */
    private final OnWheelItemSelectedListener wheelListener = new OnWheelItemSelectedListener() {

        @Override
        public void onItemSelected(AbstractWheel wheel, int index) {
            wheel.setCurrentItem(index);
        }
    };

    public AllDayRemindDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_datetime_picker);

        dayWheel = (WheelVerticalView) findViewById(R.id.leftList);
        hourWheel= (WheelVerticalView) findViewById(R.id.centerList);
        minuteWheel = (WheelVerticalView) findViewById(R.id.rightList);

        // The all-day switch comes with the shared layout, so its parent row is hidden right after
        // lookup.
        allDaySwitch = (CompoundButton) findViewById(R.id.switch_all_day);
        ((View) allDaySwitch.getParent()).setVisibility(View.GONE);

        dayWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                 int newValue) {

                if (!isScrolling) {

                } else {

                }
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                isScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                isScrolling = false;
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                 int newValue) {

                if (!isScrolling) {

                } else {

                }
            }
        });
        hourWheel.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                isScrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                isScrolling = false;
            }
        });


        dayWheel.addItemSelectedListener(wheelListener);
        hourWheel.addItemSelectedListener(wheelListener);
        minuteWheel.addItemSelectedListener(wheelListener);

        // 确认
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    // The second argument is the day wheel index, not minutes; the full value
                    // comes from getRemindMinutes.
                    onConfirmListener.onClick(AllDayRemindDialog.this, dayWheel.getCurrentItem());
                }
                dismiss();
            }
        });

        // 取消
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        initWheels();
    }

    /**
     * Day offsets shown on the left wheel, indexed by wheel position. They are kept in ascending
     * order because setRemindMinutes finds a day with Arrays.binarySearch.
     */
    private Integer[] dayValues = new Integer[]{0, 1, 2, 7, 14};
    private void initWheels() {

        dayWheel.setViewAdapter(new ArrayWheelAdapter<Integer>(getContext(), dayValues) {
            @Override
            public CharSequence getItemText(int index) {
                // Each label is the day count at that index, formatted by ScheduleFormatter.
                int days = getItemAt(index);
                return ScheduleFormatter.formatDays(AllDayRemindDialog.this.getContext(), days);
            }
        });

        Integer[] hours = new Integer[24];
        for (int i = 0; i < hours.length; i++) hours[i] = i;
        hourWheel.setViewAdapter(new NumberWheelAdapter(getContext(), hours));
        Integer[] minutes = new Integer[60];
        for (int i = 0; i < minutes.length; i++) minutes[i] = i;
        minuteWheel.setViewAdapter(new NumberWheelAdapter(getContext(), minutes));

        // The stored default is 15 * 60 = 900, which setRemindMinutes turns into day 0 at 09:00. A
        // value of zero or below only moves the hour wheel to 9 and leaves the day and minute
        // wheels at their first items.
        int remindMinutes = PrefsUtil.getIntPref(getContext(), "schedule_default_all_day_remind_time", 15 * 60);
        if (remindMinutes > 0) {
            setRemindMinutes(remindMinutes);
        } else {
            // 默认提示9点
            hourWheel.setCurrentItem(9);
        }
    }

    /**
     * Computes (day + 1) × 1440 − (hour × 60 + minute). Example: day 1 at 09:00 gives 2880 − 540 =
     * 2340. With days 0 to 14, results run from 1 (day 0 at 23:59) to 21600 (day 14 at 00:00).
     */
    public int getRemindMinutes() {

        int day = dayValues[dayWheel.getCurrentItem()];
        int hour = hourWheel.getCurrentItem();
        int minute = minuteWheel.getCurrentItem();
        return day * 24 * 60 - (hour * 60 + minute) + 24 * 60;
    }

    public void setRemindMinutes(int remindMinutes) {
        // Inverse of getRemindMinutes. Example: 2340 gives day 1, then 2880 - 2340 = 540, which is
        // 09:00. day must be one of dayValues.
        int day = (remindMinutes - 1) / (24 * 60);
        // The −1 in the day step keeps exact multiples of 1440 on the earlier day: 1440 gives day
        // 0, and here 1440 − 1440 = 0, which is 00:00.
        remindMinutes = (day + 1) * 24 * 60 - remindMinutes;
        int hour = remindMinutes / 60;
        int minute = remindMinutes % 60;

        dayWheel.setCurrentItem(Arrays.binarySearch(dayValues, day));
        hourWheel.setCurrentItem(hour);
        minuteWheel.setCurrentItem(minute);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }


}
