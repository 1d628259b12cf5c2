/*
 * Three linked wheels pick a year, month and day. loadData fills the left wheel with 101 years and
 * cascades through onLeftSelectionChange, which refreshes the middle wheel with the chosen year's
 * months and the right wheel with that month's days. getSubData builds these child arrays on
 * demand and caches them in each DateData's sub. setDate and setDateString move the wheels to a
 * given date once mLoaded is set. The getters read the current items back and return 0 when a
 * wheel has no selection.
 */
package com.obdedex.com.account.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.spinnerwheel.AbstractWheel;
import com.obdedex.com.common.widget.spinnerwheel.adapters.ArrayWheelAdapter;
import com.obdedex.com.editor.util.ValueUtil;

import java.util.Calendar;

public class DatePickDialog extends WheelPickerDialog<DatePickDialog.DateData> {


    /**
     * 设置日期
     * @param year 2015
     * @param month 1~12
     * @param date 1~31
     */
    public void setDate(int year, int month, int date) {
        this.year = year;
        this.month = month;
        this.date = date;
        // Each wheel is positioned by a linear search for the matching value. The month search
        // runs only when a year adapter exists, and the day search only when a month adapter
        // exists. A value that isn't found leaves that wheel where it was.
        if (mLoaded) {
            ArrayWheelAdapter<DateData> yearAdapter = (ArrayWheelAdapter<DateData>) mLeftView.getViewAdapter();
            if (yearAdapter != null) {
                for (int i = 0, size = yearAdapter.getItemsCount(); i < size; i++) {
                    DateData d = yearAdapter.getItemAt(i);
                    if (d.value == year) {
                        mLeftView.setCurrentItem(i, false);
                        break;
                    }
                }

                ArrayWheelAdapter<DateData> monthAdapter = (ArrayWheelAdapter<DateData>) mCenterView.getViewAdapter();
                if (monthAdapter != null) {
                    for (int i = 0, size = monthAdapter.getItemsCount(); i < size; i++) {
                        DateData d = monthAdapter.getItemAt(i);
                        if (d.value == month) {
                            mCenterView.setCurrentItem(i, false);
                            break;
                        }
                    }

                    ArrayWheelAdapter<DateData> dateAdapter = (ArrayWheelAdapter<DateData>) mRightView.getViewAdapter();
                    if (dateAdapter != null) {
                        for (int i = 0, size = dateAdapter.getItemsCount(); i < size; i++) {
                            DateData d = dateAdapter.getItemAt(i);
                            if (d.value == date) {
                                mRightView.setCurrentItem(i, false);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Age is the year in mCalendar minus the selected year, with no month or day adjustment;
     * mCalendar holds the construction time unless setDateString(null) refreshed it.
     */
    public int getCurrentAge(){
        DateData dataData =  getCurrentData(mLeftView);
        if (dataData == null) {
            return 0;
        } else {
            return mCalendar.get(Calendar.YEAR)- dataData.value;
        }
    }
    /**
     * Relies on DateData.toString padding, so month 3 and day 9 appear as 03 and 09; a wheel with
     * no selection contributes the text null.
     */
    public String getDateStr(){
        DateData yearData =  getCurrentData(mLeftView);
        DateData monthData = getCurrentData(mCenterView);
        DateData dateData = getCurrentData(mRightView);
        return yearData+"-"+monthData+"-"+dateData;


    }
    public int getYear() {
        DateData d = getCurrentData(mLeftView);
        if (d == null) {
            return 0;
        }
        // Also caches the wheel's value in the year field; getMonth and getDate do the same for
        // their own fields.
        year = d.value;
        return year;
    }

    public int getDate() {
        DateData d = getCurrentData(mRightView);
        if (d == null) {
            return 0;
        }
        date = d.value;
        return date;
    }

    public int getMonth() {
        DateData d = getCurrentData(mCenterView);
        if (d == null) {
            return 0;
        }
        month = d.value;
        return month;
    }

    /**
     * A node of the date tree. value is the year, month (1 to 12) or day, and type says which.
     * parent holds the owning year for a month or the owning month for a day. sub caches the
     * children built by getSubData.
     */
    public static class DateData {
        public int value;
        public int type;
        public int parent;
        public DateData[] sub;

        public static final int YEAR = 1;
        public static final int MONTH = 2;
        public static final int DATE = 3;

        @Override
        public String toString() {
            String unit = "";
            switch (type) {
                case YEAR :
                    unit = "";
                    break;
                case MONTH:
                    unit = "";
                    break;
                case DATE:
                    unit = "";
                    break;
            }

            // 个位数时补零
            if(value < 10) {
                return "0"+value + unit;

            }
            return value + unit;
        }
    }

    private Calendar mCalendar;
    protected boolean mLoaded;

    @Override
    public void setOnDoneClicked(DialogInterface.OnClickListener listener) {
        mOnDoneClicked = listener;
    }

    private int year, month, date;
    private DialogInterface.OnClickListener mOnDoneClicked;

    public DatePickDialog(Context context) {
        super(context);
        mCalendar = Calendar.getInstance();
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mOnDoneClicked != null) {
                    mOnDoneClicked.onClick(DatePickDialog.this, 1);
                }
            }
        });

        int padding = ValueUtil.dip2px(20);
        findViewById(R.id.content).setPadding(padding, 0, padding, 0);
        loadData();
    }


    /**
     * Refreshes the middle wheel from the selected year. If that year has months, it then
     * refreshes the day wheel from the current month, or from the first month when none is
     * selected.
     */
    @Override
    protected void onLeftSelectionChange(DateData selected) {
        updateList(mCenterView, selected);
        if (selected.sub != null) {
            DateData sel = getCurrentData(mCenterView);
            if (sel == null) {
                sel = selected.sub[0];
            }
            updateList(mRightView, sel);
        }
    }

    @Override
    protected void onListUpdated(AbstractWheel wheel, int oldValue) {
        // Keeps the previous index where possible and clamps it to the last item otherwise: old
        // index 30 (day 31) in a 28-day list selects index 27, which is day 28.
        int count = wheel.getViewAdapter().getItemsCount();
        if(count <= oldValue){
            wheel.setCurrentItem(count-1);
        }else{
            wheel.setCurrentItem(oldValue);
        }
    }

    @Override
    protected DateData[] getSubData(DateData selected) {
        // Children are built once per node and kept in sub, so later calls reuse the same array; a
        // day node gets no children and returns null.
        if (selected.sub == null) {
            if (selected.type == DateData.YEAR) {
                selected.sub = getMonths(selected.value);
            } else if (selected.type == DateData.MONTH){
                selected.sub = getDates(selected.parent, selected.value);
            }
        }

        return selected.sub;
    }

    private DateData[] getMonths(int year) {
        DateData[] data = new DateData[12];
        for (int i = 0; i < 12; i++) {
            DateData d = new DateData();
            d.value = i + 1;
            // Months carry their year in parent so getDates can later count days for the right
            // year.
            d.parent = year;
            d.type = DateData.MONTH;
            data[i] = d;
        }

        return data;
    }

    private DateData[] getDates(int year, int month) {
        Calendar cal = Calendar.getInstance();
        // 先置为1号, 避免当前日超出目标月天数时滚动到下个月
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // getActualMaximum counts the days of the chosen month in the chosen year, so February
        // yields 29 entries in a leap year and 28 otherwise.
        int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        DateData[] data = new DateData[count];
        for (int i = 0; i < count; i++) {
            DateData d = new DateData();
            d.value = i + 1;
            d.type = DateData.DATE;
            d.parent = month;
            data[i] = d;
        }

        return data;
    }

    @Override
    public void loadData() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());

        // The range runs from 80 years before the current year to 20 years after it, 101 entries
        // in all, stored oldest first.
        int end = cal.get(Calendar.YEAR) + 20;
        int start = end - 100;

        DateData[] years = new DateData[end - start + 1];
        for (int i = start; i <= end; i++) {
            DateData d = new DateData();
            d.value = i;
            d.type = DateData.YEAR;
            years[i - start] = d;
        }

        ArrayWheelAdapter<DateData> adapter = new ArrayWheelAdapter<>(getContext(), years);
        adapter.setItemResource(R.layout.view_city_item);
        mLeftView.setViewAdapter(adapter);
        // Fills the month and day wheels for whatever year the left wheel starts on, then marks
        // the dialog loaded so setDate may move the wheels.
        onLeftSelectionChange(getCurrentData(mLeftView));//初始化月
        mLoaded = true;
    }

    /**
     * Parses a year-month-day string split on hyphens. A missing month or day defaults to 1, and a
     * null string becomes January 1 of the year sixteen years before now.
     */
    public void setDateString(String date) {
        if (date == null){
            mCalendar.setTimeInMillis(System.currentTimeMillis());
            date =  mCalendar.get(Calendar.YEAR)-16+"-1-1";
        }
        String[] parts = date.split("\\-");

        int year = ValueUtil.parseInt(parts[0]);
        int month = 1;
        int date2 = 1;
        if (parts.length > 1) {
            month = ValueUtil.parseInt(parts[1]);
        }

        if (parts.length > 2) {
            date2 = ValueUtil.parseInt(parts[2]);
        }
        setDate(year,month,date2);
    }

}
