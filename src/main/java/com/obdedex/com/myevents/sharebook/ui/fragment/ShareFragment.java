/*
 * Bottom sheet dialog that shares a link and text to social apps. newInstance stores a JSON string
 * as an argument; after the view is created, parseShareInfo turns it into a reusable ShareContent
 * plus a listener. Each button tap sets the target platform on that object and calls ShareUtil, or
 * copies the link, or opens the system chooser, and then the dialog closes. If parsing failed,
 * shareContent stays null and every tap is ignored.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 *  分享到其它手机app
 */

public class ShareFragment extends FullScreenDialogFragment {
    private static final String TAG = "ShareFragment";
    public static final String EXTRA_SHARE_INFO = "share_info";

    /**
     * Null until parseShareInfo succeeds; onViewClicked checks it before doing anything.
     */
    private ShareUtil.ShareContent shareContent;
    private ShareListener listener;
    /**
     * Separate text used only when sharing to Sina.
     */
    private String weiboText;

    public static ShareFragment newInstance(String shareInfo) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SHARE_INFO, shareInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bottom gravity is set on the window here; the width is applied later, in onStart.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.BOTTOM;
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            // Called after super.onStart, when the dialog window exists; it stretches the window
            // to full width and lets the height wrap the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseShareInfo();
    }

    private void parseShareInfo() {
        Bundle arguments = getArguments();
        String shareInfo = arguments.getString(EXTRA_SHARE_INFO);
        try {
            // Any failure, including malformed or absent JSON, is caught below and only logged,
            // leaving shareContent null. For missing keys optString returns an empty string, so
            // absent fields become empty rather than null.
            JSONObject json = new JSONObject(shareInfo);
            String link = json.optString("share_url");
            String icon = json.optString("share_icon");
            String text = json.optString("share_text");
            weiboText = json.optString("weibo_text");

            ShareUtil.ShareContent content = new ShareUtil.ShareContent();
            shareContent = content;
            content.linkUrl = link;
            content.imageUrl = icon;
            // The same icon value is used as both image URL and image path.
            content.imagePath = icon;
            // The text is a fixed slogan, and the JSON share_text becomes the title instead.
            content.text = "Mori手帐 - 致精致生活的你";
            content.title = text;

            // Created only on a successful parse, together with shareContent.
            listener = new ShareListener();
        } catch (Throwable e) {
            e.printStackTrace();
            Logger.d(TAG, "parse share info error", e);
        }
    }

    @OnClick({R.id.tv_share_we_chat, R.id.tv_share_friend_circle, R.id.tv_share_sina,
            R.id.tv_share_qq_zone, R.id.tv_share_qq, R.id.share_items, R.id.tv_copy_link,
            R.id.tv_share_other
    })
    public void onViewClicked(View view) {
        // Taps are ignored and the dialog stays open when the share info could not be parsed.
        if (shareContent == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.tv_share_we_chat:
                shareContent.platform = SHARE_MEDIA.WEIXIN;
                ShareUtil.shareContent(getContext(), shareContent, listener);
                break;
            case R.id.tv_share_friend_circle:
                shareContent.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                ShareUtil.shareContent(getContext(), shareContent, listener);
                break;
            case R.id.tv_share_sina:
                shareContent.platform = SHARE_MEDIA.SINA;
                // This overwrites the text on the shared object itself, so it persists on
                // shareContent for any later use of that object.
                shareContent.text = weiboText;
                ShareUtil.shareContent(getContext(), shareContent, listener);
                break;
            case R.id.tv_share_qq_zone:
                shareContent.platform = SHARE_MEDIA.QZONE;
                ShareUtil.shareContent(getContext(), shareContent, listener);
                break;
            case R.id.tv_share_qq:
                shareContent.platform = SHARE_MEDIA.QQ;
                ShareUtil.shareContent(getContext(), shareContent, listener);
                break;
            case R.id.tv_copy_link:
                SystemUtils.copyToClipboard(getContext(), shareContent.linkUrl);
                ToastUtil.show(null, "复制成功");
                break;
            // Generic share via the system chooser: the subject is the slogan text and the body is
            // the link, as plain text.
            case R.id.tv_share_other: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, shareContent.text);
                intent.putExtra(Intent.EXTRA_TEXT, shareContent.linkUrl);
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
            }
            default:
                break;
        }
        // Reached for every tap once content exists, including the share_items container, which
        // falls through to default.
        dismiss();
    }

    /**
     * All callbacks are empty, so share success, failure and cancel are not reported to the user.
     */
    private class ShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }
}
