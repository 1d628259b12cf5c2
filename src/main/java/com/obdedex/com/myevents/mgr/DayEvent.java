/*
 * One row of the day timeline: a date label (year, month, day and list mode) plus an optional Item
 * that carries the content shown. Rows are copied from a label row through the copy constructor
 * and then given their own type, layout and item. Item.pos selects which rounded background the
 * item uses.
 */
package com.obdedex.com.myevents.mgr;

import com.obdedex.com.R;

public class DayEvent {

    /**
     * Values for Item.pos; getBackgroundResId maps them to the mid, top, bottom and fully rounded
     * backgrounds.
     */
    public static final int POS_BOTTOM = 2;
    public static final int POS_MID = 0;
    public static final int POS_SINGLE = 3;
    public static final int POS_TOP = 1;

    /**
     * The four content types, leaving out the EMPTY, HEADER and INPUT layout types.
     */
    public static Type[] DATA_TYPES = new Type[]{
            Type.AGENDA, Type.TODO, Type.OBDEDEX, Type.CARD
    };

    public int typeName;

    /**
     * 日期
     */
    public int year;
    public int monthDay;
    public int month;
    public Type uiType;
    public Type dataType;

    public boolean inMonthList;

    public int resId;

    public Item item;

    public enum Type {
        // 空白
        EMPTY,
        // 日期头
        HEADER,
        // 快速输入
        INPUT,
        // 日程
        AGENDA,
        // 待办
        TODO,
        // 手帐
        OBDEDEX,
        // 卡片
        CARD,
    }


    public DayEvent() {
    }

    /**
     * Copies the date, uiType, typeName and list mode, and shares the same Item instance. dataType
     * and resId keep their defaults.
     */
    public DayEvent(DayEvent src) {
        this.year = src.year;
        this.monthDay = src.monthDay;
        this.month = src.month;
        this.uiType = src.uiType;
        this.typeName = src.typeName;
        this.inMonthList = src.inMonthList;
        this.item = src.item;
    }

    /**
     * Packs the date into one int: year in the low digits, month times 100000, day times 10000000.
     * For example, monthDay 2, month 1 and year 5 give 20100005.
     */
    public int getDateId() {
        return monthDay * 10000000 + month * 100000 + year;
    }

    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();
        builder.append("{")
                .append("type=").append(uiType)
                .append(",typeName=").append(typeName)
                .append(",year=").append(year)
                .append(",month=").append(month)
                .append(",day=").append(monthDay)
        ;
        if (item != null) {
            builder.append(",item=");
            item.toString(builder);
        }
        builder.append("}");
        return builder.toString();
    }

    public static class Item {

        // 标题
        public String title;
        // 副标题
        public String subTitle;
        // 类型名字(待办)
        public String cateName;
        public int color;
        // 缩略图（卡片）
        public String thumb;
        // 是否选中
        public boolean checked;

        // 原始数据
        public Object origData;

        // 时间
        public long eventTime;

        public int pos = POS_MID;

        /**
         * Returns 0 for any pos other than the four POS constants.
         */
        public int getBackgroundResId() {
            int backgroundResId = 0;
            if (pos == POS_MID) {
                backgroundResId = R.drawable.bg_radius_mid;
            } else if (pos == POS_TOP) {
                backgroundResId = R.drawable.bg_radius_top;
            } else if (pos == POS_BOTTOM) {
                backgroundResId = R.drawable.bg_radius_btm;
            } else if (pos == POS_SINGLE) {
                backgroundResId = R.drawable.bg_radius_all;
            }
            return backgroundResId;
        }

        /**
         * Appends into the caller's builder, so DayEvent.toString can nest the item without a
         * second StringBuilder.
         */
        public void toString(StringBuilder sb) {
            sb.append("{")
                    .append("title=").append(title)
                    .append(",subTitle=").append(subTitle)
                    .append(",cateName=").append(cateName)
                    .append(",thumb=").append(thumb)
                    .append(",data=").append(origData)
                    .append(",eventTime=").append(eventTime)
                    .append(",pos=").append(pos)
            ;
            sb.append('}');
        }
    }
}
