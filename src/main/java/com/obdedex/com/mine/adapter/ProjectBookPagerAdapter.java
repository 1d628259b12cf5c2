/*
 * Pages through ProjectModel items as fixed-size book pages, each showing a cover image, a public
 * or private label and a day/month badge. onCreateView sizes the image area to the page width and
 * height given to the constructor and applies the app typeface. onBindData then fills that view
 * for the item at the given position. Binding has a side effect: an item with no mark time gets
 * its creation time copied in and is saved through the project service before the badge is drawn
 * from its mark date.
 */
package com.obdedex.com.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.log.Lg;

import java.util.Calendar;
import java.util.Locale;

public class ProjectBookPagerAdapter extends BasePagerAdapter<ProjectModel>{
	private Context mContext;
	private LayoutInflater mInflater;
	private int mPageHeight;
	private int mPageWidth;
	private String[] mMonths;
	public ProjectBookPagerAdapter(Context context,int pageWidth, int  pageHeight) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mPageWidth = pageWidth;
		mPageHeight = pageHeight;
		mMonths = context.getResources().getStringArray(R.array.array_months);
	}


	@Override
	protected View onCreateView(ViewGroup container, int position) {
		View view = mInflater.inflate(R.layout.view_project_book_page, container,false);
		
		// The image area is set to exactly one page, so every page gets the same image size
		// whatever the cover's own size.
		View imageContainerView = view.findViewById(R.id.image);
		ViewGroup.LayoutParams imageContainerLp = imageContainerView.getLayoutParams();
		imageContainerLp.width = mPageWidth;
		imageContainerLp.height = mPageHeight;
		
		TypefaceUtil.setTypeface(view);
		return view;
	}


	@Override
	protected void onBindData(final View view, int position) {
		ProjectModel data = getDataAt(position);
		// When a position has no item, the freshly inflated view is left unfilled.
		if(data != null){
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			
			int width = mPageWidth;
			int height = mPageHeight;
			
			// A local cover loads clipped to the page size. Otherwise a thumbnail URL is built for
			// that size and loaded with NO_CACHE_CONFIG, and the path or URL is stored as the
			// content description.
			String localCoverImage = data.getLocalCoverImage();
			if(localCoverImage != null && IOUtils.fileExists(localCoverImage)){
				Lg.d("ProjectBookPagerAdapter", "bindData local="+localCoverImage);
				data.setLocalCoverImage(localCoverImage);
				imageView.setContentDescription(localCoverImage);
				AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(localCoverImage, imageView, width,height);
			}else{
				
				String imageUrl = ProjectService.getThumbUrl(data.getImageUrl(), width, height, data.getPageWidth());
				Lg.d("ProjectBookPagerAdapter", "bindData url="+imageUrl);
				imageView.setContentDescription(imageUrl);
				AppState.getInstance().getDefaultImageLoader().loadImage(imageUrl, imageView,ImageLoader.NO_CACHE_CONFIG);
			}
			
			TextView dateView = (TextView) view.findViewById(R.id.event_date);
			TextView monthView = (TextView) view.findViewById(R.id.event_month);
			TextView publicView = (TextView)view.findViewById(R.id.event_public);
			// Only a public state of 1 gets the public label; every other value shows the private
			// label.
			if(data.getPublicState() == 1){
				publicView.setText(R.string.text_event_public);
			}else{
				publicView.setText(R.string.text_private_event);
			}
			Calendar calendar = Calendar.getInstance();
			// An empty mark time is filled from the creation time and saved through the project
			// service, so binding a page can write data, and later binds find the value already
			// set.
			if(TextUtils.isEmpty(data.getMarkTime())){
				data.setMarkTime(data.getCreateTime());
				Api.getProjectService().save(data);
			}
			
			
			// A null mark date shows dashes in both fields.
			if(data.getMarkDate() == null){
				dateView.setText("--");
				monthView.setText("--");
			}else{
				calendar.setTime(data.getMarkDate());
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				// Days below 10 get a leading zero, so 3 shows as "03". Locale.ENGLISH keeps the
				// digits ASCII whatever the device locale is.
				if(day < 10){
					dateView.setText(String.format(Locale.ENGLISH, "0%d", day));
				}else{
					dateView.setText(String.format(Locale.ENGLISH, "%d", day));
				}
				// Calendar.MONTH is zero-based, with January as 0, so it indexes the months array
				// directly, and the array needs twelve entries.
				int month = calendar.get(Calendar.MONTH);
				monthView.setText(mMonths[month]);
			}
		}
	}

}
