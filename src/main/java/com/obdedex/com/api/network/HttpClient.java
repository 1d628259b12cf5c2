/*
 * Declares the contract for an HTTP client and the helper types it hands back. Asynchronous calls
 * take a URL, parameter and header maps, report through a Callback and return a Task, while the
 * blocking sendData returns an HttpResponse directly. HttpResponse holds status, raw body bytes,
 * headers and any error; it decodes the body to text using the charset named in Content-Type and
 * parses that text as JSON through the shared Gson instance. AbsTask lets tasks be chained so that
 * cancel and status queries are forwarded down the chain.
 */
package com.obdedex.com.api.network;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.util.log.Lg;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Http客户端接口
 */
public interface HttpClient {

    /**
     * Lowercase method names passed as the method argument of sendData.
     */
    String GET = "get";
    String POST = "post";
    String DELETE = "delete";
    String PUT = "put";
    String PATCH = "patch";
    String HEAD = "head";
    String OPTIONS = "options";

    /**
     * 参数中用于指定要忽略的错误码，多个错误码以逗号分隔
     */
    String KEY_IGNORED_ERROR = "$$ignored-error";

    void close();

    boolean isClosed();

    void cancel(String url);

    /**
     * Blocking form that returns the HttpResponse itself instead of a Task.
     */
    HttpResponse sendData(String method, String url, Map<String, Object> params, Map<String, Object> headers);

    Task getString(String url, Map<String, Object> params, Map<String, Object> headers, Callback<String> callback);

    Task getJSONObject(String url, Map<String, Object> params, Map<String, Object> headers, Callback<JSONObject> callback);

    Task getImage(String url, int maxWidth, int maxHeight, Callback<Bitmap> callback);

    <T> Task getModel(Class<? extends T> clazz, String url, Map<String, Object> params, Map<String, Object> headers, Callback<? super T> callback);

    <T> Task getListModel(Class<? extends ListResultModel<T>> clazz, String url, Map<String, Object> params, Map<String, Object> headers, Callback<ListResultModel<T>> callback);

    <T> Task sendData(String method, String url, Map<String, Object> params, Map<String, Object> headers, Class<? extends T> cls, Callback<? super T> callback);

    /**
     * Handle for a request; next() attaches a follow-up task so that cancel and status checks can
     * reach it.
     */
    interface Task {
        void cancel();
        boolean     isFinish();
        boolean     isCancelled();
        String      getUrl();
        void        next(Task task);
    }

    public class HttpResponse {

        public final byte[] data;
        public final Map<String, String> headers;
        public final boolean notModified;
        public final long networkTimeMs;
        public final int statusCode;
        /**
         * Not final: the Throwable constructor sets it and it may be reassigned later, and a
         * non-null value makes getString return null.
         */
        public Throwable error;
        /**
         * Caches the decoded body so repeated getString and getObject calls decode the bytes only
         * once.
         */
        private String mString;

        public HttpResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
            this.statusCode = statusCode;
            this.data = data;
            this.headers = headers;
            this.notModified = notModified;
            this.networkTimeMs = networkTimeMs;
        }

        /**
         * Error response with status 0 and no body or headers, so isSuccessful is false and
         * getString returns null.
         */
        public HttpResponse(Throwable e) {
            this(0, null, null, false, 0);
            this.error = e;
        }

        public String getString() {
            if(error != null || data == null) {
                return null;
            }

            if(mString != null) {
                return mString;
            }

            // Headers must be non-null whenever data is non-null, or this lookup throws.
            String contentType = headers.get("Content-Type");
            String charsetName = "UTF-8";

            // Only the parts after the first ';' are scanned: for "text/html; charset=GBK" the
            // second part trims and splits to ["charset","GBK"], giving GBK. A later charset
            // overrides an earlier one, and the key match is case-sensitive.
            if (contentType != null) {
                String params[] = contentType.split(";");
                for (int i = 1; i < params.length; i++) {
                    String pair[] = params[i].trim().split("=");
                    if (pair.length == 2) {
                        if (pair[0].equals("charset")) {
                            charsetName = pair[1];
                        }
                    }
                }
            }
            try {
                mString = new String(data, charsetName);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mString = new String(data);
            }
            return mString;
        }

        /**
         * Parses the decoded body into clazz. A parse exception is logged, and that case, a null
         * body or a JSON null all return defaultValue.
         */
        public <T> T getObject(Class<T> clazz, T defaultValue) {
            Gson gson = GsonUtil.getDefault();
            String s = getString();
            T r = null;
            try {
                r = gson.fromJson(s, clazz);
            }catch (Exception e) {
                Log.w("HttpClient$Response", "getObject(Class) error", e);
            }
            return r != null ? r : defaultValue;
        }

        /**
         * Same as the Class variant but for generic types, such as a List of models, that need a
         * TypeToken to keep their type arguments.
         */
        public <T> T getObject(TypeToken<T> clazz, T defaultValue) {
            Gson gson = GsonUtil.getDefault();
            String s = getString();
            T r = null;
            try {
                r = gson.fromJson(s, clazz.getType());
            }catch (Exception e) {
                Lg.w("HttpClient$Response", "getObject(TypeToken) error", e);
            }
            return r != null ? r : defaultValue;
        }

        /**
         * Only 2xx counts, so error responses with status 0 fail this check.
         */
        public boolean isSuccessful() {
            return statusCode >= 200 && statusCode < 300;
        }
    }

    /**
     * Either method may return a Task started from inside the callback, such as a dependent
     * request, so that the caller can chain it.
     */
    public interface Callback<Result> {
        Task onResponse(Result response);
        Task onError(String err, int stateCode);
    }

    /**
     * Task with no work of its own that forwards everything to the task attached by next(). With
     * nothing attached it reports finished and cancelled and has no URL.
     */
    public static abstract class AbsTask implements Task {

        private Task mNext;

        @Override
        public void cancel() {
            if(mNext != null) {
                mNext.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            // Status comes from the first attached task, whose own implementation decides; for
            // AbsTask links this recurses to the end of the chain.
            return mNext == null || mNext.isCancelled();
        }

        @Override
        public boolean isFinish() {
            return mNext == null || mNext.isFinish();
        }

        @Override
        public String getUrl() {
            return mNext != null ? mNext.getUrl() : null;
        }

        @Override
        public void next(Task task) {
            // Appends at the end: after next(B) then next(C), C goes to B.next instead of
            // replacing B.
            if(mNext != null) {
                mNext.next(task);
            }
            else {
                mNext = task;
            }
        }
    }

}
