/*
 * Connects the layer and history buttons of an expandable editor panel to an EditorView. Each
 * click runs the matching editor call, then logs an analytics event whose "object" value comes
 * from the selected element's "type" attribute through typeToObject. updateExpandState shows the
 * panel's extra controls only while an element is selected. setRedoUndoEnabled enables and dims
 * the two history buttons.
 */
package com.obdedex.com.editor.ui;

import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.ExpandableViewGroup;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑(图层)操作栏
 */
public class EditActionBar implements View.OnClickListener {
    /**
     * Analytics label for each element type. Three drawing types (color, image, tape) share
     * "pencil", and any type not listed looks up to null, including the null type used when
     * nothing is selected.
     */
    public static Map<String, String> typeToObject = new HashMap<String, String>();
    EditorView editor;
    private final View redoButton;
    private final View undoButton;
    private ExpandableViewGroup panel;

    static {
        typeToObject.put("card", "card");
        typeToObject.put("text", "content");
        typeToObject.put("img", "image");
        typeToObject.put("paster", "sticker");
        typeToObject.put("color", "pencil");
        typeToObject.put("image", "pencil");
        typeToObject.put("tape", "pencil");
    }

    /**
     * The panel must contain all six button ids, since each lookup result is used at once and a
     * missing one would throw a NullPointerException.
     */
    public EditActionBar(EditorView editor, ExpandableViewGroup panel) {
        this.editor = editor;
        redoButton = panel.findViewById(R.id.btn_edit_redo);
        this.panel = panel;
        redoButton.setOnClickListener(this);
        undoButton = panel.findViewById(R.id.btn_edit_undo);
        undoButton.setOnClickListener(this);
        panel.findViewById(R.id.btn_edit_up).setOnClickListener(this);
        panel.findViewById(R.id.btn_edit_down).setOnClickListener(this);
        panel.findViewById(R.id.btn_edit_top).setOnClickListener(this);
        panel.findViewById(R.id.btn_edit_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The label is read before the editor call runs, so it describes the element that was
        // selected at click time.
        JSONData dataElement = editor.getSelectedElement();
        String type = dataElement == null ? null : dataElement.getAttributes().getString("type");
        String object = typeToObject.get(type);
        switch (id) {
            case R.id.btn_edit_up:
                editor.moveElementUp();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_UPPERLAYER",
                        "object", object);
                break;
            case R.id.btn_edit_down:
                editor.moveElementDown();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_LOWERLAYER",
                        "object", object);
                break;
            case R.id.btn_edit_top:
                editor.bringToFront();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_TOP",
                        "object", object, "source", "toolbox");
                break;
            case R.id.btn_edit_bottom:
                editor.bringToBack();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_THEBOTTOM",
                        "object", object);
                break;
            // Undo and redo events carry no object label, unlike the four layer events.
            case R.id.btn_edit_undo:
                editor.undo();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REVOKED");
                break;
            case R.id.btn_edit_redo:
                editor.redo();
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_REDO");
                break;
        }
    }

    public void updateExpandState() {
        if (editor.getSelectedElement() == null) {
            panel.collapseExtras();
        } else {
            panel.expandExtras();
        }
    }

    /**
     * regretEnabled drives the redo button and backEnabled drives the undo button; a disabled
     * button is also drawn at 0.6 alpha so its state shows.
     */
    public void setRedoUndoEnabled(boolean regretEnabled, boolean backEnabled) {
        redoButton.setEnabled(regretEnabled);
        redoButton.setAlpha(regretEnabled ? 1 : 0.6f);
        undoButton.setAlpha(backEnabled ? 1 : 0.6f);
        undoButton.setEnabled(backEnabled);
    }
}
