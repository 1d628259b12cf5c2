package com.obdedex.com.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.obdedex.com.AppState;
import com.obdedex.com.PrivateProtocolDialogFragment;
import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.PrefrenceUtil;

/**
 * The launcher: shows the app's name, asks once for the privacy agreement, then opens the home
 * screen. Declining the agreement closes the app (the dialog finishes this screen).
 */
public class SplashActivity extends FragmentActivity {
    public static final String KEY_PROTOCOL_AGREED = "private_protocol_agreed";
    static final long SPLASH_MS = 1000;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (PrefrenceUtil.getValue(this, KEY_PROTOCOL_AGREED, false)) {
            handler.postDelayed(openHome, SPLASH_MS);
            return;
        }
        PrivateProtocolDialogFragment dialog = new PrivateProtocolDialogFragment();
        dialog.setDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                PrefrenceUtil.setValue(SplashActivity.this, KEY_PROTOCOL_AGREED, true);
                openHome.run();
            }
        });
        dialog.show(getSupportFragmentManager(), "private_protocol");
    }

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            AppState.appLaunched();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openHome);
        super.onDestroy();
    }
}
