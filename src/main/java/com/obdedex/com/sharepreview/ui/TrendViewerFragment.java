/*
 * Shows one trend, fetched by id through EventApi as an Rx stream, with its title, like and use
 * counts in a bottom bar and its comments in a CommentAdapter. The fetched ArticalDetailModel is
 * held in articleDetail and shared by every handler. Like, comment, reply and delete actions
 * update that model through LikeHelper and CommentListHelper and then refresh the adapter. The
 * adapter asks for more comments through onLoadMore, which pages through CommentListApi using
 * commentPage. A fetch runs when the view is created and again each time the fragment becomes
 * visible; later results are merged into the model already held.
 */
package com.obdedex.com.sharepreview.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.myevents.ui.WebEventPreviewFragment;
import com.obdedex.com.sharepreview.api.CommentApi;
import com.obdedex.com.sharepreview.api.CommentListApi;
import com.obdedex.com.sharepreview.api.EventApi;
import com.obdedex.com.sharepreview.api.LikeApi;
import com.obdedex.com.sharepreview.adapter.CommentListHelper;
import com.obdedex.com.sharepreview.adapter.LikeHelper;
import com.obdedex.com.sharepreview.comment.CommentAdapter;
import com.obdedex.com.sharepreview.menu.CommentActionHandler;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.sharepreview.model.CommentBeanConverter;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.ProjectOpener;
import com.obdedex.com.web.WebHelper;

import rx.Subscriber;
import rx.Subscription;

import java.util.List;

public class TrendViewerFragment extends BaseFragment implements View.OnClickListener, CommentAdapter.LoadMoreListener {

    @BindView(value = R.id.empty_view)
    View mEmptyView;

    private static final String TAG = "TrendViewerFragment";
    /**
     * Argument key under which both factories store the trend id; onViewCreated reads it back.
     */
    public static final String TREND_ID = "trendId";

    private RecyclerView recyclerView;
    private CommentAdapter adapter;
    private TextView titleView;
    private ImageView backButton;
    private LinearLayout masterLayout;
    private String trendId;
    private LinearLayout likedLayout;
    private TextView likedCountView;
    private ImageView likeIconView;
    private ImageView moreButton;
    private TextView commentView;

    private LinearLayout useLayout;
    private TextView useCountView;
    private ArticalDetailModel articleDetail;
    private ProjectOpener webLauncher;
    private CommentListApi commentLoader;
    private ProgressDialog loadingHelper;
    private Subscription subscription;


    /**
     * Builds the fragment from a bare trend id, so project stays null and the master layout's
     * remove action passes null to the host.
     */
    public static TrendViewerFragment newInstance(String trendId, boolean ismaster) {
        Bundle args = new Bundle();
        TrendViewerFragment fragment = new TrendViewerFragment();
        args.putString(TREND_ID, trendId);
        args.putBoolean("ismaster",ismaster);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses the project's event id as the trend id and also stores the project, whose mark
     * timestamp later overrides the first trend's timestamp.
     */
    public static TrendViewerFragment newInstance(ProjectModel projectModel, boolean ismaster) {
        Bundle args = new Bundle();
        TrendViewerFragment fragment = new TrendViewerFragment();
        args.putString(TREND_ID, projectModel.getEventId());
        args.putParcelable("project",projectModel);
        args.putBoolean("ismaster",ismaster);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_grouper_artical, container, false);
    }

    @Override
    protected void initView() {
        // initView expects mEmptyView to be bound already, since setupBottomBar changes its
        // visibility.
        loadingHelper = new ProgressDialog(getContext());
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        titleView = (TextView) findView(R.id.tv_title);
        backButton = (ImageView) findView(R.id.back);
        moreButton = (ImageView) findView(R.id.iv_more);
        commentView = (TextView) findView(R.id.tv_comment_bottom);
        likedCountView = (TextView) findView(R.id.tv_liked_count_bottom);
        likeIconView = (ImageView) findView(R.id.iv_liked);
        likedLayout = (LinearLayout) findView(R.id.ll_liked);
        useLayout = (LinearLayout) findView(R.id.ll_use);
        masterLayout = (LinearLayout) findView(R.id.ll_ismaster);
        useCountView = (TextView) findView(R.id.tv_use_count);
        setupBottomBar();
    }

    private void setupBottomBar() {
        mEmptyView.setVisibility(View.INVISIBLE);

        Drawable commentDrawable = getResources().getDrawable(R.drawable.comment);
        // Converts 17dp to pixels for the current screen, e.g. 34px at density 2.0; setBounds is
        // required because setCompoundDrawables draws with the drawable's own bounds.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17,
                getResources().getDisplayMetrics());
        commentDrawable.setBounds(0, 0, size, size);
        commentView.setCompoundDrawables(commentDrawable, null, null, null);

        boolean isMaster = getArguments().getBoolean("ismaster");
        // The master layout is shown only when the ismaster argument is true.
        masterLayout.setVisibility(isMaster ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindClickListeners();
        Bundle args = getArguments();
        trendId = args.getString(TREND_ID);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The comment loader is created before loadTrend so that bindTrend can cancel any request
        // it has in flight.
        commentLoader = new CommentListApi(trendId);
        loadTrend();
    }

    public void loadTrend() {
        // setUserVisibleHint can call this before onViewCreated sets trendId; the null id then
        // makes it return at once.
        if (TextUtils.isEmpty(trendId)) {
            return;
        }
        subscription = EventApi.fetchEvent(trendId).subscribe(new Subscriber<ArticalDetailModel>() {
            @Override
            public void onCompleted() {
                subscription = null;
            }

            @Override
            public void onError(Throwable throwable) {
                subscription = null;
                Logger.error(TAG,"reload$onError",throwable);
                ToastUtil.show(null, throwable != null && !TextUtils.isEmpty(throwable.getLocalizedMessage()) ?
                        throwable.getLocalizedMessage() : "数据加载失败");
            }

            @Override
            public void onNext(ArticalDetailModel detailModel) {
                // A null context means the fragment is detached, so the result is dropped.
                if(getContext() == null)return;
                if (detailModel == null || detailModel.getTrends() == null || detailModel.getTrends().size() == 0) {
                    Logger.warn(TAG,"reload$onNext:no trend");
                    mEmptyView.setVisibility(View.VISIBLE);
                    return;
                }

                mEmptyView.setVisibility(View.GONE);
                // On a refetch the held model is kept: its trends are replaced, and its comment
                // list is replaced only when the response carries one. equals runs before
                // setCommentList, so it compares the old list with the new. bindTrend gets true
                // when the two lists are equal and false when they differ or the response has
                // none; the first fetch always passes true.
                if(articleDetail != null){
                    articleDetail.setTrends(detailModel.getTrends());
                    boolean clearComments = false;
                    List<CommentBean> comments = detailModel.getCommentList();
                    if(comments != null){
                        clearComments = comments.equals(articleDetail.getCommentList());
                        articleDetail.setCommentList(comments);
                    }
                    bindTrend(clearComments);
                }else{
                    articleDetail = detailModel;
                    bindTrend(true);
                }
                // project is read in onActivityCreated and stays null for the trend-id factory.
                if (project != null) {
                    articleDetail.getTrends().get(0).setTimestamp(project.getMarkTimestamp());
                }
                // Action listeners are bound only after a trend has loaded, so these views ignore
                // taps until then; back and more are bound earlier in onViewCreated.
                bindActions();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stops a pending fetch so its callbacks do not touch views after they are destroyed.
        if(subscription != null){
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private ProjectModel project;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        project = bundle.getParcelable("project");
    }

    private void bindClickListeners() {
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Creates the adapter once; later calls hand it the model again only when refresh is true, and
     * setAdapter runs only when the RecyclerView holds another adapter. Every call resets comment
     * paging to page 0 and cancels any comment request in flight.
     */
    private void bindTrend(boolean refresh) {
        if (adapter == null) {
            adapter = new CommentAdapter(getActivity(), articleDetail);
            adapter.setLoadMoreListener(this);
        } else if (refresh){
            adapter.setArticalDetail(articleDetail);
        }

        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }

        ArticalDetailModel.TrendBean trendBean = articleDetail.getTrends().get(0);
        titleView.setText(trendBean.getEventTitle());
        likedCountView.setText(trendBean.getLikedNum() + "");
        useCountView.setText(trendBean.getUseNum() + "");
        likeIconView.setSelected(trendBean.isLiked());

        isLoadingComments = false;
        commentPage = 0;
        if (commentLoader != null) {
            commentLoader.cancel();
        }
    }

    private void bindActions() {
        useLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        commentView.setOnClickListener(this);
        adapter.setActionListener(actionListener);
        likedLayout.setOnClickListener(this);
    }

    private void showCommentOptions(CommentBean comment) {
        final CommentOptionFragment fragment = new CommentOptionFragment();
        FragmentManager fm = ((AppCompatActivity) getActivity()).getSupportFragmentManager();
        // The handler acts on this comment. Its reply and delete callbacks update the shared model
        // through CommentListHelper and then redraw the adapter; failures only show a toast.
        CommentActionHandler handler = new CommentActionHandler(fm, getActivity(), comment);
        handler.setReplyListener(new CommentActionHandler.OnReplyListener() {
            @Override
            public void onReply(ChildCommentBean childCommentBean) {
                CommentListHelper.addChildComment(articleDetail, comment, childCommentBean);
                adapter.refreshItems();
            }

            @Override
            public void onReplyFailed(String error, int errorCode) {
                ToastUtil.show(null, error);
            }
        });
        handler.setOperationListener(new CommentActionHandler.OperationListener() {
            @Override
            public void onSuccess() {
                CommentListHelper.deleteComment(articleDetail, comment);
                adapter.refreshItems();
            }

            @Override
            public void onFailure() {
                ToastUtil.show(null, "删除失败");
            }
        });

        fragment.setOptionClickListener(handler);
        fragment.setComment(CommentBeanConverter.convert(comment));
        fragment.show(fm, "CommentOptionFragment");
    }


    private void toggleCommentLike(final CommentBean comment, final View likeIcon, final TextView likeCountView) {
        LikeApi api = new LikeApi();
        // This id from the model shadows the String trendId field used for trend likes.
        final String trendId = articleDetail.getTrends().get(0).getTrendId();
        api.likeComment(trendId, comment.getId(), new LikeApi.LikeListener() {
            @Override
            public void onLiked() {
                // The icon is flipped first, and the count then moves by one in the direction of
                // the new state, e.g. 5 likes with the icon unselected become 6 with it selected.
                likeIcon.setSelected(!likeIcon.isSelected());
                if (likeIcon.isSelected()) {
                    LikeHelper.showRandomTip();
                }
                comment.setLikedNum(likeIcon.isSelected() ? comment.getLikedNum() + 1 : comment.getLikedNum() - 1);
                comment.setLiked(likeIcon.isSelected());
                likeCountView.setText(comment.getLikedNum() + "");
            }

            @Override
            public void onLikeFailed(String error, int errorCode) {
                ToastUtil.show(null, error);
            }
        });
    }

    private void showLikedList() {
        LikedListFragment fragment = new LikedListFragment();
        Bundle args = new Bundle();
        args.putParcelable("trend", articleDetail);
        fragment.setArguments(args);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Adds the list on top of the activity's content view and puts it on the back stack so
        // back removes it; commitAllowingStateLoss lets it commit even after the activity's state
        // has been saved.
        ft.add(android.R.id.content, fragment);
        ft.addToBackStack("LikedListFragment");
        ft.commitAllowingStateLoss();
    }

    private void openCommentList(CommentBean comment) {
        Intent i = new Intent(getActivity(), CommentListActivity.class);
        // The comment and model are passed through static fields on CommentListActivity, not as
        // Intent extras.
        CommentListActivity.sharedComment = comment;
        CommentListActivity.sharedArticle = articleDetail;
        startActivity(i);
    }


    private void showMoreMenu() {
        if (articleDetail == null) {
            return;
        }
        new ShareDialog(getActivity(), articleDetail).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMoreMenu();
                break;
            case R.id.tv_comment_bottom:
                showCommentPost();
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.ll_liked:
                toggleLike();
                break;
            case R.id.ll_use: {
                final ArticalDetailModel.TrendBean trendBean = articleDetail.getTrends().get(0);
                // The trend is first marked used on the server. Only on success does onNext open
                // the project and add one to the local use count, e.g. 3 becomes 4. The
                // ProjectOpener is created on first use and reused.
                EventApi.markTrendUsed(trendBean.getTrendId())
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (webLauncher == null) {
                                    webLauncher = new ProjectOpener(new ProgressDialog(getContext()), getContext());
                                }
                                String eventId = trendBean.getEventId();
                                webLauncher.openProjectById(eventId);

                                int useNum = trendBean.getUseNum() + 1;
                                trendBean.setUseNum(useNum);
                                useCountView.setText(useNum + "");
                            }
                        });
                break;
            }

            case R.id.ll_ismaster:
                Context context = getContext();
                // Removal is delegated to the host only when its context implements
                // OnRemoveEventListener; otherwise the tap does nothing.
                if(context instanceof WebEventPreviewFragment.OnRemoveEventListener) {
                    ((WebEventPreviewFragment.OnRemoveEventListener) context).onRemoveEvent(project);
                }
                break;
        }
    }

    private void showCommentPost() {
        CommentPostFragment fragment = new CommentPostFragment();
        fragment.setCommentListener(new CommentPostFragment.CommentSubmitListener() {
            @Override
            public void onSubmit(ChildCommentBean commentBean) {
                CommentApi api = new CommentApi();
                // Posts a top-level comment on this fragment's trendId. On success the current
                // user's thumbnail is put on the returned bean before it is added to the model and
                // the list is redrawn.
                api.postComment(commentBean, trendId, new CommentApi.CommentPostListener() {
                    @Override
                    public void onPosted(CommentBean commentBean) {
                        commentBean.setThumb(ApiManager.getUserSession().getUser().getThumb());
                        CommentListHelper.addComment(articleDetail, commentBean);
                        adapter.refreshItems();
                    }

                    @Override
                    public void onError(String error, int errorCode) {
                        ToastUtil.show(null, error);
                    }
                });
            }
        });
        fragment.show(getFragmentManager(), "commentPostFragment");
    }

    private void toggleLike() {
        if (articleDetail == null) {
            return;
        }
        LikeApi api = new LikeApi();
        api.likeTrend(trendId, new LikeApi.LikeListener() {
            @Override
            public void onLiked() {
                // The new liked state is the inverse of the icon's current state. The icon and
                // count are then re-read from trend 0 after LikeHelper has updated the model.
                LikeHelper.setTrendLiked(articleDetail, !likeIconView.isSelected());
                ArticalDetailModel.TrendBean trendBean = articleDetail.getTrends().get(0);
                likeIconView.setSelected(trendBean.isLiked());
                likedCountView.setText(trendBean.getLikedNum() + "");
                adapter.refreshItems();
                refreshLikeState();
            }

            @Override
            public void onLikeFailed(String error, int errorCode) {
                ToastUtil.show(null, error);
            }
        });
    }

    /**
     * Reads trend 0, so articleDetail must already be loaded before any call.
     */
    public void refreshLikeState() {
        likedCountView.setText(articleDetail.getTrends().get(0).getLikedNum() + "");
        likeIconView.setSelected(articleDetail.getTrends().get(0).isLiked());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.refreshItems();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            loadTrend();
        }
    }

    @Override
    public boolean postRunnable(Runnable action) {
        return super.postRunnable(action);
    }

    private CommentAdapter.CommentActionListener actionListener = new CommentAdapter.CommentActionListener() {
        @Override
        public void onMoreClick() {
            // The trend's uid is formatted into the trends/%s path, e.g. uid 42 gives trends/42.
            int articleId = articleDetail.getTrends().get(0).getUid();
            WebHelper.openWebView(getContext(), "", WebHelper.buildUrl("trends/%s" ,String.valueOf(articleId)));
        }

        @Override
        public void onCommentButtonClick() {
            showCommentPost();
        }

        @Override
        public void onLikeButtonClick() {
            toggleLike();
        }

        @Override
        public void onLikedNameClick() {
            showLikedList();
        }

        @Override
        public void onSubCommentClick(CommentBean comment) {
            openCommentList(comment);
        }

        @Override
        public void onCommentClick(CommentBean comment) {
            showCommentOptions(comment);
        }

        @Override
        public void onLikeClick(CommentBean comment, View likeIcon, TextView likeCountView) {
            toggleCommentLike(comment, likeIcon, likeCountView);
        }

        @Override
        public void onAvatarClick(int uid) {
            WebHelper.openWebView(getContext(), "", WebHelper.buildUrl("trends/%s" ,String.valueOf(uid)));
        }
    };

    /**
     * The last comment page loaded successfully; bindTrend resets it to 0 whenever a trend is
     * bound.
     */
    int commentPage;
    boolean isLoadingComments;

    @Override
    public void onLoadMore(CommentAdapter source) {
        if (commentLoader == null) {
            return;
        }
        isLoadingComments = true;
        // Posting to the RecyclerView runs the load on a later message, outside the adapter's own
        // callback, and requests the page after the last one loaded.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                loadComments(commentPage + 1);
            }
        });
    }

    public void loadComments(final int page) {
        commentLoader.loadComments(new CommentListApi.CommentListListener() {
            @Override
            public void onLoaded(List<CommentBean> comments) {
                // A result that arrives after the fragment has detached is dropped.
                if (getContext() == null)
                    return;

                isLoadingComments = false;
                if (comments == null) {
                    return;
                }
                adapter.appendComments(comments);
                // commentPage advances only after a non-null page is appended, so an error or a
                // null result leaves it unchanged and the next onLoadMore asks for the same page
                // again.
                commentPage = page;
            }

            @Override
            public void onError(String error, int errorCode) {
                if (getContext() == null)
                    return;

                ToastUtil.show(null, error);
                isLoadingComments = false;
            }
        }, page);
    }

}
