/*
 * Template picker screen: a ViewPager of fragments under a custom tab strip. Which pages appear
 * depends on the app channel and on whether a current template exists. onCreate picks two title
 * arrays by channel; showLoading builds the fragment list, adapter and tab views, then selects the
 * first tab or the store tab. The hasCurrentTemplate flag read from TemplateSelectManager shifts
 * every later tab index by one. onActivityResult relies on that shift to find the purchased-pages
 * fragment when a result with request code 3 arrives.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.chargeTemplate.CurrentTemplateFragment;
import com.obdedex.com.chargeTemplate.PurchasedPagesFragment;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.widget.MyTabLayout;
import com.obdedex.com.common.widget.tab.BaseTabLayout;
import com.obdedex.com.store.ui.StoreFragment2;
import com.obdedex.com.store.ui.TemplatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择模板页面
 */
public class SelectPageActivity extends BaseActivity2{

    private static final String TAG="SelectPage";
    private MyTabLayout tabLayout;
    private ViewPager viewPager;
    private String[] titles;
    /**
     * Titles used when there is no current-template tab, so this array lacks that first entry.
     */
    private String[] fallbackTitles;
    private List<Fragment> fragments;
    private TemplatePagerAdapter adapter;

    /**
     * When true, the current-template fragment is at index 0 and the purchased and store pages
     * move from indexes 0 and 1 to 1 and 2.
     */
    private boolean hasCurrentTemplate;

    /**
     * 启动 选择模板页面
     * @param context
     */
    public static void start(Context context){
        Intent intent = new Intent(context, SelectPageActivity.class);
        context.startActivity(intent);
    }

    /**
     * 启动定位到 店铺TAB
     * @param context
     */
    public static void startForStore(Context context) {
        Intent intent = new Intent(context, SelectPageActivity.class);
        intent.putExtra("isStore", true); // 是否初始能定位到店铺tab
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_page);

        // 当前底部的tab， 商家版：当前模板 我的模板 店铺 普通版:当前模板 我的模板
        // 是否有当前模板标识
        // 商家版： true 当前底部的TAB:当前模板 我的模板 店铺  false 当前底部的TAB: 我的模板 店铺
        // 普通版 ： true 当前底部的TAB:当前模板 我的模板  false 当前底部的TAB: 我的模板
        if ("artistconsole".equals(AppState.channel)) {
            titles = new String[]{getString(R.string.text_current_template),
                    getString(R.string.text_my_template), getString(R.string.text_tab_store)};
            fallbackTitles = new String[]{getString(R.string.text_my_template), getString(R.string.text_tab_store)};
        } else {
            titles = new String[]{getString(R.string.text_current_template),
                    getString(R.string.text_my_template)};
            fallbackTitles = new String[]{  getString(R.string.text_my_template)};
        }

        // Builds the fragments, adapter and tabs, which requires both title arrays set above.
        showLoading();
    }

    private void showLoading() {
        // Defaults to false, so start() opens on the first tab and only startForStore requests the
        // store tab.
        boolean isStore = this.getIntent().getBooleanExtra("isStore", false);

        tabLayout = (MyTabLayout) findViewById(R.id.addPage_tabLayout);
        viewPager = (ViewPager) findViewById(R.id.addpage_viewpager);
        fragments = new ArrayList<>();

        //模板
        hasCurrentTemplate = TemplateSelectManager.getInstance().refreshTemplateFlag();
        // The result of refreshTemplateFlag decides whether a current-template page leads the
        // list.
        if (hasCurrentTemplate) {
            CurrentTemplateFragment currentTemployFragment = CurrentTemplateFragment.newInstance();  //当前模板的fragment
            fragments.add(currentTemployFragment);
        }

        Log.i(TAG, "isCurrent: " + hasCurrentTemplate);

        PurchasedPagesFragment purchasedTemployFragment = PurchasedPagesFragment.newInstance(); //我购买的
        fragments.add(purchasedTemployFragment);


        // The store page depends only on the channel branch, not on hasCurrentTemplate. For
        // example, a three-title channel without a current template gets purchased and store
        // pages, matching its two fallback titles.
        if (titles.length == 3) {
            StoreFragment2 storeTemployFragment = StoreFragment2.newInstance("editor");//编辑器的模板
            fragments.add(storeTemployFragment);
        }

        // The title array passed must match the fragment count: titles when a current-template
        // page was added, fallbackTitles otherwise.
        adapter = new TemplatePagerAdapter(getSupportFragmentManager(), fragments, hasCurrentTemplate ? titles : fallbackTitles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // With a single page, such as a two-title channel without a current template, the strip is
        // hidden but still set up below.
        if (fragments.size() <= 1) {
            tabLayout.setVisibility(View.GONE);
        }

        //如果有当前模板用 titles，如果没有用 fallbackTitles

        if(hasCurrentTemplate){
            // 0 1 2 设置对应的title
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                BaseTabLayout.CustomTab tab = tabLayout.getTabAt(i);

                // In this branch only a third tab gets the alternate layout, so with just two tabs
                // every tab uses the first layout.
                if(i==2){
                    tab.setCustomView(R.layout.view_sdcond_res_tab_item);
                }else{
                    tab.setCustomView(R.layout.view_one_res_tab_item);
                }
                // The title is written into the text1 view of the custom tab layout just set.
                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.text1);
                textView.setText(titles[i]);
            }
        }else{
            // 0 1 分别设置对应的title
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                BaseTabLayout.CustomTab tab = tabLayout.getTabAt(i);
                // Here the second tab, which is the store tab in the three-title channel, gets the
                // alternate layout.
                if(i==1){
                    tab.setCustomView(R.layout.view_sdcond_res_tab_item);
                }else{
                    tab.setCustomView(R.layout.view_one_res_tab_item);
                }

                TextView textView = (TextView) tab.getCustomView().findViewById(R.id.text1);
                textView.setText(fallbackTitles[i]);
            }
        }


        // Tab 初始选中状态
        if (isStore) {
            if (hasCurrentTemplate) {
                // The store tab is at index 2 with a current template and at 1 without. Selecting
                // the custom view marks the tab, and setCurrentItem moves the pager to match.
                tabLayout.getTabAt(2).getCustomView().setSelected(true);
                viewPager.setCurrentItem(2);
            } else {
                tabLayout.getTabAt(1).getCustomView().setSelected(true);
                viewPager.setCurrentItem(1);
            }
        } else {
            tabLayout.getTabAt(0).getCustomView().setSelected(true);
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected boolean isLockEnabled() {
        return false;
    }

    /**
     * 页面返回回调
     * @param requestCode
     * @param resultCode
     * @param resultIntent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Log.i(TAG, "onActivityResult:requestCode: " + requestCode);
        Log.i(TAG, "onActivityResult:requestCode: " + resultCode);
        switch (requestCode) {
            // A RESULT_OK result for request code 3 carries the chosen id under "useTemplateId".
            // The purchased-pages tab is shown, at index 0 or 1 depending on hasCurrentTemplate,
            // and asked to select that id.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Log.i(TAG, "case: 3");

                    PurchasedPagesFragment purchasedPagesFragment=null;
                    String resId = resultIntent.getStringExtra("useTemplateId");
                    Log.i(TAG,"NEW RESID:"+resId);
                    if(!hasCurrentTemplate){
                        viewPager.setCurrentItem(0);
                        // The cast holds because showLoading places the purchased-pages fragment
                        // right after the optional current-template page.
                        purchasedPagesFragment = (PurchasedPagesFragment) adapter.getItem(0);
                        Log.i(TAG, "isCurrent: " + hasCurrentTemplate);
                    }else{
                        viewPager.setCurrentItem(1);
                        purchasedPagesFragment = (PurchasedPagesFragment) adapter.getItem(1);
                        Log.i(TAG, "isCurrent: " + hasCurrentTemplate);

                    }

                    purchasedPagesFragment.selectByResId(resId);

                }
                break;
        }
    }

    /**
     * 点击返回按钮
     */
    public void onBackButtonClicked(View view) {
        // Closes the picker without setting a result.
        finish();

    }

}
