/*
 * Renders a circular watermark by loading the background named by the "bg" parameter, scaling it
 * by mOutScale, and writing the user name and date along two concentric arcs centred on the image.
 * make() reads "date", "username" and "bg" from the parameter bundle, and drawInfos draws with the
 * inherited paint, resetting it before and after so no style carries over.
 */
package com.obdedex.com.util.watermask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdedex.com.util.LanguageUtil;
import com.obdedex.com.util.log.Lg;

import java.io.InputStream;

/**
 * 圆形
 */
public class CircleWaterMaskMaker extends WaterMaskMaker {

    private final static boolean DEBUG = false;

    private static final float USER_NAME_SIZE = 11;

    private static final float DATE_SIZE = 10;

    private static final float USER_NAME_RADIUS = 48;
    private static final float DATE_RADIUS = 40;

    private static final int DATE_COLOR = 0xffad3b0e;
    private static final int USER_NAME_COLOR = 0xffffffff;

    private static final int USER_NAME_MAX_LEN = 14;

    public CircleWaterMaskMaker(Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected Bitmap make() {
        Bundle params = getParams();
        String date = params.getString("date");
        String username = params.getString("username");
        String bg = params.getString("bg");
        return makeMaskImage(mContext, bg, date, username);
    }

    @Nullable
    private Bitmap makeMaskImage(Context context, String bg, String date, String username) {
        // The ${lang} placeholder is replaced by the custom language, so one bg template can name
        // a per-language image.
        bg = bg.replace("${lang}",LanguageUtil.getCustomLang(context));
        Bitmap bitmap = null;
        try {
            InputStream input = getInputStream(bg);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeStream(input, null, options);
            // The decoded bitmap is replaced by a copy scaled by mOutScale, and the original is
            // recycled; for example, a 200x200 source at scale 1.5 becomes 300x300. A failure
            // here, including a null stream, is caught below and makes the method return null.
            Bitmap scale = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * mOutScale), (int) (bitmap.getHeight() * mOutScale), false);
            bitmap.recycle();
            bitmap = scale;


            Canvas canvas = new Canvas(bitmap);
            drawInfos(canvas, date, username);
            canvas.setBitmap(null);

        } catch (Exception e) {
            Lg.e("WaterMaskMaker", "makeMaskImage:load bg failed", e);
            bitmap = null;
        }
        return bitmap;
    }

    private void drawInfos(Canvas canvas, String date, String username) {
        username = truncate(username, USER_NAME_MAX_LEN);

        float r = USER_NAME_RADIUS * mOutScale;
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        float cx = rect.centerX();
        float cy = rect.centerY();
        RectF arcRect = new RectF(cx - r, cy - r, cx + r, cy + r);
        Path usernamePath = new Path();
        // A start of 180 degrees with a negative sweep traces the lower half from left to right,
        // so the name runs along the bottom. The date path below uses a positive sweep, so it
        // traces the upper half, also left to right. Centre alignment with zero offsets puts each
        // string at the middle of its arc.
        usernamePath.addArc(arcRect, 180, -180);

        r = DATE_RADIUS * mOutScale;
        arcRect.set(cx - r, cy - r, cx + r, cy + r);
        Path datePath = new Path();
        datePath.addArc(arcRect, 180, 180);

        mPaint.reset();
        mPaint.setColor(USER_NAME_COLOR);
        mPaint.setAntiAlias(true);
        mPaint.setTextSize(USER_NAME_SIZE * mOutScale);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawTextOnPath(username, usernamePath, 0, 0, mPaint);

        mPaint.setTextSize(DATE_SIZE * mOutScale);
        mPaint.setColor(DATE_COLOR);
        canvas.drawTextOnPath(date, datePath, 0, 0, mPaint);

        mPaint.reset();
    }



    /**
     * Shortens a name to a display width where characters 1 to 0xFF count as 1 and all others
     * count as 2, and NUL characters are dropped. When the next character would exceed maxLen, the
     * last kept character becomes an ellipsis. For example, with maxLen 14, seven wide characters
     * total 14 and are kept; an eighth brings the count to 16, so the seventh is replaced, leaving
     * six characters plus the ellipsis.
     */
    private static String truncate(String name, int maxLen) {
        if (maxLen > 0) {
            int len = 0;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < name.length(); i++) {
                char c = name.charAt(i);
                if (c == 0) {
                    continue;
                }
                len += c > 0 && c < 0x100 ? 1 : 2;
                if (len > maxLen) {
                    builder.setCharAt(builder.length() - 1, '…');
                    break;
                }
                builder.append(c);
            }
            name = builder.toString();
        }
        return name;
    }
}
