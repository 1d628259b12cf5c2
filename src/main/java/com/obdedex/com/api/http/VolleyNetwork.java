/*
 * Wraps Volley's BasicNetwork so each request is logged, timed and reported, and so responses that
 * signal an expired or missing login make the user session request a login. performRequest hands
 * the actual transfer to the base class. It then records latency with a coarse level from
 * getLatencyLevel, checks successful text bodies for error codes, and sends any auth failure
 * through handleAuthError. The syncRequest flag, fixed at construction, decides whether that login
 * call runs on the calling thread or is posted to the main looper. VolleyErrors are sent to the
 * crash reporter and rethrown unchanged.
 */
package com.obdedex.com.api.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HttpStack;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Add log to volley:
 *      1. record performance
 *      2. auto detect token expired
 *      3. 401 handle
 *
 */
public class VolleyNetwork extends BasicNetwork {
    private static final String TAG = "VolleyNetwork";
    /**
     * When true, handleAuthError calls requestLogin directly on the current thread instead of
     * posting it to the main thread.
     */
    private final boolean syncRequest;

    public VolleyNetwork(HttpStack httpStack) {
        // Defaults to asynchronous mode, so auth handling is posted to the main looper.
        this(httpStack, false);
    }

    public VolleyNetwork(HttpStack httpStack, boolean syncRequest) {
        super(httpStack);
        this.syncRequest = syncRequest;
    }

    /**
     * Returns true only when the Content-Type header contains the substring "text", such as
     * "text/plain; charset=utf-8". "application/json" gives false, so bodies served with that type
     * are never checked for auth errors.
     */
    private boolean hasTextBody(NetworkResponse response) {
        if (response != null) {
            String text = response.headers.get("Content-Type");
            return text != null && text.contains("text");
        } else {
            // 空响应，不解析
          return false;
        }
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {

        try {
            Logger.info(TAG, "performRequest:isSyncRequest="+syncRequest+", method=" + request.getMethod() + " ,url=" + request.getUrl());
            // elapsedRealtime is monotonic, so the measured latency is not affected by wall-clock
            // changes.
            long start = SystemClock.elapsedRealtime();
            NetworkResponse response = super.performRequest(request);

            long latencyMs = SystemClock.elapsedRealtime() - start;
            // Reached only when the base call returns, because failed requests throw before this
            // and are not tracked. Example: a 250 ms request is sent with time "250" and level
            // "3".
            StatUtil.trackEvent(null, "API_REQUEST", "time", latencyMs + "", "url", request.getUrl()
                    , "method", getMethodName(request), "level", getLatencyLevel(latencyMs) + "");

            if (response.statusCode == 200 && hasTextBody(response)) {
                String text;
                try {
                    // Decodes with the charset named in the Content-Type header; if that name is
                    // unsupported, the fallback below uses the platform default charset.
                    text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    text = new String(response.data);
                }
                Logger.debug(TAG, "text resp=" + text);
                try {
                    JSONObject ret = new JSONObject(text);
                    // optInt gives 0 for a missing or non-numeric key, so bodies without these
                    // fields never trigger auth handling.
                    int error = ret.optInt("error");
                    int code = ret.optInt("code");
                    if(code == 401 || error == 3 || error == 5 || error == 4){
                        // When only code is 401, error is 0 and requestLogin receives 0.
                        handleAuthError(error);
                    }
                } catch (JSONException e) {
                    // A text body that is not a JSON object is only logged, and the response is
                    // still returned normally.
                    Logger.info(TAG, "performRequest:parse json failed:" + text, e);
                }
            } else if (response.statusCode == 401) {
                // An HTTP 401 status is handled the same way as body error 3.
                handleAuthError(3);
            } else if (response.statusCode == 504) {
                // A 504 is reported as a caught exception, but the response is still returned to
                // the caller.
                CrashReport.postCatchedException(new RuntimeException("请求超时：" + getMethodName(request) + " " + request.getUrl()));
            }
            return response;
        } catch (VolleyError e) {
            // Reported for diagnostics, then rethrown so the caller still sees the failure.
            CrashReport.postCatchedException(e);
            throw e;
        }
    }

    /**
     * Asks the user session to start a login. In sync mode the given code is passed through
     * unchanged.
     */
    private void handleAuthError(final int errorCode) {
        if(syncRequest) {
            ApiManager.getUserSession().requestLogin(errorCode);
        } else {
            // In async mode the call is posted to the main thread, so it runs after performRequest
            // has already returned.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ApiManager.getUserSession().requestLogin(3);
                }
            });
        }
    }

    private static void retryRequest(String logPrefix, Request<?> request, VolleyError exception) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        int oldTimeout = request.getTimeoutMs();
        try {
            retryPolicy.retry(exception);
            if(retryPolicy instanceof VolleyHttpClient.ApiRetryPolicy) {
                Map<String, String> requestHeaders = request.getHeaders();
                Map<String, String> retryHeaders = ((VolleyHttpClient.ApiRetryPolicy)retryPolicy).getHeaders();
                if(requestHeaders != null && retryHeaders != null) {
                    requestHeaders.putAll(retryHeaders);
                }
            }
        } catch (VolleyError e) {
            request.addMarker(String.format("%s-timeout-giveup [timeout=%s]", logPrefix, oldTimeout));
            throw e;
        }

        request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, oldTimeout));
    }

    @Override
    protected void logError(String logType, String url, long requestStart) {
        // Measures time elapsed since requestStart and formats it with an English locale, so the
        // log line reads the same whatever the device language.
        long retryMs = SystemClock.elapsedRealtime() - requestStart;
        Logger.warn(TAG, String.format(Locale.ENGLISH, "HTTP ERROR(%s) %d ms to fetch %s", logType, retryMs, url));
    }


    /**
     * Maps Volley's method constants to names for tracking. Any value not listed, GET included,
     * falls through to "GET".
     */
    private static String getMethodName(Request<?> req) {
        switch (req.getMethod()) {
            case Request.Method.POST:
                return "POST";
            case Request.Method.PUT:
                return "PUT";
            case Request.Method.DELETE:
                return "DELETE";
            case Request.Method.HEAD:
                return "HEAD";
            case Request.Method.OPTIONS:
                return "OPTIONS";
            case Request.Method.TRACE:
                return "TRACE";
            case Request.Method.PATCH:
                return "PATCH";
            default:
                return "GET";
        }
    }

    /**
     * Buckets latency with exclusive upper bounds: 99 ms gives 1, 100 ms gives 2, 299 ms gives 3,
     * 300 ms gives 4, and 500 ms or more gives 5.
     */
    private static int getLatencyLevel(long latencyMs) {
        if (latencyMs < 100) {
            return 1;
        }
        if (latencyMs < 200) {
            return 2;
        }
        if (latencyMs < 300) {
            return 3;
        }
        if (latencyMs < 500) {
            return 4;
        }
        return 5;
    }
}
