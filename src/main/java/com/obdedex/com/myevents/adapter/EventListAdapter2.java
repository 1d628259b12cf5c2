/*
 * Binds a list of ProjectModel entries to rows that show a cover image, a title and a weekday and
 * day-of-month label. The caller hands the list over with setEvents, and getCount, getItem and
 * getView all read that same list. getView reuses a row's EventViewHolder when the list passes
 * back a recycled view. It loads the cover from a local file when one exists, otherwise from a URL
 * built for the image's size.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.LogHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class EventListAdapter2 extends BaseAdapter{

	//从项目中获取对应日期的星期
	String[] weekdayNames = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
	Context context;

    /**
     * Keeps the caller's list itself, not a copy, and getCount reads events.size(), so this must
     * be called before the adapter is asked for its count.
     */
    public void setEvents(List<ProjectModel> events) {
        this.events = events;
    }

    List<ProjectModel> events;
	@Override
	public Object getItem(int position) {
		return getEvent(position);
	}

    public EventListAdapter2(Context context) {
    	this.context=context;
    }

	@Override
	public int getCount() {
        return events.size();
	}

	public ProjectModel getEvent(int pos) {
		return events.get(pos);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        // The holder caches the four child views on the row through setTag, so a recycled row
        // skips the findViewById lookups.
        EventViewHolder holder = null;
        View view=null;
		if(convertView == null) {
            holder = new EventViewHolder();
			   view = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent,false);
			holder.coverImage = (ImageView) view.findViewById(R.id.image_event);
            holder.titleText = (TextView) view.findViewById(R.id.text_title);
			holder.weekText = (TextView) view.findViewById(R.id.text_week);
			holder.dayText = (TextView) view.findViewById(R.id.text_day);
            view.setTag(holder);
		}else {
            holder = (EventViewHolder) convertView.getTag();
            view=convertView;
                  }
	    ProjectModel event = events.get(position);
        String cover = event.getLocalCoverImage();
        holder.coverImage.measure(0,0);
       // The size passed to the image cache is the width and height declared in the image view's
       // layout params.
       ViewGroup.LayoutParams lp= holder.coverImage.getLayoutParams();
        int w =lp.width;
        int h = lp.height;
        // A cover file on disk takes priority, and the network URL is used only when no local path
        // is set or the file is gone.
        if (cover != null && FileUtils.fileExists(cover)) {
            LogHelper.debug("ProjectBookPagerAdapter", "bindData local=" + cover+"宽"+w+"高"+h);
            event.setLocalCoverImage(cover);
            holder.coverImage.setContentDescription(cover);
            AppState.getInstance().getImageCache().displayThumbnail(cover, holder.coverImage, w, h);
        } else {
            String url = ImageUrlUtil.buildImageUrl(event.getImageUrl(), w , h, event.getPageWidth());
            LogHelper.debug("ProjectBookPagerAdapter", "bindData url=" + url);
            holder.coverImage.setContentDescription(url);
            AppState.getInstance().getImageCache().display(url, holder.coverImage);
        }
        // An empty title is set explicitly so a recycled row doesn't keep the previous event's
        // title.
        if(!TextUtils.isEmpty(event.getTitle())){
            holder.titleText.setText(event.getTitle());
        }else{
            holder.titleText.setText("");
        }
        Calendar cal=Calendar.getInstance();
        cal.setFirstDayOfWeek(Calendar.MONDAY);
        if(event.getMarkDate()!=null){
            cal.setTime(event.getMarkDate());

            Log.i("searchEvent", "getView: "+event.getMarkDate());
			int day = cal.get(Calendar.DAY_OF_MONTH);
			String dayStr = "";
			// Pads single-digit days to two characters, so day 7 becomes "07".
			if (day < 10) {
				dayStr = String.format(Locale.ENGLISH,"0%d",day);
			}else{
				dayStr = String.format(Locale.ENGLISH,"%d",day);
			}
            holder.dayText.setText(dayStr);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so wd - 1 indexes the
			// Sunday-first array: Sunday gives 0 and Saturday gives 6.
			int wd = cal.get(Calendar.DAY_OF_WEEK);
			holder.weekText.setText(weekdayNames[wd - 1]);

		}else{
			// Both labels are cleared so a recycled row shows no stale date.
			holder.dayText.setText("");
			holder.weekText.setText("");
		}


        return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    private static class EventViewHolder{
       ImageView coverImage;
        TextView titleText;
		TextView weekText;
		TextView dayText;
    }
}
