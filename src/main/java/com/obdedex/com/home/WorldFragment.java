/*
 * Shows a pager of child pages under a top bar with page tabs, config-driven right-side buttons
 * and a notice badge. initView creates the presenter and adapter and asks for the nav config. The
 * presenter answers through setupNavBar, which builds the buttons and hands the pages to the
 * adapter. Adapter changes reach mAdapterObserver, which rebuilds the tabs from the adapter's
 * titles. Tab index, child index in mPageTabLayout, pager position and index in mPages all line
 * up, so a tab click moves the pager and a page change updates the tab selection.
 */
package com.obdedex.com.home;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.home.model.WorldNavConfig;
import com.obdedex.com.home.adapter.WorldPageAdapter;
import com.obdedex.com.noticecenter.NoticeNewActivity;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;

import java.util.List;

public class WorldFragment extends BaseFragment implements WorldPresenter.WorldView {

    @BindView(R.id.world_nav_center_layout) ViewGroup mPageTabLayout;

    @BindView(R.id.world_nav_right_layout) ViewGroup mRightBtnLayout;

    @BindView(R.id.btnNotice) View mNoticeBtn;

    @BindView(R.id.noticeRed) TextView mNoticeRed;

    @BindView(R.id.world_view_pager) ViewPager mViewPager;


    WorldPageAdapter mPagerAdapter;

    WorldPresenter mPresenter;

    /**
     * Pages from the last config; indexed by tab position when tracking tab clicks.
     */
    private List<WorldNavConfig.WorldNavItem> mPages;

    private final View.OnClickListener mNavItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set to the nav item in setupNavBar. A view without a tag, or an item
            // without a url, does nothing.
            WorldNavConfig.WorldNavItem item = (WorldNavConfig.WorldNavItem) v.getTag();
            if(item == null) {
                return;
            }
            String url = item.getUrl();
            if(TextUtils.isEmpty(url)) {
                return;
            }
            // Tracking happens before navigation and only for a non-empty key.
            String statKey = item.getStatKey();
            if(!TextUtils.isEmpty(statKey)) {
                StatUtil.trackEvent(null, statKey);
            }
            // web links open in the in-app browser, anything else is resolved to an activity
            if(url.matches("http[s]?://.*")) {
                WebHelper.openWebView(getContext(), "", url);
            } else {
                // A url that resolves to no intent is ignored.
                Intent intent = WebHelper.resolveIntent(url, getContext());
                if(intent != null) {
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Registered in initView and removed in onDestroyView, so tab rebuilding happens only while
     * the views exist.
     */
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            refreshPageTabs();
        }

        @Override
        public void onInvalidated() {
            refreshPageTabs();
        }
    };

    private final View.OnClickListener mPageTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tabs are added in adapter order, so the child index is the page position.
            int index = mPageTabLayout.indexOfChild(v);
            // Re-tapping the selected tab neither moves the pager nor tracks.
            if(index == mViewPager.getCurrentItem()) {
                return;
            }
            mViewPager.setCurrentItem(index);
            if(mPages == null) {
                return;
            }
            // An index beyond mPages throws inside get and is caught, so the pager still moves
            // without tracking.
            try {
                WorldNavConfig.WorldNavItem page = mPages.get(index);
                if(page == null) {
                    return;
                }
                String statKey = page.getStatKey();
                if(statKey != null) {
                    StatUtil.trackEvent(null, statKey);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_world, container, false);
    }

    @Override
    protected void initView() {
        // The adapter exists before the config is requested, so setupNavBar can always pass it
        // items.
        mPresenter = new WorldPresenter(getContext(), this);
        mPagerAdapter = new WorldPageAdapter(getChildFragmentManager(), getContext());
        mPagerAdapter.registerDataSetObserver(mAdapterObserver);
        mPresenter.loadNavConfig();
    }

    /**
     * Marks exactly one tab selected; an index outside the children leaves all of them unselected.
     */
    protected void updateTabSelection(int index) {
        int count = mPageTabLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            mPageTabLayout.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void setupNavBar(WorldNavConfig config) {
        List<WorldNavConfig.WorldNavItem> pages = config.getPages();
        mPages = pages;

        List<WorldNavConfig.WorldNavItem> buttons = config.getButtons();
        // Old buttons are removed first, so repeated config loads replace the buttons rather than
        // appending to them.
        mRightBtnLayout.removeAllViews();

        for (int i=0; i < buttons.size(); i ++) {
            WorldNavConfig.WorldNavItem button = buttons.get(i);
            View btnView = LayoutInflater.from(getContext()).inflate(R.layout.view_world_nav_right_btn, mRightBtnLayout, false);
            ImageView iconView = (ImageView) btnView.findViewById(R.id.icon);
            String icon = button.getIcon();
            // the icon is either a local drawable name or a remote image
            int resId = DensityUtil.getResId(icon, 0);
            if(resId != 0) {
                iconView.setImageResource(resId);
            } else {
                ImageLoaderFactory.get(getContext()).display(icon, iconView);
            }
            // The tag is what mNavItemClickListener reads back on click.
            btnView.setTag(button);
            btnView.setOnClickListener(mNavItemClickListener);
            mRightBtnLayout.addView(btnView);
        }

        // Tabs are not built here; they follow when the adapter reports a change to
        // mAdapterObserver.
        mPagerAdapter.setItems(mPages);

    }


    @Override
    public void showNoticeNumber(int count) {
        if(mNoticeRed != null) {
            // Example: 5 shows "5", 99 or more shows " 99+", and 0 or less hides the badge.
            if(count < 99) {
                mNoticeRed.setText(String.valueOf(count));
            } else {
                mNoticeRed.setText(" 99+");
            }
            mNoticeRed.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Rebuilds all tabs from scratch, then restores the selection from the pager's current item,
     * because new views start unselected.
     */
    private void refreshPageTabs() {
        int cnt = mPagerAdapter.getCount();
        mPageTabLayout.removeAllViews();

        for (int i = 0; i < cnt; i++) {
            CharSequence title = mPagerAdapter.getPageTitle(i);
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_world_page_tab_item, mPageTabLayout, false);
            TextView textView = (TextView) itemView.findViewById(R.id.text);
            textView.setText(title);
            itemView.setOnClickListener(mPageTabClickListener);
            mPageTabLayout.addView(itemView);
        }

        updateTabSelection(mViewPager.getCurrentItem());
    }

    @OnClick(R.id.btnNotice)
    public void onNoticeClick(View btn) {
        Intent intent = new Intent(getContext(), NoticeNewActivity.class);
        startActivity(intent);
    }

    /**
     * Each time the fragment becomes visible, notices and the nav config are reloaded. The current
     * child page also receives the visible hint if it lacks it, since a child in the pager does
     * not get it from this fragment otherwise.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && mPresenter != null) {
            mPresenter.checkNotice();
            mPresenter.loadNavConfig();
        }
        if (isVisibleToUser && mViewPager != null && mPagerAdapter != null) {
            int position = mViewPager.getCurrentItem();
            BaseFragment current = mPagerAdapter.getFragment(position);
            if (current != null && !current.getUserVisibleHint()) {
                current.setUserVisibleHint(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null checks cover a view destroyed before initView ran.
        if(mPresenter != null) {
            mPresenter.destroy();
        }

        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(mAdapterObserver);
            KeyboardUtils.release(mPagerAdapter);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Keeps up to five pages on each side of the current one alive, so switching tabs does not
        // recreate nearby child fragments.
        mViewPager.setOffscreenPageLimit(5);
        // Uses the adapter created in initView.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabSelection(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        if(mPresenter != null) {
            mPresenter.init(this);
        }
    }

    /**
     * Forwards the runnable to the current child page. It returns false when there is no adapter,
     * no pages or no fragment at the current position.
     */
    @Override
    public boolean postRunnable(Runnable runnable) {
        if(mPagerAdapter == null) {
            return false;
        }
        if (mPagerAdapter.getCount() == 0) {
            return false;
        }
        int position = mViewPager.getCurrentItem();
        BaseFragment current = mPagerAdapter.getFragment(position);
        if(current == null) {
            return false;
        }
        return current.postRunnable(runnable);
    }

}
