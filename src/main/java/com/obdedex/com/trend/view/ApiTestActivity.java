/*
 * Loads topics from the shared TopicSelector and shows the outcome as JSON text for inspection.
 * getTopics installs a listener, shows the progress dialog and starts the load. Either callback
 * then goes to showResult, which dismisses the dialog and writes the Gson serialization into the
 * text view.
 */
package com.obdedex.com.trend.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.trend.post.TopicSelector;

import java.util.List;

public class ApiTestActivity extends BaseActivity2 {

    private TextView resultText;
    private ProgressDialog loadingDialog;
    private TopicSelector topicRepository;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ApiTestActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_api_test);
        resultText = (TextView) findViewById(R.id.test);
        loadingDialog = new ProgressDialog(this);
        this.topicRepository = TopicSelector.getInstance();
    }

    public void getTopics(View view) {
        // The singleton holds one listener, so this replaces whatever another screen registered.
        // It is set before loadTags so the callback for this load goes here.
        topicRepository.setListener(new TopicSelector.TopicListener() {


            @Override
            public void onTopicsLoaded(List<Topic> topics) {
                showResult(topics);
            }

            @Override
            public void onError(int code, String message) {
                showResult(message);
            }
        });
        loadingDialog.show();
        topicRepository.loadTags();
    }

    public void showResult(Object result) {
        loadingDialog.dismiss();
        // On error only the message string is serialized, so the view shows a quoted JSON string
        // rather than a list of topics.
        String json = GsonProvider.getGson().toJson(result);
        resultText.setText(json);
    }
}
