/*
 * Holds the visible and hidden tab lists in static fields, loaded once per process from two JSON
 * preferences. When both stored lists come back empty, the visible list is filled with the
 * planner, calendar and schedule tabs. Saving replaces both lists in memory, writes them back as
 * JSON and asks the event manager to refresh agenda and to-do events. Whether the schedule tab is
 * visible decides which event types are offered.
 */
package com.obdedex.com.myevents.builder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.myevents.builder.EventItem.EventType;
import com.obdedex.com.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事项显示的Tab
 */
public class BookTabs {

    /**
     * Serialized with the JSON keys "id" and "visible"; a tab created in code starts visible.
     */
    public static class BookTab {
        @SerializedName("id")
        public String tabId;

        @SerializedName("visible")
        public boolean visible = true;
    }

    public static final String TABS_KEY = "BOOK_TAB_LIST";
    public static final String HIDDEN_TABS_KEY = "BOOK_TAB_LIST_HIDDEN";
    public static final String SCHEDULE_TAB = "schedule";
    public static final String CALENDAR_TAB = "calendar";
    public static final String PLANNER_TAB = "planner";

    public static final EventType[] DEFAULT_TAB_TYPES = new EventType[]{
            EventType.OBDEDEX
    };
    /**
     * Set once loading has run, even after a parse failure, so later loadTabs calls return at
     * once; tabs and hiddenTabs stay null until then.
     */
    private static boolean loaded;
    private static List<BookTab> tabs;
    private static List<BookTab> hiddenTabs;
    private static Map<String,Integer> tabTitles = new HashMap<>();

    static {
        tabTitles.put(CALENDAR_TAB, R.string.book_tab_calendar);
        tabTitles.put(PLANNER_TAB, R.string.book_tab_planner);
        tabTitles.put(SCHEDULE_TAB, R.string.book_tab_schedule);
    }

    /**
     * Returns null for any id without a registered title and for a stored resource of 0.
     */
    public static String getTabTitle(Context context,String tab) {
        Integer res = tabTitles.get(tab);
        if (res == null) {
            return null;
        }
        if (res == 0) {
            return null;
        }
        return context.getResources().getString(res);
    }


    public static synchronized void loadTabs(Context context) {
        // 如果不重启app，不会自动更新Tab列表
        if (loaded) {
            return;
        }
        tabs = new ArrayList<>();
        hiddenTabs = new ArrayList<>();
        String str = PrefsUtil.getStringPref(context, TABS_KEY, null);
        String hiddenStr = PrefsUtil.getStringPref(context, HIDDEN_TABS_KEY, null);
        // A stored list that fails to parse is only printed, leaving that list empty.
        if (str != null) {
            try {
                List<BookTab> list = GsonProvider.getGson()
                        .fromJson(str, new TypeToken<List<BookTab>>(){}.getType());
                tabs.addAll(list);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        if (hiddenStr != null) {
            try {
                List<BookTab> list = GsonProvider.getGson()
                        .fromJson(hiddenStr, new TypeToken<List<BookTab>>(){}.getType());
                hiddenTabs.addAll(list);
            } catch (com.google.gson.JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        // Defaults apply only when both lists are empty, so a saved state with every tab hidden is
        // kept as is.
        if (tabs.size() == 0 && hiddenTabs.size() == 0) {
            // 默认，全部显示
            BookTab plannerTab = new BookTab();
            plannerTab.tabId = PLANNER_TAB;
            tabs.add(plannerTab);

            BookTab calendarTab = new BookTab();
            calendarTab.tabId = CALENDAR_TAB;
            tabs.add(calendarTab);

            BookTab scheduleTab = new BookTab();
            scheduleTab.tabId = SCHEDULE_TAB;
            tabs.add(scheduleTab);
        }
        loaded = true;
    }

    public static void saveTabs(Context context, List<BookTab> list, List<BookTab> hiddenList) {
        // Loads first so the lists exist before they are cleared; the app context is used whatever
        // context is passed in.
        loadTabs(AppState.getInstance().getAppContext());
        tabs.clear();
        tabs.addAll(list);
        hiddenTabs.clear();
        hiddenTabs.addAll(hiddenList);
        // The in-memory lists are serialized after the replacement, so the stored JSON matches
        // what getTabs returns.
        String str = GsonProvider.getGson().toJson(tabs);
        String hiddenStr = GsonProvider.getGson().toJson(hiddenTabs);
        PrefsUtil.putStringPref(context, TABS_KEY, str);
        PrefsUtil.putStringPref(context, HIDDEN_TABS_KEY, hiddenStr);

        EventManager.getInstance().refreshTypes(new EventType[]{EventType.AGENDA,EventType.TODO});
    }

    /**
     * 获取可见的tab列表
     */
    public static List<BookTab> getTabs() {
        // Returns the shared static list itself, so changes made by a caller change the loaded
        // state.
        loadTabs(AppState.getInstance().getAppContext());
        return tabs;
    }

    /**
     * 获取隐藏的tab列表
     */
    public static List<BookTab> getHiddenTabs() {
        loadTabs(AppState.getInstance().getAppContext());
        return hiddenTabs;
    }

    /**
     * 把可见的tab复制一份加入列表
     */
    public static void copyVisibleTabs(List<BookTab> src) {
        // Reads tabs without loading, so loadTabs must already have run; every appended copy is
        // marked visible regardless of the original's flag.
        for (BookTab tab : tabs) {
            BookTab copy = new BookTab();
            copy.tabId = tab.tabId;
            copy.visible = true;
            src.add(copy);
        }
    }

    /**
     * Returns the position of the tab with the given id in the visible list, or -1; like
     * copyVisibleTabs it expects the lists to be loaded.
     */
    public static int indexOfTab(String calendarTab) {
        int size = tabs.size();
        for (int i=0;i<size;i++) {
            if (TextUtils.equals(calendarTab, tabs.get(i).tabId)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasScheduleTab(Context context) {
        // The context argument is ignored, which is why getTabTypes can pass null.
        loadTabs(AppState.getInstance().getAppContext());
        int size = tabs.size();
        for (int i=0;i<size;i++) {
            if (TextUtils.equals(tabs.get(i).tabId, SCHEDULE_TAB)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 没有日程Tab，则显示默认事件类型
     */
    public static EventType[] getTabTypes() {
        // Without a visible schedule tab only OBDEDEX is offered; otherwise every EventType value
        // is returned, including EMPTY, HEADER and INPUT.
        if (! hasScheduleTab(null)) {
            return DEFAULT_TAB_TYPES;
        }
        return EventType.values();
    }
}
