/*
 * Shows a web page in a MoriWebView inside a fragment, loading only while the fragment is visible
 * to the user. The URL comes from the arguments, or is built from "newworld" when none is given.
 * Bridge actions from the page can ask the host to show or hide its toolbar or to go back, and
 * history changes send the same toolbar signals through WebPageListener. Login changes and
 * EventBus events are passed to the page. postRunnable lets the page handle a back press first,
 * then falls back to history and then to the caller's runnable.
 */
package com.obdedex.com.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.trend.model.TrendPostEvent;
import com.obdedex.com.util.StatUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WebViewFragment extends BaseFragment{

    @BindView(R.id.mori_web_view)
    public MoriWebView mMoriWebView;

    private String pageName;
    /**
     * Returning true marks an action as consumed; null and unknown actions return false.
     */
    private final MoriWebView.JSInvokeListener jsInvokeListener = new MoriWebView.JSInvokeListener() {
        @Override
        public boolean onJsInvoke(String action, JSONObject data) {

            if (action == null) return false;

            return handleBridgeEvent(action, data);
        }

        @Override
        public boolean onStartActivityIntercept(Intent intent, int requestCode) {
            // Started from the fragment so the result returns to onActivityResult here and is
            // passed to the web view.
            startActivityForResult(intent, requestCode);
            return true;
        }
    };

    /**
     * Maps bridge action names to host calls: hideToolbar calls onLoadFinished, showToolbar calls
     * onLoadStarted, and requestBack runs the activity's back handling. Any other name returns
     * false, and subclasses can override this to add names.
     */
    protected boolean handleBridgeEvent(String name, JSONObject data) {
        switch (name) {
            case EVENT_HIDE_TOOLBAR: {
                if (pageListener != null) {
                    pageListener.onLoadFinished();
                }
                return true;
            }
            case EVENT_SHOW_TOOLBAR: {
                if (pageListener != null) {
                    pageListener.onLoadStarted();
                }
                return true;
            }
            case "requestBack": {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    activity.onBackPressed();
                }
                return true;
            }
            default:
        }
        return false;
    }

    /**
     * Set only when the host activity implements WebPageListener and cleared in onDetach; every
     * use checks it for null.
     */
    WebPageListener pageListener;

    public static final String EXTRA_URL = "url";
    public static final String EVENT_HIDE_TOOLBAR = "hideToolbar";
    public static final String EVENT_SHOW_TOOLBAR = "showToolbar";

    public static WebViewFragment newInstance(String url) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_URL, url);
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.webview_fragment, container, false);
    }

    @Override
    protected void initView() {

        mMoriWebView.setOnJSInvokeListener(jsInvokeListener);
        mMoriWebView.setOnVisitedHistoryUpdateListener(historyListener);

        // A second attempt one second later. loadUrlIfVisible skips a URL equal to the one already
        // shown, so this opens nothing if the first call already loaded it.
        mMoriWebView.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadUrlIfVisible();
            }
        }, 1000);

        loadUrlIfVisible();
    }

    /**
     * Once the view can go back, the host gets onLoadFinished, the same signal as hideToolbar. On
     * the first page it gets onLoadStarted, as for showToolbar.
     */
    private final MoriWebView.VisitedHistoryListener historyListener = new MoriWebView.VisitedHistoryListener() {
        @Override
        public void onVisitedHistoryUpdated(WebView webView, String url, boolean isRedirect) {
            if (pageListener == null) return;
            if (webView.canGoBack()) {
                pageListener.onLoadFinished();
            } else {
                pageListener.onLoadStarted();
            }
        }
    };


    public void loadUrlIfVisible() {

        // Does nothing before the view is bound or while the fragment is hidden;
        // setUserVisibleHint calls this again when it becomes visible.
        if (mMoriWebView == null || !getUserVisibleHint()) return;

        Bundle arguments = getArguments();
        String url = arguments == null ? null : arguments.getString(EXTRA_URL);

        if (TextUtils.isEmpty(url)) {
            url = WebHelper.buildUrl("newworld");
        }

        // Avoids reopening the page already shown. With no url argument, both calls from initView
        // resolve to the "newworld" URL, and the second is skipped once the view reports that URL.
        if (!TextUtils.equals(url, mMoriWebView.getUrl())) {
            mMoriWebView.openUrl(url);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the removal in onDestroyView, so the page hears login and logout only while
        // the view exists.
        ApiManager.getUserSession().addListener(loginStateListener);
    }

    private Runnable loginStateListener = new Runnable() {
        @Override
        public void run() {
            if (getContext() == null) return ;
            if (!ApiManager.getUserSession().isLoggedIn()) {
                if (mMoriWebView != null) {
                    mMoriWebView.getJSInterface().sendCallback("logout", null);
                }
            } else {
                if (mMoriWebView != null) {
                    mMoriWebView.getJSInterface().sendCallback("login", null);
                }
            }
        }
    };

    @Override
    protected boolean shouldKeepView() {
        return false;
    }

    @Override
    public void onDestroyView() {
        if (mMoriWebView != null) {
            mMoriWebView.destroy();
        }
        super.onDestroyView();
        ApiManager.getUserSession().removeListener(loginStateListener);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebPageListener) {
            pageListener = (WebPageListener) context;
        }
        // Registered on each attach and unregistered in onDetach.
        EventBus.getDefault().register(this);
    }

    @Override
    protected String getEventName() {
        return null;
    }

    @Override
    public void refresh() {
        super.refresh();
        if (mMoriWebView != null) {
            mMoriWebView.reloadPage();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        pageListener = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMoriWebView == null) return;
        // Only a page that is ready gets paused.
        if (mMoriWebView.isPageReady()) {
            mMoriWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMoriWebView == null) {
            return;
        }
        // A hidden fragment stays paused when the host resumes.
        if (getUserVisibleHint()) {
            mMoriWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mMoriWebView != null) {
            mMoriWebView.destroy();
        }
        ApiManager.getUserSession().removeListener(loginStateListener);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // May be called before the view exists; then only the hint is stored, and initView loads
        // the page later.
        if (mMoriWebView == null) {
            return;
        }
        mMoriWebView.setUserVisible(isVisibleToUser);

        if (isVisibleToUser) {
            loadUrlIfVisible();
            // pageName, set through setPageName, names the statistics event, which starts on show
            // and ends on hide.
            StatUtil.startEvent(pageName);
        } else {
            StatUtil.endEvent(pageName);
        }
    }

    /**
     * 按返回键时对前端回调
     */
    @Override
    public boolean postRunnable(final Runnable runnable) {
        final MoriWebView webView = mMoriWebView;
        if (webView == null) {
            return false;
        }
        // Clears an earlier pending fallback so repeated presses keep a single timer. If the page
        // does not answer within one second, the posted runnable runs by itself.
        webView.removeCallbacks(runnable);
        webView.postDelayed(runnable, 1000);
        webView.getJSInterface().sendCallbackToWeb("back_press", new ValueCallback() {
            @Override
            public void onReceiveValue(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                // A reply cancels the timer. True means the page handled the back press; otherwise
                // web history is tried, and only then does the caller's runnable run.
                webView.removeCallbacks(runnable);
                if (result) {
                    return;
                }
                if (webView.goBack()) {
                    return;
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        // True tells the caller the back press was taken over; false, with no view, leaves it to
        // the caller.
        return true;
    }

    /**
     * 动态更新结果
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrendPostEvent(TrendPostEvent event) {
        if (getContext() == null || mMoriWebView == null) {
            return ;
        }
        // Sends the name and data to the page with code 0 and an empty message, skipped once the
        // fragment has no context.
        mMoriWebView.getJSInterface().sendResultToWeb(event.getName(), 0, "", event.getData(), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebMessageEvent(WebMessageScript event) {
        if (mMoriWebView != null) {
            mMoriWebView.getJSInterface().handleNativeEvent(event);
        }
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards only when both the view and its JS interface exist.
        if (mMoriWebView != null && mMoriWebView.getJSInterface() != null) {
            mMoriWebView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * With a view, the URL is stored in any existing arguments and opened at once if the fragment
     * is visible. Without a view, fresh arguments hold it until loadUrlIfVisible runs.
     */
    public void setUrl(String url) {
        if (mMoriWebView != null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                arguments.putString(EXTRA_URL, url);
            }

            if (getUserVisibleHint()) {
                mMoriWebView.openUrl(url);
            }
        } else {
            Bundle arguments = new Bundle();
            arguments.putString(EXTRA_URL, url);
            setArguments(arguments);
        }
    }
}
