/*
 * Full contract of an editor surface. Beyond the element commands of EditorEvents and the undo
 * notifications of UndoManager.Listener, it covers loading a project or JSON and serialising back
 * with toJson, saving drafts and tracking changes, brush and eraser modes, backgrounds, paging,
 * the visible area, pausing and resuming rendering, and scheduling work. It reports results
 * through EditorCallback and reaches its screen through the EditorHost given to setHost.
 */
package com.obdedex.com.editor;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.history2.UndoManager;
import com.obdedex.com.editor.render.ElementRender;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.ResourceDownloadHelper;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.ElementEditFrame;

import java.util.List;

public interface EditorView extends EditorEvents, UndoManager.Listener {

    boolean saveDraft();

    void setEditingProject();

    void setCallback(EditorCallback callback);

    void setEditable(boolean editable);

    /**
     * 添加元素
     * @param element
     */
    void addElement(Element2 element);

    boolean isErasing();

    void setResourceCallback(ResourceDownloadHelper helper);

    /**
     * 当前选中的元素
     * @return
     */
    Element2 getSelectedElement();

    void clearSelection();

    boolean isDrawing();

    boolean isBrushMode();

    BackgroundInfo startBrush();

    String getName();

    Document getDocument();

    PageData2 getPage();

    ElementEditFrame getToolbar();

    ElementRender getPanel();

    EditorHost getHost();

    void setHost(EditorHost host);

    boolean isSaved();

    void exitBrushMode();

    ProjectModel getProject();

    String getProjectId();

    void handleIntent(Intent intent);

    void onImageEdited(Intent intent, int elementId);

    View getContentView();

    void markModified();

    void setBrushResource(ResourceData res);

    /**
     * The permission list may be null.
     */
    boolean checkPermissions(@Nullable List<String> sp);

    boolean exitCurrentMode();

    ResourceDownloadHelper getResourceSource();

    void setBackgroundImage(String image, String mode);

    void scrollToEditTarget(int offset);

    int getCurrentPage();

    BackgroundInfo getBackground();

    void setVisibleRect(int left, int top, int right, int bottom);

    void undo();

    void redo();

    void resumeRender();

    void pauseRender();

    boolean isDirty();

    boolean hasChanges();

    boolean loadProject(ProjectModel data);

    void loadData(String json);

    void addEventListener(String event, Runnable listener);

    void release();

    boolean incPage(int offset);

    void setTitle(String title);

    boolean decPage(int offset);

    /**
     * runOnUi, postDelayed, runLater, post and runOnIdle are separate ways to schedule a Runnable;
     * the implementation decides when each one runs.
     */
    void runOnUi(Runnable r);

    /**
     * @param action
     * @param delay 延时时长
     */
    void postDelayed(Runnable action, long delay);

    void runLater(Runnable r);

    void post(Runnable r);

    void runOnIdle(Runnable r);

    UndoManager getPresenter();

    /**
     * Returns a boolean, so an implementation can report whether the height was applied.
     */
    boolean setPageHeight(int height);

    boolean isProcessing();

    boolean isVisible();

    boolean isReady();

    ProjectFileStore getResourceManager();

    String toJson();

    View getRootView();

    /**
     * Outcome and state notifications from the editor to its owner.
     */
    interface EditorCallback {
        void onSuccess();

        void onError(Throwable e);

        /**
         * canRedo comes before canUndo, so implementations must keep that order.
         */
        void onStateChange(boolean canRedo, boolean canUndo);

        void onSelectionChanged();
    }
}
