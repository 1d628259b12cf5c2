/*
 * A bottom-card dialog for sharing a link to the app. It builds a share payload from a logo
 * thumbnail, title and text from string resources, and a fixed URL, then passes it to
 * ProjectShareHelper along with the dialog's button container. Buttons not meant for app sharing
 * are hidden, and tapping any remaining share button starts that share and closes the dialog. The
 * share callbacks only log, except that a successful result may show a rating prompt.
 */
package com.obdedex.com.account.setting;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.share.util.ProjectShareHelper;
import com.obdedex.com.share.util.ShareUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 应用分享对话框
 */
public class AppShareDialog extends BottomCardDialog {

	public AppShareDialog(final Activity context) {
		super(context);
		
		// The layout must be set before findViewById further down, or the container lookup would
		// find nothing.
		setContentView(R.layout.dialog_share);
		
		ShareUtil.ShareInfo info = new ShareUtil.ShareInfo();
		info.thumbImage = BitmapFactory.decodeResource(
				getContext().getResources(), R.drawable.ic_share_logo);
		info.title = context.getString(R.string.app_share_title);
		info.content = context.getString(R.string.app_share_content);
		info.url = "http://www.notebook.example/mobile?device=android&";
		
		final ProjectShareHelper helper = new ProjectShareHelper(
				context,
				info,
				findViewById(R.id.containerLayout));
		// These buttons are part of the shared dialog_share layout, so this screen shows only the
		// remaining targets.
		helper.hideButton(R.id.btnSharePic);
		helper.hideButton(R.id.btnShareLink);
		helper.hideButton(R.id.btnShareMore);
		helper.hideButton(R.id.btnReport);
		helper.hideButton(R.id.btnShareTrend);
		helper.hideButton(R.id.tv_share_to_my_space);
		helper.hideButton(R.id.layout_moveEvent);
		
		helper.setOnShareButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The tapped button's id selects the share target; the dialog is dismissed right
				// after the share is started.
				helper.share(v.getId());
				
				dismiss();
			}
		});
		
		helper.setShareListener(new UMShareListener() {

			@Override
			public void onStart(SHARE_MEDIA shareMedia) {
				Log.i("Share", "share onStart");
			}
			
			@Override
			public void onResult(SHARE_MEDIA shareMedia) {
				Log.i("Share", "share onResult :" + shareMedia.toString());
				// Only a successful result calls ScoreAlertHelper.showIfNeeded; errors and
				// cancellations are just logged.
				ScoreAlertHelper.showIfNeeded(getContext());
			}
			
			@Override
			public void onError(SHARE_MEDIA shareMedia, Throwable throwable) {
				Log.i("Share", "share onError :" + shareMedia.toString());
			}
			
			@Override
			public void onCancel(SHARE_MEDIA shareMedia) {
				Log.i("Share", "share onCancel :" + shareMedia.toString());
			}
		});
	}
}
