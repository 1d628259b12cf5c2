/*
 * Feeds a sticky-header list of ProjectModel items, where each row shows a cover image, a title
 * and a day/weekday, and rows are grouped under year-month headers. The grouping comes from
 * getHeaderId, which must give the same id to every row in a month for the headers to match
 * getHeaderView's text. The model list is held by reference, not copied, so addData and clear
 * change the list the caller passed in. A separate selection set plus a select-mode flag control
 * whether rows show a check mark or the date. Every mutator calls notifyDataSetChanged so the list
 * redraws.
 */
package com.obdedex.com.recycle.adapter;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MultiListPicAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final String TAG = "MultiListPicAdapter";
    private Context mContext;
    private List<ProjectModel> mProjectModels;
    private boolean mSelectMode;
    /**
     * HashSet membership depends on ProjectModel's equals and hashCode, and selecting an item
     * twice still keeps one entry.
     */
    private Set<ProjectModel> mSelection = new HashSet<>();
    /**
     * Weekday labels indexed by DAY_OF_WEEK - 1, so the array needs seven entries, with Sunday
     * first.
     */
    private final String[] mWeeks;
    /**
     * One Calendar reused by getView for every row; it is cleared before each use so no fields
     * carry over from the previous row.
     */
    private final java.util.Calendar mCalendar;
    private LayoutInflater inflater;

    public MultiListPicAdapter(Context context, List<ProjectModel> projectModels) {
        this.mContext = context;
        this.mProjectModels = projectModels;
        this.inflater = LayoutInflater.from(context);
        mWeeks = mContext.getResources().getStringArray(R.array.weeks);
        mCalendar = Calendar.getInstance();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.list_pic_head_item, parent, false);
            holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The header text must match the grouping in getHeaderId, so both use the same mark-date
        // rule.
        ProjectModel mProjectModel = mProjectModels.get(position);

        // A model with no mark date keeps the current time, so it is grouped under the current
        // year and month.
        Calendar calendar = Calendar.getInstance();
        Date date = mProjectModel.getMarkDate();
        if (date != null) {
            calendar.setTime(date);
        }
        int month = calendar.get(Calendar.MONTH);
        month++;
        int year = calendar.get(Calendar.YEAR);
        holder.textTime.setText(mContext.getString(R.string.text_year_month, year, month));

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        ProjectModel mProjectModel = mProjectModels.get(position);
        Calendar calendar = Calendar.getInstance();
        Date date = mProjectModel.getMarkDate();
        if (date != null) {
            calendar.setTime(date);
        }
        int month = calendar.get(Calendar.MONTH);
        month++;
        int year = calendar.get(Calendar.YEAR);

        return year * 100 + month;
    }

    class HeaderViewHolder {
        TextView textTime;
    }

    @Override
    public int getCount() {
        return mProjectModels.size();
    }

    @Override
    public ProjectModel getItem(int position) {
        // Out-of-range positions return null instead of throwing; getView indexes the list
        // directly and has no such guard.
        if (position < 0 || position > mProjectModels.size() - 1) {
            return null;
        }
        return mProjectModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MultiListPicAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new MultiListPicAdapter.ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.multi_event_list_item, parent, false);
            holder.imageEvent = (ImageView) convertView.findViewById(R.id.image_event);
            holder.textTitle = (TextView) convertView.findViewById(R.id.text_title);
            holder.imageCheck = convertView.findViewById(R.id.image_check);
            holder.dateLayout  =convertView.findViewById(R.id.event_date_layout);
            holder.textWeek =(TextView) convertView.findViewById(R.id.text_week);
            holder.textDay =(TextView) convertView.findViewById(R.id.text_day);
            convertView.setTag(holder);
        } else {
            holder = (MultiListPicAdapter.ViewHolder) convertView.getTag();
        }

        // Select mode swaps the date block for the check mark; both states are set each time
        // because recycled rows keep their old visibility.
        if (isSelectMode()) {
            holder.dateLayout.setVisibility(View.GONE);
            holder.imageCheck.setVisibility(View.VISIBLE);
        } else {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.imageCheck.setVisibility(View.GONE);
        }

        ProjectModel projectModel = mProjectModels.get(position);
        boolean selected = isSelected(projectModel);
        Log.i(TAG,  position+":selected=" + selected);
        holder.imageCheck.setSelected(selected);
        //显示图片
        String localCover = projectModel.getLocalCoverImage();
        ViewGroup.LayoutParams layoutParams = holder.imageEvent.getLayoutParams();
        // A cover file saved on the device is loaded at the view's size. Otherwise a thumbnail URL
        // is built from the remote image URL at that size, and the image loads from there.
        if (localCover != null && IOUtils.fileExists(localCover)) {
            projectModel.setLocalCoverImage(localCover);
            holder.imageEvent.setContentDescription(localCover);
            AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(localCover, holder.imageEvent, layoutParams.width, layoutParams.height);
        } else {
            String url = OssImageProcessUtil.getThumbUrl(projectModel.getImageUrl(), layoutParams.width, layoutParams.height, projectModel.getPageWidth());
            holder.imageEvent.setContentDescription(url);
            AppState.getInstance().getDefaultImageLoader().loadImage(url, holder.imageEvent);
        }
        //显示标题
        if (!TextUtils.isEmpty(projectModel.getTitle())) {
            holder.textTitle.setText(projectModel.getTitle());
        } else {
            holder.textTitle.setText("我的手帐作品");
        }

        //显示日期
        mCalendar.clear();
        // Days under 10 get a leading zero, so day 7 shows as "07" and day 15 as "15". Rows with
        // no mark date get empty text, so a recycled row keeps no old date.
        if (projectModel.getMarkDate() != null) {
            mCalendar.setTime(projectModel.getMarkDate());
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            String dayString;
            if (day < 10) {
                dayString = String.format(Locale.ENGLISH, "0%d", day);
            } else {
                dayString = String.format(Locale.ENGLISH, "%d", day);
            }
            holder.textDay.setText(dayString);
            int weekday = mCalendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday (2) reads mWeeks[1].
            holder.textWeek.setText(mWeeks[weekday - 1]);
        } else {
            holder.textDay.setText("");
            holder.textWeek.setText("");
        }

        return convertView;
    }

    /**
     * The new list replaces the old one by reference; the selection set is left as it was.
     */
    public void setProjectModels(List<ProjectModel> projectModels) {
        this.mProjectModels = projectModels;

        notifyDataSetChanged();
    }

    public void addData(Collection<ProjectModel> models) {
        // A null list is replaced by a new ArrayList before adding, so addData works even if no
        // list was given.
        if (mProjectModels == null) {
            mProjectModels = new ArrayList<>();
        }
        mProjectModels.addAll(models);
        notifyDataSetChanged();
    }

    public void select(ProjectModel data) {
        mSelection.add(data);
        notifyDataSetChanged();
    }

    public void deselect(ProjectModel data) {
        mSelection.remove(data);
        notifyDataSetChanged();
    }

    public boolean isSelected(ProjectModel data) {
        return mSelection.contains(data);
    }

    /**
     * Returns the live set, so changes made through it act on this adapter's selection without
     * triggering a redraw.
     */
    public Set<ProjectModel> getSelection() {
        return mSelection;
    }

    public boolean isSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        notifyDataSetChanged();
    }

    public void clear() {
        // Clears the shared list in place, so the caller's list is emptied too; the selection is
        // not touched.
        if (mProjectModels != null) {
            mProjectModels.clear();
        }
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection.clear();
        notifyDataSetChanged();
    }

    private static class ViewHolder {
        ImageView imageEvent;
        TextView textTitle;
        TextView textWeek;
        TextView textDay;
        View imageCheck;
        View dateLayout;
    }
}
