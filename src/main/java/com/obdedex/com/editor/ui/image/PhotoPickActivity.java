/*
 * Shows the device photo list and returns the picked photo's URI to the caller with RESULT_OK. The
 * left toolbar button opens or closes the list fragment's drawer, and the right button closes the
 * screen without a result. Every finish plays a slide-down exit animation.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.photopick.PhotoListFragment;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;

public class PhotoPickActivity extends BaseActivity2 implements PhotoListFragment.OnPhotoPickedListener{

    /**
     * Launch extra; when it is absent or "img", each pick is reported through StatUtil with the
     * photo's index sent as a string.
     */
    public static final String EXTRA_TYPE = "type";
    ToolbarHelper toolbar;
    PhotoListFragment photoListFragment;
    private String pickType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarDarkMode(this, true);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_image_select);
        pickType = getIntent().getStringExtra(EXTRA_TYPE);

        photoListFragment = (PhotoListFragment) getSupportFragmentManager().findFragmentById(R.id.photo_list_fragment);

        toolbar = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        toolbar.setTitle(R.string.title_photo_list);
        toolbar.setNavigationIcon(R.drawable.ic_collapse);
        toolbar.setRightText(null);
        toolbar.setLeftText(getString(R.string.text_photo_book));
        toolbar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoListFragment.isDrawerOpen()) {
                    photoListFragment.closeDrawer();
                } else {
                    photoListFragment.openDrawer();
                }
            }
        });
        // Closing here sets no result, so the caller receives RESULT_CANCELED.
        toolbar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPhotoPicked(Uri uri,int index) {
        if (TextUtils.isEmpty(pickType) || "img".equals(pickType)) {
            StatUtil.trackEvent(this, "EVENT_CLICK_CREATE_EDITOR_IMAGES_PICTURE",
                    "index", index + "", "source", "full");
        }
		// The picked URI is the result's data, which the caller reads with getData().
		Intent intent = new Intent();
		intent.setData(uri);
		setResult(RESULT_OK,intent);
		finish();
    }

    @Override
    protected boolean isLockEnabled() {
        return false;
    }

    /**
     * Overridden so that every exit, including the one after a pick, uses the slide-down
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0,R.anim.slide_bottom_hide);
    }

}
