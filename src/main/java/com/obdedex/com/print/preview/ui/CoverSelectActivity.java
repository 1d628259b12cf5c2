/*
 * Shows the covers offered for a print product and lets the user pick one, handing the choice back
 * to the caller on back press. start passes the current cover id and the goods. showCovers builds
 * one square thumbnail per item in a horizontal strip, tagging each with its item, and selectCover
 * marks the chosen one and loads its large front image. onGlobalLayout sizes the large cover, its
 * shadow and the bottom image from the bottom image's height. onSaveInstanceState keeps the goods
 * and the current choice across recreation.
 */
package com.obdedex.com.print.preview.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.print.preview.presenter.PrintPresenter;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.ImageUrlUtil;

import java.util.List;

public class CoverSelectActivity extends ButterKnifeActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private static final String EXTRA_GOODS = "goods";
    public static final String EXTRA_COVER_ID = "cover_id";
    public static final String EXTRA_DATA = "data";

    @BindView(R.id.iv_cover)
    public ImageView mImageCover;
    @BindView(R.id.iv_cover_bottom)
    public ImageView mImageBottom;
    @BindView(R.id.back)
    public ImageView mImageBack;
    @BindView(R.id.ll_select)
    public LinearLayout mLinearSelect;
    @BindView(R.id.iv_cover_shadow)
    public ImageView mImageShadow;
    @BindView(R.id.rl_cover_body)
    public View mCoverBody;


    private ProgressDialog progressDialog;

    private ImageLoader.LoadOptions imageOptions ;

    private View[] coverViews;
    private PrintGoodsItem selectedItem;


    /**
     * Started for a result with PrintPresenter.REQUEST_SELECT_GOODS; the result carries the chosen
     * item under EXTRA_DATA.
     */
    public static void start(Activity activity, String coverId, PrintGoods goods) {
        Intent intent = new Intent(activity, CoverSelectActivity.class);
        intent.putExtra(EXTRA_COVER_ID,coverId);
        intent.putExtra(EXTRA_GOODS,goods);
        activity.startActivityForResult(intent, PrintPresenter.REQUEST_SELECT_GOODS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the saved goods and cover id are copied back into the intent, because
        // later code reads them only from getIntent.
        if (savedInstanceState != null) {
            Intent intent = getIntent();
            intent.putExtra(EXTRA_GOODS, (Parcelable) savedInstanceState.getParcelable(EXTRA_GOODS));
            intent.putExtra(EXTRA_COVER_ID, savedInstanceState.getString(EXTRA_COVER_ID));
        }
        setContentView(R.layout.activity_cover_select);

        imageOptions = new ImageLoader.LoadOptions();
        imageOptions.cornerRadius = DensityUtil.dp2px(8);



        mImageBack.setOnClickListener(this);
        progressDialog = new ProgressDialog(this);
        mCoverBody.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // Covers are built later, not here: showCovers and createCoverItem size items from
        // mLinearSelect's measured height, which stays zero until a layout pass has run.
        postDelayedTask(new Runnable() {
            @Override
            public void run() {
                showLoading();
            }
        },200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved cover id is the current choice, so after recreation showCovers reselects it
        // instead of the id passed to start.
        PrintGoods goods = getIntent().getParcelableExtra(EXTRA_GOODS);
        outState.putParcelable(EXTRA_GOODS, goods);
        if(selectedItem != null) {
            outState.putString(EXTRA_COVER_ID, selectedItem.getItemId());
        }
    }

    private void showLoading() {
        PrintGoods goods = getIntent().getParcelableExtra(EXTRA_GOODS);
        showCovers(goods.getItems());
    }

    /**
     * An empty list returns without selecting, which leaves selectedItem null, so back returns no
     * EXTRA_DATA.
     */
    private void showCovers(List<PrintGoodsItem> items) {
        if(items.size() == 0){
            return;
        }

        String coverId = getIntent().getStringExtra(EXTRA_COVER_ID);

        mLinearSelect.removeAllViews();
        coverViews = new View[items.size()];
        // Falls back to the first item's id when no cover id was given.
        if(TextUtils.isEmpty(coverId)){
            coverId = items.get(0).getItemId();
        }
        // Defaults to the first item when no id matches; with duplicate ids the last match wins.
        // This local shadows the field, which selectCover sets.
        PrintGoodsItem selectedItem = items.get(0);
        for (int i = 0; i < items.size(); i++) {
            PrintGoodsItem item = items.get(i);
            View itemView = createCoverItem(item);
            View selectedView = itemView.findViewById(R.id.selected_view);
            selectedView.setTag(item);
            // Only the selected_view markers are kept; selectCover finds an item by comparing
            // their tags by identity.
            coverViews[i] = selectedView;
            if(TextUtils.equals(item.getItemId(),coverId)){
                selectedItem = item;
            }
        }
        // The trailing view is sized like a cover item but is neither tagged nor in coverViews, so
        // it is never selected.
        View view = LayoutInflater.from(this).inflate(R.layout.view_print_select_cover_more,mLinearSelect,false);
        mLinearSelect.addView(view);

        int h = mLinearSelect.getMeasuredHeight()-mLinearSelect.getPaddingTop()-mLinearSelect.getPaddingBottom();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = h;

        layoutParams.leftMargin = DensityUtil.dp2px(20);

        selectCover(selectedItem);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PrintGoodsItem item = (PrintGoodsItem) v.getTag();
            selectCover(item);
        }
    };

    private View createCoverItem(PrintGoodsItem item) {
        View view = LayoutInflater.from(this).inflate(R.layout.view_print_select_cover_item,mLinearSelect,false);

        // Square side equals the strip's inner height; for example, a measured height of 120 with
        // 10 padding top and bottom gives 100 x 100.
        int h = mLinearSelect.getMeasuredHeight()-mLinearSelect.getPaddingTop()-mLinearSelect.getPaddingBottom();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = h;
        layoutParams.leftMargin = DensityUtil.dp2px(20);

        ImageView ivCover = (ImageView) view.findViewById(R.id.imageView);
        // The item view and its selected_view both carry the item; the click listener reads it
        // from the clicked item view.
        view.setTag(item);
        view.setOnClickListener(itemClickListener);

        ImageLoaderFactory.get(this).display(item.getCoverThumb(),ivCover,imageOptions);

        view.requestLayout();
        mLinearSelect.addView(view);
        return view;
    }

    @SuppressWarnings("all")
    protected void selectCover(PrintGoodsItem item) {
        // Each marker is shown only for the matching item and its parent's selected state set to
        // match, so at most one item looks selected.
        for(View view:coverViews){
            if(view.getTag() == item){
                view.setVisibility(View.VISIBLE);
            }else {
                view.setVisibility(View.GONE);
            }
            ((View)view.getParent()).setSelected(view.getTag() == item);
        }
        this.selectedItem = item;
        // Requested width scales with EditorConfig.scale, e.g. 530 at scale 1 or 1060 at scale 2.
        int w = (int) (530f * EditorConfig.scale);
        String coverUrl = ImageUrlUtil.buildImageUrl(item.getFrontCover(), w, 0, w);
        ImageLoaderFactory.get(this).display(coverUrl,mImageCover);
    }


    /**
     * Runs on every layout of mCoverBody. A bottom image height of 499 gives scale 0.5: the bottom
     * image becomes 285 wide, and the cover and shadow 265 x 471. Returning when the width already
     * matches keeps the requestLayout calls from looping.
     */
    @Override
    public void onGlobalLayout() {
        int height = mImageBottom.getHeight();
        if(height == 0){
            return;
        }
        float scale = height/998f;
        int w = (int) (570 * scale);
        if(w == mImageBottom.getWidth()){
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mImageBottom.getLayoutParams();
        params.width = w;
        params.height = height;
        mImageBottom.requestLayout();

        w = (int) (530 * scale);
        height = (int) (942 * scale);
        params = (ViewGroup.MarginLayoutParams) mImageCover.getLayoutParams();
        params.width = w;
        params.height = height;

        params = (ViewGroup.MarginLayoutParams) mImageShadow.getLayoutParams();
        params.width = w;
        params.height = height;

        mImageCover.requestLayout();
        mImageShadow.requestLayout();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Always reports RESULT_OK; without a selection the extra is absent, so callers must
        // handle a missing EXTRA_DATA.
        Intent intent = new Intent();
        if(selectedItem != null){
            intent.putExtra(EXTRA_DATA,selectedItem);
        }
        setResult(Activity.RESULT_OK,intent);
        super.onBackPressed();
    }
}
