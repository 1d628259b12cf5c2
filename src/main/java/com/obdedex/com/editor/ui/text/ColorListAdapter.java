/*
 * Lists colour swatches in which the colour is painted into a shadowed background drawable rather
 * than into the image. init loads the colours and converts the shadow and corner radii to pixels.
 * getItemPadding and newView use those values to reserve room for the shadow and attach it.
 * bindImage then hides the image, sets the colour on that drawable, and gives only the selected
 * colour a border.
 */
package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.ImageListAdapter;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.shadowviewhelper.ShadowProperty;
import com.obdedex.com.util.shadowviewhelper.ShadowViewDrawable;
import com.obdedex.com.util.shadowviewhelper.ShadowViewHelper;

public class ColorListAdapter extends ImageListAdapter<Integer> {
    public ColorListAdapter(Context context, int imageWidth) {
        super(context, imageWidth);
    }

    private float mShadowRadius;
    private float mBorderRadius;

    @Override
    protected void init() {
        setData(PublicResource.getColors(getContext()));
        mShadowRadius = ValueUtil.dip2px(getContext(), 5);
        mBorderRadius = ValueUtil.dip2px(getContext(), 12);
    }

    @Override
    public int getItemPadding() {
        // The padding is the shadow radius plus 2 px so the shadow is not clipped; a 10 px radius
        // gives 12.
        return (int) (mShadowRadius + 2);
    }

    @Override
    protected View newView(ViewGroup parent) {
        View v = super.newView(parent);
        // 0x1A000000 is black at alpha 0x1A, and Dy 2 shifts the shadow downward.
        ShadowViewHelper.bindShadowHelper(new ShadowProperty().setShadowColor(0x1A000000).setShadowRadius((int) mShadowRadius).setShadowDy(2), v, mBorderRadius, mBorderRadius);
        return v;
    }

    @Override
    protected void bindImage(ImageView imageView, Integer item) {
        // INVISIBLE keeps the image's layout space, so the wrapper keeps its size while the swatch
        // shows through its background.
        imageView.setVisibility(View.INVISIBLE);
        View wrap = (View) imageView.getParent();
        Drawable bg = wrap.getBackground();
        // Views whose background is not a ShadowViewDrawable get no colour or border.
        if (bg instanceof ShadowViewDrawable) {
            ShadowViewDrawable svd = (ShadowViewDrawable) bg;
            svd.setColor(item);

            // Integer.equals compares values, and border colour 0 is fully transparent, which
            // removes the highlight.
            if (item.equals(getSelectedData())) {
                svd.setBorderColor(getContext().getResources().getColor(R.color.selectedItemBorder));
            } else {
                svd.setBorderColor(0);
            }
        }
    }
}
