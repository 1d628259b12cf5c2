/*
 * Immutable load-state value: normal, loading, or error with a message.
 */
package com.obdedex.com.book.model;

public class StatusEvent {

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_LOADING = 1;
    public static final int STATUS_ERROR = -1;

    public final int status;

    public final String message;

    private static StatusEvent sLoadingEvent;

    /**
     * Creates the loading event on the first call, and every later call returns that same object.
     */
    public static StatusEvent getLoadingStatus(){
        if(sLoadingEvent == null){
            sLoadingEvent = new StatusEvent(STATUS_LOADING);
        }
        return sLoadingEvent;
    }

    public StatusEvent() {
        this.status = STATUS_NORMAL;
        this.message = null;
    }

    public StatusEvent(int status) {
        this.status = status;
        this.message = null;
    }

    /**
     * Passing only a message always yields STATUS_ERROR.
     */
    public StatusEvent(String message){
        this.message = message;
        this.status = STATUS_ERROR;
    }
}
