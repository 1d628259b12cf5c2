/*
 * Shows a web page in the web view provided by BaseWebActivity, with pull-to-refresh that reloads
 * it. setContentView triggers onContentChanged, which finds the refresh layout and hooks up the
 * reload, so this runs before loadUrl starts loading. The spinner is stopped when the base class
 * calls runPendingTasks or onLoadError, and the error path also shows a toast. getWebViewId tells
 * the base class which view to use, and start launches the screen.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseWebActivity;
import com.obdedex.com.common.widget.XSwipeRefreshLayout;
import com.obdedex.com.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

public class TaskCenterActivity extends BaseWebActivity {
    private XSwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_center);

        loadUrl("http://www.app.example");
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Set here rather than in onCreate because onContentChanged runs inside setContentView.
        // That guarantees the field exists before any load callback reaches runPendingTasks or
        // onLoadError.
        refreshLayout = (XSwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
            }
        });
    }

    @Override
    protected void runPendingTasks(String url) {
        super.runPendingTasks(url);
        // Stops the spinner whenever the base class runs its pending tasks for a url.
        refreshLayout.setRefreshing(false);
    }

    @Override
    protected void onLoadError(WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onLoadError(webResourceRequest, webResourceError);
        ToastUtil.showToast(this, getString(R.string.msg_loading_failed));
        refreshLayout.setRefreshing(false);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, TaskCenterActivity.class));
    }

    @Override
    protected int getWebViewId() {
        return R.id.webView;
    }

}
