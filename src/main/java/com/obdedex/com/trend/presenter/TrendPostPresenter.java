/*
 * Publishes a trend post built from text, images and an optional project held in a TrendPostModel,
 * and reports each stage to a TrendPostView. post() picks the path: images go through
 * ImageUploadTask, which uploads them to the image host in the background and then calls
 * postData(); a project with an active uploader goes through waitProjectUploaded(), whose
 * completion action calls postData(). postData() validates the model and sends its map to the
 * trend API. The mCancelled flag is shared by the steps: cancel() sets it, uploadImages() and
 * postData() clear it, and it stops a finished image upload or a late response from moving the
 * post on. The model can be saved to and restored from a Bundle.
 */
package com.obdedex.com.trend.presenter;

import android.content.ContentResolver;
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.imagecrop.ImageLoader;
import com.obdedex.com.editor.sync.ProjectSyncTask;
import com.obdedex.com.editor.sync.ProjectUploader;
import com.obdedex.com.trend.model.TrendImageModel;
import com.obdedex.com.trend.model.TrendPostModel;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TrendPostPresenter {
    private  static final String TAG = "TrendPostPresenter";
    /**
     * In-flight request started by postData(), kept so cancel() can abort it; the callbacks clear
     * it when a response or error arrives.
     */
    private HttpClient.Task mPostTask;

    //发布动态
    public final static String API_TREND = "api/trend";
    /**
     * Set by cancel() and cleared at the start of uploadImages() and postData(); onImageUploaded()
     * and onResponse() check it, so a cancelled post is neither sent nor reported.
     */
    private boolean mCancelled;

    private TrendPostView mTrendPostView;
    private TrendPostModel mPostModel;
    private Handler mHandler = new Handler();
    private Context mContext;

    /**
     * Bundle key shared by saveState() and restoreState(), so both must use this same key.
     */
    private static final String EXTRA_TREND_POST_MODEL = "trend_post_model";

    public TrendPostPresenter(Context context, TrendPostView view){
        mContext = context;
        mTrendPostView = view;
        mPostModel = new TrendPostModel();
    }

    public TrendPostModel getPostModel() {
        return mPostModel;
    }

    public void saveDraff(){
    }

    public void restoreDraff() {
    }

    /**
     * 上传图片
     * @param postAfterImageUploaded  上传成功后发布动态
     */
    public void uploadImages(boolean postAfterImageUploaded){
        // Clears the cancel flag before starting. With no images and postAfterImageUploaded false,
        // this method does nothing.
        ArrayList<TrendImageModel> models = mPostModel.getTrendImageModels();
        mCancelled = false;
        if(models.size() > 0){
            new ImageUploadTask(models, postAfterImageUploaded).execute();
        }else if(postAfterImageUploaded){
            postData();
        }
    }

    private void onImageUploaded(boolean postAfterImageUploaded){
        // The task finishes on the main thread after the upload, so cancel() may have run in
        // between; the flag check stops that case.
        if(postAfterImageUploaded && !mCancelled){
            postData();
        }
    }

    private void onImageUploadFailed(List<TrendImageModel> failedImageModels){
        mTrendPostView.onImageUploadFailed(failedImageModels);
    }

    private boolean validate(){
        // Image URLs are filled in by ImageUploadTask, so an empty URL means that image was never
        // uploaded. With an empty but non-null list the loop finds nothing and this returns true;
        // post() checks for empty input itself before reaching this point.
        if(mPostModel.getTrendImageModels() != null) {
            for (TrendImageModel model : mPostModel.getTrendImageModels()) {
                String url = model.getUrl();
                if (TextUtils.isEmpty(url)) {
                    mTrendPostView.showPostFailed("图片未上传完");
                    return false;
                }
            }
        }else{
            if(mPostModel.getProjectModel() == null && TextUtils.isEmpty(mPostModel.getContent())) {
                mTrendPostView.showPostFailed("内容不能为空");
                return false;
            }
        }
        return true;
    }

    /**
     * 发布，内部包括图片上传
     */
    public void post() {
        // The dialog is shown before any branch, so every branch must end in success or
        // showPostFailed to close it.
        mTrendPostView.showPostDialog();
        ProjectModel projectModel = mPostModel.getProjectModel();
        if(projectModel == null && mPostModel.getTrendImageModels().size() == 0 && TextUtils.isEmpty(mPostModel.getContent())){
            mTrendPostView.showPostFailed("请输入内容");
        }else if(projectModel != null){
            // The project is reloaded by its local id to get its current state before asking the
            // sync task whether an upload for it is still running. A null uploader means nothing
            // is pending, so the post is sent at once. On this branch images are not uploaded, and
            // validate() still needs each image to have a URL.
            projectModel = Api.getProjectService().getByLocalId(projectModel.getLocalId());
            ProjectUploader uploader = ProjectSyncTask.getInstance().getUploader(projectModel);
            if(uploader != null){
                waitProjectUploaded(uploader);
            }else{
                postData();
            }
        }else{
            uploadImages(true);
        }
    }

    /**
     * 概要：上传图片
     */
    class ImageUploadTask extends AsyncTask<Void, Float, List<TrendImageModel>> {
        private List<TrendImageModel> mImageModels;
        private boolean mPostAfterImageUploaded;
        /**
         * Index of the image being processed. It is written on the background thread and read in
         * onProgressUpdate to label the dialog.
         */
        private int mIndex;
        private OSSProgressCallback<PutObjectRequest> mOSSProgressCallback = new OSSProgressCallback<PutObjectRequest>(){
            // Time of the last published progress; it starts at 0, so the first callback always
            // publishes.
            private long time;

            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                // Progress is published at most once every 100 ms.
                if(System.currentTimeMillis() - time > 100){
                    // Fraction of the current file sent, from 0 to 1; for example 512 of 2048
                    // bytes gives 0.25.
                    float p = (float)currentSize / totalSize;
                    Log.i(TAG, "onProgress:p="+p);
                    publishProgress(p);
                    time = System.currentTimeMillis();
                }
            }

        };

        ImageUploadTask(List<TrendImageModel> imageModels, boolean postAfterImageUploaded){
            mImageModels = imageModels;
            this.mPostAfterImageUploaded = postAfterImageUploaded;
        }

        @Override
        protected List<TrendImageModel> doInBackground(Void... voids) {
            int uid = Api.getUserService().getUid();
            String imgFileDir = "user/%d/trend/%s.jpg";
            File tmpFolder = AppState.getInstance().getAppSubFolder("image");
            final List<TrendImageModel> uploadFailedImages = new ArrayList<>();
            for(int i = 0; i < mImageModels.size(); i ++){
                mIndex = i;
                TrendImageModel imageModel = mImageModels.get(i);
                String url = imageModel.getUrl();
                // An image whose URL is already on the image host and exists there is skipped. A
                // retry after a partial failure therefore uploads only the images that are still
                // missing.
                if(!(!TextUtils.isEmpty(url) && url.contains(ApiUrl.getImgHost()) &&
                        UploadService.getInstance().fileExists(url))){
                    // Builds a new remote URL: the image host, then the user's uid and a random
                    // UUID in the path template.
                    url = String.format("%s" + imgFileDir, ApiUrl.getImgHost(), uid, UUID.randomUUID());
                    // The temp file in the app's image folder is named by the MD5 of the URL, so
                    // each new upload gets its own file.
                    File targetFile = new File(tmpFolder, SecretUtil.md5(url));
                    // A content Uri is copied byte for byte, with no resize. If the copy throws,
                    // the target file may not exist, and such an image is neither uploaded nor
                    // added to the failed list.
                    if(imageModel.getUri() != null){
                        ContentResolver contentResolver = mContext.getContentResolver();
                        try {
                            InputStream inputStream = contentResolver.openInputStream(imageModel.getUri());
                            IOUtils.writeStream(inputStream, new FileOutputStream(targetFile));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        String fileName = imageModel.getFileName();
                        if(IOUtils.fileExists(fileName)){
                            try{
                                // Files are decoded with scale options for size 1440, turned by
                                // their stored orientation, and saved again as JPEG at quality 95.
                                int size = 1440;
                                BitmapFactory.Options options = BitmapUtils.getScaleBitmapOptions(fileName, size, -1);
                                Bitmap b = BitmapFactory.decodeFile(fileName, options);
                                int degree = ImageLoader.getImageOrientation(mContext, Uri.fromFile(new File(fileName)));
                                Bitmap bitmap = ImageLoader.rotaingImageView(degree, b);
                                boolean r = BitmapUtils.saveBitmap(bitmap, targetFile.getAbsolutePath(), Bitmap.CompressFormat.JPEG, 95);
                                // If the save fails, the original file is uploaded as it is.
                                if(!r){
                                    targetFile = new File(fileName); // 压缩失败则使用原图
                                }
                            }catch(Throwable e){
                                e.printStackTrace();
                                targetFile = new File(fileName); //压缩失败则使用原图
                            }
                        }
                    }
                    if(targetFile.exists()) {
                        try {
                            // On success the remote URL is stored in the model. validate() and the
                            // post map read it later.
                            boolean r = UploadService.getInstance().uploadData(url, targetFile, "image/jpeg", mOSSProgressCallback, false);
                            if (r) {
                                imageModel.setUrl(url);
                            } else {
                                uploadFailedImages.add(imageModel);
                            }
                        } catch (Exception e) {
                            Lg.i(TAG, "上传图片失败：");
                            // The exception is reported to the crash service, and the image counts
                            // as failed so the view can offer it again.
                            CrashReport.postCatchedException(e);
                            uploadFailedImages.add(imageModel);
                        }
                    }
                }
            }
            return uploadFailedImages;
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            Float value = values[0];
            // Overall progress is the share of images before this one plus a tenth of the file
            // fraction in hundredths. For example, image 1 of 4 at half done gives 0.25 + 0.5/100
            // = 0.255, shown as 25.
            float p = (float) mIndex / mImageModels.size() + value / 100f;
            Log.i(TAG, "onProgressUpdate: p = " + p + ", value=" + value);
            mTrendPostView.showImageUploadDialog(mImageModels.get(mIndex),
                    (int)(p * 100), mIndex);
        }


        @Override
        protected void onPostExecute(List<TrendImageModel> failedImages) {
            // An empty list means no image failed its upload; only then does the flow go on toward
            // posting.
            if(failedImages.size() == 0) {
                onImageUploaded(mPostAfterImageUploaded);
            }else{
                onImageUploadFailed(failedImages);
            }
        }
    }


    /**
     * 等待手帐上传完成后自动发布
     */
    protected void waitProjectUploaded(final ProjectUploader uploader) {
        // Progress -1 opens the dialog before any progress is known. Cancelling detaches both
        // callbacks, so a later completion no longer posts.
        mTrendPostView.showProjectUploadDialog(-1, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                uploader.setCompleteAction(null);
                uploader.setUploadListener(null);
            }
        });
        uploader.setCompleteAction(new Runnable() {
            @Override
            public void run() {
                // A failed code of 0 means the project upload succeeded, and the post is sent
                // then.
                if (uploader.getFailedCode() == 0) { //上传成功
                    postData();
                } else {//上传失败
                    if(mTrendPostView != null) {
                        mTrendPostView.showPostFailed("手帐上传失败");
                    }
                }
            }
        });
        uploader.setUploadListener(new ProjectUploader.UploadListener() {
            @Override
            public void onStep(ProjectUploader uploader, int step) {
            }

            @Override
            public void onUploadProgress(ProjectUploader uploader, String url, float currentProgress) {
                if(mTrendPostView != null) {
                    // The dialog shows the uploader's total resource progress, not currentProgress
                    // for the single URL, so the bar does not jump back for each file. The
                    // fraction is scaled to 0–100.
                    float p = uploader.getTotalResourseUploadProgress();
                    mTrendPostView.showProjectUploadDialog((int) (p * 100), null);
                }
            }

            @Override
            public void onError(ProjectUploader uploader, int code, Throwable ex) {
            }

        });
    }

    public void postData(){
        if(validate()) {
            // The map is built once and passed to showPostSuccess, so the view gets exactly what
            // was sent.
            final Map<String, Object> postParams = getPostModel().toMap();
            mCancelled = false;
            mTrendPostView.showPostDialog();
            // Sends a POST to the versioned trend endpoint.
            mPostTask = Api.getHttpClient().sendData("post", ApiUrl.buildUrlWithVersion(null, API_TREND),
                    postParams, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
                        @Override
                        public HttpClient.Task onResponse(ResultModel data) {
                            mPostTask = null;
                            if (!mCancelled) {
                                // Only code 200 counts as success; any other code shows the
                                // server's message.
                                if (data.getCode() == 200) {
                                    mTrendPostView.showPostSuccess(postParams);
                                } else {
                                    mTrendPostView.showPostFailed(data.getMessage());
                                    System.out.println("####onResponse" + data.getMessage());
                                }
                            }
                            return null;
                        }

                        @Override
                        public HttpClient.Task onError(String message, int code) {
                            // Unlike onResponse, this reports the failure whatever mCancelled
                            // holds.
                            mPostTask = null;
                            mTrendPostView.showPostFailed(message);
                            return null;
                        }
                    }
            );
        }
    }


    /**
     * Aborts a running request and sets the flag, so a pending image upload will not post when it
     * finishes.
     */
    public void cancel(){
        if (mPostTask != null){
            mPostTask.cancel();
        }
        mPostTask = null;
        mCancelled = true;
    }


    public void reset(){
        // Only the project and images are cleared here; the text content in the model is kept.
        getPostModel().setProjectModel(null);
        getPostModel().getTrendImageModels().clear();
        saveDraff();
    }

    public void saveState(Bundle outState){
        outState.putParcelable(EXTRA_TREND_POST_MODEL, mPostModel);
    }

    /**
     * A restored model replaces the one held. If the presenter still holds no
     * model, an empty one is created.
     */
    public void restoreState(Bundle savedInstanceState){
        TrendPostModel postModel = savedInstanceState.getParcelable(EXTRA_TREND_POST_MODEL);
        if(postModel != null) {
            mPostModel = postModel;
        }
        if(mPostModel == null){
            Lg.w(TAG, "restoreState: model is null");
            mPostModel = new TrendPostModel();
        }
    }

    /**
     * Progress values passed to the dialogs are 0–100. showProjectUploadDialog also takes -1 for
     * unknown and a null listener on later updates.
     */
    public interface TrendPostView {
        void showProjectUploadDialog(int progress, DialogInterface.OnCancelListener cancelListener);

        void showImageUploadDialog(TrendImageModel model, int progress, int index);

        void onImageUploadFailed(List<TrendImageModel> failedImageModels);

        void showPostSuccess(Map<String, Object> postParams);

        void showPostFailed(String message);

        void showPostDialog();
    }
}
