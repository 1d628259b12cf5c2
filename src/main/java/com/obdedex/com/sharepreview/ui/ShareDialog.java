/*
 * Shows a bottom-card share sheet for the first trend of an ArticalDetailModel. The constructor
 * builds the share content: title, first image, a caption naming the author, and a link built from
 * the trend id. It passes that content to ProjectShareHelper together with the dialog's container
 * layout, hides the options that don't apply, and wires both button clicks and share results. The
 * context must be an Activity because it is cast for the helper.
 */
package com.obdedex.com.sharepreview.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.util.ToastUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends BottomCardDialog{

    private Context context;
    public ShareDialog(Context context, ArticalDetailModel model) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_share);
        final ShareUtil.ShareContent content = new ShareUtil.ShareContent();
        // Uses the first trend and that trend's first image, so both lists must be non-empty.
        ArticalDetailModel.TrendBean trendBean = model.getTrends().get(0);
        content.title =  trendBean.getEventTitle();
        content.imagePath = trendBean.getImages().get(0);

        String nickname ;
        // When the signed-in user wrote the trend, a fixed self-reference replaces the author name
        // in the caption.
        if(ApiManager.getUserSession().getUid()==trendBean.getUid()){
            nickname="我";
        }else {
            nickname=trendBean.getAuthName();
        }

        content.text ="来自"+nickname + "的mori手帐";
        // The trend id fills the %s in the link path.
        content.linkUrl = ApiUrls.buildFormattedUrl(null, "activity/1/event/%s", trendBean.getTrendId());

        final ProjectShareHelper shareHelper = new ProjectShareHelper((Activity) context, content,  findViewById(R.id.containerLayout),true);
        shareHelper.hideView(R.id.btnSharePic);
        shareHelper.hideView(R.id.btnReport);
        shareHelper.hideView(R.id.btnShareTrend);
        shareHelper.hideView(R.id.tv_share_to_my_space);
        shareHelper.hideView(R.id.layout_moveEvent);
        // Three buttons get an extra step first. After the switch, every click still goes to
        // shareHelper.share with the same id and then dismisses, so copy-link and more also reach
        // the generic share.
        shareHelper.setCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnShareSina:
                        shareHelper.getShareInfo();
                        break;
                    case R.id.btnShareLink:
                        shareHelper.copyLink();
                        dismiss();
                        break;
                    case R.id.btnShareMore:
                        // Builds a system share intent from the title and image path, with its
                        // type then set to plain text.
                        Intent intent = ShareUtil.createShareIntent(content.title, content.imagePath);
                        intent.setType("text/plain");
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        ShareDialog.this.context.startActivity(intent);
                        dismiss();
                        break;
                }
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
                // Only a successful share can trigger the rating prompt and shows a success toast;
                // start, error and cancel are just logged.
                ScoreAlertHelper.showIfNeeded(getContext());
                ToastUtil.show(null,"分享成功");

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
