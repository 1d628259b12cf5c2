/*
 * Binds a list of MyProjectModel items into RecyclerView rows, each with a day/month badge and
 * then either an empty placeholder or a project card with a cover image. The constructor loads the
 * months string array into a static field that ItemViewHolder reads when it formats a date.
 * createViewHolder inflates a row, and onBindData passes each item to ItemViewHolder.setupData.
 * The card's image height follows the project's page aspect ratio at a fixed scaled width and is
 * capped at 290/180 of that width. The cover comes from a local file when one exists, otherwise
 * from a thumbnail URL.
 */
package com.obdedex.com.mine.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.MyProjectModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.drawable.LineDrawable;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.imageloader.ImageLoader;

public class MyProjectAdapter extends BaseRecyclerAdapter<MyProjectModel> {
	

	/**
	 * Static so the static ItemViewHolder can read it. Every adapter shares this one field, and
	 * each new adapter overwrites it with its own context's array.
	 */
	private static String[] mMonths;

	public MyProjectAdapter(Context context) {
		super(context);

		mMonths = context.getResources().getStringArray(R.array.array_months);
	}
	
	@NonNull
	@Override
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
		// attachToRoot is false because RecyclerView attaches the row itself; passing parent still
		// gives the row layout params suited to it.
		return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.view_my_project_list_item,parent,false));
	}
	
	@Override
	protected void onBindData(MyProjectModel data, RecyclerView.ViewHolder holder, int position) {
		// Other holder types are skipped.
		if(holder instanceof ItemViewHolder){
			((ItemViewHolder)holder).setupData(data);
		}
	}

	static class ItemViewHolder extends RecyclerView.ViewHolder {

		private TextView mDateView;
		private TextView mMonthView;
		private TextView mTitleView;
		private ImageView mImageView;
		private ImageView mIconView;
		
		private View mEmptyLayout;
		private View mProjectLayout;
		private View mDateLayout;
		/**
		 * Views are looked up once per holder, and every later bind of this holder reuses them.
		 */
		public ItemViewHolder(View itemView) {
			super(itemView);
			mDateView = (TextView) itemView.findViewById(R.id.textDate);
			mMonthView = (TextView) itemView.findViewById(R.id.textMonth);
			mTitleView = (TextView) itemView.findViewById(R.id.textTitle);
			mImageView = (ImageView) itemView.findViewById(R.id.imageView);
			mIconView = (ImageView) itemView.findViewById(R.id.icon_view);
			
			mEmptyLayout = itemView.findViewById(R.id.empty_layout);
			mProjectLayout = itemView.findViewById(R.id.project_layout);
			mDateLayout = itemView.findViewById(R.id.date_layout);
			
			
			View lineView = itemView.findViewById(R.id.line);
			
			// The divider is drawn as a vertical dashed line: 6dp dashes with 4dp gaps, 1dp wide,
			// converted to pixels for this device.
			LineDrawable background = new LineDrawable();
			background.setDirection(LineDrawable.Direction.vertical);
			Context context = itemView.getContext();
			background.setDash(ValueUtil.dip2px(context, 6), ValueUtil.dip2px(context, 4));
			background.setStrokeWidth(ValueUtil.dip2px(context, 1));
			background.setColor(0xffcdd0d6);
			lineView.setBackground(background);
		}

		public void setupData(MyProjectModel data) {
			boolean hasDate = false;
			if(data.getDate() != null && data.getDate() != null){
				int day = data.getDay();
				// Single-digit days get a leading zero, so 7 shows as "07".
				if(day < 10){
					mDateView.setText("0" + data.getDay());
				}else{
					mDateView.setText("" + day);
				}
				
				// getMonth() indexes the months array directly, so it must lie within the array's
				// bounds.
				mMonthView.setText(mMonths[data.getMonth()]);
				hasDate = true;
			}
			
			if(!hasDate){
				mDateView.setText("--");
				mMonthView.setText("-");
				// INVISIBLE rather than GONE keeps the badge's space in the layout.
				mDateLayout.setVisibility(View.INVISIBLE);
			}else{
				mDateLayout.setVisibility(View.VISIBLE);
			}
			
			// Type 0 is the empty placeholder row. Every other type reads getProjectModel() and
			// its title, so those items need a project model.
			if(data.getType() == 0){
				mIconView.setImageResource(R.drawable.ic_emtpy_type);
				mEmptyLayout.setVisibility(View.VISIBLE);
				mProjectLayout.setVisibility(View.GONE);
			}else{
				mEmptyLayout.setVisibility(View.GONE);
				mProjectLayout.setVisibility(View.VISIBLE);
				mIconView.setImageResource(R.drawable.ic_planner);
				ProjectModel model = data.getProjectModel();
				if(TextUtils.isEmpty(model.getTitle())){
					// An empty or null title shows a fixed placeholder title.
					mTitleView.setText("无标题");
				}else{
					mTitleView.setText(model.getTitle());
				}
				
				ViewGroup.LayoutParams imageLp = mImageView.getLayoutParams();
				ViewGroup.LayoutParams layoutLp = mImageView.getLayoutParams();
				
				// The card width is 180 scaled by the device factor, and the height keeps the page
				// ratio. With a scale of 2 the width is 360, and a 1080x1920 page gives
				// 360*1920/1080 = 640.
				int width = (int) (180 * EditorConfig.DEVICE_SCALE);
				layoutLp.width = width;
				// When the page width is 0, the ratio step is skipped, so there is no division by
				// zero and the height keeps its current value.
				if(model.getPageWidth() > 0){
					imageLp.height = (int) ((float) (model.getPageHeight() * width) / model.getPageWidth());
				}
				// The height is capped at 290/180 of the width, which is 580 for a width of 360,
				// so the 640 from the example is clamped to 580.
				int imageMaxHeight = (int) (width * 290f / 180);
				if(imageLp.height > imageMaxHeight){
					imageLp.height = imageMaxHeight;
				}
				// The new width and height were written straight into the existing params, so
				// requestLayout is needed for them to take effect.
				mImageView.requestLayout();
				
				// A random color fills the view behind the image while it loads.
				mImageView.setBackgroundColor(ColorUtil.getRandom());
				String localCoverImage = model.getLocalCoverImage();
				// A cover file on disk is preferred and is loaded clipped to the card width and
				// maximum height. Otherwise a thumbnail URL is built for the computed size and
				// loaded with NO_CACHE_CONFIG. In both cases the path or URL is stored as the
				// content description.
				if(localCoverImage != null && IOUtils.fileExists(localCoverImage)){
					model.setLocalCoverImage(localCoverImage);
					mImageView.setContentDescription(localCoverImage);
					AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(localCoverImage, mImageView, width,imageMaxHeight);
				}else{
					String imageUrl = ProjectService.getThumbUrl(model.getImageUrl(), width, imageLp.height, model.getPageWidth());
					mImageView.setContentDescription(imageUrl);
					AppState.getInstance().getDefaultImageLoader().loadImage(imageUrl, mImageView, ImageLoader.NO_CACHE_CONFIG);
				}
			}
		}

	}

}
