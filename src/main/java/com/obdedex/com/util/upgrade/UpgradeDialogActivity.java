/*
 * Shows the upgrade prompt in its own activity, so a service or other non-activity context can
 * raise it. onCreate takes the upgrade info from Bugly Beta, or the copy UpgradeUtil saved in
 * preferences, and closes at once if there is none or if a given APK path no longer exists on
 * disk. The positive button leads to startUpgrade. startUpgrade either passes the downloaded file
 * to UpgradeUtil.isApkValid or asks UpgradeService for a manual download.
 */
package com.obdedex.com.util.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.tencent.bugly.beta.UpgradeInfo;

import java.io.File;

import im.maka.uikit.dialog.ImageAlertDialog;

public class UpgradeDialogActivity extends AppCompatActivity {
    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the caller is not an activity, because starting an activity
     * from an application or service context needs a new task. The file may be null, as
     * UpgradeUtil.showUpgradeDialog passes when no complete download is known.
     */
    public static void launch(Context context, String file) {
        Intent intent = new Intent(context, UpgradeDialogActivity.class).putExtra("file", file);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private ImageAlertDialog upgradeDialog;
    private String apkPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apkPath = getIntent().getStringExtra("file");
        // A null path is accepted and leads to the download branch in startUpgrade; only a path
        // that is given but missing ends the activity here.
        if(apkPath != null && !FileUtils.fileExists(apkPath)) {
            finish();
            return;
        }

        UpgradeInfo upgradeInfo = UpgradeUtil.getAvailableUpgradeInfo();
        if (upgradeInfo == null) {
            upgradeInfo = UpgradeUtil.getSavedUpgradeInfo(this);
        }
        if(upgradeInfo == null) {
            finish();
            return;
        }

        upgradeDialog = new ImageAlertDialog(this);
        upgradeDialog.setMessage(upgradeInfo.newFeature);
        upgradeDialog.setTitle(upgradeInfo.title);
        upgradeDialog.getImageView().setImageResource(R.drawable.img_update);
        // The bundled drawable stays when no URL is given, and it is also the placeholder while
        // the remote image loads.
        if (!TextUtils.isEmpty(upgradeInfo.imageUrl)) {
            ImageLoadOptions.DisplayOptions options = new ImageLoadOptions.DisplayOptions();
            options.cornerRadius = DensityUtil.dpToPx(8.0F);
            options.placeholderResId = R.drawable.img_update;
            options.cornerMask = 3;
            ImageLoaderFactory.get(this).display(upgradeInfo.imageUrl, upgradeDialog.getImageView(), options);
        }
        upgradeDialog.setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startUpgrade();
            }
        });
        // Type 2 is what UpgradeUtil.isForceUpgrade treats as forced: it gets no second button and
        // cannot be cancelled, so the upgrade button is the only way on.
        if(upgradeInfo.upgradeType != 2) {
            // A cancel records today as ignored, so UpgradeUtil.shouldShowUpgrade returns false
            // until the date changes. It also closes the activity, which exists only to host the
            // dialog.
            upgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    UpgradeUtil.markIgnoredToday(getApplicationContext());
                    finish();
                }
            });
            upgradeDialog.setNegativeButton("稍后再说", null);
            upgradeDialog.setCancelable(true);
        } else {
            upgradeDialog.setCancelable(false);
        }

        upgradeDialog.show();
    }

    /**
     * Today is marked as ignored first, whichever branch runs. The local branch needs the file to
     * exist and isApkDownloaded to confirm version, length and task status. Otherwise a manual
     * download starts and a toast reports it.
     */
    protected void startUpgrade() {
        UpgradeUtil.markIgnoredToday(getApplicationContext());
        if(apkPath != null && FileUtils.fileExists(apkPath) && UpgradeUtil.isApkDownloaded(this)) {
            UpgradeUtil.isApkValid(getApplicationContext(), new File(apkPath));
        } else {
            UpgradeService.startManualDownload(this);
            ToastUtil.show(null, "正在下载安装包");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The dialog is null when onCreate returned early. Dismissing it here keeps its window
        // from outliving the activity.
        if (upgradeDialog != null) {
            upgradeDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 right after finish removes the closing transition, so only the dialog
        // appears to go away.
        overridePendingTransition(0, 0);
    }
}
