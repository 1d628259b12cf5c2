/*
 * Adapter for choosing a book to share: each row shows a resized, rounded cover, a title and a
 * check mark when the book is selected. createViewHolder inflates the row layout, and bindItem
 * hands each item to the holder's bind, which reads the adapter's data count and selection state.
 * The last row shows a fixed label instead of its book title.
 */
package com.obdedex.com.myevents.sharebook.ui.adapter;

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
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.image.ImageLoader;

import java.util.Locale;

/**
 * 选择分享手帐 adapter
 */

public class ChooseShareBookAdapter extends BaseRecyclerAdapter<Book> {

    public ChooseShareBookAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params are resolved.
        View view = LayoutInflater.from(context).inflate(R.layout.item_choose_share_book, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindItem(Book item, RecyclerView.ViewHolder viewHolder, int position) {
        ((ViewHolder) viewHolder).bind(item, position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.iv_book_avatar)
        ImageView mAvatar;
        @BindView(R.id.tv_book_title)
        TextView mTitle;
        @BindView(R.id.iv_book_select)
        ImageView mSelect;

        /**
         * Cover edge length in pixels, computed once per holder from 50dp.
         */
        private int itemSize;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemSize = DensityUtil.dpToPx(50.0f);
        }

        public void bind(Book item, int position) {
            // 按条目大小缩放、裁剪并加圆角
            String coverUrl = item.getCover() + String.format(Locale.ENGLISH,
                    "?x-oss-process=image/resize,w_%d/crop,h_%d/rounded-corners,r_%d",
                    itemSize, itemSize, (int) (itemSize * .16f));
            ImageLoader.getInstance(context).display(coverUrl, mAvatar);
            // The item in the last position is labelled with a fixed "new shared book" text
            // instead of its own title.
            mTitle.setText(position == getDataCount() - 1 ? "新建共享手帐本" : item.getTitle());
            // GONE rather than INVISIBLE, so an unselected row takes no space for the mark.
            mSelect.setVisibility(isSelected(item) ? View.VISIBLE : View.GONE);
        }
    }
}
