/*
 * Drives publishing a post from the screen's TrendPostModel. submit picks a route: images are
 * uploaded on a background AsyncTask and given remote URLs, a linked project first waits for its
 * uploader to finish, and post finally sends toMap's parameters to the trend endpoint. Results
 * flow back through the TrendPostView callbacks. The canceled flag and pendingRequest are shared
 * by post, cancel and the upload task, so that a cancel stops a queued post and hides a late
 * success. saveState and restoreState keep the model when the host is recreated.
 */
package com.obdedex.com.trend.post;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.imagecrop.BitmapLoader;
import com.obdedex.com.editor.projectsync.ProjectSyncManager;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.trend.model.TrendImageModel;
import com.obdedex.com.trend.model.TrendPostModel;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布动态逻辑，具体逻辑如下：
 * 1、先上传所有的图片，上传完成后，再发布
 */
@SuppressWarnings("unchecked")
public class TrendPostPresenter {

    /**
     * Relative path of the trend endpoint, passed to ApiUrls.buildFormattedUrl.
     */
    public static final String  TREND_PATH          = "api/trend";
    
    private static final String TAG 				= "TrendPostPresenter";
    private static final String KEY_MODEL 			= "trend_post_model";
    
    private TrendPostModel trendPostModel;
    private Context context;
    private TrendPostView view;
    private Handler handler = new Handler();
    
    /**
     * Handle of the request in flight, kept so cancel can abort it; either response callback
     * clears it.
     */
    private HttpService.RequestHandle pendingRequest;
    /**
     * Set by cancel() so that an image upload finishing afterwards posts nothing and a success
     * response still arriving afterwards is ignored.
     */
    private boolean canceled;
    
    public interface TrendPostView {
        void onPostStart();
        void showProgressDialog(int progress,DialogInterface.OnCancelListener listener);
        void onPostSuccess(Map<String, Object> params);
        void onImageProgress(TrendImageModel trendImageModel, int progress, int index);
        void showError(String message);
        void showUnuploadedImages(List<TrendImageModel> imageModels);
    }
    
    public TrendPostPresenter(Context context, TrendPostView view) {
        this.context = context;
        this.view = view;
        
        this.trendPostModel = new TrendPostModel();
    }
    
    public void onStart() {
    	
    }

    public void onStop() {
    }
    
    public void saveState(Bundle outState) {
    	outState.putParcelable(KEY_MODEL, trendPostModel);
    }

    /**
     * Keeps the current model when the bundle holds none and otherwise falls back to a fresh one,
     * so trendPostModel is never null afterwards.
     */
    public void restoreState(Bundle savedInstanceState) {
    	TrendPostModel model = savedInstanceState.getParcelable(KEY_MODEL);
    	if(model != null) {
    		trendPostModel = model;
    	}
    	if(trendPostModel == null) {
    		LogHelper.Logger.warn(TAG, "restoreState: model is null");
    		trendPostModel = new TrendPostModel();
    	}
    }
    
    /**
     * 获取动态发布模型
     * 
     * @return
     */
    public TrendPostModel getTrendPostModel() {
        return trendPostModel;
    }

    /**
     * 清空动态内容
     */
    public void clearContent() {
        // Drops only the project and images; text, location, topics and privacy are kept.
        trendPostModel.setProjectModel(null);
        trendPostModel.getTrendImageModels().clear();
        
        onStart();
    }
    
    /**
     * Resets canceled first, so an earlier cancel does not block this run. With no images and
     * postWhenDone true, it posts at once.
     */
    public void uploadImages(boolean postWhenDone) {
        ArrayList<TrendImageModel> imageModels = trendPostModel.getTrendImageModels();
        canceled = false;
        if(imageModels.size() > 0) {
            // The task gets the model's own list, so the URLs it sets land directly in the model
            // that post later serializes.
            new ImageUploadTask(imageModels, postWhenDone).execute();
        } else {
            if(postWhenDone) {
                post();
            }
        }
    }
    
    /**
     * Runs on the main thread after the upload ends, so a cancel made during the upload suppresses
     * the post.
     */
    private void postWhenUploaded(boolean need) {
    	if(need && !canceled) {
    		post();
    	}
    }

    private void showFailedImages(List<TrendImageModel> failedImageList) {
    	view.showUnuploadedImages(failedImageList);
    }
    
    /**
     * Stops posting while any image lacks a remote URL, which would otherwise make toMap throw.
     */
    private boolean validate() {
        if(trendPostModel.getTrendImageModels() != null) {
            for(TrendImageModel tm : trendPostModel.getTrendImageModels()) {
                if(TextUtils.isEmpty(tm.getUrl())) {
                    view.showError("图片未上传完");
                    return false;
                }
            }
        } else if(trendPostModel.getProjectModel() == null 
                && TextUtils.isEmpty(trendPostModel.getContent())) {
            view.showError("内容不能为空");
            return false;
        }
        
        return true;
    }
    
    /**
     * Rejects a post with no project, no images and no text. Otherwise a project takes the project
     * route, and anything else goes through image upload with postWhenDone set.
     */
    public void submit() {
        view.onPostStart();
        ProjectModel projectModel = trendPostModel.getProjectModel();
        List<TrendImageModel> imageList = trendPostModel.getTrendImageModels();
        if(projectModel == null && imageList.size() == 0 && TextUtils.isEmpty(trendPostModel.getContent())) {
            view.showError("请输入内容");
            return;
        }
    	if(projectModel != null) {
    		// 查询本地的手帐
    		ProjectModel localProject = ApiManager.getLocalService().findByLocalId(projectModel.getLocalId());
        	
    		// 找到上传对象
    		final ProjectUploader uploader = ProjectSyncManager.getInstance().getUploader(localProject);
    		// When the local copy has no uploader, post runs immediately without waiting.
    		if(uploader != null) {
    			// 上传完成后发布
    			renderProject(uploader);
        	} else {
	    		// 直接发布
	    		post();
        	}
    	} else {
    		// 上传图片后发布
    		uploadImages(true);
    	}
    }
   
    /**
     * 等待手帐上传完成后发布
     * 
     * @param uploader
     */
    protected void renderProject(final ProjectUploader uploader) {
		// Progress -1 opens the dialog without a value. Cancelling it detaches both callbacks, so
		// a later completion posts nothing.
		view.showProgressDialog(-1,new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				uploader.setOnComplete(null);
				uploader.setListener(null);
			}
		});
		uploader.setOnComplete(new Runnable() {

			@Override
			public void run() {
				// Only result code 0 leads to posting; any other code shows an error instead.
				if(uploader.getResultCode() == 0) {
		    		post();
				} else {
					if(view != null) {
						view.showError("手帐上传失败");
					}
				}
			}
		});
		uploader.setListener(new ProjectUploader.UploadListener() {
			
			@Override
			public void onStep(ProjectUploader src, int step) {
			}
			
			@Override
			public void onProgress2(ProjectUploader src, String name, float p) {
				if(view != null) {
					// The p argument is replaced by the uploader's overall progress, which is
					// multiplied by 100 and truncated to an int.
					p = src.getProgress();
                    view.showProgressDialog((int) ( 100 * p), null);
				}
			}
			
			@Override
			public void onFailed(ProjectUploader src, int step, Throwable tr) {
			}
		});
    }
    
    /**
     * 发布动态
     */
    public void post() {
        // Validates first so that toMap is never reached with images that lack URLs.
        if(!validate()) {
            return;
        }
        final Map<String, Object> params = getTrendPostModel().toMap(); 
        
        // Clears any earlier cancel; a cancel made after this point still hides the response.
        canceled = false;
        view.onPostStart();

        pendingRequest = ApiManager.getDefaultRequest().requestTyped("post",
                ApiUrls.buildFormattedUrl(null, TREND_PATH), params, null, ResultModel.class,
                new HttpService.ResponseCallback<ResultModel>() {

                    @Override
                    public HttpService.RequestHandle onError(String message, int code) {
                        pendingRequest = null;
                        view.showError(message);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel response) {
                        pendingRequest = null;
                        if (canceled) {
                            return null;
                        }
                        // Only code 200 in the response body counts as success; any other code
                        // shows the server's message.
                        if (response.getCode() == 200) {
                            view.onPostSuccess(params);
                        } else {
                            view.showError(response.getMessage());
                            System.out.println("####onResponse" + response.getMessage());
                        }
                        return null;
                    }
                }
                );
    }
    
    /**
     * 取消上传动态
     */
    public void cancel() {
        // Aborts the request in flight if there is one. Setting the flag also covers the phase
        // before a request exists, while images are still uploading.
        if(pendingRequest != null) {
            pendingRequest.cancel();
        }
        pendingRequest = null;
        canceled = true;
    }

    /**
     * 图片上传任务
     *
     */
    class ImageUploadTask extends AsyncTask<Void, Float, List<TrendImageModel>> {
    	
        /**
         * Runs uploadAll off the main thread and reports back on it, with progress going to
         * updateProgress and the list of failed images to onUploadFinished.
         */
        private List<TrendImageModel> imageModels;
        private boolean postWhenDone;
        
        ImageUploadTask(List<TrendImageModel> imageModels, boolean postWhenDone) {
            this.imageModels = imageModels;
            this.postWhenDone = postWhenDone;
        }
        
        @Override
        protected List<TrendImageModel> doInBackground(Void... params) {
            return uploadAll(params);
        }
        
        @Override
        protected void onPostExecute(List<TrendImageModel> result) {
            onUploadFinished(result);
        }
        
        @Override
        protected void onProgressUpdate(Float... values) {
            updateProgress(values);
        };
        
        /**
         * Index of the image being uploaded. It is written by the background loop and read in
         * updateProgress to place progress within the whole batch.
         */
        private int currentIndex;
        
        /**
         * Skips images whose URL already contains the image host prefix and still exists remotely.
         * Every other image is copied (from a Uri) or re-encoded (from a file) into the cache
         * under an md5 of a fresh key, then uploaded under that key, and a success stores the key
         * as the image's URL. Returns the images that failed, or an empty list.
         */
        protected List<TrendImageModel> uploadAll(Void... params) {
            int userId = ApiManager.getUserSession().getUserId();
            File cache = AppState.getInstance().getFileFolder("image");
            List<TrendImageModel> faileds = new ArrayList<TrendImageModel>();
            for(int i = 0; i < imageModels.size(); i ++) {
                currentIndex = i;
                TrendImageModel itm = imageModels.get(i);
                String url = itm.getUrl();
                // Because the key itself becomes the URL, a retry after a partial failure
                // re-uploads only the images without one.
                if(!TextUtils.isEmpty(url) && url.contains(ApiUrls.getImgUrl()) && UploadService.getInstance().doesObjectExist(url)) {
                    continue;
                }
                // For example, user 42 gives the image host prefix followed by
                // "user/42/trend/<random uuid>.jpg", so each upload key is unique.
                String key = String.format("%suser/%d/trend/%s.jpg", ApiUrls.getImgUrl(), userId, UUID.randomUUID());
                File target = new File(cache, CryptoUtil.md5(key));
                // A failed Uri copy is only printed; the image is then uploaded only if the copy
                // still left a file behind.
                if(itm.getUri() != null) {
                    try {
                        FileUtils.copy(context.getContentResolver().openInputStream(itm.getUri()), new FileOutputStream(target));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String fn = itm.getFileName();
                    if(FileUtils.fileExists(fn)) {
                        try {
                            // Downsamples through computeSampleOptions with 1440, passes the
                            // bitmap through correctOrientation and saves it as JPEG at quality
                            // 95. If saving fails or anything throws, the original file is
                            // uploaded instead.
                            BitmapFactory.Options options= BitmapUtils.computeSampleOptions(fn, 1440, -1);
                            Bitmap bmp = BitmapFactory.decodeFile(fn, options);
                            if(!BitmapUtils.saveBitmap(BitmapLoader.correctOrientation(BitmapLoader.getFilePath(context, Uri.fromFile(new File(fn))), bmp), 
                                    target.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 95)) {
                                target = new File(fn);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            target = new File(fn);
                        }
                    }
                }
                // When no file was produced, the image is neither uploaded nor added to the failed
                // list. It keeps no URL, so validate later stops the post.
                if(target.exists()) {
                    try {
                        boolean done = UploadService.getInstance().uploadObject(key, target, "image/jpeg", progressCallback, false);
                        if(done) {
                            itm.setUrl(key);
                        } else {
                            faileds.add(itm);
                        }
                    } catch (Exception e) {
                    	LogHelper.Logger.error(TAG, "上传图片失败：");
                        CrashReport.postCatchedException(e);
                        faileds.add(itm);
                    }
                }
            }
            return faileds;
        }
        
        /**
         * Adds the share of images already finished to the incoming value. For example, with 4
         * images at index 2 the base is 2/4 = 0.5, values[0]/100 is added to it, and the sum times
         * 100 is reported as an int.
         */
        protected void updateProgress(Float... values) {
            float p = values[0];
            p /= 100;
            p += (currentIndex * 1f) / imageModels.size();
            Log.i(TAG, "onProgressUpdate: p = " + p + ", value=" + values[0]);
            // Keeps the list lookup within bounds.
            if(currentIndex >= 0 && currentIndex < imageModels.size()) {
                TrendImageModel tm = imageModels.get(currentIndex);
                view.onImageProgress(tm, (int) (p * 100), currentIndex);
            }
        }
        
        /**
         * Posts only when nothing failed, and even then only if posting was requested and not
         * canceled. Otherwise the failed images are shown and nothing is posted.
         */
        protected void onUploadFinished(List<TrendImageModel> faileds) {
        	if(faileds.size() == 0) {
        		postWhenUploaded(postWhenDone);
        	} else {
        		showFailedImages(faileds);
        	}
        }
        
        // 上传进度
        private OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {
            
            // Starts at 0, so the first callback always publishes. After that, progress is
            // published at most once per 100 ms: callbacks at 0, 50 and 120 ms publish only at 0
            // and 120.
            private long lastPublishTime;
            
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                reportProgress(request, currentSize, totalSize);
            }
            
            public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                long now = System.currentTimeMillis();
                
                if(now - lastPublishTime > 100) {
                    // Fraction of bytes sent; for example, 512 of 2048 gives 0.25.
                    float p = currentSize * 1f / totalSize;
                    Log.i(TAG, "onProgress:p=" + p);
                    publishProgress(p);
                    lastPublishTime = System.currentTimeMillis();
                }
            }
        };
    }
    
    }
