/*
 * Base renderer for an editor element view: attribute changes keyed "style.*", "topClicked" and
 * "index" arrive through onAttrChanged and become the view's position, size, scale, rotation,
 * opacity and stacking order. Position and size are kept in the left/top/width/height fields and
 * pushed into the view bounds and, when present, into its layout params. A cached hit rectangle is
 * emptied by each geometry change and rebuilt lazily by getHitRect. Opacity and a separate
 * disabled alpha are multiplied together and handed to onOpacityChanged, and subclasses also hook
 * onScaleChanged and onOutScreenChanged.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.brush.ElementLayout;
import com.obdedex.com.util.Logger;

/**
 * 元素渲染器
 */
public abstract class ElementRender<T extends Element2> extends DataRender<T> {

    public static String TAG = "ElementRender";
    private static final boolean DEBUG = EditorConfig.debugMode;
    /**
     * Element geometry taken from the style attributes; the view's bounds, measured size and
     * layout params are derived from these fields rather than from the parent's measurement.
     */
    protected int left, top, height, width;
    /**
     * Starts true, so the first setOutScreen(false) counts as a change and reaches
     * onOutScreenChanged.
     */
    private boolean outScreen = true;
    private float scale = 1;
    /**
     * Cached result of getHitRect; emptied whenever position, size, scale or rotation changes.
     */
    private Rect hitRect = new Rect();
    private int zIndex = -1;
    private int opacity = 255;
    private Paint paint;
    /**
     * Multiplier applied to opacity in the 0–255 range; 0xFF leaves opacity unchanged.
     */
    private int disabledAlpha = 0xFF;
    private boolean topClicked;
    private boolean hidden;

    public ElementRender(Context context) {
        super(context);
    }

    @Override
    protected void onAttrChanged(String key, PropertyStore attrs) {
        // Unknown keys are ignored here; subclasses handle their own keys first and delegate the
        // rest to this method.
        switch (key) {
            case "style.left":
                setLayoutLeft(attrs.getLength(key));
                break;
            case "style.top":
                setLayoutTop(attrs.getLength(key));
                break;
            case "style.width":
                setWidth(attrs.getLength(key));
                break;
            case "style.height":
                setHeight(attrs.getLength(key));
                break;
            case "style.scale":
                setScale(attrs.optFloat(key, 1));
                break;
            case "style.rotate":
                setRotate(attrs.optFloat(key, 0));
                break;
            case "style.alpha":
                // Alpha arrives as a fraction: 0.5 becomes (int) 127.5 = 127, and a missing value
                // gives 255.
                setOpacity((int) (attrs.optFloat(key,1) * 255));
                break;
            case "topClicked":
                topClicked = attrs.optBoolean(key, false);
                break;
            case "index":
                setZIndex(attrs.getInt(key));
                break;
        }
    }

    public void setLayoutLeft(int left) {
        this.left = left;
        int width = getWidth();
        // Uses the stored width and height fields, so the right edge moves with left and the
        // element keeps its size.
        layout(this.left, this.top, this.left + this.width, this.top + this.height);
        hitRect.setEmpty();

        Logger.info(TAG + getId(), "setLayoutLeft:" + left +", width="+getWidth());

    }

    public void setLayoutTop(int top) {
        this.top = top;
        int height = getHeight();
        layout(this.left, this.top, this.left + this.width, this.top + this.height);
        hitRect.setEmpty();

        Logger.info(TAG + getId(), "setLayoutTop:" + top + ", height=" +getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // The element's own measured size comes from the stored fields; children are still
        // measured with the incoming specs.
        setMeasuredDimension(this.width, this.height);

        setHeight(this.height);
        setWidth(this.width);
    }

    protected int getLayoutParamHeight() {
        return height;
    }

    /**
     * Returns early when unchanged; otherwise the bottom edge moves at once, and layout params,
     * when present, take getLayoutParamHeight, which subclasses can override to report a different
     * height.
     */
    public void setHeight(int height) {
        if (this.height == height) {
            return;
        }
        this.height = height;
        setBottom(getTop() + this.height);
        if (getLayoutParams() == null) {
            return;
        }
        getLayoutParams().height = getLayoutParamHeight();
        requestLayout();
    }

    public void setWidth(int width) {
        if (this.width == width) {
            return;
        }
        this.width = width;
        setRight(getLeft() + this.width);
        if (getLayoutParams() == null) {
            return;
        }
        getLayoutParams().width = width;
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setHeight(this.height);
        setWidth(this.width);
    }

    public void setScale(float scale) {
        // The transform is reapplied on every call, but onScaleChanged fires only for a different
        // value.
        boolean changed = this.scale != scale;
        this.scale = scale;
        // Pivot at the centre so scaling happens about the element's middle; integer division
        // truncates, e.g. width 101 gives pivot 50.
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setScaleX(scale);
        setScaleY(scale);
        invalidate();
        hitRect.setEmpty();
        if (changed) {
            onScaleChanged(scale);
        }
    }

    protected void onScaleChanged(float scale) {

    }

    public void setRotate(float rotate) {
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        setRotation(rotate);
        invalidate();
        hitRect.setEmpty();
    }

    /**
     * Returns 0 while detached or when the parent is not a ViewGroup.
     */
    public int getParentHeight() {
        ViewParent parent = getParent();
        if (parent == null || !(parent instanceof ViewGroup)) {
            return 0;
        }
        return ((ViewGroup) parent).getHeight();
    }

    protected void onOpacityChanged(int opacity) {
    }

    public void setOpacity(int opacity) {
        if (this.opacity == opacity) {
            return;
        }
        // Values above 255 are clamped; the combined alpha for opacity 200 and disabledAlpha 128
        // is (int)(200 * 128 / 255f) = 100.
        if (opacity > 255) opacity = 255;
        this.opacity = opacity;
        int alpha = (int)(this.opacity * disabledAlpha / 255f);
        Log.i(TAG, "setOpacity:" + this.opacity);
        onOpacityChanged(alpha);
        invalidate();
    }

    public int getOpacity() {
        return opacity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        View innerView = getInnerView();
        if (innerView != null) {
            layoutInnerView(innerView, w, h);
        }

        // Rotation and scale are reapplied so their pivot follows the new centre after a resize.
        if (getRotation() != 0) {
            setRotate(getRotation());
        }

        if (scale != 1) {
            setScale(scale);
        }

        hitRect.setEmpty();
    }

    /**
     * The inner view fills the whole element; subclasses can override to place it differently.
     */
    protected void layoutInnerView(View innerView, int w, int h) {
        innerView.layout(0, 0, w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw while this render's monitor is held, so drawing excludes any other code
        // synchronized on the same object.
        synchronized (this) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.info(TAG, "onVisibilityChanged:" + visibility);
    }

    public void setOutScreen(boolean b) {
        if (outScreen == b) {
            return;
        }
        outScreen = b;
        onOutScreenChanged(this.outScreen);
    }

    protected void onOutScreenChanged(boolean outScreen) {
    }

    public boolean isOutScreen() {
        return outScreen;
    }

    public boolean hasPrintBorder() {
        return false;
    }

    /**
     * Computed lazily and reused; a zero-area result counts as empty and is recomputed on every
     * call.
     */
    public Rect getHitRect() {
        if (hitRect.isEmpty()) {
            getHitRect(hitRect);
        }
        return hitRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Logger.info(getClass().getSimpleName(), "dispatchTouchEvent:isClickable=" + isClickable());
        // A non-clickable element returns false, so the touch is consumed neither by it nor by its
        // children.
        if (!isClickable())
            return false;

        return super.dispatchTouchEvent(ev);
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(int index) {
        this.zIndex = index;
        ViewGroup parent = (ViewGroup) getParent();
        // An ElementLayout parent is told to recompute its child ordering; any other parent only
        // sees the stored value when it asks.
        if (parent instanceof ElementLayout) {
            ((ElementLayout) parent).invalidateOrder();
        }

        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            postInvalidate();
        }
    }

    /**
     * Framework alpha (0–255) goes through setOpacity; returning true tells the View that the
     * render applies alpha itself, here through onOpacityChanged.
     */
    @Override
    protected boolean onSetAlpha(int alpha) {
        setOpacity(alpha);
        return true;
    }

    public boolean isTopClicked() {
        return topClicked;
    }

    public void setTopClicked(boolean topClicked) {
        this.topClicked = topClicked;
    }

    /**
     * Only a flag; the view's actual visibility is not changed.
     */
    public void markHidden() {
        hidden = true;
    }

    public void markVisible() {
        hidden = false;
    }

    public boolean isHidden() {
        return hidden;
    }

    // 设置禁用状态alpha 100% ~ 0%，默认100%,如果正常显示的alpha值为50%，那么disabled值只有25%
    public void setDisabledAlpha(int alpha) {
        // Recomputed from the current opacity and passed to onOpacityChanged even when the result
        // is unchanged, e.g. opacity 255 with alpha 64 gives 64.
        this.disabledAlpha = alpha;
        int a = (int)(this.opacity * disabledAlpha / 255F);
        Log.i(TAG, "setDisabledAlpha:" + a);
        onOpacityChanged(a);
        invalidate();
    }

    public int getDisabledAlpha() {
        return disabledAlpha;
    }
}
