/*
 * Bottom-sheet dialog offering actions on one comment: reply, copy, delete, report and cancel.
 * Both setModel and onViewCreated call setupItems, which shows or hides rows by their view tags
 * only once the comment, the project and the layout are all present, so those two calls may come
 * in either order. A tap logs a stat event for every action except delete, passes the chosen
 * option code to the registered DialogInterface listener, and then dismisses the dialog.
 */
package com.obdedex.com.comment.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.util.StatUtil;

/**
 * 评论的选项
 */

public class CommentOptionFragment extends BaseDialogFragment implements View.OnClickListener{

    /**
     * 回复
     */
    public static final int OPTION_REPLY = 1;

    /**
     * 复制
     */
    public static final int OPTION_COPY = 2;

    /**
     * 删除
     */
    public static final int OPTION_DELETE = 3;

    /**
     * 举报
     */
    public static final int OPTION_REPORT = 4;

    /**
     * Parent of the option rows; setupItems walks only its direct children.
     */
    private ViewGroup mContentLayout;

    private CommentModel mCommentModel;

    private DialogInterface.OnClickListener mOnClickListener;

    /**
     * Project the comment belongs to; its owner also gets the delete row.
     */
    private ProjectModel mProjectModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_option,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentLayout = (ViewGroup) view.findViewById(R.id.content);
        setupItems();

        view.findViewById(R.id.reply).setOnClickListener(this);
        view.findViewById(R.id.copy).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.report).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomCardDialog(getContext());
    }

    public void setModel(CommentModel model, ProjectModel projectModel) {
        mCommentModel = model;
        mProjectModel = projectModel;
        setupItems();
    }

    private void setupItems(){
        // Returns quietly until the model, the project and the view are all set, so whichever of
        // setModel or onViewCreated runs last does the update.
        if (mCommentModel == null || mContentLayout == null || mProjectModel == null){
            return;
        }
        boolean isCommentCreator = mCommentModel.getUid() == Api.getUserService().getUid();
        boolean isProjectCreator = mProjectModel.getUid() == Api.getUserService().getUid();
        for (int i=0; i < mContentLayout.getChildCount(); i++){
            View view = mContentLayout.getChildAt(i);
            // Authors cannot reply to or report their own comment. Delete shows for the comment
            // author or the project owner, and rows with other tags, such as copy, keep their
            // layout visibility.
            if ("reply".equals(view.getTag()) || "report".equals(view.getTag())){
                view.setVisibility(isCommentCreator ? View.GONE : View.VISIBLE);
            }else if("delete".equals(view.getTag())){
                view.setVisibility(isProjectCreator || isCommentCreator ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The value stays 0 for unmatched ids, so no callback fires; cancel returns early and
        // never reaches the listener.
        int option = 0;
        switch (v.getId()){
            case R.id.delete:
                option = OPTION_DELETE;
                break;
            case R.id.copy:
                StatUtil.onEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_COPY");
                option = OPTION_COPY;
                break;
            case R.id.reply:
                StatUtil.onEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_REPLY");
                option = OPTION_REPLY;
                break;
            case R.id.report:
                StatUtil.onEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_REPORT");
                option = OPTION_REPORT;
                break;
            case R.id.cancel:
                StatUtil.onEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_CANCEL");
                dismiss();
                return;
        }
        if (mOnClickListener != null && option > 0) {
            // The listener gets the dialog and one of the OPTION_ constants as 'which', e.g.
            // OPTION_DELETE (3) for the delete row, and it runs before dismiss.
            mOnClickListener.onClick(getDialog(),option);
        }
        dismiss();
    }

    public void setOnClickListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Returns the comment passed to setModel, or null before that call.
     */
    public CommentModel getCommentModel() {
        return mCommentModel;
    }
}
