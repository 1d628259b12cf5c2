/*
 * Sets a section title with the item count. Type 2 uses the hot-comments string, type 4 uses the
 * all-comments string, and any other type leaves the previous text.
 */
package com.obdedex.com.comment.adapter.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItemData;

public class SectionHeaderViewHolder extends ItemViewHolder {
    TextView mTextView;
    public SectionHeaderViewHolder(View itemView) {
        super(itemView);
        mTextView = (TextView) findViewById(R.id.text);
    }

    @Override
    public void setupData(CommentItemData data, Context context) {
        super.setupData(data, context);
        if (data.type == 2) {
            // The count is joined into a String before formatting, so the resource's placeholder
            // receives text, not an int.
            mTextView.setText(context.getString(R.string.text_hot_comment, ""+data.number));
        } else if(data.type == 4){
            mTextView.setText(context.getString(R.string.text_all_comment, ""+data.number));
        }
    }
}
