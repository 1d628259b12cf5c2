/*
 * Shows the load-previous row. Status 1 shows the progress view with loading text; any other
 * status hides it and shows the prompt for earlier comments.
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
public class LoadPrevViewHolder extends BaseViewHolder {
    TextView textView;
    View progressView;

    public LoadPrevViewHolder(View itemView) {
        super(itemView);
        progressView = itemView.findViewById(R.id.progress);
        textView = (TextView) findView(R.id.text);
    }

    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        // The adapter rebinds right after calling its listener, so a status changed to 1 there
        // shows at once.
        if(item.status == 1){
            progressView.setVisibility(View.VISIBLE);
            textView.setText(R.string.text_loading);
        }else{
            progressView.setVisibility(View.GONE);
            textView.setText(R.string.text_comments_show_prev);
        }
    }
}
