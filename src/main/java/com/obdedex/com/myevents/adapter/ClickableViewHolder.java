/*
 * RecyclerView holder that registers itself as the click listener of its whole row when
 * constructed and keeps the EventItem passed to bind in a public field.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdedex.com.myevents.builder.EventItem;

public class ClickableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public EventItem book;

    public ClickableViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void bind(Context context, EventItem book) {
        this.book = book;
    }

    @Override
    public void onClick(View v) {

    }
}
