/*
 * Simpler topic detail screen. onCreate reads the topic from the "data" extra and finishes when it
 * is missing; otherwise it points the embedded list fragment at the topic's URL and shows its
 * title. createCommentIntent builds a CommentActivity intent tagged with source "activity".
 */
package com.obdedex.com.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.ui.BaseProjectActivity;

@Deprecated
public class TopicDetailV2Activity extends BaseProjectActivity {
    private TopicModel topic;
    private TextView titleView;
    private TopicDetailFragment contentFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topic = getIntent().getParcelableExtra("data");
        if (topic == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_topic_detail_v2);

        // The fragment comes from the layout inflated just above, so this lookup has to follow
        // setContentView.
        contentFragment = (TopicDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        contentFragment.setKeyword(ApiUrls.SquareUrls.getActivityUrl(topic.getId()));

        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(topic.getTitle());
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return contentFragment;
    }

    /**
     * Has the public single-View signature that android:onClick in a layout needs, and acts like
     * the system back key.
     */
    public void onBackButtonClicked(View button) {
        onBackPressed();
    }

    @NonNull
    @Override
    protected Intent createCommentIntent() {
        Intent intent = new Intent(this, CommentActivity.class);
        intent.putExtra("source", "activity");
        return intent;
    }

    @Override
    protected String getPageName() {
        return "活动详情页";
    }
}
