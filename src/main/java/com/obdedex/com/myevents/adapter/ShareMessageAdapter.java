/*
 * Adapter for a sticky-header list of share messages. It keeps the list passed to the constructor
 * by reference, so later changes to that list appear after notifyDataSetChanged. Rows and headers
 * each reuse a holder stored in the view's tag. Rows show the avatar, name, content and time, and
 * open the sender's trends page in a web view when the avatar is tapped. The header library groups
 * consecutive rows by getHeaderId and asks getHeaderView for each group's header, which is labeled
 * from the message at the position it is given.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.util.TimeUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import java.util.Calendar;
import java.util.List;

public class ShareMessageAdapter extends BaseAdapter implements StickyListHeadersAdapter{

    private Context context;
    private List<ShareMessageModel> messages;

    public ShareMessageAdapter(Context context, List<ShareMessageModel> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * The header text comes from the time of the message at the position the library passes in.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_share_message_header, parent, false);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        holder.bind(messages.get(position));
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // messages of the same month and day share one header
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(messages.get(position).getTime());
        // Calendar.MONTH is zero-based, so 5 March gives 2 * 100 + 5 = 205. Days never reach 100,
        // so different months cannot collide, and the device's default time zone decides which day
        // a time falls on.
        int headerId = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        return headerId;
    }

    @Override
    public int getCount() {
        // A null list yields no rows instead of failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_share_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is passed so bind can recognize the last row.
        holder.bind(messages.get(position), position);
        return convertView;
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_message_avatar)
        ImageView mAvatar;
        @BindView(R.id.tv_message_name)
        TextView mName;
        @BindView(R.id.tv_message_content)
        TextView mContent;
        @BindView(R.id.tv_message_time)
        TextView mTime;

        private ImageLoader.LoadOptions imageOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.cornerRadius = -1;
        }

        public void bind(ShareMessageModel model, int position) {
            ImageLoaderFactory.get(context).display(model.getThumb(), mAvatar, imageOptions);
            // The model rides on the avatar's tag so onViewClick can find which message was
            // tapped.
            mAvatar.setTag(model);
            mName.setText(model.getName());
            mContent.setText(model.getContent());
            mTime.setText(TimeUtils.formatShortDateTime(model.getTime()));

            // With ten messages, only position 9 gets 15 dp of left padding and 20 dp of bottom
            // padding, converted to pixels by DensityUtil.
            if (position >= messages.size() - 1) {
                itemView.setPadding(DensityUtil.dpToPx(15), 0, 0, DensityUtil.dpToPx(20));
            }
        }

        /**
         * Reached through the debounced listener the binding class puts on the avatar; the model
         * comes from the tag set in bind.
         */
        @OnClick({R.id.iv_message_avatar})
        public void onViewClick(View v) {
            if (v.getId() == R.id.iv_message_avatar) {
                ShareMessageModel model = (ShareMessageModel) v.getTag();
                WebHelper.openWebView(context, "", "trends/%s", ""+model.getUid());
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_share_message_header_time)
        TextView mHeaderTime;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Headers show a date from TimeUtils.formatFriendlyDate, while rows use
         * formatShortDateTime.
         */
        public void bind(ShareMessageModel model) {
            mHeaderTime.setText(TimeUtils.formatFriendlyDate(model.getTime()));
        }
    }

}
