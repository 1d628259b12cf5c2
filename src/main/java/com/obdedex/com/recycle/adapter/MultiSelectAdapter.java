/*
 * Backs a sticky-header list of ProjectModel rows, each showing a cover image, a title and a day
 * and weekday label, grouped under year-month headers. getHeaderId and getHeaderView both take the
 * year and month from the project's mark date, or from the current time when it is null, so every
 * project in the same month shares one header. setSelectionMode swaps each row's date block for a
 * check mark, and selectedItems holds the chosen projects. Every mutator calls
 * notifyDataSetChanged so visible rows are bound again.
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
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 多选模式适配器
 */
public class MultiSelectAdapter extends BaseAdapter implements StickyListHeadersAdapter {

	private static final String TAG = "MultiListPicAdapter";
	private List<ProjectModel> projects;
	/**
	 * Membership follows ProjectModel's equals and hashCode, so a different instance counts as
	 * selected only if those treat it as equal.
	 */
	private Set<ProjectModel> selectedItems = new HashSet<ProjectModel>();

	private boolean selectionMode;


	/**
	 * Shared by every getView call and cleared before each use; headers build their own Calendar
	 * instead.
	 */
	private final Calendar calendar;
	/**
	 * Indexed by DAY_OF_WEEK minus one, so the resource array needs at least seven entries, with
	 * Sunday's name first.
	 */
	private final String[] weekNames;

	
	private LayoutInflater inflater;

	private Context context;
	/**
	 * The caller's list is kept by reference, not copied, so addProjects and clearProjects also
	 * change the caller's list.
	 */
	public MultiSelectAdapter(Context context, List<ProjectModel> projects) {
		this.context = context;
		this.projects = projects;
		inflater = LayoutInflater.from(context);
		weekNames = context.getResources().getStringArray(R.array.weeks);
		calendar = Calendar.getInstance();
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.list_pic_head_item, parent, false);
			holder.timeView = (TextView) convertView.findViewById(R.id.text_time);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		
		ProjectModel project = this.projects.get(position);
		Calendar calendar = Calendar.getInstance();
		
		Date date = project.getMarkDate();
		if (date != null) {
			calendar.setTime(date);
		}
		
		// Calendar.MONTH is zero-based, so adding one gives 1 to 12.
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		
		holder.timeView.setText(context.getString(R.string.text_year_month, year, month));
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		ProjectModel project = this.projects.get(position);
		Calendar calendar = Calendar.getInstance();
		Date date = project.getMarkDate();
		if (date != null) {
			calendar.setTime(date);
		}
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);
		// Multiplying the year by 100 leaves two digits for the month, so month 12 of year Y gives
		// Y*100+12. Ids are unique per month and rise in time order.
		long id = year * 100 + month;
		return id;
	}
	
	@Override
	public int getCount() {
		
		return projects.size();
	}

	public ProjectModel getProject(int position) {
		// Out-of-range positions, such as one equal to the size, return null instead of throwing,
		// and getItem inherits this.
		if (position < 0 || position > projects.size() - 1) {
			return null;
		}

		return projects.get(position);
	}
	@Override
	public Object getItem(int position) {
		return getProject(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is only the position, so it changes when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.multi_event_list_item, parent, false);
			holder.coverImage = (ImageView) convertView.findViewById(R.id.image_event);
			holder.titleView = (TextView) convertView.findViewById(R.id.text_title);
            holder.checkView = convertView.findViewById(R.id.image_check);
            holder.dateLayout = convertView.findViewById(R.id.event_date_layout);
            holder.weekView = (TextView) convertView.findViewById(R.id.text_week);
            holder.dayView = (TextView) convertView.findViewById(R.id.text_day);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Both views are set on every bind because a recycled row may still show the other mode's
        // visibility.
        if (selectionMode) {
            holder.dateLayout.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.dateLayout.setVisibility(View.VISIBLE);
            holder.checkView.setVisibility(View.GONE);
        }

		ProjectModel project = this.projects.get(position);
        boolean selected = isSelected(project);
        Log.i(TAG, position + ":selected=" + selected);
        holder.checkView.setSelected(selected);

        String localCoverImage = project.getLocalCoverImage();
		ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
		if (localCoverImage == null || !FileUtils.fileExists(localCoverImage)) {
			// With no usable local file, a remote URL is built for the image view's layout size
			// and the project's page width. The content description records which source was
			// loaded.
			String imageUrl = ImageUrlUtil.buildImageUrl(project.getImageUrl(), lp.width, lp.height, project.getPageWidth());
			holder.coverImage.setContentDescription(imageUrl);
			AppState.getInstance().getDefaultImageLoader().loadImage(imageUrl, holder.coverImage);
		} else {
			
			project.setLocalCoverImage(localCoverImage);
			holder.coverImage.setContentDescription(localCoverImage);
			// The local file is loaded clipped to the view's layout width and height.
			AppState.getInstance().getDefaultImageLoader().loadImageClipHeight(localCoverImage, holder.coverImage, lp.width, lp.height);
		}
		
		if (!TextUtils.isEmpty(project.getTitle())) {
			holder.titleView.setText(project.getTitle());
		} else {
			// Used when the title is null or empty.
			holder.titleView.setText("我的手帐作品");
		}
		
		// Clearing drops any date left by the previous row, since this calendar is shared.
		calendar.clear();
		if (project.getMarkDate() != null) {
			calendar.setTime(project.getMarkDate());
			int d = calendar.get(Calendar.DAY_OF_MONTH);
			String day;
			// Single digits are zero-padded, so day 5 shows "05" and day 12 shows "12".
			// Locale.ENGLISH keeps the digits ASCII.
			if (d < 10) {
				day = String.format(Locale.ENGLISH, "0%d", d);
			} else {
				day = String.format(Locale.ENGLISH, "%d", d);
			}
			
			
			holder.dayView.setText(day);

			
			int w = calendar.get(Calendar.DAY_OF_WEEK);
			// DAY_OF_WEEK runs from 1 (Sunday) to 7, which maps to array indexes 0 to 6.
			holder.weekView.setText(weekNames[w - 1]);
		} else {
			holder.dayView.setText("");
		}
		
		return convertView;
	}

    private static class ViewHolder {
        View dateLayout;
        ImageView coverImage;
        TextView titleView;
        View checkView;
        TextView weekView;
        TextView dayView;
    }
	class HeaderHolder {
		TextView timeView;
	}
	public void setProjects(List<ProjectModel> projects) {
		this.projects = projects;
		notifyDataSetChanged();
	}

	/**
	 * If no list exists yet, a new one is created; otherwise items are appended to the list
	 * already held.
	 */
	public void addProjects(Collection<ProjectModel> projects) {
		if (this.projects == null) {
			this.projects = new ArrayList<ProjectModel>();
		}
		this.projects.addAll(projects);
		notifyDataSetChanged();
	}
	
	public void addSelected(ProjectModel project) {
		selectedItems.add(project);
		notifyDataSetChanged();
	}
	
	public void removeSelected(ProjectModel project) {
		selectedItems.remove(project);
		notifyDataSetChanged();
	}
	
	public boolean isSelected(ProjectModel project) {
		return selectedItems.contains(project);
	}

	/**
	 * Returns the live set, so changes made through it alter what isSelected reports without
	 * triggering a refresh.
	 */
	public Set<ProjectModel> getSelected() {
		return selectedItems;
	}
	
	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		notifyDataSetChanged();
	}

	/**
	 * Empties the held list in place, so the list passed to the constructor or setProjects is
	 * emptied too.
	 */
	public void clearProjects() {
		if (projects != null) {
			projects.clear();
		}
		notifyDataSetChanged();
	}

	public void clearSelected() {
		selectedItems.clear();
        notifyDataSetChanged();
	}

}
