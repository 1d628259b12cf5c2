/*
 * Provides a bottom-card editor for writing a top-level comment or a reply, which packages the
 * text into a ChildCommentBean and hands it to a CommentSubmitListener. The caller sets the reply
 * target with setParentComment and, optionally, setParentChild. Each setter and onViewCreated
 * calls resetEditor, which clears the text, picks the hint and installs an Editable.Factory that
 * indents the first line when replying. A TextWatcher keeps a weighted-length counter up to date
 * and enables submit only when that length is at least 1. The keyboard is shown 100 ms after the
 * view is built.
 */
package com.obdedex.com.sharepreview.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.LeadingMarginSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.LengthInputFilter;
import com.obdedex.com.util.LogHelper;

public class CommentPostFragment extends FullScreenDialogFragment {
    /**
     * This limit is enforced by LengthInputFilter and shown as the counter's denominator, e.g.
     * "12/140". Because the count uses LengthInputFilter's weighted length, it can differ from the
     * plain character count.
     */
    public static final int MAX_LENGTH = 140;
    private EditText contentEdit;
    private TextView counterView;
    private View submitButton;
    private TextView parentNickView;
    /**
     * A non-null parentComment makes the post a reply. A parentChild in addition aims the reply at
     * an entry inside that comment's thread.
     */
    private CommentBean parentComment;
    private ChildCommentBean parentChild;
    private CommentSubmitListener commentListener;

    public CommentPostFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_post, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentEdit = (EditText) view.findViewById(R.id.content_edit);
        if (savedInstanceState != null) {
            contentEdit.setText(savedInstanceState.getString("content"));
        }

        counterView = (TextView) view.findViewById(R.id.textCounter);
        parentNickView = (TextView) view.findViewById(R.id.parentNickName);
        parentNickView.setVisibility(View.GONE);
        // Caps input at MAX_LENGTH as LengthInputFilter measures it; the override only delegates
        // to super.
        contentEdit.setFilters(new InputFilter[]{new LengthInputFilter(MAX_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the length from the whole current text instead of the change
                // arguments, so typing, pasting and deleting are all counted the same way. The
                // weighted length is cast to int before it is displayed and checked.
                int len = (int) LengthInputFilter.getWeightedLength(contentEdit.getText());
                counterView.setText(len + "/" + MAX_LENGTH);
                // A length below 1, as with empty text, dims the button to 60% alpha and disables
                // it.
                if (len < 1) {
                    submitButton.setAlpha(0.6f);
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setAlpha(1f);
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitButton = view.findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        resetEditor();
        // Runs keyboardTask 100 ms later. onDestroyView removes it if it is still pending.
        contentEdit.postDelayed(keyboardTask, 100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty text is saved, so for an empty editor the "content" key is absent.
        if (contentEdit != null && contentEdit.length() > 0) {
            outState.putString("content", contentEdit.getText().toString());
        }
    }

    @Override
    public void onDestroyView() {
        if (contentEdit != null) {
            // Keeps the delayed keyboard task from running after the view is gone.
            contentEdit.removeCallbacks(keyboardTask);
        }
        super.onDestroyView();
    }

    public void resetEditor() {
        // parentNickView is assigned only in onViewCreated, so calls from the setters before that
        // point do nothing. onViewCreated calls this method again once the views exist.
        if (parentNickView == null) {
            return;
        }
        Editable editable = contentEdit.getText();
        // Clears the spans as well as the text, so a leading-margin span left from an earlier
        // target doesn't carry over.
        editable.clear();
        editable.clearSpans();
        if (parentComment == null) {
            parentNickView.setVisibility(View.GONE);
            contentEdit.setHint(R.string.text_comment_content_hint);
        } else {
            // 回复
            parentNickView.setVisibility(View.GONE);
            contentEdit.setHint("");
        }

        // Indents the first line by the width of the parent nickname label when replying.
        Editable.Factory factory = new Editable.Factory() {
            @Override
            public Editable newEditable(CharSequence source) {
                // Evaluated at each newEditable call, so it uses parentComment and the label text
                // as they are at that moment. The width is the label's measured text width plus
                // its right padding, cast to int for the span, and 0 for a top-level comment.
                float width;
                if (parentComment == null) {
                    width = 0;
                } else {
                    width = parentNickView.getPaint().measureText(parentNickView.getText().toString()) +
                            parentNickView.getPaddingRight();
                }
                LogHelper.Logger.d("CommentPostFragment", "resetEditorIntent$newEditable:width=" + width);
                LeadingMarginSpan.Standard swl = new LeadingMarginSpan.Standard((int) width, 0);
                Editable editable = super.newEditable(source);
                // The span covers the whole initial text. With INCLUSIVE_EXCLUSIVE, text inserted
                // at its start joins the span but text appended at its end does not.
                editable.setSpan(swl, 0, source.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                return editable;
            }
        };
        // The factory applies to text the EditText receives from later setText calls, not to text
        // already present.
        contentEdit.setEditableFactory(factory);
    }

    private void submit() {
        // Without a listener nothing is built or sent, but the dialog still dismisses.
        if (commentListener != null) {
            ChildCommentBean childCommentBean = new ChildCommentBean();
            // A reply always takes pid from the top-level comment. Replying to the comment itself
            // targets that comment's nickname, uid and id. Replying to a child targets the
            // child's, so revertId points at the exact entry being answered. With no
            // parentComment, none of these fields are set.
            if (parentComment != null) {
                if (parentChild == null) {
                    childCommentBean.setPid(parentComment.getId());
                    childCommentBean.setTargetName(parentComment.getNickname());
                    childCommentBean.setTargetUid(parentComment.getUid() + "");
                    childCommentBean.setRevertId(parentComment.getId());
                } else {
                    childCommentBean.setPid(parentComment.getId());
                    childCommentBean.setTargetName(parentChild.getNickname());
                    childCommentBean.setTargetUid(parentChild.getUid() + "");
                    childCommentBean.setRevertId(parentChild.getId());
                }
            }
            try {
                childCommentBean.setContent(getContent());
            } catch (Exception e) {
                childCommentBean.setContent(getContent());
            }
            // The author uid comes from the current session, not from either parent.
            childCommentBean.setUid(ApiManager.getUserSession().getUid());
            commentListener.onSubmit(childCommentBean);
            // Empties the editor after the hand-off, so a later onSaveInstanceState stores no
            // content.
            contentEdit.getText().clear();
        }
        dismiss();
    }

    public String getContent() {
        // Returns null before the view has been created.
        if (contentEdit == null) return null;
        return contentEdit.getText().toString();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomCardDialog(getContext());
    }

    /**
     * A single Runnable per fragment, so the same instance that is posted in onViewCreated can be
     * removed in onDestroyView.
     */
    private Runnable keyboardTask = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(contentEdit);
        }
    };

    public void setCommentListener(CommentSubmitListener commentListener) {
        this.commentListener = commentListener;
    }

    public interface CommentSubmitListener {
        void onSubmit(ChildCommentBean bean);
    }

    /**
     * Once the view exists, this resets the editor and drops any text already typed.
     */
    public void setParentComment(CommentBean parentComment) {
        this.parentComment = parentComment;
        resetEditor();
    }

    /**
     * Takes effect only together with a non-null parentComment, since submit reads it only inside
     * that branch.
     */
    public void setParentChild(ChildCommentBean parentChild) {
        this.parentChild = parentChild;
        resetEditor();
    }
}
