/*
 * Runs the bottom panel for the brush tool, which slides in and out by animating its bottom
 * margin. It shows a size control while drawing and an opacity control while erasing. The size
 * seek bar maps progress 0 to 100 linearly onto minSize..maxSize and stores the result in the
 * editor background's fontSize and in a preference. The opacity seek bar writes style.alpha to the
 * selected element, and styleListener feeds changes made elsewhere back into the bar. The
 * "add-brush" and "remove-brush" events keep the edit button's alpha in step with the page's brush
 * count.
 */
package com.obdedex.com.editor.ui.brush;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.editor.BackgroundInfo;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.ui.EditorPanel;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import im.maka.uikit.widget.ValueTipView;

public class BrushConfigPanel implements View.OnClickListener, EditorPanel{


    /**
     * Preference key under which the last chosen brush size is kept between sessions.
     */
    public static final String KEY_BRUSH_SIZE = "brushSize";
    private View rootView;
    private ValueAnimator animator;
    private OnDoneListener listener;
    /**
     * True from setVisible until hide; the hide animation checks it so that it stops if the panel
     * is shown again.
     */
    private boolean isShown;
    private SeekBar opacitySeekBar;
    private EditorView editor;
    private final CompoundButton editButton;
    private SeekBar sizeSeekBar;
    private float minSize;
    private float maxSize;
    private View sizeLayout;
    private View opacityLayout;
    private final Runnable brushChangeRunnable;
    /**
     * Element whose style.alpha the opacity bar edits; styleListener is attached to it and is
     * removed before this field is replaced.
     */
    private Element2 styleElement;
    private final JSONData.AttributeListener styleListener = new JSONData.AttributeListener(){

        @Override
        public void onAttributeChanged(PropertyStore store, String attributeName, Object oldValue, Object newValue) {
            // 实时改变SeekBar进度
            switch (attributeName) {
                case "style.alpha":{
                    if (opacitySeekBar != null) {
                        // Alpha defaults to 1 when absent; with a max of 100, an alpha of 0.35
                        // gives 35. The equality check skips needless updates, and a setProgress
                        // from code reports fromUser false, so the seek bar listener does not
                        // write the value back.
                        int progress = (int) (opacitySeekBar.getMax() * store.optFloat(attributeName, 1));
                        if (progress != opacitySeekBar.getProgress()) {
                            opacitySeekBar.setProgress(progress);
                        }
                    }
                    break;
                }
            }
        }
    };

    public BrushConfigPanel(View rootView, EditorView editor) {
        this.editor = editor;

        brushChangeRunnable = new Runnable() {
            @Override
            public void run() {
                updateEditButton();
            }
        };
        // Both events rerun updateEditButton, so the button dims once the last brush is gone.
        editor.addEventListener("add-brush", brushChangeRunnable);
        editor.addEventListener("remove-brush", brushChangeRunnable);

        this.rootView = rootView;
        sizeLayout = this.rootView.findViewById(R.id.brush_size_config_layout);
        opacityLayout = this.rootView.findViewById(R.id.brush_opacity_config_layout);
        opacitySeekBar = (SeekBar) this.rootView.findViewById(R.id.brushOpacitySeekBar);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.rootView.getLayoutParams();
        // Starts the panel hidden by pushing it down by its own layout height; show and hide
        // animate between this offset and 0.
        layoutParams.bottomMargin = -layoutParams.height;

        this.rootView.findViewById(R.id.brushConfigDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishEditing();
            }
        });

        final ValueTipView tip = new ValueTipView(this.rootView.getContext());
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Alpha at the start of the drag, so that the release handler can pass one old-to-new
            // change.
            float startOpacity;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Element2 element = styleElement;
                // During the drag the alpha goes straight onto the element for a live preview and
                // the tip shows the percentage; the change through the editor happens on release.
                if (fromUser && element != null) {
                    String text = String.format("%d%%", progress);
                    float opacity = (float) progress / seekBar.getMax();
                    element.setAttribute("style.alpha", opacity);
                    tip.setText(text);
                    tip.showAt(seekBar, opacity);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Element2 element = styleElement;
                if (element != null) {
                    startOpacity = element.getAttributes().optFloat("style.alpha", 1);
                }
                StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_TRANSPARENCY", "object", "pencil");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float nowOpacity = (float) seekBar.getProgress() / seekBar.getMax();
                // A drag that ends at its starting value passes nothing on.
                if (nowOpacity == startOpacity) {
                    return;
                }
                // Hands the start and end values to the editor, after the direct element updates
                // made while dragging.
                changeOpacity(nowOpacity, startOpacity);
            }
        });

        editButton = (CompoundButton)this.rootView.findViewById(R.id.edit_brush_btn);
        editButton.setOnClickListener(this);

        sizeSeekBar = (SeekBar)this.rootView.findViewById(R.id.brush_size_seekbar);
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Editing is switched off while the size is dragged; this listener does not switch
                // it back on.
                BrushConfigPanel.this.editor.setEditable(false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Linear map from progress 0 to 100; with scale 1 (min 5, max 100), progress 50
                // gives 95*50/100+5 = 52.5.
                float size = (maxSize - minSize) * seekBar.getProgress() / 100 + minSize;
                saveBrushSize(size);
            }
        });
        // Both bounds scale with EditorConfig.scale, so stored sizes are in the same scaled units.
        minSize = EditorConfig.scale * 5f;
        maxSize = EditorConfig.scale * 100f;
    }

    /**
     * Returns -1 when there is no editor or page, which callers treat like zero brushes because
     * they test for fewer than 1.
     */
    private int getBrushCount() {
        EditorView editorView = editor;
        if (editorView == null) {
            return -1;
        }

        PageData2 pageData = editorView.getPage();
        if (pageData == null) {
            return -1;
        }

        return pageData.getBrushCount();
    }
    protected void updateEditButton() {
        if (getBrushCount() < 1) {
            editButton.setAlpha(0.6f);
            // With no brushes left, erase mode is left by going back through the host.
            if (editor.isErasing()) {
                editor.getHost().onBackPressed2();
            }
        } else {
            editButton.setAlpha(1.0f);
        }
    }

    private void saveBrushSize(float size) {
        // Sets the live size first, then persists it so that setEditable restores it on the next
        // show.
        editor.getBackground().fontSize = size;
        Context context = rootView.getContext();
        PrefsUtil.putFloatPref(context, KEY_BRUSH_SIZE, editor.getBackground().fontSize);
    }

    private void finishEditing() {
        if(listener != null){
            listener.onDone();
        }
        if(editor != null){
            // Only drawing mode is switched off before the host goes back.
            if(editor.isDrawing()) {
                editor.setEditable(false);
            }

            EditorHost host = editor.getHost();
            if(host != null){
                host.onBackPressed2();
            }
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        return false;
    }

    @Override
    public void setVisible(final boolean isAddNew) {
        Log.i("BrushCofnigEditor","show:isAddNew="+isAddNew);
        isShown = true;
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        if(animator != null){
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(params.bottomMargin, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.bottomMargin = (int) animation.getAnimatedValue();
                Log.i("BrushCofnigEditor","show:onAnimationUpdate: margin="+params.bottomMargin);
                rootView.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();
        rootView.setVisibility(View.VISIBLE);

        // Reloads size, selection and visible controls, then refreshes the edit button's alpha.
        setEditable(isAddNew);

        updateEditButton();
    }

    @Override
    public void show2() {
        setVisible(false);
        // refreshRunnable runs now and again whenever the editor goes idle, keeping the button and
        // layouts in line with erase mode; hide clears it with runOnIdle(null).
        editor.runOnIdle(refreshRunnable);
        refreshRunnable.run();

        // Posted so the panel has been laid out and getHeight returns its real height before the
        // host is told.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                EditorHost host = editor.getHost();
                int panelHeight = rootView.getHeight();
                host.setCurrentPage(panelHeight);
            }
        });
    }

    @Override
    public void hide() {
        // Repeated hides return here instead of restarting the animation.
        if(!isShown){
            return;
        }
        Log.i("BrushCofnigEditor","hide");

        isShown = false;
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }

        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        // Animates to minus the layout height, the same hidden offset the constructor sets.
        animator = ValueAnimator.ofInt(params.bottomMargin, -params.height);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Log.i("BrushCofnigEditor","hide:onAnimationUpdate: margin="+params.bottomMargin);
                // If the panel was shown again during this animation, stop so the show animation
                // alone drives the margin.
                if(isShown){
                    animation.cancel();
                    return;
                }
                params.bottomMargin = (int) animation.getAnimatedValue();
                rootView.requestLayout();
            }
        });
        animator.setDuration(200);
        animator.start();

        editor.runOnIdle(null);
        EditorHost host = editor.getHost();
        if (host != null) {
            // Called with -1 here, where show2 passes the panel height.
            host.setCurrentPage(-1);
        }

        // Stops mirroring the element's alpha once hidden.
        if (styleElement != null) {
            styleElement.removeListener(styleListener);
        }
    }

    @Override
    public void setEditable(boolean editable) {
        // Default is half the range's width; with scale 1 that is 47.5, which maps to progress
        // (int)(100*42.5/95) = 44.
        float def = (maxSize - minSize) / 2;
        BackgroundInfo info = editor.getBackground();
        Context context = rootView.getContext();
        info.fontSize = PrefsUtil.getFloatPref(context, KEY_BRUSH_SIZE, def);
        // Inverse of the size mapping in the size bar's release handler.
        int progress = (int) (100 * (info.fontSize - minSize) / (maxSize - minSize));
        Logger.log("BrushConfigEditor", "update:size=" + info.fontSize + ", progress=" + progress);
        sizeSeekBar.setProgress(progress);

        // Detaches from the previous element before taking the current selection, so only one
        // element feeds the opacity bar.
        if (styleElement != null) {
            styleElement.removeListener(styleListener);
        }
        styleElement = editor.getSelectedElement();
        if (styleElement != null) {
            // Scales alpha by 100 here, the same as updateLayoutVisibility.
            opacitySeekBar.setProgress((int) (100 * styleElement.getAttributes().optFloat("style.alpha", 1)));
            styleElement.addListener(styleListener);
        } else {
            // With nothing selected the bar shows full opacity.
            opacitySeekBar.setProgress(opacitySeekBar.getMax());
        }

        updateLayoutVisibility();
    }

    @Override
    public void reset(){

    }

    @Override
    public void refresh() {}

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.edit_brush_btn) {
            // Checking the button enters brush editing only when the page has at least one brush;
            // otherwise it shows a toast and unchecks itself.
            if(editButton.isChecked()){
                // brush为0时，不支持编辑笔刷了
                if (getBrushCount() < 1) {
                    ToastUtil.show(null, R.string.toast_edit_brush);
                    editButton.setChecked(false);
                    return;
                }

                editor.setEditable(true);
            }else{
                //点击笔刷编辑后直接返回主编辑器
                if(!editor.isDrawing()){
                    EditorHost host = editor.getHost();
                    if (host != null) {
                        host.onBackPressed2();
                    }
                }else{
                    editor.setEditable(false);
                }
            }
        }
    }
    /**
     * Syncs the button's checked state and the visible controls with erase mode; show2 runs it
     * directly and on editor idle.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(editButton != null){
                boolean checked = editor.isErasing();
                updateLayoutVisibility();
                editButton.setChecked(checked);
            }
        }

    };


    protected void updateLayoutVisibility() {
        // Erase mode shows only the opacity control, loaded from the selected element's alpha;
        // otherwise only the size control is shown.
        if(editor.isErasing()){
            sizeLayout.setVisibility(View.GONE);
            opacityLayout.setVisibility(View.VISIBLE);

            Element2 element = editor.getSelectedElement();
            if (element != null) {
                opacitySeekBar.setProgress((int) (100 * element.getAttributes().optFloat("style.alpha", 1)));
            } else {
                opacitySeekBar.setProgress(opacitySeekBar.getMax());
            }
        } else {
            sizeLayout.setVisibility(View.VISIBLE);
            opacityLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getPanelView() {
        return this.rootView;
    }

    @Override
    public int getPanelHeight() {
        // Measured height; 0 before the first measure or without a root view.
        return rootView == null ? 0 : rootView.getMeasuredHeight();
    }

    public void setDoneListener(OnDoneListener listener) {
        this.listener = listener;
    }

    public interface OnDoneListener {
        public void onDone();
    }

    /**
     * Does nothing without an editor or a selected element; otherwise passes the new and old alpha
     * to editor.setAttribute.
     */
    public void changeOpacity(float opacity, float oldOpacity) {
        EditorView editor = this.editor;
        if (editor == null) {
            return;
        }

        Element2 element = editor.getSelectedElement();
        if (element == null) {
            return;
        }

        editor.setAttribute("style.alpha", opacity, oldOpacity);
    }
}
