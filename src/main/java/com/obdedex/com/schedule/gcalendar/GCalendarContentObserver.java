/*
 * ContentObserver bound to a Handler on the creating thread; onChange only passes to the
 * superclass.
 */
package com.obdedex.com.schedule.gcalendar;

import android.database.ContentObserver;
import android.os.Handler;

public class GCalendarContentObserver extends ContentObserver {
    public GCalendarContentObserver() {
        super(new Handler());
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }
}
