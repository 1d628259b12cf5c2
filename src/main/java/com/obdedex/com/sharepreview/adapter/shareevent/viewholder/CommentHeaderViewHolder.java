/*
 * Header row above the comment list that shows the total count taken from the row's content;
 * content 12 displays "全部评论(12)", meaning "all comments (12)".
 */
package com.obdedex.com.sharepreview.adapter.shareevent.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.sharepreview.adapter.shareevent.ShareEventData;

public class CommentHeaderViewHolder extends ShareEventItemViewHolder {
    private FrameLayout headerLayout;
    private TextView countView;

    public CommentHeaderViewHolder(@NonNull View itemView) {
        super(itemView);
        headerLayout = itemView.findViewById(R.id.fl_comment_header);
        countView = itemView.findViewById(R.id.tv_comment_count);
    }

    @Override
    public void bind(Context context, int position, ShareEventData shareEventData) {
        super.bind(context, position, shareEventData);
        // The content goes through string concatenation, so any type prints, and a null prints as
        // "null".
        countView.setText("全部评论(" + shareEventData.content + ")");
    }
}
