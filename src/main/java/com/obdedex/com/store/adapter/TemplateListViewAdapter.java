/*
 * Lists artist template groups. Each row shows the group title with its count, a "more" link when
 * the count is above three, and a nested grid backed by a new TemplateGridViewAdapter. Taps on
 * grid cells log a stat event tagged with the template's status and open StoreDetailActivity at
 * that position. Taps on "more" go to the optional OnMoreClickListener, with the group read from
 * the link's tag.
 */
package com.obdedex.com.store.adapter;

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

    private List<ArtistHomeModel> mList = new ArrayList<>();
    private Activity mContext;
    protected LayoutInflater mLayoutInflater;
    private OnMoreClickListener mOnMoreClickListener;

    public TemplateListViewAdapter(Activity context, List<ArtistHomeModel> lists){
        // Keeps the caller's list reference, so the caller's changes show up after the next
        // notify.
        mList = lists;
        mContext = context;
    }
    /**
     * Optional; "more" clicks are ignored while it is null.
     */
    public void setOnMoreClickListener(OnMoreClickListener onMoreClickListener){
        mOnMoreClickListener = onMoreClickListener;
    }
    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }
    public interface OnMoreClickListener{
        void onMoreClick(ArtistHomeModel artistHomeModel);
    }
    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mLayoutInflater = LayoutInflater.from(mContext);
        ListViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ListViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.store_list_view_item,parent,false);
            viewHolder.mTitle = convertView.findViewById(R.id.textview_title);
            viewHolder.mLoadMore = convertView.findViewById(R.id.text_load_more);
            // The adapter itself handles clicks and is attached once at inflation; the group comes
            // from the tag set on each bind.
            viewHolder.mLoadMore.setOnClickListener(this);
            viewHolder.gridview = convertView.findViewById(R.id.my_gridview);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ListViewHolder) convertView.getTag();
        }

        ArtistHomeModel artistHomeModel = mList.get(position);
        // The format string gets the group title and its template count.
        viewHolder.mTitle.setText(String.format(mContext.getResources().getString(R.string.text_artist_template_status),artistHomeModel.getTitle(),artistHomeModel.getCount()));
        //有更多
        if (artistHomeModel.getCount() > 3){
            viewHolder.mLoadMore.setVisibility(View.VISIBLE);
            viewHolder.mLoadMore.setClickable(true);
        }else {
            // INVISIBLE keeps the link's space in the row, and the link cannot be clicked while
            // hidden.
            viewHolder.mLoadMore.setVisibility(View.INVISIBLE);
            viewHolder.mLoadMore.setClickable(false);
        }

        // Updated on every bind so that a recycled row reports its current group.
        viewHolder.mLoadMore.setTag(artistHomeModel);

        //是否有更多 更多取决于gridview，如果gridview中count大于三，有更多，否则没有
        TemplateGridViewAdapter templateGridViewAdapter = new TemplateGridViewAdapter(mContext, artistHomeModel);
        viewHolder.gridview.setAdapter(templateGridViewAdapter);

        // One shared listener serves every grid, because each cell is resolved through the grid's
        // own adapter.
        viewHolder.gridview.setOnItemClickListener(mOnItemClickListener);
        return convertView;
    }
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TemplateGridViewAdapter adapter = (TemplateGridViewAdapter) parent.getAdapter();
            StoreDetailModel item = adapter.getItem(position);

            String type = null;
            // Status 0 maps to draft, 1 to in-review and 2 to on-sale; any other value leaves the
            // category null.
            if (item.getStatus() == 0){
                type = "draft";
            }else if (item.getStatus() == 1){
                type = "in-review";
            }else if (item.getStatus() == 2){
                type = "on-sale";
            }
            //点击统计
            StatUtil.onEvent(null,"EVENT_CLIKE_ME_ARTIST_HOMEPAGE_TEMPLATE","cate",type);
            // Passes the cell's position within this group's grid together with the group model,
            // with "artist-homepage" as the source.
            StoreDetailActivity.startArtistDetail(mContext,position,adapter.getArtistHomeModel(),"artist-homepage",null);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the "more" link is registered with this listener, so the id check guards against
        // other views.
        if (v.getId() == R.id.text_load_more){
            if (mOnMoreClickListener != null){
                mOnMoreClickListener.onMoreClick((ArtistHomeModel) v.getTag());
            }
        }
    }


    public static class ListViewHolder{
        TextView mTitle;
        TextView mLoadMore;
        MyGridView gridview;
    }
}
