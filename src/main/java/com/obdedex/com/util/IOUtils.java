/*
 * Adds a few helpers to FileUtils and gives some of its helpers the names callers use here. The
 * added ones are null-tolerant checks, a stream copy that owns both streams, and a delete that
 * empties a folder. Reading, writing, sizing and deleting are otherwise FileUtils' own work.
 */
package com.obdedex.com.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The name most callers use for {@link FileUtils}'s file and stream helpers. */
public class IOUtils extends FileUtils {

    public static void close(Closeable c) {
        closeQuietly(c);
    }

    /** Makes sure the folder exists and holds a ".nomedia" file. */
    public static boolean createNoMediaFile(File dir) {
        // A null folder gives false without calling into FileUtils.
        return dir != null && ensureNoMediaDir(dir);
    }

    public static boolean fileExists(File file) {
        return file != null && file.exists();
    }

    public static String readAsString(InputStream in) throws IOException {
        return readStream(in);
    }

    public static String readFileAsString(File file) throws IOException {
        return readFile(file);
    }

    public static String readFileAsString(String path) throws IOException {
        return readFile(new File(path));
    }

    public static void writeToFile(String str, File file) throws IOException {
        writeString(str, file);
    }

    /** Copies in to out and closes both. */
    public static void writeStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1; a read of zero bytes simply loops
            // again.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            out.flush();
        } finally {
            // Both streams are closed even when reading or writing throws, so callers give up
            // ownership of both.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static void copy(File source, File target) throws IOException {
        // The target file is created or truncated before any byte is copied.
        writeStream(new FileInputStream(source), new FileOutputStream(target));
    }

    public static long folderSize(File dir) {
        return getSize(dir);
    }

    /** Deletes what the folder holds; the folder itself stays. */
    public static void deleteFiles(File dir) {
        // A null dir, a plain file or a listing that fails all give a null array, and then nothing
        // is deleted.
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            deleteRecursive(f);
        }
    }
}
