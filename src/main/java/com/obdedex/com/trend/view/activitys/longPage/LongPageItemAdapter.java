/*
 * Binds each TrendProject to a select_project_item row. Each row shows the project's title, a date
 * cut from its mark time, a thumbnail sized to the image view, and a check icon when the project's
 * event id matches the presenter's static selected id.
 */
package com.obdedex.com.trend.view.activitys.longPage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.trend.model.TrendProject;
import com.obdedex.com.trend.presenter.SeachProjectPresenter;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class LongPageItemAdapter extends CommonAdapter<TrendProject> {
    private Context mContext;

    public LongPageItemAdapter(Context context, List<TrendProject> datas) {
        super(context, R.layout.select_project_item, datas);
        this.mContext = context;
    }

    @Override
    protected void convert(ViewHolder holder, TrendProject s, int position) {
        ProjectModel model = s.getProjectModel();
        holder.setText(R.id.project_name, model.getTitle());
        String markTime = model.getMarkTime();
        if (!TextUtils.isEmpty(markTime)) {
            // Keeps only the part before the first space and turns dashes into slashes, so a value
            // like "Y-M-D hh:mm" becomes "Y/M/D".
            markTime = markTime.split(" ")[0].replace("-", "/");
        }
        holder.setText(R.id.project_time, markTime);
        holder.setVisible(R.id.count, false);
        ImageView imageView = holder.getView(R.id.project_image);
        // The divider is hidden only on the last row: with 3 items, rows 0 and 1 show it and row 2
        // does not.
        holder.setVisible(R.id.divider, position < getItemCount() - 1);
        // The thumbnail URL asks for the view's declared layout size, which is negative for
        // match_parent or wrap_content.
        int width = imageView.getLayoutParams().width;
        int height = imageView.getLayoutParams().height;
        ImageLoaderManager.getImageLoader(mContext).loadImage(OssImageProcessUtil.getThumbUrl(model
                .getImageUrl(), width, height, 0), imageView);
        // TextUtils.equals treats two nulls as equal, so a project without an event id is marked
        // when no id is selected either.
        holder.setVisible(R.id.icon_project_selected, TextUtils.equals(model.getEventId(),
                SeachProjectPresenter.sSelectedEventId));
    }
}
