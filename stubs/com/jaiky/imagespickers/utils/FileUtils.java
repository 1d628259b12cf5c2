package com.jaiky.imagespickers.utils;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the jaiky picker's FileUtils (not served on Maven Central); createTmpFile: a new,
 * time-named JPEG file in that folder of the app's external (else internal) files.
 */
public class FileUtils {
    public static File createTmpFile(Context context, String filePath) {
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        File dir = new File(root, filePath);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, "JPEG_" + name + ".jpg");
    }
}
