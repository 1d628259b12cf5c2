/*
 * Plan settings menu that logs an event and opens the reminder or calendar settings with a
 * slide-in transition. Leaving by its back button plays only the slide-right exit animation.
 */
package com.obdedex.com.myevents.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.StatUtil;

public class ScheduleSettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_schedule_setting);
    }

    public void onRemindSetClick(View v) {
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_PLANSETTING_REMINDERSETTING");
        Intent intent = new Intent(this, RemindSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    public void onGCalendarSetClick(View v) {
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_PLANSETTING_DISPLAYEDCALENDER");
        Intent intent = new Intent(this, GCalendarSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
    }

    public void onBackButtonClicked(View v) {
        finish();
        // Passing 0 gives the screen underneath no enter animation, while this page slides out to
        // the right.
        overridePendingTransition(0,R.anim.slide_right_out);
    }
}
