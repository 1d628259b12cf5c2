/*
 * Shared constants: a feedback email address, request codes for starting activities, string keys
 * for schedule reminder and calendar settings, and notification ids.
 */
package com.obdedex.com.common;

public class Constants {
    public static final String EMAIL = "feedback@mail.example";

    /**
     * Each code has a distinct value so a result handler can tell which request a returned result
     * belongs to.
     */
    public interface RequestCode {

        /**
         * 扫描和打开活动
         */
        int USER_ACTIVE_PENDING = 10;
        /**
         * 展开通知时启动活动
         */
        int USER_ACTIVE_PENDING_OPEN = 20;

        /**
         * 发表评论
         */
        int COMMENT_ACTIVITY = 30;

        /**
         * 选择背景图片
         */
        int BG_SELECT_PHOTO = 1201;

    }

    public interface Pref{

        /**
         * 最近一次设置的默认提醒
         */
        String KEY_DEFAULT_REMIND = "schedule_default_remind_time";
        /**
         * 最近一次设置的默认全天提醒
         */
        String KEY_DEFAULT_ALL_DAY_REMIND = "schedule_default_all_day_remind_time";
        /**
         * 选中的日历
         */
        String KEY_SELECTED_CALENDAR = "schedule_selected_calendars";
    }

    /**
     * The two ids differ, so posting one kind of notification does not replace the other.
     */
    public static abstract class NotificationId {

        public static final int FEEDBACK = 1;

        public static final int USER_ACTIVE = 200;

    }
}
