/*
 * Feeds project models into the creation dialog's template row: each row inflates the template
 * item layout into a CreatorTemplateViewHolder, and bindItem passes the model to that holder's
 * bindProject. Holders of any other type are left unbound.
 */
package com.obdedex.com.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;

public class CreatorTemplateAdapter extends BaseRecyclerAdapter<ProjectModel> {
    public CreatorTemplateAdapter(Context context) {
        super(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new CreatorTemplateViewHolder(inflater.inflate(R.layout.craetor_template_item, parent, false));
    }

    @Override
    protected void bindItem(ProjectModel item, RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof CreatorTemplateViewHolder){
            ((CreatorTemplateViewHolder) holder).bindProject(item, getContext());
        }
    }
}
