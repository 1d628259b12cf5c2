/*
 * Info-screen actions: delete, from DeleteActions, plus a check toggle.
 */
package com.obdedex.com.schedule.ui;

public interface TodoInfoListener extends DeleteActions {
    void onCheckClick();
}
