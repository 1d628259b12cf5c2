/*
 * Lets the user pick one share-book topic from a swipe-refreshable list and hands it back to the
 * activity that opened this screen. start() launches the screen for a result and passes the book's
 * share tag as an extra. onContentChanged sets up the list and fires the first
 * ShareBookTopicRequest. When the request succeeds, onSuccess fills the TopicAdapter and
 * preselects the topic whose id matches that extra. A tap on a topic, or onComfirmClicked, goes
 * through showLoading, which returns the first selected topic under the "data" extra with
 * RESULT_OK and finishes; the pending request lives in topicRequest so that a refresh or onDestroy
 * can cancel it.
 */
package com.obdedex.com.myevents.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;
import com.obdedex.com.myevents.sharebook.request.ShareBookTopicRequest;

import java.util.List;

public class BookTopicSelectActivity extends ButterKnifeActivity implements SwipeRefreshLayout.OnRefreshListener, BaseLoader.ResultCallback<List<ShareBookTopic>> {

    /**
     * Written by start() and read back in onSuccess with getIntExtra and a default of 0, so a
     * missing or non-positive value preselects nothing.
     */
    private static final String EXTRA_SELECTED_ID = "selected_id";
    private TopicAdapter adapter;
    private ShareBookTopicRequest topicRequest;

    @BindView(R.id.refreshLayout)
    SwipeRefreshView mRefreshView;
    @BindView(R.id.list)
    ListView mListView;
    @BindView(R.id.text_confirm)
    View mConfirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new TopicAdapter(this);

        // setContentView calls back into onContentChanged, which gives adapter to the list, so the
        // adapter has to be created before this call.
        setContentView(R.layout.activity_book_topic_select);
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row, so the item is read from the list's own adapter
                // rather than from adapter; the header row does not yield a ShareBookTopic and
                // fails the instanceof check.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof ShareBookTopic) {
                    // Clearing first keeps at most one topic selected, so showLoading's get(0) is
                    // the one just tapped.
                    adapter.clearSelection();
                    adapter.select((ShareBookTopic)item);
                    mConfirmButton.setEnabled(true);
                    // A tap returns the result at once; the confirm button is not needed in this
                    // path.
                    showLoading();
                }
            }
        });

        mRefreshView.setOnRefreshListener(this);

        View footerView = LayoutInflater.from(this).inflate(R.layout.view_share_book_topic_select_list_header, mListView, false);
        // Added before setAdapter, so the list shows this view above the topics.
        mListView.addHeaderView(footerView);
        mListView.setAdapter(adapter);

        // The first load does not come from a swipe, so the spinner is started by hand; onSuccess
        // and onError stop it.
        mRefreshView.setRefreshing(true);
        topicRequest = new ShareBookTopicRequest();
        topicRequest.load(this);
    }

    @Override
    public void onRefresh() {
        if (topicRequest != null) {
            // Any request still running is cancelled before a new one starts, so an older load
            // does not land after the new one.
            topicRequest.cancel();
            topicRequest = null;
        }

        topicRequest = new ShareBookTopicRequest();
        topicRequest.load(this);
    }

    private void showLoading() {
        List<ShareBookTopic> selectedItems = adapter.getSelectedItems();
        // With nothing selected (for example, confirm pressed before the list loads), the screen
        // stays open and no result is set.
        if (selectedItems.size() == 0) {
            return;
        }
        ShareBookTopic selectedTopic = selectedItems.get(0);

        Intent data = new Intent();
        data.putExtra("data", selectedTopic);
        setResult(RESULT_OK, data);
        finish();
    }

    public static void start(Activity activity, Book book, int requestCode) {

        Intent starter = new Intent(activity, BookTopicSelectActivity.class);
        starter.putExtra(EXTRA_SELECTED_ID, book.getShareTag());
        activity.startActivityForResult(starter, requestCode);
    }


    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onSuccess(List<ShareBookTopic> result) {
        if (mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }

        adapter.setItems(result);

        // For example, an extra of 7 and topics with ids 3 and 7 selects topic 7 and enables
        // confirm; if no id matches, nothing is selected.
        int selectedId = getIntent().getIntExtra(EXTRA_SELECTED_ID, 0);
        if (selectedId > 0) {
            // Preselect the topic the book is already tagged with
            for (ShareBookTopic topic : result) {
                if (topic.getId() == selectedId) {
                    adapter.select(topic);
                    mConfirmButton.setEnabled(true);
                    break;
                }
            }
        }
    }

    @Override
    public void onError(int errorNo, String errorMessage) {
        // A failed load only stops the spinner; the rows already shown stay.
        if (mRefreshView.isRefreshing()) {
            mRefreshView.setRefreshing(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled here so the request cannot call onSuccess after the activity is gone.
        if (topicRequest != null) {
            topicRequest.cancel();
            topicRequest = null;
        }
    }

    /**
     * Caches the row's child views on the row through setTag, so recycled rows skip findViewById.
     */
    static class ItemViewHolder {
        TextView titleText;
        View checkIcon;
        View divider;
    }

    static class TopicAdapter extends BaseListAdapter<ShareBookTopic> {

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_book_share_topic_item, parent, false);
                holder = new ItemViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.text);
                holder.checkIcon = convertView.findViewById(R.id.image_check);
                holder.divider = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            ShareBookTopic item = getItem(position);

            holder.titleText.setText(item.getTag_name());
            holder.checkIcon.setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
            // The divider is drawn under every row but the last: with 5 topics, positions 0–3 show
            // it and position 4 hides it.
            holder.divider.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
    /**
     * Takes the same path as tapping a row, so it returns only when a topic is already selected.
     */
    public void onComfirmClicked(View view) {
        showLoading();
    }
}
