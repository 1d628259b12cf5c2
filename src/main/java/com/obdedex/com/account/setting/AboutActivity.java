/*
 * About screen that shows the app version and a hidden patch-version label. Tapping the logo
 * quickly reveals the patch label. A copy handler copies the tapped view's tag to the clipboard.
 * The update check only looks for an APK that has already been downloaded.
 */
package com.obdedex.com.account.setting;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.upgrade.UpgradeDialogActivity;
import com.obdedex.com.util.upgrade.UpgradeUtil;

public class AboutActivity extends BaseActivity2 {

    private TextView patchVersionView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarCompat.init(this);
        StatusBarCompat.setLightMode(this, true);

        setContentView(R.layout.activity_about);

        // Version name from app state, shown through the text_version format string.
        String version = AppState.getInstance().getVersionName();


        patchVersionView = (TextView) findViewById(R.id.patch_version);

        if (!TextUtils.isEmpty("1")) {
            patchVersionView.setText("1");
        }

        TextView view = (TextView) findViewById(R.id.version);
        view.setText(String.format(getString(R.string.text_version), version));

        // On the Google channel the info layout is hidden.
        if (AppState.isGoogleChannel()) {
            findViewById(R.id.mori_info_layout).setVisibility(View.GONE);
        }

        // 快速连击 logo 五次后显示补丁版本
        findViewById(R.id.logoView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long now = System.currentTimeMillis();
                // A tap within 200 ms of the previous tap extends the streak, and a slower tap
                // restarts it at 1. Taps at 0, 150, 300, 450 and 600 ms count 1 to 5, and the
                // fifth shows the label.
                if (now - lastClickTime < 200) {
                    clickCount++;
                } else {
                    clickCount = 1;
                }
                lastClickTime = now;
                if (clickCount > 4) {
                    patchVersionView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    private long lastClickTime;
    /**
     * Starts at 1, so the streak counts the first tap itself.
     */
    private int clickCount = 1;

    @Override
    public boolean handle(Throwable e) {
        finish();
        return true;
    }

    public void onCopyClick(View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The clicked view must carry a CharSequence tag; the cast fails for any other tag type.
        cm.setText((CharSequence) view.getTag());
        ToastUtil.showMessage(this, getString(R.string.msg_copied));
    }

    public void onCheckUpdateClick(View view) {
        // Only a locally downloaded APK counts as an update here; no server is queried.
        if (UpgradeUtil.isApkDownloaded(this)) {
            UpgradeDialogActivity.launch(this, UpgradeUtil.getDownloadedApkPath(this));
        } else {
            ToastUtil.showMessage(null, "暂无更新");
        }
    }
}
