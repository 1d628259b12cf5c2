/*
 * Renders a sticker element as a bitmap scaled to the view width, keeping its aspect ratio and
 * optionally mirroring it horizontally. Setting picId shows a one-shot preview, if the data bundle
 * carries one, while PubResManager loads the full bitmap at a width capped by the current scale.
 * Attach, scale, visibility and out-of-screen events reload the bitmap or, when memory is low and
 * the view is off screen, drop it. Drawing off the UI thread decodes a cached copy synchronously,
 * and the preview is drawn only on the UI thread.
 */
package com.obdedex.com.editor.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.AppState;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;

public class StickView extends ElementRender<Element2> {

	private Bitmap previewImage;
	private Bitmap image;
	private Rect drawRect;
	private RequestHandle loadCall;
	private String picId;
	private ResourceData resource;
	private boolean flipHorizontal;
	private Paint paint2;
	private Matrix flipMatrix;
	private final Runnable reloadRunnable = new Runnable() {
		@Override
		public void run() {
			reloadPicture();
		}
	};

	public StickView(Context context) {
		super(context);
		paint2 = new Paint();
	}

	@Override
	protected void drawBefore(Canvas canvas) {
		super.drawBefore(canvas);
		// A view with zero width or height draws nothing.
		if (getWidth() * getHeight() == 0) return;

		boolean offUiThread = isOffUiThread();
		// Draws off the UI thread, such as snapshots, cannot wait for an async load, so the cached
		// bitmap is decoded right away.
		if (image == null && !TextUtils.isEmpty(picId) && resource != null && offUiThread) {
			image = PubResManager.decodeCachedBitmap(resource);
			Logger.verbose(TAG, "drawContent:load stick");
		}
		if (drawRect == null) {
			drawRect = new Rect();
		}
		if (image != null && !image.isRecycled() && image.getWidth() * image.getHeight() > 0) {
			//draw image
			float scale = getWidth() / (float) image.getWidth();
			int height = (int) (image.getHeight() * scale);
			drawRect.set(0,0,getWidth(),height);
            if (flipHorizontal) {
				if(flipMatrix == null){
					flipMatrix = new Matrix();
				}
				flipMatrix.reset();
				flipMatrix.postScale(-scale, scale, 0, 0);
				flipMatrix.postTranslate(getWidth(), 0);
				canvas.drawBitmap(image, flipMatrix, paint2);
			} else {
                canvas.drawBitmap(image, null, drawRect, paint2);
            }
		} else if(previewImage != null && !previewImage.isRecycled() && !offUiThread) {
			//draw preview
			float scale = getWidth() / (float) previewImage.getWidth();
			int height = (int) (previewImage.getHeight() * scale);
			drawRect.set(0,0,getWidth(),height);
			// The preview is drawn without paint2, so opacity changes do not apply to it.
			canvas.drawBitmap(previewImage, null, drawRect, null);
		}

		// After an off-thread draw of an out-of-screen view under low memory, the bitmap is
		// released; a later load or cached decode brings it back.
		if (offUiThread && isOutScreen() && AppState.isLowMemory()) {
			image = null;
			System.gc();
		}
	}

	@Override
	protected View createInnerView(Context context) {
		// No inner child view; all drawing happens in drawBefore.
		return null;
	}

	@Override
	protected void onAttrChanged(String name, PropertyStore attr){
		switch (name) {
		case "picId":
			loadPreview(attr);
			loadPicture(attr.getString(name));
			break;
		case "style.flip":
			setFlipHorizontal(attr.optBoolean(name, false));
			break;
		default:
			super.onAttrChanged(name, attr);
			break;
		}
	}

	/**
	 * 获取预览图
	 * @param data
     */
	private void loadPreview(final PropertyStore data) {
		// The preview key is removed from the bundle after it is read, so a preview is fetched
		// only once per key.
		String previewKey = getData().getBundle().getString("preview");
		if(previewKey != null) {
			getData().getBundle().remove("preview");
			ImageLoaderFactory.get(getContext(), "editor").fetchBitmap(previewKey, data.getInt("style.width"), 0, new ImageLoader.BitmapCallback() {
				@Override
				public void onBitmapLoaded(Bitmap b) {
					if(b != null) {
						previewImage = b;
						// 检查一下，矫正比例
						try {
							int w = StickView.this.getWidth();
							int h = StickView.this.getHeight();
							float r = (float) w / h;
							float r2 = (float) b.getWidth() / b.getHeight();
							// Example: a 300x200 view has a ratio of 1.5, and a 400x400 preview
							// has a ratio of 1; the difference is more than 0.001, so style.height
							// becomes 400*300/400 = 300 and the view height follows. Any exception
							// here is swallowed, and the preview is still drawn.
							if(r - r2 > 0.001f){
								int hNew = b.getHeight() * w / b.getWidth();
								data.optValue("style.height", hNew);

								setHeight(hNew);
							}
						}catch (Throwable ignore){}
						postInvalidate();
					}
				}
			});
		} else {
			previewImage = null;
		}
	}

	@Override
	protected void onScaleChanged(float scaleX) {
		super.onScaleChanged(scaleX);
		// The reload is deferred until markVisible so that hidden views do not load at the new
		// size.
		pendingReload = true;
	}

	private boolean pendingReload;

	/**
	 * 当视图对用户可见的时候马上尝试重新加载图片
	 */
	@Override
	public void markVisible() {
		super.markVisible();

		if (pendingReload) {
			reloadPicture();
			pendingReload = false;
		}
	}

	private void reloadPicture() {
		Element2 data = getData();
		if (data != null) {
			loadPicture(data.getAttributes().getString("picId"));
		}
	}

	/**
	 * The id and resource are recorded even when the view is detached, so onAttachedToWindow can
	 * load later. Any unfinished previous load is cancelled first. The requested width is the
	 * smaller of the view width and the scaled width; for example, a width of 300 at a scaleX of
	 * 0.5 requests 150.
	 */
	private void loadPicture(final String pictureId) {

		picId = pictureId;
		if (loadCall != null && !loadCall.isFinished()) {
			loadCall.cancel();
		}
		if(resource == null){
			resource = new ResourceData();
		}
		resource.setSource(new String[] { pictureId});
		resource.setType("stick");
		if (getWindowToken() == null) {
			return;
		}
		notifyLoadStart(pictureId);
		loadCall = PubResManager.loadBitmapAt(resource,
				(int)Math.min(getWidth(), getWidth() * getScaleX()), new LoadCallback<Bitmap>() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				notifyLoadSuccess(pictureId);
				// Null data means the element was removed while loading; loadCall is left as it is
				// in that case.
				if (getData() == null) { // 已经被移除
					return;
				}
				loadCall = null;

				// 按图片比例设置尺寸
				if(getData().getAttributes().optBoolean("autoSize", false)){
					// Example: a 200x100 bitmap in a 300-wide view sets style.height to 150; an
					// unlaid-out view uses the bitmap's own width, 200, and height, 100. autoSize
					// is then overwritten with null.
					float w = bitmap.getWidth();
					float viewWidth = getWidth();
					if (viewWidth <= 0) {
						viewWidth = w;
					}
					getData().setAttribute("style.width", viewWidth);
					getData().setAttribute("style.height", bitmap.getHeight() * viewWidth / w);
					getData().getAttributes().optValue("autoSize", null);
				}
				StickView.this.setImage(bitmap);
				setBackgroundColor(Color.TRANSPARENT);
			}

			@Override
			public void onError(String error, int type) {
				loadCall = null;
				if(EditorConfig.debugMode){
					setBackgroundColor(Color.RED);
				}
				// Type 404 is reported as not_found; every other failure is reported as network.
				notifyLoadFailed(pictureId, type == 404 ? "not_found" : "network");
			}
		});
	}

	public void setImage(Bitmap image) {
		this.image = image;
		postInvalidate();
	}

	public Bitmap getImage() {
		return image;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		// 重新加载一下图片, 以防之前加载失败
		if ((image == null || image.isRecycled()) && !TextUtils.isEmpty(picId) && getVisibility() == VISIBLE) {
			loadPicture(picId);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loadCall != null) {
			loadCall.cancel();
			// An interrupted load is reported as a failure with reason "cancel".
			notifyLoadFailed(picId, "cancel");
			loadCall = null;
		}
	}

	@Override
	protected void onOutScreenChanged(boolean outScreen) {
		super.setOutScreen(outScreen);
		// Any pending release is dropped first, so only the latest out-of-screen state decides.
		removeCallbacks(gcRunnable);
		if (outScreen) {
			if (image != null && AppState.isLowMemory()) {
				// 可以回收图片
				postDelayed(gcRunnable , 200);
			}
		} else {
			// 重新加载图片
			if (image == null && !TextUtils.isEmpty(picId)) {
				loadPicture(picId);
			}
		}
	}

	private Runnable gcRunnable = new Runnable() {
		@Override
		public void run() {
			if (isOutScreen()) {
				image = null;
				System.gc();
			}
		}
	};

	public boolean isFlipHorizontal() {
		return flipHorizontal;
	}

	/**
	 * 设置水平方向镜像
	 * @param flipHorizontal
     */
	public void setFlipHorizontal(boolean flipHorizontal) {
		this.flipHorizontal = flipHorizontal;
		postInvalidate();
	}

	@Override
	public void onOpacityChanged(int opacity) {
		// The opacity applies only to the main image, which is drawn with paint2.
		paint2.setAlpha(opacity);
	}

	@Override
	public boolean hasPrintBorder() {
		// Returning true makes PageRender.setPageBounds recompute this view's out-of-screen state.
		return true;
	}
}
