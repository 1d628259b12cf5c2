/*
 * Shows the image URLs from the imgs extra in a swipeable pager with a "current/total" label,
 * opening at the position extra.
 */
package com.obdedex.com.store.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.store.adapter.ImagePagerAdapter;

import java.util.List;

public class ImageBrowseActivity extends BaseActivity2 {
    private ViewPager viewPager;
    private TextView indexText;
    private List<String> imageUrls;

    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browse);

        position = this.getIntent().getIntExtra("position", 0);
        imageUrls = this.getIntent().getStringArrayListExtra("imgs");

        viewPager = (ViewPager) this.findViewById(R.id.imgs_viewpager);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        indexText = (TextView) this.findViewById(R.id.showimg_text);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageUrls);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                position = page;
                // The addition runs before the string concatenation, so page 2 of 5 reads "3/5".
                indexText.setText(page + 1 + "/" + imageUrls.size());

            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        viewPager.setCurrentItem(position, true);
        // The listener fires only when the page actually changes, so opening at position 0 would
        // otherwise leave the label unset.
        indexText.setText(position + 1 + "/" + imageUrls.size());

    }

    public void onBack(View view) {
        this.finish();
    }


}
