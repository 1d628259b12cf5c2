/*
 * Shows the comment-count header; the count is whatever the row's data holds, turned into text by
 * string concatenation.
 */
package com.obdedex.com.sharepreview.comment.holder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.comment.CommentItem;

public class CommentHeaderHolder extends BaseHolder {

    private FrameLayout container;
    private TextView countView;

    public CommentHeaderHolder(View itemView) {
        super(itemView);

        container = (FrameLayout) itemView.findViewById(R.id.fl_comment_header);
        countView = (TextView) itemView.findViewById(R.id.tv_comment_count);
    }


    @Override
    public void bind(Context context, int position, CommentItem comment) {
        super.bind(context, position, comment);

        // Concatenation uses the data object's string form, so a data value of 12 shows
        // "全部评论(12)".
        countView.setText("全部评论(" + comment.data + ")");
    }
}
