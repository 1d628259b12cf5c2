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

    boolean isEditable();

    void finishEditing();

    boolean isEditing();

    void setEditorCallback(EditorCallback callback);

    void setEditable(boolean editable);

    /**
     * 添加元素
     * @param element
     */
    void addElement(Element2 element);

    boolean isModified();

    void setResourceCallback(ResourceDownloadHelper callback);

    /**
     * 当前选中的元素
     * @return
     */
    Element2 getSelectedElement();

    void clearSelection();

    BackgroundInfo getDefaultBackground();

    String getName();

    Document getPageList();

    PageData2 getPage();

    boolean isLocked();

    ElementEditFrame getToolbar();

    ElementRender getPanel();

    EditorHost getHost();

    void setHost(EditorHost host);

    void save();

    void deselectAll();

    ProjectModel getProject();

    String getProjectId();

    void handleIntent(Intent intent);

    View getContentView();

    void hideLoading();

    void addResource(ResourceData res);

    boolean checkPermissions(@Nullable List<String> sp);

    boolean isPreviewMode();

    ResourceDownloadHelper getResourceSource();

    void putSetting(String key, String value);

    void setPageIndex(int index);

    int getCurrentPage();

    BackgroundInfo getBackground();

    void pauseEditing();

    void updateMargins(int l, int topOffset, int r, int bottonOffset);

    void resumeEditing();

    void undo();

    void redo();

    boolean isDirty();

    boolean isLoaded();

    boolean isActive();

    boolean loadProject(ProjectModel data);

    void launchForResult(Intent showPhoto, int requestCode);

    void showMessage(String msg);

    void showDialog(String msg, Runnable action);

    boolean isSaved();

    void refresh();

    void showLoading();

    boolean hasFeature(int feature);

    void setTitle(String title);

    boolean isFeatureEnabled(int feature);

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

    boolean isSupported(int feature);

    boolean isReady();

    ProjectFileStore getResourceManager();

    String getCacheKey();

    View getRootView();

    interface EditorCallback {
        void onSuccess();

        void onError(Throwable e);

        void onStateChange(boolean editing, boolean modified);

        void onComplete();
    }
}
