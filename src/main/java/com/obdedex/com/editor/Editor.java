/*
 * Declares the project editor's full contract. It covers opening, setting and saving a project;
 * page count, page height and canvas size; brush mode; the background image; the current element
 * and its transform frame; thread helpers; and undo and redo. It extends
 * HistoryManager.OnHistoryChangedListener so history changes reach the editor, and ElementEditor
 * for element operations. Results go back to the UI through the single Callbacks object given to
 * setCallbacks.
 */
package com.obdedex.com.editor;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.data.ProjectData;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.resource.ProjectFilesManager;
import com.obdedex.com.editor.resource.ResourceChecker;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.ElementTransformFrame;
import com.obdedex.com.editor.util.history.HistoryManager;

import java.util.List;

public interface Editor extends HistoryManager.OnHistoryChangedListener, ElementEditor {

	/**
	 * Four hooks for the editor's owner: the undo and redo flags after history changes, the end of
	 * rendering, a change of target element, and errors as a Throwable.
	 */
	public static interface Callbacks {
		void onHistoryChanged(boolean canUndo, boolean canRedo);
		void onRendered();

		/**
		 * 当选中元素发生变化时会回调
         */
        void onTargetElementChanged();

		void onError(Throwable throwable);
	}

	void setCallbacks(Callbacks callbacks);

	/**
	 * Takes a project id, while setProject takes a ProjectModel and returns a boolean result.
	 */
	void open(String projectId);

	boolean setProject(ProjectModel data);

	ProjectModel getProject();

	/**
	 * 保存到本地
	 */
	boolean saveLocal();

	/**
	 * 保存
	 * @return
	 */
	boolean save();

    /**
     * 保存当前手帐快照
     * @param interimFiles   文件列表，可以为空
     */
	boolean saveSnapshot(@Nullable List<String> interimFiles);

	void close();

	/**
	 * The parameter is a ResourceData even though it is named resourceChecker. The ResourceChecker
	 * itself is read and set through getResourceChecker and setResourceChecker.
	 */
	void configBrushStyle(ResourceData resourceChecker);

	/**
	 * 退出，返回false表示不要退出
	 */
	public boolean back();

	/**
	 * 在退出之前会调用
     */
    boolean onPreBack();

	/**
	 * 可见区域发生变化
	 */
	void onVisibleRectChanged(int l, int t, int r, int b);

	/**
	 * 返回是否有未保存的数据
	 */
	boolean isDirty();

	/**
	 * 是否已保存
	 */
	boolean isSaved();

	/**
	 * 在后台线程里运行
	 */
	void runOnBackground(final Runnable task);

	/**
	 * 在后台线程里延时运行
	 */
	void runOnBackgroundDelay(final Runnable task, long delay);

	/**
     * 执行一个主线程上的任务
     * @param task
     */
    void runOnMainThread(final Runnable task);

    /**
     * 是否已经初始化完成
     * @return
     */
    boolean isOpened();

	/**
	 * Returns a boolean, like incPage, decPage and the save methods, so callers can see whether
	 * the change was applied.
	 */
	boolean setPageHeight(int newPageHeight);

	int getCanvasWidth();

    /**
     * 增加页数
     * @param addingPages
     */
    boolean incPage(int addingPages);

    /**
     * 减少页数
     * @param removedPages
     */
    boolean decPage(int removedPages);

    /**
     * 添加图片完成
     */
    void performAddImage(Intent data);

    /**
     * 编辑图片结束
     * @param data
     */
    void performEditImage(Intent data, int requestCode);

    /**
     * 切换画笔编辑状态
     */
    void toggleBrushEditMode();

    /**
     * 切换画笔编辑状态
     */
    void toggleBrushEditMode(boolean enabled);

    /**
     * 进入画笔编辑模式
     * @return 返回画笔
     */
    BrushStyle enterBrushEditor();

	/**
	 * Together with setEditor, gets and sets the IEditorView this editor works with.
	 */
	IEditorView getEditorView();
	void setEditor(IEditorView editor);

    /**
     * 是否正在编辑画笔
     * @return
     */
	boolean isBrushEditMode();

	boolean isBrushMode();

    /**
     * 退出画笔编辑模式
     */
	void exitBrushEditor();

	BrushStyle getBrushStyle();


	/**
	 * 设置背景图片
	 * @param data 编辑之前的原图
	 * @param crop 编辑过的图
	 */
	void setBackgroundImage(String data, String crop);

    /**
     * 设置编辑器切换画笔编辑模式时的回调
     * @param action
     */
	void setOnBrushEditModeChangeAction(Runnable action);

    /**
     * 释放当前元素
     */
	void releaseCurrent();

	/**
	 * 移除后台任务
	 */
	void removeBackgroundAction(Runnable taskAction);

	void calcGrayPool();

	String getSavedJson();

	String getEditorType();

	String getJsonString();

	ResourceChecker getResourceChecker();

	void setResourceChecker(ResourceChecker resourceChecker);

	void saveEditingProjectId();

    /**
     * 滚动到显示目标位置
     * @param target 目标位置
     */
    void scrollToShowTarget(int target);

	/**
	 * Takes a Runnable under a name. emit takes only a name, so anything triggered by emit can
	 * only be one of the Runnables handed to listener.
	 */
	void listener(String name, Runnable callable);

	void emit(String name);

    /**
     * 标脏
     */
    void dirty();

    /**
     * Declared next to isSnapshotDirty and saveSnapshot, which takes an optional file list.
     */
    void startSnapshot();

    void endSnapshot();

    boolean isSnapshotDirty();

	ProjectData getProjectData();

	ProjectFilesManager getProjectFiles();

	View getRender();

	PageData getPageData();

    /**
     * 获取当前页
     * @return
     */
    View getCurrentPage();

	ElementRender getCurrentElement();

	ElementData getCurrentData();

    /**
     * 设置当前数据
     * @param currentData
     */
    void setCurrentData(ElementData currentData);

    /**
     * 返回用于缩放旋转拖动元素的变换框
     * @return
     */
    ElementTransformFrame getResizeFrame();

	/**
	 * Exposes the same HistoryManager that undo and redo act on.
	 */
	HistoryManager getHistoryManager();

	void undo();

	void redo();

}
