/*
 * Event payload carrying a list of book members. The list reference is stored as given, not
 * copied.
 */
package com.obdedex.com.myevents.sharebook.model;

import java.util.List;

public class RemoveMemberEvent {
    private List<BookMember> mMembers;

    public RemoveMemberEvent(List<BookMember> members) {
        this.mMembers = members;
    }

    public List<BookMember> getMembers() {
        return mMembers;
    }

    public void setMembers(List<BookMember> members) {
        this.mMembers = members;
    }
}
