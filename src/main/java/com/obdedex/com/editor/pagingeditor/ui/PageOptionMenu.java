/*
 * Drop-down panel of page actions (move up, move down, delete, insert) for the paging editor.
 * After inflation the four buttons send their clicks to this view. Each click is logged as a stat
 * event and routed by view id to the registered PageOptionListener, then passed on to the
 * superclass. The owner calls updateButtons with the current page position so that actions that
 * cannot apply are disabled. The open and reset hooks keep the close view's selected state in step
 * with the panel.
 */
package com.obdedex.com.editor.pagingeditor.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.widget.ExpandableViewGroup;
import com.obdedex.com.util.StatUtil;

public class PageOptionMenu extends ExpandableViewGroup {
    /**
     * Null until setOptionItemClickListener is called; while null, clicks are neither tracked nor
     * forwarded.
     */
    private PageOptionListener listener;
    /**
     * The three button fields are assigned only in onFinishInflate, so updateButtons must not run
     * before inflation finishes.
     */
    private View moveUpButton;
    private View moveDownButton;
    private View deleteButton;

    public PageOptionMenu(@NonNull Context context) {
        this(context,null);
    }

    public PageOptionMenu(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The insert button is wired but not stored, because updateButtons never changes its enabled
     * state.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View delete = findViewById(R.id.editor_page_delete);
        deleteButton = delete;
        delete.setOnClickListener(this);

        View insert = findViewById(R.id.editor_page_insert);
        insert.setOnClickListener(this);
        
        View moveDown = findViewById(R.id.editor_page_move_down);
        moveDownButton = moveDown;
        moveDown.setOnClickListener(this);

        View moveUp = findViewById(R.id.editor_page_move_up);
        moveUpButton = moveUp;
        moveUp.setOnClickListener(this);

    }

    /**
     * super.onClick runs after the listener branch on every click, even when no listener is set,
     * so the base group still sees each click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (listener != null) {
            if (id == R.id.editor_page_move_up) {
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_EDITPAGE_SHIFTUP");
                listener.onMoveUpClick(v);
            }else if (id == R.id.editor_page_delete){
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_EDITPAGE_DELETE");
                listener.onDeleteClick(v);
            }else if (id == R.id.editor_page_move_down) {
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_EDITPAGE_SHIFTDOWN");
                listener.onMoveDownClick(v);
            }else if (id == R.id.editor_page_insert){
                StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_EDITPAGE_INSERTPAGE");
                listener.onInsertClick(v);
            }

        }
        super.onClick(v);
    }

    @Override
    protected void rotateCloseReset() {
        View view = getCloseView();
        if (view != null) {
            view.setSelected(false);
        }
    }

    /**
     * Logs the manage-page event each time the panel opens, then marks the close view selected;
     * rotateCloseReset clears that flag again.
     */
    @Override
    protected void rotateCloseOpen() {
        StatUtil.trackEvent(null,"EVENT_CLICK_CREATE_EDITOR_MANAGEPAGE");

        View view = getCloseView();
        if (view != null) {
            view.setSelected(true);
        }
    }

    public void setOptionItemClickListener(PageOptionListener listener) {
        this.listener = listener;
    }

    /**
     * index is zero-based among count pages. Example: index 0 of 3 enables delete and move down
     * and disables move up; index 2 of 3 disables only move down; a count of 0 or 1 disables all
     * three, whatever the index.
     */
    public void updateButtons(int index, int count) {
        if (count<=1) {
            moveDownButton.setEnabled(false);
            moveUpButton.setEnabled(false);
            deleteButton.setEnabled(false);
        } else {

            deleteButton.setEnabled(true);
            if (index == 0) {
                moveUpButton.setEnabled(false);
            } else {
                moveUpButton.setEnabled(true);
            }
            if (index == count - 1) {
                moveDownButton.setEnabled(false);
            } else {
                moveDownButton.setEnabled(true);
            }

        }

        // This runs only while the panel is open, so a closed panel is not expanded as a side
        // effect.
        if (isExpanded()) {
            expand();//更新大小
        }
    }

    public interface PageOptionListener {
        void onMoveUpClick(View view);

        void onDeleteClick(View view);

        void onMoveDownClick(View view);

        void onInsertClick(View view);
   }
}
