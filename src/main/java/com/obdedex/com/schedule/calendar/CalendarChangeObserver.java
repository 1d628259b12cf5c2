/*
 * Content observer whose Handler is created on the constructing thread's looper; onChange only
 * calls the superclass, adding no handling.
 */
package com.obdedex.com.schedule.calendar;

import android.database.ContentObserver;
import android.os.Handler;

public class CalendarChangeObserver extends ContentObserver {

    public CalendarChangeObserver() {
        super(new Handler());
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
