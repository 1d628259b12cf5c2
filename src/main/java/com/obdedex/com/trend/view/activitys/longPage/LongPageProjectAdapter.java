/*
 * Binds one TrendProject row of the project picker. Each row shows the title, a date cut from the
 * mark time, a thumbnail sized to the image view's layout params, a divider on every row but the
 * last, and a selected mark when the project's event id equals TrendProjectManager.currentTitle.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import com.zhy.adapter.recyclerview.CommonAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LongPageProjectAdapter extends CommonAdapter<TrendProject> {

    private Context context;

    public LongPageProjectAdapter(Context context, List<TrendProject> data) {
        super(context, R.layout.select_project_item, data);
        this.context = context;
    }


    @Override
    protected void convert(ViewHolder holder, TrendProject model, int position) {

        ProjectModel project = model.getProjectModel();
        holder.setText(R.id.project_name,project.getTitle());

        String markTime = project.getMarkTime();
        // Keeps only the text before the first space and turns dashes into slashes, so "YYYY-MM-DD
        // hh:mm" becomes "YYYY/MM/DD". An empty or null mark time is passed through unchanged.
        holder.setText(R.id.project_time,!TextUtils.isEmpty(markTime) ? markTime.split(" ")[0].replace("-", "/") : markTime);

        holder.setVisible(R.id.count,false);

        ImageView imageView = holder.getView(R.id.project_image);

        // getItemCount here counts only data rows, so the last project gets no divider.
        holder.setVisible(R.id.divider, position<getItemCount()-1);

        // The declared layout width and height of the image view are passed into the image URL, so
        // the requested size matches the slot.
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        ImageLoaderFactory.get(context).display(ImageUrlUtil.buildImageUrl(project.getImageUrl(), width, height, 0), imageView);
        holder.setVisible(R.id.icon_project_selected, TextUtils.equals(project.getEventId(), TrendProjectManager.currentTitle));
    }
}
