/*
 * Shows the tab settings screen by setting its layout; the activity adds nothing else to the base
 * activity.
 */
package com.obdedex.com.myevents.setting;

import android.os.Bundle;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

/**
 * 设置页面入口Tab
 */
public class TabSettingActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_setting);
    }
}
