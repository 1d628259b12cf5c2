package com.obdedex.com.myevents.mgr;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.util.PrefrenceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 日历功能管理
 */

public class EventFeatureManager {
    public static final String TAB_CALENDAR = "calendar";
    public static final String TAB_PLANNER = "planner";
    public static final String TAB_SCHEDULE = "schedule";
    /**
     * Maps each tab id to its title string resource; getTabTitle returns null for any id not in
     * the map.
     */
    private static Map<String, Integer> sTabTitleRes = new HashMap<>();

    static {
        // 页签标题资源
        sTabTitleRes.put(TAB_CALENDAR, R.string.book_tab_calendar);
        sTabTitleRes.put(TAB_PLANNER, R.string.book_tab_planner);
        sTabTitleRes.put(TAB_SCHEDULE, R.string.book_tab_schedule);
    }

    public static String getTabTitle(Context context, String tab) {
        Integer resId = sTabTitleRes.get(tab);
        if (resId != null && resId != 0) {
            return context.getResources().getString(resId);
        }
        return null;
    }

    public static final String KEY_BOOK_TAB_LIST = "BOOK_TAB_LIST";
    public static final String KEY_BOOK_TAB_LIST_HIDDEN = "BOOK_TAB_LIST_HIDDEN";

    /**
     * 日历页签
     */
    public static class BookTabModel {
        public String id;
        public boolean visible = true;
    }

    /**
     * Set once load finishes. Later load calls return at once, so preference changes reach the
     * lists only through save.
     */
    private static boolean sLoaded = false;
    private static List<BookTabModel> sVisibleTabs;
    private static List<BookTabModel> sInvisibleTabs;

    public static void load(Context context) {
        if (sLoaded) {
            return;
        }
        sVisibleTabs = new ArrayList<>();
        sInvisibleTabs = new ArrayList<>();
        String value = PrefrenceUtil.getValue(context, KEY_BOOK_TAB_LIST, null);
        String value2 = PrefrenceUtil.getValue(context, KEY_BOOK_TAB_LIST_HIDDEN, null);
        if (value != null) {
            try {
                // Malformed JSON is printed and skipped, which leaves that list empty.
                List<BookTabModel> tabModels = GsonUtil.getDefault().fromJson(value, new TypeToken<List<BookTabModel>>() {
                }.getType());
                sVisibleTabs.addAll(tabModels);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        if (value2 != null) {
            try {
                List<BookTabModel> tabModels = GsonUtil.getDefault().fromJson(value2, new TypeToken<List<BookTabModel>>() {
                }.getType());
                sInvisibleTabs.addAll(tabModels);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }


        // The defaults apply only when both lists end up empty, for example when neither
        // preference is set or both fail to parse. The order they are added in is the tab order.
        if (sVisibleTabs.size() == 0 && sInvisibleTabs.size() == 0) {
            BookTabModel tab = new BookTabModel();
            tab.id = TAB_PLANNER;

            sVisibleTabs.add(tab);

            BookTabModel tab2 = new BookTabModel();
            tab2.id = TAB_CALENDAR;

            sVisibleTabs.add(tab2);

            BookTabModel tab3 = new BookTabModel();
            tab3.id = TAB_SCHEDULE;

            sVisibleTabs.add(tab3);
        }
        sLoaded = true;
    }


    public static void save(Context context, List<BookTabModel> visibleTabs, List<BookTabModel> invisibleTabs) {
        // Loading first makes sure both static lists exist before they are cleared and refilled
        // with the caller's entries.
        load(AppState.getContext());

        sVisibleTabs.clear();
        sVisibleTabs.addAll(visibleTabs);

        sInvisibleTabs.clear();
        sInvisibleTabs.addAll(invisibleTabs);

        String value = GsonUtil.getDefault().toJson(sVisibleTabs);
        String value2 = GsonUtil.getDefault().toJson(sInvisibleTabs);
        PrefrenceUtil.setValue(context, KEY_BOOK_TAB_LIST, value);
        PrefrenceUtil.setValue(context, KEY_BOOK_TAB_LIST_HIDDEN, value2);

        EventManager.getInstance().clearCache(new DayEvent.Type[]{
                DayEvent.Type.AGENDA, DayEvent.Type.TODO
        });
    }

    /**
     * Returns the live static list, so any change the caller makes alters the shared state without
     * being saved.
     */
    public static List<BookTabModel> getVisibleTabs() {
        load(AppState.getContext());
        return sVisibleTabs;
    }

    public static List<BookTabModel> getInvisibleTabs() {
        load(AppState.getContext());
        return sInvisibleTabs;
    }

    /**
     * Reads sVisibleTabs without calling load, so load must already have run. Each entry is copied
     * with visible set to true.
     */
    public static void copyVisibleTabs(List<BookTabModel> visibleTabs) {
        for (BookTabModel tab : sVisibleTabs) {
            BookTabModel model = new BookTabModel();
            model.id = tab.id;
            model.visible = true;
            visibleTabs.add(model);
        }
    }

    /**
     * Returns the tab's position among the visible tabs, or -1 when it is hidden or unknown. Like
     * copyVisibleTabs, it needs load to have run.
     */
    public static int indexOfTab(String tab) {
        for (int i = 0; i < sVisibleTabs.size(); i++) {
            if (TextUtils.equals(tab, sVisibleTabs.get(i).id)) {
                return i;
            }
        }

        return -1;
    }

    public static boolean isScheduleVisible(Context context) {
        // The lists are loaded with the application context, so callers such as getEventTypes can
        // pass null.
        if (sVisibleTabs == null) {
            load(AppState.getContext());
        }
        boolean visible = false;
        for (int i = 0; i < sVisibleTabs.size(); i++) {
            if (TextUtils.equals(sVisibleTabs.get(i).id, TAB_SCHEDULE)) {
                visible = true;
                break;
            }
        }
        return visible;
    }

    public static final DayEvent.Type[] TYPE_SHOUZHANFG = {
            DayEvent.Type.OBDEDEX
    };

    public static DayEvent.Type[] getEventTypes() {
        // With the schedule hidden, only OBDEDEX is used. Otherwise every Type is returned,
        // including EMPTY, HEADER and INPUT.
        return !isScheduleVisible(null) ? TYPE_SHOUZHANFG : DayEvent.Type.values();
    }
}
