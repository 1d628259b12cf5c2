/*
 * Declares the picker-dialog and save handlers that an agenda editing screen implements.
 */
package com.obdedex.com.schedule.ui;

public interface AgendaEditActions {
    void showRepeatDialog();
    void showRemindDialog();
    void showStartTimeDialog();
    void showEndTimeDialog();

    void showRepeatUntilDialog();

    void onSaveClick();
}
