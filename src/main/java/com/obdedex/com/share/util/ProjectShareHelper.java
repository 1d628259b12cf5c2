/*
 * Shares one project, or a ready-made ShareInfo, from a row of share buttons. init wires each
 * button to onClick, which either hands the view to an outside click listener or calls share(id).
 * When a project has no pages, share first fetches a share URL from the server on an io thread.
 * shareImpl then picks the Umeng SHARE_MEDIA platform, logs a stat event, and either handles
 * save-picture, copy-link and system share itself or fills mShareInfo through resetShareInfo and
 * passes it to ShareUtil.share. Platform results come back through this class's UMShareListener
 * methods and go on to the optional mShareListener, or appear as toasts when none is set. release
 * stops a pending URL request and drops the activity, after which share does nothing.
 */
package com.obdedex.com.share.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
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
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDot;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.ui.MoveEventDialogFragment;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts both as the click listener for the share buttons and as the UMShareListener passed to
 * ShareUtil.share, so the same instance receives the clicks and the platform results.
 */
public class ProjectShareHelper implements View.OnClickListener, UMShareListener {

    /**
     * Button view ids that shareImpl switches on; each must equal the id of the matching view in
     * the share layout.
     */
    public static final int BTN_SHARE_WE_CHAT = R.id.btnShareWeChat;
    public static final int BTN_SHARE_CIRCLE = R.id.btnShareCircle;
    public static final int BTN_SHARE_SINA = R.id.btnShareSina;
    public static final int BTN_SHARE_Q_ZONE = R.id.btnShareQZone; 
    public static final int BTN_SHARE_QQ = R.id.btnShareQQ;
    public static final int BTN_SHARE_FACEBOOK = R.id.btnShareFacebook; 
    public static final int BTN_SHARE_MESSENGER = R.id.btnShareMessenger;
    public static final int BTN_SHARE_TWITTER = R.id.btnShareTwitter;

    /**
     * Ids of the actions shareImpl handles itself (save picture, copy link, system share), plus
     * report, hot and move-event, which init also wires to onClick.
     */
    public static final int BTN_SHARE_PIC = R.id.btnSharePic;
    public static final int BTN_SHARE_LINK = R.id.btnShareLink;
    public static final int BTN_PROJECT_REPORT = R.id.btnReport;
    public static final int BTN_SHARE_MORE = R.id.btnShareMore;
    public static final int BTN_SHARE_HOT = R.id.btnShareHot;
    public static final int BTN_MOVE_PROJECT = R.id.layout_moveEvent;

    public static final int BTN_SHARE_MY_CENTER = R.id.btnShareTrend;
    public static final int BTN_SHARE_MY_SPACE = R.id.tv_share_to_my_space;
    private static final String TAG = "ProjectShareHelper";
    public static final int BTN_SHARE_LINE = R.id.btnShareLine;
    public static final int BTN_SHARE_WHATSAPP = R.id.btnShareWhatsApp;

    /**
     * Cleared by release; share, copyLink and showSysShare then return without doing anything.
     */
    private Activity mActivity;

    /**
     * shareImpl replaces it with the copy ProjectService loads by local id, carrying the current
     * share URL across; null when the helper was built from a ShareInfo.
     */
    private ProjectModel mProjectModel;

    /**
     * A single ShareInfo reused for every share; the platform and fields from one share stay until
     * the next shareImpl overwrites them.
     */
    private ShareUtil.ShareInfo mShareInfo;

    /**
     * Optional outside listener; each callback in this class forwards to it when it is set.
     */
    private UMShareListener mShareListener;

    private View mShareBtnLayout;

    /**
     * Pending share-URL request started by share; it is unsubscribed before a new one starts, and
     * by cancel and release.
     */
    private Subscription mLoadShareInfoSubscribe;
    /**
     * Set after a successful gallery save in savePicture.
     */
    private boolean mPictureSaved;

    /**
     * When set, onClick passes share button clicks to it instead of calling share.
     */
    private View.OnClickListener mOnShareButtonClickListener;

    /**
     * The last move-event dialog shown; it is dismissed before a new one opens, so only one is
     * open at a time.
     */
    private MoveEventDialogFragment mMoveEventDialogFragment;
    private View mMoverRedPoint;

    /**
     * Read by resetShareInfo and shareImpl to send a local image file and thumbnail instead of a
     * link.
     */
    private boolean mOnlyShareImage;    // 仅通过图片分享

    /**
     * Source tag for stat events: when non-empty, events carry it as a "source" parameter;
     * otherwise a fallback event name is logged, or none for some buttons.
     */
    private String mFrom;

    /**
     * Adapts ShareUtil's WX callbacks to mShareListener and always reports SHARE_MEDIA.WEIXIN;
     * release clears ShareUtil.sWXShareListener only if it still points to this instance.
     */
    private ShareUtil.WXShareListener mWXShareListener = new ShareUtil.WXShareListener() {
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
     * Fills mShareInfo from the project straight away, before shareImpl has chosen a platform;
     * mOnlyShareImage is still false here, so the image-only branch of resetShareInfo is skipped.
     */
    public ProjectShareHelper(Activity activity, ProjectModel projectModel, View shareBtnLayout, String from) {
        mActivity = activity;
        mProjectModel = projectModel;
        mShareBtnLayout = shareBtnLayout;
        mFrom = from;

        mShareInfo = new ShareUtil.ShareInfo();
        resetShareInfo();
        init(activity, shareBtnLayout);
    }

    /**
     * Uses the caller's ShareInfo as it is. With no project, resetShareInfo never changes it and
     * shareImpl's guard passes, while the save-picture, copy-link and system-share cases do
     * nothing.
     */
    public ProjectShareHelper(Activity activity, ShareUtil.ShareInfo shareInfo, View shareBtnLayout) {
        mShareInfo = shareInfo;
        mActivity = activity;
        mShareBtnLayout = shareBtnLayout;

        init(activity, shareBtnLayout);
    }

    public ShareUtil.ShareInfo getShareInfo() {
        return mShareInfo;
    }

    /**
     * Looks the id up only inside the share layout; an id that is not found there is ignored, and
     * the same holds for showButton.
     */
    public void hideButton(int id) {
        View btn = mShareBtnLayout.findViewById(id);
        if (btn != null) {
            btn.setVisibility(View.GONE);
        }
    }

    public void showButton(int id) {
        View btn = mShareBtnLayout.findViewById(id);
        if (btn != null) {
            btn.setVisibility(View.VISIBLE);
        }
    }

    protected void init(Activity activity, View shareBtnLayout) {
        // share buttons
        View[] mShareButtons = new View[6];
        ViewGroup layout = (ViewGroup) shareBtnLayout.findViewById(R.id.share_items);

        if (layout != null) {

            // Every child of share_items gets this click listener. A child whose tag is a String
            // is hidden when ShareUtil.canShowBtn rejects that tag, while untagged children stay
            // visible.
            for (int i = 0; i < layout.getChildCount(); i++) {
                View v = layout.getChildAt(i);

                v.setOnClickListener(this);

                Object tag = v.getTag();
                if (tag instanceof String) {
                    boolean canShow = ShareUtil.canShowBtn(activity, tag.toString());
                    if (!canShow) {
                        v.setVisibility(View.GONE);
                    }
                }
            }
        }

        mMoverRedPoint = shareBtnLayout.findViewById(R.id.move_red_view);
        // The move-event red dot follows the stored SettingRedDot flag; onClick hides it and
        // clears the flag on the first tap.
        boolean moveEventDotVisible = SettingRedDot.isMoveEventDotVisible(mActivity);
        if (moveEventDotVisible) {
            mMoverRedPoint.setVisibility(View.VISIBLE);
        } else {
            mMoverRedPoint.setVisibility(View.GONE);
        }

        mShareButtons[0] = shareBtnLayout.findViewById(R.id.btnSharePic);
        mShareButtons[1] = shareBtnLayout.findViewById(R.id.btnShareLink);
        mShareButtons[2] = shareBtnLayout.findViewById(R.id.btnReport);
        mShareButtons[3] = shareBtnLayout.findViewById(R.id.btnShareMore);
        mShareButtons[4] = shareBtnLayout.findViewById(R.id.btnShareHot);
        mShareButtons[5] = shareBtnLayout.findViewById(R.id.layout_moveEvent);
        for (View v : mShareButtons) {
            v.setOnClickListener(this);
        }


        final ViewGroup parent = (ViewGroup) layout.getParent();
        // One second after setup, if the row sits in a HorizontalScrollView, it scrolls fully
        // right and, 500 ms later, back left, so the row visibly moves; any other parent gets no
        // scrolling.
        shareBtnLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (parent instanceof HorizontalScrollView) {
                    final HorizontalScrollView scrollView = (HorizontalScrollView) parent;
                    ((HorizontalScrollView) parent).setSmoothScrollingEnabled(true);
                    ((HorizontalScrollView) parent).fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    scrollView.postOnAnimationDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                        }
                    }, 500);
                }
            }
        }, 1000);

        // The trend red dot follows SettingRedDot in the same way; onClick hides it once that
        // button is tapped.
        boolean isTrend = SettingRedDot.isShareTrendRedPointVisible(activity);

        if (isTrend) {
            shareBtnLayout.findViewById(R.id.trend_red_point).setVisibility(View.VISIBLE);
        } else {
            shareBtnLayout.findViewById(R.id.trend_red_point).setVisibility(View.GONE);
        }
    }

    @NonNull
    protected static String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.GET_ACCOUNTS};
    }

    /**
     * Takes the grant results from a permission callback. The first denied entry shows a toast and
     * returns false, and an empty array returns true.
     */
    public static boolean checkPermissionGranted(int[] result) {
        // Verify that each required permission has been granted, otherwise return false.
        for (int r : result) {
            if (r == PackageManager.PERMISSION_DENIED) {
                ToastUtil.toast(null, R.string.msg_share_permissions_denied);
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing below API 23. Otherwise it requests the whole set, with request code 1, when
     * any one of the permissions is not yet granted.
     */
    public static void requestPermission(Activity context){
        final String[] permissions = getPermissions();
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermission = true;
            for (String per :permissions) {
                // Once one permission is found missing, isPermission stays false for the rest of
                // the loop.
                if (isPermission && context.checkSelfPermission(per) == PackageManager.PERMISSION_GRANTED) {
                    isPermission = true;
                } else {
                    isPermission = false;
                }
            }
            if (!isPermission)
                context.requestPermissions(permissions,1);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnShareTrend) {
            v.findViewById(R.id.trend_red_point).setVisibility(View.GONE);
            SettingRedDot.hideShareTrendRedPoint(v.getContext());
        } else if (v.getId() == R.id.layout_moveEvent) {
            SettingRedDot.hideMoveEventDotVisible(mActivity);
            mMoverRedPoint.setVisibility(View.GONE);
            if (null != mMoveEventDialogFragment) {
                try {
                    mMoveEventDialogFragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Lg.e(TAG, "onClick:BTN_MOVE_PROJECT", e);
                }
            }
            mMoveEventDialogFragment = MoveEventDialogFragment.newInstance(mProjectModel);
            // The cast requires the host activity to be an AppCompatActivity.
            mMoveEventDialogFragment.show(((AppCompatActivity)mActivity).getSupportFragmentManager(),"move_event");
            return;
        }
        System.out.println("####mShareDialog" + v.getId());
        // A custom listener fully replaces the built-in share(id) call.
        if (mOnShareButtonClickListener != null) {
            mOnShareButtonClickListener.onClick(v);
        } else {
            final int id = v.getId();
            share(id);
        }
    }

    /**
     * Routes a button id to shareImpl, first loading a share URL from the server when the project
     * needs one.
     */
    public void share(final int id) {
        if (mActivity == null) {
            Log.i("Share", "share mActivity为空 ");
            return;
        }

        // Only projects with no pages (pageCount <= 0) fetch the URL first, and save-picture skips
        // the fetch. For example, pageCount 0 with BTN_SHARE_WE_CHAT fetches first, while
        // pageCount 3 goes straight to shareImpl.
        if (mProjectModel != null && mProjectModel.getPageCount() <= 0 && id != BTN_SHARE_PIC) {

            if (mShareListener != null) {
                mShareListener.onStart(null);
            }

            // 获取分享地址
            if (mLoadShareInfoSubscribe != null && !mLoadShareInfoSubscribe.isUnsubscribed()) {
                mLoadShareInfoSubscribe.unsubscribe();
                mLoadShareInfoSubscribe = null;
            }

            mLoadShareInfoSubscribe = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Runs on an io thread and sends in_zone=0. Only a JSON body whose code is 200
                    // is accepted, and its data string becomes the share URL; any other code,
                    // unparsable JSON or a failed response ends in onError.
                    String url = ApiUrl.buildUrlWithVersion(null, "api/event/%s/share", mProjectModel.getEventId());
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("in_zone", "0");
                    HttpClient.HttpResponse response = Api.getHttpClient().sendData("GET", url, param, null);
                    if (response.isSuccessful()) {
                        try {
                            JSONObject json = new JSONObject(response.getString());
                            if (json.optInt("code") == 200) {
                                subscriber.onNext(json.optString("data"));
                            } else {
                                subscriber.onError(new RuntimeException(json.optString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new RuntimeException("数据异常", e));
                        }
                    } else {
                        subscriber.onError(new RuntimeException("数据异常", response.error));
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        // Runs after onNext has already called shareImpl; it reports
                        // onResult(null) to the outside listener and clears the handle.
                        @Override
                        public void onCompleted() {
                            if (mShareListener != null) {
                                mShareListener.onResult(null);
                            }
                            mLoadShareInfoSubscribe = null;
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtil.toastError(null, e.getLocalizedMessage(), 0);
                            if (mShareListener != null) {
                                mShareListener.onError(null, e);
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            mProjectModel.setShareUrl(s);
                            shareImpl(id);
                        }
                    });


        } else {
            shareImpl(id);
        }
    }

    /**
     * onCancel reaches the outside listener only when a fetch was still active; the handle is
     * cleared either way.
     */
    public void cancel() {
        if (mLoadShareInfoSubscribe != null && !mLoadShareInfoSubscribe.isUnsubscribed()) {
            mLoadShareInfoSubscribe.unsubscribe();
            if (mShareListener != null) {
                mShareListener.onCancel(null);
            }
        }
        mLoadShareInfoSubscribe = null;
    }

    /**
     * Chooses the platform for the id, handles the local actions, and otherwise rebuilds
     * mShareInfo and hands it to ShareUtil.share with this helper as the listener.
     */
    protected void shareImpl(final int id) {
        String image = getShareImagePath();

        // Continues with no project, with a local share image path, or with a share URL; a project
        // that has none of these ends with a failure toast.
        if (mProjectModel == null || image != null || mProjectModel.getShareUrl() != null) {
            final UMShareAPI shareAPI = UMShareAPI.get(mActivity.getApplicationContext());

            // Reloads the project from local storage by local id, so later steps see current
            // fields, and copies the share URL across because share's fetch may just have set it
            // on the old object.
            if (mProjectModel != null) {
                ProjectService projectService = Api.getProjectService();
                ProjectModel t = projectService.getByLocalId(mProjectModel.getLocalId());
                if (t != null) {
                    t.setShareUrl(mProjectModel.getShareUrl());
                    mProjectModel = t;
                }
            }

            // Each platform case logs a stat event and sets mShareInfo.platform; WEIXIN,
            // WEIXIN_CIRCLE, QZONE and QQ also stop with a toast when their app is not installed.
            // The picture, link and more cases finish inside the switch and return.
            switch (id) {
                case BTN_SHARE_WE_CHAT:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WECHAT", "source", mFrom);
                    } else {
                        StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_WECHAT");
                    }
                    mShareInfo.platform = SHARE_MEDIA.WEIXIN;
                    if (!shareAPI.isInstall(mActivity, mShareInfo.platform)) {
                        ToastUtil.toast(mActivity, "您没有安装微信");
                        return;
                    }
                    break;

                case BTN_SHARE_CIRCLE:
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

                case BTN_SHARE_SINA:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WEIBO", "source", mFrom);
                    } else {
                        StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_WEIBO");
                    }
                    mShareInfo.platform = SHARE_MEDIA.SINA;
                    break;

                case BTN_SHARE_Q_ZONE:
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

                case BTN_SHARE_QQ:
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

                case BTN_SHARE_LINE:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_LINE", "source", mFrom);
                    }
                    mShareInfo.platform = SHARE_MEDIA.LINE;
                    break;

                case BTN_SHARE_FACEBOOK:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_FACEBOOK", "source", mFrom);
                    } else {
                        StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_FACEBOOK");
                    }
                    mShareInfo.platform = SHARE_MEDIA.FACEBOOK;
                    break;

                case BTN_SHARE_MESSENGER:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_MESSENGER", "source", mFrom);
                    }
                    mShareInfo.platform = SHARE_MEDIA.FACEBOOK_MESSAGER;
                    break;

                case BTN_SHARE_TWITTER:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_TWITTER", "source", mFrom);
                    } else {
                        StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_TWITTER");
                    }
                    mShareInfo.platform = SHARE_MEDIA.TWITTER;
                    break;

                case BTN_SHARE_WHATSAPP:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_WHATSAPP", "source", mFrom);
                    }
                    mShareInfo.platform = SHARE_MEDIA.WHATSAPP;
                    break;

                case BTN_SHARE_PIC:
                    if (!TextUtils.isEmpty(mFrom)) {
                        StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_SAVEIMAGE", "source", mFrom);
                    }
                    if (null != mProjectModel) {
                        // Saves only after storage write permission is granted; on denial nothing
                        // happens and no listener is told.
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionsResultAction() {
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
                case BTN_SHARE_LINK:
                    if (null != mProjectModel) {
                        if (!TextUtils.isEmpty(mFrom)) {
                            StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_COPYLINK", "source", mFrom);
                        } else {
                            StatUtil.onEvent(mActivity, "EVENT_CLIKE_ME_SHARE_COPYLINK");
                        }
                        copyLink();
                    }
                    return;

                case BTN_SHARE_MORE:
                    if (null != mProjectModel) {
                        if (!TextUtils.isEmpty(mFrom)) {
                            StatUtil.onEvent(mActivity, "EVENT_CLICK_OBDEDEX_SHARE_SYSTEM", "source", mFrom);
                        }
                        systemShare();
                    }
                    return;
            }

            // An id that matches no case, such as report or hot, keeps whatever platform an
            // earlier share left; it stops here while the platform is still null.
            if (mShareInfo.platform == null) {
                Log.i("Share", "mShareInfo.platform == null ");
                return;
            }
            Log.i("Share", "mShareInfo.platform != null ");

            // mShareInfo is rebuilt only after the platform is chosen, because content, url and
            // thumbnail size depend on it.
            resetShareInfo();
            if (mOnlyShareImage) {
                File file = mShareInfo.imageFile;
                // Image-only SINA share. When the app with that package is installed, the file is
                // decoded and run through UMBitmapUtil.compressBitmap with 512000 passed, and the
                // original bitmap is kept if that returns null; when it is not installed, large
                // files are refused.
                if (mShareInfo.platform == SHARE_MEDIA.SINA && file.exists()) {
                    if (SystemUtils.isInstalled(AppState.getInstance().getContext(), "com.sina.weibo")) {
                        try {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                            byte[] bytes = UMBitmapUtil.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG);
                            bytes = UMBitmapUtil.compressBitmap(bytes, 512000, Bitmap.CompressFormat.JPEG);
                            if (bytes != null) {
                                bitmap.recycle();
                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            }
                            mShareInfo.thumbImage = bitmap;
                        } catch (Throwable e) {
                            mShareInfo.thumbUrl = null;
                        }
                    } else {
                        // Example: a 1,500,000-byte file is at least 1,048,576 bytes, so the share
                        // is cancelled through onCancel and the outside listener hears
                        // onCancel(SINA).
                        if (file.length() >= 1024 * 1024) {
                            // 超过1M
                            ToastUtil.toast(mActivity, "图片过大,请使用其它方式分享");
                            onCancel(mShareInfo.platform);
                            return;
                        }
                    }

                }
            }

            // ShareUtil reports back through this object's UMShareListener methods.
            ShareUtil.share(mActivity, mShareInfo, this);
        } else {
            Log.i("Share", "分享失败 ");
            ToastUtil.toast(mActivity, "分享失败!");
        }
    }

    /**
     * Fills mShareInfo for a project with pages: SINA gets the path of each local page share image
     * as extraImages, and any other platform gets a 200x200 thumbnail URL.
     */
    private void shareMultiplePages() {
        if (mShareInfo.platform == SHARE_MEDIA.SINA) {
            ArrayList<String> images = new ArrayList<>();
            File projectDir = null;

            // 只能分享自己的文件
            if (mProjectModel.getUid() == Api.getUserService().getUid()) {
                projectDir = ProjectService.getProjectDir(mProjectModel);
            }
            if (projectDir == null) {
                projectDir = AppState.getInstance().getDefaultCacheDir();
            }
            String[] localPageShareImages = ProjectService.getLocalPageShareImages(mProjectModel);
            for (int i = 0; i < localPageShareImages.length; i++) {
                String name = localPageShareImages[i];
                String path = projectDir.getAbsolutePath() + "/" + name;
                images.add(path);
            }
            mShareInfo.extraImages = images;
            mShareInfo.title = mProjectModel.getTitle();
            mShareInfo.url = mProjectModel.getShareUrl();
            mShareInfo.content = mActivity.getString(R.string.event_share_content);

        } else {
            mShareInfo.title = mProjectModel.getTitle();
            mShareInfo.url = mProjectModel.getShareUrl();
            mShareInfo.content = mActivity.getString(R.string.event_share_content);
            mShareInfo.thumbUrl = OssImageProcessUtil.getThumbUrl(mProjectModel.getImageUrl(), 200, 200, mProjectModel.getPageWidth(), false);
        }
    }

    /**
     * Prefers the project's share image and falls back to its local cover image; it returns null
     * with no project or when both are null.
     */
    private String getShareImagePath() {
        if (mProjectModel == null) {
            return null;
        }
        if (mProjectModel.getShareImage() != null) {
            return mProjectModel.getShareImage();
        } else {
            return mProjectModel.getLocalCoverImage();
        }
    }

    /**
     * Rebuilds title, url, content and thumbnail from the project for the current platform; it
     * does nothing when there is no project.
     */
    private void resetShareInfo() {
        if (mProjectModel != null) {
            mShareInfo.title = mProjectModel.getTitle();
            mShareInfo.url = mProjectModel.getShareUrl();
            mShareInfo.thumbImage = null;
            mShareInfo.content = mActivity.getString(R.string.event_share_content);
            // For SINA the link goes into the content text and url is cleared, so the post carries
            // the link as text.
            if (mShareInfo.platform == SHARE_MEDIA.SINA) {
                mShareInfo.content = mActivity.getString(R.string.text_share_sina_content);
                mShareInfo.content = mShareInfo.content + " " + mShareInfo.url;
                mShareInfo.url = null;
            }

            // For QQ and WEIXIN the content is replaced by a line built from the current user's
            // nickname.
            if (mShareInfo.platform == SHARE_MEDIA.QQ || mShareInfo.platform == SHARE_MEDIA.WEIXIN) {
                mShareInfo.content = "来自" + Api.getUserService().getUser().getNickname() + "的Mori手帐";
            }

            // Image-only mode: WEIXIN and QQ drop content, title and url, WEIXIN_CIRCLE drops
            // title and url, and other platforms keep them. The local share image file is then
            // loaded as the thumbnail.
            if (mOnlyShareImage) {
                if (mShareInfo.platform == SHARE_MEDIA.WEIXIN || mShareInfo.platform == SHARE_MEDIA.QQ) {
                    mShareInfo.content = null;
                    mShareInfo.title = null;
                    mShareInfo.url = null;
                } else if (mShareInfo.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                    mShareInfo.title = null;
                    mShareInfo.url = null;
                } else if (mShareInfo.platform == SHARE_MEDIA.QZONE) {
                }

                // 尝试获取图片
                mShareInfo.imageFile = ProjectService.getShareImagePath(mProjectModel);

                if (!mShareInfo.imageFile.exists()) {
                    ToastUtil.toastDebug(null, "图片不存在！");
                } else {
                    try {
                        BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(mShareInfo.imageFile.getAbsolutePath(), false);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The sample factor aims at a width of about 200 px: a width of 1080 gives
                        // ceil(5.4) = 6 and a width of 150 gives 1. The clamp only matters at
                        // width 0, where ceil gives 0.
                        options.inSampleSize = (int) Math.ceil(decoder.getWidth() / 200f);
                        if (options.inSampleSize < 1) {
                            options.inSampleSize = 1;
                        }
                        // Decodes only the top part, at most as tall as the image is wide: a
                        // 1080x1920 image decodes its 1080x1080 top square, while a 1920x1080
                        // image keeps its full height.
                        mShareInfo.thumbImage = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), Math.min(decoder.getWidth(), decoder.getHeight())), options);
                    } catch (Throwable e) {
                        // A failed decode is only logged and leaves thumbImage null, so the share
                        // continues without a thumbnail.
                        Lg.e(TAG, "decoder thumb image", e);
                    }
                }

            } else if (mShareInfo.platform == SHARE_MEDIA.SINA) {
                // SINA gets a 640x640 thumbnail URL and other platforms 200x200; when the project
                // has pages, the first page image URL replaces the main image URL.
                String img = mProjectModel.getImageUrl();
                if (mProjectModel.getPageCount() > 0) {
                    mProjectModel.rebuildImageUrls();
                    String[] imageUrls = mProjectModel.getImageUrls();
                    if (imageUrls != null) {
                        img = imageUrls[0];
                    }
                }
                mShareInfo.thumbUrl = OssImageProcessUtil.getThumbUrl(img, 640, 640, mProjectModel.getPageWidth(), false);
            } else {
                String img = mProjectModel.getImageUrl();
                if (mProjectModel.getPageCount() > 0) {
                    mProjectModel.rebuildImageUrls();
                    String[] imageUrls = mProjectModel.getImageUrls();
                    if (imageUrls != null) {
                        img = imageUrls[0];
                    }
                }
                mShareInfo.thumbUrl = OssImageProcessUtil.getThumbUrl(img, 200, 200, mProjectModel.getPageWidth(), false);
            }
        }
    }

    /**
     * Opens the system chooser with the local share image. When that file is missing it downloads
     * first, then retries only if the file now exists.
     */
    public void systemShare() {
        String image = getShareImagePath();
        if (image != null) {
            File f = new File(image);
            if (f.exists()) {
                showSysShare(f);
                return;
            }
        }

        // The retry runnable reads getShareImagePath again and checks that file, so a download
        // saved anywhere else opens no chooser.
        downloadAndSavePicture(new Runnable() {
            @Override
            public void run() {
                String image = getShareImagePath();
                if (image != null) {
                    File f = new File(image);
                    if (f.exists()) {
                        showSysShare(f);
                    }
                }
            }
        }, null, mActivity.getString(R.string.msg_fialed_download_image));

    }

    private void showSysShare(File f) {
        Uri uri = Uri.fromFile(f);
        showSysShare(uri);
    }

    /**
     * Sends the image as EXTRA_STREAM with the share title as subject, as a new task, through a
     * chooser whose title comes from resources.
     */
    private void showSysShare(Uri uri) {
        if (mActivity == null) {
            return;
        }
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("image/*");
        it.putExtra(Intent.EXTRA_SUBJECT, mShareInfo.title);
        it.putExtra(Intent.EXTRA_STREAM, uri);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(Intent.createChooser(it, mActivity.getResources().getString(R.string.text_share_to)));
    }

    /**
     * Copies the project's current share URL to the clipboard; without a project, the URL already
     * in mShareInfo is used. An empty URL shows a failure toast and no listener is called.
     */
    public void copyLink() {
        if (mActivity == null) return;

        if (mProjectModel != null) {
            mShareInfo.url = mProjectModel.getShareUrl();
        }

        if (TextUtils.isEmpty(mShareInfo.url)) {
            ToastUtil.toast(mActivity, R.string.msg_copy_link_failed);
        } else {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(mActivity.CLIPBOARD_SERVICE);
            clipboard.setText(mShareInfo.url);
            ToastUtil.toast(mActivity, R.string.msg_copy_link_success);

            if (mShareListener != null) {
                mShareListener.onResult(SHARE_MEDIA.MORE);
            }
        }

    }

    /**
     * For a single-image project (pageCount 0) whose local share image exists and whose owner is
     * not the current user, copies that file into the gallery on an io thread; every other case
     * downloads the image instead.
     */
    private void savePicture(View v) {
        if (mProjectModel.getPageCount() == 0) {
            File file = ProjectService.getShareImagePath(mProjectModel);
            if (file.exists() && mProjectModel.getUid() != Api.getUserService().getUid()) {
                Observable.just(file).map(new Func1<File, Object>() {
                    @Override
                    public Object call(File file) {
                        try {
                            // Any RuntimeException is turned into its message, so the result type
                            // below tells the outcomes apart.
                            return BitmapUtils.saveImageToGallery(mActivity, file, "iObdeDex", mProjectModel.getEventId() + "-v" + mProjectModel.getVersion() + ".jpg");
                        } catch (RuntimeException e) {
                            return e.getMessage();
                        }
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object file) {

                                // A String is an error message and an Integer a string resource id
                                // to show, both reported as onError(null, null); any other
                                // non-null value counts as success, and null as failure.
                                if (file instanceof String) {
                                    ToastUtil.toast(mActivity, (String) file);
                                    if (mShareListener != null) {
                                        mShareListener.onError(null, null);
                                    }
                                } else if (file instanceof Integer) {
                                    ToastUtil.toast(mActivity, (int) file);
                                    if (mShareListener != null) {
                                        mShareListener.onError(null, null);
                                    }
                                } else if (file != null) {
                                    ToastUtil.toast(mActivity, mActivity.getString(R.string.msg_save_image_success));
                                    mPictureSaved = true;
                                    if (mShareListener != null) {
                                        mShareListener.onResult(SHARE_MEDIA.MORE);
                                    }
                                } else {
                                    ToastUtil.toast(mActivity, mActivity.getString(R.string.msg_save_image_failed));
                                    if (mShareListener != null) {
                                        mShareListener.onError(null, null);
                                    }
                                }
                            }
                        });
                return;
            }
        }

        downloadAndSavePicture(null, mActivity.getString(R.string.msg_save_image_success), mActivity.getString(R.string.msg_save_image_failed));
    }

    /**
     * Downloads the project's share image with ShareImageDownloader while a progress dialog shows;
     * cancelling the dialog cancels the download.
     */
    private void downloadAndSavePicture(final Runnable r, final String successTip, final String failedTip) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        DownloadAsyncTask.Callback<File> callback = new DownloadAsyncTask.Callback<File>() {
            @Override
            public void onLoad(String[] url, Map<String, File> result) {
                progressDialog.dismiss();
                // The file is looked up by the first url. r runs whenever a result map came back,
                // even if that file is missing, but not when url or result is empty.
                if (url != null && url.length != 0 && result != null) {
                    File file = result.get(url[0]);
                    if (file != null && file.exists()) {
                        ToastUtil.toast(mActivity, successTip);
                    } else {
                        ToastUtil.toast(mActivity, failedTip);
                    }
                    if (r != null) r.run();
                } else {
                    ToastUtil.toast(mActivity, failedTip);
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                // Progress is scaled by 100 and truncated: 0.427 shows as 42.
                progressDialog.setProgress((int) (progress * 100));
            }

        };
        final ShareImageDownloader downloader = new ShareImageDownloader(mActivity, mProjectModel, callback);
        downloader.download(true);
        // The dialog is shown after the download starts and ignores touches outside it; only a
        // cancel closes it early, and that stops the downloader.
        progressDialog.show();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel();
            }
        });
    }

    /**
     * Forwards only when an outside listener is set; there is no toast otherwise.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (mShareListener != null) {
            Log.i("Share", "onStart: ");
            mShareListener.onStart(share_media);
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        if (mShareListener != null) {
            Log.i("Share", "onResult: ");
            mShareListener.onResult(share_media);
        } else {
            ToastUtil.toast(mActivity, R.string.msg_share_success);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (mShareListener != null) {
            Log.i("Share", "onStart: ");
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
     * 仅通过图片分享
     *
     * @param onlyShareImage
     */
    public void setOnlyShareImage(boolean onlyShareImage) {
        mOnlyShareImage = onlyShareImage;
    }

    /**
     * Clears the static WX listener only if it is still this helper's, stops any share-URL fetch
     * without notifying the listener, and drops the activity so later share calls return at once.
     */
    public void release() {
        if (ShareUtil.sWXShareListener == mWXShareListener) {
            ShareUtil.sWXShareListener = null;
        }
        if (mLoadShareInfoSubscribe != null) {
            mLoadShareInfoSubscribe.unsubscribe();
            mLoadShareInfoSubscribe = null;
        }
        mActivity = null;
    }

    public ProjectModel getProjectModel() {
        return mProjectModel;
    }
}
