/*
 * Shows an artist's profile header above a paged three-column grid of that artist's templates. The
 * artist comes either from a URI's query parameters or from a StoreDetailModel extra put there by
 * start(). If the URI names the signed-in user and has a self flag, the screen hands off to
 * ArtistHomeActivity instead. bindData starts a StoreDetailListPresenter, which calls back
 * onRefresh2 with the first page and onLoadMore with each later page. Later pages are requested
 * from the list's load-more hook (showLoading) or from the footer's retry (onClick). homeModel
 * gathers the loaded items and count so that a tapped item can open StoreDetailActivity with the
 * whole list.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.artist.adapter.ArtistStoreAdapter;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.recyclerview.LoadMoreFooterView;
import com.obdedex.com.artist.ui.recyclerview.LoadRecyclerView;
import com.obdedex.com.artist.workflow.StoreDetailListPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class ArtistInformationActivity extends BaseActivity2 implements PagedListLoader.PageCallback<StoreDetailModel>
        ,PagedListLoader.NextPageCallback<StoreDetailModel>, LoadRecyclerView.OnLoadMoreListener, LoadMoreFooterView.OnRetryListener ,BaseRecyclerAdapter.OnItemClickListener<StoreDetailModel>{
    private LoadRecyclerView recyclerView;
    private StoreDetailListPresenter dataLoader;//加载相应模板的presenter
    private ArtistStoreAdapter adapter;
    /**
     * The artist being shown. It must be non-null before initView runs, since initView and
     * bindData read it throughout.
     */
    private StoreDetailModel storeDetail;
    private View headView;
    private View footView;
    private ImageView avatarView;
    private TextView nicknameView,descriptionView;
    private TextView templateCountView,titleView;
    public static final String EXTRA_TEMPLATE ="TEMPLATE";
    /**
     * Mirrors the loaded templates, their type and their count, and is handed whole to
     * StoreDetailActivity on item click so the detail screen sees the same list and positions.
     */
    private ArtistHomeModel homeModel = new ArtistHomeModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // URI data takes priority; the parcelable extra is read only when the intent carries no
        // URI.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String uId = uri.getQueryParameter("uid");
            String nickName = uri.getQueryParameter("nickname");
            String authorDescription = uri.getQueryParameter("description");
            String thumb = uri.getQueryParameter("thumb");
            String self =uri.getQueryParameter("self");
            int resCount = DensityUtil.parseInt(uri.getQueryParameter("res_count"));
            storeDetail = new StoreDetailModel();
            storeDetail.setUid(DensityUtil.parseInt(uId));
            storeDetail.setNickname(nickName);
            storeDetail.setAuthorDescription(authorDescription);
            storeDetail.setThumb(thumb);
            storeDetail.setResCount(resCount);
            // Redirects only when the uid is nonzero, equals the session uid and the self
            // parameter is non-empty; finish plus return keeps initView from running on a closing
            // activity.
            if (storeDetail.getUid() == ApiManager.getUserSession().getUid() && storeDetail.getUid() != 0 && !TextUtils.isEmpty(self)) {
                ArtistHomeActivity.start(this,uri.getQueryParameter("source"));
                finish();
                return;
            }
        } else {
            storeDetail = getIntent().getParcelableExtra(EXTRA_TEMPLATE);
        }

        // The extra may be absent, leaving null, and in that case the screen closes without
        // inflating a layout.
        if (this.storeDetail == null) {
            finish();
            return;
        }
        initView();

    }

    private void initView() {
        setContentView(R.layout.activity_artist_information);
        recyclerView = (LoadRecyclerView) findViewById(R.id.artist_information_recycler_view);
        // The header is inflated with no parent and is then handed to the recycler; the title
        // view, by contrast, lives in the activity layout itself.
        headView = View.inflate(this,R.layout.artist_information_head_view,null);
        titleView = (TextView) findViewById(R.id.text_title);
        titleView.setText(storeDetail.getNickname());
        nicknameView = (TextView) headView.findViewById(R.id.artist_uesr_name);
        avatarView = (ImageView) headView.findViewById(R.id.artis_uesr_icon);
        descriptionView= (TextView) headView.findViewById(R.id.artist_uesr_content);
        templateCountView = (TextView) headView.findViewById(R.id.artist_uesr_template_count);
        recyclerView.addHeaderView(headView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        recyclerView.setLayoutManager(gridLayoutManager);
        bindData();
    }

    private void bindData() {
        ImageLoader.LoadOptions displayImageOptions = new ImageLoader.LoadOptions();
        displayImageOptions.cornerRadius=-1;
        nicknameView.setText(storeDetail.getNickname());
        homeModel.setUid(storeDetail.getUid());
        if (!TextUtils.isEmpty(storeDetail.getAuthorDescription())) {
            descriptionView.setText(storeDetail.getAuthorDescription());
        } else {
            descriptionView.setText(R.string.text_default_artist_desc_for_other);
        }
        // Only a null thumb skips loading the avatar; an empty string is still passed to the
        // loader.
        if(null != storeDetail.getThumb()){
            ImageLoaderFactory.get(this).display(storeDetail.getThumb(),avatarView, displayImageOptions);
        }

        adapter = new ArtistStoreAdapter(this);
        // The adapter's own footer is off because paging state is driven through the recycler's
        // setNoMoreData and stopLoading calls.
        adapter.setFooterEnabled(false);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setmLoadingListener(this);

        // Type 2 is the value onRefresh2 stores in homeModel, and the one MoreTemplateActivity
        // titles as on-sale templates; the "long" tag is passed again to StoreDetailActivity on
        // item click.
        dataLoader = new StoreDetailListPresenter(null,2,storeDetail.getUid(),"long");
        dataLoader.refresh(this);
        // Shows the count from the URI or parcel first; the page callbacks only ever raise it
        // afterwards.
        templateCountView.setText(getResources().getString(R.string.text_all_template, storeDetail.getResCount()));
        homeModel.setCount(storeDetail.getResCount());

    }

    public static void start(Activity activity,StoreDetailModel template) {
        Intent intent =new Intent(activity, ArtistInformationActivity.class);
        intent.putExtra(EXTRA_TEMPLATE,template);
        activity.startActivity(intent);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    @Override
    public void onRefresh2(List<StoreDetailModel> list) {
        adapter.setData(list);
        // The recycler refresh is posted to run 100 ms after the new data is set.
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshAdapter();
            }
        },100);
        // onLoadMore appends to whatever list object is stored here.
        homeModel.setList(list);
        homeModel.setType(2);
        // The counts only grow: a res_count of 5 with 12 items loaded becomes 12, while a
        // res_count of 30 with 20 loaded stays 30.
        if (homeModel.getCount() < list.size()) {
            homeModel.setCount(list.size());
        }
        if (storeDetail.getResCount() < list.size()) {
            storeDetail.setResCount(list.size());
            templateCountView.setText(getResources().getString(R.string.text_all_template, storeDetail.getResCount()));
        }
        // A short page ends paging; for example, 7 items against a page size of 20 marks no more
        // data. A full page just stops the spinner so another load can fire.
        if (list.size() < dataLoader.getPageSize()) {
            recyclerView.setNoMoreData();
        } else {
            recyclerView.stopLoading();
        }

    }

    @Override
    public void onRefreshError(String message, int code) {
        // A first-page failure only shows a toast, and there is no retry path for it.
        ToastUtil.showToast(null, message);
    }

    @Override
    public void onItemClick2(StoreDetailModel storeDetailModel, int position) {
        StoreDetailActivity.startArtistDetail(this,position, homeModel, "artist-homepage", "long");
    }

    @Override
    public void onLoadMore(List<StoreDetailModel> list) {
        // A null page appends nothing and leaves the loading state untouched.
        if (list == null) {
            return;
        }
        homeModel.getList().addAll(list);
        // The size after appending is the running total, and it is compared with the displayed
        // count.
        int size = homeModel.getList().size();
        if (storeDetail.getResCount() < size) {
            storeDetail.setResCount(size);
            templateCountView.setText(getResources().getString(R.string.text_all_template, storeDetail.getResCount()));
        }
        adapter.appendData(list);
       if (list.size() < dataLoader.getPageSize()) {
            recyclerView.setNoMoreData();
        } else {
            recyclerView.stopLoading();
        }
        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.refreshAdapter();
            }
        },100);

    }

    @Override
    public void onLoadMoreError(String message, int code) {
        // Only registers the retry listener; a tap on retry reaches onClick, which asks for the
        // same next page again.
        recyclerView.setRetryListener(this);
    }

    @Override
    public void showLoading() {
        // This is LoadRecyclerView's load-more hook, and it drives the presenter, which answers
        // through onLoadMore.
        dataLoader.loadNextPage(this);
    }

    @Override
    public void onClick() {
        dataLoader.loadNextPage(this);
    }
}
