package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Stand-in for the Umeng social SDK (not served). The platforms' share services can't be had here,
 * so share() hands the content to the platform's app (or the system share sheet for MORE) as a
 * plain ACTION_SEND intent and reports the outcome to the callback on the main thread: onStart,
 * then onResult once the intent is sent, or onError when it can't be.
 */
public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private Object media;
    private UMImage extra;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withExtra(UMImage image) {
        this.extra = image;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    /**
     * This stub never calls onCancel, because a started intent gives no result back; the SDK calls
     * it when the user cancels the share inside the platform.
     */
    public void share() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart(platform);
                }
                try {
                    if (activity == null || platform == null) {
                        throw new IllegalStateException("share needs an activity and a platform");
                    }
                    activity.startActivity(buildIntent());
                } catch (RuntimeException e) {
                    if (callback != null) {
                        callback.onError(platform, e);
                    }
                    return;
                }
                if (callback != null) {
                    callback.onResult(platform);
                }
            }
        });
    }

    private Intent buildIntent() {
        StringBuilder body = new StringBuilder(text == null ? "" : text);
        UMImage image = extra;
        String subject = null;
        if (media instanceof UMWeb) {
            UMWeb web = (UMWeb) media;
            subject = web.title;
            if (!TextUtils.isEmpty(web.description) && !web.description.equals(text)) {
                append(body, web.description);
            }
            append(body, web.url);
        } else if (media instanceof UMImage) {
            image = (UMImage) media;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        // Only an image with a file or URL is shared here, and bitmap, drawable-resource and
        // thumbnail images are dropped, though the SDK can share them.
        if (image != null && image.file != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image.file));
        } else {
            if (image != null && image.url != null) {
                append(body, image.url);
            }
            send.setType("text/plain");
        }
        send.putExtra(Intent.EXTRA_TEXT, body.toString());
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (platform.getAppPackage() == null) {
            return Intent.createChooser(send, null);
        }
        send.setPackage(platform.getAppPackage());
        return send;
    }

    private static void append(StringBuilder body, String part) {
        if (TextUtils.isEmpty(part)) {
            return;
        }
        if (body.length() > 0) {
            body.append('\n');
        }
        body.append(part);
    }
}
