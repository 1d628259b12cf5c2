/*
 * Shows store items one per page in a ViewPager with previous and next buttons, opened either by
 * the static start helpers with extras or by a URI with query parameters. The first items come
 * from an artist's list or from the static cachedModels filled by cacheModels before launch;
 * setupPager then builds a StorePagerAdapter or ArtistPagerAdapter and jumps to the start
 * position. Scrolling near the end pulls further pages through a lazily created PagedListLoader,
 * whose results onLoadMore appends. finish returns the start position as a result unless purpose
 * is 2.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.artist.adapter.ArtistPagerAdapter;
import com.obdedex.com.artist.adapter.StorePagerAdapter;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.workflow.StoreDetailListPresenter;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.loader.TemplateListRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 素材详情
 */
public class StoreDetailActivity extends BaseActivity2 implements PagedListLoader.NextPageCallback<StoreDetailModel>, View.OnClickListener {

    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CATE_ID = "cate_id";
    public static final String EXTRA_SUB_TYPE = "sub_type";
    public static final String EXTRA_ARTIST_HOME_MODEL = "artist_home_model";

    public static final String EXTRA_DELETE_ITEM = "DELETE_ITEM"; // 删除项位置

    /**
     * Plain start with purpose 1, so no result is expected.
     */
    public static void startDetail(Context context, int startPosition, int cateId, String cate,String subType) {
        Intent intent = new Intent(context, StoreDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, startPosition);
        intent.putExtra(EXTRA_CATE_ID, cateId);
        intent.putExtra("cate", cate);
        intent.putExtra(EXTRA_SUB_TYPE, subType);
        intent.putExtra("purpose", 1);
        context.startActivity(intent);
    }

    /**
     * Purpose 2 with request code 3; for this purpose finish sets no result.
     */
    public static void startDetailForResult(Activity activity, int startPosition, int cateId, String cate,String subType) {
        Intent intent = new Intent(activity, StoreDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, startPosition);
        intent.putExtra(EXTRA_CATE_ID, cateId);
        intent.putExtra("cate", cate);
        intent.putExtra("purpose", 2);
        intent.putExtra(EXTRA_SUB_TYPE, subType);
        activity.startActivityForResult(intent,3);
    }

    /**
     * Artist variant: passes no category id, so parseIntent reads cateId as 0, and the artist
     * model travels as a Parcelable.
     */
    public static void startArtistDetail(Activity activity, int startPosition, ArtistHomeModel artistHomeModel, String cate,String subType) {
        Intent intent = new Intent(activity, StoreDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, startPosition);
        Bundle bundle = new Bundle();
        intent.putExtra("purpose", 1);
        intent.putExtra(EXTRA_SUB_TYPE, subType);
        intent.putExtra("cate", cate);
        bundle.putParcelable(EXTRA_ARTIST_HOME_MODEL, artistHomeModel);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,1);
    }

    public static void startHotDetail(Context context, String hotTag){
        HotDetailActivity.startFromNotice(context, hotTag);
    }

    /**
     * Registered as a user-session listener in onCreate and removed in onDestroy; it must be this
     * one instance so the removal matches the registration.
     */
    private final Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };


    private ViewPager viewPager;
    private FragmentStatePagerAdapter pagerAdapter;
    private View prevButton, nextButton;

    // 缓存大图页面数据源
    private static List<StoreDetailModel> cachedModels;
    private List<StoreDetailModel> models = new ArrayList<StoreDetailModel>();
    private boolean hasMore = true;


    private int startPosition;
    private int cateId;
    private int purpose;

    private int itemCount; // 初始数据条数
    private PagedListLoader<StoreDetailModel> pageLoader;
    private ArtistHomeModel artistHomeModel;
    private ProjectModel projectModel;
    private Map<String, String> analyticsParams;
    private String resId;
    private String cate;
    private String subType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Must run before the lines below, which read startPosition, cateId, purpose and
        // artistHomeModel from it.
        parseIntent(intent);
        setContentView(R.layout.activity_store_detail);
        prevButton = findViewById(R.id.detail_prev_img);
        prevButton.setOnClickListener(this);
        nextButton = findViewById(R.id.detail_next_img);
        nextButton.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        analyticsParams = new HashMap<String, String>();
        analyticsParams.put("cate", String.valueOf(cateId));
        analyticsParams.put("index", String.valueOf(startPosition));
        analyticsParams.put("source", cate);
        resId = intent.getStringExtra("res_id");
        if(startPosition == 0) {
            prevButton.setVisibility(View.GONE);
        }
        // Must run before showLoading, which empties cachedModels.
        if(cachedModels != null && startPosition == cachedModels.size() - 1) {
            nextButton.setVisibility(View.GONE);
        }
        if(artistHomeModel != null && artistHomeModel.getList() != null) {
            // With a res_id loadNextPage never loads further pages, so the next button is hidden.
            if(startPosition == artistHomeModel.getList().size() - 1 || !TextUtils.isEmpty(resId)) {
                nextButton.setVisibility(View.GONE);
            }
        }

        showLoading();
        if (purpose == 1){
            // Purpose 1 prepares a default title from the current time for a project created
            // later.
            ProjectCreator.pendingTitle = DensityUtil.formatDate(System.currentTimeMillis());
        }
        ApiManager.getUserSession().addListener(emptyTask);
    }

    /**
     * A URI with uid > 0 builds an artist model of type 2 whose list is parsed from the JSON
     * "list" parameter, with purpose 0; any other URI gets purpose 1. If the JSON fails to parse,
     * the list stays null and showLoading later replaces it with an empty one. Without a URI the
     * values come from the extras, and cate is set only on this path.
     */
    private void parseIntent(Intent intent) {
        Uri uri = intent.getData();
        if(uri != null) {
            subType = uri.getQueryParameter(EXTRA_SUB_TYPE); //素材类型
            startPosition = DensityUtil.toInt(uri.getQueryParameter("position"));
            int uid = DensityUtil.toInt(uri.getQueryParameter("uid"));//用户id
            cateId = DensityUtil.toInt(uri.getQueryParameter("cate_id"));
            if(uid > 0) {
                //用户素材列表
                artistHomeModel = new ArtistHomeModel();
                artistHomeModel.setUid(uid);
                artistHomeModel.setType(2);
                String list = uri.getQueryParameter("list");
                try {
                    List<StoreDetailModel> arr = GsonProvider.getGson().fromJson(list, new TypeToken<List<StoreDetailModel>>() {
                    }.getType());
                    artistHomeModel.setList(arr);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                this.purpose = 0;
            } else {
                //素材
                this.purpose = 1;
            }
        }else {
            subType = intent.getStringExtra(EXTRA_SUB_TYPE);
            startPosition = intent.getIntExtra(EXTRA_POSITION, 0);
            cateId = intent.getIntExtra(EXTRA_CATE_ID, 0);
            purpose = intent.getIntExtra("purpose", 0);
            this.cate = intent.getStringExtra("cate");
            artistHomeModel = intent.getParcelableExtra(EXTRA_ARTIST_HOME_MODEL);
        }
    }

    @Override
    protected void onDestroy() {
        ApiManager.getUserSession().removeListener(emptyTask);
        super.onDestroy();
    }

    /**
     * Picks the items to show: the artist's list, a copy of cachedModels, or an empty list. With
     * an artist, models is the artist's own list, so items that onLoadMore appends also reach the
     * ArtistPagerAdapter built from artistHomeModel.
     */
    private void showLoading() {
        if(artistHomeModel != null) {
            if(artistHomeModel.getList() == null) {
                artistHomeModel.setList(new ArrayList<StoreDetailModel>());
            }
            models = artistHomeModel.getList();
        }else if(cachedModels != null) {
            models = new ArrayList<StoreDetailModel>(cachedModels);
            cachedModels.clear();
        } else {
            models = new ArrayList<StoreDetailModel>();
        }
        itemCount = models.size();
        // With no items no adapter or page listener is set, so onClick ignores taps and no paging
        // starts.
        if(models.size() == 0) {
            return;
        }
        setupPager(models);
    }

    private void setupPager(List<StoreDetailModel> models) {
        if(artistHomeModel == null) {
            pagerAdapter = new StorePagerAdapter(purpose ,getSupportFragmentManager(), models, analyticsParams);
        } else {
            // ArtistPagerAdapter
            pagerAdapter = new ArtistPagerAdapter(getSupportFragmentManager(), artistHomeModel, analyticsParams);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(startPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.i("onPageScrolled", "position" + position);
                // Fires within 10 pages of the end: with 25 pages, position 16 gives 25 - 16 = 9
                // and triggers a load.
                if((pagerAdapter.getCount() - position < 10) && hasMore){
                    loadNextPage();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    prevButton.setVisibility(View.GONE);
                }else {
                    prevButton.setVisibility(View.VISIBLE);
                }
                if (position==pagerAdapter.getCount()-1){
                    nextButton.setVisibility(View.GONE);
                }else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                Log.i("onPageSelected", "position" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The first call creates the loader and derives its starting page from what is already shown;
     * later calls only load while hasMore holds. Nothing loads when a res_id is present.
     */
    private void loadNextPage() {
        Log.i("BaseActivity", "loadNext-start");
        if(resId != null) {
            // 不加载更多
            return;
        }
        if(pageLoader == null) {
            if(artistHomeModel != null) {
                //加载更多
                pageLoader = new StoreDetailListPresenter("template", artistHomeModel.getType(), artistHomeModel.getUid(), subType);
                int loadedCount = artistHomeModel.getList().size();
                // Example: 8 loaded, count 8, page size 20 gives 8 <= 8 and 8 < 20, so the page is
                // -1; 40 loaded with page size 20 gives floor(40 / 20) = 2.
                boolean noMoreData = loadedCount <= artistHomeModel.getCount() && loadedCount < pageLoader.getPageSize();
                if(noMoreData) {
                    pageLoader.setPageNumber(-1);
                } else {
                    pageLoader.setPageNumber((int) (Math.floor(loadedCount / (float) pageLoader.getPageSize())));
                }
                // More remain while fewer than the artist's count are loaded, e.g. 40 < 100.
                hasMore = artistHomeModel.getList().size() < artistHomeModel.getCount();
            } else {
                TemplateListRequest request;
                // A cateId of -1 selects the bought list; any other id selects that store
                // category.
                if (cateId != -1){
                    request = new TemplateListRequest(String.valueOf(cateId), "store", subType);
                }else {
                    request = new TemplateListRequest(null, "buyed", subType);
                }
                pageLoader = request;
                request.setPageIndex(20);
                // Example: 40 items and page size 20 give page 2 and hasMore true; 37 items give
                // page 1 and hasMore false.
                int page = (int) Math.floor(models.size() / (float) pageLoader.getPageSize());
                pageLoader.setPageNumber(page);
                hasMore = models.size() % 20 == 0;//TemplateListRequest的分页是每页20条
            }
            // The loader is always told more may exist; the hasMore field alone decides whether
            // loading continues.
            pageLoader.setHasMore(true);
        }
        if(hasMore) {
            Log.i("BaseActivity", "loadNext...");
            pageLoader.loadNextPage(this);
        }
    }

    @Override
    public void onLoadMore(List<StoreDetailModel> data) {
        if (data==null ||pageLoader==null){
            return;
        }

        // When the loader reports page number 0, the result replaces the shown items instead of
        // being appended.
        if(pageLoader.getPageNumber2() == 0) {
            models.clear();
        }
        models.addAll(data);
        pagerAdapter.notifyDataSetChanged();
        // A full page, e.g. 20 of 20, keeps paging on; a shorter page stops it.
        hasMore = data.size() >= pageLoader.getPageSize();

        // The page count has changed, so the next button is recomputed for the current page.
        if(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1){
            nextButton.setVisibility(View.GONE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadMoreError(String message, int errorCode) {
    }



    public void onBackButtonClicked(View view) {
        finish();
    }

    /**
     * Ignored until a pager adapter exists. Prev and next move by one page; next on the last page
     * only hides its button.
     */
    @Override
    public void onClick(View v) {
        if (pagerAdapter == null) {
            return;
        }
        int id = v.getId();
        int pos = viewPager.getCurrentItem();
        if (id == R.id.detail_prev_img) {
            StatUtil.trackEvent(this, "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_LEFTANDRIGHT");
            if (pos > 0) {
                viewPager.setCurrentItem(pos - 1);
            }
        } else if (v.getId() == R.id.detail_next_img) {
            StatUtil.trackEvent(this, "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_LEFTANDRIGHT");
            if (pagerAdapter.getCount() - 1 > pos) {
                viewPager.setCurrentItem(pos + 1);
            }else {
                nextButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Copies the list, so the clear in showLoading leaves the caller's own list untouched.
     */
    public static void cacheModels(List<StoreDetailModel> list) {
        cachedModels = new ArrayList<StoreDetailModel>(list);
    }

    /**
     * For every purpose except 2, the result carries the start position, not the current page,
     * under EXTRA_DELETE_ITEM.
     */
    @Override
    public void finish() {
        if (this.purpose!=2){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DELETE_ITEM,startPosition);
            setResult(RESULT_OK,intent);
            super.finish();
        }else{
            super.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stored so the permission result handler can open the editor with it.
     */
    public void setProjectModel(ProjectModel projectModel) {
        this.projectModel = projectModel;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case 1:

                // Request 1 needs both of two permissions granted; an empty result, as from a
                // cancelled dialog, or any denial opens nothing. On success the editor opens with
                // request code 88.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    EditorActivity.openForResult(this, projectModel, 88, "create_from_store");
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
