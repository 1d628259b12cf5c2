/*
 * Binds resource data into fixed-width sticker cells. Each cell loads a preview image resized to
 * the cell width, shows a price label for paid items, shows a collect overlay for the one
 * selectedData, and shows a picked marker when the base adapter allows more than one selection.
 * Cell margins come from spacing, which must be set before view holders are created. The holder
 * sizes its image and overlay from the width given at construction.
 */
package com.obdedex.com.editor.ui.paster;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class PasterListAdapter extends BaseRecyclerAdapter<ResourceData> {

	private int spacing;
	private Category category;
	private ResourceData selectedData;
	private int itemWidth;
	private ImageLoader.LoadOptions imageOptions;
	public PasterListAdapter(Context context, int width) {
		super(context);
		this.itemWidth = width;
	}

	/**
	 * Only one item shows the collect overlay; a full refresh rebinds every cell so the previous
	 * one hides it.
	 */
	public void setSelectedData(ResourceData data) {
		selectedData = data;
		notifyDataSetChanged();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_paster_list_item, parent, false);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		// 居中显示
		int margin = spacing /2 - hasFooter();
		lp.bottomMargin = margin;
		lp.topMargin = margin;
		lp.rightMargin = margin;
		lp.leftMargin = margin;

		return new PasterViewHolder(view, itemWidth);
	}

	@Override
	protected void bindItem(ResourceData data, RecyclerView.ViewHolder o, int position) {
		final String imageUrl = data.getPreview();
		final PasterViewHolder holder = ((PasterViewHolder) o);

		if (imageOptions == null) {
			imageOptions = new ImageLoader.LoadOptions();
		}
		// The resized URL is saved on the data as its preview style, so later readers get the same
		// size the cell loaded.
		String previewUrl = PubResManager.resizeImageUrl(imageUrl, itemWidth);
		data.setStyle("preview", previewUrl);
		ImageLoaderFactory.get(getContext(), "editor")
				.display(previewUrl, holder.image, imageOptions);

		// The label is hidden for free items, but its text is still set either way.
		if (data.getPrice() > 0) {
			holder.priceView.setVisibility(View.VISIBLE);
		} else {
			holder.priceView.setVisibility(View.GONE);
		}
		holder.priceView.setText("¥ " + data.getPrice());

		// equals decides the match, so a different object equal to selectedData also shows the
		// overlay.
		if (selectedData != null && selectedData.equals(data)) {
			holder.collectView.setVisibility(View.VISIBLE);
			holder.collectButton.setChecked(data.isCollected());
		} else {
			holder.collectView.setVisibility(View.GONE);
		}

		//多选按钮状态
		if (getMaxSelect() <= 1) {
			holder.pickedIcon.setVisibility(View.GONE);
			holder.image.setSelected(false);
			holder.pickedIcon.setSelected(false);
		} else {
			holder.pickedIcon.setVisibility(View.VISIBLE);
			if (isSelected(data)) {
				LogHelper.d("PasterListAdapter", "selected");
				holder.pickedIcon.setSelected(true);
				holder.image.setSelected(true);
			} else {
				LogHelper.d("PasterListAdapter", "not selected");
				holder.image.setSelected(false);
				holder.pickedIcon.setSelected(false);
			}
		}
	}

	/**
	 * Static, so it is shared by every instance: it counts attach calls minus detach calls across
	 * all adapters.
	 */
	private static int attachedCount;

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		attachedCount--;
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		attachedCount++;
	}

	/**
	 * Returns the spacing value.
	 */
	public int loadMore() {
		return spacing;
	}

	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/**
	 * Returns the category given to setCategory.
	 */
	public Category hasHeader() {
		return category;
	}

	private int hasFooter() {
		return 0;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	static class PasterViewHolder extends RecyclerView.ViewHolder {

		private ImageView image;
		private TextView priceView;
		private View pickedIcon;
		private View collectView;
		private CompoundButton collectButton;

		public PasterViewHolder(View itemView, int viewWidth) {
			super(itemView);
			image = (ImageView)itemView.findViewById(R.id.imageView);
			ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();

			// 计算宽高，设置padding部分为空白部分
			imageParams.height = viewWidth - imageParams.topMargin - imageParams.bottomMargin;
			imageParams.width = viewWidth - imageParams.leftMargin - imageParams.rightMargin;
			image.setImageBitmap(null);
			image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			priceView = (TextView)itemView.findViewById(R.id.text);

			pickedIcon = itemView.findViewById(R.id.iconPicked);

			collectView = itemView.findViewById(R.id.collectView);
			collectButton = (CompoundButton) itemView.findViewById(R.id.btn_collect);

			// The collect overlay takes the image's size so it covers the image exactly.
			collectView.getLayoutParams().height = imageParams.height;
			collectView.getLayoutParams().width = imageParams.width;
		}
	}
}
