/*
 * Host-screen operations that an editor calls. They cover back navigation, showing the editor or
 * config panel for an element type, title and progress, scrolling and its padding, selection and
 * template panels, and font choice. The host also reports the Activity and its layout heights.
 */
package com.obdedex.com.editor;

import android.app.Activity;

import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

public interface IEditorView {
    /**
     * 请求回退（系统返回键，或者 ToolBar 的返回按钮）
     */
    void requestBack();

    /**
     * 根据控件类型显示对应的编辑界面
     */
    void requestShowEditor(String type);

    /**
     * 设置标题
     */
    void setTitle(CharSequence title);

    void showProgress();

    void hideProgress();

    /**
     * 根据类型显示载对应元素的配置界面
     */
    void showConfigView(String type, JSONData data);

    void hideConfigView();

    /**
     * 滚动到指定位置
     */
    void scrollTo(int y, boolean animate);

    /**
     * 停止滚动
     */
    void stopScroll();
    void setScrollViewPaddingBottom(int paddingBottom);

    /**
     * 滚动到合适的位置
     */
    void scrollToCorrectPosition();
    void hideAllSelectView();

    void showSelectTemplate(boolean animate, int y);

    Activity getActivity();

    /**
     * Layout measurements and the scroll offset, as reported by the host, for positioning content.
     */
    int getScrollViewHeight();
    int getTopHeight();
    int getBottomHeight();
    int getScrollTop();

    void showFontsDialog(List<ResourceData> fonts);
}
