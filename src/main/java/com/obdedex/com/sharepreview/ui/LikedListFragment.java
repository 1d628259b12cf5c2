/*
 * Shows a paged list of the users who liked a trend, taken from the ArticalDetailModel passed
 * under TREND_ARG. onActivityCreated fetches page 0, and showComments builds the adapter and a
 * scroll listener, which calls loadNextPage to append later pages to the comments list. The fields
 * page, loading and reachedEnd are shared between these paths: loading prevents overlapping
 * requests, and reachedEnd, set when a page comes back empty, stops paging. Clicks on the back
 * view are passed to the activity's back handling.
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
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.liked.LikedListAdapter;
import com.obdedex.com.sharepreview.api.TrendLikeApi;
import com.obdedex.com.sharepreview.model.ArticalDetailModel;
import com.obdedex.com.sharepreview.model.AuthorBean;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

import java.util.List;

public class LikedListFragment extends Fragment implements View.OnClickListener {

    public final static String TREND_ARG ="trend" ;
    private RecyclerView recyclerView;
    private LikedListAdapter adapter;
    private RecyclerView.OnScrollListener scrollListener;
    private ArticalDetailModel detail;
    private List<AuthorBean> comments;
    private View rootView;
    private TextView titleView;
    private int page;
    boolean loading;
    private boolean reachedEnd;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so returning from the back stack
        // reuses the same views.
        if(rootView ==null){
            rootView = inflater.inflate(R.layout.fragment_liked_list, container, false);
            rootView.findViewById(R.id.back).setOnClickListener(this);
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the first trend is used, for the id, the title count and every page request, so the
        // trends list must be non-empty.
        detail=(ArticalDetailModel) getArguments().get(TREND_ARG);
        String trendId= detail.getTrends().get(0).getTrendId();
        // The title shows the liked count stored in the model, not the size of the fetched list.
        titleView.setText(String.format("%d人觉得很赞",detail.getTrends().get(0).getLikedNum()));
        // onCompleted and onError do nothing here. Only a delivered list builds the adapter and
        // the scroll listener.
        TrendLikeApi.fetchLikedUsers(trendId,0).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AuthorBean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<AuthorBean> likedListBeen) {
                showComments(likedListBeen);
            }
        });
    }
    @Override
    public void onDestroyView() {
        // Detaches the pager from the RecyclerView before the view goes away. Since rootView is
        // kept, the next showComments adds a fresh listener.
        if (recyclerView != null && scrollListener != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        super.onDestroyView();
    }
    private void showComments(List<AuthorBean> comments) {
        this.comments = comments;
        // Resets the paging state so that loading starts again from page 0 with loads allowed.
        page = 0;
        loading = false;
        reachedEnd = false;
        adapter = new LikedListAdapter(getActivity(),detail ,comments);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Loads the next page when the list is scrolled within 10 items of its end.
        scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading || reachedEnd) {
                    return;
                }

                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisiablePos = lm.findLastCompletelyVisibleItemPosition();
                // With 25 users loaded, a load starts once item 15 or later is completely visible.
                // findLastCompletelyVisibleItemPosition gives -1 when no item is fully shown; that
                // passes only when 9 or fewer users are loaded, where the threshold is -1 or
                // lower.
                if (lastVisiablePos >= LikedListFragment.this.comments.size() - 10) {
                    loadNextPage();
                }
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }
    private void loadNextPage() {
        if (reachedEnd) {
            return;
        }
        // While set, onScrolled starts no further loads. onCompleted, onError and showComments clear it.
        loading = true;
        // nextPage is captured so that page advances only in onNext. After an error, the next
        // scroll asks for the same page again.
        final int nextPage = page + 1;
        TrendLikeApi.fetchLikedUsers(detail.getTrends().get(0).getTrendId(), nextPage).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<AuthorBean>>() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
            }

            @Override
            public void onNext(List<AuthorBean> comments) {
                if (comments == null) {
                    return;
                }
                // The page advances only on a non-null result. An empty page sets reachedEnd until
                // paging restarts, which stops both scroll-triggered and direct loads.
                page = nextPage;
                if (comments.size() == 0) {
                    reachedEnd = true;
                    adapter.setEndReached(true);
                } else {
                    // New users go onto the same list whose size the scroll threshold checks.
                    LikedListFragment.this.comments.addAll(comments);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener, so every click navigates back.
        getActivity().onBackPressed();
    }
}
