/*
 * Lists projects in a sticky-header ListView grouped by month. Rows with the same year and month
 * share one header id, so the library draws one header over each run of such rows. Each row shows
 * a cover (the local file first, otherwise a sized remote image), a title with a default, the day
 * of the month and the weekday, and for shared projects the author's name and icon. The row list
 * starts as the list passed in; setModels replaces it with a copy and addModels appends to it.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ListPicAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private static final String TAG = "ListPicAdapter";

    Context context;
    List<ProjectModel> models;
    /**
     * The literal is replaced by R.array.weeks in the constructor. getView indexes the array with
     * DAY_OF_WEEK - 1, so it needs seven entries starting with Sunday.
     */
    String[] weekNames = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
    private LayoutInflater inflater;
    /**
     * One Calendar reused for every row in getView and reset with clear() first; the header
     * methods create their own instead.
     */
    private final Calendar calendar;
    private final ImageLoader.LoadOptions options;

    public ListPicAdapter(Context context, List<ProjectModel> models) {
        this.context = context;
        // The caller's list is kept rather than copied, so addModels appends into it until
        // setModels replaces it.
        this.models = models;
        if (this.models == null) {
            this.models = new ArrayList<>();
        }
        inflater = LayoutInflater.from(context);
        weekNames = context.getResources().getStringArray(R.array.weeks);
        calendar = Calendar.getInstance();
        options = new ImageLoader.LoadOptions();
        options.cornerRadius = -1;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ListHeaderViewHolder holder;
        if (convertView==null){
            holder=new ListHeaderViewHolder();
//            inflate xml布局文件
            convertView=inflater.inflate(R.layout.list_pic_head_item,parent,false);

            holder.timeText=convertView.findViewById(R.id.text_time);
            convertView.setTag(holder);
        }else {
            holder= (ListHeaderViewHolder) convertView.getTag();
        }



        ProjectModel model = models.get(position);
        // Starts at the current time, so a project without a mark date appears under the current
        // month.
        Calendar calendar=Calendar.getInstance();
        Date markDate = model.getMarkDate();
        if (markDate!=null){
            calendar.setTime(markDate);
        }
        int iMonth=calendar.get(Calendar.MONTH)+1;
        int iYear=calendar.get(Calendar.YEAR);
        holder.timeText.setText(context.getString(R.string.text_year_month,iYear,iMonth));
        return convertView;
    }

    /**
     * 顶部header的id
     */
    @Override
    public long getHeaderId(int position) {
        ProjectModel model = models.get(position);
        Log.i(TAG, "getHeaderId:position=" + position + ", mark=" + model.getMarkTime());
        Calendar calendar=Calendar.getInstance();
        Date markDate = model.getMarkDate();
        if (markDate!=null){
            calendar.setTime(markDate);
        }
        int iMonth=calendar.get(Calendar.MONTH)+1;
        int iYear=calendar.get(Calendar.YEAR);
        // Year times 100 plus month, so all rows in one month share an id and different months
        // never clash; month 7 of year Y gives Y*100+7.
        return iYear*100+iMonth;
    }

    @Override
    public int getCount() {
        if (models == null) {
            return 0;
        }
        return models.size();
    }

    public ProjectModel getModel(int position) {
        // A position out of range returns null instead of throwing; getView reads models directly.
        if (position >= 0 && position <= models.size() - 1) {
            return models.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getModel(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so ids shift when rows are inserted before it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder;
        if (convertView == null) {
            holder = new ListItemViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_event);
            holder.titleText = (TextView) convertView.findViewById(R.id.text_title);
            holder.weekText = (TextView) convertView.findViewById(R.id.text_week);
            holder.dayText = (TextView) convertView.findViewById(R.id.text_day);
            holder.userIconView = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.userNameText = convertView.findViewById(R.id.user_name);
            holder.userInfoView = convertView.findViewById(R.id.user_info);
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }
        ProjectModel projectModel = models.get(position);

        String local = projectModel.getLocalCoverImage();
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        // The local cover is used only when the path is set and the file still exists; both
        // branches size the image from the image view's layout params.
        if (local != null && FileUtils.fileExists(local)) {
            projectModel.setLocalCoverImage(local);
            holder.imageView.setContentDescription(local);
            AppState.getInstance().getImageCache().displayThumbnail(local, holder.imageView, params.width, params.height);
        } else {
            String albumUrl = projectModel.getImageUrl();
            String url = ImageUrlUtil.buildImageUrl(albumUrl, params.width, params.height, projectModel.getPageWidth());
            holder.imageView.setContentDescription(url);
            AppState.getInstance().getImageCache().display(url, holder.imageView);
        }


        if (!TextUtils.isEmpty(projectModel.getTitle())) {
            holder.titleText.setText(projectModel.getTitle());
        } else {
            // Default title shown when the project has none.
            holder.titleText.setText("我的手帐作品");
        }

        calendar.clear();
        if (null != projectModel.getMarkDate()) {
            calendar.setTime(projectModel.getMarkDate());
            int iDay = calendar.get(Calendar.DATE);
            String day;
            // The day is padded to two digits, so 7 becomes "07".
            if(iDay<10)
            {
                day = String.format(Locale.ENGLISH,"0%d",iDay);
            }else{
                day = String.format(Locale.ENGLISH,"%d",iDay);
            }
            holder.dayText.setText(day);
            int iDate = calendar.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives indexes 0 to 6.
            String week = weekNames[iDate - 1];
            holder.weekText.setText(week);

        } else {
            // Cleared so recycled rows do not keep the old day and weekday.
            holder.dayText.setText("");
            holder.weekText.setText("");
        }
        if (projectModel.getShareBookId() > 0) {
            holder.userInfoView.setVisibility(View.VISIBLE);

            UserModel userModel = ApiManager.getUserSession().getUser();
            // For the signed-in user's own project, the model's name and thumb are overwritten
            // with the session's current profile before they are shown.
            if (projectModel.getUid() == ApiManager.getUserSession().getUid() && userModel != null) {
                projectModel.setUserName(userModel.getNickname());
                projectModel.setThumb(userModel.getThumb());
            }
            holder.userNameText.setText(projectModel.getUserName());
            AppState.getInstance().getImageCache().display(projectModel.getThumb(), holder.userIconView, options);
        } else {
            holder.userInfoView.setVisibility(View.GONE);
        }
        return convertView;
    }

    public void setModels(List<ProjectModel> models) {
        // Copies the list, so later changes to the caller's list no longer reach the adapter.
        this.models = new ArrayList<>(models);
        notifyDataSetChanged();
    }

    public void addModels(Collection<ProjectModel> items) {
        if (this.models == null) {
            this.models = new ArrayList<>();
        }
        this.models.addAll(items);
        notifyDataSetChanged();
    }

    private static class ListItemViewHolder {
        ImageView imageView;
        TextView titleText;
        TextView weekText;
        TextView dayText;
        View userInfoView;
        ImageView userIconView;
        TextView userNameText;

    }

    class ListHeaderViewHolder {
        TextView timeText;
    }
}
