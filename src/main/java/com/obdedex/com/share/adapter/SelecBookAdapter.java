/*
 * Lists the user's books so one can be picked for a project, marking the picked one with a check
 * icon. The constructor loads the books from BookManager and preselects the book whose id equals
 * the project's book id. setSelected and refresh change the state and redraw the list. getView
 * reuses rows through a ViewHolder stored in the view's tag. Every bound view is set in both
 * branches so a recycled row never keeps another book's title, icon or flags.
 */
package com.obdedex.com.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;

import java.util.List;

public class SelecBookAdapter extends BaseAdapter {
	private List<Book> mBooks;
	private Context mContext;
	private Book mSelected;
	ProjectModel mProjectModel;

	public SelecBookAdapter(Context context,ProjectModel projectModel) {
        mProjectModel=projectModel;
		// listBooks() must not return null here, because initBook reads its size right away.
		mBooks=BookManager.listBooks();
		mContext = context;
        initBook();
	}

    /**
     * If several books share the project's book id, the last one wins; if none matches, mSelected
     * stays null and no row shows a check.
     */
    private void initBook(){
        for (int i=0;i<mBooks.size();i++){
            if (mBooks.get(i).getBookId() == mProjectModel.getBookId()){
                mSelected=mBooks.get(i);
            }
        }
    }

	/**
	 * Reloads the list but keeps the current mSelected; its check shows again only if a reloaded
	 * book equals it.
	 */
	public void refresh() {
		mBooks=BookManager.listBooks();
		notifyDataSetChanged();
	}
	
	public void setSelected(Book book){
		mSelected = book;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of throwing.
		return mBooks == null ? 0 : mBooks.size();
	}

	@Override
	public Book getItem(int position) {
		return mBooks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when refresh reorders the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.pre_book_select_item, parent, false);
			
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.text_title);
			holder.mImageView = (ImageView) convertView.findViewById(R.id.avatarImage);
			holder.mLock = (ImageView)convertView.findViewById(R.id.image_lock);
			holder.mFriendLock = (ImageView)convertView.findViewById(R.id.image_friend);
			holder.mCheck = (ImageView)convertView.findViewById(R.id.image_check);
			holder.mDefault = (ImageView)convertView.findViewById(R.id.text_default);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mBooks != null){
			Book data = mBooks.get(position);
			if(data != null){
				if(data.getTitle() != null){
					holder.mTextView.setText(data.getTitle());
				}else{
					// Cleared explicitly so a recycled row does not keep the previous book's
					// title.
					holder.mTextView.setText("");
				}
				if(data.getIsDefault() == 1){
					holder.mDefault.setVisibility(View.VISIBLE);
				}else{
					holder.mDefault.setVisibility(View.GONE);
				}
				if(!TextUtils.isEmpty(data.getCover())){
					// Requests a square thumbnail sized to the image view's layout width, e.g.
					// width 120 gives getThumbUrl(cover, 120, 120, 120).
					int imageSize = holder.mImageView.getLayoutParams().width;
					ImageLoaderManager
							.getImageLoader(mContext)
							.loadImage(OssImageProcessUtil.getThumbUrl(data.getCover(), imageSize, imageSize, imageSize),
									holder.mImageView);
				}else{
					// Books without a cover show the p8_dot drawable, which also replaces any
					// image left from recycling.
					holder.mImageView.setImageResource(R.drawable.p8_dot);
				}
				// Privacy 0 shows the lock icon and 1 shows the friend icon; any other value shows
				// neither.
				if(data.getPrivacy() == 0){
					holder.mLock.setVisibility(View.VISIBLE);
				}else{
					holder.mLock.setVisibility(View.GONE);
				}
				if(data.getPrivacy() == 1){
					holder.mFriendLock.setVisibility(View.VISIBLE);
				}else{
					holder.mFriendLock.setVisibility(View.GONE);
				}
				// Selection is compared with Book.equals, so a reloaded book can still match the
				// stored selection.
				if(data.equals(mSelected)){
					holder.mCheck.setVisibility(View.VISIBLE);
				}else{
					holder.mCheck.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;
	}

	public static class ViewHolder {
		TextView mTextView;
		ImageView mImageView;
		ImageView mLock;
		ImageView mFriendLock;
		public ImageView mCheck;
		ImageView mDefault;
	}

}
