/*
 * Drives the brush settings panel that slides up from the bottom of the editor. In free drawing
 * mode it shows a size slider whose value is saved in preferences and applied to the editor's
 * brush style. In brush edit mode it shows an opacity slider bound to the current element's
 * style.alpha attribute. The editor's add-brush and remove-brush events, its edit-mode change
 * action and an attribute observer on the current element all feed back into the button state and
 * sliders. show installs these hooks and hide removes them, while the panel's bottom margin is
 * animated between minus its height and zero.
 */
package com.obdedex.com.editor.ui.brush;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.editor.BrushStyle;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.IEditorView;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.ui.ConfigView;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;

import im.maka.uikit.widget.ValueTipView;

public class BrushConfigEditor implements ConfigView,
		View.OnClickListener {

	/**
	 * Preference key holding the last brush size in pixels, read in update and written in
	 * setBrushSize.
	 */
	public static final String KEY_BRUSH_SIZE = "brushSize";
	private View mView;
	private CompoundButton mEditBtn;
	private View mSizeLayout;
	private SeekBar mSeekBar;
	private SeekBar mOpacitySeekBar;
	private Editor mEditorController;
	/**
	 * True between show and hide; the hide animation checks it so it stops if the panel is shown
	 * again mid-slide.
	 */
	private boolean mVisible;
	
	/**
	 * The current slide animation; show and hide cancel the previous one before starting theirs,
	 * so only one writes the margin at a time.
	 */
	private ValueAnimator mAnimator;
	private float mMinSize;
	private float mMaxSize;
	/**
	 * The same Runnable is registered for both the add-brush and remove-brush events.
	 */
	private final Runnable mBrushChange;

    /**
     * Element whose alpha the opacity slider edits; the attribute observer is registered on it
     * while it is current.
     */
    private ElementData mCurrentData;
    private OnCompleteListener mOnCompleteListener;



    /**
     * Dims the edit button when the page has no brushes, and if brush edit mode is active asks the
     * editor view to go back, since there is nothing left to edit.
     */
    protected void onBrushChange() {
		int num = getBrushCount();
		if(num < 1) {
			mEditBtn.setAlpha(0.6f);
			if(mEditorController.isBrushEditMode()){
				mEditorController.getEditorView().requestBack();
			}
		} else {
			mEditBtn.setAlpha(1f);
		}
	}

	/**
	 * Returns -1 when there is no controller or page data, which callers treat the same as zero
	 * brushes.
	 */
	private int getBrushCount() {
		int num = -1;
		if (mEditorController != null) {
			PageData pageData = mEditorController.getPageData();
			if(pageData != null){
				num = pageData.getBrushCount();
			}
		}
		return num;
	}

	public BrushConfigEditor(View view, Editor editorController) {
		mEditorController = editorController;
		mBrushChange = new Runnable() {
			@Override
			public void run() {
				onBrushChange();
			}
		};
		editorController.listener("add-brush", mBrushChange);
		editorController.listener("remove-brush", mBrushChange);
		
		mView = view;
		mSizeLayout = mView.findViewById(R.id.brush_size_config_layout);
		mOpacityLayout = mView.findViewById(R.id.brush_opacity_config_layout);
		mOpacitySeekBar = (SeekBar) mView.findViewById(R.id.brushOpacitySeekBar);
		ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
		// Starts the panel pushed below its parent by a negative margin equal to its height; show
		// animates it back to zero.
		pa.bottomMargin = -pa.height;
		mView.findViewById(R.id.brushConfigDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDone();
			}
		});

		final ValueTipView valueTipView = new ValueTipView(mView.getContext());
		mOpacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Alpha captured at touch start; it keeps its previous value if no element was current
			// at that moment.
			float oldValue;
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				ElementData data = mCurrentData;
				if(fromUser){
					if (data != null) {
						// Live preview while dragging: the attribute is written straight to the
						// element and a tip shows the percentage, so progress 40 of 100 sets alpha
						// 0.4 and shows "40%".
						float newValue = (float) progress / seekBar.getMax();
						data.setAttribute("style.alpha", newValue);
						String formatText = String.format("%d%%", progress);
						valueTipView.setText(formatText);
						valueTipView.showAt(seekBar, newValue);
					}
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				ElementData data = mCurrentData;
				if(data != null) {
					oldValue = data.getAttrs().getFloat("style.alpha", 1f);
				}
				StatUtil.onEvent(null, "EVENT_CLICK_EDITOR_TRANSPARENCY", "object", "pencil");
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release, the final alpha is passed to the editor's setAttribute together with
				// the touch-start value, but only if the two differ.
				float newValue = (float) seekBar.getProgress() / seekBar.getMax();
				if(newValue != oldValue){
					setBrushOpacity(newValue,oldValue);
				}
			}
		});

		mEditBtn = (CompoundButton) mView.findViewById(R.id.edit_brush_btn);
		mEditBtn.setOnClickListener(this);

		mSeekBar = (SeekBar) mView.findViewById(R.id.brush_size_seekbar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				float progress = seekBar.getProgress();
				// Maps progress 0..100 linearly onto [mMinSize, mMaxSize]; with a device scale of
				// 1, progress 50 gives 95 * 50 / 100 + 5 = 52.5.
				float size = (mMaxSize - mMinSize) * progress / 100 + mMinSize;
				setBrushSize(size);
			}
			
			// Touching the size slider leaves brush edit mode, so the size applies to free
			// drawing.
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 切换到自由交涂模式
                mEditorController.toggleBrushEditMode(false);
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});

		mMinSize = 5 * EditorConfig.DEVICE_SCALE;
		mMaxSize = 100 * EditorConfig.DEVICE_SCALE;
	}
	
	private void setBrushSize(float size) {
		mEditorController.getBrushStyle().size = size;
		PrefrenceUtil.setValue(mView.getContext(), KEY_BRUSH_SIZE, mEditorController.getBrushStyle().size);
	}

	/**
	 * Notifies the completion listener first, then leaves brush edit mode if the editor is in
	 * brush mode, and finally asks the editor view to go back.
	 */
	private void onDone() {
        if(mOnCompleteListener != null){
            mOnCompleteListener.onComplete();
        }
		if (mEditorController != null) {
			if(mEditorController.isBrushMode()) {
                mEditorController.toggleBrushEditMode(false);
			}
			IEditorView editorView = mEditorController.getEditorView();
			if(editorView!=null){
				editorView.requestBack();
			}
		}
	}
	
	@Override
	public void show(boolean isAddNew) {
		Log.i("BrushCofnigEditor", "show:isAddNew=" + isAddNew);
		mVisible = true;
		final ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
		
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// Animates from whatever margin the panel has now, so a show that interrupts a hide
		// continues from the partial position.
		mAnimator = ValueAnimator.ofInt(pa.bottomMargin, 0);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int v = (Integer) animation.getAnimatedValue();
				pa.bottomMargin = v;
				Log.i("BrushCofnigEditor", "show:onAnimationUpdate: margin=" + pa.bottomMargin);
				mView.requestLayout();
			}
		});
		mAnimator.setDuration(200);
		mAnimator.start();
		mView.setVisibility(View.VISIBLE);
		
		// Refreshes the sliders from preferences and the current element, then sets the button
		// alpha from the brush count.
		update(isAddNew);
		onBrushChange();
	}

	@Override
	public void show() {
		show(false);

		// Installs the edit-mode hook and runs it once, so the button and the visible slider match
		// the editor's current mode.
		mEditorController.setOnBrushEditModeChangeAction(onBrushEditModeChangeAction);
		onBrushEditModeChangeAction.run();
		// Posted so it runs after layout, when mView.getHeight() reflects the measured panel; the
		// scroll view's bottom padding then covers the panel plus the editor's bottom bar.
		mView.post(new Runnable() {
			@Override
			public void run() {
				IEditorView editorView = mEditorController.getEditorView();
				editorView.setScrollViewPaddingBottom(mView.getHeight()+editorView.getBottomHeight());
			}
		});
		
	}
	
	@Override
	public void hide() {
		if (mVisible) {
			Log.i("BrushCofnigEditor", "hide");
			mVisible = false;
			final ViewGroup.MarginLayoutParams pa = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
			if (mAnimator != null) {
				if (mAnimator.isRunning()) {
					mAnimator.cancel();
				}
			}
			mAnimator = ValueAnimator.ofInt(pa.bottomMargin, -pa.height);
			mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int v = (Integer) animation.getAnimatedValue();
					Log.i("BrushCofnigEditor", "hide:onAnimationUpdate: margin=" + pa.bottomMargin);
					// If show ran after this hide started, the animation stops without touching
					// the margin.
					if (mVisible) {
						animation.cancel();
					} else {
						pa.bottomMargin = v;
						mView.requestLayout();
					}
				}
			});
			mAnimator.setDuration(200);
			mAnimator.start();
			// Removes the hook show installed, passes -1 as the scroll padding and stops observing
			// the element's alpha, so the panel no longer reacts while hidden.
			mEditorController.setOnBrushEditModeChangeAction(null);
			IEditorView editorView = mEditorController.getEditorView();
			if(editorView != null){
				editorView.setScrollViewPaddingBottom(-1);
			}
			if(mCurrentData != null){
				mCurrentData.unregisterAttributeObserver(mAttrObserver);
			}
		}

	}

	@Override
	public void update(boolean isAddNew) {
		// The default size is half the span; with scale 1 it is 47.5, which gives progress (47.5 -
		// 5) * 100 / 95 = 44 after truncation.
		float def = (mMaxSize - mMinSize) / 2;
		BrushStyle brushStyle = mEditorController.getBrushStyle();
		float size = PrefrenceUtil.getValue(mView.getContext(), KEY_BRUSH_SIZE,  def);
		brushStyle.size = size;
		int progress = (int) ((size - mMinSize) * 100 / (mMaxSize - mMinSize));
		Lg.d("BrushConfigEditor", "update:size=" + size + ", progress=" + progress);
		mSeekBar.setProgress(progress);

        // Moves the attribute observer from the previous element to the editor's current one; with
        // no element, the opacity slider shows full opacity.
        if(mCurrentData != null){
            mCurrentData.unregisterAttributeObserver(mAttrObserver);
        }
        mCurrentData = mEditorController.getCurrentData();
        if(mCurrentData != null){
            mOpacitySeekBar.setProgress((int)(mCurrentData.getAttrs().getFloat("style.alpha", 1f) * 100));
            mCurrentData.registerAttributeObserver(mAttrObserver);
        } else {
            mOpacitySeekBar.setProgress(mOpacitySeekBar.getMax());
        }
		toggleSizeLayout();
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onClick(View view) {
		// 切换到编辑模式
		if (view.getId() == R.id.edit_brush_btn) {
			// Entering edit mode needs at least one brush on the page; otherwise a toast is shown
			// and the button is unchecked again. Unchecking goes back out of the panel when the
			// editor is not in brush mode, and otherwise just leaves edit mode.
			if (mEditBtn.isChecked()) {
				if(getBrushCount() < 1){
					ToastUtil.toast(null, R.string.toast_edit_brush);
					mEditBtn.setChecked(false);
				}else {
					mEditorController.toggleBrushEditMode(true);
				}
			} else {
				if(!mEditorController.isBrushMode()) {
					IEditorView editorView = mEditorController.getEditorView();
					if(editorView!=null){
						editorView.requestBack();
					}
				}else {
					mEditorController.toggleBrushEditMode(false);
				}
			}
		}
	}

	private View mOpacityLayout;
	/**
	 * Set on the editor while the panel is shown; it swaps the visible slider and syncs the
	 * button's checked state with the editor's mode.
	 */
	private Runnable onBrushEditModeChangeAction = new Runnable() {
		@Override
		public void run() {
			if(mEditBtn!=null){
				boolean brushEditMode = mEditorController.isBrushEditMode();
				toggleSizeLayout();
				mEditBtn.setChecked(brushEditMode);
			}
		}
	};

	/**
	 * Edit mode shows only the opacity slider, loaded from the current element's alpha (alpha 0.5
	 * gives progress 50); otherwise only the size slider is shown.
	 */
	protected  void toggleSizeLayout(){
		if (mEditorController.isBrushEditMode()) {   //编辑模式
			mSizeLayout.setVisibility(View.GONE);
			mOpacityLayout.setVisibility(View.VISIBLE);
			ElementData tmp = mEditorController.getCurrentData();
			if(tmp != null) {
				mOpacitySeekBar.setProgress((int) (tmp.getAttrs().getFloat("style.alpha", 1f) * 100));
			}else {
				mOpacitySeekBar.setProgress(mOpacitySeekBar.getMax());
			}
		}else {
			mSizeLayout.setVisibility(View.VISIBLE);
			mOpacityLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public int getHeight() {
		// Measured height, which is 0 until the panel has been measured.
		return mView == null ? 0 : mView.getMeasuredHeight();
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		mOnCompleteListener = onCompleteListener;
	}


    /**
     * Keeps the opacity slider in step when style.alpha changes by any path, and skips setProgress
     * when the value already matches.
     */
    private final JSONData.AttributeObserver mAttrObserver = new JSONData.AttributeObserver() {
        @Override
        public void onAttributeChanged(DataAttrs attrs, String name, Object value, Object oldValue) {
            switch (name){
                case "style.alpha":
                    if(mOpacitySeekBar != null){
                        int newProgress = (int) ((float)mOpacitySeekBar.getMax() * attrs.getFloat(name, 1f));
                        if(newProgress != mOpacitySeekBar.getProgress()){
                            mOpacitySeekBar.setProgress(newProgress);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when there is no current element; otherwise the editor sets the attribute with
     * both the new and the old value.
     */
    public void setBrushOpacity(float newValue, float oldValue) {
        if(mEditorController != null){
            ElementData currentData = mEditorController.getCurrentData();
            if(currentData != null){
                mEditorController.setAttribute("style.alpha",newValue,oldValue);
            }
        }
    }


    public interface OnCompleteListener {
        void onComplete();
    }

}
