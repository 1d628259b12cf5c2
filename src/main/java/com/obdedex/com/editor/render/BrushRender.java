/*
 * View that draws a BrushElement's strokes with a BrushDrawable and has no inner child view.
 * setData binds the drawable and fills in any missing style position or size from the drawable's
 * bounds. It then lays the view out and, if the element is not ready, loads its brush textures.
 * When the textures arrive, they are stored on the element and the view redraws. dispatchDraw
 * shifts the canvas so that strokes in page coordinates land inside this view's box.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.drawable.BrushDrawable;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;

/**
 * 涂鸦
 * 宽高根据笔刷绘制区域来计算
 */

public class BrushRender extends ElementRender<BrushElement> {

    final static String TAG2 = "BrushItemRender";

    /**
     * The drawable's bounds, taken in setData and used as the drawing offset; they stay null until
     * a non-null element is set.
     */
    private Rect bounds;
    BrushDrawable brush;


    public BrushRender(Context context) {
        super(context);

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected synchronized void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (brush != null && getData() != null){
            if (bounds != null){
                // Shifting by the top-left corner of the bounds maps strokes into view space. For
                // example, with bounds left 100 and top 40, the point (120,50) is drawn at
                // (20,10). The shift is then reversed so that any later drawing is not offset.
                canvas.translate(-bounds.left, -bounds.top);
                brush.draw(canvas);
                canvas.translate(bounds.left, bounds.top);
            }
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the brush drawable lets its invalidations redraw this view.
        return super.verifyDrawable(who) || who == brush;
    }

    @Override
    public void setData(final BrushElement brushElement) {
        super.setData(brushElement);

        if (brushElement == null){
            // A null element clears the drawable's brush but keeps the drawable and the old
            // bounds.
            if (brush != null){
                brush.setBrush(null);
            }
            return;
        }

        if (brush == null){
            // The drawable is created once and reused for each later element.
            brush = new BrushDrawable();
            brush.setCallback(this);
        }
        brush.setBrush(brushElement);
        bounds = brush.getBounds();

        // 设置style bounds
        PropertyStore attrs = brushElement.getAttributes();

        // Integer.MIN_VALUE marks a missing position, and the bounds are used instead. When the
        // attribute is present, the inherited left and top fields are used as they are.
        if (attrs.optInt("style.left", Integer.MIN_VALUE) == Integer.MIN_VALUE){
            left = bounds.left;
            attrs.optValue("style.left", left);
        }
        if (attrs.optInt("style.top", Integer.MIN_VALUE) == Integer.MIN_VALUE){
            top = bounds.top;
            attrs.optValue("style.top", top);
        }
        // A missing, zero or negative size falls back to the bounds. For example, bounds spanning
        // x 100 to 300 give a width of 200.
        if (attrs.optInt("style.width", -1) <= 0){
            width = bounds.width();
            attrs.optValue("style.width", width);
        }
        if (attrs.optInt("style.height", -1) <= 0){
            height = bounds.height();
            attrs.optValue("style.height", height);
        }
        layout(left, top, left + width, top + height);
        LogHelper.Logger.log(TAG2, "setData:pathBound=" + bounds + ", attrs.style=" +attrs.getSection("style"));

        // 加载笔刷图片资源
        if (!brushElement.isReady()){
            LogHelper.Logger.log(TAG2, "setData:loadBrushTextures:thread=" + Thread.currentThread());

            ResourceData resource = new ResourceData();
            resource.setSource(brushElement.getPicPaths());
            String resId = attrs.getString("resId");
            resource.setResId(resId == null? DensityUtil.generateId() : resId);
            resource.setType("brush");
            resource.setSubType(brushElement.getType());

            PubResManager.loadBrushTextures(resource, new LoadCallback<Bitmap[]>() {

                @Override
                public void onSuccess(Bitmap[] result) {
                    brushElement.setBitmaps(result);
                    invalidate();
                }

                @Override
                public void onError(String errorText, int errorCode) {
                    // A failure only shows its message, and only while the view still has a
                    // context.
                    if (getContext() != null){
                        ToastUtil.show(getContext(), errorText);
                    }
                }
            });
        }

        // A redraw is requested here only on the main thread; off that thread, setData asks for
        // none.
        if (!isOffUiThread()){
            postInvalidate();
        }
    }

    @Override
    protected void onAttrChanged(String key, PropertyStore attrs) {
        super.onAttrChanged(key, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        LogHelper.Logger.log(TAG2, "onSizeChanged:w=" + w + ",h=" + h  + ",oldW=" + oldw  + ", oldH=" + oldh);

    }



    @Override
    protected void onOpacityChanged(int opacity) {
        // Opacity runs from 0 to 255 and is scaled to alpha, so 128 gives about 0.502.
        setAlpha(opacity / 255.0f);
    }

    @Override
    protected boolean onSetAlpha(int i) {
        // Returning false leaves the alpha to the framework rather than to this view.
        return false;
    }

    @Override
    protected View createInnerView(Context context) {
        // With no inner view, DataRender adds no child, and all brush drawing happens in
        // dispatchDraw.
        return null;
    }

}
