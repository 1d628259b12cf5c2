/*
 * Test screen that downloads one font through the shared ResourceDownloader, shows its progress on
 * the progress bar and, on success, applies the resulting Typeface to the views under the window's
 * decor view. Cancelling looks up the running task by the URL given as the download's only source,
 * so both handlers depend on FONT_URL matching.
 */
package com.obdedex.com.test;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ProgressBar;

import com.obdedex.com.R;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;

public class DownloadTestActivity extends AppCompatActivity {

    private static final String FONT_URL = "http://res.notebook.example/editor/font/HYWaiWaiTiJ.ttf";

    private ProgressBar progressBar;
    private ResourceDownloader resourceManager;
    private HttpService.RequestHandle downloadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_test);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shared singleton; the cancel handler relies on it being the same instance that started
        // the download.
        resourceManager = ResourceDownloader.getInstance();
    }

    public void onStartClick(final View view) {
        ResourceData res = new ResourceData();
        res.setResId("testtypeface");
        res.setSource(new String[]{FONT_URL});
        res.setOnDownloadProgressListener(new ResourceData.OnDownloadProgressListener() {
            @Override
            public void onProgressChanged(ResourceData data, float percentage) {
                // Scales the fraction to whole percent and truncates it, so 0.427 becomes 42.
                progressBar.setProgress((int)(percentage * 100));
            }
        });

        downloadTask = resourceManager.downloadFont(res, new LoadCallback<Typeface>() {
            @Override
            public void onSuccess(Typeface typeface) {
                ToastUtil.showToast(DownloadTestActivity.this, "下载成功");
                ViewUtils.applyTypeface(getWindow().getDecorView(), typeface, false);
            }

            @Override
            public void onError(String errorMessage, int code) {
                ToastUtil.showToast(DownloadTestActivity.this, errorMessage);
            }
        });
    }

    public void onCancelClick(View view) {
        // Tasks are looked up by source URL, so this finds the download started with FONT_URL; it
        // is null when none is registered, such as before start is clicked.
        FileDownloadTask task = resourceManager.getTaskByKey(FONT_URL);
        if (task != null) {
            task.cancel(true);
        }
    }
}
