/*
 * Fills a flow layout with one text view per tag, showing each tag's name.
 */
package com.obdedex.com.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.TagModel;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class LabelAdapter extends TagAdapter<TagModel> {
    public LabelAdapter(List<TagModel> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, int position, TagModel tagModel) {
        // A new view is inflated on every call, and the layout's root must be a TextView for the
        // cast below.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_project_tag_item, parent, false);
        ((TextView) view).setText(tagModel.getName());
        return view;
    }
}
