/*
 * Lists artist home sections with one row per ArtistHomeModel. Each row shows a formatted title, a
 * load-more label and a nested grid of that section's works built by ArtistWorkAdapter. A tap on a
 * grid cell logs a tracking event and opens StoreDetailActivity with the cell position and the
 * section's model. A tap on load-more is passed, with the row's model, to the LoadMoreListener set
 * through setLoadMoreListener. Rows are recycled through a view holder stored as the row view's
 * tag.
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
import com.obdedex.com.store.ui.StoreDetailActivity;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

public class ArtistHomeAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ArtistHomeModel> items = new ArrayList<>();

    /**
     * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged; a
     * null list yields zero rows, so getView is never asked for one.
     */
    public ArtistHomeAdapter(Activity activity, List<ArtistHomeModel> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    @Override
    public Object getItem(int idx) {
        if (items == null) {
            return null;
        }
        return items.get(idx);
    }

    protected LayoutInflater inflater;

    private Activity activity;
    private LoadMoreListener loadMoreListener;

    public static class ArtistHomeViewHolder {
        TextView titleView;
        TextView loadMoreView;
        MyGridView gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(activity);

        ArtistHomeViewHolder holder = null;

        // Only a fresh row runs findViewById and wires the load-more click to this adapter; a
        // recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ArtistHomeViewHolder();
            convertView = inflater.inflate(R.layout.store_list_view_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
            holder.loadMoreView = (TextView) convertView.findViewById(R.id.text_load_more);
            holder.loadMoreView.setOnClickListener(this);
            holder.gridView = (MyGridView) convertView.findViewById(R.id.my_gridview);

            convertView.setTag(holder);
        } else {
            holder = (ArtistHomeViewHolder) convertView.getTag();
        }
        ArtistHomeModel model = items.get(position);
        // The template string receives the section title and its work count, in that order.
        holder.titleView.setText(
                String.format(this.activity.getResources().getString(R.string.text_artist_template_status),
                        model.getTitle(), model.getCount()));// 标题
        // Load-more appears only when the section has more than three works: a count of 4 shows it
        // and a count of 3 hides it. INVISIBLE still reserves its space in the row, and
        // clickability follows visibility.
        if (model.getCount() > 3) {
            holder.loadMoreView.setVisibility(View.VISIBLE);
            holder.loadMoreView.setClickable(true);
        } else {
            holder.loadMoreView.setVisibility(View.INVISIBLE);
            holder.loadMoreView.setClickable(false);
        }
        // The tag is rewritten on every bind because recycled rows change models; onClick reads it
        // back to know which section asked for more.
        holder.loadMoreView.setTag(model);
        // Each bind builds a new grid adapter for this row's model, which is how the shared click
        // handler below reaches the home model through getHomeModel.
        holder.gridView.setAdapter(new ArtistWorkAdapter(activity, model));//网格视图
        holder.gridView.setOnItemClickListener(itemClickListener);//网格点击事件

        return convertView;

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // One listener serves every row's grid, so it finds the row's data through the grid's
            // own adapter.
            ArtistWorkAdapter adapter = (ArtistWorkAdapter) parent.getAdapter();
            // 分类
            int status = adapter.getModelAt(position).getStatus();

            // Status 0, 1 and 2 map to draft, in-review and on-sale; any other status sends a null
            // category.
            StatUtil.trackEvent(null, "EVENT_CLIKE_ME_ARTIST_HOMEPAGE_TEMPLATE",
                    "cate", status == 0 ? "draft" : status == 1 ? "in-review" : status == 2 ? "on-sale" : null);
            // The tapped cell position is passed with the whole home model, whose list it indexes.
            StoreDetailActivity.startArtistDetail(activity, position, adapter.getHomeModel(), "artist-homepage", "all");
        }
    };

    @Override
    public void onClick(View v) {
        // Only the load-more label registers this listener, and a tap does nothing when no
        // LoadMoreListener has been set.
        if (v.getId() == R.id.text_load_more) {
            if (this.loadMoreListener != null) {
                this.loadMoreListener.onLoadMore((ArtistHomeModel) v.getTag());
            }

        }
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public interface LoadMoreListener {
        void onLoadMore(ArtistHomeModel model);
    }
}
