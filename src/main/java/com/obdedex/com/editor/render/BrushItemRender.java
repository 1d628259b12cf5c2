/*
 * Draws one brush-stroke element from a BrushData. setData hands the data to a BrushDrawable,
 * fills any missing style.left, style.top, style.width and style.height attributes from the
 * drawable's bounds, and lays the view out at that rectangle. If the data's resources are not yet
 * loaded, it also requests brush textures; the callback stores them on the data and redraws.
 * dispatchDraw then paints the drawable shifted so the path bounds start at the view's origin.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.obdedex.com.editor.data.BrushData;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.render.drawable.BrushDrawable;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

public class BrushItemRender extends ElementRender<BrushData> {
    static final String TAG = "BrushItemRender";
    BrushDrawable mBrushDrawable;
    private Rect mPathBounds;
    public BrushItemRender(Context context) {
        super(context);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 使用软件绘制层
    }

    @Override
    protected View onCreateView(Context context) {
        return null;
    }

    @Override
    protected synchronized void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is drawn until setData has created the drawable and read its bounds, because
        // mPathBounds stays null before then.
        if (mBrushDrawable != null && getData() != null && mPathBounds != null) {
            // With bounds starting at (120, 80), drawable point (120, 80) lands at view (0, 0);
            // the opposite translate afterwards restores the canvas.
            canvas.translate(-mPathBounds.left, -mPathBounds.top);
            mBrushDrawable.draw(canvas);
            canvas.translate(mPathBounds.left, mPathBounds.top);
        }

    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // setData sets this view as the drawable's callback, so the drawable's own invalidations
        // are only honoured if it is recognised here.
        return super.verifyDrawable(who) || who == mBrushDrawable;
    }

    @Override
    public void setData(BrushData data) {
        super.setData(data);
        final BrushData data2 = data;
        // Clearing leaves mPathBounds and the current layout untouched; dispatchDraw still skips
        // drawing because getData() is null.
        if (data == null) {
            if (mBrushDrawable != null) {
                mBrushDrawable.setData(null);
            }
            return;
        }
        if (mBrushDrawable == null) {
            mBrushDrawable = new BrushDrawable();
            mBrushDrawable.setCallback(this);
        }

        mBrushDrawable.setData(data2);

        mPathBounds = mBrushDrawable.getBounds();

        // 缺失的位置和尺寸按路径边界补全
        DataAttrs attrs = data.getAttrs();
        // Integer.MIN_VALUE marks a missing coordinate, since zero and negative positions are
        // valid, while a size counts as missing when it is zero or below. With bounds
        // (10,20)-(110,70) and no style, this gives left 10, top 20, width 100 and height 50, and
        // writes them back into attrs.
        int left = attrs.getInt("style.left", Integer.MIN_VALUE);
        if (left == Integer.MIN_VALUE) {
            mLeft = mPathBounds.left;
            attrs.set("style.left", mLeft);
        }
        int top = attrs.getInt("style.top", Integer.MIN_VALUE);
        if (top == Integer.MIN_VALUE) {
            mTop = mPathBounds.top;
            attrs.set("style.top", mTop);
        }
        int width = attrs.getInt("style.width", -1);
        if (width <= 0) {
            mWidth = mPathBounds.width();
            attrs.set("style.width", mWidth);
        }
        int height = attrs.getInt("style.height", -1);
        if (height <= 0) {
            mHeight = mPathBounds.height();
            attrs.set("style.height", mHeight);
        }
        layout(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
        Lg.d(TAG, "setData:pathBound=" + mPathBounds + ", attrs.style=" + attrs.get("style"));
        if (!data2.isResourceLoaded()) {
            Lg.d(TAG, "setData:loadBrushTextures:thread=" + Thread.currentThread());
            ResourceData resourceData = new ResourceData();
            resourceData.setSource(data2.getPictures());
            String resId = attrs.getStr("resId");
            // A generated id is not saved into attrs, so each load without a stored resId uses a
            // new id.
            if (resId == null) {
                resId = ValueUtil.uuid();
            }
            resourceData.setResId(resId);
            resourceData.setType("brush");
            resourceData.setSubType(data2.getType());
            PublicResource.loadBrushTextures(resourceData, new ResourceCallback<Bitmap[]>() {
                @Override
                public void onComplete(Bitmap[] res) {
                    // The textures go to the data instance captured when the request was made,
                    // even if the view has since received other data.
                    data2.setTextures(res);
                    invalidate();
                }

                @Override
                public void onError(String msg, int status) {
                    if (getContext() != null) {
                        ToastUtil.toast(getContext(), msg);
                    }
                }
            });
        }

        if (!isSubThread()) {
            postInvalidate();
        }
    }


    @Override
    protected void setupAttribute(String key, DataAttrs attrs) {
        super.setupAttribute(key, attrs);

    }

    @Override
    protected boolean onSetAlpha(int alpha) {
        // Returning false leaves the alpha for the framework to apply itself.
        return false;
    }

    @Override
    protected void onOpacityChanged(int opacity) {
        // Opacity on a 0–255 scale becomes a view alpha of 0–1; for example, 128 gives about
        // 0.502.
        setAlpha(((float)opacity)/255f);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Lg.d(TAG, "onSizeChanged:w=" + w + ",h=" + h + ",oldW=" + oldw + ", oldH=" +oldh);
    }

}
