package com.alibaba.sdk.android.feedback.impl;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Stand-in for the Alibaba (Baichuan) feedback SDK (not served). Feedback is a service that can't
 * be had here: the feedback screen is a text field with a send button, sent texts are kept in
 * memory with the app's extra info, and as no one answers them the unread-reply count is 0.
 */
public class FeedbackAPI {
    private static JSONObject appExtInfo;
    private static FeedbackFragment fragment;
    private static final List<String> sent = new ArrayList<>();

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static Fragment getFeedbackFragment() {
        if (fragment == null) {
            fragment = new FeedbackFragment();
        }
        return fragment;
    }

    /** Runs success when the feedback fragment can be shown, else fail. */
    public static void setFeedbackFragment(Callable<Object> success, Callable<Object> fail) {
        try {
            (fragment != null ? success : fail).call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cleanFeedbackFragment() {
        fragment = null;
    }

    public static void getFeedbackUnreadCount(IUnreadCountCallback callback) {
        callback.onSuccess(0);
    }

    /** The feedback texts sent so far, each with the app's extra info of that moment. */
    public static List<String> getSentFeedback() {
        return sent;
    }

    public static class FeedbackFragment extends Fragment {
        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
            LinearLayout layout = new LinearLayout(inflater.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText text = new EditText(inflater.getContext());
            Button send = new Button(inflater.getContext());
            send.setText("发送");
            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (text.length() > 0) {
                        sent.add(text.getText() + " " + appExtInfo);
                        text.setText(null);
                    }
                }
            });
            layout.addView(text);
            layout.addView(send);
            return layout;
        }
    }
}
