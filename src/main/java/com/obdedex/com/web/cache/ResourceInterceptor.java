/*
 * Answers web view resource requests from a disk cache under the app's cache directory. Only
 * http(s) URLs with a listed static extension that WebHelper trusts are handled; anything else
 * returns null so the web view fetches it. On a miss, the file is downloaded with the request's
 * headers into a temporary file and renamed into place. I/O errors are thrown to the caller.
 */
package com.obdedex.com.web.cache;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.web.WebHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * Disk cache for the static files (scripts, styles, images, fonts) of trusted web pages. The first
 * request downloads the file into the cache; later ones are answered from it. Anything else gets
 * null, so the web view loads it itself.
 */
public class ResourceInterceptor {
    /**
     * Compared ignoring case.
     */
    private static final String[] CACHED_EXTENSIONS = {"js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "woff", "woff2", "ttf"};
    private static ResourceInterceptor sInstance;

    public static synchronized ResourceInterceptor getInstance() {
        if (sInstance == null) {
            sInstance = new ResourceInterceptor();
        }
        return sInstance;
    }

    public WebResourceResponse intercept(Context context, String url, Map<String, String> headers) throws IOException {
        Uri uri = Uri.parse(url);
        String ext = MimeTypeMap.getFileExtensionFromUrl(url);
        // Three gates: the scheme, the extension and the trusted-URL check.
        if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
                || !isCachedType(ext) || !WebHelper.isTrustedUrl(url)) {
            return null;
        }
        File dir = new File(context.getCacheDir(), "web");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Named by the hash of the full URL, so URLs that differ only in their query get separate
        // files.
        File file = new File(dir, CryptoUtil.md5(url));
        if (!file.exists()) {
            HttpURLConnection conn = NetworkUtils.openConnection(url, 30);
            if (headers != null) {
                for (Map.Entry<String, String> e : headers.entrySet()) {
                    conn.setRequestProperty(e.getKey(), e.getValue());
                }
            }
            // Any status other than 200 is not cached, and the web view loads the resource itself.
            if (conn.getResponseCode() != 200) {
                conn.disconnect();
                return null;
            }
            // Written under a temporary name and then renamed, so the cache name only ever points
            // to a finished download.
            File temp = new File(dir, file.getName() + ".tmp");
            IOUtils.writeStream(conn.getInputStream(), new FileOutputStream(temp));
            if (!temp.renameTo(file)) {
                return null;
            }
        }
        // The extension is lowercased for the MIME lookup, so "PNG" maps like "png".
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        // Every cached file is labelled UTF-8, whatever its type.
        return new WebResourceResponse(mime, "UTF-8", new FileInputStream(file));
    }

    private static boolean isCachedType(String ext) {
        if (ext == null) return false;
        for (String e : CACHED_EXTENSIONS) {
            if (e.equalsIgnoreCase(ext)) return true;
        }
        return false;
    }
}
