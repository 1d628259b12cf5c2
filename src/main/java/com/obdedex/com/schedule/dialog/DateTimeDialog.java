/*
 * Bottom-card dialog that picks a date plus an hour and minute, or a whole day when the all-day
 * switch is on. Dates come from DateWheelAdapter, which numbers days in UTC from a start instant
 * up to 31 December 2100 and maps between wheel index and millis. getDateTime rebuilds the chosen
 * day in the device zone with the wheel hour and minute, and setDateTime does the reverse. Both
 * rely on the adapter that initWheels creates in the constructor. Confirm reports the date index
 * and dismisses.
 */
package com.obdedex.com.schedule.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelChangedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelItemSelectedListener;
import com.obdedex.com.common.widget.spinnerwheel.OnWheelScrollListener;
import com.obdedex.com.common.widget.spinnerwheel.WheelVerticalView;
import com.obdedex.com.common.widget.spinnerwheel.adapters.AbstractWheelAdapter;
import com.obdedex.com.util.LogHelper;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeDialog extends BottomCardDialog {

    /**
     * Raised by the date and hour wheels' scroll listeners while a drag is in progress, and
     * cleared when it ends.
     */
    protected boolean isScrolling;

    /**
     * 选择日期时的回调监听
     */
    protected DialogInterface.OnClickListener onConfirmListener;

    private Locale locale;

    protected final WheelVerticalView dateWheel;
    protected final WheelVerticalView hourWheel;
    protected final WheelVerticalView minuteWheel;

    private CompoundButton allDaySwitch;

    private DateWheelAdapter dateAdapter;

    private final OnWheelItemSelectedListener wheelListener = new OnWheelItemSelectedListener() {

        @Override
        public void onItemSelected(AbstractWheel wheel, int index) {
            wheel.setCurrentItem(index);
        }
    };

    public DateTimeDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_datetime_picker);

        dateWheel = (WheelVerticalView) findViewById(R.id.leftList);
        hourWheel= (WheelVerticalView) findViewById(R.id.centerList);
        minuteWheel = (WheelVerticalView) findViewById(R.id.rightList);
        allDaySwitch = (CompoundButton) findViewById(R.id.switch_all_day);
        // Checking all-day hides the hour and minute wheels, and unchecking shows them again.
        // getDateTime reads the same switch to decide whether they count.
        allDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    hourWheel.setVisibility(View.GONE);
                    minuteWheel.setVisibility(View.GONE);
                } else {
                    hourWheel.setVisibility(View.VISIBLE);
                    minuteWheel.setVisibility(View.VISIBLE);
                }
            }
        });


        dateWheel.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(AbstractWheel wheel, int oldValue,
                                 int newValue) {

                if (!isScrolling) {

                } else {

                }
            }
        });

        dateWheel.addScrollingListener(new OnWheelScrollListener() {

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


        dateWheel.addItemSelectedListener(wheelListener);
        hourWheel.addItemSelectedListener(wheelListener);
        minuteWheel.addItemSelectedListener(wheelListener);

        // 确认
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    // Passes the date wheel index as the second argument; the timestamp itself
                    // comes from getDateTime.
                    onConfirmListener.onClick(DateTimeDialog.this, dateWheel.getCurrentItem());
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
     * Shows or hides the whole row containing the all-day switch, not just the switch.
     */
    public void setAllDayVisible(boolean visible) {
        ((View)allDaySwitch.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置可选日期的最小值
     */
    public void setMinDate(long date) {
        // Makes this instant index 0 of the date wheel; later indices count whole UTC days from
        // it.
        dateAdapter.setStartDate(date);
    }

    private void initWheels() {

        // Every date method below uses this adapter, so it must exist before setMinDate,
        // setDateTime, getDateTime or setLocale is called. The locale field is still null at this
        // point, so the adapter falls back to Locale.getDefault().
        dateAdapter = new DateWheelAdapter(getContext(), locale);
        dateWheel.setViewAdapter(dateAdapter);

        // 默认选择当前时间
        dateWheel.setCurrentItem(dateAdapter.indexOf(System.currentTimeMillis()), false);

        Integer[] hours = new Integer[24];
        for (int i = 0; i < hours.length; i++) hours[i] = i;
        hourWheel.setViewAdapter(new NumberWheelAdapter(getContext(), hours));
        Integer[] minutes = new Integer[60];
        for (int i = 0; i < minutes.length; i++) minutes[i] = i;
        minuteWheel.setViewAdapter(new NumberWheelAdapter(getContext(), minutes));
    }

    /**
     * In all-day mode this returns the selected day's UTC midnight unchanged. Otherwise it reads
     * that day's date in UTC and rebuilds it in the device zone at the wheel hour and minute. It
     * then adds timeZone's offset when one is given. Example: 5 March, 14:30 on a UTC+8 device
     * gives 5 March 14:30 local, which is 06:30 UTC.
     */
    public long getDateTime(TimeZone timeZone) {
        long time = dateAdapter.getMillisAt(dateWheel.getCurrentItem());
        if (isAllDay()) {
            return time;
        }

        Calendar day = Calendar.getInstance(dateAdapter.getTimeZone());
        day.setTimeInMillis(time);
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the current instant's seconds and milliseconds, which set() would
        // otherwise keep.
        calendar.clear();
        // The year, month and day come from the UTC calendar, so the same date number carries into
        // the device zone.
        calendar.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        calendar.set(Calendar.HOUR_OF_DAY, hourWheel.getCurrentItem());
        calendar.set(Calendar.MINUTE, minuteWheel.getCurrentItem());
        time = calendar.getTimeInMillis();
        LogHelper.debug("DateTimeDialog", "getDateTime:time=" + time);
        // The zone's offset at that time is added, daylight saving included. Example: UTC+8 adds
        // 28,800,000 ms.
        if (timeZone != null) {
            time += timeZone.getOffset(time);
            LogHelper.debug("DateTimeDialog", "getDateTime:offset time=" + time);
        }
        return time;
    }

    public long getDateTime() {
        return getDateTime(null);
    }

    public boolean isAllDay() {
        return allDaySwitch.isChecked();
    }

    public void setAllDay(boolean b) {
        allDaySwitch.setChecked(b);
    }

    /**
     * Hour and minute are read in the device zone. The day index is taken from the device-zone date.
     */
    public void setDateTime(long date) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        hourWheel.setCurrentItem(hour, false);
        minuteWheel.setCurrentItem(minute, false);

        // The local calendar date is rebuilt as midnight UTC, which is how the adapter numbers its
        // days.
        Calendar day = Calendar.getInstance(dateAdapter.getTimeZone());
        day.clear();
        day.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        if (day.getTimeInMillis() < dateAdapter.startMillis) {
            // 比默认可选择的时间还早的话，默认选取第一天
            dateWheel.setCurrentItem(0, false);
        } else {
            int date_index = dateAdapter.indexOf(day.getTimeInMillis());
            LogHelper.debug("DateTimeDialog", "setDateTime:date index=" + date_index);
            dateWheel.setCurrentItem(date_index, false);
        }
    }

    /**
     * Stores the locale and forwards it to the adapter, which refreshes its labels and falls back
     * to the default locale on null.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
        dateAdapter.setLocale(locale);
    }

    public void setOnConfirmListener(DialogInterface.OnClickListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    /**
     * Wheel adapter with one item per day counted in UTC: index 0 is startMillis and each next
     * index is one calendar day later. The item count is the number of days from start to 31
     * December 2100, so that last date itself is not an item.
     */
    public static class DateWheelAdapter extends AbstractWheelAdapter {

        private LayoutInflater inflater;
        private Context context;
        /**
         * One Calendar is reused by every conversion; each method clears it and sets the UTC zone
         * first, so no earlier fields leak in.
         */
        private Calendar calendar;
        private long startMillis;
        private long endMillis;
        private int maxIndex;
        private SparseArray<String> labelCache;
        private Locale locale;
        private String dateFormat;
        private final TimeZone timeZone;

        /**
         * 86,400,000, which fits in an int. Dividing a difference between UTC midnights by it
         * gives whole days, because UTC has no daylight shifts.
         */
        private static final int MILLIS_PER_DAY = 24 * 3600 * 1000;

        public DateWheelAdapter(Context context, Locale locale) {
            super(context, R.layout.view_city_item);
            inflater = LayoutInflater.from(context);

            this.context = context;

            calendar = Calendar.getInstance();

            // 默认从1970年1月1号开始（时区+0）
            calendar.clear();
            calendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
            timeZone = TimeZone.getTimeZone("UTC");
            calendar.setTimeZone(timeZone);

            startMillis = calendar.getTimeInMillis();

            // The calendar is now in UTC, so endMillis is 31 December 2100 at midnight UTC.
            calendar.set(2100, Calendar.DECEMBER, 31, 0, 0, 0);
            endMillis = calendar.getTimeInMillis();
            labelCache = new SparseArray<String>(365 * 10);
            // maxIndex is the number of whole days from startMillis to endMillis, and it is used
            // as the item count.
            maxIndex = indexOf(endMillis);

            this.locale = locale;
            if (this.locale == null) this.locale = Locale.getDefault();
            dateFormat = context.getResources().getString(R.string.text_date);
        }

        @Override
        protected CharSequence getItemText(int index) {
            long millis = getMillisAt(index);
            calendar.clear();
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(millis);
            // text_date is a format string that takes the day of month. The label is the short
            // month name, that formatted day, a space and the short weekday, all in the adapter's
            // locale.
            String date = String.format(locale, dateFormat, calendar.get(Calendar.DAY_OF_MONTH));
            String name = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale)
                    + date + " " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            labelCache.put(index, name);
            return name;
        }

        /**
         * Adds index calendar days to startMillis in UTC. Example: with the default start, index
         * 31 is 1 February 1970 00:00 UTC, which is 2,678,400,000 ms.
         */
        public long getMillisAt(int index) {
            calendar.clear();
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(startMillis);
            calendar.add(Calendar.DAY_OF_MONTH, index);
            return calendar.getTimeInMillis();
        }

        /**
         * 查找给定日期时间在日期中的序号
         */
        private int indexOf(long time) {
            // Truncates time to midnight UTC of its day, then counts whole days from startMillis.
            // Example: 2 January 1970 15:00 UTC gives (86,400,000 − 0) / 86,400,000 = 1.
            calendar.clear();
            calendar.setTimeZone(timeZone);
            calendar.setTimeInMillis(time);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            return (int) ((calendar.getTimeInMillis() - startMillis) / MILLIS_PER_DAY);
        }

        /**
         * Gets items count
         * @return the count of wheel items
         */
        @Override
        public int getItemsCount() {
            return maxIndex;
        }

        /**
         * Recomputes the item count from the new start and redraws the wheel; an index chosen
         * earlier now refers to a different date.
         */
        public void setStartDate(long startDate) {
            startMillis = startDate;
            maxIndex = indexOf(endMillis);
            notifyDataChanged();
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }

        private void setLocale(Locale locale) {
            this.locale = locale != null ? locale : Locale.getDefault();
            notifyDataChanged();
        }
    }


}
