/*
 * Draws a dashed outline with up to four corner icons around one element described by a JSONData,
 * and turns touches on it into rotate, uniform-scale, horizontal-stretch, corner-tap, click and
 * double-click events. attachTo copies the element's style attributes into the mTarget fields, and
 * syncTarget sizes and places the view by setting its own left, top, right and bottom, because
 * layout() is overridden to do nothing. On ACTION_DOWN, onTouchEvent picks a bit-flag mode from
 * where the finger lands and records the screen center, distance and angle. ACTION_MOVE then
 * applies changes live and notifies listeners with touchUp false, and the gesture's end repeats
 * the final values with touchUp true. Two-finger rotation comes in through the
 * RotateGestureDetector callbacks, which share the same rotate path.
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
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.obdedex.com.R;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.util.MotionEventUtil;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.editor.util.gesture.RotateGestureDetector;
import com.obdedex.com.util.log.Lg;

/**
 * 用来监听元素的动作
 */
public class ElementTransformFrame extends View implements RotateGestureDetector.OnRotateGestureListener {

    /**
     * Used as the log tag and also set as the view's content description in the constructor.
     */
    public static final String TAG = "ElementEditFrame";
    private static final boolean DEBUG = false;

    /**
     * Corner ids passed to OnCornerTapListener; mTouchCorner uses 0 for a touch on no corner.
     */
    public static final int LEFT_TOP = 0x1;
    public static final int RIGHT_TOP = 0x2;
    public static final int RIGHT_BOTTOM = 0x3;
    public static final int LEFT_BOTTOM = 0x4;

    /**
     * Modes are bit flags that can be combined, such as MODE_SIZE | MODE_ROTATE for the
     * right-bottom icon on non-text elements, so the is...Mode() checks test bits rather than
     * compare for equality.
     */
    public static final int MODE_SIZE = 0x1;
    public static final int MODE_ROTATE = 0x2;
    public static final int MODE_MOVE = 0x4;
    public static final int MODE_HOR_SIZE = 0x8;
    public static final int MODE_2P = 0x10; 
    public static final int MODE_NONE = 0;

    public static final int MODE_TAP = 0x40; 


    private static final boolean FLASH_TIP_TEXT = false;

    /**
     * One Paint is shared by the outline, icons, tip background and tip text, so onDraw sets its
     * color, style and path effect again before each use.
     */
    private final Paint mPaint = new Paint();

    /**
     * 使用缩放
     */
    private float mScale = 1;

    /**
     * 当前旋转对对角坐标，建议使用绝对坐标
     */
    private int mDownLeft;
    private int mDownTop;
    /**
     * Scale at ACTION_DOWN; during a move the new scale is mDownScale times the current finger
     * distance divided by mDownDistance.
     */
    private float mDownScale;
    /**
     * In size mode this stays fixed for the gesture; in horizontal mode it is replaced on every
     * move, so each move applies only the ratio since the previous move.
     */
    private float mDownDistance;
    /**
     * Rotation baseline that is advanced by each applied delta, so it always holds the finger
     * angle of the last move.
     */
    private float mDownAngle;
    /**
     * Press start time, compared on release against the 400 ms and 800 ms tap limits.
     */
    private long mDownTime;
    private float mDownRotation;

    /**
     * 目标和最终状态的变量为mTarget开头，中间变量使用mDown或者mOn开头
     */
    private int mTargetLeft;
    /**
     * These describe the element's content box in parent coordinates, without the frame's padding;
     * the view itself extends mPadding + mMargin beyond it on every side.
     */
    private int mTargetTop;
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * Rotation in degrees, reapplied by syncTarget and onSizeChanged.
     */
    private float mTargetRotate;
    private float mTargetScale;

    
    /**
     *  down的时候中心点相对屏幕的坐标
     */
    private float mCenterOnScreenX;
    private float mCenterOnScreenY;
    /**
     * Center in parent coordinates; setScale and setHorScale recompute it from the target box
     * before each use.
     */
    private float mCenterParentX;
    private float mCenterParentY;
    private boolean mTempBool;
    
    /**
     * 水平缩放
     */
    private float mHorizonScale = 1;

    public Bitmap getRightBottomImage() {
        return mRightBottomImage;
    }

    /**
     * A null image is not drawn, and calcSizeMode also skips hit testing for that corner, so each
     * corner works only while its image is set.
     */
    public void setRightBottomImage(Bitmap rightBottomImage) {
        mRightBottomImage = rightBottomImage;
    }

    public Bitmap getLeftTopImage() {
        return mLeftTopImage;
    }

    public void setLeftTopImage(Bitmap leftTopImage) {
        mLeftTopImage = leftTopImage;
    }

    public Bitmap getLeftBottomImage() {
        return mLeftBottomImage;
    }

    public void setLeftBottomImage(Bitmap leftBottomImage) {
        mLeftBottomImage = leftBottomImage;
    }

    public Bitmap getRightTopImage() {
        return mRightTopImage;
    }

    public void setRightTopImage(Bitmap rightTopImage) {
        mRightTopImage = rightTopImage;
    }

    private Bitmap mLeftTopImage;
    private Bitmap mRightBottomImage;
    /**
     * Corner hit by the most recent calcSizeMode call, or 0; release compares it with the corner
     * under the lifting finger to detect a tap.
     */
    private int mTouchCorner;
    private Bitmap mLeftBottomImage;
    private Bitmap mRightTopImage;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The corner buttons depend on the view size, so they must be moved whenever the size
        // changes.
        offsetScaleRectBtn(w,h);
        // 由于设置scale只能设置在中心点，所以在大小改变的时候这里将中心点设置为自身的中心点
        setPivotX(getWidth() / 2);
        setPivotY(getHeight() / 2);
        // Rotation is reapplied so it uses the new center pivot; the only skipped case is target
        // and current rotation both being 0.
        if (mTargetRotate != 0 || getRotation() != mTargetRotate) {
            setRotate(mTargetRotate);
        }
    }

    /**
     * Each button is a square 2 * mPadding wide, inset mMargin from the view edges. With mPadding
     * = mMargin = 25 and a 300x200 view, right-bottom becomes (225,125)-(275,175), right-top
     * (225,25)-(275,75) and left-bottom (25,125)-(75,175). The left-top square is fixed in the
     * constructor because it does not depend on size.
     */
    private void offsetScaleRectBtn(int w, int h) {
        mRightBottomRect.bottom = h ;
        mRightBottomRect.right = w ;
        mRightBottomRect.left = w - mPadding * 2;
        mRightBottomRect.top = h - mPadding * 2;
        mRightBottomRect.offset(-mMargin,-mMargin);

        mRightTopRect.right =  w ;
        mRightTopRect.bottom =  mPadding * 2;
        mRightTopRect.left = w - mPadding*2;
        mRightTopRect.top = 0;
        mRightTopRect.offset(-mMargin,mMargin);


        mLeftBottomRect.bottom =  h - mMargin;
        mLeftBottomRect.top =  h  - mPadding * 2 - mMargin;
        mLeftBottomRect.left = mMargin;
        mLeftBottomRect.right = mPadding * 2 + mMargin;
        invalidate();
    }

    /**
     * Left empty so that layout passes from the parent cannot move or resize the frame; its bounds
     * change only through setLeft, setTop, setRight and setBottom in this class.
     */
    @Override
    public void layout(int l, int t, int r, int b) {
    }

    /**
     * 绘制外标线
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The outline follows the padding edge, i.e. the content box, and since padding is
        // mPadding + mMargin it runs through the middle of every corner icon.
        mPaint.setColor(OUTLINE_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);

        mPaint.setPathEffect(mOutlinePathEffect);
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), mPaint);
        // The dash effect is cleared so the icons and the tip background are not drawn dashed.
        mPaint.setPathEffect(null);
        mPaint.setStyle(Paint.Style.FILL);

        // With a null source rect the whole bitmap is stretched into the button square.
        if(mLeftTopImage!=null){
            canvas.drawBitmap(mLeftTopImage,null, mLeftTopRect,null);
        }
        if(mRightTopImage!=null){
            canvas.drawBitmap(mRightTopImage,null, mRightTopRect,null);
        }
        if(mLeftBottomImage!=null){
            canvas.drawBitmap(mLeftBottomImage,null, mLeftBottomRect,null);
        }
        if(mRightBottomImage!=null){
            canvas.drawBitmap(mRightBottomImage,null, mRightBottomRect,null);
        }

        // The tip label sits above the outline, centered horizontally. Its bounds start at the
        // origin, so dx centers them across the view width and dy puts their bottom on the top
        // padding line.
        if (!TextUtils.isEmpty(mTipText) && mTipTextBounds != null && !mTipTextBounds.isEmpty()) {
            mPaint.setColor(mTipBgColor);
            float dx = -mTipTextBounds.left + (getWidth() - mTipTextBounds.width()) / 2;
            float dy = getPaddingTop() - mTipTextBounds.height();
            canvas.translate(dx, dy);
            canvas.drawRoundRect(mTipTextBounds, mTipBgRound, mTipBgRound, mPaint);
            canvas.translate(-dx, -dy);
            mPaint.setColor(getTipColor());

            // Text align is CENTER, so x is the center; the baseline sits half the leftover box
            // height above the outline. With a 40 px box, 25 px text and 50 px top padding it
            // lands at 42.5.
            canvas.drawText(mTipText, getWidth() / 2, getPaddingTop() - (mTipTextBounds.height() - mPaint.getTextSize()) / 2 , mPaint);
        }
    }

    /**
     * Content box in parent coordinates, captured at the start of a size gesture.
     */
    private  Rect mSelfDownBound = new Rect();

    public static final int OUTLINE_COLOR = 0xffcbb4b4;
    private int mTipColor;
    /**
     * Posted with a delay after a short tap, so a second tap within DOUBLE_CLICK_INTERVAL can
     * remove it and report a double click instead.
     */
    private Runnable mPerformClick = new Runnable() {
        @Override
        public void run() {
            performClick();
        }
    };

    /**
     * Milliseconds; used both as the click delay and as the maximum gap between two releases for a
     * double click.
     */
    public static final int DOUBLE_CLICK_INTERVAL = 500;
    private long mLastUpTime;

    /**
     * 通过检测坐标来确定模式
     * @param x
     * @param y
     * @return
     */
    private int calcSizeMode(int x, int y) {

        // Coordinates are view-local. A touch in the outer mMargin ring returns MODE_NONE, and
        // ACTION_DOWN then declines the gesture. This method also sets mTouchCorner as a side
        // effect, which the release handling relies on.
        if (x < mMargin || y < mMargin || x > getWidth() - mMargin || y > getHeight() - mMargin) {
            return MODE_NONE;
        }
        int mode = MODE_MOVE;
        // Corners are tested in the order right-bottom, left-top, right-top, left-bottom; a touch
        // on none of them means move. For a non-text element, a touch at (250,150) on a 300x200
        // view with 25 px buttons yields MODE_SIZE | MODE_ROTATE.
        if (mRightBottomImage != null && mRightBottomRect.contains(x, y)) {
            mode = MODE_HOR_SIZE;
            mTouchCorner = RIGHT_BOTTOM;
            if(!mHorizonScalable){
                mode = MODE_SIZE | MODE_ROTATE;
            }

        } else if(mLeftTopImage != null && mLeftTopRect.contains(x, y)){
            // The two top corners never drag; they only report taps on release.
            mode = MODE_TAP;
            mTouchCorner = LEFT_TOP;
        }else if(mRightTopImage != null && mRightTopRect.contains(x,y)){
            mTouchCorner = RIGHT_TOP;
            mode = MODE_TAP;
        }else if(mLeftBottomImage != null && mLeftBottomRect.contains(x,y)){
            // Text elements rotate from this corner because their right-bottom corner stretches
            // horizontally; other elements only get a tap here.
            mTouchCorner = LEFT_BOTTOM;
            if(mHorizonScalable){
                mode = MODE_ROTATE;
            }else {
                mode = MODE_TAP;
            }

        }else{
            mTouchCorner = 0;
        }
        return mode;
    }

    /**
     * Assumes the parent is a View; the cast fails otherwise.
     */
    private int getParentWidth(){
        View view = (View) getParent();
        return view.getWidth();
    }
    private int getParentHeight(){
        View view = (View) getParent();
        return view.getHeight();
    }

    public float getLastMotionX() {
        return mLastMotionX;
    }

    public float getLastMotionY() {
        return mLastMotionY;
    }

    /**
     * 所有触屏事件都需要通过次事件处理
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // With no element attached, no touch is consumed.
        if (mTargetData == null) {
            return false;
        }
        boolean isTouch = true;
        final int action = event.getActionMasked();
        // Only gestures of one or two fingers are handled while visible; any other case returns
        // false.
        if(getVisibility() == VISIBLE && event.getPointerCount() <= 2){
            // Keeps ancestors from intercepting the rest of the gesture, such as a scrolling
            // parent.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Raw screen coordinates are used so the frame's own rotation and movement during the
            // gesture do not change the measured geometry.
            final float x = event.getRawX();
            final float y = event.getRawY();
            final boolean pressed2 = event.getPointerCount() > 1;
            // The second pointer's raw position is read only when a second finger is down;
            // otherwise it is 0 and is not used.
            float x1 = pressed2 ? MotionEventUtil.getRawX(event, 1) : 0;
            float y1 = pressed2 ? MotionEventUtil.getRawY(event, 1) : 0;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    // A new press cancels the delayed click from the previous tap.
                    removeCallbacks(mPerformClick);
                    // A press that arrives while a mode is still set is ignored, which leaves the
                    // current gesture's state as it is.
                    if (mTouchMode != MODE_NONE) {
                        break;
                    }
                    mLastMotionX = x;
                    mLastMotionY = y;
                    mDownTime = System.currentTimeMillis();
                    mMovable = false;

                    // Rotation is removed for a moment so getLocationOnScreen returns the
                    // unrotated top-left; because rotation is about the center, the center
                    // computed from it is also the center of the rotated view.
                    int[] location = new int[]{0, 0};
                    final float rotation = getRotation();
                    setRotation(0);
                    getLocationOnScreen(location);
                    setRotation(rotation);
                    mCenterOnScreenX = location[0] + getWidth()/2;
                    mCenterOnScreenY = location[1] + getHeight()/2;

                    // Center in parent coordinates, from the current frame bounds.
                    mCenterParentX = (getRight() + getLeft()) / 2.0f;
                    mCenterParentY = (getBottom() + getTop()) / 2.0f;

                    mTouchMode = calcSizeMode((int) event.getX(), (int) event.getY());
                    // Returning false for the margin ring declines the whole gesture, so later
                    // events of this gesture are not delivered here.
                    if (mTouchMode == MODE_NONE) {
                        return false;
                    }
                    Lg.d(TAG, "onTouchEvent:x=" + location[0] + ",y=" + location[1] + ", sizeMode=" + mTouchMode);
                    if (isMoveMode()) {
                        // 移动模式初始化偏移量
                        mDownLeft = mTargetLeft;
                        mDownTop = mTargetTop;
                    }
                    if (isSizeMode()) {
                        // Baseline distance from finger to center; later moves scale by the ratio.
                        // Starting 100 px from the center at scale 1 and moving to 150 px gives
                        // scale 1.5.
                        mDownDistance = distance(x, y, mCenterOnScreenX, mCenterOnScreenY);
                        mDownScale = mScale;
                        mSelfDownBound.set(
                                getLeft() + getPaddingLeft(),
                                getTop() + getPaddingTop(),
                                getRight() - getPaddingRight(),
                                getBottom() - getPaddingBottom()
                                );
                    }
                    if (isRotateMode()) {
                        mDownAngle = angle(x, y, mCenterOnScreenX, mCenterOnScreenY);
                    }
                    if (isHorSizeMode()) {
                        // The pivot becomes the point half the view width back along the rotated x
                        // axis, so the baseline distance equals that half width and later
                        // distances track the stretch. At rotation 0, width 300 and finger x 1000
                        // the pivot x is 850; moving to 1030 gives 180/150 = 1.2.
                        calcHorModeCenter(x, y);
                        mDownDistance = distance(x, y, mCenterOnScreenX, mCenterOnScreenY);
                        mDownAngle = angle(x, y, mCenterOnScreenX, mCenterOnScreenY);
                    }

                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    Lg.d(TAG, "touch.up:sizeMode=" + mTouchMode);
                    // Sends the final values with touchUp true for whatever mode was active,
                    // before the mode is cleared below.
                    completeOptions(x, y);

                    long deltaTime = System.currentTimeMillis() - mDownTime;
                    // For a press that began on a corner, the corner is hit tested again at the
                    // lift point, and the tap fires only if the same corner is still under the
                    // finger within 800 ms. This applies to every corner, including the ones that
                    // also drag.
                    int preCorner = mTouchCorner;
                    if (preCorner != 0) {
                        int preCalc = mTouchCorner;

                        calcSizeMode((int) event.getX(), (int) event.getY());
                        if (preCalc == mTouchCorner && deltaTime < 800) {
                            onTapCorner(mTouchCorner);
                        }

                    } else if (deltaTime < 400) {
                        // A short press in move mode that ended within touch slop of its start
                        // schedules a delayed click.
                        if (MODE_MOVE == mTouchMode) {
                            float d = distance(mLastMotionX, mLastMotionY, x, y);
                            if (d < ViewConfiguration.getTouchSlop()) {
                                postDelayed(mPerformClick, DOUBLE_CLICK_INTERVAL);
                            }
                        }
                        // Two short releases less than 500 ms apart cancel the pending click and
                        // report a double click; the release time is recorded for the next check.
                        long currentTime = System.currentTimeMillis();
                        if (currentTime - mLastUpTime < DOUBLE_CLICK_INTERVAL) {
                            removeCallbacks(mPerformClick);
                            if (mOnDoubleClickListener != null) {
                                mOnDoubleClickListener.onDoubleClick(this);
                            }
                        }
                        mLastUpTime = currentTime;
                    }
                    // Clearing the mode lets the next ACTION_DOWN start a new gesture.
                    mTouchMode = MODE_NONE;
                    break;
                }
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger means the press is not a click.
                    removeCallbacks(mPerformClick);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(isRotateMode() || isSizeMode()){
                        if(isRotateMode()){
                            // Rotation with one finger only; two-finger rotation arrives through
                            // onRotate from the detector.
                            if(!pressed2){
                                // Incremental delta since the last move. A jump from atan2 across
                                // ±180 degrees gives a delta near ±360, which leaves the visible
                                // orientation the same.
                                float angle = angle(x, y, mCenterOnScreenX, mCenterOnScreenY) - mDownAngle ;
                                rotateBy(angle);
                                mDownAngle+=angle;
                            }
                        }
                        if(isSizeMode()){
                            // With one finger the distance is measured to the center; with two it
                            // is measured between the fingers. Either is divided by the baseline
                            // taken at the press.
                            float distance = event.getPointerCount() == 1 ? distance(x, y, mCenterOnScreenX, mCenterOnScreenY) : distance(x, y, x1, y1);
                            setScale(mDownScale * distance / mDownDistance);
                        }
                        // Listeners get every intermediate value with touchUp false.
                        onScaleAndRotate(mScale, getRotation(), false);
                    }

                    if (isHorSizeMode() ) {
                        // Ratio since the previous move, because mDownDistance is replaced right
                        // after.
                        float distance = pressed2 ? distance(x, y, x1, y1) : distance(x, y, mCenterOnScreenX, mCenterOnScreenY);
                        onHorizonScale(distance / mDownDistance,false );
                        mDownDistance = distance;
                    }

                    break;
                // Lifting either finger of a two-finger gesture ends it: final values are reported
                // and the mode is cleared, so moves of the remaining finger are ignored.
                case MotionEvent.ACTION_POINTER_UP:
                    if (isRotateMode() || isSizeMode()) {
                        onScaleAndRotate(mScale, getRotation(), true);
                    }
                    if (isHorSizeMode()) {
                        onHorizonScale(1, true);
                    }
                    mTouchMode = MODE_NONE;
                    break;
                default:
                    break;
            }
        }else {
            isTouch = false;
        }
        return isTouch;
    }

    /**
     * Reports the final state for each active mode, as the gesture's end and detach both need.
     */
    private void completeOptions(float x, float y) {
        if (MODE_MOVE == mTouchMode) {
        }
        if (isRotateMode() || isSizeMode()) {
            onScaleAndRotate(mScale, getRotation(), true);
        }
        if(isHorSizeMode()){
            onHorizonScale(1, true);
        }
    }

    @Override
    public boolean performClick() {
        Lg.d(TAG, "performClick");
        return super.performClick();
    }

    /**
     * 计算水平缩放的中心，这里的中心是触屏位置
     * @param x
     * @param y
     */
    protected void calcHorModeCenter(float x, float y) {
        // Converts the rotation from degrees to radians. At 90 degrees cos is 0 and sin is 1, so
        // the pivot is straight above the finger at a distance of half the width.
        double angle = getRotation() * Math.PI / 180.0;
        float temp = getWidth() / 2;
        double cosangle = Math.cos(angle);
        mCenterOnScreenX = x - (float) (temp * cosangle);
        double sinangle = Math.sin(angle);
        mCenterOnScreenY = y - (float) (temp * sinangle);
        Lg.d(TAG, "touch.down: cos" + cosangle + ",sin=" + sinangle);
    }

    /**
     * Unlike rotate and size, this mode is not gated by a flag; only text elements ever select it
     * in calcSizeMode.
     */
    private boolean isHorSizeMode() {
        return (mTouchMode & MODE_HOR_SIZE) > 0;
    }

    private void onTapCorner(int cor) {
        if (mOnCornerTapListener != null) {
            mOnCornerTapListener.onTap(this, cor);
        }
    }

    /**
     * Both listeners are notified; the rotate listener receives only the angle.
     */
    private void onScaleAndRotate(float scale, float rotate, boolean touchUpped){
        if (mOnRotateListener != null) {
            mOnRotateListener.onRotate(this, rotate, touchUpped);
        }
        if (mOnScaleAndRotateListener != null) {
            mOnScaleAndRotateListener.onScaleAndRotate(this, scale, rotate, touchUpped);
        }
    }

    /**
     * Angle of (x, y) around (xo, yo) in degrees within (-180, 180]; screen y grows downward, so
     * positive is clockwise, matching View rotation. A point directly below gives 90.
     */
    static float angle(float x, float y, float xo, float yo) {
        return (float) (Math.atan2(y - yo, x - xo) * R2D);
    }

    /**
     * 由于缩放时候中心点的问题，这里使用中点角度算法
     * @param x
     * @param y
     * @param x1
     * @param y1
     * @return
     */
    static float angle2(float x, float y, float x1, float y1) {
        Lg.d(TAG, "angle2:x=" + x + ",y=" + y + "x1=" + x1 + ",y1=" + y1);
        // Angle from the midpoint to the first point, which is the direction from the second point
        // to the first; (0,0) and (2,0) give 180.
        float x0 = (x + x1) / 2;
        float y0 = (y + y1) / 2;

        return (float) (Math.atan2(y - y0, x - x0) * R2D);
    }

    /**
     * Euclidean distance between the two points.
     */
    static float distance(float x, float y, float xo, float yo) {
        return (float) Math.sqrt((x - xo) * (x - xo) + (y - yo) * (y - yo));
    }

    /**
     * 绕中心点旋转
     *
     * @param angle
     */
    private void rotateBy(float angle) {
        Lg.d(TAG, "rotateBy:" + angle);
        // Adds to the view's current rotation rather than to mTargetRotate, and stores the sum as
        // the new target.
        float rotate = getRotation();
        mTargetRotate = rotate + angle;
        setRotate(rotate + angle);
    }

    /**
     * 移动到绝对位置
     *
     * @param x
     * @param y
     * @param touchUp
     */
    private void moveTo(float x, float y, boolean touchUp) {
        // A listener can refuse the move by returning false from onBeforeMove; with no listener
        // the move always applies. x and y are the content-box origin, and the view is placed one
        // padding width up and to the left of it.
        if (mOnMoveListener == null || mOnMoveListener.onBeforeMove(this, x, y, touchUp)) {
            // 最小区域
            final int minsize = mPadding * 4 + mMargin * 4;
            final float scale = mScale * mHorizonScale;
            mTargetLeft = (int) (x);
            mTargetTop = (int) (y);
            Lg.d(TAG, "moveTo:" + x + ", " + y);
            // At scale 1 only the position changes; otherwise syncTarget rebuilds the scaled
            // bounds around the new target box.
            if (mTargetScale == 1) {
                /**
                 * 设置左上角和右下角其一，然后根据实际宽高计算对应值
                 */
                setLayoutLeft(mTargetLeft - getPaddingLeft());
                setLayoutTop(mTargetTop - getPaddingTop());
            } else {
                syncTarget();
            }
            // onMove is called only after the move has been applied.
            if (mOnMoveListener != null) {
                mOnMoveListener.onMove(this, mTargetLeft, mTargetTop, touchUp);
            }
        }

    }

    public boolean isMoveMode() {
        return (mTouchMode & MODE_MOVE) > 0;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // When an animator is present, it runs only while the view is visible and has tip text.
        if (mTipFlashAnimator != null) {
            if (visibility == VISIBLE) {
                if (!TextUtils.isEmpty(mTipText)) {
                    mTipFlashAnimator.start();
                }
            } else if (mTipFlashAnimator.isRunning()) {
                mTipFlashAnimator.end();
            }
        }
    }

    /**
     * 12.5 dp in pixels; half the side of each corner button and also the tip text size.
     */
    private final int mPadding;

    /**
     * Equal to mPadding; touches in this outer ring are declined by calcSizeMode.
     */
    private final int mMargin;
    private RectF mLeftTopRect;
    private RectF mRightTopRect;
    private RectF mLeftBottomRect;
    private RectF mRightBottomRect;

    /**
     * Equal dash and gap lengths from R.dimen.outline_dash, with a phase of 1.
     */
    private final DashPathEffect mOutlinePathEffect;

    /**
     * Scales the content box about its center, stretches width by mHorizonScale too, and adds the
     * padding outside. Target (100,100) 200x100 at scale 1.5 with 50 px padding gives bounds
     * 0,25,400,275.
     */
    public void setScale(float scale) {
        mScale = scale;
        mTargetScale = mScale;
        // Integer division, so for an odd width the center falls half a pixel to the left.
        mCenterParentX = mTargetLeft + mTargetWidth / 2;
        mCenterParentY = mTargetTop + mTargetHeight / 2;
        float halfWidth = mTargetWidth / 2.0f;
        float halfHeight = mTargetHeight / 2.0f;
        float scaleWidth = (halfWidth * mScale) * mHorizonScale;
        float scaleHeight = (halfHeight * mScale);
        // Any failure while setting bounds is logged and detach(null) hides the frame, after
        // reporting any active gesture as finished.
        try {
            setLeft((int) (mCenterParentX - scaleWidth) - getPaddingLeft());
            setRight((int) (mCenterParentX + scaleWidth) + getPaddingRight());
            setTop((int) (mCenterParentY - scaleHeight) - getPaddingTop());
            setBottom((int) (mCenterParentY + scaleHeight) + getPaddingBottom());
        } catch (Exception e) {
            Lg.f(TAG, "setScale", e);
            //丢失self
            detach(null);
        }
    }

    /**
     * 缓存当前水平缩放，水平缩放同时也会缩放
     * @param scale
     * @param touchUp
     */
    private void onHorizonScale(float scale, boolean touchUp) {
        // Keeps the resulting width (target width × ratio × horizontal scale × scale) between 2 *
        // mPadding and the parent width, snapping to the bound when exceeded. With target width
        // 200, scale 1 and a 500 px parent, a ratio of 3 gives 2.5, and with mPadding 25 a ratio
        // of 0.2 gives 0.25.
        int minWidth = mPadding * 2;
        if (mTargetWidth * scale * mHorizonScale * mScale < minWidth) {
            mHorizonScale = minWidth / (mScale * mTargetWidth);
        } else if(mTargetWidth * scale * mHorizonScale * mScale > getParentWidth()){
            mHorizonScale = getParentWidth() / (mScale * mTargetWidth);
        }else {
            mHorizonScale *= scale;
        }
        if (mOnHorizonScaleListener != null) {
            mOnHorizonScaleListener.onHorizonScale(this, mHorizonScale, touchUp);
        }
        setHorScale(mHorizonScale);
        // At the end the listener has already been given the final factor; the factor then goes
        // back to 1 and the same data is attached again, so the frame is rebuilt from the
        // element's stored attributes.
        if (touchUp) {
            mHorizonScale = 1;
            attachTo(mTargetData);
        }
    }

    private int getScaledX(float scale, float x){
        float halfWidth = mTargetWidth / 2.0f;
        int centerX = (int) (mTargetLeft + halfWidth);
        float scaleWith = halfWidth * scale;
        int left = (int) (centerX - scaleWith - getPaddingLeft());
        return left;
    }

    private int getScaledY(float scale, float y){
        float halfHeight = mTargetHeight / 2.0f;
        int centerY = (int) (mTargetTop + halfHeight);
        float scaleHeight = halfHeight * scale;
        int top = (int) (centerY - scaleHeight - getPaddingTop());
        return top;
    }

    /**
     * 水平缩放
     * @param hscaleTarget
     */
    private void setHorScale(float hscaleTarget) {
        // Only width is stretched about the center; the top stays where it is and the height
        // becomes target height × mScale plus padding.
        mCenterParentX = mTargetLeft + mTargetWidth / 2;
        mCenterParentY = mTargetTop + mTargetHeight / 2;
        float halfWidth = mTargetWidth / 2.0f;
        float scaleWidth = halfWidth * hscaleTarget * mScale;
        setLeft((int) (mCenterParentX - scaleWidth) - getPaddingLeft());
        setRight((int) (mCenterParentX + scaleWidth) + getPaddingRight());
        setLayoutHeight((int) (mTargetHeight * mScale));
    }

    /**
     * The pivot is the view's center, which is also the content center because padding is the same
     * on all sides.
     */
    public void setRotate(float rotate) {
        mTargetRotate = rotate;
        int pivotX = getWidth() / 2 ;
        int pivotY = getHeight() / 2 ;
        setPivotX(pivotX);
        setPivotY(pivotY);
        setRotation(rotate);
    }

    /**
     * Requires both the mode bit and mRotatable, so setRotatable(false) also makes the detector
     * callbacks return false.
     */
    public boolean isRotateMode() {
        return (mTouchMode & MODE_ROTATE) == MODE_ROTATE && mRotatable;
    }

    /**
     * Requires both the mode bit and mScalable.
     */
    public boolean isSizeMode() {
        return MODE_SIZE == (mTouchMode & MODE_SIZE) && mScalable;
    }

    /**
     * True only for data whose "type" attribute is "text"; it switches the right-bottom and
     * left-bottom corners to stretch and rotate.
     */
    private boolean mHorizonScalable;
    private ValueAnimator mTipFlashAnimator;

    private OnCornerTapListener mOnCornerTapListener;

    public OnCornerTapListener getOnCornerTapListener() {
        return mOnCornerTapListener;
    }

    public void setOnCornerTapListener(OnCornerTapListener onCornerTapListener) {
        mOnCornerTapListener = onCornerTapListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener) {
        mOnDoubleClickListener = onDoubleClickListener;
    }

    /**
     * Invoked on release, only when the press started and ended on the same corner within 800 ms.
     */
    public interface OnCornerTapListener {
        /**
         * @param corner <li>{@link #RIGHT_TOP}
         *               <li>{@link #RIGHT_BOTTOM}
         *               <li>{@link #LEFT_TOP}
         *               <li>{@link #LEFT_BOTTOM}
         */
        public void onTap(ElementTransformFrame frame, int corner);
    }

    public interface OnDoubleClickListener {
        public void onDoubleClick(ElementTransformFrame frame);
    }

    private OnDoubleClickListener mOnDoubleClickListener;

    private String mTipText;

    public OnMoveListener getOnMoveListener() {
        return mOnMoveListener;
    }

    public void setOnMoveListener(OnMoveListener onMoveListener) {
        mOnMoveListener = onMoveListener;
    }

    public OnHorizonScaleListener getOnHorizonScaleListener() {
        return mOnHorizonScaleListener;
    }

    public void setOnHorizonScaleListener(OnHorizonScaleListener onHorizonScaleListener) {
        mOnHorizonScaleListener = onHorizonScaleListener;
    }

    private OnHorizonScaleListener mOnHorizonScaleListener;

    private OnMoveListener mOnMoveListener;

    public interface OnMoveListener {
        /**
         * 移动中的
         *
         * @param frame
         * @param finalLeft
         * @param finalTop
         * @param touchEnd 是不是移动结束啦
         * @return
         */
        public boolean onBeforeMove(ElementTransformFrame frame, float finalLeft, float finalTop, boolean touchEnd);

        /**
         * {@link #onBeforeMove(ElementTransformFrame, float, float, boolean)} 返回true的时候调用
         * @param frame
         * @param left
         * @param top
         * @param touchUp
         */
        public void onMove(ElementTransformFrame frame, float left, float top, boolean touchUp);
    }

    public interface OnHorizonScaleListener {
        /**
         * 移动中的
         * @param visionView
         * @param hscale
         * @param touchEnd
         */
        public void onHorizonScale(ElementTransformFrame visionView, float hscale, boolean touchEnd);
    }

    /**
     * @see #setOnRotateListener(OnRotateListener)
     */
    private OnRotateListener mOnRotateListener;
    private OnScaleAndRotateListener mOnScaleAndRotateListener;

    /**
     * @param onRotateListener
     */
    public void setOnRotateListener(OnRotateListener onRotateListener) {
        mOnRotateListener = onRotateListener;
    }

    public OnRotateListener getOnRotateListener() {
        return mOnRotateListener;
    }

    public OnScaleAndRotateListener getOnScaleAndRotateListener() {
        return mOnScaleAndRotateListener;
    }

    public void setOnScaleAndRotateListener(OnScaleAndRotateListener onRotateListener) {
        mOnScaleAndRotateListener = onRotateListener;
    }

    /**
     * 绘制过程中的平移和缩放，不可用于更改数据，更改数据只能在touch up的时候。
     */
    public interface OnRotateListener {
        /**
         * @param frame
         * @param rotate
         * @param touchUp
         */
        public void onRotate(ElementTransformFrame frame, float rotate, boolean touchUp);
    }

    /**
     * 绘制过程中的平移和缩放，不可用于更改数据，更改数据只能在touch up的时候。
     */
    public interface OnScaleAndRotateListener {

        /**
         * @param frame
         * @param scale
         * @param rotate
         * @param touchUp
         */
        public void onScaleAndRotate(ElementTransformFrame frame, float scale, float rotate, boolean touchUp);
    }

    /**
     * Switching to different data first clears all touch and target state; attaching the same data
     * again only reloads its attributes. Passing null after other data clears the state but leaves
     * visibility unchanged.
     */
    public void attachTo(JSONData data) {
        if (mTargetData != data) {
            reset();
        }
        mTargetData = data;
        if (data != null) {
            setVisibility(VISIBLE);
            // Decides whether the element gets horizontal stretching instead of combined scale and
            // rotate.
            String type = data.getAttrs().getStr("type");
            if ("text".equals(type)) {
                mHorizonScalable = true;
            } else {
                mHorizonScalable = false;
            }
            DataAttrs attrs = data.getAttrs();
            mTargetRotate = attrs.getFloat("style.rotate", 0);
            mTargetLeft = attrs.getDimen("style.left");
            mTargetTop = attrs.getDimen("style.top");
            mTargetWidth = attrs.getDimen("style.width", 0);
            mTargetHeight = attrs.getDimen("style.height", 0);
            // The stored scale becomes both the live and the target scale before the frame is laid
            // out.
            mScale = mTargetScale = attrs.getFloat("style.scale", 1);
            syncTarget();
        }

    }

    /**
     * Layout order of priority: uniform scale (which also applies mHorizonScale), then horizontal
     * scale alone, then the plain box. Rotation is always applied last.
     */
    public void syncTarget() {
        if (mTargetScale != 1) {
            setScale(mTargetScale);
        } else if(mHorizonScale != 1){
            setHorScale(mHorizonScale);
        }else {
            // Left and top move the view while keeping its current size, and width and height are
            // then measured from the new left and top, so this order matters.
            setLayoutLeft(mTargetLeft - getPaddingLeft());
            setLayoutTop(mTargetTop - getPaddingTop());
            setLayoutHeight(mTargetHeight);
            setLayoutWidth(mTargetWidth);
        }
        setRotate(mTargetRotate);
    }

    public float getTargetRotate() {
        return mTargetRotate;
    }

    public float getTargetScale() {
        return mTargetScale;
    }

    public void setTargetScale(float targetScale) {
        mTargetScale = targetScale;
    }

    public int getTargetHeight() {
        return mTargetHeight;
    }

    public void setTargetHeight(int targetHeight) {
        mTargetHeight = targetHeight;
    }

    public int getTargetLeft() {
        return mTargetLeft;
    }

    public void setTargetLeft(int targetLeft) {
        mTargetLeft = targetLeft;
    }

    public int getTargetTop() {
        return mTargetTop;
    }

    public void setTargetTop(int targetTop) {
        mTargetTop = targetTop;
    }

    public int getTargetWidth() {
        return mTargetWidth;
    }

    public void setTargetWidth(int targetWidth) {
        mTargetWidth = targetWidth;
    }

    /**
     * 设置控件的左边距
     *
     * @param left
     */
    public void setLayoutLeft(int left) {
        // Moves the view horizontally while keeping its width; failures are only printed.
        try{
            int width = getWidth();
            setLeft(left);
            setRight(width + left);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 设置控件的上边距
     *
     * @param top
     */
    public void setLayoutTop(int top) {
        // Does nothing until the view is attached to a window.
        if (getWindowToken() == null) {
            return;
        }
        try{
            int height = getHeight();
            setTop(top);
            setBottom(height + top);
        }catch (Exception e){

        }

    }


    /**
     * An active gesture is reported as finished before anything is cleared. The final horizontal
     * report attaches the current data again and makes the view visible, which is why clearing the
     * data and hiding come after it.
     */
    public void detach(JSONData data) {
        if (MODE_MOVE == mTouchMode && mOnMoveListener != null) {
            mOnMoveListener.onMove(this, mTargetLeft, mTargetTop, true);
        }
        if (isRotateMode() || isSizeMode()) {
            onScaleAndRotate(mScale, getRotation(), true);
        }
        if (isHorSizeMode()) {
            onHorizonScale(1, true);
        }
        mTouchMode = MODE_NONE;
        mTargetData = null;
        mTargetRotate = 0;
        mTargetScale = 1;
        mScale = 1;
        setVisibility(GONE);
    }

    /**
     * Cancels the animator and drops every listener and the data; with no data, onTouchEvent stops
     * consuming touches.
     */
    public void release() {
        if (mTipFlashAnimator != null) {
            mTipFlashAnimator.cancel();
        }
        mOnMoveListener = null;
        mOnRotateListener = null;
        mOnCornerTapListener = null;
        mOnDoubleClickListener = null;
        mOnHorizonScaleListener = null;
        mOnScaleAndRotateListener = null;
        mTargetData = null;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Right is set from the current left, so the left edge must already be in place; padding is
     * added on both sides.
     */
    private void setLayoutWidth(int w) {
        setRight(getLeft() + w + getPaddingLeft() + getPaddingRight());
    }

    /**
     * Bottom is set from the current top plus content height and vertical padding.
     */
    public void setLayoutHeight(int height) {
        setBottom(getTop() + height + getPaddingTop() + getPaddingBottom());
    }

    private boolean mMovable;
    private JSONData mTargetData;
    private boolean mSelectBorderVisible;
    private float mLastMotionX;
    private float mLastMotionY;
    /**
     * 1 dp in pixels, rounded.
     */
    private int mStrokeWidth;
    private boolean mScalable = true;
    private boolean mRotatable = true;
    private final int mTipBgRound;

    private int mTipBgColor = TIP_BG_COLOR;
    /**
     * Bit flags of the current gesture; MODE_NONE between gestures. setTouchMode allows it to be
     * set from outside.
     */
    protected int mTouchMode;
    private RectF mTipTextBounds;

    public int getTouchMode() {
        return mTouchMode;
    }

    /**
     * Multiplier from radians to degrees.
     */
    public static final double R2D = 180 / Math.PI;

    public static final int TIP_BG_COLOR =  0xffe4e4e4;

    public static final int TIP_COLOR = 0xff2c3136;

    public ElementTransformFrame(Context context) {
        super(context);

        setContentDescription(TAG);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Rounded to the nearest pixel; at density 2 this gives 25.
        mPadding = (int) (12.5 * displayMetrics.density + 0.5);
        mMargin = mPadding;
        int pv = mPadding + mMargin;
        // Padding of mPadding + mMargin on every side puts the content edge through the centers of
        // the corner buttons.
        setPadding(pv, pv, pv, pv);
        int width = mPadding * 2;

        // The left-top button does not depend on view size, so it is placed once here; the other
        // three are placed in offsetScaleRectBtn.
        mLeftTopRect = new RectF(0, 0, width, width);
        mLeftTopRect.offset(mMargin, mMargin);

        mRightBottomRect = new RectF(0, 0, width, width);
        mLeftBottomRect = new RectF(0, 0, width, width);
        mRightTopRect = new RectF(0, 0, width, width);

        mPaint.setStyle(Paint.Style.STROKE);
        mStrokeWidth = (int) (1 * displayMetrics.density + 0.5);
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        // Text is centered on x, which onDraw relies on when drawing the tip.
        mPaint.setTextSize(mPadding);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setTipColor(ResourcesCompat.getColor(getResources(), R.color.titlePrimaryColor, null));
        float dottedLine = getResources().getDimension(R.dimen.outline_dash);
        // Equal dash and gap lengths, with a phase of 1.
        mOutlinePathEffect = new DashPathEffect(new float[]{dottedLine, dottedLine}, 1);

        mTipBgRound = ValueUtil.dip2px(2);
    }

    /**
     * Empty or null text keeps the old bounds, but onDraw draws nothing in that case.
     */
    public void setTipText(String tipText) {
        mTipText = tipText;
        if (!TextUtils.isEmpty(mTipText)) {

            if (mTipFlashAnimator != null && getVisibility() == VISIBLE) {
                mTipFlashAnimator.start();
            }

            if (mTipTextBounds == null) {
                mTipTextBounds = new RectF();
            }
            // Bounds are measured only while empty, so later texts keep the size of the first one
            // measured.
            if (mTipTextBounds.isEmpty()) {
                Rect rect = new Rect();
                mPaint.getTextBounds(mTipText, 0, mTipText.length(), rect);
                // Moved to the origin and enlarged by 19 dp in width and 8 dp in height to pad the
                // background box.
                rect.offsetTo(0, 0);
                rect.right += ValueUtil.dip2px(19);
                rect.bottom += ValueUtil.dip2px(8);
                mTipTextBounds.set(rect);
            }
        }
    }

    @Override
    public boolean onRotate(RotateGestureDetector detector) {

        // The detector's delta is applied with the opposite sign and reported with touchUp false;
        // the return value reflects whether rotation is enabled in the current mode.
        float rotation = detector.getRotationDegreesDelta();
        Lg.d(TAG, "onRotate:delte=" + rotation);
        rotateBy(-rotation);
        onScaleAndRotate(mScale, getRotation(), false);
        return isRotateMode();
    }

    @Override
    public boolean onRotateBegin(RotateGestureDetector detector) {
        Lg.d(TAG, "onRotateBegin:" + mTouchMode);
        return isRotateMode();
    }

    @Override
    public void onRotateEnd(RotateGestureDetector detector) {
        // Reports the final rotation and then lays the frame out again from the target fields.
        onScaleAndRotate(mScale, getRotation(), true);
        syncTarget();
    }

    public int getTipColor() {
        return mTipColor;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setTipColor(int tipColor) {
        if (mTipColor != tipColor) {
            mTipColor = tipColor;
            invalidate();
        }
    }

    /**
     * 重置触摸和目标状态
     */
    public void reset() {
        // mTargetScale is not reset here; attachTo sets it right after calling this method.
        mTouchMode = MODE_NONE;
        mTouchCorner = 0;
        mHorizonScale = 1;
        mScale = 1;
        mDownRotation = 0;
        mTargetRotate = 0;
        mTargetWidth = 0;
        mTargetHeight = 0;
        mTargetTop = 0;
        mTargetLeft = 0;

    }
    public void setRotatable(boolean rotatable) {
        mRotatable = rotatable;
    }

    public void setScalable(boolean scalable) {
        mScalable = scalable;
    }

    public void setTouchMode(int touchMode) {
        mTouchMode =  touchMode;
    }

    public void setSelectBorderVisible(boolean selectBorderVisible){
        mSelectBorderVisible = selectBorderVisible;
    }
}
