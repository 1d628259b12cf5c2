/*
 * Shares content through the Umeng share API, through the WeChat SDK, or by sending explicit
 * intents straight to WeChat screens. getShareAction turns a ShareInfo into a ShareAction by
 * choosing the main image, thumbnail and link, and share then fires it with a callback.
 * shareToWXUseSdk builds a thumbnail from the top square of an image and sends an image request
 * through the app's WeChat API. canShowBtn checks a rule string against installed packages and the
 * app channel to decide whether a share button is shown.
 */
package com.obdedex.com.share;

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
     * Reports the outcome of a WeChat share; the listener sits in a single static slot, so each
     * new assignment replaces the previous one.
     */
    public interface WXShareListener{
        void onCancel();
        void onSuccess();
        void onError();
    }

    public static WXShareListener sWXShareListener;

    public static void share(Activity activity, ShareInfo shareInfo, UMShareListener listener){
        ShareAction shareAction = getShareAction(activity, shareInfo);

        // The callback is attached just before share, so the listener receives the result of this
        // one action.
        shareAction.setCallback(listener).share();
    }

    public static ShareAction getShareAction(Context context, ShareInfo shareInfo){
        // A non-Activity context is passed to ShareAction as a null Activity.
        ShareAction shareAction = new ShareAction(context instanceof Activity?(Activity) context:null);
        shareAction.setPlatform(shareInfo.platform).withText(shareInfo.content);

        if(shareInfo.extraImages != null){
            for(String filePath:shareInfo.extraImages) {
                // Extra images whose path is null or whose file does not exist are skipped without
                // any notice.
                if(filePath != null && IOUtils.fileExists(filePath)){
                    shareAction.withExtra(new UMImage(context,filePath));
                }
            }
        }

        UMImage imageUM = null;
        //图片
        if (shareInfo.imageFile != null) {
            imageUM = new UMImage(context, shareInfo.imageFile);
        } else if (shareInfo.imageUrl != null) {
            imageUM = new UMImage(context, shareInfo.imageUrl);
        }
        if(imageUM != null) {
            imageUM.compressStyle = UMImage.CompressStyle.QUALITY;
        }
        //缩略图
        UMImage thumbUM = null;
        // The thumbnail is chosen in this order: a bitmap, then thumbUrl used as a local path if
        // that file exists, otherwise as a URL, and finally the app's share logo, so thumbUM is
        // never null after this step.
        if(shareInfo.thumbImage != null){
            thumbUM = new UMImage(context, shareInfo.thumbImage);
        }else if(shareInfo.thumbUrl != null){
            File f = new File(shareInfo.thumbUrl);
            if(f.exists()){
                thumbUM = new UMImage(context,f);
            }else {
                thumbUM = new UMImage(context, shareInfo.thumbUrl);
            }
        }

        if(thumbUM == null) {
            thumbUM = new UMImage(context, R.drawable.ic_share_logo);
        }

        if(imageUM == null){
            // With no main image, the thumbnail itself becomes the shared image.
            imageUM = thumbUM;
        }else{
            imageUM.setThumb(thumbUM);
        }
        // A non-empty url shares a web link with a title, a description and a thumbnail, and in
        // that case the main image is not attached as media.
        if(!TextUtils.isEmpty(shareInfo.url)) {
            UMWeb web = new UMWeb(shareInfo.url);
            web.setDescription(shareInfo.content);
            web.setThumb(thumbUM);
            web.setTitle(shareInfo.title);

            shareAction.withMedia(web);
        }else{
            shareAction.withMedia(imageUM);
        }
        return shareAction;
    }



    /**
     * 使用微信SDK分享到微信
     * @param context
     * @param imageFile
     * @param shareToTimeline false:(ShareToWXFriend)WXSceneSession , true:(ShareToWXCircle)WXSceneTimeline,
     * @return true:成功发送request给微信, false: 发送请求失败(可能是没有安装微信)
     * 这里直接调用WXApi.sendReq，而不是打开分享界面由用户选择分享到哪里
     */
    public static boolean shareToWXUseSdk(Context context,File imageFile,String desc,boolean shareToTimeline){
        if(imageFile == null){
            return false;
        }
        // 仅解码图片顶部的正方形区域用于生成缩略图
        Bitmap bitmapCropped;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 uses two bytes per pixel, half of ARGB_8888, which keeps the decoded region
            // small.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(imageFile.getAbsolutePath(), false);
            // The region is width by width from the top, so an image of 1080x5000 decodes only its
            // top 1080x1080 square; a failure here makes the method return false.
            bitmapCropped = decoder.decodeRegion(new Rect(0, 0, decoder.getWidth(), decoder.getWidth()), options);
        }catch (Throwable e){
            e.printStackTrace();
            return false;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(imageFile.getAbsolutePath());



        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;

        Matrix m = new Matrix();
        final float THUMB_LEN= 200;// 微信略缩图像素要求<32k,且宽高不得大于200

        // The scale factor maps the square's width to 200 px, so a 1080 px square is scaled by
        // about 0.185 to 200x200.
        float wpre = THUMB_LEN/bitmapCropped.getWidth();
        m.setScale(wpre,wpre);
        Bitmap bmp = Bitmap.createBitmap(bitmapCropped, 0, 0, bitmapCropped.getWidth(), bitmapCropped.getWidth(), m, true);
        // createBitmap can hand back the source itself when no scaling is needed (a width of
        // exactly 200), so the source is recycled only when a new bitmap was made.
        if (bmp != bitmapCropped) bitmapCropped.recycle();
        byte[] thumbData = UMBitmapUtil.bitmap2Bytes(bmp, Bitmap.CompressFormat.JPEG);

        // The JPEG bytes are compressed again to fit the 32 * 1024 = 32768 byte limit.
        thumbData = UMBitmapUtil.compressBitmap(thumbData,32*1024, Bitmap.CompressFormat.JPEG);
        bmp.recycle();
        msg.thumbData = thumbData;

        if(desc!=null) {
            msg.description = desc;
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction tag is the type followed by the current time in milliseconds, so
        // requests made in different milliseconds get different tags.
        req.transaction = buildTransaction("image");
        req.message = msg;
        // true sends to the timeline scene and false to a single chat.
        req.scene = shareToTimeline ? SendMessageToWX.Req.WXSceneTimeline: SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = AppState.getInstance().getWXApi(context);

        // Returns whether WeChat accepted the request, not whether the user finished the share.
        return api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     *  发送消息到微信朋友
     * @param context 不是conext不行,隐式调用不行
     * @param imageFile 图片文件
     */
    public static void shareToWXFriend(Context context, final File imageFile){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Names WeChat's image share screen explicitly, so no app chooser is shown.
        intent.setClassName("com.tencent.mm","com.tencent.mm.ui.tools.ShareImgUI");
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
        // NEW_TASK lets the intent start from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null result means no app handles the explicit component, which is reported to the user
        // as WeChat not being installed.
        if(intent.resolveActivity(context.getPackageManager()) == null){
            ToastUtil.toast(context, "您没有安装微信!");
        }else{

            try {
                context.startActivity(intent);
            }catch (Exception e){
                ToastUtil.toast(context, "您没有安装微信!");
            }
        }
    }

    /**
     * 发送消息到微信朋友圈
     * @param context 不是conext不行,隐式调用不行
     * @param imageFile 图片文件
     */
    public static void shareToWXCircle(Context context, final File imageFile,String desc){
        if(imageFile == null) {
            ToastUtil.toast(context, "分享失败!没有要分享资源");
        }else{
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setClassName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            if(desc != null){
                // The caption goes into the "Kdescription" extra that the timeline screen reads.
                intent.putExtra("Kdescription", desc);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(intent.resolveActivity(context.getPackageManager()) == null){
                ToastUtil.toast(context, "您没有安装微信!");
            }else{
                try {
                    // From an Activity the screen is started for a result with request code 1, so
                    // the result comes back to that Activity; other contexts start it without a
                    // result.
                    if(context instanceof Activity) {
                        ((Activity) context).startActivityForResult(intent, 1);
                    }else{
                        context.startActivity(intent);
                    }
                }catch (Exception e){
                    ToastUtil.toast(context, "您没有安装微信!");
                }
            }
        }

    }

    /**
     * 判断是否显示分享按钮
     *
     * 规则示例: package:com.tencent.mm;channel:xiaomi;!channel:playstore
     *
     * 1. 规则用";"隔开
     * 2. 名称用":"隔开
     * 3. 逐条规则按顺序判断,一条满足后就显示,后面的规则不再执行
     * 4. tagStr为空或遇到没有":"的规则时显示
     * 5. 所有规则都不满足时不显示
     */
    public static boolean canShowBtn(Context context,String tagStr) {
        // An empty or blank rule string always shows the button.
        if (TextUtils.isEmpty(tagStr)||tagStr.trim().length()==0) {
            return true;
        }

        Lg.d("canShowBtn",tagStr+"----------");

        String[] rules = tagStr.split(";");
        // A string made only of separators, such as ";", splits into an empty array and shows the
        // button.
        if(rules.length==0){
            return true;
        }

        for(String it:rules){
            if(it==null){
                continue;
            }

            String[] patterns = it.split(":");
            if(patterns.length<2){
                // A rule with no ":" shows the button at once: for "channel:xiaomi;foo" on another
                // channel, the first rule fails and "foo" returns true.
                return true;
            }
            // Only the first two parts are used, so "package:com.tencent.mm" gives the command
            // "package" and the name "com.tencent.mm", and any later ":" parts are dropped.
            String name = patterns[1].trim();
            String cmd = patterns[0].trim();

            boolean r = checkSinglePattern(context, cmd, name);

            Lg.d("ShareUtil","canShowBtn:"+it+":"+r);
            if(r){
                return true;
            }
        }
        return false;
    }

    private static boolean checkSinglePattern(Context context, String cmd, String name) {
        // An unknown command leaves the result true, so an unrecognised rule shows the button.
        boolean result = true;
        if(TextUtils.equals("package",cmd)) { //有安装
            result = SystemUtils.isInstalled(context, name);

        }else if(TextUtils.equals("channel",cmd)){ // 指定渠道
            result = TextUtils.equals(AppState.CHANNEL, name.trim());

        }else if(TextUtils.equals(cmd,"!channel")){ // 除了指定渠道
            result = !TextUtils.equals(AppState.CHANNEL, name);
        }
        return result;
    }

    /**
     * Plain holder of share parameters; getShareAction reads every field, and each field except
     * platform may be left null.
     */
    public static class ShareInfo{
        public SHARE_MEDIA platform;
        public String title;
        public String content;
        public String url;
        public String thumbUrl;
        public Bitmap thumbImage;
        public File imageFile;
        public String imageUrl;
        public List<String> extraImages;
    }
}
