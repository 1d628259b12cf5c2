/*
 * A ListView adapter whose rows show an AuthConsoleModel's id, uid, name and first image. It reads
 * the caller's list directly, and addModels appends to that same list. addModels does not notify,
 * so new rows appear only after notifyDataSetChanged. getView reuses rows through an
 * ItemViewHolder stored in the view's tag. The context is cast to Activity for image loading, so
 * it must be one.
 */
package com.obdedex.com.account.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.model.AuthConsoleModel;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class AuthConsoleAdapter extends BaseAdapter {

    /**
     * The caller's own list, which is not copied. getCount, getModel and addModels all read or
     * change it directly.
     */
    List<AuthConsoleModel> models = null;
    Context mContext = null;

    static class ItemViewHolder {
        TextView idText;
        TextView artistText;
        TextView titleText;
        ImageView coverImage;
    }

    public AuthConsoleAdapter(List<AuthConsoleModel> models, Context context) {
        this.models = models;
        this.mContext = context;
    }

    public void addModels(List<AuthConsoleModel> models) {
        // Appends in order and keeps duplicates.
        for (int i = 0; i < models.size(); ++i) {
            AuthConsoleModel model = models.get(i);
            this.models.add(model);
        }
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are added before a given row.
        return position;
    }

    public AuthConsoleModel getModel(int position) {
        return models.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ItemViewHolder holder;

        // A fresh row finds its views once and caches them in the tag. A recycled row gets its
        // holder back from that tag.
        if (view == null) {
            holder = new ItemViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.auth_console_item, null);

            holder.idText = (TextView) view.findViewById(R.id.text_id);
            holder.artistText = (TextView) view.findViewById(R.id.text_artist);
            holder.titleText = (TextView) view.findViewById(R.id.text_title);
            holder.coverImage = (ImageView) view.findViewById(R.id.image_url);

            view.setTag(holder);
        } else {
            holder = (ItemViewHolder) view.getTag();
        }

        if (models != null) {
            AuthConsoleModel model = models.get(position);

            // An id or uid of 0 counts as absent and clears the text.
            if (model.getId() != 0) {
                holder.idText.setText("" + model.getId());
            } else {
                holder.idText.setText("");
            }
            if (model.getUid() != 0) {
                holder.artistText.setText("" + model.getUid());
            } else {
                holder.artistText.setText("");
            }
            if (!TextUtils.isEmpty(model.getName())) {
                holder.titleText.setText(model.getName());
            } else {
                holder.titleText.setText(R.string.text_no_title);
            }

            // Only the first image is used. Rows without any image skip loading entirely.
            if (model.getImagesUrl() != null && model.getImagesUrl().size() > 0) {
                String url = ImageUrlUtil.buildImageUrl(model.getImagesUrl().get(0), 200, 200, 200);
                ImageLoaderFactory.get((Activity) mContext).display(url, holder.coverImage);
            }
        }

        return view;
    }

}
