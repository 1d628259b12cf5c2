/*
 * Shows the load-next row in a state picked by item.status. Status 1 shows only the progress bar
 * and status 2 shows the error text. Status 3 shows the no-more-data view when item.size is 0,
 * otherwise the prompt for the next comments.
 */
package com.obdedex.com.comment.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.comment.adapter.CommentItem;

/**
 * 首张作品评论界面
 */
public class LoadNextViewHolder extends BaseViewHolder {
    private ProgressBar loadingView;
    private TextView textView;
    private View noMoreDataView;
    private View normalView;

    public LoadNextViewHolder(View itemView) {
        super(itemView);
        loadingView = (ProgressBar) findView(R.id.view_loading);
        textView = (TextView) findView(R.id.text);
        noMoreDataView = findView(R.id.view_no_more_data);
        normalView = findView(R.id.view_normal);
    }

    @Override
    public void bind(CommentItem item, Context context) {
        super.bind(item, context);
        // A status outside 1 to 3 changes no view, so the row keeps whatever the layout or an
        // earlier bind left.
        if(item.status == 1){
            loadingView.setVisibility(View.VISIBLE);
            noMoreDataView.setVisibility(View.GONE);
            normalView.setVisibility(View.GONE);
        }else if(item.status == 2){
            // 加载失败
            loadingView.setVisibility(View.GONE);
            noMoreDataView.setVisibility(View.GONE);
            normalView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.text_load_more_error);
        }else if(item.status == 3){
            loadingView.setVisibility(View.GONE);
            // Example: status 3 with size 0 shows the no-more-data view, while status 3 with size
            // 8 shows the prompt text.
            if(item.size == 0){
                noMoreDataView.setVisibility(View.VISIBLE);
                normalView.setVisibility(View.GONE);
            }else{
                noMoreDataView.setVisibility(View.GONE);
                normalView.setVisibility(View.VISIBLE);
                textView.setText(R.string.text_comments_show_next);
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
}
