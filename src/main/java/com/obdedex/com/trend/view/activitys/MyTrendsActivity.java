/*
 * Web view screen for the mytrends page that reloads itself whenever the user session notifies its
 * listeners. The reload runnable is registered in onCreate and removed in onDestroy. start
 * launches with CLEAR_TOP, so an existing instance is reused and onNewIntent resets its page and
 * back history.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.web.MoriWebViewActivity;
import com.obdedex.com.web.WebHelper;

public class MyTrendsActivity extends MoriWebViewActivity {

    /**
     * Held in a field so the very same instance can be removed from the session in onDestroy.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            showLoading().reload();
        }
    };
    @Override
    protected void onDestroy() {
        ApiManager.getUserSession().removeListener(refreshTask);
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiManager.getUserSession().addListener(refreshTask);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyTrendsActivity.class);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", WebHelper.buildUrl("mytrends"));
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only when the web view has back history is that history cleared and the mytrends URL
        // loaded again with authentication. A second clear is posted so it runs after the load
        // call has been handled.
        if(this.showLoading().getWebView().canGoBack()){
            this.showLoading().getWebView().clearHistory();
            loadUrlWithAuth(WebHelper.buildUrl("mytrends"));
            this.showLoading().post(new Runnable() {
                @Override
                public void run() {
                    Log.i("MyTrendsActivity", "onNewIntent#onPageFinishTask##");
                    MyTrendsActivity.this.showLoading().getWebView().clearHistory();
                }
            });
        }
    }
}
