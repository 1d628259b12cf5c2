/*
 * Shares content through the Umeng ShareAction API and directly through WeChat, either with an
 * opensdk request or with explicit intents to WeChat activities. buildShareAction chooses the
 * media from a ShareContent: web media when a link remains, otherwise an image with a thumbnail.
 * canShowButtons parses a semicolon-separated rule string to decide whether share buttons may be
 * shown.
 */
package com.obdedex.com.share.helper;

import android.app.Activity;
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
import com.obdedex.com.util.BitmapUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.util.List;

/**
 * 集成友盟分享
 */
public class ShareUtil {
    public interface ShareCallback {
        void onStart();
        void onProgress();
        void onCancel();
    }

    public static ShareCallback callback;

    public static class ShareContent {
        public com.umeng.socialize.bean.SHARE_MEDIA platform;
        public String text;
        public String linkUrl;
        public String imageUrl;
        public String imagePath;
        public File imageFile;
        public List<String> imagePaths;
        public Bitmap thumbBitmap;
        public String title;
    }

    /**
     * Builds the action first, then attaches the listener and starts the share.
     */
    public static void shareContent(Context context, ShareContent content, UMShareListener listener) {
        Log.i("Share", "开始share ");
        ShareAction shareAction  = buildShareAction(context, content);
        shareAction.setCallback(listener).share();
    }

    public static ShareAction buildShareAction(Context context, ShareContent content) {
        // A context that is not an Activity gives the action a null activity.
        ShareAction action = new ShareAction(context instanceof Activity ? (Activity) context : null);
        action.setPlatform(content.platform);
        // For SINA, the link is appended to the text and then cleared, which also makes the image
        // branch below supply the media. For example, text "Hi" and link "u" become "Hiu". The
        // passed ShareContent is modified.
        if (com.umeng.socialize.bean.SHARE_MEDIA.SINA == content.platform) {
            // 新浪微博不支持share_linkURL参数, 此处将其拼接到title里面
            if (!TextUtils.isEmpty(content.linkUrl)) {
                content.text = content.text + content.linkUrl;
            }
            content.linkUrl = null;
        }
        action.withText(content.text);

        // Each path that is non-null and exists becomes an extra image. Missing paths are skipped.
        if (content.imagePaths != null) {
            for (String path : content.imagePaths) {
                if (path != null && FileUtils.fileExists(path)) {
                    action.withExtra(new UMImage(context, path));
                }
            }
        }

        // The main image prefers imageFile over imageUrl, and an empty URL counts as absent.
        UMImage extraImage = null;
        if (content.imageFile != null) {
            extraImage = new UMImage(context, content.imageFile);
        } else if (!TextUtils.isEmpty(content.imageUrl)) {
            extraImage = new UMImage(context, content.imageUrl);
        }
        if (extraImage != null) {
            extraImage.compressStyle =  UMImage.CompressStyle.QUALITY; // 图片不会变丑
        }

        // The thumbnail is chosen from thumbBitmap, then an existing local file at imagePath, then
        // imagePath as a whole http or https URL, and finally the app logo drawable.
        UMImage thumb = null;
        if (content.thumbBitmap != null) {
            thumb = new UMImage(context, content.thumbBitmap);
        } else if (!TextUtils.isEmpty(content.imagePath)) {
            File f = new File(content.imagePath);
            if (f.exists()) {
                thumb = new UMImage(context, f);
            } else if (content.imagePath.matches("http[s]?://.+")) {
                thumb = new UMImage(context, content.imagePath);
            }
        }
        if (thumb == null) {
            thumb = new UMImage(context, R.drawable.ic_share_logo);
        }

        // Without a main image, the thumbnail itself becomes the image media.
        if (extraImage == null) {
            extraImage = thumb;
        } else {
            extraImage.setThumb(thumb);
        }

        // When a link survives, web media carrying the text, thumbnail and title is shared, and
        // the main image is not used as media.
        if (!TextUtils.isEmpty(content.linkUrl)) {
            UMWeb web = new UMWeb(content.linkUrl);
            web.setDescription(content.text);
            web.setThumb(thumb);
            web.setTitle(content.title);
            action.withMedia(web);
        } else {
            action.withMedia(extraImage);
        }

        return action;
    }

    /**
     * 直接发送到微信会话或者朋友圈
     * @param scene true 发到朋友圈, false 发到会话
     */
    public static boolean shareWeixinImage(Context context, File imageFile, String description, boolean scene) {
        // A null file, or any failure while decoding, returns false before anything is sent.
        if (imageFile == null) return false;
        Bitmap bmp = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 解码需要
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageFile.getAbsolutePath(), false);
            // Requests a square region from the top-left corner with the image's width as both
            // width and height, decoded as RGB_565.
            bmp = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getWidth()), options);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        //初始化WXImageObject和WXMediaMessage对象
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(imageFile.getAbsolutePath());
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        //设置缩略图
        Matrix matrix = new Matrix();
        int width = 200;
        // The scale is 200 divided by the bitmap width. For a 1080x1080 bitmap, size is 1080 and
        // the crop comes out at 200x200.
        float scaleWidth = ((float) width / bmp.getWidth());
        float scaleHeight = scaleWidth;
        matrix.setScale(scaleWidth, scaleHeight);
        // 取顶部的正方形区域, 横图的高度小于宽度
        int size = Math.min(bmp.getWidth(), bmp.getHeight());
        Bitmap thumbBmp = Bitmap.createBitmap(bmp, 0, 0, size, size, matrix, true);
        // The source is recycled only when createBitmap returned a new bitmap, because it may hand
        // back the same instance.
        if (thumbBmp != bmp) bmp.recycle();
        // The thumbnail is encoded as JPEG and passed through compressToSize with a target of
        // 32768.
        msg.thumbData = BitmapUtil.compressToSize(BitmapUtil.compress(thumbBmp, Bitmap.CompressFormat.JPEG), 32768, Bitmap.CompressFormat.JPEG);
        thumbBmp.recycle();

        if (description != null) {
            msg.description = description;
        }
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = uniqueTransaction("image");
        req.message = msg;
        // true selects the timeline scene and false the single-chat session.
        req.scene = scene ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        //调用api接口发送数据到微信
        return AppState.getInstance().getWxApi(context).sendReq(req);
    }


    private static String uniqueTransaction(String type) {
        // For example, "image" at time 123 gives "image123". A null type gives just the time.
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 通过 Intent 调起微信分享图片
     */
    public static void shareImageToWeixin(Context context, File imagePath) {
        // The intent targets a fixed WeChat component. An unresolved intent and a failed start
        // both show the same toast.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imagePath));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.show(context, "您没有安装微信!");
            }
        } else {
            ToastUtil.show(context, "您没有安装微信!");
        }
    }

    /**
     * 直接调起微信发朋友圈
     * <p/>
     * 文字设置到Kdescription这个key
     */
    public static void shareImageToTimeline(Context context, File file,String text) {
        // A null file shows a toast and returns without building an intent.
        if (file == null) {
            ToastUtil.show(context, "分享失败!没有要分享资源");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        if (text != null) {
            // The text is carried only in this custom extra and is skipped when null.
            intent.putExtra("Kdescription", text);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                // An Activity context starts WeChat for a result with request code 1. Other
                // contexts rely on the NEW_TASK flag set above.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent, 1);
                } else {
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                ToastUtil.show(context, "您没有安装微信!");
            }
        } else {
            ToastUtil.show(context, "您没有安装微信!");
        }
    }


    /**
     * 创建一个分享的Intent，交给系统去显示选择界面
     * @param subject 主题
     * @param content 文本内容
     */
    public static Intent createShareIntent(String subject, String content) {
        // Returns a plain ACTION_SEND text intent. The caller decides how to present it.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, content);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return shareIntent;
    }

    /**
     *
     * @param condition "package:com.qzone.com;channel:baidu"
     *                  为空则直接显示所有按钮
     */
    public static boolean canShowButtons(Context context, String condition) {
        // A null or blank condition allows the buttons.
        if (condition == null || condition.trim().length() == 0) {
            return true;
        }
        // package:(包名); package:(包名)
        Logger.info("canShowBtn", condition+"----------");
        // split drops trailing empty strings, so a condition of only ";" gives an empty array and
        // returns true.
        String[] cdots = condition.split(";");
        if (cdots.length == 0) {
            return true;
        } else {
            for (String c : cdots) {
                if (c == null) continue;
                String[] keyValue = c.split(":");
                // A rule without a colon allows the buttons at once. Only the text after the first
                // colon is used as the value, so "package:a:b" checks "a".
                if (keyValue.length < 2) return true;
                String key = keyValue[0].trim();
                String value = keyValue[1].trim();
                boolean matches = matchesChannelRule(context, key, value);
                Logger.info("ShareUtil", "canShowBtn:"+c+":"+matches);
                // Rules are ORed in order. With "package:x;channel:c" and channel c, the first
                // rule fails if x is not installed, the second matches, and true is returned. If
                // no rule matches, false is returned.
                if (matches) return true;
            }
        }

        return false;
    }

    /**
     * @return false 不能显示  true 可以显示
     */
    private static boolean matchesChannelRule(Context context, String key, String value) {
        // "package" checks whether the value is installed, "channel" requires the app channel to
        // equal the value, and "!channel" requires it to differ. Any other key matches.
        if (TextUtils.equals("package", key)) {
            return SystemUtils.isAppInstalled(context, value);
        } else if (TextUtils.equals("channel", key)) {
            String channel = value.trim();
            return TextUtils.equals(AppState.channel, channel);
        } else if (TextUtils.equals(key, "!channel")){
            return !TextUtils.equals(AppState.channel, value);
        }
        return true;
    }

}
