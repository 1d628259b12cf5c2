/*
 * Backs a pager of project pages, each showing a fixed-size cover thumbnail with the project's
 * day, month name and year. The constructor takes the thumbnail size. createPageView applies that
 * size to each inflated page, and bindPageView uses the same size when it requests the image.
 * Binding can also write to storage: a project with no mark time gets its create time copied into
 * that field, and it is saved through the local service.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.LogHelper;

import java.util.Calendar;
import java.util.Locale;

public class ProjectBookPagerAdapter extends BasePagerAdapter<ProjectModel>{
    private String[] monthNames = null;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both the page's image view and the image requested from the cache use this size.
	 */
	private int thumbWidth;
	private int thumbHeight;

	public ProjectBookPagerAdapter(Context context, int thumbWidth, int thumbHeight) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.thumbWidth = thumbWidth;
		this.thumbHeight = thumbHeight;
		monthNames = context.getResources().getStringArray(R.array.array_months);
	}

	@Override
	protected View createPageView(ViewGroup parent, int position) {
		View view = inflater.inflate(R.layout.view_project_book_page, parent, false);
		View image = view.findViewById(R.id.image);

		ViewGroup.LayoutParams lp = image.getLayoutParams();

		lp.width = thumbWidth;
		lp.height = thumbHeight;

		ViewUtils.applyDefaults(view);
		return view;
	}

	@Override
	protected void bindPageView(View view, int pagePosition) {
		ProjectModel model = getItemAt(pagePosition);
		// A position with no model leaves the page unbound.
		if (model == null) {
			return;
		}

		ImageView imageIn = (ImageView) view.findViewById(R.id.image);
		int w = thumbWidth;
		int h = thumbHeight;
		String cover = model.getLocalCoverImage();
		// The local cover file is used when it exists, and otherwise a URL is built for the
		// thumbnail size.
		if (cover != null && FileUtils.fileExists(cover)) {
			LogHelper.debug("ProjectBookPagerAdapter", "bindData local=" + cover);
			model.setLocalCoverImage(cover);
			imageIn.setContentDescription(cover);
			AppState.getInstance().getImageCache().displayThumbnail(cover, imageIn, w, h);
		} else {
			String url = ImageUrlUtil.buildImageUrl(model.getImageUrl(), w, h, model.getPageWidth());
			LogHelper.debug("ProjectBookPagerAdapter", "bindData url=" + url);
			imageIn.setContentDescription(url);
			AppState.getInstance().getImageCache().display(url, imageIn, ImageLoader.DEFAULT_OPTIONS);
		}

		TextView dateTextView = (TextView) view.findViewById(R.id.event_date);
		TextView monthTextView = (TextView) view.findViewById(R.id.event_month);
		TextView publicTextView=(TextView)view.findViewById(R.id.event_public);
		Calendar calendar = Calendar.getInstance();

		// This fills the mark time once and persists it, so later binds of the same model skip the
		// save.
		if (TextUtils.isEmpty(model.getMarkTime())) {
			model.setMarkTime(model.getCreateTime());
			ApiManager.getLocalService().save2(model);
		}

		if (model.getMarkDate() != null) {
			calendar.setTime(model.getMarkDate());
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Pads single-digit days, so 3 shows as "03".
			if (day < 10) {
				dateTextView.setText(String.format(Locale.ENGLISH, "0%d", day));
			} else {
				dateTextView.setText(String.format(Locale.ENGLISH, "%d", day));
			}

			// Calendar.MONTH starts at 0 for January, so it indexes monthNames directly.
			int month = calendar.get(Calendar.MONTH);
			monthTextView.setText(monthNames[month]);
			publicTextView.setText(String.valueOf(calendar.get(Calendar.YEAR)));
		} else {
			// With no mark date, placeholders replace the day and month so the page shows no stale
			// values.
			dateTextView.setText("--");
			monthTextView.setText("--");
		}

	}


}
