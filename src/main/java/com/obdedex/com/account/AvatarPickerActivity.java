/*
 * Hosts a PhotoListFragment and returns the photo the user picks to the caller as the Uri in the
 * result Intent with RESULT_OK. The toolbar's left text toggles the fragment's drawer and the
 * right text cancels. Cancelling finishes without calling setResult, so the caller gets Android's
 * default RESULT_CANCELED.
 */
package com.obdedex.com.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.photopick.PhotoListFragment;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.util.StatusBarCompat;

public class AvatarPickerActivity extends BaseActivity2 implements PhotoListFragment.OnPhotoPickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_picker);

        StatusBarCompat.setStatusBarTranslucent(this);
        StatusBarCompat.setStatusBarDarkMode(this, true);

        // The fragment is declared in the layout, so it exists once setContentView returns. Both
        // toolbar handlers use it.
        final PhotoListFragment photoList = (PhotoListFragment) getSupportFragmentManager().findFragmentById(R.id.photo_list_fragment);

        ToolbarHelper toolbarHelper = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        toolbarHelper.setLeftText(getString(R.string.text_photo_book));
        toolbarHelper.setRightText(getString(R.string.text_cancel));
        toolbarHelper.setTitle(R.string.title_photo_list);
        toolbarHelper.leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoList.isDrawerOpen()) {
                    photoList.closeDrawer();
                } else {
                    photoList.openDrawer();
                }
            }
        });
        toolbarHelper.rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AvatarPickerActivity.this.finish();
            }
        });
    }

    @Override
    protected boolean isLockEnabled() {
        return false;
    }

    @Override
    public void onPhotoPicked(Uri uri, int fromPos) {
        Intent intent = new Intent();
        intent.setData(uri);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }
}
