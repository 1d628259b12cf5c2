/*
 * Builds a watermark from a static background image, with the user name written near its top.
 * getBg resolves the "bg" parameter to a stream, first for the current language and then for
 * "default". make scales that image by mOutScale and draws the name centred across it.
 */
package com.obdedex.com.util.watermask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;

import com.obdedex.com.util.LanguageUtil;

import java.io.InputStream;

/**
 * 静态图像组成的水印
 */
public class StaticWaterMaskMaker extends WaterMaskMaker {

    public StaticWaterMaskMaker(Context context) {
        super(context);
    }

    /**
     * Returns null when no bg is set or no stream is found. An exception from the
     * language-specific lookup triggers the fallback, but one from the default lookup propagates
     * to make, which then returns null.
     */
    private Bitmap getBg() throws Exception {
        Bitmap bitmap = null;
        String bg = getParams().getString("bg");
        if (bg != null) {
            String bg1 = bg.replace("${lang}", LanguageUtil.getCustomLang(mContext));
            InputStream ins = null;
            try {
                ins = getInputStream(bg1);
            } catch (Exception e) {
                ins = null;
            }
            if(ins == null){
                String bg2 = bg.replace("${lang}", "default");
                ins = getInputStream(bg2);
            }
            if (ins != null) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inMutable = true;
                bitmap = BitmapFactory.decodeStream(ins, null, options);
            }
        }
        return bitmap;
    }

    @Nullable
    @Override
    protected Bitmap make() {
        Bitmap bg = null;
        try {
            bg = getBg();
            if (bg == null) {
                return null;
            }

            Bitmap bitmap = Bitmap.createScaledBitmap(bg, (int) (bg.getWidth() * mOutScale),
                    (int) (bg.getHeight() * mOutScale), false);

            String username = getParams().getString("username");

            Canvas canvas = new Canvas(bitmap);
            if (username != null) {

                Paint paint = new Paint();
                paint.setTextSize(13 * mOutScale);
                float[] textwidths = new float[username.length()];
                // breakText counts how many characters fit within 80 scaled units of width. If not
                // all of them fit, the name is cut at that point and an ellipsis is appended; at
                // scale 2, for example, the limit is 160 pixels.
                int coutn = paint.breakText(username, false, 80 * mOutScale, textwidths);
                if (coutn < username.length()) {
                    username = username.substring(0, coutn) + "…";
                }
                Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                paint.setAntiAlias(true);
                paint.setColor(Color.WHITE);
                paint.setTextAlign(Paint.Align.CENTER);
                // Subtracting the negative ascent moves the baseline down, so the top of the text
                // sits about 32 scaled units below the image top.
                canvas.drawText(username, bitmap.getWidth() / 2, 32 * mOutScale - fontMetrics.ascent, paint);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
