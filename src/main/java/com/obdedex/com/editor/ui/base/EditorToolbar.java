/*
 * Builds the editor's top bar and forwards taps on its undo, redo, copy and layer-order controls
 * to the EditorView given through setEditor; most taps also record a tracked event. The
 * layer-order button opens a popup with four buttons that move the selected element to the top,
 * the bottom, one step up or one step down. Each time the popup opens, and after each move,
 * updateLevelButtons compares the element's index with the page's maximum index to enable or dim
 * those four buttons. The host uses the setters to show the save area, enable undo and redo, and
 * show the copy and level buttons. Until an editor is set, taps do nothing.
 */
package com.obdedex.com.editor.ui.base;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

public class EditorToolbar extends FrameLayout implements View.OnClickListener{

    private View backButton;
    private View saveLayout;
    private View redoButton;
    private View undoButton;
    private View copyButton;
    private View layerLevelButton;
    /**
     * Popup holding levelView; its showing state decides whether a tap on layerLevelButton opens
     * or closes it.
     */
    PopupWindow levelPopup;

    private View levelView;
    /**
     * Arrow view inside the popup, shifted horizontally when the popup opens so it sits over the
     * layer-level button.
     */
    private View indicator;
    private View topButton;
    private View bottomButton;
    private View upButton;
    private View downButton;

    /**
     * Target of every action. It stays null until setEditor is called, and onClick ignores taps
     * while it is null.
     */
    private EditorView editor;

    public EditorToolbar(@NonNull Context context) {
        this(context, null);
    }

    public EditorToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorToolbar(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_editor_toolbar, this);

        backButton      =   findViewById(R.id.btnBack);
        saveLayout      =   findViewById(R.id.editor_save_layout);

        redoButton      =   findViewById(R.id.btn_edit_redo);
        undoButton      =   findViewById(R.id.btn_edit_undo);
        copyButton      =   findViewById(R.id.btn_edit_copy);
        layerLevelButton =  findViewById(R.id.btn_edit_layer_level);

        // Copy and layer-level start hidden; setCopyEnabled and setLevelEnabled show them once the
        // host allows them.
        copyButton.setVisibility(GONE);
        layerLevelButton.setVisibility(GONE);
        levelView       =   LayoutInflater.from(getContext())
                .inflate(R.layout.view_editor_layer_level, null);
        indicator       =   levelView.findViewById(R.id.indicator);
        levelPopup      =   new PopupWindow(levelView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup gets a background along with outside-touchable so that a touch outside it
        // dismisses it.
        levelPopup.setBackgroundDrawable(new BitmapDrawable());
        levelPopup.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= 21) {
            levelPopup.setElevation(1);
        }
        levelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Re-enabling is delayed 200 ms so that a tap on the button that closes the popup
                // as an outside touch cannot reopen it at once. The button is disabled while the
                // popup shows.
                layerLevelButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layerLevelButton.setEnabled(true);
                    }
                }, 200);
            }
        });
        topButton       =   levelView.findViewById(R.id.editor_btn_level_top);
        bottomButton    =   levelView.findViewById(R.id.editor_btn_level_bottom);
        upButton        =   levelView.findViewById(R.id.editor_btn_level_up);
        downButton      =   levelView.findViewById(R.id.editor_btn_level_down);

        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        layerLevelButton.setOnClickListener(this);
        topButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        upButton.setOnClickListener(this);
        downButton.setOnClickListener(this);
    }

    public void setSaveLayoutVisible(boolean visible) {
        saveLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRedoEnabled(boolean enabled) {
        redoButton.setEnabled(enabled);
    }

    public void setUndoEnabled(boolean enabled) {
        undoButton.setEnabled(enabled);
    }

    public void setCopyEnabled(boolean enabled) {
        copyButton.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * Hiding the button also closes an open popup. Enabled is always reset to true, because the
     * dismiss listener re-enables it only after a delay.
     */
    public void setLevelEnabled(boolean enabled) {
        layerLevelButton.setVisibility(enabled ? VISIBLE : GONE);
        layerLevelButton.setEnabled(true);
        if (!enabled) {
            levelPopup.dismiss();
        }
    }


    @Override
    public void onClick(View view) {
        if (editor == null) {
            return;
        }
        JSONData data = editor.getSelectedElement();
        // Type is null when nothing is selected; the HashMap accepts a null key and then gives a
        // null event value.
        String type = data == null ? null : data.getAttributes().getString("type");
        String event = eventNames.get(type);
        if (view == redoButton) {
            // 重复上一步。
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REDO");
            editor.redo();
        } else if(view == undoButton) {
            // 撤销。
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REVOKED");
            editor.undo();
        } else if(view == copyButton) {
            editor.duplicateElement();
            // 复制元素
            StatUtil.trackEvent(null, "EVENT_CLICK_EDITOR_COPY", "object", event);
        } else if(view == layerLevelButton) {
            // 调整图层
            if(levelPopup.isShowing()) {
                levelPopup.dismiss();
            } else {
                // AT_MOST with 65536 leaves the popup unconstrained, so w is its natural width
                // before it is shown.
                int size = View.MeasureSpec.makeMeasureSpec(1 << 16, View.MeasureSpec.AT_MOST);
                levelView.measure(size, size);
                int w = levelView.getMeasuredWidth();
                // Places the arrow at 83% of the popup's width, so it sits near the popup's right
                // side.
                indicator.setTranslationX(w * 0.83f);
                int[] location = new int[2];
                layerLevelButton.getLocationInWindow(location);
                int p = location[0];
                // showAsDropDown offsets from the anchor's left edge, so this offset centres the
                // popup on screen. Example: screen 1080, w 600, button x 900 gives p = 240 - 900 =
                // -660, and the popup's left edge lands at 240.
                p = (getResources().getDisplayMetrics().widthPixels - w) / 2 - p;
                Log.i("EditorToolbar", "show level:" + p);
                levelPopup.showAsDropDown(layerLevelButton, p, 0);
                view.setEnabled(false);
                updateLevelButtons();
            }
        } else if(topButton == view) {
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_TOP",
                    "object", event,
                    "source", "toolbox");
            editor.bringToFront();
            updateLevelButtons();
        } else if(bottomButton == view) {
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_THEBOTTOM", "object", event);
            editor.bringToBack();
            updateLevelButtons();
        }else if(upButton == view) {
            editor.moveElementUp();
            updateLevelButtons();
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_UPPERLAYER", "object", event);
        } else if(downButton == view) {
            editor.moveElementDown();
            updateLevelButtons();
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_LOWERLAYER", "object", event);
        }
    }

    private void updateLevelButtons() {
        Element2 elem = editor.getSelectedElement();
        // instanceof is false for null, so this returns when no element is selected.
        if(!(elem instanceof Element2)) {
            return;
        }
        PageData2 page = editor.getPage();
        if (page == null) {
            return;
        }
        int index = elem.getIndex();
        int maxIndex = page.getMaxIndex();
        // Example: with maxIndex 3, index 3 disables top and up; index 0 disables down and bottom;
        // index 1 enables all four.
        boolean atTop = index >= maxIndex;
        topButton.setEnabled(!atTop);
        upButton.setEnabled(!atTop);
        downButton.setEnabled(index > 0);
        bottomButton.setEnabled(index > 0);

        // Disabled buttons are drawn at half opacity.
        topButton.setAlpha(topButton.isEnabled() ? 1.0f : 0.5f);
        upButton.setAlpha(upButton.isEnabled() ? 1.0f : 0.5f);
        downButton.setAlpha(downButton.isEnabled() ? 1.0f : 0.5f);
        bottomButton.setAlpha(bottomButton.isEnabled() ? 1.0f : 0.5f);
    }

    public void setEditor(EditorView editor) {
        this.editor = editor;
    }

    /**
     * Maps element types to the name sent with tracked events. Three drawing types all map to
     * "pencil", and an unlisted type gives null.
     */
    public static Map<String, String> eventNames = new HashMap<>();
    static {
        eventNames.put("card", "card");
        eventNames.put("text", "content");
        eventNames.put("img", "image");
        eventNames.put("paster", "sticker");
        eventNames.put("color", "pencil");
        eventNames.put("image", "pencil");
        eventNames.put("tape", "pencil");
    }
}
