/*
 * Wraps a single book id in an event object; no accessor reads it back.
 */
package com.obdedex.com.myevents.sharebook.model;

public class InviteMemberEvent {
    private int mBookId;

    public InviteMemberEvent(int bookId) {
        this.mBookId = bookId;
    }
}
