/*
 * Opens ImageBrowseActivity with three URLs in the imgs extra and a start position, then checks
 * the counter before and after moving the pager.
 */
package com.obdedex.com.store;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.store.ui.ImageBrowseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** A template's images full-screen, opening at the tapped one, with a counter. */
@RunWith(RobolectricTestRunner.class)
public class ImageBrowseTest {

    @Test
    public void opensAtTheTappedImageAndCounts() {
        // position is zero-based, so 1 opens b.jpg and the counter reads 2/3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageBrowseActivity.class)
                .putStringArrayListExtra("imgs", new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg", "http://127.0.0.1:1/c.jpg")))
                .putExtra("position", 1);
        ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class, intent).setup().get();
        TextView counter = browse.findViewById(R.id.showimg_text);
        assertEquals("2/3", counter.getText().toString());
        ((ViewPager) browse.findViewById(R.id.imgs_viewpager)).setCurrentItem(2);
        assertEquals("3/3", counter.getText().toString());
    }
}
