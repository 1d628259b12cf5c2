/*
 * Serves Picasso network loads from one file per URL in a cache directory, fetching over HTTP only
 * when that file is missing; the file name is the MD5 of the URL string. Loads of the same URI
 * wait on one lock object from mRetryCounts, so one of them downloads and the others then find the
 * file and read it. A failed download deletes the partial file and throws ResponseException, and
 * shutdown drops the lock objects.
 */
package com.obdedex.com.util.imageloader;

import android.net.Uri;

import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

import com.squareup.picasso.Downloader;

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

public class ImageDownloader implements Downloader {

    /**
     * Maps a URI hash code to its lock object, so URIs with equal hash codes share a lock. Lookup
     * and insert run together under the map's monitor, so two threads cannot create different
     * locks for one URI.
     */
    private final Map<Integer, Object> mRetryCounts;
    private File mCacheDir;
    private long mCacheSize;

    public ImageDownloader(File cacheDir, long cacheSize) {
        mCacheDir = cacheDir;
        mCacheSize = cacheSize;
        mRetryCounts = new Hashtable<Integer, Object>();
    }

    @Override
    public Downloader.Response load(Uri uri, int networkPolicy) throws IOException {
        Object _uriLock;
        int _uriHash = uri.hashCode();
        synchronized (mRetryCounts) {
            _uriLock = mRetryCounts.get(_uriHash);
            if (_uriLock == null) {
                mRetryCounts.put(_uriHash, _uriLock = new Object());
            }
        }
        synchronized (_uriLock) {
            String url = uri.toString();
            String key = SecretUtil.md5(url);
            File file = new File(mCacheDir, key);
            Downloader.Response response;
            if(file.exists()) {
                // 缓存文件存在
                FileInputStream in = new FileInputStream(file);
                response = new Response(in, true, file.length());
            } else {
                // 下载缓存文件
                HttpURLConnection httpConnection = WebUtil.getHttpURLConnection(new URL(url));
                int responseCode = httpConnection.getResponseCode();
                // Any status of 300 or more fails the load before the cache file is created.
                if (responseCode >= 300) {
                    httpConnection.disconnect();
                    throw new ResponseException(responseCode + " " + httpConnection.getResponseMessage(), networkPolicy, responseCode);
                }

                InputStream in = httpConnection.getInputStream();
                FileOutputStream out = new FileOutputStream(file);

                // cache image
                FileChannel channel = out.getChannel();
                FileLock lock = null;
                try {
                    // An exclusive file lock is held on the cache file while the body is copied
                    // into it.
                    lock = channel.lock();
                    IOUtils.writeStream(in, out);
                } catch (Throwable e) {
                    // 下载异常
                    Lg.e("ImageDownloader", "load:uri=" + uri, e);
                    if(lock != null) {
                        try {
                            lock.release();
                        } catch (IOException e1) {
                        }
                    }
                    // Removing the partial file keeps a later load from serving it as a cache hit.
                    file.delete();
                    throw new ResponseException(responseCode + " " + httpConnection.getResponseMessage(), networkPolicy, responseCode);
                } finally {
                    // Releasing an already released FileLock has no effect, so after the catch
                    // branch this second release does nothing.
                    if(lock != null) {
                        try {
                            lock.release();
                        } catch (IOException e) {
                        }
                    }
                    channel.close();
                }

                // 创建Response
                response = new Response(new FileInputStream(file), false, file.length());
            }
            return response;
        }
    }

    @Override
    public void shutdown() {
        mRetryCounts.clear();
    }
}
