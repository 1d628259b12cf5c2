/*
 * Supplies a Calendar to callers through a single getCalendar method.
 */
package com.obdedex.com.store.ui;

import java.util.Calendar;

public interface DateProvider {
    Calendar getCalendar();
}
