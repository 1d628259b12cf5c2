/*
 * Extends the agenda handler contract with one extra, argument-less callback for check clicks.
 */
package com.obdedex.com.schedule.ui;

public interface TodoInfoHandler extends AgendaInfoHandler {

    void onCheckClick();
}
