/*
 * RecyclerView adapter for choosing members to remove. The base adapter holds the BookMember list
 * and the selection. createViewHolder inflates a row, and bindItem hands each item and its
 * position to the holder, which shows a selected or unselected icon, the avatar, the nickname and
 * a split line.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class RemoveMemberAdapter extends BaseRecyclerAdapter<BookMember>{

    public RemoveMemberAdapter(Context context) {
        super(context);
    }

    /**
     * Inflated against parent without attaching, so the row gets the parent's layout params while
     * RecyclerView does the attaching itself.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_remove_member, parent, false);
        return new RemoveMemberAdapter.ViewHolder(view);
    }

    @Override
    protected void bindItem(BookMember item, RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).bind(item, position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_member_select)
        ImageView mSelect;
        @BindView(R.id.iv_member_avatar)
        ImageView mAvatar;
        @BindView(R.id.tv_member_name)
        TextView mName;
        @BindView(R.id.v_member_split_line)
        View mSplitLine;

        private ImageLoader.LoadOptions imageOptions;

        public ViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields; they stay null until this runs, so it must come before
            // any use in bind.
            ButterKnife.bind(this, itemView);
            // Built once per holder and reused by every bind.
            imageOptions = new ImageLoader.LoadOptions();
            imageOptions.cornerRadius = -1;
        }

        /**
         * With five members, positions 0 to 3 show the split line and position 4 hides it; the
         * check uses getDataCount from the base adapter.
         */
        public void bind(BookMember member, int position) {
            mSelect.setImageResource(isSelected(member) ? R.drawable.ic_remove_member_selected : R.drawable.ic_remove_member_unselect);
            ImageLoaderFactory.get(context).display(member.getThumb(), mAvatar, imageOptions);
            mName.setText(member.getNickname());
            // the last row has no split line
            mSplitLine.setVisibility(position >= getDataCount() - 1 ? View.GONE : View.VISIBLE);
        }
    }
}
