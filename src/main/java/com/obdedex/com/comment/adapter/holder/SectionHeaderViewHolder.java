/*
 * Sets a section header's text by item.type. Type 2 uses the hot-comment string and type 4 the
 * all-comment string, each given item.status as text.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItem;

/**
 * 首张作品评论界面
 */
public class SectionHeaderViewHolder extends BaseViewHolder {
    TextView textView;
    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        textView  = (TextView) findView(R.id.text);
    }

    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        // Any other type leaves the text as it was.
        if(item.type == 2){
            textView.setText(context.getString(R.string.text_hot_comment, ""+item.status));
        }else if(item.type == 4){
            textView.setText(context.getString(R.string.text_all_comment, ""+item.status));
        }
    }
}
