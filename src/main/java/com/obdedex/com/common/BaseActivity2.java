/*
 * Activity base that registers itself with the shared CrashHandler in onCreate and removes itself
 * in onDestroy. When a crash is reported through handle, it opens the home screen and finishes
 * itself.
 */
package com.obdedex.com.common;

import android.os.Bundle;

import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.CrashHandler;

public class BaseActivity2 extends BaseActivity implements CrashHandler.CrashListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy, so the handler keeps no reference to a
        // destroyed activity.
        CrashHandler.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        if (crashHandler != null) {
            crashHandler.removeListener(this);
        }
        super.onDestroy();
    }


    @Override
    public boolean handle(Throwable ex) {
        HomeActivity.launch(this);
        finish();
        return true;
    }
}
