/*
 * Binds a section header row. The item's typeName string resource becomes the text and its
 * layoutRes resource becomes a left drawable; when either is 0 or cannot be found, the text is
 * empty or there is no drawable.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.util.LogHelper.Logger;

public class EventHeaderViewHolder extends ClickableViewHolder {
    public TextView textView;

    public EventHeaderViewHolder(View itemView) {
        super(itemView);

        textView = (TextView) itemView.findViewById(R.id.text);
    }


    @Override
    public void bind(Context context, EventItem item) {
        super.bind(context, item);
        // typeName is a string resource id; a value of 0 or less clears the text, so a recycled
        // header does not show an old label.
        if (item.typeName > 0) {
            textView.setText(item.typeName);
        } else {
            textView.setText("");
        }
        Drawable drawable = null;
        if (item.layoutRes != 0) {
            try {
                drawable = ResourcesCompat.getDrawable(context.getResources(), item.layoutRes, null);

            } catch (Resources.NotFoundException e) {
                // A missing resource is only logged, and drawable stays null.
                Logger.error("EventHeaderViewHolder", "setupData", e);
            }
        }
        // Always called, even with null, so a recycled header loses its previous icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }



}
