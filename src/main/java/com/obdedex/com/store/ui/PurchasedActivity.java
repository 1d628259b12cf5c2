/*
 * Shows purchased templates and fonts in a two-tab pager. One manage toggle switches both
 * fragments into or out of edit mode. The fragments are kept in fields so the toggle can reach
 * them after the pager has taken them.
 */
package com.obdedex.com.store.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购列表
 */
public class PurchasedActivity extends ButterKnifeActivity {

    @BindView(R.id.purchased_tabLayout)
    MyTabLayout mTabLayout;
    @BindView(R.id.purchased_ViewPager)
    ViewPager mViewPager;
    @BindView(R.id.text_choose)
    CompoundButton mManagerButton;
    private TemplatePagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private PurchaseTemplateFragment templateFragment;
    private PurchasedFontFragment fontFragment;
    private String[] titles = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatUtil.trackEvent(this, "EVENT_CLIKE_ME_PURCHASED");
        setContentView(R.layout.activity_purchased);
        initViews();
    }

    public void onBackButtonClicked(View views) {
        finish();
    }

    private void initViews() {
        // The title order must match the order the fragments are added in below.
        titles = new String[]{getString(R.string.text_template), getString(R.string.text_font)};
        fragments = new ArrayList<>();
        // "purchaseedactiviy" is not "templatecenter", so this fragment loads the bought list.
        templateFragment = PurchaseTemplateFragment.newInstance("purchaseedactiviy", "all");
        fontFragment = PurchasedFontFragment.newInstance();
        fragments.add(templateFragment);
        fragments.add(fontFragment);
        pagerAdapter = new TemplatePagerAdapter(getSupportFragmentManager(), fragments, titles);
        mViewPager.setAdapter(pagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setCurrentItem(0);
        mTabLayout.getTabAt(0).select();
        // 编辑模式切换
        mManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateFragment.setEditMode(mManagerButton.isChecked());
                fontFragment.setEditMode(mManagerButton.isChecked());
                // The toggle is synced again after both calls. PurchaseTemplateFragment stays in
                // edit mode when its save fails, so the button stays checked while either fragment
                // is still editing.
                mManagerButton.setChecked(templateFragment.isEditMode() || fontFragment.isEditMode());
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PurchasedActivity.class);
        context.startActivity(intent);
    }

}
