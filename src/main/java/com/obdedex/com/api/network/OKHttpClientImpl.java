/*
 * Implements the HttpClient interface on OkHttp. Each request method builds a Request from a URL,
 * query or form parameters and headers, enqueues it asynchronously and at once returns an OKTask
 * wrapping the Call, so the caller can cancel it. Responses arrive on OkHttp's background thread
 * in an OkCallback, which drops cancelled tasks and non-200 codes and then hands the body to a
 * per-method dealResponse. That dealResponse parses the body into a string, JSON, a Gson model or
 * a Bitmap. Results and errors are posted back through Handlers so the caller's Callback runs on a
 * looper thread.
 */
package com.obdedex.com.api.network;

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
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OKHttpClientImpl implements HttpClient {

    /**
     * Shared by all requests; built once in the constructor with the timeouts and SSL setup, and
     * never replaced.
     */
    private final OkHttpClient mClient;
    private Gson mGson = new Gson();
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs
     * this client; success results are posted here, while OkCallback posts errors to its own
     * main-looper handler.
     */
    private Handler mHandler = new Handler();

    public OKHttpClientImpl(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Connect, read and write are each allowed 120 seconds, so a stalled request can take
        // minutes before onFailure fires.
        builder.connectTimeout(120, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                ;
        // SSL setup must run before build(), because the client takes its settings from the
        // builder when it is built.
        sslSetup(builder);
        mClient = builder.hostnameVerifier(WebUtil.HOSTNAME_VERIFIER).build();
    }

    private void sslSetup(OkHttpClient.Builder builder){
        try {
            // If the factory cannot be created, the error is only logged and the builder keeps
            // OkHttp's default socket factory.
            SSLSocketFactory socketFactory = WebUtil.getSSLSocketFactory();
            builder.sslSocketFactory(socketFactory);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            Lg.e("OKHttpClientImpl", "init sslContent error", e);
        }
    }
    /**
     * Builds a trust store holding only the given X.509 certificates and installs a TLS socket
     * factory that trusts them on the builder, so it must run before that builder is built. Each
     * stream is closed after it is parsed, and any exception is printed and leaves the builder's
     * socket factory as it was.
     */
    public void setCertificates(OkHttpClient.Builder builder, InputStream... certificates) {
        try{
            CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty keystore, so only the certificates added below
            // are trusted.
            keystore.load(null);
            int index = 0;
            for(InputStream certificate:certificates){
                // Aliases are the stream positions, e.g. three streams get "0", "1" and "2", so
                // each entry has its own alias.
                String certificateAlias = Integer.toString(index++);
                keystore.setCertificateEntry(certificateAlias, certificatefactory.generateCertificate(certificate));
                try {
                    if(certificate != null)
                        certificate.close();
                } catch (IOException e) {
                }
            }

            //Use it in okhttpclient
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keystore);
            // No key managers are passed, so this context presents no client certificate.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Values are turned into strings by HttpClientManager.buildHeaders and appended with
     * addHeader, which keeps any header of the same name already on the builder instead of
     * replacing it.
     */
    private void setHeaders(Request.Builder builder, Map<String, Object> headers) {
        Map<String, String> map = HttpClientManager.buildHeaders(headers);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Task handle returned to callers that ties AbsTask's state to the OkHttp Call, so cancelling
     * the task also cancels the network call.
     */
    private static class OKTask extends AbsTask {
        private Call mCall;
        /**
         * Set by OkCallback when OkHttp reports a failure or a response, before any callback is
         * dispatched.
         */
        private boolean mFinished;

        public OKTask(Call call) {
            mCall = call;
        }

        @Override
        public void cancel() {
            mCall.cancel();
            super.cancel();
        }

        @Override
        public boolean isCancelled() {
            // Reports cancelled only when both the Call and the base task say so.
            return mCall.isCanceled() && super.isCancelled();
        }

        @Override
        public boolean isFinish() {
            // Finished only when the network call has completed and the base task also reports
            // finished.
            return mFinished && super.isFinish();
        }

        @Override
        public String getUrl() {
            // Walks call, request and URL with null checks and returns null if any of them is
            // missing.
            String url = null;
            if(mCall != null) {
                Request request = mCall.request();
                if(request != null) {
                    HttpUrl httpUrl = request.url();
                    if(httpUrl != null) {
                        url = httpUrl.toString();
                    }
                }
            }
            return url;
        }

        public void setFinished(boolean finished) {
            mFinished = finished;
        }
    }

    @Override
    public Task getString(String url, Map<String, Object> params, Map<String, Object> headers, final Callback<String> callback) {
        Request.Builder builder = new Request.Builder();
        // Parameters go into the query string because this is a GET.
        builder.url(HttpClientManager.buildUrlWithQueryString(url, params));
        setHeaders(builder, headers);
        Request request = builder.get().build();
        Call call = mClient.newCall(request);
        final OKTask task = new OKTask(call);
        // OkCallback checks cancellation and the status code first, so dealResponse only runs for
        // a 200 response, on the OkHttp thread.
        okhttp3.Callback callback1 = new OkCallback(task, callback) {
            @Override
            void dealResponse(Response response) throws IOException {
                try {
                    // string() reads the whole body into memory on the background thread, so the
                    // handler only receives the finished string.
                    final String string = response.body().string();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(string);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read failure is reported as a data error with status 0, the code used for
                    // errors that are not HTTP statuses.
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    return;
                }
            }

        };
        // enqueue returns at once, so the task is returned before any response and the callbacks
        // always arrive later.
        call.enqueue(callback1);
        return task;
    }

    @Override
    public Task getJSONObject(String url, Map<String, Object> params, Map<String, Object> headers, final Callback<JSONObject> callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(HttpClientManager.buildUrlWithQueryString(url, params));
        setHeaders(builder, headers);
        Request request = builder.get().build();
        Call call = mClient.newCall(request);
        final OKTask task = new OKTask(call);
        okhttp3.Callback callback1 = new OkCallback(task, callback) {
            @Override
            void dealResponse(Response response) throws Exception {
                JSONObject data;
                try {
                    // Only a parse failure is caught here; an IOException while reading the body
                    // goes up to OkCallback.onResponse, which also reports it as a data error.
                    data = new JSONObject(response.body().string());
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    return;
                }
                final JSONObject finalData = data;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike getString, the Task the callback returns is chained onto this
                        // task, so a follow-up request can be linked to it.
                        Task nextTask = callback.onResponse(finalData);
                        task.next(nextTask);
                    }
                });
            }
        };
        call.enqueue(callback1);
        return task;
    }

    @Override
    public <T> Task getModel(Class<? extends T> clazz, String url, Map<String, Object> params, Map<String, Object> headers, Callback<? super T> callback) {
        // Delegates to sendData with method "get", so parameters go into the query string and the
        // response goes through the same error-code screening and Gson parsing.
        return sendData("get", url, params, headers, clazz, callback);
    }

    @Override
    public <T> Task getListModel(final Class<? extends ListResultModel<T>> clazz, String url, Map<String, Object> params, Map<String, Object> headers, final Callback<ListResultModel<T>> callback) {
        Request.Builder builder = new Request.Builder();
        builder.url(HttpClientManager.buildUrlWithQueryString(url, params));
        setHeaders(builder, headers);
        Request request = builder.get().build();
        Call call = mClient.newCall(request);
        final OKTask task = new OKTask(call);
        // Error codes taken from the params that should count as success; read before the call so
        // the anonymous callback can capture it.
        final String[] ignoredErrs = HttpClientManager.getIgnoredErrs(params);
        okhttp3.Callback callback1 = new OkCallback(task, callback) {
            @Override
            void dealResponse(Response response) throws Exception {
                String responseString = response.body().string();

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    return;
                }
                final ListResultModel<T> model;
                // A missing "error" field gives 0, which counts as success.
                int error = jsonObject.optInt("error");
                boolean hasError = false;
                if (error > 0) {
                    hasError = true;
                }
                // When an ignore list exists it alone decides: with ignoredErrs {"3"}, error 3 is
                // parsed as a model, while error 5 is reported with the server's "message" and
                // code 5.
                if (ignoredErrs != null) {
                    if (error > 0) {
                        if (Arrays.asList(ignoredErrs).contains("" + error)) {
                            hasError = false;
                        } else {
                            hasError = true;
                        }
                    } else {
                        hasError = false;
                    }
                }
                if (hasError) {
                    postError(jsonObject.optString("message"), error);
                } else {
                    // The whole response string is mapped onto clazz, so the model class must
                    // match the top-level JSON object.
                    model = mGson.fromJson(responseString, clazz);
                    if (model == null) {
                        postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(model);
                            }
                        });
                    }
                }
            }
        };
        call.enqueue(callback1);
        return task;
    }

    @Override
    public Task getImage(String url, int maxW, int maxH, final Callback<Bitmap> callback) {
        Request.Builder builder = new Request.Builder();
        // The URL is used as given, with no query parameters or headers added.
        builder.url(url);
        Request request = builder.get().build();
        Call call = mClient.newCall(request);
        final OKTask task = new OKTask(call);
        okhttp3.Callback callback1 = new OkCallback(task, callback) {
            @Override
            void dealResponse(Response response) throws Exception {
                try {
                    byte[] bytes = response.body().bytes();
                    // decodeByteArray returns null for data it cannot decode, and that null is
                    // passed to the callback as a normal response.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(bitmap);
                        }
                    });
                } catch (OutOfMemoryError e) {
                    // A body too large to decode is reported with its own message instead of
                    // ending the background thread.
                    postError(AppState.getInstance().getContext().getString(R.string.msg_error_image_to_large), 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                }
            }
        };
        call.enqueue(callback1);
        return task;
    }

    @Override
    public HttpResponse sendData(String method, String url, Map<String, Object> params, Map<String, Object> headers) {
        Log.i("VolleyHttpClient", "senddata null");
        return null;
    }

    @Override
    public <T> Task sendData(String method, final String url, Map<String, Object> params, Map<String, Object> headers, final Class<? extends T> clazz, final Callback<? super T> callback) {
        Request.Builder builder = new Request.Builder();
        setHeaders(builder, headers);
        // A null or empty method is treated as GET; any other value, such as "post" or "put", is
        // upper-cased and sent with a form body.
        if ("get".equals(method) || TextUtils.isEmpty(method)) {
            builder.url(HttpClientManager.buildUrlWithQueryString(url, params));
            builder.get();
        } else {
            builder.url(url);
            FormBody.Builder body = new FormBody.Builder();
            // addEncoded takes keys and values as already percent-encoded, so they are added
            // exactly as HttpClientManager.buildParams returns them.
            Map<String, String> map = HttpClientManager.buildParams(params);
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                body.addEncoded(entry.getKey(), entry.getValue());
            }
            RequestBody requestBody = body.build();
            builder.method(method.toUpperCase(), requestBody);
        }
        Request request = builder.build();
        Call call = mClient.newCall(request);
        final OKTask task = new OKTask(call);
        final String[] ignoredErrs = HttpClientManager.getIgnoredErrs(params);
        okhttp3.Callback callback1 = new OkCallback(task, callback) {

            @Override
            void dealResponse(Response response) throws Exception {
                String responseString = response.body().string();
                // Logs the URL with the full response body at debug level.
                Lg.d("OKHttpClientImpl", url + ":response=" + responseString);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    return;
                }
                final T model;
                // Same screening as in getListModel: a positive code is an error unless the ignore
                // list from the params names it.
                int error = jsonObject.optInt("error");
                boolean hasError = false;
                if (error > 0) {
                    hasError = true;
                }
                if (ignoredErrs != null) {
                    if (error > 0) {
                        if (Arrays.asList(ignoredErrs).contains("" + error)) {
                            hasError = false;
                        } else {
                            hasError = true;
                        }
                    } else {
                        hasError = false;
                    }
                }
                if (hasError) {
                    postError(jsonObject.optString("message"), error);
                } else {
                    // A null model is reported as a data error rather than passed to the callback.
                    model = mGson.fromJson(responseString, clazz);
                    if (model == null) {
                        postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onResponse(model);
                            }
                        });
                    }
                }
            }
        };
        call.enqueue(callback1);
        return task;
    }

    @Override
    public void close() {

    }

    @Override
    public boolean isClosed() {
        return false;
    }

    /**
     * Base callback shared by every request method. It marks the task finished, drops results for
     * cancelled tasks, maps HTTP status codes to localized error messages and passes 200 responses
     * to dealResponse. Errors are posted on the main looper, and the Task returned by onError is
     * chained onto the OKTask.
     */
    private abstract static class OkCallback implements okhttp3.Callback {
        private final Handler mHandler;
        private OKTask mOKTask;

        protected Callback mCallback;

        public OkCallback(OKTask okTask, Callback callback) {
            mOKTask = okTask;
            mCallback = callback;
            // Bound to the main looper explicitly, so errors reach the UI thread whichever thread
            // built the client.
            mHandler = new Handler(Looper.getMainLooper());
        }

        @Override
        public void onFailure(Call call, IOException e) {
            // Marked finished before the cancel check, so a cancelled task still ends up finished.
            mOKTask.setFinished(true);
            if (!mOKTask.isCancelled()) {
                postError(AppState.getInstance().getContext().getString(R.string.msg_network_error), 0);
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            mOKTask.setFinished(true);
            if (mOKTask.isCancelled()) {
                return;
            }
            int statusCode = response.code();
            // Only 200 counts as success; 201 or 204 falls to the last branch and is reported as a
            // network error with that code, 404 becomes a network error and 503 an internal server
            // error.
            if (statusCode != 200) {
                if (statusCode >= 400 && statusCode < 500) {
                    postError(AppState.getInstance().getContext().getString(R.string.msg_network_error), statusCode);
                } else if (statusCode > 500) {
                    postError(AppState.getInstance().getContext().getString(R.string.msg_internal_server_error), statusCode);
                } else {
                    postError(AppState.getInstance().getContext().getString(R.string.msg_network_error), statusCode);
                }
            } else {
                try {
                    dealResponse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    postError(AppState.getInstance().getContext().getString(R.string.msg_data_error), 0);
                }
            }
        }

        abstract void dealResponse(Response response) throws Exception;

        /**
         * Returns whatever Task the caller's onError produces, which may be a follow-up request.
         */
        Task error(String rawMessage, int statusCode) {
            return mCallback.onError(rawMessage, statusCode);
        }

        void postError(final String rawMessage, final int statusCode) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The error callback runs on the main thread, and its returned Task is passed
                    // to next, in the same way as getJSONObject's success path.
                    mOKTask.next(error(rawMessage, statusCode));
                }
            });
        }
    }

    @Override
    public void cancel(String url) {

    }
}
