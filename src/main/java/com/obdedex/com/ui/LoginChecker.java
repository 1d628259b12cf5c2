package com.obdedex.com.ui;

import android.app.Activity;

/** Asks for sign-in before an action that needs it. */
public class LoginChecker {

    /**
     * Null when the user is signed in already. Otherwise the login dialog that is now shown; the
     * action runs once the sign-in succeeds.
     */
    public static LoginDialog check(Activity activity, Runnable action) {
        return LoginDialog.showLoginDialog(activity, action);
    }
}
