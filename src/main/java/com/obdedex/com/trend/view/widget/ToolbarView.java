/*
 * Title bar with a back area, a left text action and a title, inflated from toolbar_view into this
 * FrameLayout. The back area always calls onBackPressed on the context, then the optional extra
 * listener. The left action and the title are set by the host screen.
 */
package com.obdedex.com.trend.view.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdedex.com.R;

public class ToolbarView extends FrameLayout {
    private View rootView;
    private TextView titleView;
    private View backLayout;
    private View leftLayout;
    private Context context;
    private TextView leftText;
    private OnClickListener backListener;

    public ToolbarView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ToolbarView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(this.context).inflate(R.layout.toolbar_view, this);
        backLayout = rootView.findViewById(R.id.back_layout);
        leftLayout = rootView.findViewById(R.id.left_layout);
        titleView = rootView.findViewById(R.id.title);
        leftText = rootView.findViewById(R.id.left_text);
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) ToolbarView.this.context).onBackPressed();
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }
        });
    }

    /**
     * This listener runs after the back navigation, in addition to it, not in place of it.
     */
    public void setBackBtnListener(OnClickListener listener) {
        backListener = listener;
    }

    /**
     * The listener goes on the whole left layout, so a tap anywhere in it fires, not only on the
     * text.
     */
    public void setLeftAction(String string, OnClickListener listener) {
        leftText.setText(string);
        leftLayout.setOnClickListener(listener);
    }

    /**
     * Hides only the text; leftLayout stays in place with any click listener it had.
     */
    public void hideLeftText() {
        leftText.setVisibility(GONE);
    }

    public void setTitle(String title) {
        titleView.setText(title);

    }


}
