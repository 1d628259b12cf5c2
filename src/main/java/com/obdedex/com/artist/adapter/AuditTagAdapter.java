/*
 * Feeds a FlowLayout tag view, inflating one TextView per item from the given layout resource and
 * showing the item's toString text.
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

public class AuditTagAdapter<T> extends TagAdapter<T> {
    private LayoutInflater mInflater;
    private int mResource;
    private ViewGroup mLayout;
    private boolean mBoolean = false;
    public AuditTagAdapter(List<T> datas, Context context, int resource, ViewGroup mLayout) {
        super(datas);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.mLayout = mLayout;
    }
    @Override
    public View getView(FlowLayout parent, int position, T s) {
        // The layout is inflated with mLayout as the parent for its layout params, but with
        // attachToRoot false, so the view comes back unattached for the FlowLayout to add. The
        // resource's root must be a TextView, or the cast throws.
        TextView tv = (TextView) mInflater.inflate(mResource, mLayout, mBoolean);
        // A null item throws NullPointerException here.
        tv.setText(s.toString());
        return tv;
    }
}
