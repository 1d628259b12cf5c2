/*
 * Builds a watermark bitmap from the Bundle: the "bg" URL names a background image, which is
 * decoded mutable, scaled by scale, and then has the "username" text drawn centered near its top
 * in white. An over-long name is cut to fit and ends with an ellipsis. A missing background gives
 * null, and so does any exception during the build.
 */
package com.obdedex.com.util.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.obdedex.com.util.LocaleUtils;

import java.io.InputStream;

public class TextWatermarkMaker extends WatermarkMaker {


    public TextWatermarkMaker(Context context) {
        super(context);
    }

    /**
     * Tries the URL with ${lang} replaced by the locale tag first, then falls back to "default" if
     * opening throws or yields null. An exception from the fallback attempt propagates to
     * createBitmap. Returns null when "bg" is absent or neither stream opens.
     */
    private Bitmap loadBackground() throws Exception {
        String bgUrl = getBundle().getString("bg");
        if (bgUrl != null) {
            InputStream is = null;
            try {
                is = openStream(bgUrl.replace("${lang}", LocaleUtils.getLocaleTag(context)));
            } catch (Exception e) {
                is = null;
            }
            if (is == null) {
                is = openStream(bgUrl.replace("${lang}", "default"));
            }
            if (is != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                return BitmapFactory.decodeStream(is, null, options);
            }
        }
        return null;
    }

    @Nullable
    @Override
    protected Bitmap createBitmap() {
        try {
            Bitmap bitmap = loadBackground();
            if (bitmap == null) {
                return null;
            }
            Bitmap watermark = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);

            String usernameString = getBundle().getString("username");
            Canvas canvas = new Canvas(watermark);
            if (usernameString != null) {
                Paint paint = new Paint();
                // The text size is set before breakText and getFontMetrics so that the width
                // measurements and the ascent match the size that is drawn.
                paint.setTextSize(13 * scale);
                float[] widths = new float[usernameString.length()];
                // breakText counts how many leading characters fit within 80*scale pixels. For
                // example, if 9 of 12 fit, the result is those 9 plus an ellipsis, so the ellipsis
                // itself can extend past that width.
                int len = paint.breakText(usernameString, false, 80f * scale, widths);
                if (len < usernameString.length()) {
                    usernameString = usernameString.substring(0, len) + "\u2026";
                }
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();

                paint.setAntiAlias(true);
                paint.setColor(0xFFFFFFFF);
                paint.setTextAlign(Paint.Align.CENTER);

                // Ascent is negative, so subtracting it puts the baseline far enough down that the
                // text's top sits about 32*scale from the top edge. The CENTER alignment makes the
                // x value the text's midpoint.
                canvas.drawText(usernameString, watermark.getWidth() / 2, 32 * scale - fontMetrics.ascent, paint);
            }
            return watermark;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
