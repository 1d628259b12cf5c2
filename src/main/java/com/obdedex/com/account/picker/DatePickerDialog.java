/*
 * Date dialog with year, month and day columns built on the cascading wheels of its base class.
 * Years are created up front in setupWheels, while a year's months and a month's days are built on
 * first request by getChildren and cached on the DateItem. Whenever a column is refilled,
 * resetWheel keeps the previous index, clamped to the new last entry, so changing month keeps the
 * chosen day where possible. The getters read the wheels live, and the confirm listener is held in
 * its own field rather than the base one.
 */
package com.obdedex.com.account.picker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;

import java.util.Calendar;

/**
 * 日期选择器
 */
public class DatePickerDialog extends BaseActivity<DatePickerDialog.DateItem>
{
    /**
     * Reference clock for getAge; set at construction and reset to now only when setDate(String)
     * receives null.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Last values given to setDate or read by the getters; the getters return the wheel
     * selections, not these fields.
     */
    private int year;
    private int month;
    private int day;
    private DialogInterface.OnClickListener confirmListener;

    public DatePickerDialog(Context context) {
        super(context);

        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.this.cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.this.dismiss();

                // Only notifies; the chosen date is read afterwards through getDate or the
                // individual getters.
                if (confirmListener != null) {
                    confirmListener.onClick(DatePickerDialog.this, 1);
                }
            }
        });

        int margin = DensityUtil.dpToPx(20.0F);
        findViewById(R.id.content).setPadding(margin, 0, margin, 0);

        setupWheels();
    }

    @Override
    protected DateItem[] getItems(DateItem item) {
        return getChildren(item);
    }

    @Override
    protected void updateCenterWheel(DateItem item) {
        // Replaces the base behavior, which would clear the day column, so a new year refills
        // months and days in one step.
        fillFromItem(item);
    }

    /**
     * Order matters: filling the center wheel makes getChildren build item.children, which the
     * next check relies on. The day column shows the days of the month selected on the center wheel.
     */
    protected void fillFromItem(DateItem item) {
        fillWheel(centerWheel, item);
        if (item.children != null) {
            fillWheel(rightWheel, getSelectedItem(centerWheel));
        }
    }

    /**
     * Each column is searched by value and left alone if nothing matches; before setupWheels
     * finishes, only the fields are stored.
     */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (!ready)
            return;
        ArrayWheelAdapter<DateItem> adapter;
        adapter = (ArrayWheelAdapter<DateItem>) leftWheel.getViewAdapter();
        if (adapter == null)
            return;
        int n = adapter.getItemsCount();
        for (int i = 0; i < n; i++) {
            DateItem item = adapter.getItemAt(i);
            if (item.value == year) {
                leftWheel.setCurrentItem(i, false);
                break;
            }
        }
        // Every year has months 1 to 12, so the month match does not depend on which year is
        // shown.
        adapter = (ArrayWheelAdapter<DateItem>) centerWheel.getViewAdapter();
        if (adapter == null)
            return;
        n = adapter.getItemsCount();
        for (int i = 0; i < n; i++) {
            DateItem item = adapter.getItemAt(i);
            if (item.value == month) {
                centerWheel.setCurrentItem(i, false);
                break;
            }
        }
        // The day search covers only the days the right column holds at this point.
        adapter = (ArrayWheelAdapter<DateItem>) rightWheel.getViewAdapter();
        if (adapter == null)
            return;
        n = adapter.getItemsCount();
        for (int i = 0; i < n; i++) {
            DateItem item = adapter.getItemAt(i);
            if (item.value == day) {
                rightWheel.setCurrentItem(i, false);
                break;
            }
        }
    }

    public int getAge() {
        DateItem item = getSelectedItem(leftWheel);
        if (item == null)
            return 0;
        // Counts whole years only: reference year R and selected year R-30 give 30, whatever the
        // month and day.
        return calendar.get(Calendar.YEAR) - item.value;
    }

    public String getDate() {
        DateItem year = getSelectedItem(leftWheel);
        DateItem month = getSelectedItem(centerWheel);
        DateItem day = getSelectedItem(rightWheel);
        // Each part goes through DateItem.toString, so year Y, month 3, day 7 gives Y-03-07.
        return  year + "-" + month + "-" + day;
    }

    public int getYear() {
        DateItem item = getSelectedItem(leftWheel);
        if (item == null) {
            return 0;
        }
        // Also stores the read value in the field.
        year = item.value;
        return  year;
    }

    public int getDay() {
        DateItem item = getSelectedItem(rightWheel);
        if (item == null) {
            return 0;
        }
        day = item.value;
        return day;
    }

    public int getMonth() {
        DateItem item = getSelectedItem(centerWheel);
        if (item == null) {
            return 0;
        }
        month = item.value;
        return month;
    }

    protected DateItem[] getChildren(DateItem item) {
        // Built once per item and cached; a day item gets no children and returns null, which
        // empties the next column.
        if (item.children == null) {
            if (item.type == DateItem.TYPE_YEAR) {
                item.children = createMonths(item.value);
            } else if (item.type == DateItem.TYPE_MONTH) {
                // Month items carry their year in parent, which createDays needs for leap years.
                item.children = createDays(item.parent, item.value);
            }
        }
        return item.children;
    }

    private DateItem[] createMonths(int year) {
        DateItem[] items = new DateItem[12];
        for (int i = 0; i < items.length; i++) {
            DateItem item = new DateItem();
            // Months are 1-based here; createDays converts back to Calendar's 0-based month.
            item.value = i + 1;
            item.parent = year;
            item.type = DateItem.TYPE_MONTH;
            items[i] = item;
        }
        return items;
    }

    private DateItem[] createDays(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // 先设为1号，避免当前日期超出目标月份天数时月份被顺延
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // Month 2 of a leap year gives 29 day items, of other years 28.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateItem[] items = new DateItem[days];
        for (int i = 0; i < items.length; i++) {
            DateItem item = new DateItem();
            item.value = i + 1;
            item.type = DateItem.TYPE_DAY;
            item.parent = month;
            items[i] = item;
        }
        return items;
    }

    @Override
    public void setupWheels() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        // With current year Y, the list runs from Y-80 up to Y+20 in ascending order, 101 entries.
        int endYear = c.get(Calendar.YEAR) + 20;
        int startYear = endYear - 100;
        DateItem[] items = new DateItem[endYear - startYear + 1];
        for (int year = startYear; year <= endYear; year++) {
            DateItem item = new DateItem();
            item.value = year;
            item.type = DateItem.TYPE_YEAR;
            items[year - startYear] = item;
        }
        ArrayWheelAdapter<DateItem> adapter = new ArrayWheelAdapter<>(getContext(), items);
        adapter.setItemResource(R.layout.view_city_item);
        leftWheel.setViewAdapter(adapter);
        // Months and days for the initially selected year are filled before ready is set, so
        // setDate then finds all three columns filled.
        fillFromItem(getSelectedItem(leftWheel));
        ready = true;
    }

    @Override
    protected void resetWheel(AbstractWheel wheel, int lastIdx) {
        // Day 31 at index 30 followed by a 30-day month: count 30 is not above 30, so index 29
        // (day 30) is selected; an index that still fits is kept.
        int count = wheel.getViewAdapter().getItemsCount();
        if (count <= lastIdx) {
            wheel.setCurrentItem(count - 1);
        } else {
            wheel.setCurrentItem(lastIdx);
        }
    }

    @Override
    public void setListener(DialogInterface.OnClickListener listener) {
        // Stored apart from the base field because the confirm button calls confirmListener.
        confirmListener = listener;
    }

    /**
     * Set at the end of setupWheels; setDate(int, int, int) skips the wheel updates until then.
     */
    protected boolean ready;

    public void setDate(String birthDate) {
        // Without a date, uses January 1 of the year sixteen years before now; missing month or
        // day fields become 1, so "Y" means Y-1-1.
        if (birthDate == null) {
            calendar.setTimeInMillis(System.currentTimeMillis());
            birthDate = (calendar.get(Calendar.YEAR) - 16) + "-1-1";
        }
        String[] fields = birthDate.split("\\-");
        setDate(DensityUtil.parseInt(fields[0]),
                fields.length > 1 ? DensityUtil.parseInt(fields[1]) : 1,
                fields.length > 2 ? DensityUtil.parseInt(fields[2]): 1);
    }

    /**
     * One node in the year, month and day tree: value is the number shown, and parent is the year
     * for a month item or the month for a day item.
     */
    public static class DateItem {
        public final static int TYPE_YEAR = 1;
        public final static int TYPE_MONTH = 2;
        public final static int TYPE_DAY = 3;

        public int value;
        public DateItem[] children;
        public int parent;
        public int type;

        @Override
        public String toString() {
            switch(type) {
                default:
                    // Every type is formatted alike: values under 10 get a leading zero, so 7
                    // gives 07, and larger values print as is.
                    if (value < 10) {
                        return "0" + value;
                    } else {
                        return "" + value;
                    }
            }
        }
    }
}
