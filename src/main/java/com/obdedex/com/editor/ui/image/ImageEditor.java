/*
 * Bottom panel holding change-image and edit-image buttons, hidden at creation and slid vertically
 * in and out by its own measured height. Most ConfigView callbacks do nothing, and
 * onActivityResult handles no result.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Intent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.ui.ConfigView;

@Deprecated
public class ImageEditor implements ConfigView {

    private EditorController mController;

    public View mBtnEditImage;
    public View mBtnChangeImage;
    private View mView;

    public ImageEditor(View view , EditorController controller) {
        mView = view;
        // Measured once here; getMeasuredHeight then supplies the slide distance used by show,
        // hide and getHeight.
        mView.measure(-1, -1);
        mController = controller;
        mView.setVisibility(View.GONE);


        mBtnChangeImage = view.findViewById(R.id.btnChangeImage);
        mBtnEditImage = view.findViewById(R.id.btnEditImage);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void show(boolean isAddNew) {
        show();
    }

    @Override
    public void update(boolean isUndo) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void show() {
        mView.setVisibility(View.VISIBLE);
        // Starts one full height below its place and animates up over 300 ms.
        mView.setTranslationY(mView.getMeasuredHeight());

        mView.animate().translationY(0).setDuration(300).start();
    }

    @Override
    public void hide() {
        // Slides down out of view but leaves visibility at VISIBLE.
        mView.animate().translationY(mView.getMeasuredHeight()).setDuration(300).start();
    }

    @Override
    public int getHeight() {
        return mView == null ? 0 : mView.getMeasuredHeight();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
