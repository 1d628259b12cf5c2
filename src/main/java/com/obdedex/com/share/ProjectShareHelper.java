/*
 * Connects a row of share buttons to sharing actions for one project, or for a prebuilt share
 * payload. A click goes through onClick into share, which picks a platform, logs a stat event,
 * checks that the target client is installed, rebuilds the shared ShareInfo with resetShareInfo
 * and passes it to ShareUtil.share with this object as the UMShareListener. Saving a picture,
 * copying the link and the system chooser take their own paths, and some of them first download
 * the project image, turn it into a share image through ProjectService and store it in the
 * gallery. Share outcomes go to an optional caller listener, or appear as toasts when none is set,
 * and release drops the activity so that later shares do nothing.
 */
package com.obdedex.com.share;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.DownloadAsyncTask;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.UMBitmapUtil;
import com.obdedex.com.util.grant.PermissionsManager;
import com.obdedex.com.util.grant.PermissionsResultAction;
import com.obdedex.com.util.log.Lg;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ProjectShareHelper implements View.OnClickListener, UMShareListener{
    private static final String TAG = "ProjectShareHelper";

    /**
     * Null when the helper is built from a prebuilt ShareInfo; most of share's branches and the
     * size check at its start are then skipped.
     */
    private ProjectModel mProjectModel;
    /**
     * One payload mutated in place on every share: a click branch sets platform first, and
     * resetShareInfo then reads it to decide which fields to fill or clear.
     */
    private ShareUtil.ShareInfo mShareInfo;
    private Activity mActivity;
    /**
     * Set to true only after savePicture gets a success result from the gallery save.
     */
    private boolean mPictureSaved;
    /**
     * Root view searched by init, hideButton and showButton for the button ids.
     */
    private View mShareBtnLayout;

    /**
     * Stat source; when empty, share logs the fallback event names, and some platforms log
     * nothing.
     */
    private String mFrom; // 来源

    // 可自定义的点击事件
    private View.OnClickListener mOnShareButtonClickListener;
    /**
     * Optional receiver of share outcomes; when null, onResult and onError show toasts instead.
     */
    private UMShareListener mShareListener;

    /**
     * When true, resetShareInfo takes the image branch even if a share URL exists, and share
     * applies its extra SINA image handling.
     */
    private boolean mOnlyShareImage; // 只分享图片

    /**
     * Public aliases of the layout ids, so callers can pass them to share, hideButton or
     * showButton.
     */
    public static final int BTN_SHARE_WE_CHAT = R.id.btnShareWeChat;
    public static final int BTN_SHARE_CIRCLE = R.id.btnShareCircle;
    public static final int BTN_SHARE_SINA = R.id.btnShareSina;
    public static final int BTN_SHARE_Q_ZONE = R.id.btnShareQZone;
    public static final int BTN_SHARE_QQ = R.id.btnShareQQ;
    public static final int BTN_SHARE_LINE = R.id.btnShareLine;
    public static final int BTN_SHARE_FACEBOOK = R.id.btnShareFacebook;
    public static final int BTN_SHARE_MESSENGER = R.id.btnShareMessenger;
    public static final int BTN_SHARE_TWITTER = R.id.btnShareTwitter;
    public static final int BTN_SHARE_WHATSAPP = R.id.btnShareWhatsApp;
    public static final int BTN_SHARE_LINK = R.id.btnShareLink;
    public static final int BTN_SHARE_MORE = R.id.btnShareMore;
    public static final int BTN_SHARE_PIC = R.id.btnSharePic;
    public static final int BTN_SHARE_HOT = R.id.btnShareHot;
    public static final int BTN_PROJECT_REPORT = R.id.btnReport;

    /**
     * Adapts the three-callback WX listener to mShareListener and always reports WEIXIN as the
     * platform; release clears ShareUtil's static slot only while it still holds this instance.
     */
    private ShareUtil.WXShareListener mWXShareListener = new ShareUtil.WXShareListener(){

        @Override
        public void onSuccess() {
            if (mShareListener != null) {
                mShareListener.onResult(SHARE_MEDIA.WEIXIN);
            }
        }

        @Override
        public void onCancel() {
            Lg.e(TAG, "onCancel");
            if (mShareListener != null) {
                mShareListener.onCancel(SHARE_MEDIA.WEIXIN);
            }
        }

        @Override
        public void onError() {
            if (mShareListener != null) {
                mShareListener.onError(SHARE_MEDIA.WEIXIN, null);
            }
        }
    };

    /**
     * mShareInfo must exist before resetShareInfo fills it; platform is still null at this point,
     * so a project with a share URL gets a 200x200 thumbUrl.
     */
    public ProjectShareHelper(Activity activity, ProjectModel projectModel, View shareBtnLayout, String from) {
        super();
        this.mActivity = activity;
        this.mProjectModel = projectModel;
        this.mShareBtnLayout = shareBtnLayout;
        this.mFrom = from;

        mShareInfo = new ShareUtil.ShareInfo();
        resetShareInfo();

        init(activity, shareBtnLayout);

    }


    /**
     * Payload constructor: with no project model, resetShareInfo leaves the given info untouched,
     * the picture, link and more buttons return without acting, and mFrom stays null, so only
     * fallback stat events fire.
     */
    public ProjectShareHelper(Activity activity, ShareUtil.ShareInfo shareInfo, View shareBtnLayout) {
        super();
        this.mShareInfo = shareInfo;
        this.mActivity = activity;
        this.mShareBtnLayout = shareBtnLayout;

        init(activity, shareBtnLayout);
    }

    /**
     * Looks the id up under the layout given at construction; an id that is not found is ignored.
     */
    public void hideButton(int viewId) {
        View view = mShareBtnLayout.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showButton(int viewId) {
        View view = mShareBtnLayout.findViewById(viewId);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every child of share_items gets this click listener, and a child whose tag is a String is
     * hidden when ShareUtil.canShowBtn rejects that tag, so the layout controls which buttons
     * appear through the tags.
     */
    protected void init(Activity activity, View shareBtnLayout) {

        View shareBtn[] = new View[5];
        ViewGroup btnsLayout = (ViewGroup) shareBtnLayout.findViewById(R.id.share_items);
        if (btnsLayout != null) {
            for (int i = 0; i < btnsLayout.getChildCount(); i++) {
                View view = btnsLayout.getChildAt(i);
                view.setOnClickListener(this);

                Object tag = view.getTag();
                if (tag instanceof String) {
                    boolean canShow = ShareUtil.canShowBtn(activity, tag.toString());
                    if (!canShow) {
                        view.setVisibility(View.GONE);
                    }
                }
            }
        }

        // These five buttons are wired apart from share_items, and setOnClickListener is called on
        // each result, so each id must exist in the layout.
        shareBtn[0] = shareBtnLayout.findViewById(R.id.btnSharePic);
        shareBtn[1] = shareBtnLayout.findViewById(R.id.btnShareLink);
        shareBtn[2] = shareBtnLayout.findViewById(R.id.btnReport);
        shareBtn[3] = shareBtnLayout.findViewById(R.id.btnShareMore);
        shareBtn[4] = shareBtnLayout.findViewById(R.id.btnShareHot);

        for (View view : shareBtn) {
            view.setOnClickListener(this);
        }

        final ViewGroup parent = (ViewGroup) btnsLayout.getParent();
        // Runs after 1000 ms, jumps to the right end, and after another 500 ms returns to the
        // left; nothing happens unless the parent of share_items is a HorizontalScrollView.
        shareBtnLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 先滚到最右再滚回最左，提示按钮可横向滑动
                if (parent instanceof HorizontalScrollView) {
                    final HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                    scrollView.setSmoothScrollingEnabled(true);
                    scrollView.fullScroll(View.FOCUS_RIGHT);
                    scrollView.postOnAnimationDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_LEFT);
                        }
                    }, 500);
                }
            }
        }, 1000);
    }

    @NonNull
    protected static String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS
        };
    }

    /**
     * Toasts once and returns false at the first PERMISSION_DENIED entry; an empty array yields
     * true. For example, {GRANTED, DENIED, DENIED} gives one toast and false.
     */
    public static boolean checkPermissionGranted(int[] result) {
        boolean granted = true;
        for (int r : result) {
            if (r == PackageManager.PERMISSION_DENIED) {
                ToastUtil.toast(null, R.string.msg_share_permissions_denied);
                granted = false;
                break;
            }
        }
        return granted;
    }

    /**
     * Acts only on API 23 and above: the loop stops at the first permission that is not granted,
     * then requests the whole list with request code 1, and the result arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static void requestPermission(Activity context) {
        String[] permissions = getPermissions();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean granted = true;
            for (String per : permissions) {
                boolean p = context.checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED;
                granted = granted && p;
                if (!granted) {
                    break;
                }
            }
            if (!granted){
                context.requestPermissions(permissions, 1);
            }
        }
    }

    @Override
    public void onClick(View view) {

        // A custom listener replaces the default dispatch completely, so share is not called for
        // that click.
        if (mOnShareButtonClickListener != null) {
            mOnShareButtonClickListener.onClick(view);
        } else {
            int id = view.getId();
            share(id);
        }
    }

    /**
     * Returns at once after release has cleared the activity. Platform branches break to the
     * common tail that calls ShareUtil.share, while the picture, link and more branches return
     * after their own action.
     */
    public void share(final int id) {
        if (mActivity == null) return;

        String image = getShareImagePath();
        // Fails only when a project exists and has no share image, no local cover and no share
        // URL; payload-mode helpers skip this check.
        if (mProjectModel != null && image == null && mProjectModel.getShareUrl() == null) {
            ToastUtil.toast(mActivity, "分享失败!");
            return;
        }

        UMShareAPI shareAPI = UMShareAPI.get(mActivity.getApplicationContext());
        switch (id) {
            // Each platform branch logs an event tagged with mFrom when it is set, sets the
            // platform, and for WEIXIN, WEIXIN_CIRCLE, QZONE and QQ stops with a toast if the
            // client is not installed.
            case R.id.btnShareWeChat: //微信
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WECHAT", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_WECHAT");
                }
                mShareInfo.platform = SHARE_MEDIA.WEIXIN;
                // The platform is assigned before the install check, so a stopped click still
                // leaves it on mShareInfo.
                if (!shareAPI.isInstall(mActivity, mShareInfo.platform)) {
                    ToastUtil.toast(mActivity, "您没有安装微信");
                    return;
                }

                break;
            case BTN_SHARE_CIRCLE: //朋友圈
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WECHATFRIEND", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_MOMENT");
                }
                mShareInfo.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                if (!shareAPI.isInstall(mActivity, mShareInfo.platform)) {
                    ToastUtil.toast(mActivity, "您没有安装微信");
                    return;
                }

                break;
            case BTN_SHARE_SINA: //新浪
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WEIBO", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_WEIBO");
                }
                mShareInfo.platform = SHARE_MEDIA.SINA;
                break;
            case R.id.btnShareQZone://QQ空间
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_QQZONE", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_QQZONE");
                }
                mShareInfo.platform = SHARE_MEDIA.QZONE;
                if (!shareAPI.isInstall(mActivity, mShareInfo.platform)) {
                    ToastUtil.toast(mActivity, "您没有安装手机QQ");
                    return;
                }

                break;
            case BTN_SHARE_QQ: //QQ朋友
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_QQFRIEND", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_QQFRIEND");
                }
                mShareInfo.platform = SHARE_MEDIA.QQ;
                if (!shareAPI.isInstall(mActivity, mShareInfo.platform)) {
                    ToastUtil.toast(mActivity, "您没有安装手机QQ");
                    return;
                }

                break;
            // LINE, like FACEBOOK_MESSAGER and WHATSAPP, logs no event when mFrom is empty.
            case BTN_SHARE_LINE:// Line
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_LINE", "source", mFrom);
                }
                mShareInfo.platform = SHARE_MEDIA.LINE;

                break;
            case BTN_SHARE_FACEBOOK:// Facebook
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_FACEBOOK", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_FACEBOOK");
                }
                mShareInfo.platform = SHARE_MEDIA.FACEBOOK;

                break;
            case BTN_SHARE_MESSENGER:// Messenger
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_MESSENGER", "source", mFrom);
                }
                mShareInfo.platform = SHARE_MEDIA.FACEBOOK_MESSAGER;

                break;
            case BTN_SHARE_TWITTER:// Twitter
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_TWITTER", "source", mFrom);
                } else {
                    StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_TWITTER");
                }
                mShareInfo.platform = SHARE_MEDIA.TWITTER;

                break;
            case BTN_SHARE_WHATSAPP:// WhatsApp
                if (!TextUtils.isEmpty(mFrom)) {
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WHATSAPP", "source", mFrom);
                }
                mShareInfo.platform = SHARE_MEDIA.WHATSAPP;

                break;
            // Needs storage write permission through PermissionsManager; when granted, savePicture
            // runs, and when denied nothing happens. It returns without reaching ShareUtil.share.
            case BTN_SHARE_PIC:// 保存图片
                if (!TextUtils.isEmpty(mFrom)){
                    StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_SAVEIMAGE", "source", mFrom);
                }
                if (mProjectModel != null) {
                    PermissionsManager.getInstance()
                            .requestPermissionsIfNecessaryForResult(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
                                @Override
                                public void onGranted() {
                                    savePicture(mActivity.findViewById(id));
                                }

                                @Override
                                public void onDenied(String permission) {

                                }
                            });
                }
                return;
            // Stat and copy happen only with a project; payload-mode helpers do nothing here.
            case BTN_SHARE_LINK:// 复制链接
                if (mProjectModel != null) {
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_COPYLINK", "source", mFrom);
                    } else {
                        StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_COPYLINK");
                    }
                    copyLink();
                }
                return;
            // Opens the system chooser with the project image, downloading it first if it is
            // missing.
            case R.id.btnShareMore:// 更多分享方式
                if (mProjectModel != null) {
                    if (!TextUtils.isEmpty(mFrom)){
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_SYSTEM", "source", mFrom);
                    }
                    systemShare();
                }
                return;

        }

        // An id that matches no case also reaches this point and reuses whatever platform an
        // earlier click left, or does nothing if none was set. resetShareInfo must run after the
        // platform is chosen because the thumb size and the cleared fields depend on it.
        if (mShareInfo.platform != null) {
            resetShareInfo();

            // For SINA in image-only mode: when the package named below is not installed, a file
            // of 1,048,576 bytes or more is refused and reported as a cancel (for example,
            // 1,200,000 bytes gives a toast and onCancel); otherwise the image is re-encoded as
            // JPEG, compressed toward 512,000 bytes and used as thumbImage.
            if (mOnlyShareImage) {
                File file = mShareInfo.imageFile;
                if (mShareInfo.platform == SHARE_MEDIA.SINA && file.exists()) {
                    if (!SystemUtils.isInstalled(AppState.getInstance().getContext(), "com.sina.weibo")) {
                        if (file.length() >= 1024 * 1024) { // 不小于1M
                            ToastUtil.toast(mActivity, "图片过大,请使用其它方式分享");
                            onCancel(mShareInfo.platform);
                            return;
                        }
                    } else {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            byte[] data = UMBitmapUtil.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG);

                            // When compression returns null, the first decoded bitmap stays as the
                            // thumb; any failure clears thumbUrl and leaves thumbImage as
                            // resetShareInfo set it.
                            data = UMBitmapUtil.compressBitmap(data, 512 * 1000, Bitmap.CompressFormat.JPEG);
                            if (data != null) {
                                bitmap.recycle();
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }

                            mShareInfo.thumbImage = bitmap;

                        } catch (Throwable e) {
                            mShareInfo.thumbUrl = null;
                        }
                    }
                }
            }

            ShareUtil.share(mActivity, mShareInfo, this);
        }
    }

    /**
     * Prefers the share image path and falls back to the local cover path; returns null without a
     * project or when both are null.
     */
    private String getShareImagePath() {
        return mProjectModel == null ? null : (mProjectModel.getShareImage() != null ? mProjectModel.getShareImage() : mProjectModel.getLocalCoverImage());
    }

    /**
     * 根据不同的分享平台修改内容
     */
    private void resetShareInfo() {
        // Does nothing without a project, so a payload passed to the constructor keeps its own
        // fields.
        if (mProjectModel != null) {
            mShareInfo.title = mProjectModel.getTitle();
            mShareInfo.url = mProjectModel.getShareUrl();
            // Cleared on every call so that a bitmap from an earlier share does not carry over to
            // the next one.
            mShareInfo.thumbImage = null;
            mShareInfo.content = mActivity.getString(R.string.event_share_content);

            // Link mode when a URL exists and image-only is off: a 640x640 thumbUrl for SINA and
            // 200x200 for every other platform. Otherwise, in image mode, WEIXIN and QQ lose
            // content, title and url, WEIXIN_CIRCLE loses title and url, and other platforms keep
            // them.
            if (mShareInfo.url != null && !mOnlyShareImage) {
                if (mShareInfo.platform == SHARE_MEDIA.SINA) {
                    mShareInfo.thumbUrl = OssImageProcessUtil.getThumbUrl(mProjectModel.getImageUrl(), 640, 640, mProjectModel.getPageWidth(), false);

                } else {
                    mShareInfo.thumbUrl = OssImageProcessUtil.getThumbUrl(mProjectModel.getImageUrl(), 200, 200, mProjectModel.getPageWidth(), false);
                }

            } else {
                if (mShareInfo.platform == SHARE_MEDIA.WEIXIN || mShareInfo.platform == SHARE_MEDIA.QQ) {
                    mShareInfo.content = null;
                    mShareInfo.title = null;
                    mShareInfo.url = null;
                } else if (mShareInfo.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    mShareInfo.title = null;
                    mShareInfo.url = null;
                } else if (mShareInfo.platform == SHARE_MEDIA.QZONE) {
                }
                // A missing file gets only a debug toast and leaves thumbImage null.
                mShareInfo.imageFile = ProjectService.getShareImagePath(mProjectModel);
                if (!mShareInfo.imageFile.exists()) {
                    ToastUtil.toastDebug(null, "图片不存在！");
                } else {
                    try {
                        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(mShareInfo.imageFile.getAbsolutePath(), false);
                        BitmapFactory.Options opts =  new BitmapFactory.Options();
                        int minSize = 200;
                        // The thumb is the top square region, width by min(width, height), with
                        // the sample size set to ceil(width/200) and at least 1. For example, a
                        // 1080x1920 image gives a 1080x1080 region and a sample size of ceil(5.4)
                        // = 6, and a width of 150 gives 1.
                        opts.inSampleSize =(int)Math.ceil((float)decoder.getWidth() / (float)minSize);
                        if (opts.inSampleSize < 1) {
                            opts.inSampleSize = 1;
                        }
                        mShareInfo.thumbImage = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), Math.min(decoder.getWidth(), decoder.getHeight())), opts);
                    } catch (Throwable e) {
                        Lg.e(TAG, "decoder thumb image", e);
                    }
                }

            }
        }

    }

    /**
     * Uses the image at once when its file exists; otherwise it downloads and builds it, and opens
     * the chooser only if the path read again afterwards points to an existing file.
     */
    private void systemShare() {
        String image = getShareImagePath();
        if (image == null || !(new File(image).exists())) { // 下载+加水印+保存本地相册
            downloadAndSavePicture(new Runnable() {
                @Override
                public void run() {
                    String image = getShareImagePath();
                    if (image != null) {
                        File file = new File(image);
                        if (file.exists()) {
                            showSysShare(file);
                        }
                    }
                }
            }, null, mActivity.getString(R.string.msg_fialed_download_image));

        } else {
            File file = new File(image);
            showSysShare(file);
        }
    }

    private void showSysShare(File file) {
        showSysShare(Uri.fromFile(file));
    }

    private void showSysShare(Uri uri) {
        if (mActivity != null){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.title);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(Intent.createChooser(intent, mActivity.getResources().getString(R.string.text_share_to)));
        }
    }

    /**
     * The project's share URL replaces any earlier url; when it is null or empty, only the failure
     * toast is shown.
     */
    private void copyLink() {
        if (mActivity == null) return;

        if (mProjectModel != null) {
            mShareInfo.url = mProjectModel.getShareUrl();
        }

        if (TextUtils.isEmpty(mShareInfo.url)) {
            ToastUtil.toast(mActivity, R.string.msg_copy_link_failed);
        } else {
            ClipboardManager manager = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText(mShareInfo.url);
            ToastUtil.toast(mActivity, R.string.msg_copy_link_success);
        }
    }

    /**
     * 保存图片到本地相册
     */
    private void savePicture(View view) {
        // Saves the existing share image directly only when the file exists and the project uid
        // differs from the user service uid; otherwise it goes through downloadAndSavePicture,
        // which downloads and rebuilds the image.
        final File file = ProjectService.getShareImagePath(mProjectModel);
        if (file.exists()
                && mProjectModel.getUid() != Api.getUserService().getUid()) {

            // The save runs on the io scheduler and its result is read on the main thread. A
            // RuntimeException becomes its message, so a String means failure; the file is named
            // eventId-version.jpg, for example 42-3.jpg, in the iObdeDex album.
            Observable.just(file).map(new Func1<File, Object>() {
                @Override
                public Object call(File file) {
                    Object result;
                    try {
                        result = BitmapUtils.saveImageToGallery(mActivity, file, "iObdeDex", mProjectModel.getEventId() + "-" + mProjectModel.getVersion() + ".jpg");
                    } catch (RuntimeException e) {
                        result = e.getMessage();
                    }
                    return result;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object s) {
                    // The result type decides the outcome: a String or an Integer is toasted as an
                    // error, null gets the generic failure text, and any other object counts as
                    // success.
                    if (s instanceof String) { // 保存失败
                        ToastUtil.toast(mActivity, (String) s);
                        if (mShareListener != null) {
                            mShareListener.onError(null, null);
                        }
                    } else if (s instanceof Integer) {
                        ToastUtil.toast(mActivity, (Integer) s);
                        if (mShareListener != null) {
                            mShareListener.onError(null, null);
                        }
                    } else if (s == null) {
                        ToastUtil.toast(mActivity, mActivity.getString(R.string.msg_save_image_failed));
                        if (mShareListener != null) {
                            mShareListener.onError(null, null);
                        }
                    } else {
                        ToastUtil.toast(mActivity, mActivity.getString(R.string.msg_save_image_success));
                        mPictureSaved = true;
                        if (mShareListener != null) {
                            mShareListener.onResult(null);
                        }
                    }
                }
            });
        } else {
            downloadAndSavePicture(null, mActivity.getString(R.string.msg_save_image_success), mActivity.getString(R.string.msg_save_image_failed));
        }
    }

    /**
     * Downloads the project image URL while a progress dialog shows; on the background thread it
     * builds the share image, stores both paths on the model and saves to the gallery. The
     * callback then toasts and runs finishedRunnable.
     */
    private void downloadAndSavePicture(final Runnable finishedRunnable,final String successTip, final String failedTip) {
        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        final DownloadAsyncTask<java.io.File> downloadAsyncTask = new DownloadAsyncTask<java.io.File>(mProjectModel.getImageUrl()) {
            @Override
            protected File getSaveFile(String url) {
                // Overwrites the known local cover when there is one; otherwise it uses the cache
                // file eventId_version_thumb_image.jpg, for example 42_3_thumb_image.jpg.
                String coverImagePath = mProjectModel.getLocalCoverImage();
                if (coverImagePath != null) {
                    return new File(coverImagePath);
                } else {
                    return new File(AppState.getInstance().getDefaultCacheDir(), mProjectModel.getEventId() + "_" + mProjectModel.getVersion() + "_thumb_image.jpg");
                }
            }

            @Override
            protected File onBackgroundDownloaded(File file) {
                String imagePath = null;
                if (file != null) {
                    // The cover path is recorded before makeShareImage, so getShareImagePath can
                    // fall back to it. If makeShareImage throws, file remains the downloaded
                    // image, which then becomes the share image and is saved to the gallery.
                    mProjectModel.setLocalCoverImage(file.getAbsolutePath());
                    try {
                        file = ProjectService.makeShareImage(file.getAbsolutePath(), mProjectModel);
                    } catch (Exception e) {
                        Lg.w("DownloadAsyncTask", "保存图片（加水印）失败", e);
                    }
                    if (file != null) {
                        imagePath = file.getAbsolutePath();
                        mProjectModel.setShareImage(imagePath);
                        try {
                            BitmapUtils.saveImageToGallery(mActivity, file, "iObdeDex", mProjectModel.getEventId() + "-" + mProjectModel.getVersion() + ".jpg");
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return file;
            }
        };
        downloadAsyncTask.addCallback(new DownloadAsyncTask.Callback<java.io.File>() {
            @Override
            public void onLoad(String[] url, Map<String, java.io.File> result) {
                progressDialog.dismiss();
                // A missing url array or result map toasts failure and returns without running
                // finishedRunnable; a missing file toasts failure but still runs it.
                if (url == null || url.length == 0 ||result == null) {
                    ToastUtil.toast(mActivity, failedTip);
                    return;
                }
                java.io.File file = result.get(url[0]);
                if (file == null || !file.exists()) {
                    ToastUtil.toast(mActivity, failedTip);
                } else {
                    ToastUtil.toast(mActivity, successTip);
                }
                if (finishedRunnable != null) {
                    finishedRunnable.run();
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                // Progress is a fraction scaled to percent, for example 0.42 becomes 42.
                progressDialog.setProgress((int) (progress * 100));
            }
        });
        // Outside touches do not dismiss the dialog; cancelling it with back cancels the download
        // with interruption allowed.
        downloadAsyncTask.start();
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                downloadAsyncTask.cancel(true);
            }
        });
    }


    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (mShareListener != null) {
            mShareListener.onStart(share_media);
        }
    }

    /**
     * Without a caller listener, success and failure become toasts here, while a cancel always
     * gets only a debug toast before it is forwarded.
     */
    @Override
    public void onResult(SHARE_MEDIA share_media) {
        if (mShareListener != null) {
            mShareListener.onResult(share_media);
        } else {
            ToastUtil.toast(mActivity, R.string.msg_share_success);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (mShareListener != null) {
            mShareListener.onError(share_media, throwable);
        } else {
            ToastUtil.toast(mActivity, R.string.msg_share_fialed);
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        ToastUtil.toastDebug(mActivity, "已取消分享");
        if (mShareListener != null) {
            mShareListener.onCancel(share_media);
        }
    }

    public View.OnClickListener getOnShareButtonClickListener() {
        return mOnShareButtonClickListener;
    }

    /**
     * 设置点击时的监听
     */
    public void setOnShareButtonClickListener(View.OnClickListener onShareButtonClickListener) {
        mOnShareButtonClickListener = onShareButtonClickListener;
    }


    public UMShareListener getShareListener() {
        return mShareListener;
    }

    public void setShareListener(UMShareListener shareListener) {
        mShareListener = shareListener;
    }

    /**
     * Read by resetShareInfo and share on each share, so it must be set before the click.
     */
    public void setOnlyShareImage(boolean shareImage) {
        mOnlyShareImage = shareImage;
    }

    /**
     * Clears ShareUtil's static WX listener only if it is this helper's, so another helper's
     * registration survives. Nulling the activity turns share, copyLink and showSysShare into
     * no-ops.
     */
    public void release() {
        if (ShareUtil.sWXShareListener == mWXShareListener) {
            ShareUtil.sWXShareListener = null;
        }
        mActivity = null;
    }
}
