/*
 * Shows a bottom-card menu of actions for one comment and passes the chosen action code to a
 * caller-supplied listener before dismissing. Both setComment and onViewCreated call
 * refreshOptionVisibility, so the comment can be set before or after the view exists, and
 * whichever call comes second applies the visibility. Visibility is driven by the tags on the
 * container's children, while click routing is driven by view ids, so the layout must keep the two
 * consistent.
 */
package com.obdedex.com.sharepreview.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.sharepreview.model.SimpleCommentBean;
import com.obdedex.com.util.StatUtil;

public class CommentOptionFragment extends FullScreenDialogFragment implements View.OnClickListener {
    /**
     * These action codes are passed as the "which" argument of the listener's onClick. They start
     * at 1 so that the 0 default in onClick can mean no action.
     */
    public final static int ACTION_REPLY = 1;
    public final static int ACTION_COPY = 2;
    public final static int ACTION_DELETE = 3;
    public final static int ACTION_REPORT = 4;

    private SimpleCommentBean comment;
    private ProjectModel project;
    private ViewGroup optionContainer;
    private DialogInterface.OnClickListener optionClickListener;

    public CommentOptionFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_option, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so refreshOptionVisibility can scan its children. Until this is set, visibility
        // updates are skipped.
        optionContainer = (ViewGroup) view.findViewById(R.id.content);
        refreshOptionVisibility();
        view.findViewById(R.id.reply).setOnClickListener(this);
        view.findViewById(R.id.copy).setOnClickListener(this);
        view.findViewById(R.id.delete).setOnClickListener(this);
        view.findViewById(R.id.report).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses a bottom card in place of the base class dialog.
        return new BottomCardDialog(getContext());
    }

    public void setComment(SimpleCommentBean comment) {
        this.comment = comment;
        refreshOptionVisibility();
    }

    // Own comments can be deleted; others' comments can be replied to or reported.
    private void refreshOptionVisibility() {
        // Which of the two is still missing depends on whether setComment runs before or after the
        // view is created. The later of the two calls does the work.
        if (comment == null || optionContainer == null) {
            return;
        }
        // Compares the comment author's uid with the signed-in user's uid. Only direct children of
        // the container tagged reply, report or delete change visibility; copy and any other child
        // keep the visibility from the layout.
        boolean isOwn = comment.getUid() == ApiManager.getUserSession().getUid();
        for (int i = 0; i < optionContainer.getChildCount(); i++) {
            View v = optionContainer.getChildAt(i);
            if ("reply".equals(v.getTag()) || "report".equals(v.getTag())) {
                v.setVisibility(isOwn ? View.GONE : View.VISIBLE);
            } else if ("delete".equals(v.getTag())) {
                v.setVisibility(isOwn ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for an id the switch doesn't handle. That skips the listener call below but
        // still dismisses the menu.
        int action = 0;
        switch (v.getId()) {
            case R.id.reply:
                action = ACTION_REPLY;
                StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_REPLY");
                break;
            case R.id.copy:
                action = ACTION_COPY;
                StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_COPY");
                break;
            case R.id.delete:
                // Unlike reply, copy and report, delete records no tracking event.
                action = ACTION_DELETE;

                break;
            case R.id.report:
                action = ACTION_REPORT;
                StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_REPORT");
                break;
            // Cancel dismisses without notifying the listener.
            case R.id.cancel:
                StatUtil.trackEvent(getContext(), "EVENT_CLICK_OBDEDEX_COMMENT_CANCEL");
                dismiss();
                return;
        }
        // The listener receives the dialog and the action code. The fragment dismisses itself
        // right after in every case, so the listener does not need to close it.
        if (optionClickListener != null && action > 0) {
            optionClickListener.onClick(getDialog(), action);
        }
        dismiss();
    }

    public void setOptionClickListener(DialogInterface.OnClickListener optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public SimpleCommentBean getComment() {
        return comment;
    }
}
