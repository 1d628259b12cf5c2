// Stand-in for AOSP calendarcommon2 (com.android.calendarcommon2), which is not served: only what this app calls.
package com.android.calendarcommon2;

public class DateException extends Exception {
    public DateException(String message) {
        super(message);
    }
}
