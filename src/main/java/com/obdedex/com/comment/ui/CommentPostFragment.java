/*
 * Bottom-sheet editor for writing a new comment or a reply. When a parent comment is set,
 * resetEditorIndent shows "@nickname" in a separate label and indents the editor's first line by
 * that label's width. A text watcher keeps a counter against MAX_LENGTH and enables send only from
 * a measured length of 2 upward. send packs the URL-encoded text, the parent id and the current
 * user id into a CommentModel, hands it to OnSendClickListener and dismisses; the fragment itself
 * posts nothing.
 */
package com.obdedex.com.comment.ui;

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
import com.obdedex.com.api.Api;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.util.TextLengthFilter;
import com.obdedex.com.util.ViewUtil;
import com.obdedex.com.util.log.Lg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 发布评论
 */

public class CommentPostFragment extends BaseDialogFragment {
    /**
     * Limit given to TextLengthFilter on input and shown as the counter's denominator, e.g.
     * "12/140".
     */
    public static final int MAX_LENGTH = 140;
    private EditText mContentEdit;
    private View mBtnSend;
    private TextView mTextCounter;
    private CommentModel mParentComment;
    private TextView mParentNickView;
    private OnSendClickListener mOnSendClickListener;

    /**
     * Simulated tap on the editor, posted shortly after the view is created; onDestroyView removes
     * it so it never runs against a destroyed view.
     */
    private Runnable mShowKeyBoardAction = new Runnable() {
        @Override
        public void run() {
            ViewUtil.mockClick(mContentEdit);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comment_post,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentEdit = (EditText) view.findViewById(R.id.content_edit);
        // Restores draft text saved in onSaveInstanceState; this runs before the text watcher is
        // attached, so it does not trigger the watcher.
        if (savedInstanceState != null){
            mContentEdit.setText(savedInstanceState.getString("content"));
        }
        mTextCounter = (TextView) view.findViewById(R.id.textCounter);
        mParentNickView = (TextView) view.findViewById(R.id.parentNickName);
        mParentNickView.setVisibility(View.INVISIBLE);

        mContentEdit.setFilters(new InputFilter[]{new TextLengthFilter(MAX_LENGTH){
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                return super.filter(source, start, end, dest, dstart, dend);
            }
        }});
        mContentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counted with TextLengthFilter.length rather than the editor's own char count.
                int len = (int)TextLengthFilter.length(mContentEdit.getText());

                mTextCounter.setText(len + "/" + MAX_LENGTH);

                // Below 2 the send button is disabled and dimmed to 0.6 alpha, so one character
                // keeps it off and two turn it on.
                if (len < 2){
                    mBtnSend.setAlpha(0.6f);
                    mBtnSend.setEnabled(false);
                }else {
                    mBtnSend.setAlpha(1f);
                    mBtnSend.setEnabled(true);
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

        // Assigned after the watcher is added; the watcher's first run comes from the clear in
        // resetEditorIndent, by which point this field is set.
        mBtnSend = view.findViewById(R.id.btn_ok);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });

        resetEditorIndent();

        mContentEdit.postDelayed(mShowKeyBoardAction,100);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mContentEdit != null){
            // Empty text is not saved, so the restore sees null and setText shows nothing.
            if (mContentEdit.length() > 0) {
                String text = mContentEdit.getText().toString();
                outState.putString("content", text);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mContentEdit != null){
            mContentEdit.removeCallbacks(mShowKeyBoardAction);
        }
        super.onDestroyView();
    }

    public void resetEditorIndent(){
        // Before onViewCreated the views are null, so setParentComment only stores the parent and
        // onViewCreated applies it later.
        if (mParentNickView == null){
            return;
        }
        Editable editable = mContentEdit.getText();
        // Wipes both the text and its spans, so switching parent starts from an empty editor.
        editable.clear();
        editable.clearSpans();
        if (mParentComment == null){
            mParentNickView.setVisibility(View.INVISIBLE);
            mParentNickView.setText("");
            mContentEdit.setHint(R.string.text_comment_content_hint);
        }else {
            mParentNickView.setVisibility(View.VISIBLE);
            mParentNickView.setText(String.format("@%s",mParentComment.getNickname()));
            mContentEdit.setHint("");
        }

        // 首行缩进出父评论昵称的宽度
        Editable.Factory factory = new Editable.Factory(){
            @Override
            public Editable newEditable(CharSequence source) {
                float pad = 0;
                if (mParentComment != null){
                    // The indent equals the label's text width plus its right padding: "@Ann"
                    // measuring 40 px with 8 px of padding gives a 48 px first-line indent, while
                    // continuation lines get 0.
                    pad = mParentNickView.getPaint().measureText(mParentNickView.getText().toString()) + mParentNickView.getPaddingRight();
                }
                Lg.d("CommentPostFragment","resetEditorIntent$newEditable:width=" + pad);
                LeadingMarginSpan indent = new LeadingMarginSpan.Standard((int)pad,0);
                Editable mEditable = super.newEditable(source);
                mEditable.setSpan(indent,0,source.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                return mEditable;
            }
        };
        // The factory shapes editables created by later setText calls on the editor, each getting
        // the indent span over its whole text.
        mContentEdit.setEditableFactory(factory);
    }

    private void send(){

        // Without a listener nothing is built and the text is kept; the dialog is dismissed either
        // way.
        if (mOnSendClickListener != null) {
            CommentModel model = new CommentModel();
            if (mParentComment != null) {
                model.setParentId(mParentComment.getId());
                model.setParentNickname(mParentComment.getNickname());
            }
            try {
                // Encoded so that getDecodedContent can reverse it; spaces become '+', so "a b" is
                // sent as "a+b".
                model.setContent(URLEncoder.encode(getContent(),"UTF-8"));
            }catch (UnsupportedEncodingException e){
                model.setContent(getContent());
            }
            model.setUid(Api.getUserService().getUid());
            mOnSendClickListener.onSendClick(model);
            // Cleared after the hand-off, so a saved-state restore will not bring the sent text
            // back.
            mContentEdit.getText().clear();
        }
        dismiss();
    }

    public String getContent(){
        return mContentEdit == null ? null : mContentEdit.getText().toString();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BottomCardDialog(getContext());
    }

    public void setOnSendClickListener(OnSendClickListener onSendClickListener) {
        mOnSendClickListener = onSendClickListener;
    }

    public interface OnSendClickListener{
        void onSendClick(CommentModel model);
    }

    /**
     * 设置父评论
     * @param parentComment
     */
    public void setParentComment(CommentModel parentComment) {
        mParentComment = parentComment;
        resetEditorIndent();
    }
}
