package com.obdedex.com.common.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decodes images from Uris. */
public class BitmapLoader {

    /** Decodes the image at uri with the given options; null when it cannot be read. */
    public static Bitmap loadBitmap(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Decodes the image scaled down (by powers of two) until its longer side fits maxSize (0: no
     * limit). outRect gets the full image's bounds, which the decoded bitmap stands for. Null when
     * the image can't be read.
     */
    public static Bitmap loadBitmap(Uri uri, Context context, int maxSize, Rect outRect, boolean mutable) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            loadBitmap(context, uri, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            if (outRect != null) {
                outRect.set(0, 0, bounds.outWidth, bounds.outHeight);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = mutable;
            options.inSampleSize = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (maxSize > 0 && longer / options.inSampleSize > maxSize) {
                options.inSampleSize *= 2;
            }
            return loadBitmap(context, uri, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** The clockwise rotation (0, 90, 180 or 270) that the image's EXIF data asks for. */
    public static int getOrientation(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return 0;
            }
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** The file path a file:// or media content Uri stands for, or null. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (android.database.Cursor c = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The bitmap turned upright by the EXIF orientation of the file it was read from. */
    public static Bitmap correctOrientation(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return bitmap;
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
    }
}
