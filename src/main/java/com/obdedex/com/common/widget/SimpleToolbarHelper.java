/*
 * Wraps a toolbar layout whose root view is passed in, and looks up its four TextViews once in the
 * constructor so the setters can change text, icons, colors and background later. The left and
 * right buttons are shown when they have text or an icon. The icon setters record whether an icon
 * is present, and the text setters read that flag, so the result does not depend on which is
 * called first. The title and the extra right view show or hide on their text alone.
 */
package com.obdedex.com.common.widget;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;

/**
 * 带左右按钮和标题文字的Toolbar
 * <p/>
 * 左边按钮 标题文字 右边按钮（可设置文字或图标）
 */
public class SimpleToolbarHelper {
    public TextView mLeftView;
    public TextView mRightView;
    public TextView mTitleView;
    public TextView mRightAdditionView;
    /**
     * True after setRightIcon loaded a drawable; setRightText reads it so an icon-only button
     * stays visible.
     */
    private boolean mRightIconSet;
    private boolean mLeftIconSet;
    public View mView;

    public SimpleToolbarHelper(View root) {
        mView = root;
        // The layout must hold these ids as TextViews; a missing id leaves the field null and
        // later setters fail.
        mLeftView = (TextView) root.findViewById(R.id.btnLeft);
        mRightView = (TextView) root.findViewById(R.id.btnRight);
        mTitleView = (TextView) root.findViewById(R.id.title);
        mRightAdditionView = (TextView) root.findViewById(R.id.btnRightAddition);
    }

    public void setBackgroundColor(int color) {
        mView.setBackgroundColor(color);
    }

    public void setBackgroundResource(@DrawableRes int resId) {
        mView.setBackgroundResource(resId);
    }

    public void setTextColor(int color) {
        mLeftView.setTextColor(color);
        mRightView.setTextColor(color);
        mTitleView.setTextColor(color);
        mRightAdditionView.setTextColor(color);
    }

    public void setLeftText(String text) {
        // Hidden only when there is no text and no icon, e.g. setLeftIcon(valid) then
        // setLeftText(null) keeps an icon-only button visible.
        if (TextUtils.isEmpty(text) && !mLeftIconSet) {
            mLeftView.setVisibility(View.GONE);
        } else {
            mLeftView.setVisibility(View.VISIBLE);
        }
        // Null becomes "" so setText clears any previous label.
        text = text == null ? "" : text;
        mLeftView.setText(text);
    }

    public void setRightText(String text) {
        if (TextUtils.isEmpty(text) && !mRightIconSet) {
            mRightView.setVisibility(View.GONE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
        text = text == null ? "" : text;
        mRightView.setText(text);
    }

    public void setRightAddtionText(String text){
        text = text == null ? "" : text;
        mRightAdditionView.setText(text);
        if (TextUtils.isEmpty(text)) {
            mRightAdditionView.setVisibility(View.GONE);
        } else {
            mRightAdditionView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        title = title == null ? "" : title;
        // An empty title hides the view without clearing it, so the old text stays in the hidden
        // view.
        if (TextUtils.isEmpty(title)) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(title);
        }
    }

    public void setTitle(@StringRes int id) {
        // Zero or negative ids mean no title, since valid resource ids are positive.
        if (id <= 0) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(id);
        }
    }

    public void setRightIcon(@DrawableRes int res) {
        Drawable drawable = null;
        try {
            // An unknown id throws NotFoundException and leaves drawable null. Passing 0 therefore
            // removes the icon and clears the flag.
            drawable = mRightView.getResources().getDrawable(res);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        mRightIconSet = drawable != null;
        mRightView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        // Visibility is checked against the current text, so icon and text calls can come in
        // either order.
        if (TextUtils.isEmpty(mRightView.getText()) && !mRightIconSet) {
            mRightView.setVisibility(View.GONE);
        } else {
            mRightView.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftIcon(@DrawableRes int resId) {
        Drawable drawable = null;
        try {
            drawable = mLeftView.getResources().getDrawable(resId);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        mLeftIconSet = drawable != null;
        // The icon goes in the start slot, before the text.
        mLeftView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        if (TextUtils.isEmpty(mLeftView.getText()) && !mLeftIconSet) {
            mLeftView.setVisibility(View.GONE);
        } else {
            mLeftView.setVisibility(View.VISIBLE);
        }
    }
}
