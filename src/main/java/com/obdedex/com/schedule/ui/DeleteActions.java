/*
 * Declares a refresh callback and a delete-click handler for an implementing screen.
 */
package com.obdedex.com.schedule.ui;

public interface  DeleteActions {

    void refresh();
    void onDeleteClick();
}
