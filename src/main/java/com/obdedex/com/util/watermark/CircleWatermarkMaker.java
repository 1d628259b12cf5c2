package com.obdedex.com.util.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.obdedex.com.util.LocaleUtils;
import com.obdedex.com.util.Logger;

import java.io.InputStream;

public class CircleWatermarkMaker extends WatermarkMaker {

    private static final boolean ENABLE_DEBUG = false;
    private static final int COLOR_WHITE = 0xFFFFFFFF;
    private static final int COLOR_SECONDARY_TEXT = 0xFFAD3B0E;
    private static final float TOP_TEXT_SIZE = 11.f;
    private static final float BOTTOM_TEXT_SIZE = 10.f;
    private static final float OUTER_RADIUS = 48.f;
    private static final float INNER_RADIUS = 40.f;
    private static final int MAX_TOP_TEXT_LENGTH = 14;

    public CircleWatermarkMaker(Context context) {
        super(context);
    }

    @Nullable
    @Override
    protected Bitmap createBitmap() {
        Bundle bundle = getBundle();
        String dateText = bundle.getString("date");
        String usernameText = bundle.getString("username");
        String bgTxt = bundle.getString("bg");
        return makeWatermarkBitmap(context, bgTxt, dateText, usernameText);
    }

    @Nullable
    private Bitmap makeWatermarkBitmap(Context context, String bgTxt, String dateText, String usernameText) {
        bgTxt =  bgTxt.replace("${lang}", LocaleUtils.getLocaleTag(context));
        try {
            InputStream is = openStream(bgTxt);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap src = BitmapFactory.decodeStream(is, null, options);
            int width = (int) (src.getWidth() * scale);
            int height = (int) (src.getHeight() * scale);
            Bitmap dst = Bitmap.createScaledBitmap(src, width, height, false);
            src.recycle();
            Canvas canvas = new Canvas(dst);
            drawCircularText(canvas, dateText, usernameText);
            canvas.setBitmap(null);
            return dst;
        } catch (Exception e) {
            Logger.error("WaterMaskMaker", "makeMaskImage:load bg failed", e);
            return null;
        }
    }

    private void drawCircularText(Canvas canvas, String date, String username) {
        username = truncateText(username, MAX_TOP_TEXT_LENGTH);

        float radius = OUTER_RADIUS * scale;
        RectF rf = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        float cx = rf.centerX();
        float cy = rf.centerY();
        rf.set(cx - radius, cy - radius, cx + radius, cy + radius);
        Path topTextPath = new Path();
        topTextPath.addArc(rf, 180, -180);

        Path bottomTextPath = new Path();
        radius = INNER_RADIUS * scale;
        rf.set(cx - radius, cy - radius, cx + radius, cy + radius);
        bottomTextPath.addArc(rf, 180, 180);

        paint.reset();
        paint.setColor(COLOR_WHITE);
        paint.setAntiAlias(true);
        paint.setTextSize(TOP_TEXT_SIZE * scale);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawTextOnPath(username, topTextPath, 0, 0, paint);
        paint.setTextSize(BOTTOM_TEXT_SIZE * scale);
        paint.setColor(COLOR_SECONDARY_TEXT);
        canvas.drawTextOnPath(date, bottomTextPath, 0, 0, paint);
        paint.reset();
    }

    // Counts Latin-1 characters as 1 and others as 2; ends with an ellipsis once maxLength is exceeded.
    private static String truncateText(String text, int maxLength) {
        if (maxLength <= 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder();
        int len = 0;
        for (int i = 0; i < text.length(); i ++) {
            char ch = text.charAt(i);
            if (ch != '\u0000') {
                len += ch > '\u0000' && ch < '\u0100' ? 1 : 2;
                if (len > maxLength) {
                    sb.setCharAt(sb.length() - 1, '\u2026');
                    break;
                }
                sb.append(ch);
            }
        }

        return sb.toString();
    }
}
