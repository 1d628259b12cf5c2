/*
 * Draws the ImageView's content clipped to a rounded rectangle, then strokes an optional border
 * over it. onSizeChanged rebuilds the shared clip path from the view size, the configured radius
 * and half the border width. draw clips and draws the content through drawContent, then strokes
 * the border along that same path, or along an inset rectangle when no path exists.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obdedex.com.R;

public class AvatarView extends ImageView {

	private Bitmap bitmap;

	private float radius;
	private Path path;

	private float borderWidth;
	private int borderColor;

	private Paint paint;

	public AvatarView(Context context){
		this(context, null);
	}

	public AvatarView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	public AvatarView(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);

		if(null != attrs){
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
			// styleable indices: 2 = radius, 1 = border width, 0 = border color
			radius = a.getDimensionPixelOffset(2, 0);
			borderWidth = a.getDimensionPixelSize(1, 0);
			borderColor = a.getColor(0, 0);

			a.recycle();
		}
	}

	@Override
	public void draw(Canvas canvas){
		drawContent(canvas);
		// The border pass runs after the content so the stroke sits on top; a zero width skips it.
		if(borderWidth > 0){
			if(null == paint){
				paint = new Paint();
				paint.setAntiAlias(true);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(borderWidth);
			paint.setColor(borderColor);
			if(null != path){
				canvas.drawPath(path, paint);
			}else{
				// Inset by half the stroke so it lies wholly inside the view, e.g. a 4 px border
				// is centered on x = 2 and covers 0 to 4.
				float r = borderWidth / 2;
				canvas.drawRect(r, r, getWidth() - r, getHeight() - r, paint);
			}
		}
	}

	private void drawContent(Canvas canvas){
		// The save/restore pair keeps the clip from reaching the border stroke drawn afterwards in
		// draw.
		canvas.save();
		if(null != path && !path.isEmpty()){
			canvas.clipPath(path);
		}
		super.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		updateClipPath();
	}

	private void updateClipPath(){
		float radius = this.radius;
		final int width = getWidth();
		final int height = getHeight();
		// The radius is capped at half the width using integer division, e.g. width 101 and radius
		// 80 give 50.
		if(radius > width / 2){
			radius = width / 2;
		}
		if(radius > 0){
			if(null == path){
				path = new Path();
			}
			path.reset();
			// The path is inset by half the border so the border stroke in draw follows the
			// clipped edge.
			float r = borderWidth / 2;
			RectF rect = new RectF(r, r, width - r, height - r);
			path.addRoundRect(rect, radius, radius, Path.Direction.CCW);
		}else{
			// A zero or negative radius drops the path, so drawContent skips clipping and draw
			// falls back to the rectangle border.
			path = null;
			if(null != bitmap){
				bitmap.recycle();
			}
			bitmap = null;
		}
	}
}
