/*
 * Declares two callbacks, one for editing and one for deleting.
 */
package com.obdedex.com.schedule.ui;

public interface AgendaInfoHandler {

    void onEditClick();

    void onDeleteClick();

}
