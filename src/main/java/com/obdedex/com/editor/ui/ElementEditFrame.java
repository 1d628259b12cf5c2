/*
 * Draws a dashed selection border with up to four corner handle bitmaps and an optional tip bubble
 * over a JSONData element, and turns touches on it into move, scale, rotate, horizontal-stretch
 * and corner-tap gestures. attachTo reads the element's style box (left, top, width, height,
 * scale, rotate) into the target fields, and refreshLayout turns them into view bounds by calling
 * setLeft/setRight/setTop/setBottom and setRotation directly. On touch down, hitTest picks a
 * touchMode bitmask in view coordinates. Each later move is measured in screen coordinates against
 * the frame's centre or a stretch anchor and updates scale, horScale or rotation. Listeners get
 * progress callbacks with finished=false and a finished=true call when the gesture ends through
 * touch up, pointer up, detach or the rotate detector. Quick taps become delayed clicks, double
 * clicks or corner taps.
 */
package com.obdedex.com.editor.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obdedex.com.R;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.util.MotionEventUtils;
import com.obdedex.com.editor.util.gesture.EditorSettingsHelper;
import com.obdedex.com.util.LogHelper;

/**
 * Element边框编辑器。
 */
public class ElementEditFrame extends View implements EditorSettingsHelper.RotateGestureListener {

    public static final String TAG = "ElementEditFrame";
    /**
     * Degrees per radian; it converts atan2 results to the degrees that View.setRotation expects.
     */
    public static final double RAD_TO_DEG = 57.29577951308232;
    /**
     * Modes are bit flags held in touchMode. canScale tests bit 1, canRotate tests bit 2, isMoving
     * tests bit 4 and isHorScaling tests bit 8. MODE_SCALE_ROTATE (3) therefore passes both scale
     * and rotate, and HIT_CORNER (0x40) matches none of them, so a corner press only ends in a
     * tap.
     */
    public static final int MODE_SCALE = 1;//缩放
    public static final int MODE_ROTATE = 2;//旋转
    public static final int MODE_SCALE_ROTATE = 3;
    public static final int MODE_MOVE = 4;
    public static final int COLOR_BORDER = 0xffcbb4b4;
    public static final int COLOR_HANDLE = 0xff2c3136;
    public static final int COLOR_GRAY = 0xffe4e4e4;
    private static final boolean DEBUG_LOG = false;
    private static final boolean DEBUG_TRACE = false;
    /**
     * Delay in ms before the click posted for a still, short tap fires; a second quick tap within
     * it cancels the click and reports a double click instead.
     */
    public static final int LONG_PRESS_DELAY = 500;
    /**
     * Corner codes are stored in hitCorner and passed to OnCornerTapListener; the bottom-right
     * handle records the plain value 3.
     */
    public static final int CORNER_NONE = 0x0;
    public static final int CORNER_LEFT_TOP = 0x01;
    public static final int CORNER_RIGHT_TOP = 0x02;
    public static final int CORNER_LEFT_BOTTOM = 0x04;
    public static final int FLAG_HOR_SCALE = 0x08;
    public static final int FLAG_SELECT = 0x10;
    /** 按中了编辑队脚; 一个标志位 */
    public static final int HIT_CORNER = 0x40;


    private OnMoveListener moveListener;
    private OnHorizonScaleListener horScaleListener;
    private OnRotateListener rotateListener;
    private OnCornerTapListener cornerTapListener;
    private OnScaleAndRotateListener scaleRotateListener;
    private OnDoubleClickListener doubleClickListener;

    /**
     * Each handle is a square two handleSize wide in view coordinates, centred on a corner of the
     * dashed border. The constructor places the left-top one; layoutHandles places the rest once
     * the size is known.
     */
    private RectF rectLeftTop;
    private RectF rectRightBottom;
    private RectF rectRightTop;
    private RectF rectLeftBottom;
    private Bitmap leftTopImage;
    private Bitmap leftBottomImage;
    private Bitmap rightTopImage;
    private Bitmap rightBottomImage;

    /**
     * Wall-clock time of the last ACTION_DOWN; ACTION_UP uses it to tell taps (under 400 ms, or
     * 800 ms on a corner) from longer presses.
     */
    private long lastDownTime;

    /**
     * Parent-coordinate centre of the frame, rewritten on touch down and by setScale/setHorScale;
     * these fields are separate from the View pivot set through setPivotX.
     */
    private float pivotX;
    private boolean rotatable = true;
    private float pivotY;

    // 渲染上下文;
    private int targetLeft;

    private int targetTop;

    /**
     * The target box is the element's unscaled content rectangle in parent coordinates. View
     * bounds are this box scaled about its centre and widened by the padding on every side.
     */
    private int targetWidth;

    private int targetHeight;
    /**
     * Copied from scale by setScale and attachTo; refreshLayout and moveTo compare it with exactly
     * 1 to choose the unscaled layout path.
     */
    private float targetScale;
    /**
     * Rotation in degrees last applied through setRotate or rotateBy; onSizeChanged and
     * refreshLayout apply it again.
     */
    private float targetRotate;
    /**
     * Set when the element's "type" attribute is "text". In this mode the bottom-right handle
     * stretches horizontally and the bottom-left handle rotates.
     */
    private boolean textMode;
    /**
     * Horizontal stretch applied on top of scale during a text stretch; scaleBy clamps it and sets
     * it back to 1 when the gesture finishes.
     */
    private float horScale = 1;
    private JSONData element;
    /**
     * Corner under the last hitTest; ACTION_UP reports a corner tap only while it is not
     * CORNER_NONE.
     */
    private int hitCorner;
    private float sizeOffset;
    private int startLeft;
    private int startTop;
    private boolean selectable;
    private String tipText;
    private int strokeWidth;
    /**
     * Time of the previous quick tap up; another quick tap up less than 500 ms later counts as a
     * double click.
     */
    private long lastClickTime;
    private int tipColor;
    private int tipBorderColor = 0xffe4e4e4;

    /**
     * Posted on a still, quick tap in move mode, so the click fires only after LONG_PRESS_DELAY
     * passes with no second tap. ACTION_DOWN and ACTION_POINTER_DOWN both remove it.
     */
    private Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };


    public ElementEditFrame(Context context) {
        super(context);
        setContentDescription(TAG);
        float density = getResources().getDisplayMetrics().density;

        // Example: at density 2, handleSize is (int)(25 + 0.5) = 25, the padding is 50 on each
        // side, and the left-top handle spans 25..75, centred on the border corner at 50.
        handleSize = (int) (12.5 * density + 0.5);
        handleOffset = handleSize;
        // Padding of two handle sizes keeps each handle, which reaches one handle size past the
        // border, inside the view bounds, and leaves room above the border for the tip bubble.
        setPadding(handleSize + handleOffset, handleSize + handleOffset, handleSize + handleOffset, handleSize + handleOffset);

        rectLeftTop = new RectF(0, 0, handleSize * 2, handleSize * 2);
        rectLeftTop.offset(handleOffset, handleOffset);
        rectRightBottom = new RectF(0, 0, handleSize * 2, handleSize * 2);
        rectLeftBottom = new RectF(0, 0, handleSize * 2, handleSize * 2);
        rectRightTop = new RectF(0, 0, handleSize * 2, handleSize * 2);

        paint.setStyle(Paint.Style.STROKE);

        strokeWidth = (int) (density * 1 + 0.5);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);

        // The tip text is drawn and measured with this paint, so its size follows handleSize.
        paint.setTextSize(handleSize);
        paint.setTextAlign(Paint.Align.CENTER);
        setTipColor(ResourcesCompat.getColor(getResources(), R.color.titlePrimaryColor, null));

        // 虚线;
        float v = getResources().getDimension(R.dimen.outline_dash);
        // Equal dash and gap lengths, taken from the outline_dash dimension.
        dashEffect = new DashPathEffect(new float[]{v,v}, 1f);
        cornerRadius = DensityUtil.dp2px(2);
    }

    /**
     * Returns the angle in degrees of the vector from (x0, y0) to (x, y), in the range -180..180.
     * Screen y grows downward, so a point straight below the centre gives 90 and clockwise turns
     * give increasing angles.
     */
    static float angleBetween(float x, float y, float x0, float y0) {
        return (float) (Math.atan2((y - y0), (x - x0)) * RAD_TO_DEG);
    }

    /**
     * Both differences taken from the midpoint are half of (x2 - x1, y2 - y1), and atan2 ignores a
     * common positive factor. The result therefore equals angleBetween(x2, y2, x1, y1).
     */
    static float angleFromCenter(float x2, float y2, float x1, float y1) {
        LogHelper.Logger.debug("ElementEditFrame", "angle2:x=" + x2 + ",y=" + y2 + "x1=" + x1 + ",y1=" + y1);
        return (float) (Math.atan2((y2 - (y1 + y2) / 2), (x2 - (x1 + x2) / 2)) * RAD_TO_DEG);
    }

    /**
     * Euclidean distance; for example, (3, 4) from (0, 0) gives 5.
     */
    static float distance(float x, float y, float x0, float y0) {
        float dx = x - x0;
        float dy = y - y0;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * The returned value is 0 between gestures, otherwise the bitmask chosen at touch down.
     */
    public int getTouchMode() {
        return touchMode;
    }

    /**
     * A null handle image hides that handle and also disables its hit area, so touches there fall
     * through to move mode.
     */
    public Bitmap getRightBottomImage() {
        return rightBottomImage;
    }

    public void setRightBottomImage(Bitmap rightBottomImage) {
        this.rightBottomImage = rightBottomImage;
    }

    public Bitmap getLeftTopImage() {
        return leftTopImage;
    }

    public void setLeftTopImage(Bitmap leftTopImage) {
        this.leftTopImage = leftTopImage;
    }

    public Bitmap getLeftBottomImage() {
        return leftBottomImage;
    }

    public void setLeftBottomImage(Bitmap leftBottomImage) {
        this.leftBottomImage = leftBottomImage;
    }

    public Bitmap getRightTopImage() {
        return rightTopImage;
    }

    public void setRightTopImage(Bitmap rightTopImage) {
        this.rightTopImage = rightTopImage;
    }





    /**
     * Half the side of a handle square in pixels; scaleBy also uses twice this value as the
     * minimum stretched width.
     */
    private final int handleSize;

    /**
     * Gap from the view edge to each handle's outer edge; hitTest ignores touches inside this
     * margin.
     */
    private final int handleOffset;

    /**
     * Current uniform scale of the content box; a scale gesture multiplies the value captured at
     * touch down.
     */
    private float scale = 1;
    private Rect tmpRect = new Rect();
    private final Paint paint = new Paint();

    private float lastMotionX;
    private boolean scalable = true;
    private float lastMotionY;
    private float centerScreenX;
    private float centerScreenY;
    /**
     * During a one-finger rotate this holds the previous move's angle, so each move rotates only
     * by the change since then.
     */
    private float startAngle;
    /**
     * A nonzero value at ACTION_DOWN is kept and hit testing is skipped, which lets setTouchMode
     * preset a mode.
     */
    protected int touchMode;
    private float startScale;
    /**
     * Uniform scaling fixes this at touch down; horizontal stretching replaces it after every move
     * so each move applies only its own ratio.
     */
    private float startDistance;
    private final DashPathEffect dashEffect;
    private final int cornerRadius;
    private ValueAnimator tipAnimator;
    private boolean selectBorderVisible;
    private boolean moved;
    /**
     * Measured once from the tip text at origin (0, 0); onDraw translates it into place.
     */
    private RectF tipBounds;

    // 位置由 setLeft/setTop 等直接控制，忽略父布局的摆放
    @Override
    public void layout(int l, int t, int r, int b) {

    }

    /**
     * Bounds changes made through setLeft and the related setters arrive here. The handles, the
     * pivot and the rotation are recomputed for each new size, so a rotated frame keeps turning
     * about its new centre.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutHandles(w, h);
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        if (targetRotate != 0 || getRotation() != targetRotate) {
            setRotate(targetRotate);
        }
    }

    /**
     * Each handle square is moved inward by handleOffset. For example, with w = 300 and handleSize
     * 25, the right-bottom handle spans x 225..275, centred on 250 = w - paddingRight.
     */
    private void layoutHandles(int w, int h) {
        rectRightBottom.bottom = h;
        rectRightBottom.right = w;
        rectRightBottom.left = w - handleSize * 2;
        rectRightBottom.top = h - handleSize * 2;
        rectRightBottom.offset(-handleOffset, -handleOffset);
        rectRightTop.right = w;
        rectRightTop.bottom = handleSize * 2;
        rectRightTop.left = w - handleSize * 2;
        rectRightTop.top = 0;
        rectRightTop.offset(-handleOffset, handleOffset);
        rectLeftBottom.bottom = h - handleOffset;
        rectLeftBottom.top = h - handleSize * 2 - handleOffset;
        rectLeftBottom.left = handleOffset;
        rectLeftBottom.right = handleOffset + handleSize * 2;
        invalidate();

    }

    /**
     * Drawing order is the dashed border, then the handles over it, then the tip. The shared
     * paint's path effect is cleared after the border so the tip bubble is not dashed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(COLOR_BORDER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setPathEffect(dashEffect);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() -
                getPaddingBottom(), paint);
        paint.setPathEffect(null);

        paint.setStyle(Paint.Style.FILL);
        if (leftTopImage != null) {
            canvas.drawBitmap(leftTopImage, null, rectLeftTop, null);

        }
        if (rightTopImage != null) {
            canvas.drawBitmap(rightTopImage, null, rectRightTop, null);
        }
        if (leftBottomImage != null) {
            canvas.drawBitmap(leftBottomImage, null, rectLeftBottom, null);

        }
        if (rightBottomImage != null) {
            canvas.drawBitmap(rightBottomImage, null, rectRightBottom, null);
        }
        if (!TextUtils.isEmpty(tipText) && tipBounds != null && !tipBounds.isEmpty()) {
            paint.setColor(tipBorderColor);
            // Centres the bubble horizontally with its bottom on the border's top line; for
            // example, width 300 and a 100x30 bubble give x = 100 and y = paddingTop - 30. The
            // translation is undone before the text is drawn in view coordinates.
            float x = -tipBounds.left + (getWidth() - tipBounds.width()) / 2;
            float y = getPaddingTop() - tipBounds.height();
            canvas.translate(x, y);
            canvas.drawRoundRect(tipBounds, cornerRadius, cornerRadius, paint);
            canvas.translate(-x, -y);
            paint.setColor(getTipColor());
            // Puts the baseline (height - textSize) / 2 above the border; for example, a 30 px
            // bubble with 25 px text gives 2.5 px.
            canvas.drawText(tipText, getWidth() / 2, getPaddingTop() - (tipBounds.height() - paint.getTextSize())
                    / 2, paint);
        }
    }

    /**
     * Works in view-local coordinates, so the handle rects apply even when the view is rotated.
     * Right-bottom is checked first and wins where handles overlap on small frames. In text mode
     * bottom-right returns FLAG_HOR_SCALE and bottom-left returns MODE_ROTATE. As a side effect
     * the method sets hitCorner.
     */
    private int hitTest(int x, int y) {
        //点在外边距内则不处理;
        if (x < handleOffset || y < handleOffset || x > getWidth() - handleOffset || y > getHeight() - handleOffset) {
            return 0;
        }

        if (rightBottomImage != null && rectRightBottom.contains(x, y)) {
            hitCorner = 3;
            return textMode ? FLAG_HOR_SCALE : MODE_SCALE_ROTATE;
        }
        if (leftTopImage != null && rectLeftTop.contains(x, y)) {
            hitCorner = CORNER_LEFT_TOP;
            return HIT_CORNER;
        }
        if (rightTopImage != null && rectRightTop.contains(x, y)) {
            hitCorner = CORNER_RIGHT_TOP;
            return HIT_CORNER;
        }
        if (leftBottomImage != null && rectLeftBottom.contains(x, y)) {
            hitCorner = CORNER_LEFT_BOTTOM;
            return textMode ? MODE_ROTATE : HIT_CORNER;
        }
        hitCorner = CORNER_NONE;
        return MODE_MOVE;
    }

    /**
     * Assumes the parent is a View; scaleBy uses its width as the upper limit for stretched width.
     */
    private int getParentWidth() {
        return ((View) getParent()).getWidth();
    }

    private int getParentHeight() {
        return ((View) getParent()).getHeight();
    }


    public float getLastMotionX() {
        return lastMotionX;
    }

    public float getLastMotionY() {
        return lastMotionY;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (element == null) {
            return false;
        }
        int action = event.getActionMasked();
        if (getVisibility() != VISIBLE) {
            return false;
        }
        // Gestures with three or more pointers are not consumed.
        if (event.getPointerCount() > 2) {
            return false;
        }
        // Stops scrolling parents from taking over a drag on the frame.
        this.getParent().requestDisallowInterceptTouchEvent(true);//控制父类是否可以拦截事件


        // Gesture math uses screen coordinates because the frame moves and rotates under the
        // finger, which would shift view-local coordinates.
        float x = event.getRawX();
        float y = event.getRawY();
        boolean twoFingers = event.getPointerCount() > 1;
        float x0 = 0;
        float y0 = 0;
        if (twoFingers) {
            x0 = MotionEventUtils.getPointerRawX(event, 1);
            y0 = MotionEventUtils.getPointerRawY(event, 1);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                removeCallbacks(longPressRunnable);

                if (touchMode != 0) {
                    break;
                }
                lastMotionX = x;
                lastMotionY = y;//获取落点位置
                lastDownTime = System.currentTimeMillis();
                moved = false;
                int offsets[] = {0, 0};
                // getLocationOnScreen reports the rotated position, so rotation is cleared for the
                // measurement and then restored. Because the pivot is at the centre, the centre is
                // the same in both states.
                float rotation = getRotation();
                setRotation(0);
                getLocationOnScreen(offsets);
                setRotation(rotation);
                centerScreenX = offsets[0] + getWidth() / 2;
                centerScreenY = offsets[1] + getHeight() / 2;
                pivotX = (getRight() + getLeft()) / 2.0f;//设置相对于父控件的X坐标轴
                pivotY = (getBottom() + getTop()) / 2.0f;//设置相对于父控件的Y坐标轴

                // Returning false for a touch in the outer margin declines the gesture, so none of
                // its later events reach this view.
                touchMode = hitTest((int) event.getX(), (int) event.getY());
                if (touchMode == 0) {
                    return false;
                }


                LogHelper.Logger.debug(TAG, "onTouchEvent:x=" + offsets[0] + ",y=" + offsets[1] + ", sizeMode=" + touchMode);

                if (isMoving()) {
                    startLeft = targetLeft;
                    startTop = targetTop;
                }
                if (canScale()) {
                    startDistance = distance(x, y, centerScreenX, centerScreenY);
                    startScale = scale;
                    tmpRect.set(getLeft() + getPaddingLeft(), getTop() + getPaddingTop(), getRight() -
                            getPaddingRight(), getBottom() - getPaddingBottom());
                }

                if (canRotate()) {
                    startAngle = angleBetween(x, y, centerScreenX, centerScreenY);
                }

                // Stretching measures from an anchor half the view width behind the touch, not
                // from the centre, and replaces the scale-start values.
                if (isHorScaling()) {
                    setCenterFromTouch(x, y);
                    startDistance = distance(x, y, centerScreenX, centerScreenY);
                    startAngle = angleBetween(x, y, centerScreenX, centerScreenY);
                }

                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                LogHelper.Logger.debug(TAG, "touch.up:sizeMode=" + touchMode);
                // Finished callbacks for any scale, rotate or stretch go out before tap detection
                // and before touchMode is cleared, because they read touchMode.
                onGestureEnd(x, y);
                long currentTimeMillis = System.currentTimeMillis();

                long delay = currentTimeMillis - lastDownTime;

                // A corner tap needs the finger to lift on the same handle within 800 ms. hitTest
                // at the up point overwrites hitCorner, so the saved copy is compared.
                if (hitCorner != CORNER_NONE) {
                    int corner = hitCorner;
                    hitTest((int) event.getX(), (int) event.getY());
                    if (corner == hitCorner) {
                        if (delay < 800) {
                            notifyCornerTap(hitCorner);
                        }
                    }
                } else if (delay < 400) {
                    if (touchMode == MODE_MOVE) {
                        // The click is scheduled only if the finger travelled less than the touch
                        // slop between down and up.
                        float euclideanDistance = distance(lastMotionX, lastMotionY, x, y);
                        if (euclideanDistance < ViewConfiguration.getTouchSlop()) {
                            postDelayed(longPressRunnable, LONG_PRESS_DELAY);
                        }
                    }

                    // A second quick tap within 500 ms removes every pending click, including the
                    // one just posted above, and reports a double click.
                    long now = System.currentTimeMillis();
                    if (now - lastClickTime < 500) {
                        removeCallbacks(longPressRunnable);
                        if (doubleClickListener != null) {
                            doubleClickListener.onDoubleClick(this);
                        }
                    }
                    lastClickTime = now;


                }
                touchMode = 0;


                break;
            }
            case MotionEvent.ACTION_MOVE: {//手指在屏幕上移动
                if (canRotate() || canScale()) {
                    // With two fingers, rotation comes from the onRotate detector callbacks
                    // instead.
                    if (canRotate() && !twoFingers) {
                        float angle = angleBetween(x, y, centerScreenX, centerScreenY);
                        rotateBy(angle - startAngle);
                        startAngle = angle;

                    }
                    if (canScale()) {
                        float distance;
                        // Scale is proportional to distance. For example, startScale 1,
                        // startDistance 100 and a current distance of 150 give setScale(1.5).
                        if (event.getPointerCount() == 1) {
                            distance = distance(x, y, centerScreenX, centerScreenY);
                        } else {
                            distance = distance(x, y, x0, y0);
                        }
                        setScale(startScale * distance / startDistance);
                    }
                    notifyScale(scale, getRotation(), false);
                }
                if (isHorScaling()) {
                    float distance;
                    if (twoFingers) {
                        distance = distance(x, y, x0, y0);
                    } else {
                        distance = distance(x, y, centerScreenX, centerScreenY);
                    }
                    // The factor is the ratio to the previous move. For example, going from 100 to
                    // 110 multiplies horScale by 1.1 through scaleBy.
                    float horScale = distance / startDistance;
                    scaleBy(horScale, false);
                    startDistance = distance;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                removeCallbacks(longPressRunnable);
                break;
            // Lifting one finger finishes the gesture, and clearing touchMode makes the remaining
            // finger's moves do nothing until the next down.
            case MotionEvent.ACTION_POINTER_UP:
                if (canRotate() || canScale()) {
                    notifyScale(scale, getRotation(), true);
                }
                if (isHorScaling()) {
                    scaleBy(1f, true);
                }
                touchMode = 0;
                break;
        }
        return true;
    }

    /**
     * Sends the finished callbacks for whichever scale, rotate or stretch mode is active.
     */
    private void onGestureEnd(float x, float y) {
        int sizeMode = touchMode;

        if (canRotate() || canScale()) {
            notifyScale(scale, getRotation(), true);
        }
        if (isHorScaling()) {
            scaleBy(1f, true);
        }
    }

    @Override
    public boolean performClick() {
        LogHelper.Logger.debug(TAG, "performClick");
        return super.performClick();
    }

    /**
     * Sets the anchor half the view width back along the frame's rotated x axis, so startDistance
     * starts at that half width. For example, rotation 0, width 400 and touch x 1000 give anchor x
     * 800, and moving to x 1100 gives a first factor of 300/200 = 1.5.
     */
    protected void setCenterFromTouch(float x, float y) {
        double angle;
        angle = getRotation() * Math.PI / 180;
        float w = getWidth() / 2;
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);

        centerScreenX = x - (float) (w * cos);
        centerScreenY = y - (float) (w * sin);
        LogHelper.Logger.debug("ElementEditFrame", "touch.down: cos" + cos + ",sin=" + sin);
    }

    private boolean isHorScaling() {
        return (touchMode & FLAG_HOR_SCALE) > 0;
    }

    private void notifyCornerTap(int corner) {
        if (cornerTapListener != null) {
            cornerTapListener.onCornerTap(this, corner);
        }
    }


    /**
     * Both the rotate listener and the combined scale-and-rotate listener receive each update with
     * the same finished flag.
     */
    private void notifyScale(float scale, float rotate, boolean finish) {
        if (rotateListener != null) {
            rotateListener.onRotate(this, rotate, finish);
        }
        if (scaleRotateListener != null) {
            scaleRotateListener.onScaleAndRotate(this, scale, rotate, finish);
        }
    }

    /**
     * Adds the offset to the current View rotation and keeps the sum in targetRotate.
     */
    private void rotateBy(float offset) {
        LogHelper.Logger.debug(TAG, "rotateBy:" + offset);
        setRotate(targetRotate = getRotation() + offset);
    }

    /**
     * onMoveStart returning false cancels the move. Coordinates are truncated to ints. At scale 1
     * the bounds shift with their size kept; otherwise refreshLayout rebuilds them around the new
     * box.
     */
    private void moveTo(float x, float y, boolean finished) {
        int halfWidth = targetWidth / 2;
        int halfHeight = targetHeight / 2;
        if (moveListener != null && !moveListener.onMoveStart(this, x, y, finished)) {
            return;
        }
        int handleSize = this.handleSize;
        int handleOffset = this.handleOffset;
        float scale = this.scale;
        float horScale = this.horScale;
        int newLeft = (int) x;
        int newTop = (int) y;
        targetLeft = newLeft;
        targetTop = newTop;
        LogHelper.Logger.debug(TAG, "moveTo:" + x + ", " + y);
        if (targetScale == 1) {
            setLayoutLeft(targetLeft - getPaddingLeft());
            setLayoutTop(targetTop - getPaddingTop());
        } else {
            refreshLayout();
        }

        if (moveListener != null) {
            moveListener.onMove(this, targetLeft, targetTop, finished);
        }
    }

    /**
     * The tip animation plays only while the frame is visible and has tip text, and is ended when
     * the frame is hidden.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (tipAnimator != null) {
            if (visibility == View.VISIBLE) {
                if (!TextUtils.isEmpty(tipText)) {
                    tipAnimator.start();
                }
            } else {
                if (tipAnimator.isRunning()) {
                    tipAnimator.end();
                }
            }
        }
    }

    /**
     * Scales about the target box centre. For example, targetLeft 100, width 200, scale 1.5 and
     * horScale 1 give pivotX 200 and hw 150, so left = 50 - paddingLeft and right = 350 +
     * paddingRight.
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.targetScale = this.scale;
        pivotX = targetLeft + targetWidth / 2;
        pivotY = targetTop + targetHeight / 2;
        float hw = targetWidth / 2f * scale * horScale;
        float hh = targetHeight / 2f * scale;
        try {
            setLeft((int) (pivotX - hw) - getPaddingLeft());
            setRight((int) (pivotX + hw) + getPaddingRight());
            setTop((int) (pivotY - hh) - getPaddingTop());
            setBottom((int) (pivotY + hh) + getPaddingBottom());
        } catch (Exception e) {
            LogHelper.Logger.error("ElementEditFrame", "setScale", e);
            detach(null);
        }
    }

    /**
     * Clamps the stretched content width between two handle sizes and the parent width. For
     * example, targetWidth 100, scale 1, handleSize 25 and a factor of 0.3 give 30, below 50, so
     * horScale becomes 50/100 = 0.5.
     */
    private void scaleBy(float newHorScale, boolean notify) {
        if (targetWidth * newHorScale * horScale * scale < handleSize * 2) {
            horScale = handleSize * 2 / (scale * targetWidth);
        } else if (targetWidth * newHorScale * horScale * scale > getParentWidth()) {
            horScale = getParentWidth() / (scale * targetWidth);
        } else {
            horScale *= newHorScale;
        }
        if (horScaleListener != null) {
            horScaleListener.onHorizonScale(this, horScale, notify);
        }

        setHorScale(horScale);
        // When finishing, the method resets horScale and re-reads the box from the element, so the
        // frame ends at whatever the element's style now holds.
        if (notify) {
            horScale = 1;
            attachTo(element);
        }


    }

    /**
     * Returns the left bound that keeps the box centred when its width is scaled by the first
     * argument. For example, targetLeft 100, width 200 and a factor of 1.5 give 200 - 150 -
     * paddingLeft.
     */
    private int calcLeft(float horScale, float horScale1) {
        float v = targetWidth / 2f;
        return (int) ((int) (targetLeft + v) - v * horScale - getPaddingLeft());
    }

    /**
     * The vertical counterpart of calcLeft, using the target box's top and height.
     */
    private int calcTop(float horScale, float horScale1) {
        float v = targetHeight / 2f;
        return (int) ((int) (targetTop + v) - v * horScale - getPaddingTop());
    }

    /**
     * Stretches the width about the box centre and applies only the uniform scale to the height.
     * setLayoutTop moves the frame with its current height kept, and setLayoutHeight then sets the
     * bottom from that new top.
     */
    private void setHorScale(float horScale) {
        pivotX = targetLeft + targetWidth / 2;
        pivotY = targetTop + targetHeight / 2;

        float v = targetWidth / 2.0f * horScale * scale;
        setLeft((int) (pivotX - v) - getPaddingLeft());
        setRight((int) (pivotX + v) + getPaddingRight());
        setLayoutTop(targetTop - getPaddingTop());
        setLayoutHeight((int) (targetHeight * scale));

    }

    /**
     * The pivot must be the centre before rotating so the frame turns in place.
     */
    public void setRotate(float rotate) {
        this.targetRotate = rotate;
        int pivotX = getWidth() / 2;
        int pivotY = getHeight() / 2;
        setPivotX(pivotX);
        setPivotY(pivotY);
        setRotation(rotate);
    }

    public boolean canRotate() {
        return (touchMode & MODE_ROTATE) == MODE_ROTATE && rotatable;
    }

    public boolean canScale() {
        return MODE_SCALE == (touchMode & MODE_SCALE) && scalable;
    }

    public OnCornerTapListener getOnCornerTapListener() {
        return cornerTapListener;
    }

    public void setOnCornerTapListener(OnCornerTapListener cornerTapListener) {
        this.cornerTapListener = cornerTapListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        this.doubleClickListener = doubleClickListener;
    }

    public OnMoveListener getOnMoveListener() {
        return moveListener;
    }

    public void setOnMoveListener(OnMoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public OnHorizonScaleListener getOnHorizonScaleListener() {
        return horScaleListener;
    }

    public void setOnHorizonScaleListener(OnHorizonScaleListener horScaleListener) {
        this.horScaleListener = horScaleListener;
    }

    public OnRotateListener getOnRotateListener() {
        return rotateListener;
    }

    public void setOnRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }


    /**
     * Switching to a different element, including null, clears the previous gesture and geometry
     * first. Passing null returns without changing visibility.
     */
    public void attachTo(JSONData e) {
        if (element != e) {
            reset();
        }
        element = e;
        if (element == null) {
            return;
        }
        setVisibility(View.VISIBLE);
        PropertyStore styleJsonStore;
        JSONData child = element;
        if ("text".equals(child.getAttributes().getString("type"))) {
            textMode = true;
        } else {
            textMode = false;
        }
        styleJsonStore = child.getAttributes();

        targetRotate = styleJsonStore.optFloat("style.rotate", 0);
        targetLeft = styleJsonStore.getLength("style.left");
        targetTop = styleJsonStore.getLength("style.top");
        targetWidth = styleJsonStore.getIntOr("style.width", 0);
        targetHeight = styleJsonStore.getIntOr("style.height", 0);
        scale = targetScale = styleJsonStore.optFloat("style.scale", 1);
        refreshLayout();
        Log.i(TAG, "attachTo:scale=" + targetScale + ",left=" + targetLeft + ",top=" + targetTop + ",h=" + targetHeight
                + ",w=" + targetWidth);
    }

    /**
     * Chooses a layout by priority: uniform scale (which also applies horScale), then horizontal
     * stretch alone, then the plain box. Rotation is applied last.
     */
    public void refreshLayout() {
        if (targetScale != 1f) {
            setScale(targetScale);
        } else if (horScale != 1f) {
            setHorScale(horScale);
        } else {
            // Left and top are moved first with the current size kept, then height and width are
            // set from the new top and left.
            setLayoutLeft(targetLeft - getPaddingLeft());
            setLayoutTop(targetTop - getPaddingTop());
            setLayoutHeight(targetHeight);
            setLayoutWidth(targetWidth);
        }
        setRotate(targetRotate);
    }

    public float getTargetRotate() {
        return targetRotate;
    }

    public float getTargetScale() {
        return targetScale;
    }

    public void setTargetScale(float targetScale) {
        this.targetScale = targetScale;
    }

    public int getTargetHeight() {
        return targetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        this.targetHeight = targetHeight;
    }

    public int getTargetLeft() {
        return targetLeft;
    }

    public void setTargetLeft(int targetLeft) {
        this.targetLeft = targetLeft;
    }

    public int getTargetTop() {
        return targetTop;
    }

    public void setTargetTop(int targetTop) {
        this.targetTop = targetTop;
    }

    public int getTargetWidth() {
        return targetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        this.targetWidth = targetWidth;
    }

    /**
     * Moves horizontally while keeping the current width; exceptions are printed and ignored.
     */
    public void setLayoutLeft(int layoutLeft) {
        try {
            int w = getWidth();
            setLeft(layoutLeft);
            setRight(layoutLeft + w);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Does nothing while the view has no window. Otherwise it moves the frame vertically with its
     * height kept, and ignores exceptions.
     */
    public void setLayoutTop(int layoutTop) {
        if (getWindowToken() == null) {
            return;
        }
        try {
            int h = getHeight();
            setTop(layoutTop);
            setBottom(layoutTop + h);
        } catch (Exception e) {
        }

    }

    /**
     * Finished callbacks run while element is still set, because scaleBy(1f, true) reattaches it.
     * Clearing element and hiding the frame must come after that, or the reattach would make the
     * frame visible again.
     */
    public void detach(JSONData e) {
        if (MODE_MOVE == touchMode) {
            if (moveListener != null) {
                moveListener.onMove(this, targetLeft, targetTop, true);
            }
        }
        if (canRotate() || canScale()) {
            notifyScale(scale, getRotation(), true);
        }
        if (isHorScaling()) {
            scaleBy(1f, true);
        }
        touchMode = 0;
        element = null;
        targetRotate = 0;
        targetScale = 1;
        scale = 1;
        setVisibility(GONE);
    }

    /**
     * Cancels the tip animation and drops all listeners and the element; visibility is not
     * changed.
     */
    public void release() {
        if (tipAnimator != null) {
            tipAnimator.cancel();
        }
        moveListener = null;
        rotateListener = null;
        cornerTapListener = null;
        doubleClickListener = null;
        horScaleListener = null;
        scaleRotateListener = null;
        element = null;

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }


    /**
     * The argument is the content width; padding on both sides is added to reach the view's right
     * edge.
     */
    private void setLayoutWidth(int layoutWidth) {
        setRight(getLeft() + layoutWidth + getPaddingLeft() + getPaddingRight());
    }

    public void setLayoutHeight(int layoutHeight) {
        setBottom(getTop() + layoutHeight + getPaddingTop() + getPaddingBottom());
    }

    public OnScaleAndRotateListener getOnScaleAndRotateListener() {
        return scaleRotateListener;
    }

    public void setOnScaleAndRotateListener(OnScaleAndRotateListener scaleRotateListener) {
        this.scaleRotateListener = scaleRotateListener;
    }

    public boolean isMoving() {
        return (touchMode & MODE_MOVE) > 0;
    }

    /**
     * Applies the detector's rotation delta with its sign flipped and reports the progress, then
     * returns canRotate().
     */
    @Override
    public boolean onRotate(EditorSettingsHelper detector) {
        float rotate = detector.getRotationDelta();
        LogHelper.Logger.debug("ElementEditFrame", "onRotate:delte=" + rotate);

        rotateBy(-rotate);//为传入的角度进行处理
        notifyScale(scale, getRotation(), false);
        return canRotate();
    }

    @Override
    public boolean onRotateBegin(EditorSettingsHelper detector) {
        LogHelper.Logger.debug(TAG, "onRotateBegin:" + touchMode);
        return canRotate();
    }

    /**
     * Sends the finished rotation and lays the frame out again from the target fields.
     */
    @Override
    public void onRotateEnd(EditorSettingsHelper detector) {
        notifyScale(scale, getRotation(), true);
        refreshLayout();
    }

    /**
     * Empty text returns early and leaves the old bounds. The bounds are measured only while still
     * empty, with 19 dp of width and 8 dp of height added, so later texts reuse the first size.
     */
    public void setTipText(String text) {
        this.tipText = text;
        if (TextUtils.isEmpty(tipText)) {
            return;
        }
        if (tipAnimator != null && getVisibility() == View.VISIBLE) {
            tipAnimator.start();
        }
        if (tipBounds == null) {
            tipBounds = new RectF();
        }
        if (tipBounds.isEmpty()) {
            Rect rect = new Rect();
            paint.getTextBounds(this.tipText, 0, this.tipText.length(), rect);
            rect.offsetTo(0, 0);
            rect.right += DensityUtil.dp2px(19);
            rect.bottom += DensityUtil.dp2px(8);
            tipBounds.set(rect);
        }
    }

    public int getTipColor() {
        return tipColor;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setTipColor(int tipColor) {
        if (this.tipColor != tipColor) {
            this.tipColor = tipColor;
            invalidate();
        }
    }

    /**
     * Clears the gesture state and the target box; targetScale, the element and visibility are
     * left for attachTo to set.
     */
    public void reset() {
        touchMode = 0;
        hitCorner = CORNER_NONE;
        horScale = 1;
        scale = 1;
        sizeOffset = 0;
        targetRotate = 0;
        targetWidth = 0;
        targetHeight = 0;
        targetTop = 0;
        targetLeft = 0;
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /**
     * A nonzero mode set here is used by the next ACTION_DOWN in place of hit testing.
     */
    public void setTouchMode(int mode) {
        this.touchMode = mode;
    }

    public void setSelectBorderVisible(boolean selectBorderVisible) {
        this.selectBorderVisible = selectBorderVisible;
    }



    /**
     * onMoveStart can veto a move by returning false; onMove then receives the new target left and
     * top, with finished marking the last call.
     */
    public interface OnMoveListener {

        /**
         * @return 是否允许拖动
         */
        boolean onMoveStart(ElementEditFrame view, float curX, float curY, boolean finished);

        void onMove(ElementEditFrame view, float curX, float curY, boolean finished);

    }

    /**
     * Receives the clamped horScale on each move and once with finished=true, after which the
     * frame reloads from the element.
     */
    public interface OnHorizonScaleListener {
        void onHorizonScale(ElementEditFrame view, float horScale, boolean finished);
    }

    /**
     * Receives the View rotation in degrees each time the frame reports scale or rotation
     * progress.
     */
    public interface OnRotateListener {
        void onRotate(ElementEditFrame view, float angle, boolean finished);
    }

    /**
     * Receives the uniform scale and the rotation together, on the same schedule as
     * OnRotateListener.
     */
    public interface OnScaleAndRotateListener {
        void onScaleAndRotate(ElementEditFrame view, float scale, float angle, boolean finished);
    }

    /**
     * Receives a CORNER_* code, or 3 for the bottom-right handle.
     */
    public interface OnCornerTapListener {
        void onCornerTap(ElementEditFrame view, int corner);
    }

    /**
     * Fires when two quick taps lift less than 500 ms apart.
     */
    public interface OnDoubleClickListener {
        void onDoubleClick(ElementEditFrame view);
    }
}
