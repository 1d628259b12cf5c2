/*
 * Shows the row for earlier comments. Number 1 shows the progress view with loading text; any
 * other number hides the progress view and shows the show-previous text.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItemData;

public class LoadPrevViewHolder extends ItemViewHolder {
    View progressView;
    TextView mTextView;
    public LoadPrevViewHolder(View itemView) {
        super(itemView);
        // Looks the progress view up directly on the root, which gives the same result as the base
        // helper.
        progressView = itemView.findViewById(R.id.progress);
        mTextView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);
        if (data.number == 1) {
            progressView.setVisibility(View.VISIBLE);
            mTextView.setText(R.string.text_loading);
        } else {
            progressView.setVisibility(View.GONE);
            mTextView.setText(R.string.text_comments_show_prev);
        }
    }
}
