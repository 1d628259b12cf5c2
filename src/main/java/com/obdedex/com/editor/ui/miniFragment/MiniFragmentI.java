/*
 * Declares an interface with no implementation: show and hide operations, where hiding takes a
 * Runnable, a visibility query, and setters for Editor and PageEditor objects.
 */
package com.obdedex.com.editor.ui.miniFragment;

import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.pagingeditor.PageEditor;

public interface MiniFragmentI {
   void showAnim();
   void hideAnim(Runnable hideOverListenner);
    boolean isVisible();
    void setEditorController(Editor editorController);

    void setPageEditor(PageEditor pageEditor);
}
