/*
 * Binds MyProjectModel entries to RecyclerView rows that show a date column, a type icon and
 * either an empty placeholder or a project card with a title and cover. The constructor loads the
 * month name array into a static field, which the static nested view holder reads when it binds.
 * createViewHolder inflates the row, and bindItem passes each item to MyProjectViewHolder.bind.
 * That method sets the date and type first, and only project-type items go on to size and load the
 * cover image.
 */
package com.obdedex.com.myevents.adapter;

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
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.drawable.DashLineDrawable;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;

public class MyProjectAdapter extends BaseRecyclerAdapter<MyProjectModel>{

	/**
	 * It is static so the static nested holder can read it. Every adapter constructed replaces it
	 * for all instances.
	 */
	private static String[] monthNames = null;

	public MyProjectAdapter(Context context) {
		super(context);
		monthNames = context.getResources().getStringArray(R.array.array_months);
	}

	@Override
	@NonNull
	public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_my_project_list_item, parent, false);
		return new MyProjectViewHolder(view);
	}

	@Override
	protected void bindItem(MyProjectModel item, RecyclerView.ViewHolder holder, int pos) {
        // Only holders of this adapter's own type are bound, and any other holder is left
        // unchanged.
        if(holder instanceof MyProjectViewHolder){
            ((MyProjectViewHolder)holder).bind(item);
        }
    }

    static class MyProjectViewHolder extends RecyclerView.ViewHolder {

        private TextView dayText;
        private TextView monthText;
        private TextView titleText;
        private ImageView coverImage;

        private View dateLayout;
        private View emptyLayout;
        private View projectLayout;
        private ImageView iconView;

        public MyProjectViewHolder(View itemView) {
            super(itemView);
            dayText = (TextView) itemView.findViewById(R.id.textDate);
            monthText = (TextView) itemView.findViewById(R.id.textMonth);
            titleText = (TextView) itemView.findViewById(R.id.textTitle);
            coverImage = (ImageView) itemView.findViewById(R.id.imageView);

            iconView = (ImageView) itemView.findViewById(R.id.icon_view);

            emptyLayout = itemView.findViewById(R.id.empty_layout);
            projectLayout = itemView.findViewById(R.id.project_layout);
            dateLayout = itemView.findViewById(R.id.date_layout);

            // Draws a vertical dashed line with 6dp dashes, 4dp gaps and a 1dp stroke in a light
            // grey, with each value converted to pixels for the row's display density.
            View line = itemView.findViewById(R.id.line);
            DashLineDrawable d = new DashLineDrawable();
            d.setStyle(DashLineDrawable.DashStyle.vertical);
            Context context = itemView.getContext();
            d.setDash(DensityUtil.dpToPx(context,6), DensityUtil.dpToPx(context,4));
            d.setStrokeWidth(DensityUtil.dpToPx(context,1));
            d.setColor(0xffcdd0d6);
            line.setBackground(d);
        }

        public void bind(MyProjectModel mModel) {
            boolean isDateFilled = false;
            // getMonth() is used directly as the index into monthNames, so it must fall within
            // that array's range.
            if (mModel.getDate() != null && mModel.getDate() != null) {
                isDateFilled = true;
                int day = mModel.getDay();
                // Pads single-digit days, so 5 shows as "05".
                if (day < 10) {
                    dayText.setText("0" + mModel.getDay());
                } else {
                    dayText.setText("" + day);
                }

                monthText.setText(monthNames[mModel.getMonth()]);
            }
            // INVISIBLE hides the date column but keeps its space, so the rows stay aligned
            // whether or not a date is set.
            if (!isDateFilled) {
                dayText.setText("--");
                monthText.setText("-");
                dateLayout.setVisibility(View.INVISIBLE);
            }else {
                dateLayout.setVisibility(View.VISIBLE);
            }
            // type 0 is an entry without a project
            if(mModel.getType()==0){
                iconView.setImageResource(R.drawable.ic_emtpy_type);
                emptyLayout.setVisibility(View.VISIBLE);
                projectLayout.setVisibility(View.GONE);
                // Empty entries stop here, so their title and cover views are never touched.
                return;
            }else {
                emptyLayout.setVisibility(View.GONE);
                projectLayout.setVisibility(View.VISIBLE);
                iconView.setImageResource(R.drawable.ic_planner);
            }
            // From here on the item is treated as a project entry, and getProjectModel() is
            // dereferenced without a null check.
            ProjectModel model = mModel.getProjectModel();
            if (TextUtils.isEmpty(model.getTitle())) {
                titleText.setText(R.string.text_default_event_title);
            } else {
                titleText.setText(model.getTitle());
            }

            ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
            // The cover width is 180 scaled by EditorConfig.scale, and the height follows from it.
            lp.width = (int) (180 * EditorConfig.scale);
            int width = lp.width;

            // Keeps the page's aspect ratio. A width of 360 with a 1000×1500 page gives 540. When
            // pageWidth is 0, lp.height keeps its earlier value.
            if (model.getPageWidth() > 0) {
                lp.height = (int) ((float) (model.getPageHeight() * width) / model.getPageWidth());
            }
            // Caps the height at 290/180 of the width, so a width of 360 allows at most 580.
            int maxHeight = (int) (width * 290 / 180f);
            if (lp.height > maxHeight) {
                lp.height = maxHeight;
            }
            // The layout params were changed in place, so a new layout pass is needed for them to
            // take effect.
            coverImage.requestLayout();
            coverImage.setBackgroundColor(ColorParser.getDefaultColor());
            String cover = model.getLocalCoverImage();
            // A local thumbnail is decoded for width × maxHeight, while a remote URL is built for
            // the actual lp.height.
            if(cover != null && FileUtils.fileExists(cover)){
                model.setLocalCoverImage(cover);
                coverImage.setContentDescription(cover);
                AppState.getInstance().getImageCache().displayThumbnail(cover, coverImage, width, maxHeight);
            } else{
                String url = ImageUrlUtil.buildImageUrl(model.getImageUrl(), width, lp.height, model.getPageWidth());
                coverImage.setContentDescription(url);
                AppState.getInstance().getImageCache().display(url, coverImage, ImageLoader.DEFAULT_OPTIONS);
            }
        }
    }
}
