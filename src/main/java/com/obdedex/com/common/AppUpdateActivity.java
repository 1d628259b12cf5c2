/*
 * Shows the update screen's layout and asks the shared UpdateHelper whether a newer version
 * exists. When one does, the callback hands its version, description and force flag back to the
 * same helper to show the update dialog on this activity.
 */
package com.obdedex.com.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdedex.com.R;
import com.torravik.com.updatelibrary.UpdateHelper;

public class AppUpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_update);

        // Asks the update config for a newer version; the dialog offers it (or requires it).
        UpdateHelper.getInstance(this).checkUpdate(new UpdateHelper.UpdateCallback() {
            @Override
            public void onNeedUpdate(String version, String desc, boolean force) {
                UpdateHelper.getInstance(AppUpdateActivity.this).showUpdateDialog(AppUpdateActivity.this, version, desc, force);
            }
        });
    }
}
