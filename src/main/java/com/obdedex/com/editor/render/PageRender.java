/*
 * Renders one editor page as a view: a tiled background drawable painted under an ElementLayout
 * that holds one render view per page element and brush. setData attaches this view as a listener
 * to the page data, builds the initial renders sorted by index, and the listener callbacks then
 * add, remove or reorder renders as the data changes. Attribute changes drive the background
 * image, stretch mode, page index and page size, with height changes animated. pause and resume
 * bracket snapshots: between them, draws on the main thread are skipped so the page stays frozen
 * while drawTo paints it elsewhere.
 */
package com.obdedex.com.editor.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.obdedex.com.AppState;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.core.BrushElement;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.GroupData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.brush.BrushView;
import com.obdedex.com.editor.brush.ElementLayout;
import com.obdedex.com.editor.drawable.TiledBitmapDrawable;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 渲染一页内容
 */
public class PageRender extends DataRender<PageData2> implements GroupData.ChildListener
		, PageData2.PageListener{

	public static final String TAG = "PageRender";
	public static final boolean DEBUG = false;

    public static final String STRETCH = "stretch";
    /** 背景 */
    protected TiledBitmapDrawable bgDrawable;
    /**
     * Pending remote background load; cancelled before each new request and on detach so a stale
     * result cannot replace a newer background.
     */
    private RequestHandle bgLoadTask;
    /**
     * Pending load of the bundled default background asset; cleared when it delivers or when a
     * real background image is requested.
     */
    private Subscription bgLoadSubscription;
    private ElementLayout brushLayout;
    private View.OnTouchListener interceptTouchListener;
	private int index;
	private int height;
	private ValueAnimator heightAnimator;
	private View.OnTouchListener dispatchTouchListener;
	private int elementAlpha = 255; //元素透明度
	private int elementAlphaImage = 255; //画笔透明度
    private String bgMode;
	private View.OnClickListener elementClickListener;
	/**
	 * Clickable state for non-brush element renders; brush renders use elementClickableFlag
	 * instead.
	 */
	private boolean elementClickable;
	private boolean elementClickableFlag;

	private int pageWidth;
	private int pageHeight;
	/**
	 * True once setData has been given non-null data; onChildAdded only computes out-of-screen
	 * state while this is false.
	 */
	private boolean hasData;
	private Rect elementHitRect = new Rect();
	/**
	 * Visible area supplied by setPageBounds; an element whose hit rect lies fully above or below
	 * it is marked out of screen.
	 */
	private Rect pageBounds = new Rect();
	/**
	 * Set by pause and cleared by resume; while true, dispatchDraw on the main thread draws
	 * nothing.
	 */
	private boolean snapshotRunning;
	private boolean printMode = false;

	public PageRender(Context context) {
		super(context);
		setBackgroundColor(Color.TRANSPARENT);
		brushLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
		brushLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		bgDrawable = new TiledBitmapDrawable();
		loadBackground();
		bgDrawable.setCallback(this);
		printMode = EditorConfig.printMode;
	}
    /**
     * Decodes the default asset on an io thread and applies it on the main thread, doing nothing
     * if a bitmap is already set. The second check inside the subscriber keeps a bitmap set in the
     * meantime, for example by a finished background image load, from being overwritten. If the
     * asset fails to open, a null bitmap reaches the drawable.
     */
    private void loadBackground(){
        if(bgDrawable.getBitmap()!=null){
            return;
        }
        bgLoadSubscription = Observable.just("canvas_bg.jpg")
            .map(new Func1<String, Bitmap>() {
                @Override
                public Bitmap call(String file) {
                    try {
                        InputStream in = getResources().getAssets().open(file);
                        return BitmapFactory.decodeStream(in);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    bgLoadSubscription = null;
                    if(bgDrawable.getBitmap()!=null){
                        return;
                    }
                    bgDrawable.setBitmap(bitmap);
                    bgDrawable.setMode(0);
                }
            });
	}

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == bgDrawable;
    }

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        // Background bounds follow getBGWidth and getBGHeight, which subclasses may override to
        // differ from the view size.
        bgDrawable.setBounds(0, 0, getBGWidth(), getBGHeight());
	}

	protected int getBGWidth(){
		return getWidth();
	}

	protected int getBGHeight(){
		return getHeight();
	}

	@Override
	protected int getInitInnerViewWidth() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	protected int getInitInnerViewHeight() {
		return LayoutParams.MATCH_PARENT;
	}

	@Override
	protected View createInnerView(Context context) {
		brushLayout = new ElementLayout(context);
		return brushLayout;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(dispatchTouchListener != null) {
			if(dispatchTouchListener.onTouch(this, ev)) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(getOnInterceptTouchListener() != null) {
			return getOnInterceptTouchListener().onTouch(this, event);
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(getOnInterceptTouchListener() != null) {
			return getOnInterceptTouchListener().onTouch(this, event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Only main-thread draws are skipped; drawing on another thread continues while a snapshot
		// runs.
		if (snapshotRunning && Thread.currentThread() == AppState.getInstance().getMainThread()) {
            Logger.warn(TAG, "dispatchDraw:skip ui thread draw when snapshot running");
			//高性能快照模式需要冻结界面
			return;
		}

		// Clipping to the background size keeps a larger tiled bitmap from painting outside the
		// page before the children draw on top.
		canvas.save();
		canvas.clipRect(0, 0, getBGWidth(), getBGHeight());
		bgDrawable.draw(canvas); //背景始终铺满画布
		canvas.restore();

		super.dispatchDraw(canvas);
	}

	@Override
	public void drawTo(Canvas canvas) {
		bgDrawable.draw(canvas); //背景
		brushLayout.draw(canvas); //元素
	}

	/**
	 * 设置数据，并生成渲染视图<br/>
	 * @param data null表示清除数据
	 */
	@Override
	public void setData(PageData2 data) {

		// Listeners are removed from the previous data before switching so that its later changes
		// no longer reach this view.
		PageData2 oldPageData = getData();
		if(oldPageData != null) {
			oldPageData.removeListener((GroupData.ChildListener)this);
			oldPageData.getPageListeners().remove(this);
		}
		super.setData(data);

		if(data != null) {

			data.addPageListener(this, false);
			data.addListener(this, false);

			addPageElements(data);

		}
		// Keeps the element layout above any other child of this view.
		brushLayout.bringToFront();
		hasData = data != null;
	}

	/**
	 * Brushes and other elements are merged into one list and sorted by ascending getIndex before
	 * being added, so the layout receives them in index order; for example, an element with index
	 * 1 is added before a brush with index 2.
	 */
	private void addPageElements(PageData2 data){

		List<Element2> elements = data.getChildren();
		List<BrushElement> brushes = data.getBrushes();

		List<Element2> allViews = new ArrayList<>();
		allViews.addAll(brushes);
		allViews.addAll(elements);

		Collections.sort(allViews, new Comparator<Element2>() {
			@Override
			public int compare(Element2 lhs, Element2 rhs) {
				return compareByIndex(lhs, rhs);
			}

			//根据元素的index排序，
			public int compareByIndex(Element2 lhs, Element2 rhs) {
				return lhs.getIndex() - rhs.getIndex();
			}
		});

		for(Element2 v : allViews){
			ElementRender renderView = null;
			if(v instanceof BrushElement){
				BrushRender render = RenderFactory.createBrushView(getContext(), (BrushElement)v);
				renderView = render;
			}else{
				renderView = createElementView(v);
			}

			// createElementView returns null for already-rendered layers, untyped elements or
			// unsupported types; those are skipped.
			if(renderView != null) {
				renderView.setOutScreen(false);
				brushLayout.addView(renderView);
			}

		}
	}

	@Override
	protected void onAttrChanged(final String name, PropertyStore properties) {
		//背景图片
		switch (name){
			case "background.image":
			case "background.backgroundImage":
                setBackgroundImageId(properties.getString(name));
				break;
            case "background.mode":
                bgMode = properties.getString(name);
                updateStretchMode();
                break;
            case "pageIndex":
            case "index":
				setIndex(properties.getInt(name));
				break;
			case "canvasSize.height":
				// A missing height falls back to 0.
				pageHeight = properties.getIntOr("canvasSize.height", 0);
				setHeight(pageHeight);
				break;
			case "canvasSize.width":
				// Width goes straight into the inner layout params; the stored canvas height is
				// read again so that both dimensions are applied together.
				pageWidth = properties.getLength(name);
				brushLayout.getLayoutParams().width = pageWidth;
				brushLayout.requestLayout();
				pageHeight = properties.getIntOr("canvasSize.height", 0);
				setHeight(pageHeight);
				break;
			default:
				break;
		}
	}

    /**
     * Uses mode 1 only when bgMode equals "stretch"; a null or any other value gives mode 0.
     */
    private void updateStretchMode() {
        // 1: 拉伸, 0: 默认
        bgDrawable.setMode(STRETCH.equals(bgMode) ? 1 : 0);
    }

    @Override
	public void onChildAdded(Element2 child) {

		// New renders take the current click and alpha settings so they match renders already on
		// the page.
		ElementRender<Element2> renderView = createElementView(child);
		if(renderView == null) return;
		brushLayout.addView(renderView);
		renderView.setClickable(elementClickable);
		renderView.setDisabledAlpha(elementAlpha);

		// Example: with pageBounds top 0 and bottom 800, an element whose hit rect starts at 900
		// is marked out of screen; one spanning 700 to 950 is not.
		if (!pageBounds.isEmpty() && !hasData) {
			elementHitRect = renderView.getHitRect();
			renderView.setOutScreen(elementHitRect.top > pageBounds.bottom || elementHitRect.bottom < pageBounds.top);
		}else{
			renderView.setOutScreen(false);
		}
	}

	@Nullable
	private ElementRender<Element2> createElementView(Element2 child) {
		String type = child.getType();
		int id = child.getLayer();//layer作为视图id

		if(brushLayout.findViewById(id) != null){
            Logger.warn(TAG, id + " already rendered");
			return null;
		}

        Logger.debug(TAG, "onChildAdded:" + child);

		if(type == null) return null;

		ElementRender<Element2> renderView = RenderFactory.createElement(getContext(), child);
		if(renderView == null) return null;

		// Project files are passed in before setData so that they are available when the data is
		// applied.
		renderView.setProjectFiles(getProjectFiles());
		renderView.setData(child);
		renderView.setOnClickListener(elementClickListener);
		return renderView;
	}

	@Override
	public void onChildRemoved(Element2 child) {
		int id = child.getLayer();
		View v = brushLayout.findViewById(id);
		if(v == null){
			v = findElementView(child);
		}

        Logger.debug(TAG, "onChildRemoved:" + id + "=" + v);
		if(v != null){
			brushLayout.removeView(v);
		}else{
            Logger.error(TAG, "onChildRemoved not found view :" + id);
		}
	}

	@Override
	public void onChildMoved(Element2 child, int newIndex) {
		brushLayout.invalidateOrder();
	}

	@Override
	public void onBrushAdded(BrushElement element) {
		BrushRender render = RenderFactory.createBrushView(getContext(), element);
		render.setOnClickListener(elementClickListener);
		render.setClickable(elementClickableFlag);
		render.setDisabledAlpha(elementAlphaImage);
		brushLayout.addView(render);
		brushLayout.invalidateOrder();
	}

	@Override
	public void onBrushRemoved(BrushElement element) {
		onChildRemoved(element);
	}

	/**
	 * BrushRender is checked before ElementRender because brush renders are ElementRender
	 * instances too; without that order, brushes would follow the element flag.
	 */
	public void setElementsClickable(boolean clickable, boolean clickableFlag) {
		elementClickable = clickable;
		this.elementClickableFlag = clickableFlag;
		if(brushLayout == null) return;
		for (int i = 0; i < brushLayout.getChildCount(); i++) {
			View v = brushLayout.getChildAt(i);
			if (v instanceof BrushRender) {
				v.setOnClickListener(clickableFlag ? elementClickListener : null);
				v.setClickable(clickableFlag);
			} else if (v instanceof ElementRender) {
				v.setOnClickListener(clickable ? elementClickListener : null);
				v.setClickable(clickable);
			}
		}
	}

	public OnTouchListener getOnInterceptTouchListener() {
		return interceptTouchListener;
	}

	public void setOnInterceptTouchListener(OnTouchListener listener) {
		this.interceptTouchListener = listener;
	}

	public BrushView getBrushView() {
		return brushLayout;
	}

	/**
	 * When layout params exist, the height animates over 200 ms from the current height; the
	 * animator runs from 0 to the difference, which is added to the start height. Example: 400 to
	 * 600 animates a delta of 0 to 200, giving heights from 400 to 600. Without params, only the
	 * field is stored, for onAttachedToWindow.
	 */
	public void setHeight(final int newHeight) {
		Logger.debug(TAG, "setHeight:" + newHeight);
		this.height = newHeight;
		if (getLayoutParams() != null) {
			if (heightAnimator != null && heightAnimator.isRunning()) {
				heightAnimator.cancel();
			}
			final int startHeight = getLayoutParams().height;
			heightAnimator = ValueAnimator.ofInt(newHeight - startHeight);
			heightAnimator.setDuration(200);
			heightAnimator.setInterpolator(new DecelerateInterpolator());
			heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					getLayoutParams().height = startHeight + (int) animation.getAnimatedValue();
					requestLayout();
				}
			});
			heightAnimator.start();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Applies the last requested height without animation, covering setHeight calls made
		// before layout params existed.
		getLayoutParams().height = height;
		requestLayout();
	}

	@Override
	protected boolean consumeBackKey() {
		return super.consumeBackKey();
	}

	public void setOnElementClickListener(OnClickListener listener) {
		this.elementClickListener = listener;
		// Elements become clickable with the new listener, while brushes are made non-clickable.
		setElementsClickable(true, false);
	}

	/**
	 * Layers above 0 are resolved by view id; otherwise every child is scanned and cast to
	 * ElementRender, and the first whose data is the same instance is returned.
	 */
	public ElementRender findElementView(Element2 element) {
		ElementRender view = null;
		if (element.getLayer() > 0) {
			return (ElementRender) brushLayout.findViewById(element.getLayer());
		}
		// 没有layer时按data查找
		for (int i = 0; i < brushLayout.getChildCount(); i++) {
			view = (ElementRender) brushLayout.getChildAt(i);
			if (view.getData() == element) {
				return view;
			}
		}
		return null;
	}


	/**
	 * Both pending loads are cancelled first so that only the latest request can set the bitmap.
	 * An empty id restores the default asset. A successful load replaces the bitmap, and a failure
	 * falls back to the default asset only if no bitmap is shown.
	 */
	public void setBackgroundImageId(final String resId) {
		if(bgLoadTask != null){
			bgLoadTask.cancel();
			bgLoadTask = null;
		}
        if (bgLoadSubscription != null) {
            bgLoadSubscription.unsubscribe();
            bgLoadSubscription = null;
        }
		if(TextUtils.isEmpty(resId)){
            // 如果没有资源，就显示默认图片
            bgDrawable.setBitmap(null);
            loadBackground();
			invalidate();
			return;
		}
		ResourceData resData = new ResourceData();
		resData.setType("background");
		resData.setSource(new String[] { resId });
		bgLoadTask = PubResManager.loadBitmap(resData, new LoadCallback<Bitmap>() {

			@Override
			public void onSuccess(Bitmap data) {
				bgLoadTask = null;
				if (data == null) {
					ensureBackground();
                    Logger.error(TAG, "loadResImage error:unknown error");
					return;
				} else {
                    Logger.debug(TAG, "loadResImage result:w=" + data.getWidth() + ",h=" + data.getHeight());
				}

				// Example: with scale 0.5, a 1080x1920 bitmap becomes 540x960 and the original is
				// recycled; if creating the scaled copy throws, the unscaled bitmap is used.
				if (EditorConfig.scale < 1) {
					// create a scaled version
					try {
						Bitmap oldData = data;
						data = Bitmap.createScaledBitmap(oldData,
								(int) (oldData.getWidth() * EditorConfig.scale),
								(int) (oldData.getHeight() * EditorConfig.scale),
								false);
						oldData.recycle();
					} catch (Throwable e) {
						MobclickAgent.reportError(AppState.getInstance().getAppContext(), e);
					}
				}

				bgDrawable.setBitmap(data);
				updateStretchMode();
				invalidate();
			}

			@Override
			public void onError(String errorCode, int type) {
				bgLoadTask = null;
                Logger.error(TAG, "loadResImage error:" + errorCode);
                ensureBackground();
			}
		});
	}

    private void ensureBackground() {
        if(bgDrawable.getBitmap()==null) {
            loadBackground();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(bgLoadTask!=null){
            bgLoadTask.cancel();
        }
    }

    /**
     * Only renders that report a print border get their out-of-screen state recomputed against the
     * new bounds.
     */
    public void setPageBounds(int left, int top, int right, int bottom) {
		pageBounds.set(left, top, right, bottom);
		if (brushLayout != null) {
			for (int i = 0; i < brushLayout.getChildCount(); i++) {
				View v = brushLayout.getChildAt(i);
				if (v instanceof ElementRender) {
					ElementRender e = (ElementRender) v;
					if (e.hasPrintBorder()) {
						Rect hitRect = e.getHitRect();
						e.setOutScreen(hitRect.top > bottom || hitRect.bottom < top);
					}
				}
			}
		}
	}

	public void setElementsOutScreen(boolean outScreen) {

		if (brushLayout != null) {
			for (int i = 0; i < brushLayout.getChildCount(); i++) {
				View v = brushLayout.getChildAt(i);
				if (v instanceof ElementRender) {
					ElementRender e = (ElementRender) v;
					e.setOutScreen(outScreen);
				}
			}
		}
	}

	@Override
	public void pause() {
		// From here until resume, main-thread draws are skipped.
		snapshotRunning = true;
		ElementLayout innerView = brushLayout;
	}

	public ElementLayout getElementLayout() {
		return brushLayout;
	}

	public void setElementAlpha(int elementAlpha, int elementAlphaImage) {
		this.elementAlpha = elementAlpha;
		this.elementAlphaImage = elementAlphaImage;
		if(brushLayout == null) return;
		for (int i = 0; i < brushLayout.getChildCount(); i++) {
			View v = brushLayout.getChildAt(i);
			// Brush renders keep their own alpha and are left unchanged here; every other child is
			// cast to ElementRender.
			if (!(v instanceof BrushRender)) {
				ElementRender e = (ElementRender) v;
				e.setDisabledAlpha(elementAlpha);
			}
		}
	}

	@Override
	public void resume() {
		snapshotRunning = false;
		// Redraws the frame skipped while the snapshot was running.
		invalidate();
	}

	public boolean isSnapshotRunning() {
		return snapshotRunning;
	}

	public void setOnDispachTouchListener(View.OnTouchListener listener) {
		this.dispatchTouchListener = listener;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
		// Asks the parent to lay out again so it can use the new index.
		if(getParent() != null){
			getParent().requestLayout();
		}
	}


	public int getPageHeight() {
		return pageHeight;
	}

	public int getPageWidth() {
		return pageWidth;
	}

	public void setPrintMode(boolean printMode) {
		// Nothing happens when the mode is unchanged; off the UI thread the flag is stored without
		// invalidating.
		if(printMode == this.printMode) return;
		this.printMode = printMode;
		if(isOffUiThread()) return;
		invalidate();
	}

	public boolean isPrintMode() {
		return printMode;
	}
}
