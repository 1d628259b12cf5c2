package com.obdedex.com.common.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's flow layout of tags and picked images: children left to right, wrapped onto new lines
 * (the flow layout library's FlowLayout).
 */
public class FlowLayout extends com.zhy.view.flowlayout.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
