/*
 * Adapter for font previews that can show a selection marker on each item. Each bind sets the
 * image size, loads the preview with shared rounded-corner options and, when the base class allows
 * selection (a non-zero max), shows the marker in the state given by isSelected. The size comes
 * from the constructor and is the same for every item.
 */
package com.obdedex.com.store.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

// 可选的列表的item 的效果
public class SelectableFontAdapter extends BaseRecyclerAdapter<ResourceData> {
    Context context;
    private ImageLoader.LoadOptions imageOptions;
    private int width;
    private int height;
    private int spanCount;

    public SelectableFontAdapter(Context context,int width,int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.purchase_font_list_view_item, parent, false);
        SelectableViewHolder viewHolder = new SelectableViewHolder(view);
        return viewHolder;
    }

    @Override
    protected void bindItem(ResourceData data, RecyclerView.ViewHolder holder0, int position) {
        SelectableViewHolder holder = (SelectableViewHolder) holder0;
        // The corner radius is set once; width and height are written below on every bind.
        if (imageOptions == null) {
            imageOptions = new ImageLoader.LoadOptions();
            //设置圆角
            imageOptions.cornerRadius = EditorDateUtil.DensityUtil.dp2px(8);
        }

        ViewGroup.LayoutParams  layoutParams= holder.image.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        // The shared options get the same size as the view, so the loaded image matches it.
        imageOptions.height = height;
        imageOptions.width = width;
        ImageLoaderFactory.get(getContext(), "editor").display(data.getPreview()+ "?x-oss-process=image/format,webp", holder.image, imageOptions);
        holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

        // A max select of 0 means selection is off, and the marker is hidden.
        if (getMaxSelect() != 0) {
            // 可选择模式
            holder.pickedIcon.setVisibility(View.VISIBLE);
            // The marker's selected state mirrors whether the base class has this item selected.
            holder.pickedIcon.setSelected(isSelected(data));
        } else {
            holder.pickedIcon.setVisibility(View.GONE);
        }
    }

    class SelectableViewHolder extends RecyclerView.ViewHolder{
        ImageView image;
        View pickedIcon;

        public SelectableViewHolder(View itemView) {
            super(itemView);
            // The tag lets code that holds only the view reach its holder.
            itemView.setTag(this);
            image = (ImageView) itemView.findViewById(R.id.image_view);
            pickedIcon = itemView.findViewById(R.id.iconPicked);
        }
    }
}
