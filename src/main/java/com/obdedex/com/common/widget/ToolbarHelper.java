package com.obdedex.com.common.widget;

import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;

/**
 * The simple toolbar (layout view_simple_toolbar: left, title, subtitle, next and right buttons)
 * with its buttons exposed for click listeners; the next button is the right-addition button.
 */
public class ToolbarHelper extends SimpleToolbarHelper {
    public final TextView leftButton;
    public final TextView rightButton;
    public final TextView nextButton;
    public final TextView leftView;
    public final TextView rightView;
    /** The left (back) button. */
    public final TextView backView;
    /** The toolbar's root view. */
    public final View container;
    private final TextView subtitleView;

    public ToolbarHelper(View root) {
        super(root);
        leftButton = leftView = backView = mLeftView;
        container = root;
        rightButton = rightView = mRightView;
        nextButton = mRightAdditionView;
        subtitleView = (TextView) root.findViewById(R.id.subtitle);
    }

    public void setNavigationIcon(@DrawableRes int resId) {
        setLeftIcon(resId);
    }

    public void setNextText(String text) {
        setRightAddtionText(text);
    }

    public void setRightAction(String text) {
        setRightText(text);
    }

    public void setSubtitle(String text) {
        if (subtitleView != null) {
            subtitleView.setText(text);
            subtitleView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }
}
