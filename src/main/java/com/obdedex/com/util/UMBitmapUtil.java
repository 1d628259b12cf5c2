package com.obdedex.com.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/** Encodes bitmaps for share payloads and squeezes them under a byte limit. */
public class UMBitmapUtil {

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        return encode(bitmap, format, 100);
    }

    private static byte[] encode(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * The image re-encoded at lower quality, then at smaller sizes, until it fits in maxBytes.
     * Data already small enough comes back as it is; null when it can't be decoded or made to fit.
     */
    public static byte[] compressBitmap(byte[] data, int maxBytes, Bitmap.CompressFormat format) {
        if (data == null || data.length <= maxBytes) return data;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) return null;
        try {
            for (int quality = 90; quality >= 10; quality -= 10) {
                byte[] out = encode(bitmap, format, quality);
                if (out.length <= maxBytes) return out;
            }
            Bitmap scaled = bitmap;
            while (scaled.getWidth() > 1 && scaled.getHeight() > 1) {
                Bitmap next = Bitmap.createScaledBitmap(scaled, scaled.getWidth() / 2, scaled.getHeight() / 2, true);
                if (scaled != bitmap) scaled.recycle();
                scaled = next;
                byte[] out = encode(scaled, format, 80);
                if (out.length <= maxBytes) {
                    if (scaled != bitmap) scaled.recycle();
                    return out;
                }
            }
            return null;
        } finally {
            bitmap.recycle();
        }
    }
}
