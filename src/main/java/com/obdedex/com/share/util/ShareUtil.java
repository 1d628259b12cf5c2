/*
 * Share helpers: building an Umeng ShareAction from a ShareInfo bundle, sending an image to WeChat
 * through its SDK or through explicit intents to its share activities, a plain-text system share
 * intent, and a rule parser that decides whether a share button is shown. ShareInfo is the input
 * to getShareAction, and share() only adds the listener and fires that action. The WeChat helpers
 * and canShowBtn each work on their own arguments and do not call one another.
 */
package com.obdedex.com.share.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.UMBitmapUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.List;

public class ShareUtil {


    /**
     * Instances are mutable, and getShareAction rewrites content and url for the SINA platform, so
     * the same object passed in again keeps those changes.
     */
    public static class ShareInfo {
        public SHARE_MEDIA platform;
        /** 分享图片 */
        public File imageFile;
        /** 缩略图 */
        public Bitmap thumbImage;

        public String imageUrl;
        /** 缩略图 */
        public String thumbUrl;

        public String url;

        public String title;

        public String content;
        //附加图片
        public List<String> extraImages;
    }

    public static void share(Context context, ShareInfo shareInfo, UMShareListener umShareListener) {
        Log.i("Share", "开始share ");
        ShareAction shareAction = getShareAction(context, shareInfo);
        shareAction.setCallback(umShareListener).share();
    }



    public static ShareAction getShareAction(Context context, ShareInfo shareInfo) {
        Activity activity = null;
        // When the context is not an Activity, ShareAction is built with a null activity.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(shareInfo.platform);

        // 新浪分享: 直接将url添加到content末尾
        if(shareInfo.platform == SHARE_MEDIA.SINA){
            if(!TextUtils.isEmpty(shareInfo.url)){
                shareInfo.content = shareInfo.content + shareInfo.url;
            }
            shareInfo.url = null;
        }

        shareAction.withText(shareInfo.content);
        if(shareInfo.extraImages != null){
            for(String file:shareInfo.extraImages){
                // Extra image paths that are null or missing on disk are skipped.
                if(file != null && IOUtils.fileExists(file)){
                    shareAction.withExtra(new UMImage(context, file));
                }
            }
        }

        UMImage umImage = null;
        // A local imageFile wins over imageUrl when both are set.
        if (shareInfo.imageFile != null) {
            umImage = new UMImage(context, shareInfo.imageFile);
        } else if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
            umImage = new UMImage(context, shareInfo.imageUrl);
        }

        if (umImage != null) {
            umImage.compressStyle = UMImage.CompressStyle.QUALITY;
        }

        UMImage thumb = null;
        if (shareInfo.thumbImage != null) {
            thumb = new UMImage(context, shareInfo.thumbImage);
        } else if (!TextUtils.isEmpty(shareInfo.thumbUrl)) {
            // thumbUrl is first tried as a local path; if no such file exists, only an http or
            // https address is accepted, and any other string is ignored.
            File file = new File(shareInfo.thumbUrl);
            if(file.exists()){
                thumb = new UMImage(context, file);
            } else {
                if(shareInfo.thumbUrl.matches("http[s]?://.+")) {
                    thumb = new UMImage(context, shareInfo.thumbUrl);
                }
            }
        }
        // The app logo drawable is the fallback, so thumb is never null past this point.
        if (thumb == null) {
            thumb = new UMImage(context, R.drawable.ic_share_logo);
        }

        // Without a main image, the thumbnail itself is shared as the image.
        if (umImage == null) {
            umImage = thumb;
        } else {
            umImage.setThumb(thumb);
        }

        // A non-empty url shares a web card carrying the title, the content as its description and
        // the thumbnail; otherwise the image is shared.
        if(!TextUtils.isEmpty(shareInfo.url)){
            UMWeb web = new UMWeb(shareInfo.url);
            web.setDescription(shareInfo.content);
            web.setThumb(thumb);
            web.setTitle(shareInfo.title);
            shareAction.withMedia(web);
        }else{
            shareAction.withMedia(umImage);
        }
        return shareAction;
    }

    /**
     * 直接用SDK分享图片到微信
     * 缩略图压缩到32k以内
     *
     * @param imageFile     分享的目标图片
     * @param toTimeline true-朋友圈 ， false-朋友
     */
    public static boolean shareToWXUseSdk(Context context, File imageFile, String desc, boolean toTimeline) {
        if (imageFile == null)
            return false;
        // 只解码图片顶部的正方形区域
        Bitmap bitmap = null;
        // Decoding only a width-by-width region at the top keeps memory small, for example
        // 1080x1080 out of a 1080x1920 image, and RGB_565 uses two bytes per pixel.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapRegionDecoder deocder = BitmapRegionDecoder.newInstance(imageFile.getAbsolutePath(), false);
            Rect rect = new Rect(0, 0, deocder.getWidth(), deocder.getWidth());
            bitmap = deocder.decodeRegion(rect, options);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        WXImageObject imgObj = new WXImageObject();
        // The full image is sent by file path; the decoded bitmap is used only to build the
        // thumbnail.
        imgObj.setImagePath(imageFile.getAbsolutePath());

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Matrix m = new Matrix();
        // The thumbnail is scaled to 200 pixels wide; a 1080-wide region gives a scale of about
        // 0.185 and a 200x200 thumb.
        float scale = 200 / (float) bitmap.getWidth();
        m.setScale(scale, scale);
        Bitmap thumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getWidth(), m, true);
        // createBitmap can return the same bitmap when no change is needed, so the source is
        // recycled only when a new bitmap was made.
        if (thumb != bitmap) bitmap.recycle();
        msg.thumbData = UMBitmapUtil.bitmap2Bytes(thumb, Bitmap.CompressFormat.JPEG);
        // The JPEG bytes are compressed again to fit 32 KiB, the limit named in the method's doc
        // comment.
        msg.thumbData = UMBitmapUtil.compressBitmap(msg.thumbData, 32 * 1024, Bitmap.CompressFormat.JPEG);
        thumb.recycle();
        if (desc != null) {
            msg.description = desc;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("image");
        req.message = msg;
        req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        IWXAPI api = AppState.getInstance().getWXApi(context);

        // The result only says whether the request was handed to the WeChat API, not whether the
        // user finished sharing.
        return api.sendReq(req);
    }

    private static String buildTransaction(String type) {
        // The transaction id is the type followed by the current time in milliseconds, so calls
        // made in different milliseconds get different ids.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }



    /**
     * 通过分享意图直接跳到微信好友
     * @param imageFile 要分享到朋友的图片
     */
    public static void shareToWXFriend(Context context, File imageFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        shareIntent.setClassName(comp.getPackageName(), comp.getClassName());
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Both a missing handler and a failed launch show the same not-installed toast.
        if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtil.toast(context,"您没有安装微信!");
        } else {
            try {
                context.startActivity(shareIntent);
            } catch (Exception e) {
                ToastUtil.toast(context,"您没有安装微信!");
            }
        }
    }

    /**
     * 分享到微信朋友圈
     * @param imageFile 图片文件
     * @param desc 描述
     */
    public static void shareToWXCircle(Context context, File imageFile, String desc) {
        // Unlike shareToWXFriend, a null file is caught here before the intent is built.
        if (!(imageFile != null)) {
            ToastUtil.toast(context,"分享失败!没有要分享资源");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        shareIntent.setClassName(comp.getPackageName(), comp.getClassName());
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        if (desc != null)
            shareIntent.putExtra("Kdescription", desc);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
            ToastUtil.toast(context,"您没有安装微信!");
        } else {
            try {
                // From an Activity the share opens with request code 1, so its result returns to
                // that Activity; other contexts start it without a result.
                if(context instanceof Activity){
                    ((Activity)context).startActivityForResult(shareIntent,1);
                } else {
                    context.startActivity(shareIntent);
                }
            } catch (Exception e) {
                ToastUtil.toast(context,"您没有安装微信!");
            }
        }
    }

    /**
     * 调用系统分享
     *
     * @param subject 标题
     * @param content 内容
     */
    public static Intent getSystemShareIntent(String subject, String content) {
        // The intent is returned without a chooser; starting it is left to the caller.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return shareIntent;
    }


    public interface WXShareListener {
        void onSuccess();

        void onCancel();

        void onError();
    }

    public static WXShareListener sWXShareListener;

    /**
     * Rules are written as "key:value" items joined by ";". The button shows when the string is
     * blank, when any item lacks a colon, or when any item matches; it is hidden only when every
     * item is checked and fails. For example, "package:a.b;channel:x" shows if a.b is installed or
     * the channel is x.
     */
    public static boolean canShowBtn(Context context, String tagStr) {
        boolean bRet = true;
        if (tagStr == null || tagStr.trim().length() == 0) {
            return true;
        }

        String[] test = tagStr.split(";");
        Lg.d("canShowBtn",tagStr+"----------");
        if (test.length == 0) {
            return true;
        }

        for (String item : test) {
            if (item == null) continue;

            String[] keyValue = item.split(":");
            // A malformed item returns true at once, even if earlier items failed.
            if (keyValue.length < 2) {
                return true;
            }
            String value = keyValue[1].trim();
            String key = keyValue[0].trim();
            boolean b = checkSinglePattern(context, key, value);
            Lg.d("ShareUtil", "canShowBtn:" + item + ":" + b);
            if (b) {
                bRet = true;
                break;
            } else {
                bRet = false;
            }
        }
        return bRet;
    }

    /**
     * Keys "package" check whether the package is installed, "channel" require the app channel to
     * equal the value, "!channel" require it to differ, and any other key counts as a match.
     */
    private static boolean checkSinglePattern(Context context, String desttype, String pararms) {
        boolean bRet = false;
        if (TextUtils.equals("package", desttype)) {
            bRet = SystemUtils.isInstalled(context, pararms);
        } else if (TextUtils.equals("channel", desttype)) {
            String cn = pararms.trim();
            bRet = TextUtils.equals(AppState.CHANNEL, cn);
        } else if (TextUtils.equals(desttype, "!channel")) {
            if (TextUtils.equals(AppState.CHANNEL, pararms)) {
                return false;
            } else {
                return true;
            }
        } else {
            bRet = true;
        }
        return bRet;
    }
}
