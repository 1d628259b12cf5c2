/*
 * Shows a swipeable pager of images passed in as a Parcelable list, with a "current / total"
 * counter, and lets the user delete the image on screen. Each item's toString() is used as the
 * image URL. The list is read once in onCreate and held in images. The pager, the delete action
 * and finish() all share that list. On finish the list, possibly shortened, is sent back to
 * TrendPostActivity under the "select_image" type.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.ArrayList;

public class TrendImageBrowserActivity extends BaseActivity2 {
    public static final String EXTRA_LIST = "list";         //图片URL列表
    public static final String EXTRA_INIT_POSITION = "init_position";   //默认显示的页码位置
    /**
     * Screen width in pixels, read once in onCreate and passed to the image loader for every page.
     */
    private int screenWidth;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    @BindView(R.id.page_index)
    TextView mPageIndexView;
    @BindView(R.id.image_count)
    TextView mImageCountView;
    private BasePagerAdapter<Parcelable> adapter;
    private ArrayList<Parcelable> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trend_image_browser);
        ButterKnife.bind(this);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // May be null if the extra was not set; finish() then skips sending the list back.
        images = getIntent().getParcelableArrayListExtra(EXTRA_LIST);
        // The adapter and counters are only built when there is at least one image, so the pager
        // stays empty for a null or empty list.
        if (images != null && images.size() > 0) {
            showLoading();
        }
    }

    /**
     * Packs the image list and the starting page index into the intent read by onCreate and
     * showLoading.
     */
    public static void start(Activity activity, ArrayList<? extends Parcelable> posters, int initPosition) {
        Intent intent = new Intent(activity, TrendImageBrowserActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_LIST, posters);
        intent.putExtra(EXTRA_INIT_POSITION, initPosition);
        activity.startActivity(intent);
    }

    private void showLoading() {
        adapter = new BasePagerAdapter<Parcelable>() {

            @Override
            protected View createPageView(ViewGroup parent, int position) {
                ImageView imageView = new ImageView(TrendImageBrowserActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                return imageView;
            }

            @Override
            protected void bindPageView(View view, int position) {
                // The item's toString() is used directly as the URL to load.
                Parcelable item = getItemAt(position);
                ImageView imgView = (ImageView) view;
                String loadUrl = item.toString();
                // Clears any bitmap left in the view before the new load starts.
                imgView.setImageBitmap(null);
                ImageLoaderFactory.get(TrendImageBrowserActivity.this).display(loadUrl, imgView, screenWidth, 0);
            }
        };
        adapter.setItems(images);
        mViewPager.setAdapter(adapter);
        // Starts on the page given by EXTRA_INIT_POSITION, or the first page (0) if the extra is
        // missing.
        mViewPager.setCurrentItem(getIntent().getIntExtra(EXTRA_INIT_POSITION, 0));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are 0-based in the pager but shown 1-based, so page 0 reads "1".
                mPageIndexView.setText(String.valueOf((position + 1)));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mImageCountView.setText(String.valueOf(images.size()));
        // The listener is added after setCurrentItem, so the starting index is written here rather
        // than by onPageSelected.
        mPageIndexView.setText(String.valueOf(mViewPager.getCurrentItem() + 1));

    }

    /**
     * Whenever the list is non-null, TrendPostActivity is started with it before closing. This
     * covers the back button and deleting the last image, which passes an empty list.
     */
    @Override
    public void finish() {
        if (images != null) {
            Intent intent = new Intent(this, TrendPostActivity.class);
            intent.putExtra("type", "select_image");
            intent.putExtra("list", images);
            startActivity(intent);
        }
        super.finish();
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Removes the image on screen and rebuilds the pager from the shortened list. Setting the
     * adapter again makes the pager drop and recreate its pages.
     */
    public void onDeleteClick(View v) {
        if (images == null || images.size() == 0) {
            return;
        }
        int currentItem = mViewPager.getCurrentItem();
        images.remove(currentItem);
        if (images.size() == 0) {
            finish();
            return;
        }
        adapter.setItems(images);
        mViewPager.setAdapter(adapter);
        // ViewPager clamps an index past the end. With 3 images, deleting index 2 leaves 2 images,
        // and setCurrentItem(2) lands on 1.
        mViewPager.setCurrentItem(currentItem);
        mImageCountView.setText(String.valueOf(images.size()));
        // Reads the clamped position back from the pager instead of using currentItem, so the
        // example above shows "2".
        mPageIndexView.setText(String.valueOf(mViewPager.getCurrentItem() + 1));
    }
}
