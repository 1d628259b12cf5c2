package com.obdedex.com.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.obdedex.com.AppState;
import com.obdedex.com.PrivateProtocolDialogFragment;
import com.obdedex.com.R;
import com.obdedex.com.common.UriDispatchActivity;
import com.obdedex.com.common.service.EmptyService;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.splash.SplashManager;

import java.io.File;

/**
 * The launcher: shows the app's name, or the splash picture of the server's splash config kept from
 * an earlier start for its time (a tap opens its link), asks once for the privacy agreement, then
 * opens the home screen, and fetches the splash config for the next start. Declining the agreement
 * closes the app (the dialog finishes this screen).
 */
public class SplashActivity extends FragmentActivity {
    public static final String KEY_PROTOCOL_AGREED = "private_protocol_agreed";
    static final long SPLASH_MS = 1000;

    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        SplashManager splash = SplashManager.getInstance();
        splash.init(this);
        splash.start();
        if (PrefrenceUtil.getValue(this, KEY_PROTOCOL_AGREED, false)) {
            File image = splash.getImageFile();
            if (image != null && image.exists()) {
                showSplash(image, splash.getLink());
                handler.postDelayed(openHome, splash.getDuration());
            } else {
                handler.postDelayed(openHome, SPLASH_MS);
            }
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

    private void showSplash(File image, final String link) {
        ImageView view = (ImageView) findViewById(R.id.splash_image);
        view.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
        view.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(link)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHome.run();
                    UriDispatchActivity.dispatchUri(SplashActivity.this, Uri.parse(link));
                }
            });
        }
    }

    private final Runnable openHome = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            // the start-up work: crash flag and diagnostic logs, once the agreement is given
            EmptyService.start(SplashActivity.this);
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
