/*
 * Builds local target files for a project's page images and downloads each image URL into them,
 * turning every downloaded file into a watermarked share image. The constructor picks a cache
 * directory, builds parallel arrays in which index i holds a page's thumb file, share file and
 * image URL, and maps each URL to its thumb file. startDownload then runs a FileDownloadTask that
 * stores each URL at its mapped file, rewrites it into shareFiles[index] and can copy the result
 * to the gallery. cancel stops that task and does nothing before startDownload has been called.
 */
package com.obdedex.com.share.helper;

import android.content.Context;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ProjectImageDownloader {
    private File[] thumbFiles;
    private File[] shareFiles;
    private String[] imageUrls;
    private Context context;
    private ProjectModel project;
    private FileDownloadTask<File> downloadTask;
    private FileDownloadTask.DownloadListener2<File> callback;
    private String coverPath;
    private File cacheDir;
    private Map<String, File> urlToFile;

    public ProjectImageDownloader(Context context, ProjectModel project, FileDownloadTask.DownloadListener2<File> callback) {
        this.context = context;
        this.project = project;
        this.callback = callback;

        // Projects whose uid is positive and equals the session user's uid use the project
        // directory. All other projects, including uid 0, use a subfolder of the image cache named
        // by the event id.
        if (this.project.getUid() > 0 && this.project.getUid() == ApiManager.getUserSession().getUid()) {
            cacheDir = ProjectService.getProjectDir(this.project);
        } else {
            cacheDir = new File(AppState.getInstance().getImageCacheDir(), project.getEventId());
        }

        urlToFile = new HashMap<>();
        int count = this.project.getPageCount();
        // With pages, there is one thumb/share pair per page. With zero or a negative count, there
        // is a single pair with fixed names fed by the project's single image URL.
        if (count > 0) {
            thumbFiles = new File[count];
            shareFiles = new File[count];
            String[] thumbFileNames = ProjectService.getPageFileNames(this.project);
            String[] shareFileNames = ProjectService.getShareFileNames(this.project);
            // The URLs are rebuilt before they are read so imageUrls lines up with the page file
            // names. The loop runs over thumbFileNames.length, so the share names and URLs need at
            // least that many entries, and the count must be at least that large.
            this.project.rebuildImageUrls();
            imageUrls = this.project.getImageUrls();
            for (int i = 0; i < thumbFileNames.length; i++) {
                shareFiles[i] = new File(cacheDir, shareFileNames[i]);
                thumbFiles[i] = new File(cacheDir, thumbFileNames[i]);
                // If two pages share a URL, the later page overwrites the map entry, and both
                // downloads resolve to the later thumb file.
                urlToFile.put(imageUrls[i], thumbFiles[i]);
            }
            DensityUtil.logArray(shareFiles);
            DensityUtil.logArray(thumbFiles);
            DensityUtil.logArray(imageUrls);
        } else {
            shareFiles = new File[]{
                    new File(cacheDir, "share_image.jpg")
            };
            thumbFiles = new File[]{
                    new File(cacheDir, "thumb_image.jpg")
            };
            imageUrls = new String[]{
                    this.project.getImageUrl()
            };
            urlToFile.put(imageUrls[0], thumbFiles[0]);
        }

        // coverPath is the first thumb file, and it is set as the project's local cover each time
        // an image is watermarked.
        coverPath = thumbFiles[0].getAbsolutePath();
    }

    /**
     * 下载分享文件图片
     */
    public void startDownload(final boolean saveToGallery) {
        downloadTask = new FileDownloadTask<File>(imageUrls) {
            @Override
            protected File decode(File downloadFile, int index) {
                return addWatermark(downloadFile, index);
            }

            @Override
            protected File resolveFile(String url, int index) {
                // Returns the thumb file mapped in the constructor, or null for a URL that is not
                // in the map.
                return urlToFile.get(url);
            }

            /**
             * 给下载的图片加水印并保存为分享图, 失败时返回原图
             */
            protected File addWatermark(File pictureFile, final int index) {
                // A null download returns null before any project state is changed.
                if (pictureFile == null) return null;

                project.setLocalCoverImage(coverPath);

                File shareFile = shareFiles[index];
                // outputFile starts as the raw download, so an exception from the watermark step
                // leaves the un-watermarked file to be recorded and returned.
                File outputFile = pictureFile;
                try {
                    outputFile = ProjectService.createShareImageToFile(pictureFile.getAbsolutePath(), project, shareFile);
                } catch (Exception e) {
                    Logger.error("DownloadAsyncTask", "保存图片（加水印）失败", e);
                }

                if (outputFile != null) {
                    project.setShareImage(outputFile.getAbsolutePath());
                    //保存到相册
                    if (saveToGallery) {
                        try {
                            // For example, event id e1, time 123, version 2 and index 0 give
                            // e1_123-v2-0.jpg.
                            String displayName = String.format("%s-v%d-%d.jpg",
                                    project.getEventId() + "_" + System.currentTimeMillis(),
                                    project.getVersion(), index
                            );
                            BitmapUtils.copyFileToGallery(context, outputFile, "iObdeDex", displayName);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return outputFile;
            }
        };
        if (callback != null) {
            downloadTask.addListener(callback);
        }
        downloadTask.start();
    }

    /**
     * Calling cancel before startDownload does nothing. Otherwise cancel(true) is passed to the
     * task.
     */
    public void cancel() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
    }
}
