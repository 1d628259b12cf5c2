package com.obdedex.com.trend.view.activitys.longPage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.post.TrendProjectManager;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.zhy.a.a.a.c_2;

import java.util.List;

/**
 * Row adapter for TrendProject items using select_project_item; each row shows the wrapped
 * ProjectModel.
 */
public class LongPageProjectAdapter extends com.zhy.a.a.a_2<TrendProject> {

    private Context context;

    public LongPageProjectAdapter(Context context, List<TrendProject> data) {
        super(context, R.layout.select_project_item, data);
        this.context = context;
    }


    @Override
    protected void a(c_2 holder, TrendProject model, int position) {

        ProjectModel project = model.getProjectModel();
        holder.a(R.id.project_name,project.getTitle());

        String markTime = project.getMarkTime();
        // Keeps only the date part, with dashes turned into slashes: "YYYY-MM-DD hh:mm" becomes
        // "YYYY/MM/DD". A null or empty markTime passes through unchanged.
        holder.a(R.id.project_time,!TextUtils.isEmpty(markTime) ? markTime.split(" ")[0].replace("-", "/") : markTime);

        holder.a(R.id.count,false);

        ImageView imageView = holder.a(R.id.project_image);

        // This is false only for the last row.
        holder.a(R.id.divider, position<getItemCount()-1);

        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        ImageLoaderFactory.get(context).displayImage(ImageUrlUtil.buildImageUrl(project.getImageUrl(), width, height, 0), imageView);
        // The selected mark follows event id equality; TextUtils.equals also treats two nulls as
        // equal.
        holder.a(R.id.icon_project_selected, TextUtils.equals(project.getEventId(), TrendProjectManager.currentTitle));
    }
}
