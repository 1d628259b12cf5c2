/*
 * Flow-layout adapter that turns each tag into a text view, inflated from the tag item layout and
 * showing the tag's name.
 */
package com.obdedex.com.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.common.widget.flowlayout.FlowLayout;
import com.obdedex.com.common.widget.flowlayout.FlowLayoutAdapter;

import java.util.List;

/**
 * 标签
 */
public class TagAdapter extends FlowLayoutAdapter<TagModel> {

    public TagAdapter(List<TagModel> data) {
        super(data);
    }

    @Override
    public View getView(FlowLayout parent, int position, TagModel tag) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TextView tagView = (TextView) inflater.inflate(R.layout.view_project_tag_item, parent, false);
        tagView.setText(tag.getName());
        return tagView;
    }
}
