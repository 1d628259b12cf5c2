/*
 * Wires the editor's floating toolbar buttons to editor actions and keeps their state in step with
 * the editor. The constructor finds the redo, undo and four layer-order buttons inside the
 * expandable group and registers this object as their click listener. Each click reads the
 * selected element's type, maps it through sStatElementType to a statistics name, calls the
 * matching Editor method and logs an event. onElementSelect and onHistoryChanged are called from
 * outside to show or hide the group's extra items and to enable or dim undo and redo.
 */
package com.obdedex.com.editor.ui;

import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.ExpandableViewGroup;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.util.StatUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 编辑器工具栏点击事件分发
 */

public class EditorFloatButtonClickHandler implements View.OnClickListener {

    private final View mBtnRedo;
    private final View mBtnUndo;

    private ExpandableViewGroup mFloatButtons;
    Editor mEditorController;

    public EditorFloatButtonClickHandler(Editor editorController, ExpandableViewGroup floatButtons) {
        mEditorController = editorController;

        mBtnRedo = floatButtons.findViewById(R.id.btn_edit_redo);
        mBtnRedo.setOnClickListener(this);
        mFloatButtons = floatButtons;

        mBtnUndo = floatButtons.findViewById(R.id.btn_edit_undo);
        mBtnUndo.setOnClickListener(this);

        floatButtons.findViewById(R.id.btn_edit_up).setOnClickListener(this);
        floatButtons.findViewById(R.id.btn_edit_down).setOnClickListener(this);
        floatButtons.findViewById(R.id.btn_edit_top).setOnClickListener(this);
        floatButtons.findViewById(R.id.btn_edit_bottom).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With nothing selected the data is null, so type stays null and the lookup below yields
        // null as the event's object value.
        JSONData data = mEditorController.getCurrentData();
        String type = null;
        if (data != null) {
            type = data.getAttrs().getStr("type");
        }
        // Any type missing from the map, not only null, also gives null here.
        String t = sStatElementType.get(type);
        switch (id) {
            case R.id.btn_edit_top:
                mEditorController.bringToFront();
                // Only the top action adds a source attribute to its event.
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_TOP","object",t,"source","toolbox");
                break;
            case R.id.btn_edit_up:
                mEditorController.bringElementUp();
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_UPPERLAYER","object",t);

                break;
            case R.id.btn_edit_down:
                mEditorController.bringElementDown();
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_LOWERLAYER","object",t);

                break;
            case R.id.btn_edit_bottom:
                mEditorController.bringToBack();
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_THEBOTTOM","object",t);

                break;
            case R.id.btn_edit_redo:
                mEditorController.redo();
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_REDO");
                break;
            case R.id.btn_edit_undo:
                mEditorController.undo();
                StatUtil.onEvent(null,"EVENT_CLICK_CREATE_EDITOR_REVOKED");
                break;
        }
    }

    public void onElementSelect() {
        JSONData data = mEditorController.getCurrentData();
        // No selection hides the group's extended items; any selected element shows them.
        if (data == null) {
            mFloatButtons.hideExtendItems();
        } else {
            mFloatButtons.showExtendItems();
        }
    }

    public void onHistoryChanged(boolean canRedo, boolean canUndo) {
        mBtnRedo.setEnabled(canRedo);
        // Disabled buttons stay visible but dimmed to 60% opacity, while enabled ones are fully
        // opaque.
        mBtnRedo.setAlpha(canRedo ? 1f : 0.6f);
        mBtnUndo.setAlpha(canUndo ? 1f : 0.6f);
        mBtnUndo.setEnabled(canUndo);
    }

    // element type -> name used in statistics events
    public static Map<String,String> sStatElementType = new HashMap<>();
    static {
        sStatElementType.put("card","card");
        sStatElementType.put("text","content");
        sStatElementType.put("img","image");
        sStatElementType.put("paster","sticker");
        // The color, image and tape types all share the pencil name, so their events cannot be
        // told apart by object.
        sStatElementType.put("color","pencil");
        sStatElementType.put("image","pencil");
        sStatElementType.put("tape","pencil");
    }
}
