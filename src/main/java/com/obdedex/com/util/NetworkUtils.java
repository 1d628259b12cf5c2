/*
 * Reports whether the active network is connected and of what type, and opens HTTP GETs with one
 * timeout used for both connecting and reading. The connectivity checks all go through activeInfo,
 * so a missing ConnectivityManager or no active network reads as not connected. The stream and
 * string fetchers all lead into openStream, which checks the status code before returning the
 * body. readBytes drains whatever stream it is given and closes it.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Connectivity state and plain HTTP GETs. Timeouts are in seconds. */
public class NetworkUtils {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null either when the service is unavailable or when no network is active; every caller
        // treats both as disconnected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        // Needs both connected and wifi type, so a wifi network that is still connecting gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static HttpURLConnection openConnection(URL url) throws IOException {
        return openConnection(url, 30);
    }

    public static HttpURLConnection openConnection(URL url, int timeoutSecond) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Seconds become milliseconds here; the one-argument form passes 30, giving 30000 ms for
        // each timeout.
        conn.setConnectTimeout(timeoutSecond * 1000);
        conn.setReadTimeout(timeoutSecond * 1000);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }

    public static HttpURLConnection openConnection(String url, int timeoutSecond) throws IOException {
        return openConnection(new URL(url), timeoutSecond);
    }

    /** The body of a GET; an answer of 300 or above throws. */
    public static InputStream openStream(String url, int timeoutSecond) throws IOException {
        HttpURLConnection conn = openConnection(url, timeoutSecond);
        // getResponseCode sends the request and waits for the status line. Redirects are already
        // followed, so a 3xx seen here is one the connection did not follow, and it is rejected
        // like a 4xx or 5xx.
        int code = conn.getResponseCode();
        if (code >= 300) {
            // Disconnect before throwing, because the caller never receives the connection and
            // cannot close it.
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        // On success the caller owns the returned stream and must close it.
        return conn.getInputStream();
    }

    public static InputStream fetchStream(String url, int timeoutSecond) throws IOException {
        return openStream(url, timeoutSecond);
    }

    public static InputStream getInputStream(String url, int timeoutSecond) throws IOException {
        return openStream(url, timeoutSecond);
    }

    public static InputStream openUrl(String url, int timeoutSecond) throws IOException {
        return openStream(url, timeoutSecond);
    }

    public static String fetchString(String url, int timeoutSecond) throws IOException {
        return FileUtils.readStream(openStream(url, timeoutSecond));
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 only at end of stream, so a read of 0 bytes just loops again.
            while ((n = in.read(buf)) >= 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws, so passing a stream here hands over
            // its ownership.
            FileUtils.closeQuietly(in);
        }
    }
}
