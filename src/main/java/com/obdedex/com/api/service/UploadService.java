/*
 * Uploads local files, strings or byte arrays to an object-storage bucket through one shared OSS
 * client, and copies or checks objects there. ensureOssClient builds the client lazily from
 * temporary credentials fetched over HTTP from the STS endpoint. Each entry point resolves a
 * bucket with getBucket and an object key with parseKey, then hands off to the private upload
 * overloads. Those overloads can skip objects that already exist and confirm each put with a final
 * existence check. The AsyncTask subclasses run single uploads, batches and copies off the main
 * thread and throttle progress reports to one per half second. A 403 from the service drops the
 * client through clear, so the next call rebuilds it from fresh credentials.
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.sts.CredentialsModel;
import com.obdedex.com.api.model.sts.StsData;
import com.obdedex.com.api.model.sts.StsResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadService extends UploadManager {

    /**
     * Relative path that ApiUrl.buildUrl turns into the credential endpoint used by fetchSts2 and
     * fetchSts.
     */
    public static final String STS = "sts2/ram";
	/**
	 * Fallback buckets that getBucket uses only while mBucket is still null, before STS data has
	 * supplied a bucket.
	 */
	private static final String BUCKET = "obdedex";
	private static final String TEST_BUCKET = "maka-test";
	/**
	 * Filled from the STS response in ensureOssClient; once set, it overrides the bucket choice
	 * for every key.
	 */
	private String mBucket;
	private String mEndPoint;

	/**
	 * Created on the first getInstance call and shared by all the async tasks below.
	 */
	private static UploadService sInstance;

	/**
	 * Null until ensureOssClient builds a client, and null again after clear, which forces a
	 * rebuild on the next call.
	 */
	OSSClient mOSSClient;

	private UploadService(){

	}

	/**
	 * Fallback used when no STS data came back: builds the client on a fixed endpoint with a
	 * provider that has no fixed credentials, so each token request fetches them again.
	 */
	private void setup() {
		String testOssUrl = "https://oss-cn-beijing.aliyuncs.com";
        AppState.getInstance();

        Context context = AppState.getContext();
		OSSCredentialProvider credentialProvider = getCredentialProvider(null);
		mOSSClient = new OSSClient(context,
				testOssUrl, credentialProvider);
	}

	/**
	 * When stsData is given, its credentials are reused for every token the SDK asks for; when it
	 * is null, getStsData is called on every request.
	 */
	private OSSCredentialProvider getCredentialProvider(final StsData stsData) {
		return  new OSSFederationCredentialProvider() {
			@Override
			public OSSFederationToken getFederationToken() {
				// Stays null if the fetch fails, needs a login or returns no data, because any
				// Throwable is caught and only logged.
				OSSFederationToken ossFederationToken = null;


				try {
					StsData stsData1 = stsData;
					if (stsData1 == null) {
						stsData1 = getStsData();
					}
					if(stsData1 != null){
						CredentialsModel stsCore = stsData1.getToken().getCredentials();
						String ak = stsCore.getAccessKeyId();
						String sk = stsCore.getAccessKeySecret();
						String token = stsCore.getSecurityToken();
						String expiration = stsCore.getExpiration();
						Lg.d("Upload", "ak=" + ak + ", exp=" + expiration);
						ossFederationToken = new OSSFederationToken(ak,sk, token, expiration);
					}
				} catch (Throwable e) {
					Lg.e("UploadService", "getFederationToken", e);
				}

				return  ossFederationToken;
			}
		};
	}

	@Nullable
	private StsData getStsData() throws IOException, JSONException {
		StsData stsData = null;
		String stsJson = fetchSts2();

		JSONObject jsonObject = new JSONObject(stsJson);
		int errorCode = jsonObject.optInt("error");
		if (Api.needLogin(errorCode)) {
			Lg.e("UploadService","获取sts失败,需要重新登录");
			Api.getUserService().requestLogin(errorCode);
		} else {

			StsResultModel stsResult = new Gson().fromJson(stsJson, StsResultModel.class);
			if (stsResult != null) {
				stsData = stsResult.getData();
			}
		}
		return stsData;
	}

	/**
	 * Synchronized, so concurrent tasks cannot both build a client. If getStsData throws, the
	 * exception is logged, setup is not reached and null is returned, which every caller checks
	 * for.
	 */
	private synchronized OSSClient ensureOssClient() {
		if (mOSSClient != null) {
			return mOSSClient;
		}

		try {
			StsData stsData = getStsData();
			if(stsData != null){
				String host = stsData.getHost();
				// The endpoint and bucket both come from the STS response, so uploads go wherever
				// the server directs.
				mEndPoint = host;
				mBucket = stsData.getBucket();

				AppState.getInstance();
				Context context = AppState.getContext();
				OSSCredentialProvider credentialProvider = getCredentialProvider(stsData);
				mOSSClient = new OSSClient(context, host, credentialProvider);
			} else {
				setup();
			}
		} catch (Throwable e) {
			Lg.e("UploadService", "ensureOssClient", e);
		}
		return mOSSClient;
	}


	/**
	 * Accepts only status codes 200 to 299; any other status becomes an IOException that
	 * getStsData propagates.
	 */
	private String fetchSts2() throws IOException {
		HttpClient.HttpResponse response = Api.getHttpClient(null).sendData("get", ApiUrl.buildUrl(STS), null, null);
		if (response.statusCode < 300 && response.statusCode >= 200) {
			return response.getString();
		} else {
			throw new IOException("fetch Sts failed");
		}
	}

	@NonNull
	private String fetchSts() throws IOException {
		String urlStr = ApiUrl.buildUrl(STS);
		URL url = new URL(urlStr);
		HttpURLConnection urlConnection = WebUtil.getHttpURLConnection(url);
		urlConnection.setRequestMethod("GET");
		Map<String, String> exHeaders = HttpClientManager.getInstance().getExHeaders();
		for (Map.Entry<String, String> header : exHeaders.entrySet()) {
			urlConnection.setRequestProperty(header.getKey(), header.getValue());
		}
		urlConnection.setRequestProperty("accept", "*/*");

		InputStream inputStream = urlConnection.getInputStream();
		return IOUtils.readAsString(inputStream);
	}

	public static UploadService getInstance(){
		if(sInstance == null){
			sInstance = new UploadService();
		}
		return sInstance;
	}


    /**
     * Takes the raw key before parseKey strips the scheme and host, because the test check looks
     * for "://test." in the full URL. Example: with mBucket null, a key containing "://test." maps
     * to TEST_BUCKET, while "/img/a.png" maps to BUCKET.
     */
    private String getBucket(String key) {
		if (mBucket != null) {
			return mBucket;
		}
	    return key.contains("://test.") ? TEST_BUCKET : BUCKET;
    }

	/**
	 * A URL whose path is /dir/a.png yields the key dir/a.png; the plain path "/dir/a.png" yields
	 * the same; "dir/a.png" is returned unchanged.
	 */
	private String parseKey(String url) {
		String key;
		if (url.matches("http[s]?://.*")) {
			Uri u = Uri.parse(url);
			key = u.getPath().substring(1);
		} else {
			key = url.startsWith("/") ? url.substring(1) : url;
		}
		return key;
	}

	private boolean upload(String key, String filePath, String contentType, OSSProgressCallback<PutObjectRequest> progressCallback, boolean overwrite) {
		OSSClient ossClient = ensureOssClient();
		if (ossClient == null) {
			Lg.e("UploadService", "upload(String,String,String,OSSProgressCallback): ensureOssClient failed");
			return false;
		}
		String bucket = getBucket(key);
		// Must run after getBucket, which still needs the unparsed URL.
		key = parseKey(key);

		// With overwrite off, an existing object counts as success and nothing is sent; if the
		// existence check itself throws, the code falls through and uploads anyway.
		if (!overwrite) {
			try {
				if (ossClient.doesObjectExist(bucket, key)) {
					return true;
				}
			} catch (ClientException | ServiceException ignored) {
			}
		}

		PutObjectRequest put = new PutObjectRequest(bucket, key, filePath);
		// A null contentType sends no metadata at all. An empty string, as SingleUploadAsyncTask
		// passes, still attaches metadata and so still gets the cache header.
		if (contentType != null) {
			ObjectMetadata metadata = getObjectMetadata(contentType);
			put.setMetadata(metadata);
		}

		put.setProgressCallback(progressCallback);

		Lg.d("UploadService", "uploadFile:" + key + ", file=" + filePath + ", bucket=" + bucket);
		try {
			PutObjectResult result = ossClient.putObject(put);
			Lg.d("UploadService", "UploadSuccess");
			Lg.d("UploadService", "ETag:" + result.getETag());
			Lg.d("UploadService", "RequestId" + result.getRequestId());
		} catch (ClientException e) {
			// Client exceptions cover local failures such as network errors; service exceptions
			// additionally clear the client on a 403.
			onClientException(e);
			return false;
		} catch (ServiceException e) {
			onServerException(e);
			return false;
		}
		// A put counts as successful only if the object is visible afterwards; a failed check
		// returns false.
		try {
			return ossClient.doesObjectExist(bucket, key);
		} catch (ClientException | ServiceException ignored) {
		}
		return false;
	}

	private void onClientException(ClientException e) {
		// 本地异常如网络异常等
		e.printStackTrace();
		Lg.e("UploadService", "本地异常", e);
		CrashReport.postCatchedException(e);
	}

	/**
	 * Same flow as the file overload, but it uploads the bytes from memory, and the final
	 * existence check shares the try block with the put.
	 */
	private boolean upload(String key, byte[] data,String contentType, OSSProgressCallback<PutObjectRequest> progressCallback, boolean overwrite) {
		OSSClient ossClient = ensureOssClient();
		if (ossClient == null) {
			Lg.e("UploadService", "upload(String,byte[],String,OSSProgressCallback): ensureOssClient failed");
			return false;
		}

		String bucket = getBucket(key);
		key = parseKey(key);
        Lg.d("UploadService","uploadFile:"+key);

		if (!overwrite) {
			try {
				if (ossClient.doesObjectExist(bucket, key)) {
					return true;
				}
			} catch (ClientException | ServiceException ignored) {
			}
		}

        PutObjectRequest put = new PutObjectRequest(bucket, key, data);
	    if (contentType != null) {
	        ObjectMetadata metadata = getObjectMetadata(contentType);
		    put.setMetadata(metadata);
	    }

		put.setProgressCallback(progressCallback);

        try {
            PutObjectResult result = ossClient.putObject(put);
            Lg.d("UploadService","UploadSuccess");
            Lg.d("UploadService","ETag:"+result.getETag());
            Lg.d("UploadService","RequestId"+result.getRequestId());

	        return ossClient.doesObjectExist(bucket, key);
        } catch (ClientException e) {
	        onClientException(e);
        } catch (ServiceException e) {
	        onServerException(e);
        }
		return false;
	}

	/**
	 * A 403 calls clear, so the next ensureOssClient fetches new STS credentials instead of
	 * reusing the rejected ones.
	 */
	private void onServerException(ServiceException e) {
		// 服务异常
		CrashReport.postCatchedException(e);
		e.printStackTrace();
		if (e.getStatusCode() == 403) {
			clear();
		}
		Lg.e("RequestId", "服务异常", e);
	}

	@NonNull
    private ObjectMetadata getObjectMetadata(String contentType) {
        ObjectMetadata metadata = new ObjectMetadata();
        if (contentType != null) {
            metadata.setContentType(contentType);
        }
        metadata.setCacheControl("max-age=31536000");
        return metadata;
    }

    /**
     * Overwrite is off here, so an object that already exists is reported as a success without
     * being uploaded again. The returned task lets the caller cancel.
     */
    public HttpClient.Task uploadDataAsync(@NonNull String remoteUrl, @NonNull Object data, final OnUploadListener listener) {
	    SingleUploadAsyncTask task = new SingleUploadAsyncTask(remoteUrl, data, listener, false);
	    task.execute();
	    return task;
    }

    public HttpClient.Task uploadDataAsync(@NonNull String remoteUrl, @NonNull Object data, boolean overwrite, final OnUploadListener listener) {
        SingleUploadAsyncTask un = new SingleUploadAsyncTask(remoteUrl, data, listener, overwrite);
        un.execute();
        return un;
    }
	/**
	 * Uploads a single item and reports to an OnUploadListener. Progress is passed as a float
	 * percentage rather than a ProgressData.
	 */
	private class SingleUploadAsyncTask extends AsyncTask<String, Float, Boolean> implements HttpClient.Task {

		private boolean mFinished;
		private String remoteUrl;
		private OnUploadListener listener;
		private Object data;
		private boolean overwrite;

        SingleUploadAsyncTask(String remoteUrl, Object data, OnUploadListener listener, boolean overwrite) {
			this.remoteUrl = remoteUrl;
			this.listener = listener;
			this.data = data;
			this.overwrite = overwrite;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Empty rather than null, so upload still attaches metadata with the cache header.
			String contentType ="";
			return uploadData(remoteUrl,data,contentType, mProgressCallback, overwrite);
		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
		    if (listener != null) {
			    if (aBoolean != null && aBoolean) {
				    listener.onUploadSuccess(remoteUrl);
			    } else {
				    // The error path hands back the original data object with an empty message.
				    listener.onUploadError(remoteUrl, "", data);
			    }
			    mFinished = true;
		    }
		}
		private long mProgressChangeTime;
		/**
		 * Percent is computed in float: l=512 of l1=2048 gives 25.0. Because mProgressChangeTime
		 * starts at 0, the first callback always publishes, and later ones only after more than
		 * 500 ms.
		 */
		private final OSSProgressCallback<PutObjectRequest> mProgressCallback = new OSSProgressCallback<PutObjectRequest>() {
			@Override
			public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
				long currentTimeMillis = System.currentTimeMillis();
				if (mProgressChangeTime + 500 < currentTimeMillis) {
					float progress = (l * 100f) / (float) l1;
					publishProgress(progress);
					mProgressChangeTime = currentTimeMillis;
				}
			}
		};

		@Override
		protected void onProgressUpdate(Float... values) {
			// Runs on the main thread after publishProgress, as AsyncTask guarantees.
			if (listener != null && values.length > 0) {
				listener.onProgress(remoteUrl, values[0]);
			}
		}

        @Override
        public void cancel() {
            // Clearing the listener means any progress update that is still queued is dropped
            // instead of delivered.
            cancel(true);
            listener = null;
        }

        @Override
        public boolean isFinish() {
            return mFinished;
        }

        @Override
        public String getUrl() {
            return remoteUrl;
        }

        @Override
        public void next(HttpClient.Task task) {

        }

    }

    public interface OnUploadListener {
        /**
         * Called from AsyncTask main-thread hooks, so implementations may touch the UI directly.
         */
        void onUploadSuccess(String remoteUrl);
        void onUploadError(String remoteUrl, String message, Object data);
        void onProgress(String remoteUrl, float progress);
    }


	/**
	 * A String naming an existing file is uploaded as that file; any other String uploads its
	 * getBytes() content; a File goes by its absolute path; a byte[] goes directly. Any other type
	 * returns false without touching the client.
	 */
	public boolean uploadData(String url, Object data,String contentType, OSSProgressCallback<PutObjectRequest> progressCallback, boolean replace){
        boolean success = false;
        if(data instanceof String){
            String file = (String) data;
            if (IOUtils.fileExists(file)) {
                success = upload(url, file, contentType, progressCallback, replace);
            } else {
                success = upload(url, file.getBytes(), contentType, progressCallback, replace);
            }
        }else if(data instanceof File){
            success = upload(url, ((File)data).getAbsolutePath(), contentType, progressCallback, replace);
        }else if(data instanceof byte[]){
            byte[] dataArr = (byte[]) data;
            success = upload(url, dataArr, contentType, progressCallback, replace);
        }
        return success;
	}

	/**
	 * text takes priority over data, and both paths always overwrite. Because text goes through
	 * uploadData, a text that names an existing file uploads the file.
	 */
	public boolean uploadData(UploadParam param, OSSProgressCallback<PutObjectRequest> progressCallback) {
	    boolean success = false;
		if (param.text != null) {
	    	success = uploadData(param.name, param.text, param.mimeType, progressCallback, true);
	    } else if (param.data != null) {
	    	success = upload(param.name, param.data, param.mimeType, progressCallback, true);
	    } else {
	        Lg.e("UploadTask", "doInBackground: bad upload param");
	    }
		return success;
	}

	/**
	 * The callback receives the list of params that failed, which is empty when every upload
	 * succeeded. Cancellation reports a localized message with code 0 instead.
	 */
	public UploadAsyncTask upload(List<UploadParam> uploads, final HttpClient.Callback<List<UploadParam>> callback, final OnProgressListener progressListener){
        UploadAsyncTask un = new UploadAsyncTask() {
            @Override
            protected void onPostExecute(List<UploadParam> failed) {
                if (callback != null) {
                    callback.onResponse(failed);
                }
            }

            @Override
            protected void onCancelled() {
                if (callback != null) {
                    AppState.getInstance();
                    callback.onError(AppState.getContext().getString(R.string.msg_upload_cancelled), 0);
                }
            }

            @Override
            protected void onProgressUpdate(ProgressData... values) {
                if (progressListener != null) {
                    // Every publishProgress call in UploadAsyncTask passes exactly one object, so
                    // values[0] is always present.
                    progressListener.onProgress(this, values[0]);
                }
            }
        };

        un.start(uploads);
        return un;
    }

    public interface OnProgressListener {
        void onProgress(UploadAsyncTask upload, ProgressData data);
    }

    /**
     * Uploads a batch one item at a time in doInBackground and tracks a chained follow-up task set
     * through next.
     */
    public class UploadAsyncTask extends AsyncTask<UploadParam, ProgressData,List<UploadParam>> implements HttpClient.Task {

        private int mIndex;
        private final OSSProgressCallback<PutObjectRequest> mProgressCallback = new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                // 100*l is computed in long before dividing, so large byte counts do not overflow;
                // negative results are clamped to 0.
                int progress = (int) (100 * l / l1);
                if (progress < 0) {
                    progress = 0;
                }
                mProgressData.progress = progress;

                // Progress is stored on every callback but published only when more than 500 ms
                // have passed since the last publish.
                long currentTimeMillis = System.currentTimeMillis();
                if (currentTimeMillis - mProgressPubTime > 500) {
                    // 每0.5秒才刷新一次
                    publishProgress(mProgressData);
                    mProgressPubTime = currentTimeMillis;
                }
            }
        };

        private long mProgressPubTime;
        private HttpClient.Task mNextTask;
        /**
         * Entries are removed under this list's own lock; getUnUploads hands out the live list,
         * not a copy.
         */
        private final List<UploadParam> mUnUploads = new ArrayList<>();


        @Override
        protected List<UploadParam> doInBackground(UploadParam... params) {
            List<UploadParam> failedUploads = new ArrayList<>();

            // 通知一下传输进度
            mProgressData.total = params.length;
            mProgressData.current = null;
            mProgressData.index = 0;
            mProgressData.progress = 0;
            publishProgress(mProgressData);

            for (int i = 0; i < params.length; i++) {

                UploadParam param = params[i];
                boolean success = false;
                // The index is one-based: the first param reports index 1 of total.
                mIndex = i + 1;
                mProgressData.index = mIndex;
                mProgressData.current = param;

                if (param.text != null) {
                    success = uploadData(param.name, param.text, param.mimeType, mProgressCallback, true);
                } else if (param.data != null) {
                    success = upload(param.name, param.data, param.mimeType, mProgressCallback, true);
                } else {
                    Lg.e("UploadTask", "doInBackground: bad upload param");
                }

                Lg.i("UploadTask", (success ? "上传成功" : "上传失败") + ":" + param.name);

                if (!success) {
                    failedUploads.add(param);
                } else {
                    synchronized (mUnUploads) {
                        mUnUploads.remove(param);
                    }
                }

                // A fresh object with progress -1 marks the item as done, so the next item's
                // callbacks cannot overwrite it before the listener reads it.
                ProgressData data = new ProgressData();
                data.total = mProgressData.total;
                data.index = mProgressData.index;
                data.progress = -1;
                data.current = mProgressData.current;
                publishProgress(data);
            }
            return failedUploads;
        }

        /**
         * Copies the list into an array for the varargs execute. AsyncTask allows execute only
         * once per instance, so start must not be called twice.
         */
        public void start(List<UploadParam> params) {
            UploadParam[] paramArr = new UploadParam[params.size()];
            for (int i = 0; i < params.size(); i++) {
                paramArr[i] = params.get(i);
            }
            execute(paramArr);
        }

        private ProgressData mProgressData = new ProgressData();

        @Override
        public void cancel() {
            // The chained task is cancelled first, so cancelling the batch also stops the
            // follow-up.
            if(mNextTask != null){
                mNextTask.cancel();
            }
            cancel(true);
        }

        @Override
        public boolean isFinish() {
            // The batch counts as finished only when this task is FINISHED and any chained task
            // reports itself finished too.
            return (getStatus() == Status.FINISHED)
                    && (mNextTask == null ? true : mNextTask.isFinish());
        }

        @Override
        public String getUrl() {
            return mNextTask != null ? mNextTask.getUrl() : null;
        }

        @Override
        public void next(HttpClient.Task task) {
            mNextTask = task;
        }


        public List<UploadParam> getUnUploads() {
            return mUnUploads;
        }

    }


    /**
     * Source and destination buckets are resolved separately, so a copy can cross buckets while
     * mBucket is null. Failures are only printed and return false; unlike upload, a 403 here does
     * not clear the client.
     */
    public boolean copy(String src, String dst) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            Lg.e("UploadService", "upload(String,String,String,OSSProgressCallback): ensureOssClient failed");
            return false;
        }
        String bucket = getBucket(src);
        String remBucket = getBucket(dst);

        CopyObjectRequest copyObjectRequest = new CopyObjectRequest(bucket, parseKey(src),
                remBucket,parseKey(dst));
        try {
            ossClient.copyObject(copyObjectRequest);
            return true;
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Checks for the remote object, not a local file, using the same bucket and key rules as
     * upload. Any exception returns false, so false cannot tell a missing object from a failed
     * check.
     */
    public boolean fileExists(String localPath) {
        OSSClient ossClient = ensureOssClient();
        if (ossClient == null) {
            return false;
        }
        String bucket = getBucket(localPath);
        localPath = parseKey(localPath);
        try {
            return ossClient.doesObjectExist(bucket, localPath);
        } catch (ClientException e) {
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            // 服务异常
            e.printStackTrace();
        }
        return false;
    }

	/**
	 * The next ensureOssClient call rebuilds the client from fresh STS data.
	 */
	public void clear() {
		mOSSClient = null;
	}

	/**
	 * Copies each source key to its destination key from the first map passed in, using the shared
	 * UploadService. Progress reports the entry index and 1 for success or 0 for failure.
	 */
	public static class CopyAsyncTask extends AsyncTask<Map<String, String>, Integer, Map<String, String>> implements HttpClient.Task {
		private boolean mFinished;

		@Override
		protected Map<String, String> doInBackground(Map<String, String>... params) {
			Map<String, String> datas = params[0];
			// A LinkedHashMap keeps the failed pairs in the order they were tried.
			Map<String, String> failed = new LinkedHashMap<>();
			int index = 0;
			for (Map.Entry<String, String> entry : datas.entrySet()) {
				boolean success = UploadService.getInstance().copy(entry.getKey(), entry.getValue());
				if (!success) {
					failed.put(entry.getKey(), entry.getValue());
				}
				publishProgress(index++, success ? 1 : 0);
			}
			// Set on the background thread before the result is posted.
			mFinished = true;
			return failed;
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			super.onPostExecute(result);
		}

		@Override
		public void cancel() {
			super.cancel(true);
		}

		@Override
		public boolean isFinish() {
			return mFinished;
		}

		@Override
		public String getUrl() {
			return null;
		}

		@Override
		public void next(HttpClient.Task task) {

		}
	}


	/**
	 * total is the number of params in the batch. index is one-based, or 0 before the first item.
	 * progress holds a percentage, or -1 once an item has finished. current is null only in the
	 * starting report.
	 */
	public class ProgressData {
        public int total;
        public int index;
        public float progress;
        public UploadParam current;
    }

}
