/*
 * Lists the likes on the user's trends. onCreate wires a ListView adapter, a TrendLikeLoader and
 * one ListStateController, so every page result goes through that controller into the adapter and
 * the empty and no-network views. The first load waits for a login dialog when one is shown, and
 * cancelling that dialog closes the screen. Tapping a row opens the liked trend in a web view, and
 * onDestroy cancels the loader.
 */
package com.obdedex.com.noticecenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.noticecenter.loader.TrendLikeLoader;
import com.obdedex.com.noticecenter.model.TrendLikeNoticeModel;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

/**
 * 喜欢我的: the likes on my trends, page by page (TrendLikeLoader). A tap opens the liked trend's
 * page. Built like its neighbour TrendCommentNoticeActivity.
 */
public class TrendLikeNoticeActivity extends BaseActivity2 {

    private TrendLikeLoader loader;
    private LikeAdapter adapter;
    private ListStateController<TrendLikeNoticeModel> listCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_notice);
        final SwipeRefreshView refreshView = (SwipeRefreshView) findViewById(R.id.swiperefresh_view);
        ListView listView = (ListView) findViewById(R.id.list_view);
        adapter = new LikeAdapter(this);
        loader = new TrendLikeLoader();
        listView.setAdapter(adapter);
        // One controller receives both first-page and next-page results. Its empty and no-network
        // views come from this screen's layout.
        listCallback = new ListStateController<>(refreshView, adapter, findViewById(R.id.like_empty_view),
                findViewById(R.id.no_network_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TrendLikeNoticeModel like = adapter.getItem(position);
                // A null or empty url falls back to a path built from the trend id: trend id "42"
                // with no url gives "trend/42", which is then passed through WebHelper.buildUrl.
                String url = like.getUrl() == null || like.getUrl().isEmpty() ? "trend/" + like.getTrendId() : like.getUrl();
                WebHelper.openWebView(TrendLikeNoticeActivity.this, "", WebHelper.buildUrl(url));
            }
        });
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull runs refresh again, and the controller replaces the adapter's items with
                // the page it returns.
                loader.refresh(listCallback);
            }
        });
        refreshView.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // The next page reaches the controller's onLoadMore, which appends it or marks
                // that no more pages remain.
                loader.loadNextPage(listCallback);
            }
        });

        Runnable load = new Runnable() {
            @Override
            public void run() {
                loader.refresh(listCallback);
            }
        };
        // A non-null result means a dialog was shown and was handed load. A null result sends the
        // first request at once through the else branch.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, load);
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the login closes the activity rather than leaving a list that was
                    // never loaded.
                    finish();
                }
            });
        } else {
            load.run();
        }
    }

    @Override
    protected void onDestroy() {
        loader.cancel();
        super.onDestroy();
    }

    /**
     * Has the public void (View) form that an android:onClick attribute in a layout needs, and
     * acts like the system back key.
     */
    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    static class LikeAdapter extends BaseListAdapter<TrendLikeNoticeModel> {
        LikeAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and a new one is inflated only when none is given. There is
            // no view holder, so each bind repeats the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_likenotice_list_item, parent, false);
            }
            TrendLikeNoticeModel like = getItem(position);
            ((TextView) convertView.findViewById(R.id.text_name)).setText(like.getNickname());
            ((TextView) convertView.findViewById(R.id.text_time)).setText(like.getCreateTime());
            // The liker's avatar comes from thumb, and the liked trend's picture comes from image.
            ImageLoaderFactory.get(getContext2()).display(like.getThumb(), (ImageView) convertView.findViewById(R.id.user_icon));
            ImageLoaderFactory.get(getContext2()).display(like.getImage(), (ImageView) convertView.findViewById(R.id.iv_image));
            return convertView;
        }
    }
}
