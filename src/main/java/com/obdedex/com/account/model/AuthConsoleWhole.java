package com.obdedex.com.account.model;

import java.util.List;

/**
 * One page of the review console's resource list: the templates (data) and the paging
 * (current_page of last_page).
 */
public class AuthConsoleWhole {
    private List<AuthConsoleModel> data;
    private int current_page;
    private int last_page;

    public List<AuthConsoleModel> getData() {
        return data;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getLast_page() {
        return last_page;
    }

    @Override
    public String toString() {
        return "AuthConsoleWhole{current_page=" + current_page + ", last_page=" + last_page + '}';
    }
}
