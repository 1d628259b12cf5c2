/*
 * Minimal publish/subscribe keyed by event name: listener registers a Runnable under a name, and
 * emit runs every Runnable registered for that name in registration order.
 */
package com.obdedex.com.editor.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditorEventBus {

    public static final String ADD_ELEMENT = "add-element";
    public static final String REMOVE_ELEMENT = "remove-element";
    public static final String REMOVE_BRUSH = "remove-brush";
    public static final String ADD_BRUSH = "add-brush";
    public static final String PAGE_CHANGE = "page-change";

    /**
     * Each name maps to its Runnables. The same Runnable can be registered more than once, and it
     * then runs once per registration.
     */
    private Map<String, List<Runnable>> mListeners = new HashMap<>();

    public void listener(String event, Runnable runnable) {
        List<Runnable> list = mListeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(event, list);
        }
        list.add(runnable);
    }

    public void emit(String event) {
        List<Runnable> list = mListeners.get(event);
        if (list != null) {
            // Iterates over a copy, so a Runnable that registers another listener for the same
            // event does not break the loop. A listener added that way first runs on the next
            // emit.
            List<Runnable> runnables = new ArrayList<>(list);
            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }
    }

    public void clear() {
        mListeners.clear();
    }

}
