/*
 * Turns app files into content uris through FileProvider, with an authority built from the package
 * name, and turns picked uris back into file paths. getUri, getPathFromUri and getFilePath are
 * extra names for those same two calls.
 */
package com.obdedex.com.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/** content:// uris for the app's files (FileProvider "<package>.fileprovider") and file paths for picked uris. */
public class FileProviderUtils {

    public static Uri getUriForFile(Context context, File file) {
        // The authority has to match the provider declared for the app; a package name of
        // com.example.app gives com.example.app.fileprovider.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static Uri getUri(Context context, File file) {
        return getUriForFile(context, file);
    }

    /** The file path behind a file:// or media content:// uri; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        String scheme = uri.getScheme();
        // A uri with no scheme is treated as a bare file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) return null;
        Cursor cursor = null;
        try {
            // Only the media DATA column is asked for; an empty cursor or a -1 column index both
            // end in null.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                return index >= 0 ? cursor.getString(index) : null;
            }
        } catch (RuntimeException e) {
            Logger.warn("FileProviderUtils", "getPath:" + uri, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public static String getPathFromUri(Context context, Uri uri) { return getPath(context, uri); }

    public static String getFilePath(Context context, Uri uri) { return getPath(context, uri); }
}
