/*
 * Shows a full-screen dialog that pages through the user's bought templates, with a blank model
 * always inserted at position 0. The constructor fills the adapter from the list returned by
 * myTemplates() and then starts a remote load. onDataLoaded replaces the whole list, and swiping
 * near the end asks the list mission for another page, which mLoadMoreCallback appends. Each page
 * selection updates the title, the tag text and a downscaled background image. show() and
 * dismiss() slide the content in and out, and a page click reports its position to the registered
 * listener before dismissing.
 */
package com.obdedex.com.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.api.mission.TemplateListMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.viewpager.ScalePageTransformer;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.ImageLoader;
import com.obdedex.com.util.InterpolatorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 预览创建
 */
public class BoughtTemplateDialog extends Dialog implements ListMission.ListLoadCallback<ProjectModel> {

    private final ImageView mBgImage;

    private final ViewPager mViewPager;

    /**
     * Panel that slides in from below on show() and back down on dismiss(); its measured height is
     * the slide distance.
     */
    private final View mContent;

    /**
     * Turned to 405 degrees (one full turn plus 45) on show() and back to 0 on dismiss().
     */
    private final View mImgPlus;

    private final BoughtTemplatePagerAdapter mAdapter;

    private final TextView mTitleView;

    /**
     * Receives the clicked page position, where position 0 is always the blank model.
     */
    private DialogInterface.OnClickListener mOnClickListener;

    private final TextView mTagNameView;

    /**
     * Loads the user's templates 20 per page; dismiss() cancels it so a late response does not
     * rebuild the adapter of a closing dialog.
     */
    private TemplateListMission mListMission;

    public BoughtTemplateDialog(Context context) {
        super(context, R.style.dialog_transparent);
        setContentView(R.layout.view_pre_create);
        // A window animation of 0 leaves the content slide as the only visible transition; -1
        // below is MATCH_PARENT for both sizes.
        getWindow().setWindowAnimations(0);
        getWindow().setLayout(-1, -1);

        mListMission = new TemplateListMission();
        mListMission.setUrl(ApiUrl.UserUrl.templates());
        mListMission.setPageSize(20);

        setCanceledOnTouchOutside(false);

        mContent = findViewById(R.id.contentLayout);
        // Kept invisible until show() moves it below the screen, so it is never drawn at its
        // resting place before the slide.
        mContent.setVisibility(View.INVISIBLE);
        mContent.measure(-1,-1);
        View btnClose = findViewById(R.id.btnCloseCreate);
        mImgPlus = findViewById(R.id.imgPlus);
        mTitleView = (TextView) findViewById(R.id.title);
        mTagNameView = (TextView) findViewById(R.id.tag_name);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        mBgImage = (ImageView)findViewById(R.id.bgImage);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("ViewPager","positionOffset=" + positionOffset);
            }

            public void onPageSelected(int position) {
                mTitleView.setText(mViewPager.getAdapter().getPageTitle(position));

                // Prefetch before the user reaches the end: with a page size of 20 the threshold
                // is 10, so with 21 items (20 plus the blank) selecting position 12 leaves 9 and
                // calls loadMore. The isLoading check stops a second request while one is pending.
                if (mAdapter.getCount()  - position < mListMission.getPageSize() / 2 && !mListMission.isLoading()) {
                    mListMission.loadMore(mLoadMoreCallback);
                }

                // Position 0 holds the blank model inserted by setData, so it gets the free-create
                // tag.
                if (position == 0) {
                    mTagNameView.setText(R.string.text_free_create);
                } else {
                    mTagNameView.setText(R.string.text_bought_template);
                }


                ProjectModel model = mAdapter.getDataAt(position);
                String imageUrl = model.getImageUrl();

                int w = mBgImage.getMeasuredWidth();
                int h = mBgImage.getMeasuredHeight();

                // Fits the page width to the image view, e.g. w=1080 and page width 320 give scale
                // 3.375, so a page height of 504 becomes 1701 and h is capped at that. A zero page
                // width falls back to scale 1.
                float scale = model.getPageWidth() == 0 ? 1 : (float)w / model.getPageWidth();
                h = (int)Math.min(h, model.getPageHeight() * scale);

                if (imageUrl!=null) {
                    // Requests a quarter-size thumbnail, 270 wide in the example above, since it
                    // only serves as a background.
                    imageUrl = ProjectService.getThumbUrl(imageUrl, w/4, h/4);
                }

                // 不使用内存缓存
                ImageLoader.Config config = new ImageLoader.Config();
                config.disableMemCache = true;

                AppState.getInstance().getDefaultImageLoader().loadImage(imageUrl, mBgImage, config);
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        // Touches on the pager's parent are forwarded to the pager, so drags outside the pager's
        // own bounds still turn pages.
        mViewPager.setPageTransformer(false, new ScalePageTransformer());
        ((ViewGroup)mViewPager.getParent()).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mViewPager.dispatchTouchEvent(event);
            }
        });
        mAdapter = new BoughtTemplatePagerAdapter();

        // The copy matters because setData inserts at index 0; the list from myTemplates() is
        // therefore never modified.
        setData(new ArrayList<>(Api.getUserService().myTemplates()));
        mViewPager.setAdapter(mAdapter);
        // Five pages on each side stay attached, and the negative 10dp margin makes neighbouring
        // pages overlap the current one.
        mViewPager.setOffscreenPageLimit(5);
        // page的间距
        mViewPager.setPageMargin(-ValueUtil.dip2px(10));
        mViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mAdapter.setOnPageClickListener(new BoughtTemplatePagerAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(View view, int position) {
                // The listener runs before the dismiss animation starts, so getItem(position)
                // still reads the current adapter.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(BoughtTemplateDialog.this, position);
                }
                dismiss();
            }
        });

        // Refreshes from the server at once; the result replaces the initial list in onDataLoaded.
        loadData();

    }

    public void loadData () {
        mListMission.loadData(this);
    }

    /**
     * The real Dialog.dismiss runs only in the animation's end action, so the window stays until
     * the slide finishes. Dialog.cancel(), used by the close button, ends up here too.
     */
    public void dismiss() {
        mListMission.cancel();


        mContent.animate().translationY(mContent.getMeasuredHeight()).setInterpolator(InterpolatorUtil.exp10Out).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mContent.setVisibility(View.INVISIBLE);
                        BoughtTemplateDialog.super.dismiss();
                    }
                }).start();

        mImgPlus.animate().rotation(0).setDuration(DURATION).setInterpolator(InterpolatorUtil.exp10Out).start();
    }

    public static final int DURATION = 400;

    public void show() {
        super.show();
        // Start one content height below the resting place, then animate back to 0.
        mContent.setTranslationY(mContent.getMeasuredHeight());
        mContent.setVisibility(View.VISIBLE);

        mImgPlus.setRotation(0);
        mImgPlus.animate().rotation(405).setDuration(DURATION).setInterpolator(InterpolatorUtil.exp10Out).start();
        mContent.animate().translationY(0).setDuration(DURATION)
                .setInterpolator(InterpolatorUtil.exp10Out)
                .start();

        // The adapter count includes the blank model, so 3 bought templates give 4 items; a
        // summary count of 4 then skips the reload, while 5 triggers it.
        int remoteCount = ValueUtil.parseInt(Api.getUserService().getSummary().getTemplateCount(), 2);
        if (mAdapter.getCount() < remoteCount) {
            loadData();
        }
    }

    @NonNull
    private ProjectModel getEmptyModel() {
        ProjectModel model = new ProjectModel();
        model.setTitle("空白模板");
        return model;
    }

    public DialogInterface.OnClickListener getOnClickListener() {
        return mOnClickListener;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * Maps a listener position back to its model; 0 returns the blank model.
     */
    public ProjectModel getItem(int which) {
        return mAdapter.getDataAt(which);
    }

    @Override
    public void onLoadError(String msg, int code) {

    }

    @Override
    public void onDataLoaded(List<ProjectModel> list) {
        // A null result is treated as empty, leaving only the blank model.
        if (list == null) {
            list = new ArrayList<>();
        }
        // 使adapter重置
        mViewPager.setAdapter(null);

        setData(list);
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * The list must be mutable; the caller's list itself receives the blank model at index 0.
     */
    private void setData(List<ProjectModel> list) {
        list.add(0, getEmptyModel());
        mAdapter.setData(list);
    }

    /**
     * Appends each further page after the existing items, so the blank model stays first.
     */
    private final ListMission.LoadMoreCallback<ProjectModel> mLoadMoreCallback = new ListMission.LoadMoreCallback<ProjectModel>() {
        @Override
        public void onLoadMoreError(String msg, int code) {

        }

        @Override
        public void onMoreDataLoaded(List<ProjectModel> data) {
            mAdapter.addData(data);
        }
    };
}
