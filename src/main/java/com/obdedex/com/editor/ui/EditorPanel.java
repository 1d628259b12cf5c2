/*
 * Contract for an editor panel: it supplies its view and height, refreshes or resets its state,
 * shows or hides itself, toggles its buttons, and receives activity results, returning a boolean
 * from that handler.
 */
package com.obdedex.com.editor.ui;

import android.content.Intent;
import android.view.View;

/**
 * 编辑器面板
 */
public interface EditorPanel {

    /**
     * 获取View
     */
    View getPanelView();

    /**
     * 更新界面
     */
    void refresh();

    /**
     * 重置界面
     */
    void reset();

    /**
     * 显示
     */
    void show2();

    /**
     * 隐藏
     */
    void hide();

    /**
     * 获取面板高度
     */
    int getPanelHeight();

    /**
     * 设置按钮可用状态
     */
    void setEditable(boolean enabled);

    /**
     * 处理  onActivityResult
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data);

    void setVisible(boolean visible);
}
