/*
 * Keeps lists of Runnable callbacks keyed by event name, and runs every callback registered under
 * a name, in registration order, when that name is dispatched. A name with no listeners is
 * ignored.
 */
package com.obdedex.com.editor.touch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventDispatcher {
    public static final String PAGE_CHANGE = "page-change";
    public static final String ADD_BRUSH = "add-brush";
    public static final String ADD_ELEMENT = "add-element";
    public static final String REMOVE_BRUSH = "remove-brush";
    public static final String REMOVE_ELEMENT = "remove-element";

    private Map<String,List<Runnable>> listeners = new HashMap<String, List<Runnable>>();

    public void addListener(String key,Runnable runnable) {
        List<Runnable> list = listeners.get(key);
        if (list == null) {
            list = new ArrayList<Runnable>();
            listeners.put(key,list);
        }

        // Duplicates are not filtered, so a runnable added twice runs twice.
        list.add(runnable);
    }

    public void dispatch(String key) {
        List<Runnable> list = listeners.get(key);
        if (list == null) {
            return;
        }
        // Runs over a copy, so a callback that adds listeners during dispatch does not disturb the
        // loop. Listeners added that way run from the next dispatch onward.
        list = new ArrayList<Runnable>(list);
        for (Runnable r:list) {
            r.run();
        }
    }

    public void clearListeners() {
        listeners.clear();
    }
}
