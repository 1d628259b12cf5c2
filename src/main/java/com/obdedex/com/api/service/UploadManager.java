/*
 * Uploads local files, strings and byte arrays to an OSS object store and copies or checks objects
 * there, using temporary credentials fetched from an STS endpoint of the app's API. One lazily
 * built client is shared by every upload, copy and existence call. It is built from the STS reply,
 * which also supplies host and bucket, or else from a fallback endpoint whose provider fetches STS
 * data each time a token is needed; a 403 reply drops it so the next call rebuilds it. Blocking
 * work runs in AsyncTasks for single uploads, batches and copy lists, and each task reports
 * progress and results on the UI thread through callbacks. Uploads go through uploadObject, which
 * picks uploadFile or uploadBytes by data type; both skip objects that already exist unless
 * forced, and they check the object exists again after the put.
 */
package com.obdedex.com.api.service;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.CopyObjectRequest;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.Gson;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.model.sts.CredentialsModel;
import com.obdedex.com.api.model.sts.StsData;
import com.obdedex.com.api.model.sts.StsResultModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.NetworkUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传服务
 */
public class UploadManager {

    /**
     * Callbacks for one upload, called on the UI thread by SingleUploadTask; onError gets the
     * original source object as its data argument.
     */
    public interface UploadCallback {
        void onSuccess(String path);
        void onProgress(String path, float progress);
        /**
         * progress is a percentage from 0 to 100.
         */
        void onError(String path, String msg, Object data);
    }

    /**
     * Relative path that ApiUrls.getApiUrl turns into the full STS request URL.
     */
    public static final String STS_PATH = "sts2/ram";

    /**
     * Buckets used only while no STS reply has set the bucket field; getBucket picks between them
     * by URL.
     */
    private static final String TEST_BUCKET = "maka-test";
    private static final String DEFAULT_BUCKET = "obdedex";

    private static UploadManager instance;

    /**
     * Set only in ensureOssClient from a successful STS reply. They are never cleared, so
     * resetClient keeps them and a set bucket overrides the URL-based choice from then on.
     */
    private String bucket;
    private String host;

    /**
     * Instances come from getInstance.
     */
    protected UploadManager() {   // 防止外部创建
    }

    /**
     * Fallback used when no STS data could be read while the client was built. The null argument
     * makes the provider fetch STS data itself on each token request, and host and bucket stay as
     * they were.
     */
    private void initOssClient() {
        AppState.getInstance();
        Context context = AppState.getAppContext();
        OSSCredentialProvider credentialProvider = createCredentialProvider(null);
        ossClient = new OSSClient(context, "https://oss-cn-beijing.aliyuncs.com", credentialProvider);
    }

    /**
     * The SDK calls getFederationToken whenever it needs credentials. If stsData is given it is
     * reused every time; a null stsData means a fresh fetch per call.
     */
    private OSSCredentialProvider createCredentialProvider(final StsData stsData) {
        OSSCredentialProvider provider = new OSSFederationCredentialProvider() {
            @Override
            public OSSFederationToken getFederationToken() {
                try {
                    StsData data = stsData;
                    if (data == null) {
                        data = fetchStsData();
                    }
                    if (data == null) {
                        return null;
                    }
                    // A null token or credentials object throws here and lands in the catch below,
                    // so the SDK gets null instead of a token.
                    CredentialsModel credentials = data.getToken().getCredentials();
                    String ak = credentials.getAccessKeyId();
                    String sk = credentials.getAccessKeySecret();
                    String token = credentials.getSecurityToken();
                    String exp = credentials.getExpiration();
                    LogHelper.Logger.info("Upload", "ak=" + ak + ", exp=" + exp);
                    return new OSSFederationToken(ak, sk, token, exp);
                } catch (Throwable t) {
                    LogHelper.Logger.error("UploadService", "getFederationToken", t);
                }
                return null;
            }
        };
        return provider;
    }

    @Nullable
    private StsData fetchStsData() throws IOException, JSONException {
        String stsString = fetchStsJson();
        int error = new JSONObject(stsString).optInt("error");
        if (ApiManager.needsLogin(error)) {
            LogHelper.Logger.warn("UploadService", "获取sts失败,需要重新登录");
            ApiManager.getUserSession().requestLogin(error);
            return null;
        }
        Gson gson = new Gson();
        StsResultModel model = gson.fromJson(stsString, StsResultModel.class);
        if (model == null) {
            return null;
        }
        return model.getData();
    }


    /**
     * Sts请求,使用get方式
     */
    private String fetchStsJson() throws IOException{
        HttpService.HttpResponse response =  ApiManager.getRequest(null).executeSync("get",ApiUrls.getApiUrl(STS_PATH),null,null);
        // Only statuses 200 to 299 count as success; for example, 304 or 401 throw IOException.
        if (response.statusCode < 300 && response.statusCode >= 200) {
            return response.getText();
        }else{
            throw new IOException("fetch Sts failed");
        }

    }
    /**
     * 原来的Sts请求(未使用)
     */
    @NonNull
    private String fetchStsString() throws IOException {
        String url = ApiUrls.getApiUrl(STS_PATH);
        URL url1 = new URL(url);
        HttpURLConnection conn = NetworkUtils.openConnection(url1);
        conn.setRequestMethod("GET");
        Map<String, String> commonParams = RequestManager.getInstance().getCommonParams();
        for (Map.Entry<String, String> entry : commonParams.entrySet()) {
            conn.setRequestProperty(entry.getKey(), entry.getValue());
        }
        conn.setRequestProperty("accept", "*/*");
        InputStream inputStream = conn.getInputStream();
        return FileUtils.readStream(inputStream);
    }

    /**
     * Shared client; null means it must be built again. ensureOssClient, initOssClient and
     * resetClient write it.
     */
    OSSClient ossClient;
    /**
     * Builds the client under the instance lock, so concurrent tasks see one client. If
     * fetchStsData returns null (for example, when login is required), the fallback client is
     * used. If it throws, nothing is built and null is returned, and every caller then returns
     * false.
     */
    private synchronized OSSClient ensureOssClient() {
        if (ossClient != null) {
            return ossClient;
        }
        try {
            StsData stsData = fetchStsData();
            if (stsData != null) {
                host = stsData.getHost();
                bucket = stsData.getBucket();
                AppState.getInstance();
                ossClient = new OSSClient(AppState.getAppContext(),host, createCredentialProvider(stsData));
            } else {
                initOssClient();
            }
        } catch (Throwable e) {
            LogHelper.Logger.error("UploadService", "ensureOssClient", e);
        }
        return ossClient;
    }

    /**
     * Lazily creates the single instance that all tasks, including the static ObjectExistenceTask,
     * share.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * Precondition: uri is non-null. With no STS bucket, any path containing "://test." maps to
     * TEST_BUCKET and anything else, including a bare key such as "img/a.png", maps to
     * DEFAULT_BUCKET.
     */
    private String getBucket(String uri) {
        if (this.bucket != null) {
            return this.bucket;
        }
        return uri.contains("://test.") ? TEST_BUCKET : DEFAULT_BUCKET;
    }

    /**
     * For an http or https URL the key is the URL path without its leading slash, and any query is
     * dropped because getPath excludes it; a URL with path /img/a.png gives "img/a.png". Plain
     * paths lose one leading slash: "/img/a.png" and "img/a.png" both give "img/a.png".
     */
    private String getObjectKey(String path) {
        if (path.matches("http[s]?://.*")) {
            return Uri.parse(path).getPath().substring(1);
        }
        return path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * Returns true when the object already exists and force is false, or when the put succeeds and
     * a second check finds the object. Blocking; the path is the destination, and file is a local
     * file path.
     */
    private boolean uploadFile(String path, String file, String contentType, OSSProgressCallback<PutObjectRequest> callback, boolean force) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            LogHelper.Logger.warn("UploadService", "upload(String,String,String,OSSProgressCallback): ensureOssClient failed");
            return false;
        }

        boolean success = false;
        String bucket = getBucket(path);
        String objectKey = getObjectKey(path);
        // A failed existence check is ignored, so the upload is still tried.
        if (!force) {
            try {
                if (ossClient.doesObjectExist(bucket, objectKey)) {
                    HashMap<String, String> log = new HashMap<String, String>();
                    log.put("action", "log_message");
                    log.put("content", "资源:" + objectKey + "已经存在，直接返回true");
                    return true;
                }
            } catch (ClientException e) {
            } catch (ServiceException e) {
            }
        }

        // When contentType is null no metadata is set, so neither content type nor cache control
        // is sent.
        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, file);
        if (contentType != null) {
            ObjectMetadata metadata = buildMetadata(contentType);
            put.setMetadata(metadata);
        }
        put.setProgressCallback(callback);
        LogHelper.Logger.info("UploadService", "uploadFile:" + objectKey + ", file=" + file + ", bucket=" + bucket);
        try {
            PutObjectResult putResult = ossClient.putObject(put);
            LogHelper.Logger.info("UploadService", "UploadSuccess");
            LogHelper.Logger.info("UploadService", "ETag:" + putResult.getETag());
            LogHelper.Logger.info("UploadService", "RequestId" + putResult.getRequestId());
        } catch (ClientException e) {
            handleClientException(e);
            return success;
        } catch (ServiceException e) {
            handleServiceException(e);
            return success;
        }
        // A put that succeeded still returns false if this check cannot reach the service.
        try {
            // 最后检查一遍
            return ossClient.doesObjectExist(bucket, objectKey);
        } catch (ClientException e) {
        } catch (ServiceException e) {
        }
        return false;
    }

    /**
     * Errors on the client side, such as network faults, are logged and sent to the crash
     * reporter; the client is kept.
     */
    private void handleClientException(ClientException e) {
        e.printStackTrace();
        LogHelper.Logger.error("UploadService", "本地异常", e);
        CrashReport.postCatchedException(e);
    }

    /**
     * Same flow as uploadFile for in-memory data. Here the check after the put shares the put's
     * try block, so a failure in that check goes through the same handlers, including the 403
     * reset.
     */
    private boolean uploadBytes(String path, byte[] data, String contentType, OSSProgressCallback<PutObjectRequest> callback, boolean force) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            LogHelper.Logger.warn("UploadService", "upload(String,byte[],String,OSSProgressCallback): ensureOssClient failed");
            return false;
        }
        String objectKey = getObjectKey(path);
        String bucket = getBucket(path);
        boolean success = false;
        LogHelper.Logger.info("UploadService", "uploadFile:"+objectKey);
        if (!force) {
            try {
                if (ossClient.doesObjectExist(bucket, objectKey)) {
                    return true;
                }
            } catch (ClientException e) {
            } catch (ServiceException e) {
            }
        }

        PutObjectRequest put = new PutObjectRequest(bucket, objectKey, data);
        if (contentType != null) {
            ObjectMetadata metadata = buildMetadata(contentType);
            put.setMetadata(metadata);
        }
        put.setProgressCallback(callback);
        try {
            PutObjectResult putResult = ossClient.putObject(put);
            LogHelper.Logger.info("UploadService", "UploadSuccess");
            LogHelper.Logger.info("UploadService", "ETag:" + putResult.getETag());
            LogHelper.Logger.info("UploadService", "RequestId" + putResult.getRequestId());
            success = ossClient.doesObjectExist(bucket, objectKey);
        } catch (ClientException e) {
            handleClientException(e);
        } catch (ServiceException e) {
            handleServiceException(e);
        }
        return success;
    }

    /**
     * A 403 status drops the shared client, so the next call fetches STS data again and builds a
     * new client with fresh credentials.
     */
    private void handleServiceException(ServiceException e) {
        CrashReport.postCatchedException(e);
        e.printStackTrace();
        if (e.getStatusCode() == 403) {
            resetClient();
        }

        LogHelper.Logger.error("RequestId", "服务异常", e);
    }

    @NonNull
    private ObjectMetadata buildMetadata(String contentType) {
        ObjectMetadata metadata = new ObjectMetadata();
        if (contentType != null) {
            metadata.setContentType(contentType);
        }
        metadata.setCacheControl("max-age=31536000");
        return metadata;
    }


    /*
     * 支持以任意方式上传单个文件
     */
    public HttpService.RequestHandle upload2(String path, Object data, UploadCallback callback) {
        SingleUploadTask task = new SingleUploadTask(path, data, callback, false);
        task.execute();
        return task;
    }

    /**
     * Same as upload2, but with force true the object is uploaded even when it already exists.
     */
    public HttpService.RequestHandle upload3(String path, Object data,boolean force, UploadCallback callback) {
        SingleUploadTask task = new SingleUploadTask(path, data, callback, force);
        task.execute();
        return task;
    }

    /**
     * Raw AsyncTask: execute parameters are ignored, the result is a Boolean and progress values
     * are Float percentages.
     */
    private class SingleUploadTask extends AsyncTask implements HttpService.RequestHandle {
        private String path;
        private Object source;
        private UploadCallback callback;
        /**
         * Starts at 0, so the first progress event is always published.
         */
        private long lastPublishTime;
        /**
         * Set only by notifyResult after a callback has been called; a task cancelled before
         * completion stays unfinished.
         */
        private boolean finished;
        private boolean force;

        SingleUploadTask(String path, Object source, UploadCallback callback, boolean force) {
            this.path = path;
            this.callback = callback;
            this.source = source;
            this.force = force;
        }

        /**
         * 阻塞方法,不可在UI线程调用
         */
        protected Boolean uploadInBackground(String... params) {
            OSSProgressCallback<PutObjectRequest> progress = this.progressCallback;
            // An empty but non-null content type is passed, so metadata with cache control is
            // attached with an empty content type.
            return uploadObject(path, source, "", progress,force);
        }

        private final OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback() {

            public void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                long now = System.currentTimeMillis();
                // Limits updates to one per 500 ms. With lastPublishTime 1000, an event at 1400 is
                // dropped and one at 1501 is sent. 512 of 2048 bytes gives 25.0.
                if (lastPublishTime +500 < now) {
                    publishProgress(new Float[]{currentSize * 100f / totalSize});
                    lastPublishTime = now;
                }
            }

            @Override
            public void onProgress(Object o, long l, long l1) {
                onUploadProgress((PutObjectRequest)o, l, l1);
            }
        };
        @Override
        protected Object doInBackground(Object[] params) {
            return uploadInBackground();
        }

        @Override
        protected void onPostExecute(Object o) {
            notifyResult((Boolean) o);
        }

        protected void notifyResult(Boolean ret) {
            if (callback == null) {
                return;
            }
            if (ret != null && ret.booleanValue()) {
                callback.onSuccess(path);
            } else {
                // Failures carry an empty message and the original source so the caller can retry
                // with it.
                callback.onError(path, "", source);
            }
            finished = true;
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            notifyProgress((Float[])values);
        }

        /**
         * Only the first value, the latest percentage, is passed on.
         */
        protected void notifyProgress(Float... values) {
            if (callback == null) {
                return;
            }
            if (values.length > 0) {
                callback.onProgress(path, values[0]);
            }
        }

        @Override
        public void cancel() {
            cancel(true);
            callback = null;
        }

        @Override
        public void setDelegate(HttpService.RequestHandle security) {
        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public String getKey() {
            return path;
        }
    }

    /**
     * Blocking. A String naming an existing file uploads that file; any other String uploads its
     * bytes in the platform default charset. A File uploads from its absolute path, and a byte[]
     * uploads directly. Null or any other type returns false without network access.
     */
    public boolean uploadObject(String path,Object data, String contentType, OSSProgressCallback<PutObjectRequest> callback,boolean force) {
        boolean ret = false;
        if (data instanceof String) {
            String dataStr = (String)data;
            if (FileUtils.fileExists(dataStr)) {
                ret = uploadFile(path, dataStr, contentType, callback,force);
            } else {
                ret = uploadBytes(path, dataStr.getBytes(), contentType, callback,force);
            }
        } else if (data instanceof File) {
            ret = uploadFile(path, ((File)data).getAbsolutePath(), contentType, callback,force);
        } else if (data instanceof byte[]) {
            ret = uploadBytes(path, (byte[])data, contentType, callback,force);
        }
        return ret;
    }

    /**
     * Always forced. Text takes priority over data, and because text goes through uploadObject,
     * text naming an existing file uploads that file. A param with neither returns false.
     */
    public boolean uploadParam(UploadParam param, OSSProgressCallback<PutObjectRequest> callback) {
        boolean upload = false;
        if (param.text != null) {
            upload = uploadObject(param.name, param.text, param.mimeType, callback, true);
        } else if (param.data != null) {
            upload = uploadBytes(param.name, param.data, param.mimeType, callback, true);
        } else {
            LogHelper.Logger.warn("UploadTask", "doInBackground: bad upload param");
        }
        return upload;
    }

    /**
     * current is the 1-based index of the item in progress and total is the item count. percent is
     * 0 to 100 within the current item, 0 with a null param in the opening event, and -1 in the
     * event that marks an item as finished.
     */
    public class UploadProgress {
        public UploadParam param;
        public int current;
        public int total;
        public float percent;
    }

    public interface UploadProgressListener{
        public void onProgress(UploadTask task, UploadProgress progress);
    }

    /**
     * Uploads a list of UploadParams one after another on a single worker; the result is the list
     * of items that failed. An optional delegate handle is cancelled with this task and supplies
     * its key.
     */
    public class UploadTask extends AsyncTask implements HttpService.RequestHandle {
        private int currentIndex;
        private HttpService.RequestHandle delegate;
        /**
         * Changes the shared progress object and publishes that same instance, so a listener that
         * keeps it will see it change later.
         */
        private final OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback() {

            @Override
            public void onProgress(Object o, long l, long l1) {
                onUploadProgress((PutObjectRequest) o, l, l1);
            }

            public void onUploadProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Integer percentage in long arithmetic: 512 of 2048 gives 25. Negative results
                // are clamped to 0.
                int ret = (int) (currentSize * 100 / totalSize);
                if (ret < 0) {
                    ret = 0;
                }
                progress.percent = ret;
                // 限制频率
                long now = System.currentTimeMillis();
                if (now - lastPublishTime > 500) {
                    publishProgress(new UploadProgress[]{progress});
                    lastPublishTime = now;
                }
            }
        };

        /**
         * Shared across all items, so the 500 ms limit continues from one item to the next.
         */
        private long lastPublishTime;
        /**
         * 阻塞方法,在UI线程中勿直接调用
         */
        protected List<UploadParam> uploadAll(UploadParam... params) {
            List<UploadParam> errList = new ArrayList<UploadParam>();
            progress.total = params.length;
            progress.param = null;
            progress.current = 0;
            progress.percent = 0;
            publishProgress(new UploadProgress[]{progress});
            Object[] dataArr = params;
            int length = dataArr.length;

            int i = 0;
            while (i < length) {
                UploadParam param = (UploadParam) dataArr[i];
                currentIndex = i+1;
                progress.current = currentIndex;
                progress.param = param;
                boolean upload = uploadParam(param, this.progressCallback);
                LogHelper.Logger.error("UploadTask", (upload ? "上传成功" : "上传失败") + ":" + param.name);
                if (!upload) {
                    errList.add(param);
                } else {
                    // 成功后删除失败缓存
                    synchronized (failedParams) {
                        failedParams.remove(param);
                    }
                }

                // A new object carries the -1 marker so the next item's progress cannot overwrite
                // it before the UI thread reads it.
                UploadProgress eveProgress = new UploadProgress();
                eveProgress.total = progress.total;
                eveProgress.current = progress.current;
                eveProgress.percent = -1;
                eveProgress.param = progress.param;
                publishProgress(new UploadProgress[]{eveProgress});
                i++;
            }
            return errList;
        }

        /**
         * 上传列表中的所有项
         * @param list 上传参数
         */
        public void start(List<UploadParam> list) {
            UploadParam[] uploadParams = new UploadParam[list.size()];
            for (int i = 0; i< list.size(); i++) {
                uploadParams[i] = list.get(i);
            }
            this.execute(uploadParams);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadAll((UploadParam[]) objects);
        }

        /**
         * Reused for all progress events of the current item.
         */
        private UploadProgress progress = new UploadProgress();

        @Override
        public void cancel() {
            if (delegate != null) {
                delegate.cancel();
            }
            cancel(true);
        }

        @Override
        public boolean isFinished() {
            return getStatus() == Status.FINISHED && (delegate == null || delegate.isFinished());
        }

        @Override
        public String getKey() {
            if (delegate != null) {
                return delegate.getKey();
            } else {
                return null;
            }
        }

        @Override
        public void setDelegate(HttpService.RequestHandle security) {
            delegate = security;
        }

        private final List<UploadParam> failedParams = new ArrayList<UploadParam>();

        public List<UploadParam> getFailedParams() {
            return failedParams;
        }

    }

    /**
     * Starts at once. When it completes, callback.onSuccess gets the failed items, and an empty
     * list means every item uploaded. A cancel calls onError with a localized message and code 0.
     * The listener gets every progress event, including the -1 finished markers.
     */
    public UploadTask uploadBatch(final List<UploadParam> list, final HttpService.ResponseCallback<List<UploadParam>> callback, final UploadProgressListener listener) {
        UploadTask task = new UploadTask() {
            @Override
            protected void onPostExecute(Object o) {
                onComplete((List<UploadParam>)o);
            }

            @Override
            protected void onProgressUpdate(Object[] values) {
                onProgress((UploadProgress[])values);
            }

            protected void onComplete(List<UploadParam> list) {
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    AppState.getInstance();
                    callback.onError(AppState.getAppContext().getString(R.string.msg_upload_cancelled), 0);
                }
            }

            protected void onProgress(UploadProgress... progress) {
                if (listener != null) {
                    listener.onProgress(this, progress[0]);
                }
            }
        };
        task.start(list);
        return task;

    }

    /**
     * Takes one map from source paths to destination paths and copies each object. It returns the
     * entries whose copy failed, and for each entry it publishes progress as index followed by 1
     * for success or 0 for failure.
     */
    public static class ObjectExistenceTask extends AsyncTask implements HttpService.RequestHandle{

        private boolean finished;

        @Override
        protected Object doInBackground(Object[] objects) {
            return checkExistence((Map<String, String>[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((Map<String, String>)o);
        }


        protected Map<String, String> checkExistence(Map<String, String>... params) {
            // Only the first map is used. The LinkedHashMap keeps the failed entries in the order
            // they were tried.
            Map<String, String> requireObject = params[0];
            Map<String, String> map = new LinkedHashMap<String, String>();
            int index = 0;
            boolean check = false;
            for (Map.Entry<String, String> entry : requireObject.entrySet()) {
                check = UploadManager.getInstance().copyObject(entry.getKey(), entry.getValue());
                if (!check) {
                    map.put(entry.getKey(), entry.getValue());
                }
                publishProgress(new Integer[]{index, check ? 1 :0});
                index++;
            }
            finished = true;
            return map;
        }
        /**
         * Calls AsyncTask's default onPostExecute, which does nothing; a subclass overrides this
         * to get the failures.
         */
        protected void showResult(Map<String, String> map) {
            super.onPostExecute(map);
        }
        @Override
        public void cancel() {
            super.cancel(true);
        }

        @Override
        public void setDelegate(HttpService.RequestHandle security) {

        }

        @Override
        public boolean isFinished() {
            return finished;
        }

        @Override
        public String getKey() {
            return null;
        }
    }
    /**
     * Copies an object from one location to another.
     *
     * @param sourceObjectName
     *            The key of the source object to be copied from.
     * @param destObjectName
     *            The key of the destination object to be copied to.
     */
    public boolean copyObject(String sourceObjectName, String destObjectName) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            LogHelper.Logger.warn("UploadService", "upload(String,String,String,OSSProgressCallback): ensureOssClient failed");
            return false;
        }
        String sourceBucketName = getBucket(sourceObjectName);
        String destBucketName = getBucket(destObjectName);
        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(sourceBucketName, getObjectKey(sourceObjectName),
                destBucketName, getObjectKey(destObjectName));
        try {
            ossClient.copyObject(copyObjectRequest);
        } catch (ClientException e) {
            e.printStackTrace();
            return false;
        } catch (ServiceException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * The bucket is chosen from the full URL, before any scheme and host are stripped. Client or
     * service errors read as "does not exist".
     */
    public boolean doesObjectExist(String objectKey) {
        // Building the client here may block on the STS request, so call it off the UI thread. It
        // returns false when no client can be built.
        String key = getObjectKey(objectKey);
        OSSClient client = ensureOssClient();
        boolean exist = false;
        String bucket = getBucket(objectKey);
        if (client == null) {
            return false;
        }
        try {
            exist = client.doesObjectExist(bucket, key);
        } catch (ClientException e) {
            e.printStackTrace();
        } catch (ServiceException e) {
            e.printStackTrace();
        }
        return exist;
    }

    /**
     * Not synchronized. The next ensureOssClient builds a new client, while host and bucket keep
     * their earlier values.
     */
    public void resetClient() {
        ossClient = null;
    }
}
