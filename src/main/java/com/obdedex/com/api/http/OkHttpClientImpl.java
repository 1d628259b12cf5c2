/*
 * Runs the app's HTTP requests over one OkHttp client with 120-second connect, read and write
 * timeouts. Each asynchronous method builds a Call, mostly through buildCall, wraps it in an
 * OkHttpRequestHandle that it returns at once, and enqueues a CallbackAdapter subclass. That
 * subclass's parseResponse turns a status-200 body into a string, JSON object, Gson model, list
 * model or bitmap. Successes are posted to the handler created with this object, errors go through
 * deliverError on the main looper, and a handle returned by onError, or by onSuccess in
 * requestJson, becomes the request handle's delegate. executeSync runs the same kind of Call on
 * the caller's thread and returns an HttpResponse.
 */
package com.obdedex.com.api.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpClientImpl implements HttpService {
    /**
     * One client serves every request here, so the timeouts set in the constructor apply to all of
     * them and its connection pool is shared.
     */
    private final OkHttpClient client;
    private Gson gson = new Gson();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * success callbacks run on that thread, and construction throws on a thread without a Looper.
     */
    private Handler handler = new Handler();

    public OkHttpClientImpl(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each timeout covers one phase, so a call can take longer than 120 seconds in total, e.g.
        // a slow connect followed by a slow read.
        builder.connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS);
        client = builder.build();
    }

    /**
     * 设置证书
     *
     * @param certificates
     */
    public void addCertificates(OkHttpClient.Builder builder, InputStream... certificates) {
        // Reads each stream as an X.509 certificate into a fresh key store under the aliases "0",
        // "1", … in argument order, closing each stream after use. It then builds a TLS context
        // whose trust managers use only those certificates as anchors and installs its socket
        // factory on the given builder. Any exception is printed, and since installing the factory
        // is the last step, a failure leaves the builder as it was.
        try {

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty store; setCertificateEntry throws on a key store
            // that was never loaded.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // index++ yields the alias before incrementing, so the first stream gets "0" and
                // the third gets "2".
                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));
                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                }
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            // No key managers are passed, so the context presents no client certificate.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());

            builder.sslSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Header values are first converted to a String map by RequestManager.buildParams; each entry
     * is then added as one header line.
     */
    private void addHeaders(Request.Builder requestBuilder, Map<String, Object> headers) {
        Map<String, String> params = RequestManager.buildParams(headers);
        for (Map.Entry<String, String> param : params.entrySet()) {
            requestBuilder.addHeader(param.getKey(), param.getValue());
        }
    }

    @Override
    public RequestHandle requestString(String url, Map<String, Object> params, Map<String, Object> header, ResponseCallback<String> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(RequestManager.appendQuery(url, params));
        addHeaders(requestBuilder, header);
        Request request = requestBuilder.get().build();

        // The request that is enqueued comes from buildCall with method "get", which puts params
        // into the query string and adds the headers.
        Call call = buildCall("get", url, params, header);
        OkHttpRequestHandle requestHandle = new OkHttpRequestHandle(call);
        call.enqueue(new CallbackAdapter(requestHandle, callback) {
            @Override
            void parseResponse(Response response) throws IOException {
                try {
                    // The body is read to a string on OkHttp's callback thread before posting, so
                    // the posted Runnable only carries finished text; an IOException here becomes
                    // a data error with code 0.
                    final String text = response.body().string();
                    // Success goes through the outer handler on the constructing thread's Looper,
                    // while deliverError uses the adapter's main-looper handler; the two match
                    // when this object is built on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(text);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                }
            }
        });
        return requestHandle;
    }

    @Override
    public RequestHandle requestJson(String url, Map<String, Object> params, Map<String, Object> header, final ResponseCallback<JSONObject> callback) {
        // The handle is final here so the posted Runnable can attach the delegate returned by
        // onSuccess.
        Call call = buildCall("get", url, params, header);
        final OkHttpRequestHandle requestHandle = new OkHttpRequestHandle(call);
        call.enqueue(new CallbackAdapter(requestHandle, callback) {
            @Override
            void parseResponse(Response response) throws Exception {
                try {
                    // A body that is not a JSON object throws JSONException and is reported as a
                    // data error with code 0.
                    final JSONObject jsn = new JSONObject(response.body().string());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The follow-up handle returned by onSuccess is stored as this
                            // request's delegate.
                            RequestHandle delegate = callback.onSuccess(jsn);
                            requestHandle.setDelegate(delegate);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                }

            }
        });
        return requestHandle;
    }

    @Override
    public <T> RequestHandle requestObject(Class<? extends T> claxx, String url, Map<String, Object> params, Map<String, Object> headers, ResponseCallback<? super T> callback) {
        // Shorthand for requestTyped with method "get", so params go into the query string and the
        // body is parsed into claxx.
        return requestTyped("get", url, params, headers, claxx, callback);
    }

    @Override
    public <T> RequestHandle requestList(final Class<? extends ListResultModel<T>> claxx, String url, Map<String, Object> params, Map<String, Object> headers, final ResponseCallback<ListResultModel<T>> callback) {
        Call call = buildCall("get", url, params, headers);
        final OkHttpRequestHandle requestHandle = new OkHttpRequestHandle(call);
        // The codes to tolerate are read from params by RequestManager.getIgnoredErrors; a null
        // result means every positive error code fails the request.
        final String[] ignoredErrors = RequestManager.getIgnoredErrors(params);

        call.enqueue(new CallbackAdapter(requestHandle, callback) {
            @Override
            void parseResponse(Response response) throws Exception {
                // The body is read once as a string because it is parsed twice, first as a
                // JSONObject to check the error code and then by Gson into the model.
                final String body = response.body().string();
                final JSONObject jsn;
                int errorCode = 0;
                try {
                    jsn = new JSONObject(body);

                    // optInt gives 0 when the "error" field is absent, so responses without it
                    // count as success.
                    errorCode = jsn.optInt("error");
                    boolean isError;
                    if (ignoredErrors != null) {
                        // ignoredErrors may be in any order. The code is compared as decimal
                        // text, e.g. 1003 as "1003". Codes of 0 or less skip the search, and the
                        // non-negative MAX_VALUE never marks them as errors.
                        int posIgnoredError = errorCode > 0 ? Arrays.asList(ignoredErrors).indexOf(errorCode + "") : Integer.MAX_VALUE;
                        // Worked example with ignoredErrors {"1003"}: code 1003 finds index 0 and
                        // goes on to Gson parsing, code 1004 gets -1 and is an error, and code 0
                        // stays a success.
                        isError = errorCode > 0 && posIgnoredError < 0;
                    } else {
                        isError = errorCode > 0;
                    }
                    if (isError) {
                        // The server's "message" text, or an empty string when it is absent, goes
                        // to onError together with the server's code.
                        deliverError(jsn.optString("message"), errorCode);
                        return;
                    }
                    // Gson maps the full body onto the list model class; a mapping exception
                    // escapes the JSONException catch and is turned into a data error by
                    // onResponse.
                    final ListResultModel<T> result = gson.fromJson(body, claxx);
                    if (result == null) {
                        deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                        return;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                }
            }
        });
        return requestHandle;
    }

    @Override
    public RequestHandle loadBitmap(String imgUrl, int reqWidth, int reqHeight, final ResponseCallback<Bitmap> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(imgUrl);
        Request request = requestBuilder.get().build();
        // Built directly with client.newCall, not buildCall, so the image request carries no
        // headers and no query parameters.
        Call call = client.newCall(request);
        OkHttpRequestHandle requestHandle = new OkHttpRequestHandle(call);
        call.enqueue(new CallbackAdapter(requestHandle, callback) {
            @Override
            void parseResponse(Response response) throws Exception {
                try {
                    byte[] data;
                    // bytes() loads the whole image into memory before decoding.
                    data = response.body().bytes();
                    // decodeByteArray returns null for data it cannot decode, and that null is
                    // posted to onSuccess unchanged.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(bitmap);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // Running out of memory while reading or decoding a large image is reported
                    // with the image-too-large message instead of ending the process.
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_error_image_to_large), 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                }

            }
        });
        return requestHandle;
    }

    @Override
    public <T> RequestHandle requestTyped(String method, final String url, Map<String, Object> params, Map<String, Object> header, final Class<? extends T> clzConvert, final ResponseCallback<? super T> callback) {
        // Shared path for requestObject and RequestBuilder.execute; buildCall uses method to
        // choose a query-string GET or DELETE or a form-encoded body.
        Call call = buildCall(method, url, params, header);
        final OkHttpRequestHandle requestHandle = new OkHttpRequestHandle(call);
        final String[] ignoredErrors = RequestManager.getIgnoredErrors(params);

        call.enqueue(new CallbackAdapter(requestHandle, callback) {
            @Override
            void parseResponse(Response response) throws Exception {
                final String body = response.body().string();
                // Logs the request URL with the complete response body at debug level before any
                // parsing.
                Logger.debug("OKHttpClientImpl", url + ":response=" + body);
                final JSONObject jsn;
                int errorCode = 0;
                try {
                    jsn = new JSONObject(body);

                    // As in requestList, a missing "error" field reads as 0 and means success.
                    errorCode = jsn.optInt("error");
                    boolean isError;
                    if (ignoredErrors != null) {
                        // Codes listed in ignoredErrors, compared as decimal strings, let the body
                        // through to Gson even though they are positive.
                        int posIgnoredError = errorCode > 0 ? Arrays.asList(ignoredErrors).indexOf(errorCode + "") : Integer.MAX_VALUE;
                        isError = errorCode > 0 && posIgnoredError < 0;
                    } else {
                        isError = errorCode > 0;
                    }
                    if (isError) {
                        deliverError(jsn.optString("message"), errorCode);
                        return;
                    }

                    // Only JSONException is caught here. Anything Gson throws escapes to
                    // onResponse, where it is reported as a data error.
                    final T result = gson.fromJson(body, clzConvert);
                    // A null model is turned into the generic data error rather than being passed
                    // to onSuccess.
                    if (result == null) {
                        deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                        return;
                    }

                    // The result is posted to the outer handler, so onSuccess runs on the
                    // constructing thread's Looper.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
                }

            }
        });
        return requestHandle;
    }

    /**
     * Builds but does not start a Call; callers either enqueue it or execute it.
     */
    protected Call buildCall(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        Request.Builder requestBuilder = new Request.Builder();
        addHeaders(requestBuilder, headers);

        // The comparison is case-sensitive: null, empty, "get" and "delete" put params in the
        // query string. Any other value, e.g. "post" or "put", sends them as a form body under the
        // upper-cased method, so "post" becomes POST.
        if (!"get".equals(method)
                && !TextUtils.isEmpty(method)
                && !"delete".equals(method)) {
            requestBuilder.url(url);

            FormBody.Builder builder = new FormBody.Builder();

            for (Map.Entry<String, String> entry : RequestManager.toStringParams(params).entrySet()) {
                // addEncoded sends names and values exactly as given, without further
                // percent-encoding, so they must already be form-encoded.
                builder.addEncoded(entry.getKey(), entry.getValue());
            }

            FormBody body = builder.build();
            requestBuilder.method(method.toUpperCase(), body);
        } else {
            // Params are merged into the URL by RequestManager.appendQuery; a null or empty method
            // falls through to GET here.
            requestBuilder.url(RequestManager.appendQuery(url, params));
            if("delete".equals(method)) {
                requestBuilder.delete();
            } else {
                requestBuilder.get();
            }
        }
        Request request = requestBuilder.build();
        return client.newCall(request);
    }

    @Override
    public void cancel(String key) {
    }

    @Override
    public void cancelAll() {
    }

    @Override
    public boolean isIdle() {
        return false;
    }

    @Override
    public <T> RequestHandle requestEntity(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> clzConvert, ResponseCallback<? super T> callback) {
        return null;
    }

    @Override
    public HttpResponse executeSync(String method, String url, Map<String, Object> params, Map<String, Object> headers){
        Log.i("UkHttpClientImpl", "senddata null");
        // Blocks the calling thread until the response arrives, so it has to be called off the
        // main thread, where Android forbids network access.
        Call call = buildCall(method, url, params, headers);
        try {
            Response response =call.execute();
            Map<String,List<String>> map= response.headers().toMultimap();
            Map<String, String> headerMap = new LinkedHashMap<>();
            // Only the first value of each header name is kept, e.g. two Set-Cookie lines leave
            // just the first in headerMap.
            for(Map.Entry<String,List<String>> entry:map.entrySet()){
                List<String> value = entry.getValue();
                if(value.size() > 0){
                    headerMap.put(entry.getKey(),value.get(0));
                }
            }
            // Network time is the gap between OkHttp's request-sent and response-received
            // timestamps, in milliseconds.
            long mNetworkTimeMs = response.receivedResponseAtMillis() - response.sentRequestAtMillis();
            // The whole body is read into a byte array; the cached flag is true when OkHttp's
            // cache supplied or validated the response.
            return new HttpResponse(response.code(), response.body().bytes(),
                    headerMap, response.cacheResponse() != null, mNetworkTimeMs);
        }catch (Exception e){
            e.printStackTrace();
            // Every failure, including a network IOException from execute, is returned as an
            // HttpResponse wrapping the exception instead of being thrown.
            return new HttpResponse(e);
        }

    }
    /**
     * Base for the enqueued callbacks: it maps transport failures and non-200 statuses to onError,
     * hands status-200 responses to parseResponse, and routes every error through the main looper.
     */
    private static abstract class CallbackAdapter implements Callback {
        /**
         * Kept raw so subclasses can pass a String, JSONObject, model or Bitmap to onSuccess
         * without casts.
         */
        protected ResponseCallback callback;
        private OkHttpRequestHandle handle;
        private final Handler handler;

        public CallbackAdapter(OkHttpRequestHandle handle, ResponseCallback callback){
            this.handle = handle;
            this.callback = callback;
            // Bound to the main Looper whichever thread builds the adapter, so onError callbacks
            // always run on the main thread.
            this.handler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // responded is set before the cancel check, so the handle counts as answered even when
            // the result is dropped; a handle reporting cancellation receives no callback.
            handle.setResponded(true);
            if (handle.isCancelled()) {
                return;
            }
            // Transport failures such as timeouts or refused connections report the network-error
            // message with code 0.
            deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error), 0);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {

            handle.setResponded(true);
            if (handle.isCancelled()) {
                return;
            }

            int code = response.code();
            // Only exactly 200 is success; e.g. 204 and 404 get the network-error message with
            // their own code, while 503 gets the internal-server-error message with 503.
            if (code != 200) {
                if (code >= 400 && code < 500) {
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error), code);
                } else if (code >= 500) {
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_internal_server_error), code);
                } else {
                    deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_network_error), code);
                }

                return;
            }

            // Any exception escaping parseResponse is printed and reported to the callback as a
            // data error with code 0.
            try {// 获取 content 失败的情况
                parseResponse(response);
            } catch (Exception e) {
                e.printStackTrace();
                deliverError(AppState.getInstance().getAppContext().getString(R.string.msg_data_error), 0);
            }

        }

        /**
         * Whatever handle onError returns becomes the request's delegate in deliverError.
         */
        HttpService.RequestHandle toResult(String msg, int code) {
            return callback.onError(msg, code);
        }

        /**
         * Can be called from OkHttp's callback thread because the work is posted to the main
         * looper; the onError result is stored as the handle's delegate there.
         */
        void deliverError(final String msg, final int code) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    handle.setDelegate(toResult(msg, code));
                }
            });
        }

        /**
         * Runs on OkHttp's callback thread and only for status 200; implementations read the body,
         * then post success or call deliverError.
         */
        abstract void parseResponse(Response response) throws Exception;
    }

    /**
     * Ties an OkHttp Call to a DelegatingRequestHandle so cancelling the handle also cancels the
     * network call, and records whether OkHttp has answered.
     */
    private static class OkHttpRequestHandle extends DelegatingRequestHandle {
        private Call call;
        /**
         * Written on OkHttp's callback thread by CallbackAdapter and read through isFinished.
         */
        private boolean responded;

        public OkHttpRequestHandle(Call call){
            this.call = call;
        }

        @Override
        public void cancel() {
            call.cancel();
            super.cancel();
        }

        @Override
        public boolean isCancelled() {
            // Both the Call and the base handle must report cancellation; cancel() cancels the
            // Call first, then the base handle.
            return call.isCanceled() && super.isCancelled();
        }

        @Override
        public boolean isFinished() {
            // Finished only once OkHttp has delivered a response or failure and the base handle
            // also reports finished.
            return responded && super.isFinished();
        }

        @Override
        public String getKey(){
            // The key is the full request URL, including any query string buildCall appended, or
            // null when no Call is held.
            if(call != null){
                Request request = call.request();
                if(request != null){
                    HttpUrl url = request.url();
                    if(url != null){
                        return url.toString();
                    }
                }
            }
            return null;
        }

        public void setResponded(boolean responded) {
            this.responded = responded;
        }
    }
}
