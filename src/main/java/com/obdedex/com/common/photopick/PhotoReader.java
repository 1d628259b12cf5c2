/*
 * Reads image file paths from the device media store, querying both the external and the internal
 * image tables. loadPhotoes returns a flat list of paths, newest first, with an optional cap.
 * loadPhotoesByDir groups ImageFile entries by parent folder, with an extra "all" group. Both open
 * cursors through queryMedia, skip rows whose path is empty or whose file is gone from disk, and
 * close the cursors when done. ImageFile holds one image's data and orders by modification time,
 * newest first.
 */
package com.obdedex.com.common.photopick;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.util.IOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 图片读取器
 */
public class PhotoReader {
    /**
     * Shared ImageFile whose path is "camera" and whose modification time is 0.
     */
    public static ImageFile CAMERA = new ImageFile("camera", 0);


    /**
     * The column order here must match the COL_ positions below, which queryImages reads by index.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };
    private static final int COL_ID = 0;
    private static final int COL_DATA = 1;
    private static final int COL_NAME = 2;
    private static final int COL_DATE = 3;
    private static final int COL_BUCKET_ID = 4;
    private static final int COL_BUCKET_NAME = 5;

    /**
     * 从相册中加载图片
     */
    public static List<String> loadPhotoes(Context context, int maxWidth, int maxCount) {
        // Returns null only when context is null; otherwise it returns a list, which may be empty.
        if (context == null) return null;
        Cursor cursor1 = queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Cursor cursor2 = queryMedia(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        // Sizes the list for every row of both tables; a null cursor counts as zero rows.
        final int capacity = (cursor1 == null ? 0 : cursor1.getCount()) + (cursor2 == null ? 0 : cursor2.getCount());
        List<ImageFile> images = new ArrayList<>(capacity);
        int index;

        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                index = cursor1.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index < 0) continue;

                String path = cursor1.getString(index);
                index = cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                long time = cursor1.getLong(index);
                // Rows with a missing or empty path, or whose file no longer exists, are dropped
                // and do not count toward maxCount.
                if (path == null || path.length() == 0) continue;

                File f = new File(path);
                if (!f.exists()) continue;

                ImageFile imageFile = new ImageFile();
                imageFile.path = path;
                imageFile.modifyTime = time;
                images.add(imageFile);
                // With maxCount 0 or less the size can never equal it after an add, so there is no
                // cap; with maxCount 3 the loop stops at the third kept image.
                if (images.size() == maxCount) break;
            }
        }
        // The internal table is read only if the external one did not already reach the cap;
        // maxCount of 0 or less always reads it.
        if (cursor2 != null && (maxCount <= 0 || images.size() < maxCount)) {
            while (cursor2.moveToNext()) {
                index = cursor2.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index < 0) continue;

                String path = cursor2.getString(index);
                index = cursor2.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
                long time = cursor2.getLong(index);
                if (path == null || path.length() == 0) continue;

                File f = new File(path);
                if (!f.exists()) continue;

                ImageFile imageFile = new ImageFile();
                imageFile.path = path;
                imageFile.modifyTime = time;
                images.add(imageFile);
                if (images.size() == maxCount) break;
            }
        }

        // Each cursor was sorted on its own, so this merges both tables into one newest-first
        // order.
        Collections.sort(images);

        IOUtils.close(cursor1);
        IOUtils.close(cursor2);

        List<String> list = new ArrayList<>(images.size());
        for (ImageFile imageFile : images) {
            list.add(imageFile.path);
        }
        return list;
    }

    public static LinkedHashMap<String, List<ImageFile>> loadPhotoesByDir(Context context, int maxWidth) {
        Cursor cursor1 = queryMedia(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Cursor cursor2 = queryMedia(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        final int capacity = (cursor1 == null ? 0 : cursor1.getCount()) + (cursor2 == null ? 0 : cursor2.getCount());

        // "all" is put in first, so it comes first when the map is iterated; folders follow in the
        // order they are first met.
        LinkedHashMap<String, List<ImageFile>> dirs = new LinkedHashMap<>();
        List<ImageFile> totalPhotos = new ArrayList<>(capacity);
        dirs.put("all", totalPhotos);

        // External images are read before internal ones and nothing is re-sorted, so each list
        // keeps cursor order, newest first within each table.
        readPhotos(cursor1, dirs, totalPhotos);
        readPhotos(cursor2, dirs, totalPhotos);

        IOUtils.close(cursor1);
        IOUtils.close(cursor2);
        return dirs;
    }

    private static void readPhotos(Cursor cursor, LinkedHashMap<String, List<ImageFile>> dirs, List<ImageFile> totalPhotos) {
        if (cursor == null) return;
        while (cursor.moveToNext()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (index < 0) continue;

            String path = cursor.getString(index);
            if (TextUtils.isEmpty(path)) continue;

            // 过滤掉已经删除了的
            File f = new File(path);
            // The file is checked before anything else is stored, so deleted files never create a
            // folder entry.
            if (!f.exists()) continue;

            index = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
            long time = cursor.getLong(index);

            // Groups by parent folder: "/sdcard/DCIM/a.jpg" goes under "/sdcard/DCIM".
            String dirPath = path.substring(0, path.lastIndexOf('/'));
            // The same ImageFile object goes into both its folder list and the "all" list.
            ImageFile imageFile = new ImageFile(path, time);
            List<ImageFile> list = dirs.get(dirPath);
            if (list == null) {
                list = new ArrayList<>();
                dirs.put(dirPath, list);
            }
            list.add(imageFile);
            totalPhotos.add(imageFile);
        }
    }

    public static class ImageFile implements Comparable<ImageFile> {
        public String path;
        public String name;
        public long modifyTime;
        public long bucketId;
        public String bucketName;

        public ImageFile() {
        }

        public ImageFile(String path, long modifyTime) {
            this.path = path;
            this.modifyTime = modifyTime;
        }

        /**
         * A larger modifyTime sorts first: with this at 100 and another at 200 the result is 100,
         * which is positive, so another comes before this.
         */
        @Override
        public int compareTo(@NonNull ImageFile another) {
            return (int) (another.modifyTime - modifyTime);
        }

        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * Passes no projection, so all columns come back, sorted by DATE_MODIFIED descending; any
     * exception is printed and null is returned, which callers treat as an empty table.
     */
    @Nullable
    private static Cursor queryMedia(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + "desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Reads columns by their fixed COL_ positions, which holds because the query asks for
     * PROJECTION; returns null when the query gives no cursor.
     */
    private static List<PhotoReader.ImageFile> queryImages(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " " + "desc");
        if (cursor == null) return null;

        List<ImageFile> images = new ArrayList<>(cursor.getCount());
        while (cursor.moveToNext()) {
            ImageFile image = new ImageFile();
            image.path = cursor.getString(COL_DATA);
            image.name = cursor.getString(COL_NAME);
            image.modifyTime = cursor.getLong(COL_DATE);
            image.bucketId = cursor.getLong(COL_BUCKET_ID);
            image.bucketName = cursor.getString(COL_BUCKET_NAME);

            images.add(image);
        }
        cursor.close();
        return images;
    }

    /**
     * Holds one folder's summary; mImageFiles starts as an empty list.
     */
    public static class PhotoBook {
        public String folder;
        public String name;
        public String thumb;
        public int itemCount;
        public List<PhotoReader.ImageFile> mImageFiles = new ArrayList<>();
    }
}
