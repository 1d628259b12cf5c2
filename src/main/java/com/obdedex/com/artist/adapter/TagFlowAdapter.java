/*
 * Renders each item of a flow-layout tag list as a TextView inflated from the given layout, using
 * the item's toString as its text.
 */
package com.obdedex.com.artist.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class TagFlowAdapter<T> extends TagAdapter<T> {

    private LayoutInflater inflater;
    private int layoutId;
    private ViewGroup parent;
    private boolean attachToRoot = false;

    public TagFlowAdapter(List<T> list,Context context,int layoutId, ViewGroup parent) {
        super(list);
        this.inflater = LayoutInflater.from(context);
        this.layoutId = layoutId;
        this.parent = parent;
    }

    @Override
    public View getView(FlowLayout parent, int position, T o) {
        // The layout root must be a TextView. The ViewGroup from the constructor supplies the
        // layout parameters, but the view is not attached to it because attachToRoot is false. The
        // FlowLayout argument is not used.
        TextView view = (TextView) inflater.inflate(layoutId,this.parent,attachToRoot);
        view.setText(o.toString());
        return view;
    }
}
