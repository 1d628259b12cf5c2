/*
 * Builds a bottom-sheet dialog for sharing the app itself. A fixed card made of the app logo,
 * localized title and text and a link is handed to ProjectShareHelper along with the dialog's
 * container view. Entries used for other sharing are hidden. A tap on any remaining target shares
 * through the helper and closes the dialog, and a successful share calls
 * ScoreAlertHelper.showIfNeeded.
 */
package com.obdedex.com.account.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.share.helper.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends BottomCardDialog{

    public ShareDialog(final Activity context) {
        super(context);
        // Must come before findViewById(R.id.containerLayout) below, which would otherwise find no
        // container to pass to the helper.
        setContentView(R.layout.dialog_share);

        //分享logo
        Bitmap bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_share_logo);

        final ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent();
        shareContent.thumbBitmap =bmp;
        shareContent.title=context.getString(R.string.app_share_title);
        shareContent.text=context.getString(R.string.app_share_content);
        shareContent.linkUrl="http://www.notes.example/mobile?device=android&";

        final ProjectShareHelper shareHelper = new ProjectShareHelper(context, shareContent, findViewById(R.id.containerLayout), false);

        // Hides the picture, link, more, report, trend, my-space and move-event entries; the
        // helper's other share targets stay visible.
        shareHelper.hideView(R.id.btnSharePic);
        shareHelper.hideView(R.id.btnShareLink);
        shareHelper.hideView(R.id.btnShareMore);
        shareHelper.hideView(R.id.btnReport);
        shareHelper.hideView(R.id.btnShareTrend);
        shareHelper.hideView(R.id.tv_share_to_my_space);
        shareHelper.hideView(R.id.layout_moveEvent);

        shareHelper.setCustomClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tapped view's id selects the target. The dialog is dismissed right after
                // share is called, without waiting for the share listener.
                shareHelper.share(v.getId());
                dismiss();
            }
        });

        shareHelper.setShareListener(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
                Log.i("Share", "share onStart");
            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                Log.i("Share", "share onResult :" + share_media.toString());

                // Only a successful result goes on to ScoreAlertHelper; error and cancel just log.
                ScoreAlertHelper.showIfNeeded(getContext());

            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                Log.i("Share", "share onError :" + share_media.toString());

            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                Log.i("Share", "share onCancel :" + share_media.toString());

            }
        });

    }

}
