/*
 * Sends signed HTTP requests through Volley for the HttpService interface. Each asynchronous
 * method turns the caller's headers and params into string maps and adds a "sign" header computed
 * from the URL and params. It then builds the final URL, wraps the work in a Volley request, adds
 * it to the one shared RequestQueue and returns a handle. Most failures become a JSON text
 * carrying "error" and "message", which parseError turns into callback.onError(message, code).
 * executeSync skips the queue and runs a request on the caller's thread through a second network.
 * cancelAll shuts the queue down for good, and isIdle reports that afterwards.
 */
package com.obdedex.com.api.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonSyntaxException;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also registers itself as a finished-request listener on its own queue, though onRequestFinished
 * does nothing.
 */
public class VolleyHttpClient implements RequestQueue.RequestFinishedListener<Object>, HttpService {
    /**
     * Header name under which every request sends the value from CryptoUtil.getSignature, computed
     * over the URL and the params map.
     */
    public final static String SIGN_KEY = "sign";
    private static final String CACHE_DIR_NAME = "volley";

    private final static String TAG_CLIENT = "VolleyHttpClient";
    private final static String TAG_REQUEST = "VolleyApiRequest";

    private Context context;
    /**
     * Used only by executeSync, which calls performRequest directly, so those requests bypass the
     * queue's dispatchers and its file cache.
     */
    private final com.android.volley.Network syncStack;
    /**
     * Backs the request queue that carries every asynchronous method.
     */
    private final com.android.volley.Network asyncStack;

    /**
     * Builds both networks on separate HurlStack instances, then creates and starts the queue, so
     * requests can be added as soon as the constructor returns.
     */
    VolleyHttpClient(Context context) {
        this.context = context;
        syncStack = new VolleyNetwork(new HurlStack(), true);
        asyncStack = new VolleyNetwork(new HurlStack());
        requestQueue = createRequestQueue(context, asyncStack);
        requestQueue.addRequestFinishedListener(this);
    }

    /**
     * Creates and starts a request queue that caches under the app's cache directory.
     */
    public static RequestQueue createRequestQueue(Context context, com.android.volley.Network stack) {
        // Cached responses go to a "volley" folder inside the app's cache directory.
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR_NAME);

        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The queue is started here, so its cache and network dispatcher threads are already
        // running when it is returned.
        RequestQueue queue = new RequestQueue(new FileCache(cacheDir), stack);
        queue.start();

        return queue;
    }

    /**
     * Shared by every request method; cancelAll sets it to null and never recreates it.
     */
    private RequestQueue requestQueue;

    @Override
    public boolean isIdle() {
        // True only after cancelAll has stopped the queue and cleared this field.
        return requestQueue == null;
    }

    @Override
    public RequestHandle loadBitmap(String url, int maxWidth, int maxHeight, ResponseCallback<Bitmap> onBitmap) {
        // ARGB_8888 takes 4 bytes per pixel and RGB_565 takes 2, so a 100x100 JPEG decodes into
        // 20,000 bytes instead of 40,000; JPEGs have no alpha, so nothing is lost.
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        if (url.endsWith(".jpg")) {
            bitmapConfig = Bitmap.Config.RGB_565;
        }
        // The handle starts with no request; setRequest fills it in before the request is queued.
        final VolleyRequestHandle handle = new VolleyRequestHandle(null);
        Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                // Whatever handle the callback returns becomes the delegate, so cancelling the
                // outer handle also cancels that follow-up work.
                RequestHandle delegate = onBitmap.onSuccess(response);
                handle.setDelegate(delegate);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // The code is the HTTP status when Volley received a response, and 0 for failures
                // such as timeouts or no connection.
                RequestHandle delegate = onBitmap.onError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error), error.networkResponse == null ? 0 : error.networkResponse.statusCode);
                handle.setDelegate(delegate);
            }
        };
        ImageRequest request = new ImageRequest(url, listener, maxWidth, maxHeight, bitmapConfig, errorListener);
        // The request is set on the handle before it is queued, so the listeners never see a
        // handle without its request.
        handle.setRequest(request);
        requestQueue.add(request);
        return handle;
    }

    /**
     * Carries an app-level error code beside the message; requestString's error listener reads
     * that code in place of the HTTP status.
     */
    private static class ApiException extends VolleyError {
        private int errorCode;

        public ApiException() {
        }

        /**
         * Only this constructor sets errorCode; with the others it stays 0.
         */
        public ApiException(String detailMessage, int errorCode) {
            super(detailMessage);
            this.errorCode = errorCode;
        }

        public ApiException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public ApiException(Throwable throwable) {
            super(throwable);
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    @Override
    public HttpService.RequestHandle requestString(@NonNull String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<String> callback) {

        // An empty or null URL fails at once with a null message and code 0, and the caller gets
        // null instead of a handle.
        if (TextUtils.isEmpty(url)) {
            callback.onError(null, 0);
            return null;
        }

        // Signing runs over the original URL and the converted params, before the query is
        // appended, and the signature travels as a header.
        final Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);
        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);

        // The params go only into the query string, and the request is sent as a GET.
        String finalUrl = RequestManager.appendQuery(url, paramMap);
        Utf8StringRequest request = new Utf8StringRequest(finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg;
                int code;
                // ApiException comes only from Utf8StringRequest's content-type check, giving code
                // 200; other errors get the generic network message and the HTTP status, or 0.
                if (error instanceof ApiException) {
                    ApiException ae = (ApiException) error;
                    msg = error.getMessage();
                    code = ae.getErrorCode();
                } else {
                    msg = AppState.getInstance().getAppContext().getString(R.string.msg_network_error);
                    code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                }
                callback.onError(msg, code);
            }
        }) {
            // Returns the map that already holds the sign header, so the signature goes out with
            // the request and with any retry.
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headerMap;
            }
        };
        requestQueue.add(request);
        // The retry policy is set after the request is queued, and it replaces the request's
        // default policy.
        request.setRetryPolicy(new ApiRetryPolicy(headerMap));
        return new VolleyRequestHandle(request);
    }

    @Override
    public RequestHandle requestJson(String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<JSONObject> callback) {

        final Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);
        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);

        String finalUrl = RequestManager.appendQuery(url, paramMap);
        // With a null body, Volley's JsonObjectRequest sends a GET; the params are sent only in
        // the query.
        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(finalUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error message text is decoded as JSON by parseError to pull out the server's
                // code and message.
                parseError(error.getLocalizedMessage(), callback);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                return headerMap;
            }
        };
        request.setRetryPolicy(new ApiRetryPolicy(headerMap));
        requestQueue.add(request);
        return new VolleyRequestHandle(request);
    }

    @Override
    public <T> RequestHandle requestList(Class<? extends ListResultModel<T>> modelClass, String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<ListResultModel<T>> callback) {
        // A fresh map is made for null params so the timestamp can be added.
        if (params == null) {
            params = new HashMap<>();
        }
        // The current time in milliseconds goes into the signed params, so each call gets a
        // different query string and signature.
        params.put("ts", System.currentTimeMillis());

        final Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);

        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);

        String finalUrl = RequestManager.appendQuery(url, paramMap);

        Log.i(TAG_CLIENT, "getListModel: " + finalUrl);
        Log.i(TAG_CLIENT, "getListModel header: " + headerMap.get(SIGN_KEY));
        Log.i(TAG_CLIENT, "getListModel parmas: " + GsonProvider.getGson().toJson(paramMap));
        Log.i(TAG_CLIENT, "getListModel end: ");
        ListRequest<T> request = new ListRequest<T>(modelClass, 0, finalUrl, null, headerMap, new Response.Listener<ListResultModel<T>>() {
            @Override
            public void onResponse(ListResultModel<T> response) {
                Log.i(TAG_CLIENT, "getListModel Response: " + response.getData());
                // A nonzero "error" field makes the callback get onError first, and the same
                // response is then passed to onSuccess in every case.
                if (response.getError() != 0) {
                    Log.i(TAG_CLIENT, "getListModel Response error: " + response.getError());
                    callback.onError(response.getMessage(), response.getError());
                } else {
                    Log.i(TAG_CLIENT, "getListModel Response successful: ");
                }
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG_CLIENT, "getListModel Response: " + error.getMessage());
                parseError(error.getLocalizedMessage(), callback);
            }
        }) {
        };
        // Tagged with the URL before the query is added, so cancel(url) with the plain endpoint
        // reaches this request.
        request.setTag(url);
        requestQueue.add(request);
        return new VolleyRequestHandle(request);
    }

    /**
     * Names the generic list type so a list model class can be passed where ModelRequest expects a
     * class of T.
     */
    private static class ListRequest<T> extends ModelRequest<ListResultModel<T>> {

        public ListRequest(Class<? extends ListResultModel<T>> modelClass, int method, String url, Map<String, String> params, Map<String, String> headers, Response.Listener<ListResultModel<T>> listener, Response.ErrorListener errorListener) {
            super(modelClass, method, url, params, headers, listener, errorListener);
        }
    }

    @Override
    public <T> RequestHandle requestObject(Class<? extends T> modelClass, String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<? super T> callback) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("ts", System.currentTimeMillis());

        final Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);
        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);
        Log.d(TAG_CLIENT, "getModel url: " + url);
        // Method 0 is Volley's GET; params go into the query, and no params map is given, so
        // getParams returns null.
        ModelRequest<T> request = new ModelRequest<T>(modelClass, 0, RequestManager.appendQuery(url, paramMap), null, headerMap, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                callback.onSuccess(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                parseError(error.getLocalizedMessage(), callback);
            }
        });
        // As in requestList, the tag is the URL without its query.
        request.setTag(url);
        requestQueue.add(request);
        return new VolleyRequestHandle(request);
    }

    /**
     * Decodes a JSON response into modelClass with Gson. Any HTTP status of 400 or more, a
     * positive "error" code not listed as ignored, bad JSON or a null parse becomes a Volley
     * error. That error's message holds JSON with "error" and "message", which parseError
     * understands.
     */
    private static class ModelRequest<T> extends Request<T> {
        private Response.Listener<T> listener;
        private final Map<String, String> headers;
        private final Map<String, String> params;
        private Class<? extends T> modelClass;
        /**
         * Codes read from the "$$ignored-error" param; they are kept as strings and compared with
         * the decimal text of the response code.
         */
        private String[] ignoredErrors;

        public ModelRequest(Class<? extends T> modelClass, int method, String url, Map<String, String> params, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.listener = listener;
            this.headers = headers;
            this.params = params;
            this.modelClass = modelClass;
            // error codes listed under this key are not reported as failures
            if (params != null) {
                String ignored = params.get("$$ignored-error");
                if (ignored != null) {
                    // For example "1001,1002" becomes two entries; spaces are not trimmed, so
                    // "1001, 1002" would give " 1002", which never matches.
                    ignoredErrors = ignored.split(",");
                }
            }
            // Every ModelRequest gets the 60-second, three-retry policy, whatever the caller sets
            // later.
            ApiRetryPolicy retryPolicy = new ApiRetryPolicy(headers);
            this.setRetryPolicy(retryPolicy);
        }

        @Override
        public void cancel() {
            // Clearing the listener makes any response delivered after cancellation a no-op.
            super.cancel();
            listener = null;
        }


        @Override
        protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
            return params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {

            String json;
            try {
                // Uses the charset from Content-Type, or UTF-8 when none is given, and falls back
                // to the platform default if that name is not supported.
                json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                json = new String(response.data);
            }
            // Default error payload, with error -1 and the data-error text, used for bad JSON or a
            // null model; the status branch below overwrites both fields.
            String errorMessageInError = AppState.getInstance().getAppContext().getString(R.string.msg_data_error);
            JSONObject err = new JSONObject();
            try {
                err.putOpt("message", errorMessageInError);
                err.putOpt("error", -1);
            } catch (JSONException e) {
            }
            // For example a 408 gives {"error":408,"message":<timeout text>}, a 500 gives the
            // internal-server-error text, and other codes such as 404 give the data-error text.
            if (response.statusCode >= 400) { // 网络错误
                String message = null;
                switch (response.statusCode) {
                    case 408:
                        message = AppState.getInstance().getAppContext().getString(R.string.msg_net_timeout);
                        break;
                    case 500:
                        message = AppState.getInstance().getAppContext().getString(R.string.msg_internal_server_error);
                        break;
                    default:
                        message = AppState.getInstance().getAppContext().getString(R.string.msg_data_error);
                }
                try {
                    err.putOpt("error", response.statusCode);
                    err.putOpt("message", message);
                }
                catch (JSONException e) {
                }
                return Response.error(new VolleyError(err.toString()));
            }
            com.google.gson.Gson gson = GsonProvider.getGson();
            T rev = null;
            try {
                boolean error = false;
                JSONObject jsonObject = new JSONObject(json);
                // optInt returns 0 when "error" is missing or not numeric, so such bodies count as
                // success and go on to Gson.
                int errorCode = jsonObject.optInt("error");
                // Only positive codes count. With ignored list ["1001"], a code of 1001 is parsed
                // as a normal model, while 1003 still fails.
                if (errorCode > 0) {
                    error = true;
                    if (ignoredErrors != null) {
                        error = false;
                        if (errorCode > 0) {
                            if (!Arrays.asList(ignoredErrors).contains(""+errorCode)) error = true;
                        }
                    }
                }
                if (error) {
                    // For login errors a RuntimeException is thrown. Volley's dispatcher wraps it
                    // in a VolleyError whose message starts with the exception class name, so
                    // parseError must skip ahead to the first '{'.
                    boolean isLoginErr = ApiManager.needsLogin(errorCode);
                    if (isLoginErr) {
                        throw new RuntimeException(json);
                    } else {
                        // Other server errors pass the raw body on as the message, so the server's
                        // own "error" and "message" reach the callback.
                        return Response.error(new VolleyError(json));
                    }

                }
                // Gson maps the whole body, including its "error" field if the model declares one.
                rev = gson.fromJson(json, modelClass);
            }
            catch (JsonSyntaxException e) {
                // data error
                return Response.error(new VolleyError(err.toString()));
            }
            catch (JSONException e) {
                return Response.error(new VolleyError(err.toString()));
            }

            // An empty body parses to null and is reported as a data error, not passed to the
            // listener.
            if (rev == null) {
                return Response.error(new VolleyError(err.toString()));
            }
            // Success keeps the cache headers so the queue's file cache can store and reuse the
            // response.
            return Response.success(rev, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(T response) {
            // Marked delivered even when cancelled, so VolleyRequestHandle.isFinished can turn
            // true.
            markDelivered();
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }

    @Override
    public <T> RequestHandle requestTyped(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> modelClass, final ResponseCallback<? super T> callback) {
        Log.i(TAG_CLIENT, "sendData: \n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        // A null or unknown method name falls back to GET; matching is case-sensitive, so "POST"
        // also becomes GET.
        int vmethod = Request.Method.GET;
        if (method != null) {
            switch (method) {
                case "head":
                    vmethod = Request.Method.HEAD;
                    break;
                case "options":
                    vmethod = Request.Method.OPTIONS;
                    break;
                case "post":
                    vmethod = Request.Method.POST;
                    break;
                case "put":
                    vmethod = Request.Method.PUT;
                    break;
                case "delete":
                    vmethod = Request.Method.DELETE;
                    break;
                case "patch":
                    vmethod = Request.Method.PATCH;
                    break;
                default:
                    break;
            }
        }
        if (params == null) {
            params = new HashMap<>();
        }
        // The timestamp is added for every method, so it is signed and sent either in the query or
        // in the body.
        params.put("ts", System.currentTimeMillis());
        Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);
        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);
        String requestUrl = url;
        // GET, also for a null method, and DELETE send the params in the query.
        switch (vmethod) {
            // Only GET and DELETE put params in the query; other methods send them as a form body
            // through ModelRequest.getParams.
            case Request.Method.GET:// 拼参数
            case Request.Method.DELETE:
                requestUrl = RequestManager.appendQuery(url, paramMap);
                break;
            default:
        }
        // Body methods get a "ts" query value only when the URL has no '?': "/a" becomes
        // "/a?ts=<millis>", while "/a?x=1" is left as is. This value is not part of the signature.
        if (vmethod != Request.Method.GET && vmethod != Request.Method.DELETE) {
            if (requestUrl.indexOf('?')<0) {
                requestUrl = requestUrl + "?ts=" + System.currentTimeMillis();
            }
        }
        // Created before the request so the listeners below can attach the callback's follow-up
        // handle to it.
        final VolleyRequestHandle handle = new VolleyRequestHandle();
        // The same params are passed as strings to every method; GET and DELETE carry them in the
        // query as well.
        ModelRequest<T> request = new ModelRequest<T>(modelClass, vmethod, requestUrl, RequestManager.toStringParams(paramMap), headerMap, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    // A null callback is allowed; the request still runs and its result is
                    // dropped.
                    RequestHandle delegate = callback.onSuccess(response);
                    handle.setDelegate(delegate);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    RequestHandle delegate = parseError(error.getLocalizedMessage(), callback);
                    handle.setDelegate(delegate);
                }
            }
        });
        handle.setRequest(request);
        // Unlike requestList and requestObject, the tag is the final URL, with the query for GET
        // and DELETE, so cancel needs that exact string.
        request.setTag(requestUrl);
        requestQueue.add(request);
        return handle;
    }

    @Override
    public <T> RequestHandle requestEntity(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> modelClass, final ResponseCallback<? super T> callback) {
        Log.i(TAG_CLIENT, "sendData: \n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        // Starts as POST; "post" keeps it, and a null or unknown method name turns it into GET.
        int vmethod = Request.Method.POST; // by default

        if (params == null) {
            params = new HashMap<>();
        }
        params.put("ts", System.currentTimeMillis());

        Map<String, String> headerMap = RequestManager.buildParams(headers);
        Map<String, Object> paramMap = RequestManager.toJsonParams(params);

        // For DELETE, for an unknown name and for a null method, the params are added to the URL
        // before signing, so the signed URL already holds the query.
        if (method != null) {
            switch (method) {
                case "post":
                    break;
                case "put":
                    vmethod = Request.Method.PUT;
                    break;
                case "patch":
                    vmethod = Request.Method.PATCH;
                    break;
                case "options":
                    vmethod = Request.Method.OPTIONS;
                    break;
                case "head":
                    vmethod = Request.Method.HEAD;
                    break;
                case "delete":
                    url = RequestManager.appendQuery(url, paramMap);
                    vmethod = Request.Method.DELETE;
                    break;
                default:
                    url = RequestManager.appendQuery(url, paramMap);
                    vmethod = Request.Method.GET;
                    break;
            }
        } else {
            url = RequestManager.appendQuery(url, paramMap);
            vmethod = Request.Method.GET;
        }

        // 签名不参与传递参数
        String signature = CryptoUtil.getSignature(url, (vmethod != Request.Method.GET && vmethod != Request.Method.DELETE) ? new HashMap<String, Object>() : paramMap);
        // The signature computed just above covers the params only for GET and DELETE; body
        // methods are signed over the bare URL with an empty map.
        headerMap.put(SIGN_KEY, signature);
        Logger.info(TAG_CLIENT, "sendData:" + method + ":" + url + " |params=" + params);
        Log.i(TAG_CLIENT, "sendData: \n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        // Wired the same way as in requestTyped: the callback's returned handle becomes the
        // delegate.
        final VolleyRequestHandle handle = new VolleyRequestHandle();
        ModelRequest<T> request = new ModelRequest<T>(modelClass, vmethod, url, RequestManager.toStringParams(paramMap), headerMap, new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                if (callback != null) {
                    RequestHandle delegate = callback.onSuccess(response);
                    handle.setDelegate(delegate);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    RequestHandle delegate = parseError(error.getLocalizedMessage(), callback);
                    handle.setDelegate(delegate);
                }
            }
        });
        handle.setRequest(request);
        // The tag is the URL as it is sent, with the query for GET and DELETE.
        request.setTag(url);
        requestQueue.add(request);
        return handle;
    }

    @Override
    public void onRequestFinished(Request<Object> request) {
    }


    @Override
    public HttpResponse executeSync(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        Log.i(TAG_CLIENT, "sendData: \n url:" + url + "\nparams:" + params + "\nheaders:" + headers);
        // Only DELETE and an unknown non-null name add the "ts" param; a null method is sent as
        // GET with the params unchanged.
        int vmethod;
        if (method != null) {
            switch (method) {
                case "head":
                    vmethod = Request.Method.HEAD;
                    break;
                case "post":
                    vmethod = Request.Method.POST;
                    break;
                case "options":
                    vmethod = Request.Method.OPTIONS;
                    break;
                case "put":
                    vmethod = Request.Method.PUT;
                    break;
                case "patch":
                    vmethod = Request.Method.PATCH;
                    break;
                case "delete":
                    if (params == null) {
                        params = new HashMap<>();
                    }
                    params.put("ts", System.currentTimeMillis());
                    vmethod = Request.Method.DELETE;
                    break;
                default:
                    if (params == null) {
                        params = new HashMap<>();
                    }
                    params.put("ts", System.currentTimeMillis());
                    vmethod = Request.Method.GET;
                    break;
            }
        } else {
            vmethod = Request.Method.GET;
        }
        final Map<String, String> headerMap = RequestManager.buildParams(headers);
        final Map<String, Object> paramMap = RequestManager.toJsonParams(params);
        String signature = CryptoUtil.getSignature(url, paramMap);
        headerMap.put(SIGN_KEY, signature);
        // Body methods get a "_ts" query value when the URL has no '?'. GET and DELETE get the
        // signed params appended to the query instead.
        if (vmethod != Request.Method.GET && vmethod != Request.Method.DELETE) {
            if (url.indexOf('?')<0) {
                url = url + "?_ts=" + System.currentTimeMillis();
            }
        } else {
            // 拼参数
            url = RequestManager.appendQuery(url, paramMap);
        }
        try {
            // Acts only as a container for method, URL, headers, body and retry policy; the
            // network is called directly, so parseNetworkResponse and deliverResponse never run.
            Request<Object> request = new Request<Object>(vmethod, url, null) {
                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    return headerMap;
                }

                @Override
                protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
                    return RequestManager.toStringParams(paramMap);
                }

                @Override
                protected Response<Object> parseNetworkResponse(NetworkResponse response) {
                    return null;
                }

                @Override
                protected void deliverResponse(Object response) {

                }
            };
            request.setRetryPolicy(new ApiRetryPolicy(headerMap));
            // Blocks the calling thread until the response arrives or retries are used up, so it
            // must not be called on the main thread.
            NetworkResponse response = syncStack.performRequest(request);
            return new HttpResponse(response.statusCode, response.data, response.headers, response.notModified, response.networkTimeMs);
        } catch (VolleyError error) {
            // Volley failures become an HttpResponse built from the error; no exception reaches
            // the caller.
            return new HttpResponse(error);
        }
    }


    /**
     * Starts with a 60,000 ms timeout and allows 3 retries with backoff multiplier 2. Volley adds
     * timeout × 2 after each failure, so the timeouts run 60,000, 180,000, 540,000, then 1,620,000
     * ms.
     */
    public static class ApiRetryPolicy extends com.android.volley.DefaultRetryPolicy {
        /**
         * The default number of retries
         */
        public static final int DEFAULT_MAX_RETRIES = 3;

        /**
         * The default socket timeout in milliseconds
         */
        public static final int DEFAULT_TIMEOUT_MS = 60000;

        /**
         * Keeps the request's header map, sign included, so whoever holds the policy can read it
         * back.
         */
        private Map<String, String> headers;

        public ApiRetryPolicy(Map<String, String> headers) {
            super(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, 2f);
            this.headers = headers;
        }

        public Map<String, String> getHeaders() {
            return headers;
        }
    }

    /**
     * Links a Volley request to the handle that the success or error callback may return, so
     * callers can cancel or check both as one.
     */
    private static class VolleyRequestHandle implements HttpService.RequestHandle {
        private HttpService.RequestHandle delegate;
        private Request request;

        public VolleyRequestHandle(Request request) {
            this.request = request;
        }

        public VolleyRequestHandle() {
        }

        public void setRequest(Request request) {
            this.request = request;
        }

        @Override
        public void cancel() {
            // Cancels the callback's handle first, then the Volley request.
            if (delegate != null) {
                delegate.cancel();
            }
            request.cancel();
        }

        @Override
        public boolean isCancelled() {
            // True only when the request is cancelled and the delegate is absent or also
            // cancelled; a cancelled request with a live delegate gives false.
            return request.isCanceled()
                    &&
                    (
                            delegate != null && delegate.isCancelled()
                                    || delegate == null
                    )
                    ;
        }

        @Override
        public boolean isFinished() {
            // Finished once the request has delivered or been cancelled, and any delegate has
            // finished too; a delivered request whose delegate is still running gives false.
            return
                    (request.hasHadResponseDelivered() || isCancelled())
                            && (
                            delegate != null && delegate.isFinished()
                                    || delegate == null
                    )
                    ;
        }

        @Override
        public String getKey() {
            // Uses Volley's cache key for the request, which is based on its final URL.
            return request.getCacheKey();
        }

        @Override
        public void setDelegate(HttpService.RequestHandle delegate) {
            this.delegate = delegate;
        }
    }

    /**
     * Turns an error message into callback.onError. A null message gives (null, 0); JSON text
     * gives its "message" and "error" values; anything else gives the generic network message with
     * code 0.
     */
    private HttpService.RequestHandle parseError(String localizedMessage, ResponseCallback callback) {
        if (localizedMessage == null) {
            return callback.onError(null, 0);
        }
        // the JSON error body may follow a prefix in the message
        String str = localizedMessage.indexOf("{") > -1 ? localizedMessage.substring(localizedMessage.indexOf("{")) : localizedMessage;
        try {
            // For "java.lang.RuntimeException: {"error":401,"message":"m"}" the text from the
            // first '{' is parsed, and the callback gets ("m", 401); missing fields give "" and 0.
            JSONObject jo = new JSONObject(str);
            String errorMessage = jo.optString("message");
            int errorCode = jo.optInt("error");

            return callback.onError(errorMessage, errorCode);
        } catch (JSONException e) {
            // In this fallback the callback's returned handle is dropped and null is returned, so
            // no delegate is attached.
            e.printStackTrace();
            callback.onError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error), 0);
            return null;
        }
    }

    @Override
    public void cancel(String tag) {
        // Cancels only queued requests whose tag equals the given object; see each method for
        // which URL it uses as tag.
        requestQueue.cancelAll(tag);
    }

    @Override
    public void cancelAll() {
        // A second call only logs a warning, because the queue is already gone.
        if (requestQueue == null) {
            Logger.warn(TAG_CLIENT, "client is closed");
        } else {
            Logger.info(TAG_CLIENT, "close");
            // The listener is removed before stopping, so no finished-request events reach this
            // client during shutdown.
            requestQueue.removeRequestFinishedListener(this);
            // Stopping ends the dispatcher threads, and cancelAll then marks every pending request
            // cancelled, so no listener runs for them.
            requestQueue.stop();
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
            // After this, isIdle returns true and every method that adds to the queue has no queue
            // to use.
            requestQueue = null;
        }
    }

    /**
     * Reads a text response in its declared charset and rejects bodies whose Content-Type names
     * neither text nor JSON.
     */
    private static class Utf8StringRequest extends StringRequest {
        public Utf8StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        public Utf8StringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(url, listener, errorListener);
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // "application/json; charset=utf-8" passes, "image/png" fails with ApiException code
            // 200, and a missing header passes.
            String ctp = response.headers.get("Content-Type");
            if (!TextUtils.isEmpty(ctp) && !ctp.contains("text") && !ctp.contains("json")) {
                Logger.warn(TAG_CLIENT, "UTF8StringRequest:parseNetworkResponse: content type = " + ctp);
                return Response.error(new ApiException("Invalid response content type", 200));
            }
            String parsed;
            try {
                // Decodes in the declared charset or UTF-8, falling back to the platform default
                // if that charset is unsupported.
                parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
