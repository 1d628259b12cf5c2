/*
 * Serves Picasso image loads from a flat file cache: each URL is hashed with CryptoUtil.md5 into a
 * file name under cacheDir. An existing file is returned as a cache hit; otherwise the body is
 * fetched over HTTP, written to that file and reopened for reading. Loads whose URIs share a hash
 * code are serialized through one lock object taken from the locks map, so two threads never write
 * the same file at once.
 */
package com.obdedex.com.util.image;

import android.net.Uri;

import com.squareup.picasso.Downloader;

import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Hashtable;
import java.util.Map;

/**
 * 简单的按文件下载工具
 */
public class FileDownloader implements Downloader {

    private File cacheDir;
    private long maxCacheSize;
    /**
     * Maps uri.hashCode() to a monitor object; entries are created on demand in load and dropped
     * only by shutdown.
     */
    private final Map<Integer, Object> locks;

    public FileDownloader(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        this.locks = new Hashtable<Integer, Object>();
    }

    @Override
    public Response load(Uri uri, int i) throws IOException {
        Object lock;
        // The map is locked only to find or create the per-URI monitor, so downloads of different
        // URIs can run in parallel.
        synchronized (locks) {
            lock = locks.get(uri.hashCode());
            if (lock == null) {
                locks.put(uri.hashCode(), lock = new Object());
            }
        }

        synchronized (lock) {
            String url = uri.toString();
            String fileName = CryptoUtil.md5(url);

            File file = new File(cacheDir, fileName);
            if (file.exists()) {
                FileInputStream is = new FileInputStream(file);
                return new Response(is, true, file.length());
            }


            HttpURLConnection conn = NetworkUtils.openConnection(new URL(url));
            int responseCode = conn.getResponseCode();
            // Any status of 300 or above, redirects included, ends the call with ResponseException
            // carrying the status code.
            if (responseCode >= 300) {
                conn.disconnect();
                throw new ResponseException(responseCode + " " + conn.getResponseMessage(), i, responseCode);
            }
            InputStream is = conn.getInputStream();
            // Opening the output stream truncates any file already at this path, and the exclusive
            // channel lock taken next blocks until it can be acquired.
            FileOutputStream fos = new FileOutputStream(file);
            FileChannel channel = fos.getChannel();
            FileLock fileLock = null;
            try {
                fileLock = channel.lock();
                FileUtils.copy(is, fos);
            } catch (Throwable e) {
                Logger.error("ImageDownloader", "load:uri=" + uri, e);
                if (fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (IOException e1) {}
                }
                // Deleting the partly written file keeps a truncated download from being returned
                // as a cache hit on the next call.
                file.delete();
                throw new ResponseException(responseCode + " " + conn.getResponseMessage(), i, responseCode);
            } finally {
                if(fileLock != null) {
                    try {
                        fileLock.release();
                    } catch (IOException e) {}
                }
                channel.close();
            }

            // The file is reopened for reading only after the channel is closed, and the response
            // is marked as not coming from cache.
            return new Response(new FileInputStream(file), false, file.length());
        }
    }

    @Override
    public void shutdown() {
        locks.clear();
    }
}
