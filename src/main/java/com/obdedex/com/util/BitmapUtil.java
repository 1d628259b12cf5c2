/*
 * Each method passes straight to the UMBitmapUtil method it extends. toBytes and the two-argument
 * compress are the same call, and so are the two byte-array overloads.
 */
package com.obdedex.com.util;

import android.graphics.Bitmap;

/** Other names for {@link UMBitmapUtil}. */
public class BitmapUtil extends UMBitmapUtil {

    public static byte[] toBytes(Bitmap bitmap, Bitmap.CompressFormat format) { return bitmap2Bytes(bitmap, format); }

    public static byte[] compress(Bitmap bitmap, Bitmap.CompressFormat format) { return bitmap2Bytes(bitmap, format); }

    public static byte[] compress(byte[] data, int maxBytes, Bitmap.CompressFormat format) { return compressBitmap(data, maxBytes, format); }

    public static byte[] compressToSize(byte[] data, int maxBytes, Bitmap.CompressFormat format) { return compressBitmap(data, maxBytes, format); }
}
