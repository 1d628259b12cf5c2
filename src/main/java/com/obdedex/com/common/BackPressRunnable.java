/*
 * Runnable that calls onBackPressed on the stored BaseActivity each time it runs.
 */
package com.obdedex.com.common;

class BackPressRunnable implements Runnable {
    final BaseActivity activity;

    BackPressRunnable(BaseActivity a) {
        activity = a;
    }

    public void run() {
        activity.onBackPressed();
    }
}
