/*
 * Drives a slide-up panel whose seek bar sets the selected element's "style.alpha". The panel
 * writes values live while the user drags, then reports one change to the editor on release with
 * the value from before the drag. show2 binds the current selection through setEditable and slides
 * the panel in. While bound, styleListener moves the seek bar whenever the element's alpha changes
 * elsewhere. hide slides the panel out and drops that binding.
 */
package com.obdedex.com.editor.ui.base;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.ui.EditorPanel;
import com.obdedex.com.util.StatUtil;

import im.maka.uikit.widget.ValueTipView;

public class OpacityPanel implements EditorPanel {

    private EditorView editor;
    private View panelView;

    private ValueTipView alphaLabel;
    private SeekBar seekBar;

    public OpacityPanel(EditorView editor, View view) {
        this.editor = editor;
        this.panelView = view;
        // The OK button closes the panel by passing a back action to the editor's host, if one
        // exists.
        panelView.findViewById(R.id.btn_opacity_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorHost host = OpacityPanel.this.editor.getHost();
                if(host != null) host.onBackPressed2();
            }
        });
        alphaLabel = new ValueTipView(panelView.getContext());
        seekBar = (SeekBar) panelView.findViewById(R.id.opacitySeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Alpha read when a drag begins; onStopTrackingTouch compares against it.
            float startAlpha;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code arrives with fromUser false and is ignored here, so the
                // listener's own seek bar updates are not written back.
                if(!fromUser) {
                    return;
                }
                // Progress is scaled by the bar's max; with max 100, progress 40 gives alpha 0.4.
                // The label prints the raw progress followed by a percent sign.
                float alpha = (float)progress / seekBar.getMax();
                if(selected != null) {
                    selected.setAttribute("style.alpha", alpha);
                    alphaLabel.setText(String.format("%d%%", progress));
                    alphaLabel.showAt(seekBar, alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // 记录拖动前的透明度
                Element2 jsonElement = editor.getSelectedElement();
                if(jsonElement != null) {
                    startAlpha = jsonElement.getAttributes().optFloat("style.alpha", 1.0f);
                    StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_TRANSPARENCY",
                            "object", toEventName(jsonElement.getType()));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float alpha = (float)seekBar.getProgress() / seekBar.getMax();
                // An unchanged alpha sends nothing. Otherwise the editor gets both the final value
                // and the pre-drag value, since the intermediate values went straight onto the
                // element.
                if(alpha == startAlpha) {
                    return;
                }
                notifyOpacityChanged(alpha, startAlpha);
            }
        });

        // 初始隐藏
        int size = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        int h = panelView.getLayoutParams().height;
        int heightSize = View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY);
        panelView.measure(size, heightSize);
        panelView.setTranslationY(panelView.getMeasuredHeight());
    }

    private void notifyOpacityChanged(float alpha, float oldAlpha) {
        if(editor == null) return;
        if(editor.getSelectedElement() == null) {
            return;
        }
        editor.setAttribute("style.alpha", alpha, oldAlpha);
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void show2() {
        panelView.setVisibility(View.VISIBLE);
        panelView.animate().translationY(0).setDuration(200).start();
        // Binds the seek bar to the element selected now; the argument is not read.
        setEditable(false);
    }

    @Override
    public void hide() {
        panelView.animate().translationY(panelView.getMeasuredHeight()).setDuration(200)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        panelView.setVisibility(View.GONE);
                    }
                }).start();
        // Detaches the listener and clears the binding so later alpha changes on that element no
        // longer move the hidden seek bar.
        if(selected != null) {
            selected.removeListener(styleListener);
            selected = null;
        }
    }

    @Override
    public void reset() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void setEditable(boolean editable) {
        // Detaches from any previous selection before taking the current one, so only one element
        // holds the listener.
        if(selected != null) {
            selected.removeListener(styleListener);
        }
        selected = editor.getSelectedElement();
        if(selected == null) {
            return;
        }
        PropertyStore styleAttr = selected.getAttributes();
        // A missing alpha counts as 1, so the bar starts at max.
        seekBar.setProgress((int) (seekBar.getMax() * styleAttr.optFloat("style.alpha", 1)));
        selected.addListener(styleListener);
    }

    @Override
    public View getPanelView() {
        return panelView;
    }

    @Override
    public int getPanelHeight() {
        return panelView.getHeight();
    }

    /**
     * Element bound by setEditable; null when nothing is bound.
     */
    private Element2 selected;
    private final JSONData.AttributeListener styleListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore store, String path, Object oldValue, Object newValue) {
            if("style.alpha".equals(path) && seekBar != null) {
                float alpha = store.optFloat(path, 1.0f);
                // Example: alpha 0.37 with max 100 gives progress 37. setProgress runs only when
                // the value differs.
                int progress = (int) (seekBar.getMax() * alpha);
                if(progress != seekBar.getProgress())
                    seekBar.setProgress(progress);
            }
        }
    };

    /**
     * Maps an element type to its event name; an unlisted type is returned unchanged.
     */
    public static String toEventName(String type) {
        switch (type) {
            case "text":
                return "content";
            case "card":
                return "card";
            case "paster":
                return "sticker";
            case "img":
                return "image";
        }
        return type;
    }
}
