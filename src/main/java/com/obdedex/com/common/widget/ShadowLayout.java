/*
 * Lays out children like a FrameLayout while holding a shadow built by ViewShadow from styled
 * attributes, optionally clipping children to a rounded rectangle inside the padding, and fading
 * to 75% alpha while a clickable instance is pressed. applyShadowAttributes reads all settings
 * once at construction. onSizeChanged then sizes the shadow drawable to the whole view and
 * rebuilds the clip path, which dispatchDraw applies when clipping is enabled.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obdedex.com.R;
import com.obdedex.com.util.shadow.ShadowParams;
import com.obdedex.com.util.shadow.ViewShadow;

public class ShadowLayout extends FrameLayout {

	private float cornerRadius;

	private float shadowRadius;
	private int shadowFillColor;
	private ViewShadow shadowDrawable;

	private int shadowColor;
	private int shadowDx;
	private int shadowDy;

	private Path clipPath;

	private boolean clipEnabled;

	public ShadowLayout(Context context) {
		super(context);
		init(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(null != shadowDrawable){
			// The drawable covers the full view bounds, while the clip path below is inset by the
			// padding.
			shadowDrawable.getDrawable().setBounds(0, 0, w, h);
		}
		// A clip path exists only with a positive corner radius, so square corners never clip.
		if(cornerRadius > 0){
			if (clipPath == null) {
				clipPath = new Path();
			}
			clipPath.reset();
			clipPath.addRoundRect(new RectF(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom()), cornerRadius, cornerRadius,
					Path.Direction.CCW);
			invalidate();
		}
	}

	private void init(Context context, AttributeSet attrs) {
		applyShadowAttributes(context, attrs);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int saveCount = canvas.save();
		if (clipEnabled && clipPath != null) {
			canvas.clipPath(clipPath);
		}
		super.dispatchDraw(canvas);
		// Restoring to the saved count limits the clip to the children's drawing.
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only alpha changes here; the event still reaches the FrameLayout handler, so clicks
		// behave as usual.
		if (isClickable()) {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					dimAlpha();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					restoreAlpha();
					break;
			}
		}

		return super.onTouchEvent(event);
	}

	protected void restoreAlpha() {
		animate().alpha(1f).setDuration(100).start();
	}

	protected void dimAlpha() {
		animate().alpha(0.75f).setDuration(100).start();
	}


	private void applyShadowAttributes(Context context, AttributeSet attrs) {
		TypedArray a = obtainAttributes(context, attrs, R.styleable.ShadowLayout);
		if (a == null) {
			return;
		}

		// styleable indices: 0 border color, 1 border width, 2 corner radius, 3 shadow radius,
		// 4 shadow color, 5 fill color, 6 dx, 7 dy, 8 clip enabled
		clipEnabled = a.getBoolean(8, true);

		cornerRadius = a.getDimensionPixelOffset(2, 0);
		// Defaults: no corner radius, a 10 px shadow radius, no offset, a black shadow and a
		// transparent fill.
		shadowRadius = a.getDimensionPixelOffset(3, 10);

		shadowDx = a.getDimensionPixelOffset(6, 0);
		shadowDy = a.getDimensionPixelOffset(7, 0);
		shadowColor = a.getColor(4, Color.BLACK);
		shadowFillColor = a.getColor(5, Color.TRANSPARENT);

		ShadowParams params = new ShadowParams();
		params.setDx(shadowDx).setDy(shadowDy).setColor(shadowColor).setRadius((int) shadowRadius).setEnabled(true).setInverted(true);

		final float borderWidth = a.getDimensionPixelOffset(1, 0);
		final int borderColor = a.getColor(0, 0);

		shadowDrawable = ViewShadow.create(params, this, shadowFillColor, cornerRadius, cornerRadius);
		// The border color and stroke width reach the drawable's paint only for a positive width.
		if (borderWidth > 0) {
			shadowDrawable.getDrawable().setBorderColor(borderColor);
			shadowDrawable.getDrawable().getPaint().setStrokeWidth(borderWidth);
		}

		a.recycle();
	}

	private TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] atr) {
		// Zero for both default style arguments means no default style is consulted, even from the
		// three-argument constructor.
		return context.obtainStyledAttributes(attrs, atr, 0, 0);
	}
}
