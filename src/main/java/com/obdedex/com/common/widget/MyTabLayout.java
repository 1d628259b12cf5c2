package com.obdedex.com.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obdedex.com.common.widget.tab.BaseTabLayout;

/** The app's tab strip (store, purchases, template centre, editor resource pickers). */
public class MyTabLayout extends BaseTabLayout {

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
