/*
 * Slides a bottom panel with a seek bar that edits the "style.alpha" attribute of the editor's
 * current element. While the user drags, each move writes the fraction progress/max straight onto
 * the element and shows a percentage tip. On release, the final and starting values go once to
 * Editor.setAttribute. An attribute observer registered in update keeps the bar in step when the
 * alpha changes elsewhere, and hide unregisters it. Live edits only take effect after show,
 * because update is what picks up the current element.
 */
package com.obdedex.com.editor.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.IEditorView;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.ui.ConfigView;
import com.obdedex.com.util.StatUtil;

import im.maka.uikit.widget.ValueTipView;

/**
 * 透明度调节
 */
public class OpacityConfigView implements ConfigView {
    private Editor mEditor;
    private View mView;
    private SeekBar mSeekBar;
    private ValueTipView mValueTipView;
    /**
     * Element whose attribute observer is registered. It is null while hidden, and live drag
     * writes are skipped then.
     */
    private ElementData mCurrentData;

    public OpacityConfigView(Editor editor, View view) {
        this.mEditor = editor;
        this.mView = view;

        // The OK button only asks the editor view to go back; the opacity was already written
        // during the drag.
        final View btnOk = mView.findViewById(R.id.btn_opacity_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IEditorView iEditorView = mEditor.getEditorView();
                if(iEditorView != null) {
                    iEditorView.requestBack();
                }
            }
        });

        mValueTipView = new ValueTipView(mView.getContext());

        mSeekBar = (SeekBar) mView.findViewById(R.id.opacitySeekBar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Alpha captured when a drag begins. If no element is current at that moment it keeps
            // its previous value, which is 0 on the first drag.
            float oldValue;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code (by update or the observer) arrives with fromUser false,
                // so it is not written back to the element.
                if(fromUser) {
                    // E.g. max 100 and progress 40 give alpha 0.4 and the tip "40%".
                    float value = (float) progress/seekBar.getMax();
                    if(mCurrentData != null) {
                        mCurrentData.setAttribute("style.alpha", value);
                        mValueTipView.setText(String.format("%d%%", progress));
                        mValueTipView.showAt(seekBar, value);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                ElementData e = mEditor.getCurrentData();
                if(e != null) {
                    oldValue = e.getAttrs().getFloat("style.alpha", 1);
                    StatUtil.onEvent(null, "EVENT_CLICK_EDITOR_TRANSPARENCY", "object", sourceOfType(e.getType()));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = (float) seekBar.getProgress()/seekBar.getMax();
                // A tap that ends on the starting alpha sends nothing to the editor.
                if(value != oldValue) {
                    setOpacity(value, oldValue);
                }
            }
        });

        // 按测量高度移到可见区域下方
        mView.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(mView.getLayoutParams().height, View.MeasureSpec.EXACTLY)
        );
        // Requires mView to already carry layout params, since their height is read for the exact
        // measure spec; hide reuses the measured height.
        mView.setTranslationY(mView.getMeasuredHeight());
    }

    private void setOpacity(final float opacity, final float oldOpacity) {
        Editor editor = mEditor;
        if(editor != null) {
            ElementData data = editor.getCurrentData();
            if(data != null) {
                // Passes both the new and the starting value, unlike the live writes in
                // onProgressChanged, which carry only the new one.
                editor.setAttribute("style.alpha", opacity, oldOpacity);
            }
        }
    }

    /**
     * Maps an element type to the label sent with the stat event: "img" to "image", "paster" to
     * "sticker", "text" to "content". "card" and any other type come back unchanged. type must not
     * be null, as switching on a null String throws NullPointerException.
     */
    public static String sourceOfType(String type) {
        switch (type) {
            case "img": type = "image"; break;
            case "paster": type = "sticker"; break;
            case "text": type = "content"; break;
            case "card": type = "card"; break;
        }
        return type;

    }

    @Override
    public void show(boolean animate) {

    }

    @Override
    public void show() {
        mView.setVisibility(View.VISIBLE);
        // 200 ms slide back to the resting position, then update binds the bar to the current
        // element.
        mView.animate().translationY(0).setDuration(200).start();

        update(false);
    }

    @Override
    public void hide() {
        // Slides down by the height measured in the constructor and sets GONE only when the
        // animation ends, so the panel stays visible while it moves.
        mView.animate().translationY(mView.getMeasuredHeight()).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mView.setVisibility(View.GONE);
                    }
                }).start();

        if(mCurrentData != null) {
            mCurrentData.unregisterAttributeObserver(mAttributeObserver);
            mCurrentData = null;
        }
    }

    @Override
    public void update(final boolean animate) {
        // Drops the observer from the previous element first, so at most one element reports to
        // this panel.
        if(mCurrentData != null) {
            mCurrentData.unregisterAttributeObserver(mAttributeObserver);
        }
        mCurrentData = mEditor.getCurrentData();
        if(mCurrentData != null) {
            DataAttrs attrs = mCurrentData.getAttrs();
            // E.g. alpha 0.25 with max 100 gives progress 25. An element without the attribute
            // counts as fully opaque (1.0).
            mSeekBar.setProgress((int)(mSeekBar.getMax() * attrs.getFloat("style.alpha", 1.0f)));
            mCurrentData.registerAttributeObserver(mAttributeObserver);
        }
    }

    private final JSONData.AttributeObserver mAttributeObserver = new JSONData.AttributeObserver() {
        @Override
        public void onAttributeChanged(DataAttrs attrs, String key, Object val, Object oldVal) {
            if("style.alpha".equals(key)) {
                if(mSeekBar != null) {
                    int value = (int) (mSeekBar.getMax() * attrs.getFloat(key, 1.0f));
                    // Skipping equal values avoids resetting the bar while it already shows this
                    // alpha, such as during the user's own drag.
                    if(value != mSeekBar.getProgress()) {
                        mSeekBar.setProgress(value);
                    }
                }
            }
        }
    };

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public int getHeight() {
        // Laid-out height, which is 0 before the view has been laid out.
        return mView.getHeight();
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
