/*
 * Resolves a project's page image URLs to local files, downloads them, and turns each download
 * into a share image, optionally also saving it to the gallery. The constructor picks the project
 * directory and fills three parallel arrays (URLs, local page files, share files) plus a
 * URL-to-file map. download() must run after construction; it hands that state to an anonymous
 * DownloadAsyncTask, whose getSaveFile reads the map and whose background hook writes the share
 * file at the same index. cancel() has effect only after download() has created the task.
 */
package com.obdedex.com.share.util;

import android.content.Context;

import com.obdedex.com.AppState;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.DownloadAsyncTask;
import com.obdedex.com.util.log.Lg;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载分享图片
 */

public class ShareImageDownloader {

    private Context mContext;
    private ProjectModel mProjectModel;
    private DownloadAsyncTask.Callback<File> mCallback;
    private DownloadAsyncTask<File> mDownloadAsyncTask;
    private String[] mRemoveUrls;
    private Map<String,File> mUrlFileMap;

    private File[] mLocalFiles;
    private File[] mShareImages;
    private File mProjectDir;
    private String mLocalCoverImagePath;
    public ShareImageDownloader(Context context, ProjectModel model, DownloadAsyncTask.Callback<File> callback){
        mContext = context;
        mProjectModel = model;
        mCallback = callback;

        // Only a project owned by the logged-in user (uid above zero and equal to the current uid)
        // uses its project directory; every other project, including uid 0, goes to a cache folder
        // named by its event id.
        if(mProjectModel.getUid() > 0 && mProjectModel.getUid() == Api.getUserService().getUid()) {
            mProjectDir = ProjectService.getProjectDir(mProjectModel);
        } else {
            mProjectDir = new File(AppState.getInstance().getDefaultCacheDir(), model.getEventId());
        }

        mUrlFileMap = new HashMap<>();
        int pageCount = mProjectModel.getPageCount();
        if(pageCount > 0) {
            mLocalFiles = new File[pageCount];
            mShareImages = new File[pageCount];
            String[] localPageImages = ProjectService.getLocalPageImages(mProjectModel);
            String[] localPageShareImages = ProjectService.getLocalPageShareImages(mProjectModel);
            // The URLs are rebuilt before they are read so that URL i lines up with local page
            // image i in the loop below.
            mProjectModel.rebuildImageUrls();
            mRemoveUrls = mProjectModel.getImageUrls();
            // 用户保存文件和网络文件
            for(int i = 0; i < localPageImages.length; i++){
                mShareImages[i] = new File(mProjectDir, localPageShareImages[i]);
                mLocalFiles[i] = new File(mProjectDir, localPageImages[i]);
                // The map is keyed by URL, so two pages with the same URL keep only the last file
                // put.
                mUrlFileMap.put(mRemoveUrls[i], mLocalFiles[i]);
            }

            // 反序
            ValueUtil.reverse(mShareImages);
            ValueUtil.reverse(mLocalFiles);
            ValueUtil.reverse(mRemoveUrls);
        } else {
            // With no pages there is a single URL, the project cover image, saved under fixed file
            // names.
            mShareImages = new File[]{new File(mProjectDir, "share_image.jpg")};
            mLocalFiles = new File[1];
            mLocalFiles[0] = new File(mProjectDir,"thumb_image.jpg");

            mRemoveUrls = new String[]{mProjectModel.getImageUrl()};
            mUrlFileMap.put(mRemoveUrls[0], mLocalFiles[0]);

        }
        // After the reversal, element 0 is the last page's file when pages exist, or the thumbnail
        // otherwise.
        mLocalCoverImagePath = mLocalFiles[0].getAbsolutePath();
    }

    public void download(final boolean saveToGallery){
        mDownloadAsyncTask = new DownloadAsyncTask<File>(mRemoveUrls){
            @Override
            protected File getSaveFile(String url, int index) {
                return mUrlFileMap.get(url);
            }

            @Override
            protected File onBackgroundDownloaded(File file, int index) {
                // A null file means this URL produced no download, so no share image is made for
                // it.
                if(file == null){
                    return null;
                }

                File out = file;
                // 记录封面图
                mProjectModel.setLocalCoverImage(mLocalCoverImagePath);

                File shareImage = mShareImages[index];
                // If making the share image fails, out keeps the downloaded file, so that file is
                // recorded as the share image instead.
                try {
                    out = ProjectService.makeShareImage(file.getAbsolutePath(), mProjectModel, shareImage);
                } catch (Exception e) {
                    Lg.w("DownloadAsyncTask","保存图片（加水印）失败",e);
                }

                if(out != null){
                    mProjectModel.setShareImage(out.getAbsolutePath());
                    if(saveToGallery) {
                        // 保存到相册
                        try {
                            String galleryName = "iObdeDex";
                            // For example, event "abc", version 3, index 0 gives "abc-v3-0.jpg".
                            String galleryImageName = String.format("%s-v%d-%d.jpg", mProjectModel.getEventId(), mProjectModel.getVersion(), index);
                            BitmapUtils.saveImageToGallery(mContext, out, galleryName, galleryImageName);
                        }catch (RuntimeException e){
                            e.printStackTrace();
                        }
                    }
                }
                return out;
            }
        };
        // The callback is added before start() so it is registered when the task begins.
        if(mCallback != null){
            mDownloadAsyncTask.addCallback(mCallback);
        }

        mDownloadAsyncTask.start();
    }

    public void cancel(){
        if(mDownloadAsyncTask != null){
            mDownloadAsyncTask.cancel(true);
        }
    }
}
