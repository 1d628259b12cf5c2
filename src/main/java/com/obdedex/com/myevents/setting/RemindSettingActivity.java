/*
 * Edits the default reminder offsets for timed and all-day schedule items. Each value is read from
 * prefs, shown through ScheduleFormatter, and changed through a dialog whose confirm callback
 * calls the matching setter. A setter updates the label every time but writes the pref only when
 * the value differs from the cached field.
 */
package com.obdedex.com.myevents.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.schedule.ScheduleFormatter;
import com.obdedex.com.schedule.dialog.AllDayRemindDialog;
import com.obdedex.com.schedule.dialog.RemindDialog;
import com.obdedex.com.util.PrefsUtil;

public class RemindSettingActivity extends BaseActivity2 {
    private TextView defaultRemindView;
    private TextView allDayRemindView;
    /**
     * Both cached fields start at 0, so the first setter call in onContentChanged writes any
     * non-zero stored value back to prefs.
     */
    private int defaultRemindTime;
    private int allDayRemindTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind_setting);

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        defaultRemindView = (TextView) findViewById(R.id.text_default_remind);
        allDayRemindView = (TextView) findViewById(R.id.text_default_all_day_remind);

        setDefaultRemindTime(getDefaultRemindTime());
        setAllDayRemindTime(getAllDayRemindTime());
    }



    public int getAllDayRemindTime() {
        // The default is 15 * 60 = 900 minutes, since the value is passed to the dialog's
        // setRemindMinutes.
        return PrefsUtil.getIntPref(this, "schedule_default_all_day_remind_time", 15 * 60);
    }

    public int getDefaultRemindTime() {
        // Returns 5 minutes when nothing is stored.
        return PrefsUtil.getIntPref(this, "schedule_default_remind_time",5);
    }

    public void setDefaultRemindTime(int t) {
        String text = ScheduleFormatter.formatRemindTime(this, t, false);
        defaultRemindView.setText(text);
        // The comparison is against the cached field, not the pref. For example, a stored 5
        // differs from the initial 0, so it is cached and written again.
        if (t != defaultRemindTime) {
            defaultRemindTime = t;
            PrefsUtil.putIntPref(this, "schedule_default_remind_time", t);
        }


    }

    public void setAllDayRemindTime(int t) {
        String text = ScheduleFormatter.formatRemindTime(this, t, true);
        allDayRemindView.setText(text);
        // Same rule as setDefaultRemindTime: the label is always refreshed, and the pref is
        // written only on change.
        if (t == allDayRemindTime) {
            return;
        }
        allDayRemindTime = t;
        PrefsUtil.putIntPref(this, "schedule_default_all_day_remind_time", t);

    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public void onAllDayRemindSetClick(View v) {
        final AllDayRemindDialog dialog = new AllDayRemindDialog(this);
        dialog.setRemindMinutes(getAllDayRemindTime());
        // AllDayRemindDialog takes a DialogInterface listener and reports through
        // getRemindMinutes, while RemindDialog takes a View listener and reports through
        // getSelectedValue.
        dialog.setOnConfirmListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int minutes = dialog.getRemindMinutes();
                setAllDayRemindTime(minutes);
            }
        });
        dialog.show();
    }

    public void onRemindSetClick(View v) {
        final RemindDialog dialog = new RemindDialog(this);
        dialog.setRemindMinutes(getDefaultRemindTime());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int minutes = dialog.getSelectedValue();
                setDefaultRemindTime(minutes);
            }
        });
        dialog.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Sets the slide-back transition for every way this page closes, including the back
        // button.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
}
