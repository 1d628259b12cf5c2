/*
 * Shows a cover image with a skin button over it. Clicks on the skin view go to the registered
 * listener. setChildScale enlarges the skin button and its margins, and showSkin makes it visible.
 */
package com.obdedex.com.print.preview.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdedex.com.R;

public class CoverView2 extends RelativeLayout implements View.OnClickListener, ChildScalable {

    private ImageView coverImage;
    private OnSkinClickListener skinClickListener;
    private View skinView;

    public interface OnSkinClickListener {
        public void onSkinClick(View v);
    }

    public CoverView2(Context context) {
        this(context, null);
    }

    public CoverView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as parent attaches the layout's children to this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_printer_cover, this);
        coverImage = (ImageView) findViewById(R.id.iv_printer_cover);

        skinView = findViewById(R.id.iv_skin);
        skinView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Skin clicks are dropped when no listener has been set.
        if (skinClickListener != null) {
            skinClickListener.onSkinClick(v);
        }
    }

    public void setSkinClickListener(OnSkinClickListener skinClickListener) {
        this.skinClickListener = skinClickListener;
    }

    /**
     * Multiplies the current values rather than base numbers, so calls compound: a 40px width
     * becomes 60 at scale 1.5, and 90 after a second call. Each product is truncated back to an
     * int.
     */
    @Override
    public void setChildScale(float scale) {
        MarginLayoutParams params = (MarginLayoutParams) skinView.getLayoutParams();
        params.width *= scale;
        params.height *= scale;
        params.rightMargin *= scale;
        params.topMargin *= scale;

        skinView.setLayoutParams(params);
    }

    /**
     * Only makes the skin view visible; no method here hides it again.
     */
    public void showSkin() {
        skinView.setVisibility(VISIBLE);
    }

    public void setImage(Drawable drawable){
        coverImage.setImageDrawable(drawable);
    }

    public void setimage(Bitmap bitmap){
        coverImage.setImageBitmap(bitmap);
    }

}
