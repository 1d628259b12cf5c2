/*
 * Shows one event as a web page and reacts to a delete request coming from that page. newInstance
 * puts the event, an admin flag and a page URL into the arguments, and onCreate reads the event
 * back. handleBridgeEvent lets the base class handle bridge messages first, then handles
 * "removeEvent" by checking the flag and handing the event to the hosting context.
 */
package com.obdedex.com.myevents.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.WebHelper;
import com.obdedex.com.web.WebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class WebEventPreviewFragment extends WebViewFragment {

    private static final String LOG_TAG = "WebEventPreviewFragment";
    private static final String IS_MASTER_KEY = "ismaster";
    private ProjectModel project;

    public ProjectModel getProject() {
        return project;
    }

    public static WebEventPreviewFragment newInstance(ProjectModel event, boolean ismaster) {

        Bundle args = new Bundle();

        // The admin flag becomes the page's showDelete parameter: for ismaster false the
        // showDelete placeholder receives "false", while showUse is always true.
        String url = WebHelper.buildUrl("event/%s?showDelete=%s&showUse=true", event.getEventId(), ismaster ? "true" : "false");

        args.putParcelable("data", event);
        args.putBoolean(IS_MASTER_KEY, ismaster);
        args.putString("url", url);
        WebEventPreviewFragment fragment = new WebEventPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Taken from the arguments, so project stays null if the fragment was created without
            // newInstance.
            project = args.getParcelable("data");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected boolean handleBridgeEvent(String event, JSONObject data) {
        // The base class gets the first chance, and any event it reports as handled ends here.
        boolean result = super.handleBridgeEvent(event, data);
        if (result) return result;

        Logger.log(LOG_TAG, "executeJSInvoke" + event+data);

        if ("removeEvent".equals(event)) {
            // This assumes getArguments is non-null, unlike onCreate. A non-admin gets a toast and
            // "@result" false written into the data object, and nothing is removed.
            if (!getArguments().getBoolean(IS_MASTER_KEY)) {
                ToastUtil.show(null, "你不是管理员");
                try {
                    data.put("@result", false);
                } catch (JSONException e) {
                }
                return false;
            }
            // The listener call is posted to the main looper so it runs on the UI thread whatever
            // thread delivers the bridge event. A context that does not implement
            // OnRemoveEventListener gets nothing.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = getContext();
                    if (context instanceof OnRemoveEventListener) {
                        ((OnRemoveEventListener) context).onRemoveEvent(project);
                    }
                }
            });
        }
        // This is also reached after a removal was posted, so even then the method reports the
        // base class's result, which is false.
        return result;
    }

    /**
     * Implemented by the context hosting this fragment to carry out the removal.
     */
    public interface OnRemoveEventListener {
        void onRemoveEvent(ProjectModel event);
    }
}
