/*
 * Shows fonts one per page in a ViewPager, opening at the position from the intent. The list is a
 * static field that setFontList must fill before start; otherwise onCreate finishes at once.
 * Scrolling to within ten pages of the end asks a FontListRequest for more, and onLoadMore appends
 * the result to the same list the pager adapter reads. Prev and next arrows step the pager and
 * hide at the ends. A RESULT_OK from a child screen is passed back with the font and a use flag.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.store.adapter.StorePagerAdapter;
import com.obdedex.com.store.loader.FontListRequest;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FontDetailActivity extends BaseActivity2 implements View.OnClickListener,PagedListLoader.NextPageCallback<ResourceData>{

    private int position;
    /**
     * Shared with the pager adapter. Being static, it outlives this activity and keeps any pages
     * loaded into it.
     */
    private static List<ResourceData> fontList;
    private int cateId;
    private FragmentStatePagerAdapter pagerAdapter;
    private ViewPager viewPager;
    public static final String EXTRA_DELETE_ITEM = "DELETE_ITEM";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CATE_ID = "cate_id";
    private PagedListLoader<ResourceData> loader;
    private String from;
    /**
     * Category and starting index, handed to every page through StorePagerAdapter.
     */
    private Map<String, String> params;
    private View prevView;
    private View nextView;
    public static final String EXTRA_FROM ="from";
    public static final String EXTRA_ARTIST_HOME_MODEL = "artist_home_model";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        params = new HashMap<>();
        if(null == fontList){
            finish();
            return;
        }
        position = intent.getIntExtra(EXTRA_POSITION,0);
        cateId = intent.getIntExtra(EXTRA_CATE_ID,0);
        from = intent.getStringExtra(EXTRA_FROM);
        params.put("cate",cateId+"");
        params.put("index",position+"");
        setContentView(R.layout.activity_font_detail);
        prevView = findViewById(R.id.detail_prev_img);
        prevView.setOnClickListener(this);
        nextView = findViewById(R.id.detail_next_img);
        nextView.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.detail_viewpager);
        // The arrows for the first page are set here because the page-change listener is only
        // added after the pager jumps to position.
        if(position == 0){
            prevView.setVisibility(View.GONE);
        }
        if(null == fontList ||position == fontList.size() -1){
            nextView.setVisibility(View.GONE);
        }
        initPager();
    }

    private void initPager() {
        // With an empty list no adapter is set and pagerAdapter stays null, which onClick checks
        // for.
        if(fontList.size() == 0){
            return;
        }

        pagerAdapter = new StorePagerAdapter(getSupportFragmentManager(),fontList,from,params);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogHelper.Logger.debug("onPageScrolled", "position" + position);
                // With 30 pages, any index above 30 - 10 = 20 calls loadMore, and it does so on
                // every scroll callback while in that range.
                if(position > pagerAdapter.getCount() - 10){
                    loadMore();
                }
            }

            @Override
            public void onPageSelected(int position) {

                if(position == 0){
                    prevView.setVisibility(View.GONE);
                }else{
                    prevView.setVisibility(View.VISIBLE);
                }
                if(position == fontList.size() - 1){
                    nextView.setVisibility(View.GONE);
                }else{
                    nextView.setVisibility(View.VISIBLE);
                }
                LogHelper.Logger.debug("onPageSelected", "position" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void loadMore() {
        if(null == loader){
            FontListRequest request;
            // A cateId of -1 selects the "buyed" list; any other id selects the store list.
            if(cateId == -1){
                request = new FontListRequest(cateId+"","buyed");
            }else{
                request = new FontListRequest(cateId+"","store");
            }
            request.setPage(20);
            loader = request;
            // Resumes from the page that holds the starting position. If getPageSize() returns 20,
            // position 45 gives 45 / 20 = page 2.
            loader.setPageNumber((int) Math.floor(position/loader.getPageSize()));
            loader.setHasMore(true);
        }
        loader.loadNextPage(this);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public static void start(Activity activity , int position,int cateid,String from){
        Intent intent = new Intent(activity,FontDetailActivity.class);
        intent.putExtra(EXTRA_POSITION,position);
        intent.putExtra(EXTRA_CATE_ID,cateid);
        intent.putExtra(EXTRA_FROM,from);
        // 888 is the request code FontListActivity checks in onActivityResult.
        activity.startActivityForResult(intent, 888);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        int currentItem = viewPager.getCurrentItem();
        if(id == R.id.detail_prev_img){
            StatUtil.trackEvent(this,"EVENT_CLIKE_STORE_FONT_DETAIL_LEFTANDRIGHT");
            if(currentItem > 0){
                viewPager.setCurrentItem(currentItem -1);
            }

        }else if(id == R.id.detail_next_img){
            StatUtil.trackEvent(this,"EVENT_CLIKE_STORE_FONT_DETAIL_LEFTANDRIGHT");
            // Advances only while a later page exists; otherwise the arrow is hidden.
            if(pagerAdapter != null && pagerAdapter.getCount() -1 > currentItem){
                viewPager.setCurrentItem(currentItem + 1);
            }else{
                nextView.setVisibility(View.GONE);
            }
        }
    }

    public static void setFontList(List<ResourceData> fonts) {

        fontList = new ArrayList<ResourceData>(fonts);
    }

    @Override
    public void onLoadMore(List<ResourceData> data) {

        if(data != null){
            // When the loader reports page 0, the shared list is cleared first, so a first page
            // replaces the fonts instead of duplicating them.
            if(loader.getPageNumber2() == 0){
                fontList.clear();
            }
            fontList.addAll(data);
            pagerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onLoadMoreError(String errorMessage, int errorCode) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed choice from the child screen is sent on to this screen's caller with use set
        // to true, and this screen closes as well.
        if(resultCode == RESULT_OK){
            ResourceData font = (ResourceData) data.getSerializableExtra("font_data");
            Intent intent = new Intent();
            intent.putExtra("font_data",font);
            intent.putExtra("use",true);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
