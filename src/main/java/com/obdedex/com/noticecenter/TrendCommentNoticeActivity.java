/*
 * Lists comment notices for the logged-in user, with pull-to-refresh and paging. setContentView
 * makes the framework call onContentChanged, which finds the views and creates the adapter, the
 * loader and a ListStateController, so all of them exist before onCreate builds the login-gated
 * task. That task, run once a user is logged in, shows the progress dialog, starts watching
 * connectivity and loads the list; cancelling the login closes the screen. Rows are filled by
 * CommentAdapter and CommentViewHolder: tapping a row opens the comment's URL in a web view, and
 * tapping a commenter's avatar or name opens that user's trends page.
 */
package com.obdedex.com.noticecenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.noticecenter.loader.TrendCommentLoader;
import com.obdedex.com.noticecenter.model.TrendCommentModel;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

import java.util.List;
import java.util.Locale;

/**
 * 评论我的
 */
public class TrendCommentNoticeActivity extends BaseActivity2 implements NetworkReceiver.NetworkListener {

    private SwipeRefreshView refreshView;
    private ListView listView;
    private View noNetworkView;
    private View emptyView;
    private CommentAdapter adapter;
    private TrendCommentLoader loader;
    private ListStateController<TrendCommentModel> listCallback;
    private HttpService.RequestHandle request;
    private ProgressDialog loadingDialog;
    /**
     * Opens the tapped comment's URL, expanded by WebHelper.buildUrl, in a web view with an empty
     * title.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrendCommentModel comment = adapter.getItem(position);
            String url = WebHelper.buildUrl(comment.getUrl());
            WebHelper.openWebView(TrendCommentNoticeActivity.this, "", url);
        }
    };

    /**
     * Null until the login task runs; onDestroy checks it before unregistering.
     */
    private NetworkReceiver networkMonitor;
    /**
     * Called by the refresh view when the list nears its end; the trigger offset is set in
     * onContentChanged.
     */
    private SwipeRefreshView.OnLoadListener loadListener = new SwipeRefreshView.OnLoadListener() {
        @Override
        public void onLoadMore() {
            loadMoreComments();
        }
    };

    /**
     * Dismisses whenever the dialog exists, whether or not it is showing.
     */
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Touches outside the dialog do not close it, while a cancel such as the back key aborts the
     * stored request, if there is one, and clears the field.
     */
    public void showCancelableLoading() {
        loadingDialog.show();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (request != null) {
                    request.cancel();
                }
                request = null;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_notice);

        // Created before the login task so that the task and the retry paths can show it.
        loadingDialog = new ProgressDialog(this);


        // Runs after login succeeds, or through enqueueTask when the user is already logged in;
        // the loader and listCallback are ready because setContentView above has already run
        // onContentChanged.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
                networkMonitor = NetworkReceiver.register(TrendCommentNoticeActivity.this, TrendCommentNoticeActivity.this);
                loadComments();
            }
        };

        // 检查是否已经登录
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, runnable);
        // A dialog means login is still pending, and cancelling it closes the screen; null means
        // the task can be queued right away.
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            enqueueTask(runnable);
        }


    }

    /**
     * Stops loading, stops connectivity callbacks and closes the dialog before the base class
     * tears down, so the dialog window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {

        if (loader != null) {
            loader.cancel();
        }

        if (networkMonitor != null) {
            networkMonitor.unregister(this);
        }

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        super.onDestroy();
    }

    private void loadComments() {
        // Makes no request while logged out; otherwise the loader refreshes and reports to
        // listCallback.
        if (!ApiManager.getUserSession().isLoggedIn()) return;
        loader.refresh(listCallback);
    }

    private void loadMoreComments() {
        if (!ApiManager.getUserSession().isLoggedIn()) return;
        loader.loadNextPage(listCallback);
    }




    /**
     * Called by the framework from setContentView, so these lookups run before onCreate goes on;
     * each id must be in activity_comment_notice.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        listView = (ListView) findViewById(R.id.list_view);
        refreshView = (SwipeRefreshView) findViewById(R.id.swiperefresh_view);
        noNetworkView = findViewById(R.id.no_network_view);
        emptyView = findViewById(R.id.comment_empty_view);

        adapter = new CommentAdapter(this);
        loader = new TrendCommentLoader();

        listView.setAdapter(adapter);
        // The overrides close the progress dialog first, then let the base class update the list
        // and the empty and no-network views.
        listCallback = new ListStateController<TrendCommentModel>(refreshView, adapter, emptyView, noNetworkView) {
            @Override
            public void onRefreshError(String errMsg, int code) {
                dismissLoading();
                super.onRefreshError(errMsg, code);
            }

            @Override
            public void onRefresh2(List<TrendCommentModel> result) {
                dismissLoading();
                super.onRefresh2(result);
            }


        };
        // The load-more offset is half a page; a page size of 20 gives 10.
        refreshView.setLoadOffset(loader.getPageSize()/2);

        listView.setOnItemClickListener(itemClickListener);
        refreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadComments();
            }
        });

        noNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries when a network is back; otherwise opens the system wireless settings,
                // through the action on API 11 and above and through the component name on older
                // releases.
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    // 有网络
                    showLoadingAndLoad();
                } else {
                    // 没有网络
                    Intent it;
                    if (android.os.Build.VERSION.SDK_INT > 10) {
                        it = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    } else {
                        it = new Intent();
                        it.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    }
                    startActivity(it);
                }
            }
        });

        refreshView.setOnLoadListener(loadListener);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected, boolean isWiFi) {
        // Only an empty list is reloaded on a connectivity change; rows already shown are kept.
        if (adapter != null && adapter.getCount() == 0) {
            showLoadingAndLoad();
        }
    }

    /**
     * Used by the retry tap and by connectivity changes; listCallback closes the dialog when the
     * result arrives.
     */
    private void showLoadingAndLoad() {
        loadingDialog.show();
        loadComments();
    }

    /**
     * 被评论消息列表
     */
    public static class CommentAdapter extends BaseListAdapter<TrendCommentModel> {

        public CommentAdapter(Context context) {
            super(context);
        }

        /**
         * Inflates the row and finds its views only for a new row, storing the holder as the tag
         * for reuse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.view_commentnotice_list_item, parent, false);
                holder = new CommentViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.text_name);
                holder.contentView = (TextView) convertView.findViewById(R.id.text_detail);
                holder.timeView = (TextView) convertView.findViewById(R.id.text_time);
                holder.avatarView = (ImageView) convertView.findViewById(R.id.user_icon);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.trendLayout = convertView.findViewById(R.id.trend_content_layout);
                holder.trendContentView = (TextView) convertView.findViewById(R.id.tv_trend_content);

                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            // The holder is static, so the adapter's context is passed to it here.
            holder.bind(getItem(position),getContext2());
            return convertView;
        }

    }

    /**
     * Holds one row's views and the last comment bound to it, which onClick reads; the holder
     * itself is the listener for avatar and name taps.
     */
    private static class CommentViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView contentView;
        public TextView timeView;
        public ImageView avatarView;
        public ImageView imageView;

        private View trendLayout;
        private TextView trendContentView;
        private TrendCommentModel comment;
        private ImageLoader.LoadOptions options;

        public void bind(TrendCommentModel comment,Context context) {
            // Stored so that a later tap opens the profile for the row's current comment, not the
            // one it showed first.
            this.comment = comment;

            nameView.setText(this.comment.getCommentName());
            // A non-empty target name uses the model's display text; with no target name and
            // getTargetUid equal to getUid, the raw content is put into the localized reply
            // template; any other case also uses the display text.
            if (!TextUtils.isEmpty(this.comment.getTargetName())) {
                contentView.setText(this.comment.getDisplayContent());
            } else if ((this.comment.getTargetUid() == this.comment.getUid())) {
                contentView.setText(context.getString(R.string.text_comment_notice_reply_me, this.comment.getContent()));
            } else {
                contentView.setText(this.comment.getDisplayContent());
            }

            timeView.setText(comment.getCreateTime());

            // These are layout-param sizes; a view set to match_parent or wrap_content gives -1 or
            // -2 here instead of pixels.
            int width = avatarView.getLayoutParams().width;
            int height = avatarView.getLayoutParams().height;
            String thumb = comment.getCommentThumb();
            // Only URLs containing "torravik" get a resize suffix. A 40x40 avatar gets
            // "?x-oss-process=image/resize,w_40,h_40".
            if(!TextUtils.isEmpty(thumb) && thumb.contains("torravik")){
                thumb += String.format(Locale.ENGLISH,"?x-oss-process=image/resize,w_%d,h_%d", width, height);
            }

            // Options are created once per holder and overwritten on every bind.
            if (options == null) {
                options = new ImageLoader.LoadOptions();
            }
            options.width = width;
            options.height = height;
            options.cornerRadius = -1;

            ImageLoaderFactory.get(context).display(thumb, avatarView, options);

            width = imageView.getLayoutParams().width;
            height = imageView.getLayoutParams().height;

            // A null or empty image array hides the picture and shows the post's text instead;
            // otherwise only the first image is shown, at the image view's size.
            if(comment.getImage() == null || comment.getImage().length ==0){
                imageView.setVisibility(View.GONE);
                trendLayout.setVisibility(View.VISIBLE);

                // 显示动态内容
                trendContentView.setText(comment.getTrendContent());
            }else{
                trendLayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);

                String imageUrl = ImageUrlUtil.buildImageUrl(comment.getImage(0), width, height, 0);
                ImageLoaderFactory.get(context).display(imageUrl,imageView);
            }

            // Set again on every bind; onClick uses whichever comment was bound last.
            avatarView.setOnClickListener(this);
            nameView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // comment stays null until the first bind, so a tap before that does nothing.
            if (comment != null) {
                int toUid = comment.getCommentUid();
                // 埋点
                StatUtil.trackEvent(null, "EVENT_ACTIVE_HOMEPAGE", "source", "from_notice");
                // The template and the commenter's uid as a string go to openWebView together; for
                // example, uid 1024 is passed as "1024".
                String url = "trends/%s";
                WebHelper.openWebView(v.getContext(), "", url, toUid+"");
            }
        }
    }

    @Override
    protected String getPageTagName() {
        return "EVENT_ACTIVE_NOTIFICATIONCENTRE_COMMENT";
    }
}
