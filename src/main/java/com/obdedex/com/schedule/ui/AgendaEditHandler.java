/*
 * Declares callbacks for choosing repeat, reminder, begin, end and repeat-until values, and for
 * saving.
 */
package com.obdedex.com.schedule.ui;

public interface AgendaEditHandler {
    void onSelectRepeatClick();

    void onSelectRemindClick();

    void onSelectBeginTime();

    void onSelectEndTime();

    void onSelectRepeatUntil();

    void onSaveClick();
}
