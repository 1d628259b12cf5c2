/*
 * Shows the replies under one comment. onActivityCreated reads the comment and its article model
 * from the arguments and fetches page 0 of child comments. Once that page arrives it builds a
 * CommentAdapter over the list and only then installs a scroll listener that fetches further pages
 * and appends them to the same list. Tapping the bottom comment field opens CommentPostFragment
 * and posts the reply for the comment's trend. The posted reply then updates both the shared list
 * and the article model through CommentListHelper.
 */
package com.obdedex.com.sharepreview.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.sharepreview.adapter.CommentListHelper;
import com.obdedex.com.sharepreview.adapter.reply.CommentAdapter;
import com.obdedex.com.sharepreview.api.ChildCommentApi;
import com.obdedex.com.sharepreview.api.CommentApi;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.List;

public class CommentListFragment extends Fragment implements View.OnClickListener {
    public static final String EXTRA_COMMENT = "comment";
    public static final String EXTRA_ARTICLE_DETAIL = "articalDetailModel";

    private View rootView;
    private RecyclerView recyclerView;
    private ImageView backButton;
    private TextView titleView;
    private TextView commentView;
    private ArticalDetailModel articleDetail;
    private CommentBean comment;
    private CommentAdapter adapter;
    /**
     * The same list object the adapter renders, so appending to it and then calling
     * notifyDataSetChanged is how later pages and new replies reach the screen.
     */
    private List<ChildCommentBean> childComments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the views are looked up and the click
        // listener is attached only on the first inflate; later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_comment_list, container, false);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
            backButton = (ImageView) rootView.findViewById(R.id.back);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            commentView = (TextView) rootView.findViewById(R.id.tv_comment_bottom);
            commentView.setOnClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Arguments must be set, and EXTRA_COMMENT must carry a CommentBean, because the lines
        // below dereference comment without a null check.
        Object model = bundle.get(EXTRA_COMMENT);
        if (model != null) {
            comment = (CommentBean) model;
        }
        Object articleDetail = bundle.get(EXTRA_ARTICLE_DETAIL);
        if (articleDetail != null) {
            this.articleDetail = (ArticalDetailModel) articleDetail;
        }

        titleView.setText(comment.getChildNum() + "条回复");
        backButton.setOnClickListener(this);
        ChildCommentApi api = new ChildCommentApi(comment.getId());
        api.loadChildComments(new ChildCommentApi.ChildCommentListListener() {
            @Override
            public void onLoaded(List<ChildCommentBean> childCommentBeen) {
                showChildComments(childCommentBeen);
                // Installed only after the first page is shown, so adapter and childComments are
                // already non-null whenever onScrolled runs.
                addScrollListener();
            }

            @Override
            public void onError(String error, int errorCode) {

            }
        }, 0);
    }

    private void showChildComments(List<ChildCommentBean> childComments) {
        this.childComments = childComments;
        adapter = new CommentAdapter(getActivity(), comment, articleDetail, childComments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void addScrollListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Runs on every scroll step; the adapter decides from the last fully visible
                // position whether another page should be requested.
                int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                if (adapter.isLoadMore(lastPosition)) {
                    ChildCommentApi api = new ChildCommentApi(comment.getId());
                    // replies are paged 20 per request
                    int page = childComments.size() / 20;
                    api.loadChildComments(new ChildCommentApi.ChildCommentListListener() {
                        @Override
                        public void onLoaded(List<ChildCommentBean> childCommentBeen) {
                            childComments.addAll(childCommentBeen);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String error, int errorCode) {

                        }
                    }, page);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment_bottom:
                CommentPostFragment fragment = new CommentPostFragment();
                // Marks the reply as a child of this comment; the submit callback below sends it
                // with the comment's trend id.
                fragment.setParentComment(comment);
                fragment.setCommentListener(new CommentPostFragment.CommentSubmitListener() {
                    @Override
                    public void onSubmit(ChildCommentBean commentBean) {
                        CommentApi api = new CommentApi();
                        api.postChildComment(commentBean, comment.getTrendId(), new CommentApi.ChildCommentPostListener() {
                            @Override
                            public void onPosted(ChildCommentBean childCommentBean) {
                                // The returned bean is given the signed-in user's thumbnail from
                                // the session before it is shown.
                                childCommentBean.setThumb(ApiManager.getUserSession().getUser().getThumb());
                                // Appends locally only when every reply counted by getChildNum is
                                // already in the list, e.g. 20 loaded of 20; otherwise the reply
                                // is left for a later page. The check runs before
                                // CommentListHelper.addChildComment, so it compares against the
                                // count as read before that call.
                                if (childComments.size() == comment.getChildNum()) {
                                    childComments.add(childCommentBean);
                                }
                                CommentListHelper.addChildComment(articleDetail, comment, childCommentBean);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String error, int errorCode) {

                            }
                        });
                    }
                });
                fragment.show(getFragmentManager(), "commentPostFragment");
                break;
            case R.id.back:
                getActivity().onBackPressed();
                break;
        }
    }
}
