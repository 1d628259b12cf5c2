/*
 * Adapts EventListAdapter for a timeline by wrapping each item's content layout in a timeline
 * wrapper row. createItemHolder inflates the wrapper and the item's own layout, then puts the
 * content into the wrapper. TimelineItemViewHolder changes how the background is applied: it sets
 * top and bottom margins on the content view from content.position, then sets the background
 * resource.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdedex.com.R;
import com.obdedex.com.myevents.builder.EventItem;

public class TimelineAdapter extends EventListAdapter {

    public TimelineAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected EventHeaderViewHolder createHeaderHolder(ViewGroup parent) {
        // Uses the parent's header holder unchanged.
        return super.createHeaderHolder(parent);
    }

    @NonNull
    @Override
    protected ClickableViewHolder createItemHolder(ViewGroup parent, EventItem item) {
        return createWrappedViewHolder(parent, item);
    }

    @NonNull
    protected EventItemViewHolder createWrappedViewHolder(ViewGroup parent, EventItem item) {
        ViewGroup wrapView = (ViewGroup) inflater.inflate(R.layout.view_timeline_item_wrap, parent, false);
        View contentView = inflater.inflate(item.layoutRes, wrapView, false);
        // Width 0 with weight 1 makes the content take the wrapper's remaining horizontal space.
        // This assumes the wrapper is a LinearLayout.
        wrapView.addView(contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new TimelineItemViewHolder(wrapView, contentView);
    }

    public static class TimelineItemViewHolder extends EventItemViewHolder{

        /**
         * Pixel size of timeline_item_top_margin, used for both the top and bottom margins.
         */
        private int topMargin;
        private View contentView;

        public TimelineItemViewHolder(View itemView, View contentView) {
            super(itemView);
            this.contentView = contentView;
            this.topMargin = contentView.getResources().getDimensionPixelOffset(R.dimen.timeline_item_top_margin);
        }

        @Override
        protected void setBackground(int bgRes, EventItem.EventContent content) {
            // The cast holds for the LinearLayout params given to the content view in
            // createWrappedViewHolder.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();

            // Position 1 sets only the top margin, 2 only the bottom, 3 both, and any other value
            // clears both.
            switch (content.position){
                case 1:
                    lp.topMargin = topMargin;
                    lp.bottomMargin = 0;
                    break;
                case 2:
                    lp.topMargin = 0;
                    lp.bottomMargin = topMargin;
                    break;
                case 3:
                    lp.topMargin = topMargin;
                    lp.bottomMargin = topMargin;
                    break;
                default:
                    lp.bottomMargin = 0;
                    lp.topMargin = 0;
                    break;
            }
            // The margins were changed in place, so a new layout pass is requested.
            contentView.requestLayout();
            contentView.setBackgroundResource(bgRes);
        }
    }
}
