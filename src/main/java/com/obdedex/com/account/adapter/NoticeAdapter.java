/*
 * A RecyclerView adapter for NoticeModel items. bindItem passes each item to
 * NoticeViewHolder.bind, which shows the title and a relative creation time. The holder also keeps
 * the bound notice, so that its onClick can pass it to NoticeUtil.handleNotice along with the
 * view's context.
 */
package com.obdedex.com.account.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.TimeUtils;

public class NoticeAdapter extends BaseRecyclerAdapter<NoticeModel> {

    public NoticeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        NoticeViewHolder holder = new NoticeViewHolder(inflater.inflate(R.layout.view_notice_list_item, parent, false));
        return holder;
    }

    @Override
    protected void bindItem(NoticeModel item, RecyclerView.ViewHolder holder, int position) {
        // Only NoticeViewHolder instances are bound. Any other holder type is left as it is.
        if (holder instanceof NoticeViewHolder) {
            ((NoticeViewHolder) holder).bind(item);
        }
    }




    public static class NoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView titleText;
        TextView timeText;
        /**
         * The notice most recently bound to this holder; onClick reads it and does nothing while
         * it is null.
         */
        private NoticeModel notice;

        public NoticeViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
        }

        public void bind(NoticeModel item) {
            notice = item;
            titleText.setText(item.getTitle());

            // The creation time is parsed and then formatted as relative text. The time view is
            // written only when the value is non-empty.
            if (!TextUtils.isEmpty(item.getCreateTime())) {
                item.getCreateTime();
                String dateString = TimeUtils.formatRelativeTime(TimeUtils.parseDateTime(item.getCreateTime()));
                timeText.setText(dateString);
            }
        }

        @Override
        public void onClick(View v) {
            if (notice != null) {
                NoticeUtil.handleNotice(v.getContext(), notice);
            }
        }
    }

}
