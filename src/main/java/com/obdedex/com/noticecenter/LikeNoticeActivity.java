/*
 * Shows a paged, pull-to-refresh list of like notices for the signed-in user, and opens the liked
 * event's comment screen when a row is tapped. onCreate passes the first load to
 * LoginDialog.checkLogin. If a login dialog comes back, cancelling it closes the screen; otherwise
 * the same runnable goes to addResumeTask. setContentView triggers onContentChanged, which builds
 * the adapter, mission and list callback before any load can start. One progress dialog serves
 * both list loads and the project load on tap. The list callback and the project completion both
 * dismiss it, and onDestroy cancels the pending work.
 */
package com.obdedex.com.noticecenter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.widget.swiperefresh.SwipeRefreshView;
import com.obdedex.com.noticecenter.mission.LikeNoticeMisson;
import com.obdedex.com.noticecenter.model.LikeNoticeModel;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.TimeUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.WebUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;
import java.util.Locale;

public class LikeNoticeActivity extends ExceptionActivity implements NetworkReceiver.OnNetworkChangeListener {

    private LikeNoticeListAdapter mAdapter;
    private SwipeRefreshView mSwipeRefreshView;
    private ListView mListview;
    private View mNoNetworkView;
    private View mEmptyView;
    /**
     * Paging source: refresh asks it for a fresh load through loadData, and the swipe view's load
     * listener asks it for the next page through loadMore.
     */
    private LikeNoticeMisson mMisson;

    private ProgressDialog mProgressDialog;

    /**
     * Built with the swipe view, adapter, empty view and no-network view, so one callback serves
     * both first-page and next-page results.
     */
    private SimpleListloadCallback<LikeNoticeModel> mCallback;
    private NetworkReceiver mNetworkReceiver;
    private SwipeRefreshView.OnLoadListener mOnLoadListener = new SwipeRefreshView.OnLoadListener() {
        @Override
        public void onLoad() {
            loadMore();
        }
    };

    /**
     * Pending project load for a tapped row; it is set to null when it completes, is cancelled
     * from the dialog, or the screen is destroyed.
     */
    private HttpClient.Task mLoadProjectTask;

    public void hideProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Needs mProgressDialog, which is created in onCreate; the cancel listener set here is
     * replaced on each call. Outside touches do not dismiss the dialog, but cancelling it aborts
     * the project load.
     */
    public void showLoadProjectProgress() {
        mProgressDialog.show();
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mLoadProjectTask != null) {
                    mLoadProjectTask.cancel();
                }
                // Clearing the field matters even after cancel, because the completion only acts
                // while mLoadProjectTask is non-null.
                mLoadProjectTask = null;
            }
        });
    }

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LikeNoticeModel item = mAdapter.getItem(position);

            String eventId = item.getEventId();

            // A local lookup runs first; a missing project and a negative status both get the same
            // "not exists" toast, and no request is made.
            ProjectModel model = Api.getProjectService().getByEventId(eventId);
            if (model == null  || model.getStatus()<0)  {
                ToastUtil.toast(null, R.string.text_event_not_exists);
            } else {
                // Cancels an earlier tap's load so that only the latest tap drives the progress
                // dialog.
                if (mLoadProjectTask != null) {
                    mLoadProjectTask.cancel();
                }
                showLoadProjectProgress();
                mLoadProjectTask = Api.getProjectService().loadProject(eventId, new CompleteAction<ProjectModel>() {
                    @Override
                    public HttpClient.Task onComplete(ProjectModel result) {
                        // The dialog is dismissed before the check below, so it closes even when
                        // the result is then ignored.
                        hideProgress();
                        // If the user cancelled the dialog, the field is null and a late result is
                        // dropped without opening any screen.
                        if (mLoadProjectTask != null && !mLoadProjectTask.isCancelled()) {
                            mLoadProjectTask = null;
                            if (result != null) {
                                // Opens the comment screen with "like" as its source tag.
                                CommentActivity.open(LikeNoticeActivity.this,result,"like");
                            } else {
                                ToastUtil.toast(null, R.string.text_event_not_exists);
                            }
                        }

                        return null;
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_notice);
        mProgressDialog = new ProgressDialog(this);

        // Runs the first load only after login is settled; the network receiver is registered here
        // too, so network changes are not reported before that.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                mProgressDialog.show();
                refresh();
                mNetworkReceiver = NetworkReceiver.registerAt(LikeNoticeActivity.this, LikeNoticeActivity.this);
            }
        };
        LoginDialog loginDialog = LoginDialog.checkLogin(this, runnable);
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The list needs a signed-in user, so backing out of login closes this screen.
                    finish();
                }
            });
        } else {
            addResumeTask(runnable);
        }
    }



    public void onBackButtonClicked(View view) {
        finish();
    }


    /**
     * Android calls this from setContentView, so every field set here is ready before onCreate
     * goes on.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();

        mListview = findViewById(R.id.list_view);
        mAdapter = new LikeNoticeListAdapter(this);
        mListview.setAdapter(mAdapter);
        mListview.setOnItemClickListener(mOnItemClickListener);

        mSwipeRefreshView = findViewById(R.id.swiperefresh_view);
        mNoNetworkView = findViewById(R.id.no_network_view);
        mEmptyView = findViewById(R.id.like_empty_view);

        mMisson = new LikeNoticeMisson();

        // Both outcomes close the progress dialog that onCreate's runnable or load() opened.
        mCallback = new SimpleListloadCallback<LikeNoticeModel>(mSwipeRefreshView, mAdapter, mEmptyView, mNoNetworkView) {
            @Override
            public void onLoadError(String msg, int code) {
                super.onLoadError(msg, code);
                hideProgress();
            }
            @Override
            public void onDataLoaded(List<LikeNoticeModel> data) {
                super.onDataLoaded(data);
                hideProgress();
            }
        };
        // Integer division of the page size, e.g. a page size of 20 gives 10 and 15 gives 7.
        mSwipeRefreshView.setLoadOffset(mMisson.getPageSize() / 2);
        mListview.setOnItemClickListener(mOnItemClickListener);
        mSwipeRefreshView.setOnLoadListener(mOnLoadListener);
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();

            }
        });
        // Tapping the no-network view reloads when a connection exists; otherwise it opens the
        // system wireless settings.
        mNoNetworkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebUtil.isNetworkConnected(getApplicationContext())) {
                    load();
                } else {
                    //跳转到无线设置页面
                    Intent wifiSettingsIntent;
                    // API levels above 10 use the ACTION_WIRELESS_SETTINGS action, and older
                    // levels name the settings component by class.
                    if(android.os.Build.VERSION.SDK_INT>10){
                        wifiSettingsIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                    }else{
                        wifiSettingsIntent = new Intent();
                        wifiSettingsIntent.setClassName("com.android.settings","com.android.settings.WirelessSettings");
                    }
                    startActivity(wifiSettingsIntent);
                }
            }
        });
    }

    private void load() {
        mProgressDialog.show();
        refresh();

    }

    /**
     * Does nothing for a signed-out user, so list requests are only made after login.
     */
    private void refresh() {
        if (! Api.getUserService().isLogined()) {
            return;
        }
        mMisson.loadData(mCallback);
    }

    private void loadMore() {
        if (! Api.getUserService().isLogined()) {
            return;
        }
        mMisson.loadMore(mCallback);
    }

    /**
     * The null checks cover the case where the login runnable never ran, which leaves
     * mNetworkReceiver unset.
     */
    @Override
    protected void onDestroy() {
        if (mMisson != null) {
            mMisson.cancel();
        }
        if (mLoadProjectTask != null) {
            mLoadProjectTask.cancel();
            mLoadProjectTask = null;
        }
        hideProgress();
        if (mNetworkReceiver != null) {
            mNetworkReceiver.unregister(this);
        }
        super.onDestroy();
    }


    @Override
    public void onNetworkChanged(boolean mobile, boolean wifi) {
        if (mAdapter != null && mAdapter.getCount() == 0) {
            load();
        }
    }


    public static class LikeNoticeListAdapter extends BaseListAdapter<LikeNoticeModel> {
        public LikeNoticeListAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LikeNoticeViewHolder viewHolder;
            // A new row is inflated and its holder is stored in the view tag; a recycled row
            // reuses the stored holder.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.view_likenotice_list_item, parent, false);
                viewHolder = new LikeNoticeViewHolder();
                viewHolder.mUserName = convertView.findViewById(R.id.text_name);
                viewHolder.mTime = convertView.findViewById(R.id.text_time);
                viewHolder.mUserIcon = convertView.findViewById(R.id.user_icon);

                viewHolder.mImageView = convertView.findViewById(R.id.iv_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LikeNoticeViewHolder) convertView.getTag();
            }
            viewHolder.setupData(getItem(position),getContext());
            return convertView;
        }
    }



    static class LikeNoticeViewHolder {
        public TextView mUserName;
        public TextView mTime;
        public ImageView mImageView;
        public ImageView mUserIcon;
        private LikeNoticeModel mCommentModel;
        /**
         * Created on the first bind and reused for every later bind of this holder.
         */
        private ImageLoader.Params mAvatarParams;

        public void setupData(LikeNoticeModel model, Context context) {
            mCommentModel = model;
            mUserName.setText(mCommentModel.getNickname());
            mTime.setText(TimeUtil.convertTimeToFormat(mCommentModel.getCreateTimestamp()));
            //加载用户头像
            int width = mUserIcon.getLayoutParams().width;
            int height = mUserIcon.getLayoutParams().height;

            String thumb = model.getThumb();
            // Only URLs containing "obdedex" get the OSS resize query. For example, a 40x40 icon
            // appends "?x-oss-process=image/resize,w_40,h_40".
            if (! TextUtils.isEmpty(thumb) && thumb.contains("obdedex")) {
                thumb = thumb + String.format(Locale.ENGLISH, "?x-oss-process=image/resize,w_%d,h_%d", width, height);
            }
            if (mAvatarParams == null) mAvatarParams = new ImageLoader.Params();
            mAvatarParams.maxWidth = width;
            mAvatarParams.maxHeight = height;
            mAvatarParams.cornerRadius = -1;
            ImageLoaderManager.getImageLoader(context).loadImage(thumb, mUserIcon, mAvatarParams);

            // The content image is sized from its own layout params and loaded through
            // OssImageProcessUtil, without the params object used for the avatar.
            int imagewidth = mImageView.getLayoutParams().width;
            int imageheight = mImageView.getLayoutParams().height;
            ImageLoaderManager.getImageLoader(context).loadImage(OssImageProcessUtil.getThumbUrl(model.getImage(), imagewidth, imageheight, 0), mImageView);
        }
    }


    @Override
    protected String getEvenTitle() {
        return "EVENT_ACTIVE_NOTIFICATIONCENTRE_LIKE";
    }
}
