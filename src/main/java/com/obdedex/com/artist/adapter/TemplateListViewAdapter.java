/*
 * Lists ArtistHomeModel groups, each as a row with a title, a "load more" link and a nested
 * MyGridView bound to a new TemplateGridViewAdapter for that group. Clicking a template in any
 * nested grid logs a stat event tagged with the template's status and opens StoreDetailActivity
 * for that template's position in its group. Clicking "load more" hands the row's group to the
 * OnMoreClickListener.
 */
package com.obdedex.com.artist.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.MyGridView;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

public class TemplateListViewAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Replaced in the constructor by the caller's list, kept by reference and possibly null;
	 * getCount and getItem check for null.
	 */
	private List<ArtistHomeModel> mList = new ArrayList<>();
	private Activity mContext;

	protected LayoutInflater mLayoutInflater;
	private OnMoreClickListener mOnMoreClickListener;


	/**
	 * One listener shared by all nested grids; it finds the group through the clicked grid's own
	 * adapter, not through the outer list position.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TemplateGridViewAdapter adapter = (TemplateGridViewAdapter) parent.getAdapter();
			StoreDetailModel model = adapter.getItem(position);
			String cateName = null;
			int status = model.getStatus();
			// Statuses 0, 1 and 2 map to draft, in-review and on-sale; any other status logs a
			// null category.
			if(0 == status) {
				cateName = "draft";
			} else if(1 == status) {
				cateName = "in-review";
			} else if(2 == status) {
				cateName = "on-sale";
			}
			StatUtil.onEvent(null, "EVENT_CLIKE_ME_ARTIST_HOMEPAGE_TEMPLATE", "cate", cateName);
			// The position is the index inside the group's grid, and the whole group is passed so
			// the detail screen can use its list.
			StoreDetailActivity.startArtistDetail(mContext, position, adapter.getArtistHomeModel(), "artist-homepage", "all");
		}
	};

	public TemplateListViewAdapter(Activity context, List<ArtistHomeModel> list) {
		mList = list;
		mContext = context;
	}

	public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener) {
		mOnMoreClickListener = onMoreClickListener;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return  mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		mLayoutInflater = LayoutInflater.from(mContext);
		ListViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ListViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.store_list_view_item, parent, false);
			viewHolder.mTitle = (TextView) convertView.findViewById(R.id.textview_title);
			viewHolder.mLoadMore = (TextView) convertView.findViewById(R.id.text_load_more);
			// Registered once per inflated row; onClick tells this link apart by its id.
			viewHolder.mLoadMore.setOnClickListener(this);
			viewHolder.gridview = (MyGridView) convertView.findViewById(R.id.my_gridview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListViewHolder) convertView.getTag();
		}
		
		ArtistHomeModel artistHomeModel = mList.get(position);
		viewHolder.mTitle.setText(String.format(mContext.getResources().getString(R.string.text_artist_template_status), artistHomeModel.getTitle(), artistHomeModel.getCount()));

		// The link appears only for groups with more than 3 templates; INVISIBLE keeps its space
		// in the row, and disabling clicks stops the hidden link from firing.
		if(artistHomeModel.getCount() > 3) {
			viewHolder.mLoadMore.setVisibility(View.VISIBLE);
			viewHolder.mLoadMore.setClickable(true);
		} else {
			viewHolder.mLoadMore.setVisibility(View.INVISIBLE);
			viewHolder.mLoadMore.setClickable(false);
		}

		// Re-tagged on every bind so a recycled row reports its current group to onMoreClick.
		viewHolder.mLoadMore.setTag(artistHomeModel);

		// A new grid adapter per bind makes a recycled row show the current group's templates and
		// draft state.
		TemplateGridViewAdapter adapter = new TemplateGridViewAdapter(mContext, artistHomeModel);
		viewHolder.gridview.setAdapter(adapter);
		viewHolder.gridview.setOnItemClickListener(mOnItemClickListener);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only "load more" links use this adapter as click listener, and the tag holds the group
		// set during binding.
		if(v.getId() == R.id.text_load_more) {
			if(mOnMoreClickListener != null) {
				mOnMoreClickListener.onMoreClick((ArtistHomeModel)v.getTag());
			}
		}
	}

	public static class ListViewHolder {
		TextView mTitle;
		TextView mLoadMore;
		MyGridView gridview;
	}

	public interface OnMoreClickListener{
		public void onMoreClick(ArtistHomeModel model);
	}

}
