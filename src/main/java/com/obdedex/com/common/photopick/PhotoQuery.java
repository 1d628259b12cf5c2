/*
 * Reads image rows from the media store's external and internal volumes and turns them into
 * PhotoItem objects, either as a capped, newest-first list of file paths or as lists grouped by
 * parent folder plus an "all" list. Both public queries open two cursors through queryCursor,
 * which catches query failures and returns null. They skip rows whose DATA path is absent, empty
 * or names a file that no longer exists on disk, and close both cursors with
 * FileUtils.closeQuietly after reading. PhotoItem's compareTo orders items with the larger
 * dateModified first.
 */
package com.obdedex.com.common.photopick;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class PhotoQuery {

    /**
     * Positions of each column inside PROJECTION; queryPhotoItems reads rows by these fixed
     * indices, so they stay correct only while the array keeps this order.
     */
    private static final int COLUMN_ID = 0;
    private static final int COLUMN_DATA = 1;
    private static final int COLUMN_DISPLAY_NAME = 2;
    private static final int COLUMN_DATE_MODIFIED = 3;
    private static final int COLUMN_BUCKET_ID = 4;
    private static final int COLUMN_BUCKET_DISPLAY_NAME = 5;
    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    };

    /**
     * A PhotoItem with path "camera" and dateModified 0, so its toString also yields "camera".
     */
    public static PhotoItem CAMERA_ALBUM = new PhotoItem("camera", 0);

    /**
     * Returns null for a null context; otherwise a maxCount of zero or less means no cap, because
     * the list size starts at 0, grows past it and so never equals such a value.
     */
    public static List<String> queryImagePaths(Context context, int orderBy, int maxCount){
        if (context == null) {
            return null;
        }

        Cursor cursor1 = queryCursor(context,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Cursor cursor2 = queryCursor(context,MediaStore.Images.Media.INTERNAL_CONTENT_URI);

        // The row counts of both cursors only presize the list; rows that are skipped later leave
        // part of that capacity unused.
        int size = cursor1 == null ? 0 : cursor1.getCount();
        size += cursor2 == null ? 0 : cursor2.getCount();

        List<PhotoItem> sortedPhotoList = new ArrayList<PhotoItem>(size);
        if (cursor1 != null) {
            while (cursor1.moveToNext()) {
                // getColumnIndex returns -1 when the column is absent, so such rows are skipped
                // rather than read.
                int dataIndex = cursor1.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex < 0) {
                    continue;
                }
                String data = cursor1.getString(dataIndex);
                long dateModified = cursor1.getLong(cursor1.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                if (data == null || data.length() == 0) {
                    continue;
                }
                // Rows can outlive their files, so each path is checked on disk before it is kept.
                File file = new File(data);
                if (!file.exists()) {
                    continue;
                }
                PhotoItem photoItem = new PhotoItem();
                photoItem.path = data;
                photoItem.dateModified = dateModified;
                sortedPhotoList.add(photoItem);
                // The cap is applied in cursor order, before sorting: with maxCount 3 and five
                // existing external files, the three newest external rows are kept and the
                // internal cursor is never read.
                if (sortedPhotoList.size() == maxCount) {
                    break;
                }
            }
        }

        // The internal volume is read only when there is no cap or the external rows left room
        // under it.
        if (cursor2 != null && (maxCount <= 0 || sortedPhotoList.size() < maxCount)) {
            while (cursor2.moveToNext()) {
                int dataIndex = cursor2.getColumnIndex(MediaStore.Images.Media.DATA);
                if (dataIndex < 0) {
                    continue;
                }
                String data = cursor2.getString(dataIndex);
                long dateModified = cursor2.getLong(cursor2.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
                if (data == null || data.length() == 0) {
                    continue;
                }
                File file = new File(data);
                if (!file.exists()) {
                    continue;
                }
                PhotoItem photoItem = new PhotoItem();
                photoItem.path = data;
                photoItem.dateModified = dateModified;
                sortedPhotoList.add(photoItem);
                if (sortedPhotoList.size() == maxCount) {
                    break;
                }
            }
        }
        // Sorting merges both volumes into one newest-first order, since each cursor was sorted
        // only on its own.
        Collections.sort(sortedPhotoList);
        FileUtils.closeQuietly(cursor1);
        FileUtils.closeQuietly(cursor2);
        List<String> paths = new ArrayList<>(sortedPhotoList.size());
        for (PhotoItem photoItem : sortedPhotoList) {
            paths.add(photoItem.path);
        }
        return paths;
    }

    /**
     * There is no null check on context here, but queryCursor catches the resulting exception and
     * returns null, so a null context yields a map holding only an empty "all" list.
     */
    public static LinkedHashMap<String, List<PhotoItem>> queryImageGroups(Context context, int orderBy){
        Cursor cursor1 = queryCursor(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Cursor cursor2 = queryCursor(context, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
        int size = cursor1 == null ? 0 : cursor1.getCount();
        size += cursor2 == null ? 0 : cursor2.getCount();


        // LinkedHashMap keeps insertion order, so "all" is the first key and folders follow in the
        // order their first image was met.
        LinkedHashMap<String, List<PhotoItem>> groups = new LinkedHashMap<>();

        List<PhotoItem> allList = new ArrayList<>(size);
        groups.put("all", allList);

        // External rows are collected before internal ones, and each PhotoItem is shared between
        // its folder list and the "all" list.
        collectImages(cursor1, groups, allList);
        collectImages(cursor2, groups, allList);

        FileUtils.closeQuietly(cursor1);
        FileUtils.closeQuietly(cursor2);

        return groups;
    }

    /**
     * Appends each readable image to the list for its parent folder, creating that list on first
     * use, and to the all list; no list is sorted afterwards, so "all" holds the external rows
     * newest-first followed by the internal rows newest-first.
     */
    private static void collectImages(Cursor cursor, LinkedHashMap<String, List<PhotoItem>> groups, List<PhotoItem> all) {
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (dataIndex < 0) {
                continue;
            }
            String data = cursor.getString(dataIndex);
            if (TextUtils.isEmpty(data)) {
                continue;
            }
            File file = new File(data);
            if (!file.exists()) {
                continue;
            }
            long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
            // The folder key is the path up to its last slash, e.g. "/sdcard/DCIM/Camera/a.jpg"
            // becomes "/sdcard/DCIM/Camera".
            String folder = data.substring(0, data.lastIndexOf('/'));
            PhotoItem photoItem = new PhotoItem(data, dateModified);
            List<PhotoItem> items = groups.get(folder);
            if (items == null) {
                items = new ArrayList<>();
                groups.put(folder, items);
            }
            items.add(photoItem);
            all.add(photoItem);
        }
    }

    /**
     * Asks for all columns, since the projection is null, sorted by DATE_MODIFIED descending; any
     * exception is printed and null is returned, so every caller must accept a null cursor.
     */
    @Nullable
    private static Cursor queryCursor(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Unlike queryCursor, this reads only PROJECTION by fixed index and does not catch query
     * exceptions; it returns null when the resolver gives no cursor and closes the cursor after
     * the loop.
     */
    private static List<PhotoItem> queryPhotoItems(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, PROJECTION, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursor == null) {
            return null;
        }

        List<PhotoItem> list = new ArrayList<>(cursor.getCount());

        while (cursor.moveToNext()) {
            PhotoItem item = new PhotoItem();
            item.path = cursor.getString(COLUMN_DATA);
            item.displayName = cursor.getString(COLUMN_DISPLAY_NAME);
            item.dateModified = cursor.getLong(COLUMN_DATE_MODIFIED);
            item.bucketId = cursor.getLong(COLUMN_BUCKET_ID);
            item.bucketDisplayName = cursor.getString(COLUMN_BUCKET_DISPLAY_NAME);
            list.add(item);
        }

        cursor.close();

        return list;
    }

    /**
     * Holder with public fields and a photos list that starts empty; its bucketId is a String
     * while PhotoItem's is a long.
     */
    public static class PhotoBucket {
        public String bucketName;
        public String coverPath;
        public String bucketId;
        public int count;
        public List<PhotoItem> photos = new ArrayList<>();
    }

    /**
     * Uses raw Comparable, so compareTo casts its argument and throws ClassCastException for
     * anything that is not a PhotoItem.
     */
    public static class PhotoItem implements Comparable {
        public String path;
        public String displayName;
        public String bucketDisplayName;
        public long bucketId;
        public long dateModified;

        @Override
        public int compareTo(@NonNull Object another) {
            PhotoItem photoItem = (PhotoItem) another;
            return compareByDate(photoItem);
        }

        public PhotoItem() {
        }

        public PhotoItem(String data, long dateModified) {
            path = data;
            this.dateModified = dateModified;
        }

        // newest first
        public int compareByDate(@NonNull PhotoItem another) {
            // Returns another's date minus this one's, so newer items sort first: with this at
            // 1600 and another at 1700 the result is 100, which places this item after the other.
            return (int) (another.dateModified - dateModified);
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
