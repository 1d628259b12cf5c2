// Stand-in for the bither libjpeg compressor (net.bither.util), which is not served: the two calls
// the app makes, done with Bitmap.compress instead of the native libjpeg.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    private static final int DEFAULT_QUALITY = 95;

    public static boolean a(Bitmap bitmap, String fileName, boolean createDir) {
        return a(bitmap, DEFAULT_QUALITY, fileName, createDir);
    }

    /** Writes the bitmap as a JPEG of that quality; the folder is made first when createDir. */
    public static boolean a(Bitmap bitmap, int quality, String fileName, boolean createDir) {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (createDir && dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }
}
