/*
 * Stacks a content image under a shadow image that covers the left edge. The shadow either spans
 * the full width with the back drawable or is a 22dp strip with the cover-top drawable.
 * setChildScale widens only a shadow with a fixed pixel width.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obdedex.com.R;

public class LeftShadowView extends FrameLayout implements ChildScalable {

    private ImageView contentImageView;
    private ImageView shadowImageView;
    private boolean backStyle;

    public LeftShadowView(@NonNull Context context) {
        this(context, null);
    }

    public LeftShadowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftShadowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_leftshadow_imageview, this, true);
        contentImageView = (ImageView) findViewById(R.id.iv_printer_content);
        shadowImageView = (ImageView) findViewById(R.id.iv_printer_top_shadow);
        if (backStyle) {
            shadowImageView.setImageResource(R.drawable.bg_printer_back);
        }
    }

    public ImageView getContentImageView() {
        return contentImageView;
    }

    public ImageView getShadowImageView() {
        return shadowImageView;
    }

    /**
     * MATCH_PARENT makes the shadow cover the whole view; its negative width is then left alone by
     * setChildScale.
     */
    public void expandShadow(){
        ViewGroup.LayoutParams layoutParams = shadowImageView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        shadowImageView.setLayoutParams(layoutParams);
        shadowImageView.setImageResource(R.drawable.bg_printer_back);
    }

    public void shrinkShadow(){
        ViewGroup.LayoutParams layoutParams = shadowImageView.getLayoutParams();
        // Converts 22dp to pixels for this screen; for example, at density 2 this is 44px.
        layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
        shadowImageView.setImageResource(R.drawable.bg_covertop);
        shadowImageView.setLayoutParams(layoutParams);
    }

    @Override
    public void setChildScale(float scale) {
        ViewGroup.LayoutParams layoutParams = shadowImageView.getLayoutParams();
        // Only a positive width is scaled, so MATCH_PARENT and WRAP_CONTENT keep their values.
        // Calls compound: 44px at scale 1.5 becomes 66, and 99 after a second call.
        if (layoutParams.width > 0) {
            layoutParams.width = (int) (layoutParams.width * scale);
        }
        shadowImageView.setLayoutParams(layoutParams);
    }

}
