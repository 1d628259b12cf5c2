/*
 * Shows the diary settings screen, whose rows open the tab, plan, reminder, calendar, feature and
 * lock sub-pages. Click handlers are bound by name from the layout and start those activities,
 * most with a slide-in transition. bindViews caches the views once. onResume then re-derives each
 * indicator from stored state each time the page returns to the front: the feature red dot, the
 * plan row, the lock on/off label and the account dot. The plan row is shown only when the saved
 * home-tab list mentions the schedule tab.
 */
package com.obdedex.com.myevents.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.myevents.setting.lock.LockSettingActivity;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;

/**
 * 日记本设置页
 */
public class BookSettingActivity extends BaseActivity2 {

    /**
     * Shows "on" or "off" for the lock; it is refreshed in onResume so a change made in
     * LockSettingActivity appears on return.
     */
    private TextView lockStatusView;

    private View featureRedView;
    private View accountRedView;
    private View scheduleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_setting);

        bindViews();
    }

    /**
     * Must run after setContentView. It is also the first point at which the plan row's visibility
     * is set.
     */
    private void bindViews() {
        lockStatusView = (TextView) findViewById(R.id.lock_status);
        scheduleView = findViewById(R.id.schedule_view);
        accountRedView = findViewById(R.id.account_red_view);
        featureRedView = findViewById(R.id.feature_red_view);
        updateScheduleViewVisibility();
    }

    public void onBookTabSetClick(View v) {//标签
        Intent intent = new Intent(this, TabSettingActivity.class);
        startActivity(intent);
    }

    public void onScheduleSetClick(View v) {//计划
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_JOURNALSETTING_PLANSETTING");
        Intent intent = new Intent(this, ScheduleSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void onRemindSetClick(View v) {//默认提醒时间
        Intent intent = new Intent(this, RemindSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void onGCalendarSetClick(View v) {//日历
        Intent intent = new Intent(this, GCalendarSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    public void onLockSetting(View view) {//密码设置
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_JOURNALSETTING_PASSWORD");
        Intent intent = new Intent(this, LockSettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Runs on first show and on every return from a sub-page, so state changed elsewhere is picked
     * up here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 检查新特性红点
        featureRedView.setVisibility(SettingRedDots.isFeatureSettingRedDot(this) ? View.VISIBLE : View.GONE);
        updateScheduleViewVisibility();

        if (LockManager.getInstance(this).isLockEnabled()) {
            lockStatusView.setText(R.string.text_open);
        } else {
            lockStatusView.setText(R.string.text_close);
        }

        // When the forgot prompt is not allowed, the account dot is hidden. Otherwise the dot
        // keeps its layout visibility and blockForgotPrompt is called during this resume.
        if (!LockManager.getInstance(getBaseContext()).isForgotPromptAllowed()) {
            accountRedView.setVisibility(View.INVISIBLE);
        } else {
            LockManager.getInstance(getBaseContext()).blockForgotPrompt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected String getPageTagName() {
        return "EVENT_ACTIVE_ME_JOURNALSETTING";
    }

    public void onFeatureManagerSetClick(View v) {//功能管理
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_JOURNALSETTING_FEATURESETTING");
        // The stored red-dot flag is cleared only while the dot is showing, so later taps skip the
        // write.
        if (featureRedView.getVisibility() == View.VISIBLE) {
            SettingRedDots.clearFeatureSettingRedDot(this);
            featureRedView.setVisibility(View.GONE);
        }

        // 显示功能管理页
        Intent intent = new Intent(this, FeatureManagerActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Does nothing when the view is missing or the pref is null or empty, leaving the layout's
     * default visibility. The check is a substring test, so any saved list text containing
     * "schedule", for example "planner,schedule", shows the row.
     */
    public void updateScheduleViewVisibility() {//计划设置是否显示（条件：首页页面设置里把计划选中）
        String tab = PrefsUtil.getStringPref(this, "BOOK_TAB_LIST", null);

        if (scheduleView != null && !TextUtils.isEmpty(tab)) {
            if (tab.contains("schedule")) {
                scheduleView.setVisibility(View.VISIBLE);
            } else {
                scheduleView.setVisibility(View.GONE);
            }
        }

    }
}
