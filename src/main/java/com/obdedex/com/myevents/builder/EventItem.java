/*
 * One row of the day timeline: its date, list mode, type, layout resource and an optional content
 * payload. The copy constructor lets builders stamp new rows from a template item while sharing
 * its content reference. getDateKey packs the date into a single int.
 */
package com.obdedex.com.myevents.builder;

import com.obdedex.com.R;

/**
 * 每天的一个事件
 */
public class EventItem {


    /**
     * These values match the ordinals of EMPTY, HEADER, INPUT and AGENDA in EventType.
     */
    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_INPUT = 2;
    public static final int TYPE_AGENDA = 3;

    /**
     * The four content-bearing types; EMPTY, HEADER and INPUT are left out.
     */
    public static EventType[] ALL_TYPES = new EventType[] {
            EventType.AGENDA,
            EventType.TODO,
            EventType.OBDEDEX,
            EventType.CARD
    };

    public enum EventType {
        EMPTY, HEADER, INPUT, AGENDA, TODO, OBDEDEX, CARD
    }

    public int day;
    public int month;
    public int year;
    public int typeName;
    public boolean monthView;

    public int layoutRes;

    public EventType type;
    public EventType kind;
    public EventContent content;

    public EventItem() {
    }

    /**
     * Copies date, type, typeName and list mode; content is shared by reference, and layoutRes and
     * kind are not copied, so they start at 0 and null.
     */
    public EventItem(EventItem src) {
        this.year = src.year;
        this.day = src.day;
        this.month = src.month;
        this.type = src.type;
        this.typeName = src.typeName;
        this.monthView = src.monthView;
        this.content = src.content;
    }

    /**
     * Day 9, month 2, year 500 gives 90000000 + 200000 + 500 = 90200500; keys stay distinct while
     * year is below 100000 and month below 100.
     */
    public int getDateKey() {
        return day * 10000000 + month * 100000 + year;
    }

    /**
     * Content is appended only when present; monthView, layoutRes and kind are not included.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{type=").append(type);
        sb.append(",typeName=").append(typeName);
        sb.append(",year=").append(year);
        sb.append(",month=").append(month);
        sb.append(",day=").append(day);
        if(content != null) {
            sb.append(",item=");
            content.appendTo(sb);
        }
        sb.append("}");
        return sb.toString();
    }

    public static class EventContent {
        public int position = 0;
        /**
         * 显示的标题
         */
        public String title;
        /**
         * 显示的副标题
         */
        public String subTitle;
        /**
         * 分类名称
         */
        public String cateName;
        /**
         * 缩略图
         */
        public String thumb;
        /**
         * 事件的原始数
         */
        public Object data;

        /**
         * 选中状态
         */
        public boolean selected;

        /**
         * Time used to order rows; agenda rows set it to the instance begin time.
         */
        public long eventTime;
        /**
         * 日程优先级
         */
        public int priority;

        /**
         * selected and priority are not written.
         */
        public void appendTo(StringBuilder sb) {
            sb.append("{title=").append(title);
            sb.append(",subTitle=").append(subTitle);
            sb.append(",cateName=").append(cateName);
            sb.append(",thumb=").append(thumb);
            sb.append(",data=").append(data);
            sb.append(",eventTime=").append(eventTime);
            sb.append(",pos=").append(position);
            sb.append('}');
        }

        /**
         * Position 0 selects the middle drawable, 1 the top, 2 the bottom and 3 the fully rounded
         * one; any other value returns 0, meaning no resource.
         */
        public int getBackgroundRes() {
            if (position == 0) {
                return R.drawable.bg_radius_mid;
            } else if (position == 1) {
                return R.drawable.bg_radius_top;
            } else if (position == 2) {
                return R.drawable.bg_radius_btm;
            } else if (position == 3) {
                return R.drawable.bg_radius_all;
            } else {
                return 0;
            }
        }
    }
}
