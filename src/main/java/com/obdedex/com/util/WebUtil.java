/*
 * Keeps the older network helper names as one-line forwards to NetworkUtils; every timeout
 * argument is in seconds.
 */
package com.obdedex.com.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The older name of {@link NetworkUtils}. Timeouts are in seconds. */
public class WebUtil extends NetworkUtils {

    public static boolean isNetworkConnected(Context context) { return isNetworkAvailable(context); }

    public static InputStream getStream(String url, int timeoutSecond) throws IOException { return openStream(url, timeoutSecond); }

    public static String getContent(String url, int timeoutSecond) throws IOException { return fetchString(url, timeoutSecond); }

    public static HttpURLConnection getHttpURLConnection(URL url) throws IOException { return openConnection(url); }

    /**
     * With no timeout given, 30 seconds is used.
     */
    public static HttpURLConnection getHttpURLConnection(String url) throws IOException { return openConnection(url, 30); }

    public static HttpURLConnection getHttpURLConnection(String url, int timeoutSecond) throws IOException { return openConnection(url, timeoutSecond); }
}
