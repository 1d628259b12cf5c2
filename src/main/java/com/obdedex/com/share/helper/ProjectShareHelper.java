/*
 * Drives a share panel for one project, or for ready-made ShareUtil.ShareContent when the second
 * constructor is used. initViews wires the panel's buttons to onClick, which handles the
 * move-to-book and trend buttons itself, hands clicks to a custom listener, or calls share. For a
 * page-less project, share first fetches a fresh share URL on an io thread. doShare then routes by
 * button id to saving an image, copying the link, the system chooser, or a platform share through
 * ShareUtil after prepareShareContent fills platform-specific text, link and thumbnail. Outcomes
 * flow back through the UMShareListener methods here, which forward to the optional shareListener
 * or show a toast; shareInfo is mutable state rewritten on every share, and release() must run
 * when the host goes away.
 */
package com.obdedex.com.share.helper;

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
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.book.ui.ChooseBookDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.BitmapUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手帐分享辅助
 */
public class ProjectShareHelper implements View.OnClickListener, UMShareListener {
    /**
     * Public ids of the panel's buttons, for callers passing them to hideView, showView or share.
     */
    public static final int SHARE_MORE_ID = R.id.btnShareMore;
    public static final int SHARE_LINK_ID = R.id.btnShareLink;
    public static final int SHARE_PIC_ID = R.id.btnSharePic;
    public static final int SHARE_QZONE_ID = R.id.btnShareQZone;
    public static final int SHARE_QQ_ID = R.id.btnShareQQ;
    public static final int SHARE_SINA_ID = R.id.btnShareSina;
    public static final int SHARE_CIRCLE_ID = R.id.btnShareCircle;
    public static final int SHARE_WECHAT_ID = R.id.btnShareWeChat;
    public static final int SHARE_TREND_ID = R.id.btnShareTrend;
    public static final int SHARE_LINE_ID = R.id.btnShareLine;
    public static final int SHARE_FACEBOOK_ID = R.id.btnShareFacebook;
    public static final int SHARE_MESSENGER_ID = R.id.btnShareMessenger;
    public static final int SHARE_TWITTER_ID = R.id.btnShareTwitter;
    public static final int SHARE_WHATSAPP_ID = R.id.btnShareWhatsApp;
    public static final int REPORT_ID = R.id.btnReport;
    public static final int SHARE_HOT_ID = R.id.btnShareHot;
    public static final int SHARE_TO_MY_SPACE_ID = R.id.tv_share_to_my_space;
    public static final int MOVE_EVENT_ID = R.id.layout_moveEvent;


    private static final String TAG = "ProjectShareHelper";
    /**
     * Set to null by release(); share, copyLink and startShareIntent check for that and return
     * early.
     */
    private Activity activity;
    /**
     * Null when built from ready-made content; doShare may replace it with the copy held in the
     * local store.
     */
    private ProjectModel project;
    private View rootView;
    /**
     * When set, it receives every click that is not the move button, and share is not called.
     */
    private View.OnClickListener customClickListener;
    /**
     * Chooses between sharing the local share image file (true) and a thumbnail URL (false).
     */
    private boolean thumbMode;
    private boolean imageSaved;

    /**
     * Optional receiver of start, result, error and cancel for every share path, including the URL
     * fetch, copy link and save image.
     */
    private UMShareListener shareListener;

    /**
     * Shared, mutable share content; its platform field keeps the value from the previous share
     * until a platform case overwrites it.
     */
    private ShareUtil.ShareContent shareInfo;

    /**
     * The share-URL fetch started by share, kept so a repeat click, cancel or release can
     * unsubscribe it.
     */
    private Subscription subscription;

    /**
     * Last move dialog shown, kept so it can be dismissed before a new one opens.
     */
    private ChooseBookDialog moveDialog;
    /**
     * Selects the share-book popup analytics events when source is empty.
     */
    private boolean fromShareBook;
    /**
     * Analytics source; when non-empty, each button logs its OBDEDEX event with this value.
     */
    private String source;
    /**
     * Red dot on the move button, hidden once that button is clicked.
     */
    private View moveRedView;

    /**
     * activity is assigned before prepareShareContent, which reads strings through it. With no
     * platform chosen and thumbMode still false, the content gets the default text and a 200x200
     * thumbnail URL.
     */
    public ProjectShareHelper(Activity activity, ProjectModel project, View rootView, String source) {
        this.activity = activity;
        this.project = project;
        this.rootView = rootView;
        this.source = source;

        shareInfo = new ShareUtil.ShareContent();
        prepareShareContent();
        initViews(activity, rootView);
    }

    /**
     * project stays null, so prepareShareContent leaves the given content as it is, share skips
     * the URL fetch, and the save-picture, copy-link and system-share cases in doShare return
     * early.
     */
    public ProjectShareHelper(Activity activity, ShareUtil.ShareContent shareInfo, View rootView, boolean fromShareBook) {
        this.shareInfo = shareInfo;
        this.activity = activity;
        this.rootView = rootView;
        this.fromShareBook = fromShareBook;

        initViews(activity, rootView);
    }


    public ShareUtil.ShareContent getShareInfo() {
        return shareInfo;
    }

    /**
     * Ids missing from the layout are ignored, so callers can hide buttons a given layout lacks.
     */
    public void hideView(int id) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void showView(int id) {
        View view = rootView.findViewById(id);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    protected void initViews(Activity activity, View root) {

        // Every child of share_items gets the click listener; a child with a String tag is hidden
        // when ShareUtil.canShowButtons rejects that tag, while untagged children stay visible.
        ViewGroup group = (ViewGroup) root.findViewById(R.id.share_items);
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.setOnClickListener(this);
                Object tag = child.getTag();
                if (tag instanceof String && !ShareUtil.canShowButtons(activity, tag.toString())) {
                    child.setVisibility(View.GONE);
                }
            }
        }
        // root must contain move_red_view; the visibility calls below do not check for null.
        moveRedView = root.findViewById(R.id.move_red_view);

        if (SettingRedDots.isMoveEventRedDot(activity)) {
            moveRedView.setVisibility(View.VISIBLE);
        } else {
            moveRedView.setVisibility(View.GONE);
        }


        // Every id listed here must exist in root, since setOnClickListener is called without a
        // null check.
        View[] list = new View[]{
                root.findViewById(R.id.btnSharePic),
                root.findViewById(R.id.btnShareLink),
                root.findViewById(R.id.btnReport),
                root.findViewById(R.id.btnShareMore),
                root.findViewById(R.id.btnShareHot),
                root.findViewById(MOVE_EVENT_ID),
        };
        for (View v : list) {
            v.setOnClickListener(this);
        }

        // root must also contain trend_red_point.
        if (SettingRedDots.isShareTrendRedPoint(activity)) {
            root.findViewById(R.id.trend_red_point).setVisibility(View.VISIBLE);
        } else {
            root.findViewById(R.id.trend_red_point).setVisibility(View.GONE);
        }
    }


    @NonNull
    protected static String[] getPermissions() {
        String[] list = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.GET_ACCOUNTS
        };
        return list;
    }

    /**
     * Returns true when no entry is PERMISSION_DENIED, so an empty array counts as granted.
     * Example: {GRANTED, DENIED, GRANTED} stops at index 1, shows the denied toast and returns
     * false.
     */
    public static boolean checkPermissionResults(int[] grantResults) {
        boolean all = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                all = false;
                break;
            }
        }
        if (!all) {
            ToastUtil.show(null, R.string.msg_share_permissions_denied);
            return false;
        }
        return true;
    }

    /**
     * 请求运行时权限,调用此方法不一定会弹出权限对话框
     */
    public static void requestPermissions(Activity activity) {
        String[] list = getPermissions();
        // Before API 23 permissions are granted at install, so nothing is requested. When any one
        // is missing, the whole list is requested with request code 1, which the activity's
        // onRequestPermissionsResult receives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permisson : list) {
                allGranted = allGranted && activity.checkSelfPermission(permisson) == PackageManager.PERMISSION_GRANTED;
            }
            if (!allGranted) {
                activity.requestPermissions(list, 1);
            }
        }
    }

    /**
     * View 点击回调
     */
    @Override
    public void onClick(View v) {
        // The trend red point is found inside the clicked view; this branch then falls through to
        // the normal click handling.
        if (v.getId() == R.id.btnShareTrend) {
            v.findViewById(R.id.trend_red_point).setVisibility(View.GONE);
            SettingRedDots.clearShareTrendRedPoint(v.getContext());
        } else if (v.getId() == MOVE_EVENT_ID) {
            // The move button never shares: it clears its red dot, dismisses any dialog from an
            // earlier click so only one is open, and shows a new ChooseBookDialog. activity must
            // be an AppCompatActivity for the fragment manager cast.
            SettingRedDots.clearMoveEventRedDot(activity);
            moveRedView.setVisibility(View.GONE);
            if (moveDialog != null) {
                try {
                    moveDialog.dismissAllowingStateLoss();
                } catch (Exception e) {
                    Logger.error(TAG, "onClick:BTN_MOVE_PROJECT", e);
                }
            }
            moveDialog = ChooseBookDialog.newInstance(project);
            moveDialog.show(((AppCompatActivity) activity).getSupportFragmentManager(), "move_event");

            return;
        }
        System.out.println("####mShareDialog" + v.getId());
        if (customClickListener != null) {
            customClickListener.onClick(v);
        } else {
            share(v.getId());
        }
    }

    /**
     * 分享到指定平台
     */
    public void share(final int id) {
        // After release() activity is null and the request is dropped.
        if (activity == null) {
            Log.i("Share", "share mActivity为空 ");
            return;
        }
        // Fetches the URL first only for a project with zero pages and any button other than save
        // picture. Example: pageCount 0 with the WEIXIN button fetches; pageCount 5, or the
        // picture button, calls doShare directly.
        if (project != null && project.getPageCount() <= 0 && id != R.id.btnSharePic) {
            // 项目有效但没有内容页时,重新获取 shareUrl 后再分享
            if (shareListener != null) {
                // Lets the listener show a busy state while the URL loads.
                shareListener.onStart(null);
            }

            // Only one fetch runs at a time; a repeat click cancels the earlier one so its onNext
            // cannot start a second doShare.
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
                subscription = null;
            }


            subscription = Observable.create(new Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    // Runs synchronously on the io scheduler chosen below, sending in_zone as "0".
                    String url = ApiUrls.buildFormattedUrl(null, "api/event/%s/share", project.getEventId());
                    String method = "GET";
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("in_zone", "0");
                    HttpService.HttpResponse resp = ApiManager.getDefaultRequest().executeSync(method, url, params, null);

                    // A body with code 200 emits its data string as the new share URL; another
                    // code fails with the body's msg text, and a parse or transport failure fails
                    // with a generic message.
                    if (resp.isSuccess()) {
                        try {
                            JSONObject obj = new JSONObject(resp.getText());
                            int code = obj.optInt("code");
                            if (code == 200) {
                                String u = obj.optString("data");
                                subscriber.onNext(u);
                            } else {
                                subscriber.onError(new RuntimeException(obj.optString("msg")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            subscriber.onError(new RuntimeException("数据异常", e));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常", resp.error));
                    }
                    // Also reached after onError; RxJava's safe subscriber wrapper drops it then
                    // and unsubscribes, so after a failure subscription stays set but reports
                    // isUnsubscribed, which share, cancel and release test for.
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                            // On success this runs after onNext, so the listener gets
                            // onResult(null) after doShare has started the actual share.
                            if (shareListener != null) {
                                shareListener.onResult(null);
                            }

                            subscription = null;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // For a server-side error this message is the body's msg field.
                            ToastUtil.show(null, throwable.getLocalizedMessage(), Toast.LENGTH_SHORT);
                            if (shareListener != null) {
                                shareListener.onError(null, throwable);
                            }
                        }

                        @Override
                        public void onNext(String s) {
                            // Stored on the in-memory project; doShare carries it onto the
                            // reloaded local model.
                            project.setShareUrl(s);
                            doShare(id);
                        }
                    });
        } else {
            doShare(id);
        }
    }

    /**
     * onCancel is sent only if a fetch was still running; the field is cleared either way so the
     * next share starts fresh.
     */
    public void cancel() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
            if (shareListener != null) {
                shareListener.onCancel(null);
            }
        }
        subscription = null;
    }

    protected void doShare(int id) {
        // Stops only when a project exists and has neither a share or cover image path nor a share
        // URL; with ready-made content this check is skipped.
        String localCoverImage = getShareImagePath();
        if (project != null && localCoverImage == null && project.getShareUrl() == null) {
            Log.i("Share", "分享失败 ");
            ToastUtil.showMessage(activity, "分享失败!");
            return;
        }

        if (project != null) {
            // Replaces project with the local-store copy found by local id so later steps see its
            // stored state, keeping the current share URL, which may come from the fetch in share.
            ProjectModel model = ApiManager.getLocalService().findByLocalId(project.getLocalId());
            if (model != null) {
                model.setShareUrl(project.getShareUrl());
                project = model;
            }
        }

        UMShareAPI api = UMShareAPI.get(activity.getApplicationContext());
        switch (id) {
            // Asks for storage permission first; saveImage runs only once it is granted, and a
            // denial does nothing.
            case R.id.btnSharePic:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_SAVEIMAGE", "source", source);
                }
                if (project == null) {
                    return;
                }
                PermissionManager.getInstance().request(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionRequester() {
                    @Override
                    public void onGranted() {
                        View view = activity.findViewById(id);
                        saveImage(view);

                    }

                    @Override
                    public void onDenied(String deniedPermission) {

                    }
                });
                return;
            case R.id.btnShareLink:
                if (project == null) {
                    return;
                }
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_COPYLINK", "source", source);
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_COPYLINK");
                }
                copyLink();
                return;

            // Each platform case logs one analytics event: the OBDEDEX event with source when
            // source is non-empty, else the share-book popup event with a type when fromShareBook,
            // else the default one. It then sets shareInfo.platform; WEIXIN, WEIXIN_CIRCLE, QQ and
            // QZONE also stop with a toast when that platform's app is not installed.
            case R.id.btnShareWeChat:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_WECHAT", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "wechat");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_WECHAT");
                }
                shareInfo.platform = SHARE_MEDIA.WEIXIN;

                if (!api.isInstall(activity, shareInfo.platform)) {
                    ToastUtil.showMessage(activity, "您没有安装微信");
                    return;
                }

                break;
            case R.id.btnShareCircle:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_WECHATFRIEND", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "moment");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_MOMENT");
                }
                shareInfo.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                if (!api.isInstall(activity, shareInfo.platform)) {
                    ToastUtil.showMessage(activity, "您没有安装微信");
                    return;
                }
                break;
            case R.id.btnShareSina:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_WEIBO", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "weibo");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_WEIBO");
                }
                shareInfo.platform = SHARE_MEDIA.SINA;
                break;
            case R.id.btnShareQQ:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_QQFRIEND", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "qqfriend");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_QQFRIEND");
                }
                shareInfo.platform = SHARE_MEDIA.QQ;
                if (!api.isInstall(activity, shareInfo.platform)) {
                    ToastUtil.showMessage(activity, "您没有安装手机QQ");
                    return;
                }
                break;
            case R.id.btnShareQZone:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_QQZONE", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "qqzone");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_QQZONE");
                }
                shareInfo.platform = SHARE_MEDIA.QZONE;
                if (!api.isInstall(activity, shareInfo.platform)) {
                    ToastUtil.showMessage(activity, "您没有安装手机QQ");
                    return;
                }
                break;

            // LINE, FACEBOOK_MESSAGER and WHATSAPP log an event only when source is set.
            case R.id.btnShareLine:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_LINE", "source", source);
                }
                shareInfo.platform = SHARE_MEDIA.LINE;
                break;
            case R.id.btnShareFacebook:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_FACEBOOK", "source", source);
                } else if (fromShareBook) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_SHARE_SHAREBOOK_POPUP", "type", "facebook");
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_FACEBOOK");
                }
                shareInfo.platform = SHARE_MEDIA.FACEBOOK;
                break;
            case R.id.btnShareMessenger:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_MESSENGER", "source", source);
                }
                shareInfo.platform = SHARE_MEDIA.FACEBOOK_MESSAGER;
                break;

            case R.id.btnShareTwitter:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_TWITTER", "source", source);
                } else {
                    StatUtil.trackEvent(activity, "EVENT_CLIKE_ME_SHARE_TWITTER");
                }
                shareInfo.platform = SHARE_MEDIA.TWITTER;
                break;
            case R.id.btnShareWhatsApp:
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_WHATSAPP", "source", source);
                }
                shareInfo.platform = SHARE_MEDIA.WHATSAPP;
                break;

            // System share needs a project; ready-made content ends here without sharing.
            case R.id.btnShareMore:
                if (project == null) {
                    return;
                }
                if (!TextUtils.isEmpty(source)) {
                    StatUtil.trackEvent(activity, "EVENT_CLICK_OBDEDEX_SHARE_SYSTEM", "source", source);
                }
                shareBySystem();
                return;
            // Unmatched ids leave shareInfo.platform as an earlier call set it, null at first, and
            // the block below acts on that value.
            default:
        }

        if (shareInfo.platform != null) {
            Log.i("Share", "mShareInfo.platform != null ");
            // Runs now that the platform is known, rebuilding title, text, link and thumbnail for
            // it.
            prepareShareContent();

            if (thumbMode) {
                File imgFile = shareInfo.imageFile;
                // do { } while (false) forms a block that break can leave, so the oversized-image
                // case skips shareContent.
                do {
                    if (shareInfo.platform == SHARE_MEDIA.SINA && imgFile.exists()) {
                        // With the app for this package installed, the image goes into
                        // thumbBitmap: decode, encode as JPEG, then compress against a 500 * 1024
                        // = 512000 byte target; if compress returns null the first decoded bitmap
                        // is kept.
                        if (SystemUtils.isAppInstalled(AppState.getInstance().getAppContext(), "com.sina.weibo")) {
                            try {
                                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                                byte[] data = BitmapUtil.toBytes(bitmap, Bitmap.CompressFormat.JPEG);
                                data = BitmapUtil.compress(data, 500 * 1024, Bitmap.CompressFormat.JPEG);
                                if (data != null) {
                                    bitmap.recycle();
                                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                                }
                                shareInfo.thumbBitmap = bitmap;
                            } catch (Throwable e) {
                                shareInfo.imageUrl = null;
                            }
                        } else {
                            // Without that app the file is sent as is, up to 1024 * 1024 = 1048576
                            // bytes: a 1.2 MB file is cancelled with a toast through onCancel, a
                            // 900 KB file is shared.
                            if (imgFile.length() >= 1024 * 1024) {
                                ToastUtil.showMessage(activity, "图片过大,请使用其它方式分享");
                                onCancel(shareInfo.platform);
                                break;
                            }
                        }
                    }
                    // Passing this as listener routes the outcome through onStart, onResult,
                    // onError and onCancel below.
                    ShareUtil.shareContent(activity, shareInfo, this);
                } while (false);
            } else {
                ShareUtil.shareContent(activity, shareInfo, this);
            }
        } else {
            Log.i("Share", "mShareInfo.platform == null ");
        }
    }

    private void fillShareData() {
        //除新浪外全部分享项目的缩略图
        if (shareInfo.platform == SHARE_MEDIA.SINA) {
            ArrayList<String> imageArray = new ArrayList<>();
            File dir = null;
            if (project.getUid() == ApiManager.getUserSession().getUid()) {
                dir = ProjectService.getProjectDir(project);
            }
            if (dir == null) {
                dir = AppState.getInstance().getImageCacheDir();
            }
            String[] images = ProjectService.getShareFileNames(project);
            for (int i = 0; i < images.length; i++) {
                String fileName = images[i];
                String path = dir.getAbsolutePath() + "/" + fileName;
                imageArray.add(path);
            }
            shareInfo.imagePaths = imageArray;
            shareInfo.title = project.getTitle();
            shareInfo.linkUrl = project.getShareUrl();
            shareInfo.text = activity.getString(R.string.event_share_content);
        } else {
            shareInfo.title = project.getTitle();
            shareInfo.linkUrl = project.getShareUrl();
            shareInfo.text = activity.getString(R.string.event_share_content);
            shareInfo.imageUrl = ImageUrlUtil.getThumbUrl(project.getImageUrl(), 200, 200, project.getPageWidth(), false);
        }

    }

    /**
     * 获取分享图片地址
     */
    private String getShareImagePath() {
        // Prefers the project's share image path and falls back to its local cover; null without a
        // project or when both are null.
        if (project == null) {
            return null;
        }
        if (project.getShareImage() != null) {
            return project.getShareImage();
        }
        return project.getLocalCoverImage();
    }

    /**
     * 准备分享内容。
     * 主要为提前创建缩略图
     */
    private void prepareShareContent() {
        // With ready-made content there is no project, and shareInfo is left exactly as given.
        if (project == null) {
            return;
        }
        shareInfo.title = project.getTitle();
        shareInfo.linkUrl = project.getShareUrl();
        // Cleared each time so a bitmap from the previous platform is not reused; only the
        // thumbMode branch sets it again.
        shareInfo.thumbBitmap = null;
        shareInfo.text = activity.getString(R.string.event_share_content);

        // SINA carries the link inside the text: text becomes the text_share_sina_content string,
        // a space and the URL, and linkUrl is cleared.
        if (shareInfo.platform == SHARE_MEDIA.SINA) {
            shareInfo.text = activity.getString(R.string.text_share_sina_content);
            shareInfo.text = shareInfo.text + " " + shareInfo.linkUrl;
            shareInfo.linkUrl = null;
        }
        // QQ and WEIXIN replace the text with a caption built from the signed-in user's nickname,
        // so a user must be in the session.
        if (shareInfo.platform == SHARE_MEDIA.QQ || shareInfo.platform == SHARE_MEDIA.WEIXIN) {
            shareInfo.text = "来自" + ApiManager.getUserSession().getUser().getNickname() + "的Mori手帐";
        }
        // Thumb mode strips fields per platform: WEIXIN and QQ lose text, title and link;
        // WEIXIN_CIRCLE loses title and link; other platforms keep them.
        if (thumbMode) {
            // 微信 qq 分享只需要图片
            if (shareInfo.platform == SHARE_MEDIA.WEIXIN || shareInfo.platform == SHARE_MEDIA.QQ) {
                shareInfo.text = null;
                shareInfo.title = null;
                shareInfo.linkUrl = null;
            } else if (shareInfo.platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
                shareInfo.title = null;
                shareInfo.linkUrl = null;
            } else if (shareInfo.platform == SHARE_MEDIA.QZONE) {

            }
            shareInfo.imageFile = ProjectService.getShareImageFile(project);
            // A missing file shows a toast and returns with thumbBitmap null; doShare still goes
            // on to share.
            if (!shareInfo.imageFile.exists()) {
                ToastUtil.show(null, "图片不存在！");
                return;
            }
            try {
                BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(shareInfo.imageFile.getAbsolutePath(), false);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Samples the width down to about 200 px: ceil(1080 / 200) = ceil(5.4) = 6. A
                // width under 200 gives 1, and width 0 gives 0, which the clamp below raises to 1.
                options.inSampleSize = (int) Math.ceil(decoder.getWidth() / 200F);
                if (options.inSampleSize < 1) {
                    options.inSampleSize = 1;
                }
                // The region is the full width by min(width, height): a 1080x1920 page yields its
                // top 1080x1080 square, decoded at sample 6 to 180x180, while a 1920x1080 page is
                // kept whole.
                int min = Math.min(decoder.getWidth(), decoder.getHeight());
                Rect rect = new Rect(0, 0, decoder.getWidth(), min);
                shareInfo.thumbBitmap = decoder.decodeRegion(rect, options);
            } catch (Throwable t) {
                // Decode failures are only logged, leaving thumbBitmap null.
                Logger.error(TAG, "decoder thumb image", t);
            }
        } else {


            // Without thumb mode only a URL is sent: the project's image URL, or for a project
            // with pages the first entry of the list rebuilt by rebuildImageUrls.
            String url = project.getImageUrl();
            if (project.getPageCount() > 0) {
                project.rebuildImageUrls();
                String[] list = project.getImageUrls();
                if (list != null) {
                    url = list[0];
                }
            }
            // SINA passes 640 and 0 to getThumbUrl, other platforms 200 and 200, each with the
            // project's page width.
            if (shareInfo.platform == SHARE_MEDIA.SINA) {
                shareInfo.imageUrl = ImageUrlUtil.getThumbUrl(url, 640, 0, project.getPageWidth(), false);
            } else {
                shareInfo.imageUrl = ImageUrlUtil.getThumbUrl(url, 200, 200, project.getPageWidth(), false);
            }
        }
    }

    /**
     * 分享给系统
     */
    public void shareBySystem() {

        // An existing local share image or cover is shared straight away.
        String path = getShareImagePath();
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                shareFile(file);
                return;
            }
        }

        // Otherwise the project image is downloaded first; this runnable repeats the lookup
        // afterwards and shares only a file that now exists. The success message passed along is
        // null.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String path = getShareImagePath();
                if (path == null) {
                    return;
                }

                File file = new File(path);
                if (!file.exists()) {
                    return;
                }

                shareFile(file);
            }
        };
        downloadAndNotify(r, null, activity.getString(R.string.msg_fialed_download_image));
    }

    private void shareFile(File file) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProviderUtils.getUriForFile(AppState.getAppContext(), file);
        } else {
            uri = Uri.fromFile(file);

        }
        startShareIntent(uri);
    }

    private void startShareIntent(Uri uri) {
        if (activity == null) {
            return;
        }
        // Sends one image, with the share title as subject, through the system chooser. setFlags
        // replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK, and on N and later the read
        // grant lets the receiving app open the content URI.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.title);
        //加入图片
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.text_share_to)));
    }

    /**
     * Returns silently after release(); otherwise puts the link on the clipboard.
     */
    public void copyLink() {
        if (activity == null) {
            return;
        }
        if (project != null) {
            // The project's share URL always overrides shareInfo.linkUrl. An empty result fails with a
            // message, and success is reported as SHARE_MEDIA.MORE.
            shareInfo.linkUrl = project.getShareUrl();
        }
        if (TextUtils.isEmpty(shareInfo.linkUrl)) {
            ToastUtil.show(activity, R.string.msg_copy_link_failed);
            return;
        }
        ClipboardManager cm = (ClipboardManager)
                activity.getSystemService(activity.CLIPBOARD_SERVICE);
        cm.setText(shareInfo.linkUrl);

        ToastUtil.show(activity, R.string.msg_copy_link_success);
        if (shareListener != null) {
            shareListener.onResult(SHARE_MEDIA.MORE);
        }
    }

    /**
     * For a page-less project owned by another user whose share image file is already on disk,
     * that file is copied into the gallery directly; every other case downloads the project image
     * through downloadAndNotify.
     */
    private void saveImage(View v) {
        if (project.getPageCount() == 0 ) {
            File input = ProjectService.getShareImageFile(project);
            if(input.exists() && project.getUid() != ApiManager.getUserSession().getUid()) {
                // Saving runs on an io thread; a RuntimeException becomes its message so the
                // result arrives as a value, not an error. File name example: event id 42 and
                // version 3 give "42_" plus the current millis plus "-v3.jpg".
                Observable.just(input).map(new Func1<File, Object>() {
                    @Override
                    public Object call(File file) {
                        try {
                            return BitmapUtils.saveToGallery(activity,file, "iObdeDex",
                                    project.getEventId() + "_" + System.currentTimeMillis() + "-v" + project.getVersion() + ".jpg");
                        }catch (RuntimeException e) {
                            return e.getMessage();
                        }
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object value) {
                        // The result type decides the outcome: a String is an error message, an
                        // Integer a string resource to show, null a generic failure, anything else
                        // success, which sets imageSaved and reports onResult(SHARE_MEDIA.MORE).
                        if(value instanceof String) {
                            ToastUtil.showMessage(activity,(String)value);
                            if(shareListener!=null){
                                shareListener.onError(null,null);
                            }
                        }else if(value instanceof Integer){
                            ToastUtil.show(activity,(Integer)value);
                            if(shareListener!=null){
                                shareListener.onError(null,null);
                            }
                        } else if(value == null) {
                            ToastUtil.showMessage(activity,
                                    activity.getString(R.string.msg_save_image_failed));
                            if(shareListener!=null){
                                shareListener.onError(null,null);
                            }
                        }else {
                            ToastUtil.showMessage(activity,
                                    activity.getString(R.string.msg_save_image_success));
                            imageSaved = true;
                            if(shareListener!=null){
                                shareListener.onResult(SHARE_MEDIA.MORE);
                            }
                        }
                    }
                });
                return;
            }
        }

        downloadAndNotify(null,activity.getString(R.string.msg_save_image_success), activity.getString(R.string.msg_save_image_failed));
    }

    private void downloadAndNotify(final Runnable done, final String successMessage, final String failMessage) {
        // Downloads the project's images behind a progress dialog; touches outside do not close
        // it, and cancelling the dialog cancels the downloader.
        final ProgressDialog dialog = new ProgressDialog(activity);
        FileDownloadTask.DownloadListener2<File> listener = new FileDownloadTask.DownloadListener2<File>() {
            @Override
            public void onProgress(String path, float progress) {
                // progress is a 0 to 1 fraction; the cast truncates, so 0.375 shows 37.
                dialog.setProgress((int) (progress * 100));
            }

            @Override
            public void onComplete(String[] dataUrlList, Map<String, File> map) {
                dialog.dismiss();
                // Only the first requested URL decides the toast: its file must be in the map and
                // exist. done runs even when that file is missing, so it must check for itself, as
                // the shareBySystem runnable does; a null or empty result only shows failMessage.
                if (dataUrlList != null && dataUrlList.length != 0 && map != null) {
                    File file = map.get(dataUrlList[0]);
                    if (file != null && file.exists()) {
                        ToastUtil.showMessage(activity, successMessage);
                    }
                    else {
                        ToastUtil.showMessage(activity,failMessage);
                    }
                    if (done != null) {
                        done.run();
                    }
                }
                else {
                    ToastUtil.showMessage(activity, failMessage);
                }
            }
        };
        final ProjectImageDownloader downloader = new ProjectImageDownloader(activity, project, listener);
        downloader.startDownload(true);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                downloader.cancel();
            }
        });
    }

    /**
     * UMShareListener callbacks, including those from ShareUtil.shareContent, forward to
     * shareListener when one is set; without one, result and error show a toast and start is
     * ignored.
     */
    @Override
    public void onStart(SHARE_MEDIA share_media) {
        if (shareListener != null) {
            Log.i("Share", "onStart: ");
            shareListener.onStart(share_media);
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        if (shareListener != null) {
            Log.i("Share", "onResult: ");
            shareListener.onResult(share_media);
        } else {
            ToastUtil.show(activity, R.string.msg_share_success);
        }
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (shareListener != null) {
            Log.i("Share", "onStart: ");
            shareListener.onError(share_media, throwable);
        } else {
            ToastUtil.show(activity, R.string.msg_share_fialed);
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        // Cancel always shows a toast and also forwards when a listener is set.
        ToastUtil.show(activity, "已取消分享");
        if (shareListener != null) {
            shareListener.onCancel(share_media);
        }
    }

    public View.OnClickListener getCustomClickListener() {
        return customClickListener;
    }

    public void setCustomClickListener(View.OnClickListener customClickListener) {
        this.customClickListener = customClickListener;
    }

    public UMShareListener getShareListener() {
        return shareListener;
    }

    /**
     * Set this before calling share so the URL fetch and later steps report to it.
     */
    public void setShareListener(UMShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Read by prepareShareContent and doShare; the constructor's prepareShareContent already ran,
     * so a change applies from the next share.
     */
    public void setThumbMode(boolean thumbMode) {
        this.thumbMode = thumbMode;
    }

    /**
     * Maps ShareUtil.ShareCallback events onto shareListener, tagging every one with
     * SHARE_MEDIA.WEIXIN; release() detaches it from the static ShareUtil.callback.
     */
    private ShareUtil.ShareCallback shareCallback = new ShareUtil.ShareCallback() {
        @Override
        public void onStart() {
            if (shareListener != null) {
                shareListener.onResult(SHARE_MEDIA.WEIXIN);
            }
        }

        @Override
        public void onCancel() {
            Logger.debug(TAG, "onCancel");
            if (shareListener != null) {
                shareListener.onCancel(SHARE_MEDIA.WEIXIN);
            }
        }

        @Override
        public void onProgress() {
            if (shareListener != null) {
                shareListener.onError(SHARE_MEDIA.WEIXIN, null);
            }
        }
    };

    public void release() {
        // ShareUtil.callback is static, so it is cleared only while it still holds this helper's
        // callback, leaving another helper's in place.
        if (ShareUtil.callback == shareCallback) {
            ShareUtil.callback = null;
        }
        // Cancels a running URL fetch without sending onCancel, unlike cancel().
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
        // Afterwards share and copyLink return early.
        activity = null;
    }

    /**
     * After doShare this may be the local-store copy rather than the object passed to the
     * constructor.
     */
    public ProjectModel getProject() {
        return project;
    }

}
