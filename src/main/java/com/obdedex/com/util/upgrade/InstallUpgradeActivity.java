/*
 * Shows an upgrade prompt inside a transparent-transition activity, then either validates the
 * downloaded package or starts a manual download. start passes an optional file path, and onCreate
 * reads it and picks the upgrade info, preferring what is available now and falling back to saved
 * info. Type 2 upgrades give a dialog that cannot be cancelled, while other types can be put off
 * and are then marked as ignored for today. Every exit path calls finish.
 */
package com.obdedex.com.util.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import android.support.v7.app.AppCompatActivity;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;

import im.maka.uikit.dialog.ImageAlertDialog;

/**
 * 显示升级提示，并安装已下载的安装包
 */
public class InstallUpgradeActivity extends AppCompatActivity {
    
    private ImageAlertDialog upgradeDialog;
    private String filePath;
    
    public static void start(Context context, String file) {
        context.startActivity(new Intent(context, InstallUpgradeActivity.class).putExtra("file", file));
    }
    
    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations closes the activity without an exit animation.
        overridePendingTransition(0, 0);
    }
    
    /**
     * Marks the prompt as ignored for today before anything else, so this runs even when a
     * download starts instead. The downloaded file is used only when a path was given, the file
     * exists and the download is recorded as complete. In every other case a manual download
     * starts.
     */
    protected void installApk() {
        UpgradeUtil.markIgnoredToday(getApplicationContext());
        if (filePath != null && FileUtils.fileExists(filePath) && UpgradeUtil.isApkDownloaded(this)) {
            UpgradeUtil.isApkValid(getApplicationContext(), new File(filePath));
        } else {
            UpgradeService.startManualDownload(this);
            ToastUtil.show(null, "正在下载安装包");
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra("file");
        // The activity goes on when no path was given or when the given file exists. Only a path
        // that points to a missing file ends it at once.
        if (filePath == null || FileUtils.fileExists(filePath)) {
            // Prefers the upgrade info available now and falls back to the saved copy. If neither
            // exists, there is nothing to show.
            UpgradeInfo info = UpgradeUtil.getAvailableUpgradeInfo();
            if (info == null) {
                info = UpgradeUtil.getSavedUpgradeInfo(this);
            }
            if (info == null) {
                finish();
                return;
            }
            upgradeDialog = new ImageAlertDialog(this);
            upgradeDialog.setMessage(info.newFeature);
            upgradeDialog.setTitle(info.title);
            // The bundled image is set first, so the dialog still has a picture when there is no
            // image URL or the remote load fails.
            upgradeDialog.getImageView().setImageResource(R.drawable.img_update);
            if (!TextUtils.isEmpty(info.imageUrl)) {
                ImageLoadOptions.DisplayOptions options = new ImageLoadOptions.DisplayOptions();
                options.cornerRadius = DensityUtil.dp2px(8.0F);
                options.placeholderResId = R.drawable.img_update;
                options.cornerMask = 3;
                ImageLoader.with(this).load(info.imageUrl, upgradeDialog.getImageView(), options);
            }
            upgradeDialog.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    installApk();
                }
            });
            // Upgrade type 2 is a forced upgrade that cannot be dismissed
            if (info.upgradeType != 2) {
                // Dismissing with back or by tapping outside counts as ignoring the upgrade for
                // today, and then the activity closes.
                upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        UpgradeUtil.markIgnoredToday(getApplicationContext());
                        finish();
                    }
                });
                upgradeDialog.setNegativeButton("稍后再说", null);
                upgradeDialog.setCancelable(true);
            } else {
                // A forced upgrade leaves only the upgrade button as the way out.
                upgradeDialog.setCancelable(false);
            }
            upgradeDialog.show();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is null when onCreate ended early. Dismissing it here stops the dialog window
        // from outliving the activity.
        if(upgradeDialog != null) upgradeDialog.dismiss();
        super.onDestroy();
    }
}
