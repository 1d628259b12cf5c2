/*
 * Event tile built on ShadowLayout. It inflates view_trend_event into itself and exposes its
 * title, image view and delete button to the caller. The shorter constructors delegate to the
 * three-argument one, so init runs once per instance. The view holds no data: callers load the
 * image through getImageView and handle deletion through the click listener.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.ShadowLayout;

public class TrendEventView extends ShadowLayout {
    private TextView titleView;
    private ImageView imageView;
    private View deleteBtn;

    public TrendEventView(@NonNull Context context) {
        this(context, null);
    }

    public TrendEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrendEventView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        inflate(context, R.layout.view_trend_event, this);
        titleView = (TextView) findViewById(R.id.event_title);
        imageView = (ImageView) findViewById(R.id.event_image);
        deleteBtn = findViewById(R.id.delete_btn);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setDeleteBtnVisible(boolean visible) {
        // GONE removes the button from layout, so hiding it also frees its space.
        deleteBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        deleteBtn.setOnClickListener(listener);
    }

}
