/*
 * Lists downloadable resources as rows with a preview, a name, a whole-unit price and a status
 * label that acts as the buy or download button. The "editor" category uses a compact layout with
 * the name hidden and the plain simple preview. Every other category uses a detail layout with a
 * rounded preview. Each MaterialViewHolder is bound to its ResourceData, checks download status
 * against the font file on disk and registers as the data's progress listener so the bar moves
 * during a download. Taps on the status area reach onClick through the holder tag and go to the
 * ItemClickListener set through setListener.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader.LoadOptions;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MaterialAdapter extends BaseAdapter implements View.OnClickListener {
    private List<ResourceData> items = new ArrayList<>();
    protected LayoutInflater inflater;
    private LoadOptions imageOptions;
    private String category;
    private Context context;
    private ItemClickListener listener;

    /**
     * A null list keeps the empty ArrayList, so items is not null after construction; a non-null
     * list is stored as given, not copied.
     */
    public MaterialAdapter(Context context, List<ResourceData> items, String category) {
        if (items != null) {
            this.items = items;
        }
        this.category = category;
        this.context = context;
        imageOptions = new LoadOptions();
        imageOptions.cornerRadius = DensityUtil.dp(8.0F);
    }

    public List<ResourceData> getItems() {
        return items;
    }

    /**
     * Null or empty input clears the current list. Otherwise the new contents replace the current
     * ones in place, so a list handed to the constructor is changed by later calls. Either way the
     * view is refreshed.
     */
    public void setItems(List<ResourceData> items) {
        if (items == null || items.size() == 0) {
            if (this.items != null) {
                this.items.clear();
            }
        } else {
            if (this.items == null) {
                this.items = items;
            } else {
                this.items.clear();
                this.items.addAll(items);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    @Override
    public Object getItem(int idx) {
        return items.get(idx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        inflater = LayoutInflater.from(context);

        View view = null;
        MaterialViewHolder holder = null;
        if (convertView == null) {
            // The category is set only in the constructor, so a recycled row always has the layout
            // this category needs.
            if (TextUtils.equals("editor", category)) {
                view = inflater.inflate(R.layout.editor_font_item_view, parent, false);
            } else {
                view = inflater.inflate(R.layout.detail_list_view_item, parent, false);
            }
            holder = new MaterialViewHolder(view, this);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (MaterialViewHolder) view.getTag();
        }
        ResourceData item = items.get(position);
        holder.nameView.setText(item.getName());
        if (TextUtils.equals("editor", category)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
        }
        // 加载图片
        if (TextUtils.equals("editor", category)) {
            ImageLoaderFactory.get(context).display(item.getSimpleview(), holder.imageView);
        } else {
            ImageLoaderFactory.get(context).display(item.getPreview(), holder.imageView, imageOptions);
        }
        // The price is cents truncated to whole units: 1999 gives 19, shown as ¥19, and anything
        // under 100 gives 0 and shows as free.
        float price = (int) (item.getPrice() / 100f);
        if (price > 0) {
            holder.priceView.setText(String.format(Locale.ENGLISH, "¥%.00f", price));
        } else {
            holder.priceView.setText(R.string.text_free);
        }
        if (item.getBuyed() || price == 0) {
            holder.statusView.setText(R.string.text_font_download);
        } else {
            holder.statusView.setText(R.string.text_label_buy);
        }
        // bind runs last, so its download-aware status label replaces the one set above, and it
        // moves the progress listener onto this row's data.
        holder.bind(item);
        return view;

    }

    @Override
    public void onClick(View v) {
        // The clicked view is the status label's parent, whose tag is the holder, so the data
        // passed on is the data last bound to that row.
        MaterialViewHolder holder = (MaterialViewHolder) v.getTag();
        ResourceData data = holder.data;
        if (listener != null) {
            listener.onResourceSelected(data);
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onResourceSelected(ResourceData item);
    }

    private static class MaterialViewHolder implements View.OnAttachStateChangeListener, ResourceData.OnDownloadProgressListener {
        TextView nameView;
        TextView priceView;
        ImageView imageView;
        TextView statusView;
        ProgressBar progressBar;
        private ResourceData data;
        private View itemView;

        public MaterialViewHolder(View itemView, View.OnClickListener listener) {
            this.itemView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.text_material_name);
            priceView = (TextView) itemView.findViewById(R.id.text_material_price);
            imageView = (ImageView) itemView.findViewById(R.id.detail_material_img);
            statusView = (TextView) itemView.findViewById(R.id.btn_material_status);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
            // Clicks are taken on the status label's parent, not on the label, and that parent
            // carries the holder as its tag for onClick.
            ViewGroup parent = (ViewGroup) statusView.getParent();
            parent.setTag(this);
            parent.setOnClickListener(listener);
            // Attach-state tracking lets the holder drop its progress listener when the row leaves
            // the window.
            itemView.addOnAttachStateChangeListener(this);
        }

        public void bind(ResourceData data) {
            // Unhooking the previous data keeps progress from an old item from moving this
            // recycled row's bar.
            if (this.data != null) {
                this.data.setOnDownloadProgressListener(null);
            }
            this.data = data;
            if (data.getBuyed()) {
                int status = data.getDownloadStatus();
                // For a bought item, a font file on disk sets status 2, and status 2 without a
                // file falls back to 0. The switch below uses the status read before this check,
                // so a corrected value shows on the next bind.
                File file = PubResManager.getFontFile(data);
                if (file != null && file.exists()){
                    data.setDownloadStatus(2);
                } else if (data.getDownloadStatus() == 2) {
                    data.setDownloadStatus(0);
                }
                switch (status) {
                    case 1:
                        // 更新下载进度
                        data.setOnDownloadProgressListener(this);
                        // Progress is a fraction from 0 to 1 scaled to the bar, so 0.42 gives 42.
                        progressBar.setProgress((int)(data.getDownloadProgress() * 100));
                        statusView.setText(R.string.text_font_downloading);
                        break;
                    case 2:
                        data.setOnDownloadProgressListener(this);
                        progressBar.setProgress(100);
                        statusView.setText(R.string.text_font_donwloaded);
                        break;
                    default:
                        statusView.setText(R.string.text_font_download);
                        progressBar.setProgress(0);
                        break;
                }
            } else {
                // An unbought item shows buy for a positive price and download otherwise, with an
                // empty bar and no progress listener.
                if (data.getPrice() > 0) {
                    statusView.setText(R.string.text_label_buy);
                } else {
                    statusView.setText(R.string.text_font_download);
                }
                progressBar.setProgress(0);
            }

        }

        @Override
        public void onViewAttachedToWindow(View v) {

        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // Nothing registers again on attach; the listener comes back only when bind runs
            // again.
            if (data != null) {
                data.setOnDownloadProgressListener(null);
            }
        }

        @Override
        public void onProgressChanged(ResourceData data, float progress) {
            // Called by the data while it downloads; the fraction is scaled the same way as in
            // bind.
            progressBar.setProgress((int) (progress * 100));
        }
    }
}
