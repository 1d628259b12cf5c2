/*
 * A list adapter that shows ProjectModel search results, one row per project. Each row shows a
 * cover image, a title, a two-digit day of month and a weekday name taken from the project's mark
 * date. The cover is loaded from a local file when that file exists. Otherwise it is loaded from a
 * thumbnail URL sized to the image view's layout params. Rows reuse their views through a
 * ViewHolder stored in the row's tag.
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
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.log.Lg;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SearchEventAdapter extends BaseAdapter {
    List<ProjectModel> mSearchResultList;
    Context mContext;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) maps to index 0.
     */
    String[] mWeeks = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public SearchEventAdapter(Context context) {

        mContext = context;
    }

    /**
     * Must be called before the list is shown, since getCount reads the list directly and it is
     * null until set.
     */
    public void setData(List<ProjectModel> searchResultList) {
        mSearchResultList = searchResultList;
    }

    @Override
    public int getCount() {
        return mSearchResultList.size();
    }

    @Override
    public ProjectModel getItem(int i) {
        return mSearchResultList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable across setData calls.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches child views only for a new row; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.event_list_item, parent, false);
            holder.imageEvent = (ImageView) convertView.findViewById(R.id.image_event);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.textWeek = (TextView) convertView.findViewById(R.id.text_week);
            holder.textDay = (TextView) convertView.findViewById(R.id.text_day);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProjectModel projectModel = mSearchResultList.get(position);
        String path = projectModel.getLocalCoverImage();

        holder.imageEvent.measure(0, 0);
        ViewGroup.LayoutParams layoutParams = holder.imageEvent.getLayoutParams();
        // A local cover is preferred over the remote image when its path is set and the file is on
        // disk.
        if (path != null && IOUtils.fileExists(path)) {
            Lg.d("ProjectBookPagerAdapter", "bindData local=" + path + "宽" + layoutParams.width + "高" + layoutParams.height);
            projectModel.setLocalCoverImage(path);
            holder.imageEvent.setContentDescription(path);
            AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(path, holder.imageEvent, layoutParams.width, layoutParams.height);

        } else {

            // The thumbnail request is sized from the view's layout params and the project's page
            // width.
            String url = OssImageProcessUtil.getThumbUrl(projectModel.getImageUrl(),
                    layoutParams.width, layoutParams.height, projectModel.getPageWidth());

            Lg.d("ProjectBookPagerAdapter", "bindData url=" + url);

            holder.imageEvent.setContentDescription(url);
            AppState.getInstance().getDefaultImageLoader().loadImage(url, holder.imageEvent);
        }

        if (!TextUtils.isEmpty(projectModel.getTitle())) {
            holder.textTitle.setText(projectModel.getTitle());
        } else {
            // Clears text left over from a recycled row.
            holder.textTitle.setText("");
        }

        final Calendar calendar = Calendar.getInstance();
        // This does not change DAY_OF_WEEK values, which stay SUNDAY=1 to SATURDAY=7.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Projects without a mark date show empty day and weekday text.
        if (projectModel.getMarkDate() != null) {
            calendar.setTime(projectModel.getMarkDate());
            Log.i("searchEvent", "getView: " + projectModel.getMarkDate());
            int datNum = calendar.get(Calendar.DATE);
            // Pads single digits, e.g. day 7 is shown as "07".
            if (datNum < 10) {
                holder.textDay.setText(String.format(Locale.ENGLISH, "0%d", datNum));
            } else {
                holder.textDay.setText(String.format(Locale.ENGLISH, "%d", datNum));
            }
            int week = calendar.get(Calendar.DAY_OF_WEEK);
            holder.textWeek.setText(mWeeks[week - 1]);
        } else {
            holder.textDay.setText("");
            holder.textWeek.setText("");
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView imageEvent;
        TextView textDay;
        TextView textTitle;
        TextView textWeek;

    }
}
