/*
 * Declares the calls an editor panel supports: attaching an editor view and a paging listener,
 * posting a task, hiding, and reporting visibility.
 */
package com.obdedex.com.editor.ui.base2;

import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.pagingeditor.PagingListener;

public interface EditorPanel {
    void attachEditor(EditorView editorView);
    void setPagingEditor(PagingListener listener);
    void postTask(Runnable runnable);
    void hide();
    boolean isVisible();
}
