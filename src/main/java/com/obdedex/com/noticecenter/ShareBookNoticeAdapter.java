/*
 * Turns a list of ShareMessageModel entries into ListView rows. getView inflates a row only when
 * no recycled view is offered, keeps a ViewHolder as the view's tag, and rebinds it for each
 * position. The holder fills in the sender's avatar, name, message text and a time label, and
 * hides the divider under the last row.
 */
package com.obdedex.com.noticecenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.util.TimeUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class ShareBookNoticeAdapter extends BaseListAdapter<ShareMessageModel> {

    public ShareBookNoticeAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its holder as the tag, so inflation and view lookup
        // happen once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_share_book_notice, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.bind(position);
        return convertView;
    }

    /**
     * An inner, non-static class, so bind can reach the outer adapter's getItem, getCount and
     * getContext2.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView( R.id.iv_user_avatar)
        ImageView mAvatar;

        @BindView( R.id.iv_user_name)
        TextView mName;

        @BindView( R.id.text_detail)
        TextView mDetail;

        @BindView( R.id.tv_notice_time)
        TextView mTime;

        @BindView( R.id.iv_image)
        ImageView mImage;

        @BindView( R.id.v_notice_split_line)
        View mSplitLine;

        /**
         * One options object per holder, reused for every avatar this holder shows.
         */
        private ImageLoader.LoadOptions imageOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.cornerRadius = -1;
        }

        public void bind(int position) {
            ShareMessageModel message = getItem(position);
            ImageLoaderFactory.get(getContext2()).display(message.getThumb(), mAvatar, imageOptions);

            mName.setText(message.getName());
            mDetail.setText(message.getContent());

            // When the day label equals the localized just-now text, it is shown alone; any other
            // label gets the hour and minute appended after a space.
            String date = TimeUtils.formatDayLabel(message.getTime(), true);
            if (getContext2().getString(R.string.text_time_just_now).equals(date)){
                mTime.setText(date);
            } else {
                mTime.setText(date + " " + TimeUtils.formatHourMinute(message.getTime()));
            }


            // Only the last row drops its divider: with 5 notices, rows 0 to 3 show it and row 4
            // hides it.
            mSplitLine.setVisibility(position < getCount()-1 ? View.VISIBLE:View.GONE);
        }
    }
}
