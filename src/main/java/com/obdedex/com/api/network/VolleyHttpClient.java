/*
 * Sends the app's HTTP requests through Volley and hands the results to Callback objects,
 * returning Task handles that can cancel the work. Each request method builds headers through
 * HttpClientManager, formats the params and adds a "sign" header that SecretUtil computes from the
 * url and the formatted params. The request is then either queued on the asynchronous RequestQueue
 * or, for the HttpResponse form of sendData, run at once on a separate synchronous Network. Model
 * requests parse JSON bodies with Gson and turn HTTP failures and positive "error" fields into
 * VolleyErrors whose message is JSON, which parseError reads back into a message and code.
 * AuthRetryPolicy retries failed requests and can merge refreshed login headers into the same map
 * the request sends.
 */
package com.obdedex.com.api.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.http.VolleyNetwork;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpClient网络访问实现
 */
public class VolleyHttpClient implements HttpClient, RequestQueue.RequestFinishedListener<Object> {

    private static final String TAG = VolleyHttpClient.class.getSimpleName();

    /**
     * Name of the subfolder under the app cache directory that holds the Volley disk cache.
     */
    private static final String DEFAULT_CACHE_DIR = "volley";
    /**
     * Header name under which every request method stores the computed signature.
     */
    public static final String KEY_SIGN = "sign";

    /**
     * Asynchronous queue for every request except the synchronous sendData. close sets it to null,
     * which is what isClosed checks. The request methods dereference it directly, so they must not
     * be called after close.
     */
    private RequestQueue mRequestQueue;
    private Context mContext;
    /**
     * Built with the extra true flag and used only by the HttpResponse form of sendData, which
     * calls performRequest on it directly instead of queueing.
     */
    private final Network mSyncNetWork;
    private final Network mNetwork;

    private static final String LOG_TAG = "VolleyApiRequest";

    /**
     * Each network gets its own HurlStack. The queue is started and this client registers as its
     * finish listener before any request can be added.
     */
    VolleyHttpClient(Context context) {
        mContext = context;
        mSyncNetWork = new VolleyNetwork(new HurlStack(), true);
        mNetwork = new VolleyNetwork(new HurlStack());
        mRequestQueue = newRequestQueue(context, mNetwork);
        mRequestQueue.addRequestFinishedListener(this);
    }

    /**
     * Creates the queue with a VolleyDiskCache under cacheDir/volley and starts it, so requests
     * added afterwards are dispatched immediately.
     */
    public static RequestQueue newRequestQueue(Context context, Network network) {
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            String userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        RequestQueue queue = new RequestQueue(new VolleyDiskCache(cacheDir), network);
        queue.start();
        return queue;
    }

    @Override
    public boolean isClosed() {
        return mRequestQueue == null;
    }

    @Override
    public Task getImage(String url, int maxWidth, int maxHeight, final Callback<Bitmap> callback) {
        // ARGB_8888 uses 4 bytes per pixel and RGB_565 uses 2, so a 1000x1000 jpg decodes to about
        // 2 MB instead of 4 MB. The check is case-sensitive, so ".JPG" keeps ARGB_8888.
        Bitmap.Config decodeConfig = Bitmap.Config.ARGB_8888;
        if (url.endsWith(".jpg")) {
            decodeConfig = Bitmap.Config.RGB_565;
        }
        // The task exists before the request so that both listeners can chain the Task returned by
        // the callback into it through next. cancel and isFinish then cover that follow-up work
        // too.
        final VolleyTask volleyTask = new VolleyTask();
        ImageRequest request = new ImageRequest(url
                , new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                Task next = callback.onResponse(response);
                volleyTask.next(next);
            }
        }
                , maxWidth
                , maxHeight
                , decodeConfig
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The code falls back to 0 when Volley got no HTTP response at all, for example on
                // a timeout or with no connection.
                Task next = callback.onError(AppState.getInstance().getContext().getString(R.string.msg_network_error), error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                volleyTask.next(next);
            }
        });
        volleyTask.setRequest(request);
        mRequestQueue.add(request);
        return volleyTask;
    }

    @Override
    public Task getString(@NonNull String url, final Map<String, Object> params, Map<String, Object> headers, final Callback<String> callback) {
        // With an empty url the callback gets onError(null, 0) synchronously and the method
        // returns null instead of a Task, so callers must handle a null result.
        VolleyTask volleyTask = null;
        if (TextUtils.isEmpty(url)) {
            callback.onError(null, 0);
            return volleyTask;
        }
        final Map<String, String> buildedHeaders = HttpClientManager.buildHeaders(headers);
        Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        // The signature covers the formatted params that are appended to the url next. getHeaders
        // returns this same map, so later changes to it reach the wire.
        buildedHeaders.put(KEY_SIGN, SecretUtil.getSignature(url, formatParams));
        StringRequest request = new UTF8StringRequest(
                HttpClientManager.buildUrlWithQueryString(url, formatParams)
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onResponse(response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                String error;
                boolean isCustomErr = err instanceof CustomError;
                if (isCustomErr) {
                    error = err.getMessage();
                } else {
                    error = AppState.getInstance().getContext().getString(R.string.msg_network_error);
                }
                // The code comes from the CustomError, else the HTTP status, else 0. For example,
                // a UTF8StringRequest that receives "image/png" yields CustomError("Invalid
                // response content type", 200), so the callback gets that text with 200.
                int code = isCustomErr ? ((CustomError) err).getCode() : err.networkResponse != null ? err.networkResponse.statusCode : 0;
                callback.onError(error, code);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildedHeaders;
            }
        };

        mRequestQueue.add(request);
        // The policy holds buildedHeaders itself, so a login refresh during a retry updates the
        // headers this request returns.
        request.setRetryPolicy(new AuthRetryPolicy(buildedHeaders));
        volleyTask = new VolleyTask(request);
        return volleyTask;
    }

    @Override
    public Task getJSONObject(String url, Map<String, Object> params, Map<String, Object> headers, final Callback<JSONObject> callback) {
        final Map<String, String> buildHeaders = HttpClientManager.buildHeaders(headers);
        Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        buildHeaders.put(KEY_SIGN, SecretUtil.getSignature(url, formatParams));
        JsonObjectRequest request = new JsonObjectRequest(
                HttpClientManager.buildUrlWithQueryString(url, formatParams)
                , null
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onResponse(response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // parseError expects a JSON message holding "message" and "error". A null message
                // becomes onError(null, 0).
                parseError(error.getLocalizedMessage(), callback);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return buildHeaders;
            }
        };
        request.setRetryPolicy(new AuthRetryPolicy(buildHeaders));
        mRequestQueue.add(request);
        return new VolleyTask(request);
    }

    @Override
    public <T> Task getListModel(Class<? extends ListResultModel<T>> clazz, String url, Map<String, Object> params, Map<String, Object> headers, final Callback<ListResultModel<T>> callback) {
        // "ts" is written into the caller's map when one is given, so a reused map carries the
        // latest timestamp.
        if (null == params) {
            params = new HashMap<>();
        }
        // The timestamp is part of the signed params, so two otherwise identical calls produce
        // different signatures and urls.
        params.put("ts", System.currentTimeMillis());
        final Map<String, String> buildHeaders = HttpClientManager.buildHeaders(headers);
        Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        String signature = SecretUtil.getSignature(url, formatParams);
        buildHeaders.put(KEY_SIGN, signature);
        String mUrl = HttpClientManager.buildUrlWithQueryString(url, formatParams);

        Log.i(TAG, "getListModel: " + mUrl);
        Log.i(TAG, "getListModel header: " + buildHeaders.get(KEY_SIGN));
        Log.i(TAG, "getListModel parmas: " + GsonUtil.getDefault().toJson(formatParams));
        Log.i(TAG, "getListModel end: ");
        // Params go in the query string and the body map is null. As a result, ModelRequest finds
        // no "$$ignored-error" list and treats every positive code as an error.
        ModelListRequest<T> request = new ModelListRequest<T>(clazz
                , Request.Method.GET
                , mUrl
                , null
                , buildHeaders
                , new Response.Listener<ListResultModel<T>>() {
            @Override
            public void onResponse(ListResultModel<T> response) {
                Log.i(TAG, "getListModel Response: " + response.getData());
                // Positive codes are already turned into errors in parseNetworkResponse, so only a
                // nonzero non-positive code reaches here, such as -1. In that case the callback
                // gets onError and then onResponse for the same response.
                if (response.getError() != 0) {
                    Log.i(TAG, "getListModel Response error: " + response.getError());
                    callback.onError(response.getMessage(), response.getError());
                } else {
                    Log.i(TAG, "getListModel Response successful: ");
                }
                callback.onResponse(response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "getListModel Response: " + error.getMessage());
                parseError(error.getLocalizedMessage(), callback);
            }
        }) {
        };
        // The tag is the url without its query string, so cancel(url) drops every pending request
        // to that endpoint whatever its params.
        request.setTag(url);
        mRequestQueue.add(request);
        return new VolleyTask(request);
    }

    @Override
    public <T> Task getModel(Class<? extends T> clazz, String url, Map<String, Object> params, Map<String, Object> headers, final Callback<? super T> callback) {
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("ts", System.currentTimeMillis());
        final Map<String, String> buildHeaders = HttpClientManager.buildHeaders(headers);
        Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        String signature = SecretUtil.getSignature(url, formatParams);
        buildHeaders.put(KEY_SIGN, signature);
        Log.d(TAG, "getModel url: " + url);
        ModelRequest<T> request = new ModelRequest<T>(clazz
                , Request.Method.GET
                , HttpClientManager.buildUrlWithQueryString(url, formatParams)
                , null
                , buildHeaders
                , new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onResponse(response);
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseError(error.getLocalizedMessage(), callback);
            }
        });
        request.setTag(url);
        mRequestQueue.add(request);
        return new VolleyTask(request);
    }

    @Override
    public <T> Task sendData(String method, String url, Map<String, Object> params, Map<String, Object> headers, final Class<? extends T> clazz, final Callback<? super T> callback) {
        Log.i(TAG, "sendData: " + "\n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        if (null == params) {
            params = new HashMap<>();
        }
        params.put("ts", System.currentTimeMillis());
        final Map<String, String> buildHeaders = HttpClientManager.buildHeaders(headers);
        Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        buildHeaders.put(KEY_SIGN, SecretUtil.getSignature(url, formatParams));
        int vmethod = Request.Method.GET;
        if (method != null) {
            switch (method) {
                case "post":
                    vmethod = Request.Method.POST;
                    break;
                case "put":
                    vmethod = Request.Method.PUT;
                    break;
                case "delete":
                    vmethod = Request.Method.DELETE;
                    // DELETE and GET put the signed params into the query string. The other
                    // methods send them as the form body through getParams.
                    url = HttpClientManager.buildUrlWithQueryString(url, formatParams);
                    break;
                case "head":
                    vmethod = Request.Method.HEAD;
                    break;
                case "options":
                    vmethod = Request.Method.OPTIONS;
                    break;
                case "patch":
                    vmethod = Request.Method.PATCH;
                    break;
                default:
                    vmethod = Request.Method.GET;
                    url = HttpClientManager.buildUrlWithQueryString(url, formatParams);
                    break;
            }
        } else {
            url = HttpClientManager.buildUrlWithQueryString(url, formatParams);
        }
        // For body methods, ts is appended only when the url has no query yet. For example, "/a"
        // becomes "/a?ts=<millis>" while "/a?x=1" is left as it is; the body still carries its own
        // ts.
        if (vmethod != Request.Method.GET && vmethod != Request.Method.DELETE) {
            if (url.indexOf('?') < 0) {
                url += "?ts=" + System.currentTimeMillis();
            }
        }
        Lg.i(TAG, "sendData:" + method + ":" + url + " |params=" + params);
        Log.i(TAG, "sendData: " + "\n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        final VolleyTask task = new VolleyTask();
        ModelRequest<T> request = new ModelRequest<T>(clazz
                , vmethod
                , url
                , HttpClientManager.buildParams(formatParams)
                , buildHeaders
                , new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                // With a null callback the request is still sent, but its result is dropped and
                // the task gets no follow-up.
                if (callback != null) {
                    Task next = callback.onResponse(response);
                    task.next(next);
                }
            }
        }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    Task next = parseError(error.getLocalizedMessage(), callback);
                    task.next(next);
                }
            }
        });
        task.setRequest(request);
        // Tagged with the final url, which for GET and DELETE includes the query string, so cancel
        // needs that exact string.
        request.setTag(url);
        mRequestQueue.add(request);
        return task;
    }

    @Override
    public HttpResponse sendData(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        Log.i(TAG, "sendData: " + "\n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        int vmethod = Request.Method.GET;
        if (method != null) {
            switch (method) {
                case "post":
                    vmethod = Request.Method.POST;
                    break;
                case "put":
                    vmethod = Request.Method.PUT;
                    break;
                case "delete":
                    vmethod = Request.Method.DELETE;
                    // Only DELETE and GET add "ts" before signing. The body methods get an
                    // unsigned "_ts" query marker instead, for example "/a" becomes
                    // "/a?_ts=<millis>".
                    if (null == params) {
                        params = new HashMap<>();
                    }
                    params.put("ts", System.currentTimeMillis());
                    break;
                case "head":
                    vmethod = Request.Method.HEAD;
                    break;
                case "options":
                    vmethod = Request.Method.OPTIONS;
                    break;
                case "patch":
                    vmethod = Request.Method.PATCH;
                    break;
                default:
                    vmethod = Request.Method.GET;
                    if (null == params) {
                        params = new HashMap<>();
                    }
                    params.put("ts", System.currentTimeMillis());
                    break;
            }
        }
        final Map<String, String> buildHeaders = HttpClientManager.buildHeaders(headers);
        final Map<String, Object> formatParams = HttpClientManager.formatParams(params);
        buildHeaders.put(KEY_SIGN, SecretUtil.getSignature(url, formatParams));
        if (vmethod == Request.Method.GET || vmethod == Request.Method.DELETE) {
            url = HttpClientManager.buildUrlWithQueryString(url, formatParams);
        } else {
            if (url.indexOf('?') < 0) {
                url += "?_ts=" + System.currentTimeMillis();
            }
        }
        HttpResponse result;
        try {
            // This request only carries the method, url, headers and body params to
            // performRequest. It is never added to the queue, so the queue's parse and delivery
            // steps do not run for it.
            Request<Object> request = new Request<Object>(vmethod, url, null) {
                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse networkResponse) {
                    return null;
                }

                @Override
                protected void deliverResponse(Object o) {

                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return buildHeaders;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return HttpClientManager.buildParams(formatParams);
                }
            };
            // Sharing buildHeaders lets an auth refresh during a retry change the headers this
            // request sends.
            request.setRetryPolicy(new AuthRetryPolicy(buildHeaders));
            NetworkResponse response = mSyncNetWork.performRequest(request);
            result = new HttpResponse(response.statusCode
                    , response.data
                    , response.headers
                    , response.notModified
                    , response.networkTimeMs);
        } catch (VolleyError volleyError) {
            // Failures are returned inside the HttpResponse instead of being thrown, so callers
            // check the result rather than catching.
            result = new HttpResponse(volleyError);
        }
        return result;
    }

    /**
     * Reads the JSON that ModelRequest puts into a VolleyError message. For example,
     * {"message":"m","error":500} gives onError("m", 500), and missing fields become "" and 0.
     * Text that is not JSON gives the generic network error with code 0, and the returned Task
     * stays null.
     */
    private Task parseError(String msg, Callback callback) {
        Task cb = null;
        if (msg == null) {
            cb = callback.onError(null, 0);
        } else {
            try {
                JSONObject error = new JSONObject(msg);
                String message = error.optString("message");
                int errCode = error.optInt("error");
                cb = callback.onError(message, errCode);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onError(AppState.getInstance().getContext().getString(R.string.msg_network_error), 0);
            }
        }
        return cb;
    }

    @Override
    public void cancel(String tag) {
        mRequestQueue.cancelAll(tag);
    }

    @Override
    public void onRequestFinished(Request<Object> request) {

    }

    @Override
    public void close() {
        if (mRequestQueue == null) {
            Lg.e(TAG, "client is closed");
            return;
        }
        Lg.i(TAG, "close");
        mRequestQueue.removeRequestFinishedListener(this);
        mRequestQueue.stop();
        mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mRequestQueue = null;
    }

    /**
     * Pairs a Volley request with an optional follow-up Task that a callback returned. When built
     * with the no-argument constructor, setRequest must run before cancel, isCancelled, isFinish
     * or getUrl, or mRequest is null.
     */
    private static class VolleyTask implements Task {

        private Request mRequest;
        private Task mNext;

        public VolleyTask(Request request) {
            this.mRequest = request;
        }

        public VolleyTask() {
        }

        public void setRequest(Request request) {
            this.mRequest = request;
        }

        @Override
        public void cancel() {
            // The follow-up is cancelled first, then the request, so a chained task is stopped
            // even when the request has already finished.
            if (mNext != null) {
                mNext.cancel();
            }
            mRequest.cancel();
        }

        @Override
        public boolean isCancelled() {
            // True only when the request is cancelled and the whole chain after it is cancelled as
            // well.
            return mRequest.isCanceled() && (mNext == null || mNext.isCancelled());
        }

        @Override
        public boolean isFinish() {
            // Delivered or cancelled alone is not enough. For example, a delivered response whose
            // callback started a follow-up still running reports false until that follow-up
            // finishes.
            return (mRequest.hasHadResponseDelivered() || isCancelled()) && (mNext == null || mNext.isFinish());
        }

        @Override
        public String getUrl() {
            return mRequest.getUrl();
        }

        @Override
        public void next(Task task) {
            this.mNext = task;
        }
    }

    /**
     * Parses a JSON response body into mClass with Gson and reports HTTP failures and positive
     * "error" fields as VolleyErrors whose message is JSON.
     */
    private static class ModelRequest<T> extends Request<T> {

        private Response.Listener<T> mListener;
        private final Map<String, String> mHeaders;
        private final Map<String, String> mParams;
        private Class<? extends T> mClass;
        /**
         * Comma-separated error codes read from the "$$ignored-error" body param. Responses with
         * these codes are parsed as success.
         */
        private String[] mIgnoredErrs;

        public ModelRequest(Class<? extends T> clazz
                , int method
                , String url
                , Map<String, String> params
                , Map<String, String> headers
                , Response.Listener<T> listener
                , Response.ErrorListener elistener) {
            super(method, url, elistener);
            mListener = listener;
            mHeaders = headers;
            mParams = params;
            mClass = clazz;
            if (mParams != null) {
                // The key stays in mParams, so it is also sent as a body param.
                String ignoredErr = mParams.get("$$ignored-error");
                if (ignoredErr != null) {
                    mIgnoredErrs = ignoredErr.split(",");
                }
            }
            // Every model request gets an AuthRetryPolicy on the same header map. A later
            // setRetryPolicy call replaces it.
            setRetryPolicy(new AuthRetryPolicy(mHeaders));
        }

        @Override
        public void cancel() {
            super.cancel();
            // Clearing the listener makes deliverResponse skip the callback for a request
            // cancelled after parsing.
            mListener = null;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            return mParams;
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            String jsonString;
            try {
                // Without a charset in Content-Type, the body is decoded as UTF-8.
                jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                jsonString = new String(response.data);
            }
            // Default error JSON with code -1, used for bodies that are not JSON or parse to
            // nothing.
            String errMsg = AppState.getInstance().getContext().getString(R.string.msg_data_error);
            JSONObject err = new JSONObject();
            try {
                err.putOpt("message", errMsg);
                err.putOpt("error", -1);
            } catch (JSONException ignored) {
            }
            // Status 500 and 408 get their own messages and every other status of 400 or more gets
            // the data-error text, with the status as the code. For example, 404 becomes
            // {"message":<data error>,"error":404}.
            if (response.statusCode >= 400) {
                switch (response.statusCode) {
                    case 500:
                        errMsg = AppState.getInstance().getContext().getString(R.string.msg_internal_server_error);
                        break;
                    case 408:
                        errMsg = AppState.getInstance().getContext().getString(R.string.msg_net_timeout);
                        break;
                    default:
                        errMsg = AppState.getInstance().getContext().getString(R.string.msg_data_error);
                        break;
                }
                try {
                    err.putOpt("error", response.statusCode);
                    err.putOpt("message", errMsg);
                } catch (JSONException ignored) {
                }
                VolleyError e = new VolleyError(err.toString());
                return Response.error(e);
            }
            Gson gson = GsonUtil.getDefault();
            int error;
            try {
                JSONObject rJson = new JSONObject(jsonString);
                // optInt gives 0 when "error" is absent, so a body without that field counts as
                // success.
                error = rJson.optInt("error");
                // Only positive codes are errors, so 0 and negative values go on to Gson.
                boolean hasErr = error > 0;
                if (mIgnoredErrs != null) {
                    // The comma list may be in any order. Codes are compared as text, so "
                    // 403" with a space does not match 403.
                    hasErr = error > 0 && !Arrays.asList(mIgnoredErrs).contains("" + error);
                }
                if (hasErr) {
                    // When requestLogin accepts the code, the body is thrown as a RuntimeException
                    // instead of being returned as Response.error.
                    if (Api.getUserService().requestLogin(error)) {
                        throw new RuntimeException(jsonString);
                    } else {
                        // The message is the raw body, so parseError passes the server's own
                        // "message" and "error" to the callback.
                        VolleyError volleyError = new VolleyError(jsonString);
                        return Response.error(volleyError);
                    }
                }
                T model = gson.fromJson(jsonString, mClass);
                if (model == null) {
                    VolleyError volleyError = new VolleyError(err.toString());
                    return Response.error(volleyError);
                }
                return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
            } catch (JsonSyntaxException | JSONException jsException) {
                VolleyError volleyError = new VolleyError(err.toString());
                return Response.error(volleyError);
            }
        }

        @Override
        protected void deliverResponse(T t) {
            // Marking delivery first keeps VolleyTask.isFinish accurate even when a cancelled
            // request has cleared its listener.
            markDelivered();
            if (null != mListener) {
                mListener.onResponse(t);
            }
        }
    }

    /**
     * Fixes the parsed type to ListResultModel<T> and adds no behaviour of its own.
     */
    private static class ModelListRequest<T> extends ModelRequest<ListResultModel<T>> {

        public ModelListRequest(Class<? extends ListResultModel<T>> clazz
                , int method
                , String url
                , Map<String, String> params
                , Map<String, String> headers
                , Response.Listener<ListResultModel<T>> listener
                , Response.ErrorListener elistener) {
            super(clazz
                    , method
                    , url
                    , params
                    , headers
                    , listener
                    , elistener);
        }
    }

    private static class UTF8StringRequest extends StringRequest {

        public UTF8StringRequest(int method
                , String url
                , Response.Listener<String> listener
                , Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public UTF8StringRequest(String url
                , Response.Listener<String> listener
                , Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // 检查内容类型
            String contentType = response.headers.get("Content-Type");
            // A missing Content-Type or one containing "text" or "json" is accepted, so
            // "application/json; charset=utf-8" passes and "image/png" fails with code 200. The
            // contains check is case-sensitive.
            if (TextUtils.isEmpty(contentType) || contentType.contains("text") || contentType.contains("json")) {
                String parsed;
                try {
                    // Uses the charset named in Content-Type and falls back to UTF-8. For example,
                    // "text/html; charset=ISO-8859-1" is decoded as ISO-8859-1.
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                Lg.e(TAG, "UTF8StringRequest:parseNetworkResponse: content type = " + contentType);
                return Response.error(new CustomError("Invalid response content type", 200));
            }
        }
    }

    /**
     * VolleyError with an explicit code read by getString's error listener. Constructors without a
     * code leave it at 0.
     */
    private static class CustomError extends VolleyError {
        private int mCode;

        public CustomError() {
            super();
        }

        public CustomError(String exceptionMessage, int code) {
            super(exceptionMessage);
            mCode = code;
        }

        public CustomError(String exceptionMessage, Throwable reason) {
            super(exceptionMessage, reason);
        }

        public CustomError(Throwable cause) {
            super(cause);
        }

        public int getCode() {
            return mCode;
        }
    }

    /**
     * Starts with a 60 s timeout and allows 3 retries with backoff 2. DefaultRetryPolicy adds
     * timeout*2 after each retry, so the attempts wait 60000, 180000, 540000 and 1620000 ms.
     */
    public static class AuthRetryPolicy extends DefaultRetryPolicy {
        public static final int TIMEOUT_MS = 60000;
        public static final int RETRY_COUNT = 3;
        /**
         * The same map the request returns from getHeaders, so putAll here changes the headers of
         * the next attempt.
         */
        private Map<String, String> mHeaders;

        public AuthRetryPolicy(Map<String, String> headers) {
            super(TIMEOUT_MS, RETRY_COUNT, 2f);
            mHeaders = headers;
        }

        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            Lg.w("VolleyClient", "retry" + getCurrentRetryCount() + " , logined=" + Api.getUserService().isLoggedIn(), error);
            int code = error.networkResponse == null ? 0 : error.networkResponse.statusCode;
            // A refresh happens only for an AuthFailureError that arrived with status 200, while
            // fewer than 2 retries have been made and the user is logged in. restoreLogin runs
            // first, then the extra headers are merged in.
            if (error instanceof AuthFailureError && code == 200 && getCurrentRetryCount() < 2 && Api.getUserService().isLoggedIn()) {
                // 刷新登录状态
                try {
                    Api.getUserService().restoreLogin();
                    Map<String, String> exHeaders = HttpClientManager.getInstance().getExHeaders();
                    mHeaders.putAll(exHeaders);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (code == 401) {
                Api.getUserService().requestLogin(2);
                throw error;
            }
            // The parent counts the retry, grows the timeout and throws once the attempts run out.
            super.retry(error);
        }
    }

}
