package com.obdedex.com.myevents.view;

import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.myevents.mgr.DayEvent;

import java.util.Locale;

public class TimelineDateViewHolder {
    public View itemView;
    public TextView dateView;
    public TextView monthView;
    public static String[] months;

    public TimelineDateViewHolder(View itemView) {
        this.itemView = itemView;

        if(months == null) {
            months = itemView.getResources().getStringArray(R.array.array_months);
        }

        this.dateView = (TextView) itemView.findViewById(R.id.date);
        this.monthView = (TextView) itemView.findViewById(R.id.month);
    }

    public void setup(DayEvent event) {
        monthView.setText(months[event.month]);
        dateView.setText(String.format(Locale.ENGLISH, "%2d", event.monthDay));
    }

}
