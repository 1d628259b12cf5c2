/*
 * Shows the load-more footer in a state chosen by data.number. It switches among a progress bar,
 * an error or show-more text, and a no-more-data view.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItemData;

public class LoadNextViewHolder extends ItemViewHolder {

    private ProgressBar mProgressBar;
    private TextView mTextView;
    private View mNoMoreDataView;
    private View mNormalView;

    public LoadNextViewHolder(View itemView) {
        super(itemView);
        mProgressBar = (ProgressBar) findViewById(R.id.view_loading);
        mTextView = (TextView) findViewById(R.id.text);
        mNoMoreDataView = findViewById(R.id.view_no_more_data);
        mNormalView = findViewById(R.id.view_normal);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);
        // Number 1 is loading, with only the progress bar shown. Numbers other than 1, 2 and 3
        // change nothing, so the views keep the state from the previous binding.
        if (data.number == 1) {
            mProgressBar.setVisibility(View.VISIBLE);
            mNoMoreDataView.setVisibility(View.GONE);
            mNormalView.setVisibility(View.GONE);
        } else if (data.number == 2) {
            mProgressBar.setVisibility(View.GONE);
            mNoMoreDataView.setVisibility(View.GONE);
            mNormalView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.VISIBLE);
            mTextView.setText(R.string.text_load_more_error);
        } else if (data.number == 3) {
            mProgressBar.setVisibility(View.GONE);
            // With number 3, a width of 0 shows the no-more-data view; any other width offers the
            // show-next text.
            if (data.width == 0) {
                mNoMoreDataView.setVisibility(View.VISIBLE);
                mNormalView.setVisibility(View.GONE);
            } else {
                mNoMoreDataView.setVisibility(View.GONE);
                mNormalView.setVisibility(View.VISIBLE);
                // 显示更多评论
                mTextView.setText(R.string.text_comments_show_next);
                mTextView.setVisibility(View.VISIBLE);
            }

        }

    }
}
