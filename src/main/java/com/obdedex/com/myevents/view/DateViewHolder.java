/*
 * Holds the day and month labels of one timeline date view and fills them from an EventItem.
 */
package com.obdedex.com.myevents.view;

import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.builder.EventItem;

import java.util.Locale;

public class DateViewHolder {

    public View itemView;
    public TextView dayView;
    public TextView monthView;
    /**
     * The first holder created loads these month names from resources, and every holder then
     * shares them; bind uses info.month as a zero-based index.
     */
    public static String[] MONTHS;

    public DateViewHolder(View convertView) {
        itemView = convertView;
        if (MONTHS == null) {
            MONTHS = itemView.getResources().getStringArray(R.array.array_months);
        }
        dayView = (TextView) convertView.findViewById(R.id.date);
        monthView = (TextView) convertView.findViewById(R.id.month);
    }

    public void bind(EventItem info) {
        monthView.setText(MONTHS[info.month]);
        // "%2d" pads to two characters, so day 5 shows as " 5" and day 15 as "15".
        dayView.setText(String.format(Locale.ENGLISH,"%2d", info.day));
    }
}
