/*
 * Shows the page images of one trend project in a three-column grid and lets the user select or
 * deselect each page. The project is fetched from the TrendProjectManager singleton by the
 * position passed in the intent, and its image URL array is copied into imageUrls, which the
 * adapter renders. A tap toggles the page through the manager's selectPage or deselectPage, then
 * redraws that tile and the bottom count view. onCreate must create the manager before
 * loadProject, and loadProject must run before initRecycler, which reads trendProject.
 */
package com.obdedex.com.trend.view.activitys.splitPage;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.view.widget.SelectedCountBottomView;
import com.obdedex.com.trend.view.widget.ToolbarView;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectTrendPageActivity extends AppCompatActivity {
    private TrendProject trendProject;
    private CommonAdapter<String> adapter;
    private TrendProjectManager trendProjectManager;
    /**
     * Filled in place by loadProject and shared with the adapter, so it must not be reassigned.
     */
    private List<String> imageUrls =  new ArrayList<>();

    @BindView(R.id.toolbar_view)
    ToolbarView mToolbarView;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.select_count_view)
    SelectedCountBottomView mSelectedCountBottomView;

    public static void start(Activity activity, int position){
        Intent intent =  new Intent(activity,SelectTrendPageActivity.class);
        // The "position" key must match the one read in loadProject.
        intent.putExtra("position", position);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_trend_page);
        ButterKnife.bind(this);
        initManager();
        loadProject();
        initRecycler();
    }

    private void loadProject() {
        // When the extra is missing, -1 is passed to getProject unchanged.
        int position = getIntent().getIntExtra("position", -1);
        trendProject = trendProjectManager.getProject(position);
        System.out.println("####project"+trendProject);
        imageUrls.clear();
        String[] result = trendProject.getProjectModel().getImageUrls();
        // Copies every URL of the project's array in order; positions in this list are the adapter
        // positions used by the click handler.
        Collections.addAll(imageUrls, result);
    }

    private void initRecycler() {
        mToolbarView.setTitle(trendProject.getProjectModel().getTitle());
        mToolbarView.hideLeftText();
        GridLayoutManager layoutManager = new GridLayoutManager(this,3, GridLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(layoutManager);
        adapter = new CommonAdapter<String>(this,R.layout.select_trend_page_item,imageUrls) {
            @Override
            protected void convert(ViewHolder holder, String imageUrl, int position) {
                ImageView imageView = (ImageView) holder.getView(R.id.image_view);
                ImageLoaderFactory.get(SelectTrendPageActivity.this).display(
                        ImageUrlUtil.buildImageUrl(imageUrl, DensityUtil.dpToPx(105.0F), DensityUtil.dpToPx(186.0F),
                                DensityUtil.dpToPx(105.0F)), imageView);
                ImageView selectedView = (ImageView) holder.getView(R.id.selected_view);
                // The check mark depends on whether the project's select list contains this URL,
                // compared with equals, so the manager's select calls must store the same strings.
                if(trendProject.getSelectList().contains(imageUrl)){
                    //被选中显示
                    selectedView.setImageDrawable(ContextCompat.getDrawable(SelectTrendPageActivity.this, R.drawable.trend_ic_checkpressed));
                }else {
                    selectedView.setImageDrawable(ContextCompat.getDrawable(SelectTrendPageActivity.this, R.drawable.trend_ic_check));
                }
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping an already-selected page deselects it, and tapping any other page
                // selects it.
                if(trendProject.getSelectList().contains(imageUrls.get(position))){
                    //已选，点击取消
                    trendProjectManager.deselectPage(trendProject, imageUrls.get(position));
                }else {
                    //添加选中
                    trendProjectManager.selectPage(trendProject, imageUrls.get(position));
                }
                // Only the tapped tile is redrawn, and the bottom view then refreshes the total
                // count.
                adapter.notifyItemChanged(position);
                mSelectedCountBottomView.refreshCount();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        mRecyclerView.setAdapter(adapter);

        // Shows the count that exists before any tap on this screen.
        mSelectedCountBottomView.refreshCount();
    }

    private void initManager() {
        trendProjectManager = TrendProjectManager.getInstance();
    }

}
