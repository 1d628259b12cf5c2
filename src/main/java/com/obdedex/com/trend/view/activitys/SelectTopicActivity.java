/*
 * Lists the available topics and lets the user toggle selections held by the shared TopicSelector
 * singleton. onCreate registers this activity as the selector's single listener, shows the refresh
 * spinner and starts loading, and onTopicsLoaded or onError stops the spinner. Selection state
 * lives in the selector, not in the adapter. Each row reads isSelected when bound, and a tap
 * changes the selector and then redraws that row. Other screens also set the listener, so only the
 * most recent one receives results, and onDestroy clears it.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.trend.model.Topic;
import com.obdedex.com.trend.post.TopicSelector;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.util.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SelectTopicActivity extends BaseActivity2 implements TopicSelector.TopicListener {

    @BindView(R.id.toolbar_view)
    ToolbarView mToolbarView;
    @BindView(R.id.swiperefresh_view)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;

    private CommonAdapter<Topic> topicAdapter;
    /**
     * The adapter keeps this same list instance, so results are copied into it rather than
     * replaced by a new list.
     */
    private List<Topic> topics = new ArrayList<Topic>();
    private TopicSelector topicRepository;

    protected void initContentView(View convertView) {

    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectTopicActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInscanceState) {
        super.onCreate(savedInscanceState);
        setContentView(R.layout.activity_select_topic);
        ButterKnife.bind(this);
        initRepository();
        initViews();
        // The spinner is shown by hand because the initial load is not started by a swipe gesture.
        mSwipeRefreshLayout.setRefreshing(true);
        topicRepository.loadTags();
    }

    private void initViews() {
        mToolbarView.setTitle(getString(R.string.select_topic));
        mToolbarView.setLeftAction(getString(R.string.finish_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mToolbarView.setBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        topicAdapter = new CommonAdapter<Topic>(this, R.layout.select_topic_item, topics) {
            @Override
            protected void convert(ViewHolder holder, Topic topic, final int position) {
                holder.setText(R.id.project_name, topic.getTitle());
                // Check mark visibility is read from the selector on every bind, so
                // notifyItemChanged is enough to reflect a toggle.
                holder.setVisible(R.id.selected, topicRepository.isSelected(topic));
            }
        };
        topicAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Selected topics are deselected by id and unselected ones are added. When
                // selectTopic returns false, the up_to_three toast is shown.
                Topic topic = topics.get(position);
                if (topicRepository.isSelected(topic)) {
                    topicRepository.deselectTopic(topic.getId());

                } else {
                    if (!topicRepository.selectTopic(topic)) {
                        ToastUtil.show(SelectTopicActivity.this, getString(R.string.up_to_three));
                        // 显示超过
                    }
                }
                topicAdapter.notifyItemChanged(position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(topicAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                topicRepository.loadTags();
            }
        });
    }

    private void initRepository() {
        topicRepository = TopicSelector.getInstance();
        // Replaces any listener registered earlier on the singleton, so callbacks from a load
        // started elsewhere also arrive here.
        topicRepository.setListener(this);
    }

    @Override
    protected void onDestroy() {
        if (topicRepository != null) {
            // Clearing the listener keeps the singleton from calling back into this destroyed
            // activity.
            topicRepository.setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onError(int code, String message) {
        // A failed load keeps the previous list on screen.
        ToastUtil.show(this, message);
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onTopicsLoaded(List<Topic> topics) {
        mSwipeRefreshLayout.setRefreshing(false);
        this.topics.clear();
        // Example: a refresh returning five topics replaces the old rows with exactly those five.
        // Earlier selections still show if the selector still reports them as selected.
        this.topics.addAll(topics);
        topicAdapter.notifyDataSetChanged();
    }
}
