/*
 * Square screen with two pager tabs, hot templates and active topics, under a collapsing app bar
 * with a notification button. initView wires tab clicks, a two-page adapter that creates and keeps
 * each child fragment, and a page listener that scales the tab indicators and switches timing
 * statistics. The unread-notice red dot is refreshed on resume, after the notice center is opened,
 * and through a callback registered with NoticeUtil between onStart and onStop. Tapping the
 * current tab twice within 800 ms forwards scrollToTop to the visible child.
 */
package com.obdedex.com.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.noticecenter.NoticeNewActivity;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.util.Interpolators;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;

public class SquareFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private View[] tabViews;
    private View[] indicatorViews;
    private FragmentPagerAdapter pagerAdapter;
    private TemplateListFragment hotFragment;
    private ActiveTopicFragment activityFragment;
    private View noticeRedView;
    /**
     * Holds the latest red-dot state, so a value set before the view exists is applied once
     * initNoticeAndAppBar finds the dot.
     */
    private boolean hasNotice;
    /**
     * Shared by both tabs; it holds the time of the last tap that did not trigger a scroll.
     */
    private long lastTabClickTime;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only on becoming visible: the support action bar is cleared and the status bar
        // takes the editor primary colour. Nothing is done on hide.
        if (!hidden) {
            FragmentActivity activity = getActivity();
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).setSupportActionBar(null);
            }

            StatusBarCompat.setStatusBarColor2(getActivity(), getResources().getColor(R.color.editorColorPrimary));
        }
    }

    @Override
    public String getPageName() {
        // getString fails on a fragment without a context, so the inherited page name is used
        // instead.
        if (getContext() == null) {
            return super.getPageName();
        }
        return getString(R.string.text_square);
    }

    @Override
    protected void initView() {
        initNoticeAndAppBar();
        viewPager = (ViewPager) findView(R.id.viewPager);
        // Tabs and indicators are indexed by page position, 0 for hot and 1 for activity, and the
        // page listener relies on this order.
        tabViews = new View[2];
        tabViews[0] = findView(R.id.tabHot);
        tabViews[1] = findView(R.id.tabActivity);
        indicatorViews = new View[]{findView(R.id.indicatorHot), findView(R.id.indicatorActivity)};
        for (View tabView : tabViews) {
            tabView.setOnClickListener(this);
        }

        // getItem builds each child once and keeps it in a field so scrollToTop and
        // onProjectSelected can reach it. FragmentPagerAdapter calls getItem only when it has no
        // fragment for that position, so after a restore the fields can stay null, which is why
        // callers check them.
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    if (hotFragment == null) {
                        hotFragment = new HotTemplateFragment();
                    }
                    return hotFragment;

                } else if (position == 1) {
                    if (activityFragment == null) {
                        activityFragment = new ActiveTopicFragment();
                    }
                    return activityFragment;

                }
                // No position beyond 1 is requested while getCount returns 2.
                return null;

            }

            @Override
            public CharSequence getPageTitle(int position) {

                switch (position) {
                    case 0:
                        return getString(R.string.text_tab_hot);

                    case 1:
                        return getString(R.string.text_tab_activity);

                }


                return super.getPageTitle(position);
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        // Marks the tab for the pager's current item as selected before any page change event
        // fires.
        tabViews[viewPager.getCurrentItem()].setSelected(true);
        viewPager.setAdapter(pagerAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogHelper.Logger.print("pageScrolled", "pos=" + position + ", offset=" + positionOffset);
                // positionOffset runs from 0 to 1 while sliding from page position toward the next
                // page. The indicator for position shrinks by the interpolated amount and the
                // other grows by it, so with alpha 0.3 they scale to 0.7 and 0.3.
                float alpha = Interpolators.DECELERATE.getInterpolation(positionOffset);
                View indicatorView = indicatorViews[position];
                indicatorView.setScaleX(1 - alpha);
                indicatorView.setScaleY(1 - alpha);
                // 1 - position picks the other indicator, which holds only with exactly two pages.
                indicatorView = indicatorViews[1 - position];
                indicatorView.setScaleY(alpha);
                indicatorView.setScaleX(alpha);

            }

            @Override
            public void onPageSelected(int position) {
                // With two pages, count - position - 1 is the other tab, so selecting page 1
                // deselects tab 0 and the reverse.
                tabViews[pagerAdapter.getCount() - position - 1].setSelected(false);
                tabViews[position].setSelected(true);
                // Timing statistics are switched only while the square itself is visible to the
                // user; the tab selection above still updates.
                if (!getUserVisibleHint()) {
                    return;
                }
                if (position == 0) {
                    StatUtil.startEvent("EVENT_ACTIVE_HOT");
                    StatUtil.endEvent("EVENT_ACTIVE_ACTIAITY");

                } else {
                    StatUtil.startEvent("EVENT_ACTIVE_ACTIAITY");
                    StatUtil.endEvent("EVENT_ACTIVE_HOT");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initNoticeAndAppBar() {
        final View btnNotice = findView(R.id.btnNotice);
        btnNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNotificationCenter();
            }
        });

        noticeRedView = findView(R.id.noticeRed);
        setNoticeRed(hasNotice);

        final View titleView = findView(R.id.title);
        AppBarLayout appBarLayout = (AppBarLayout) findView(R.id.squareAppBarLayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                // percentage is 1 when the app bar is fully expanded and 0 when collapsed. With a
                // 200 px scroll range and an offset of -100 it is 0.5, so the title is half faded
                // and half scaled and moved down 50 px, half the offset.
                float percentage = 1.f - Math.abs(verticalOffset) / totalScrollRange;
                titleView.setAlpha(percentage);
                titleView.setScaleX(percentage);
                titleView.setScaleY(percentage);
                titleView.setTranslationY(-verticalOffset / 2.f); // 线性移动
                btnNotice.setAlpha(percentage);
            }
        });
    }

    protected void openNotificationCenter() {
        StatUtil.trackEvent(getContext(), "EVENT_CLICK_NOTIFICATIONCENTRE");
        // The red dot is re-read before leaving so it matches NoticeUtil's unread state.
        setNoticeRed(NoticeUtil.hasUnReadNotice());
        Intent intent = new Intent(getContext(), NoticeNewActivity.class);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the current unread state at once, then asks NoticeUtil to check the red dot again.
        setNoticeRed(NoticeUtil.hasUnReadNotice());
        NoticeUtil.checkRedDot();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The red-dot callback is registered only while started and is removed in onStop before
        // super.onStop runs.
        NoticeUtil.addRedDotChangeAction(refreshNoticeTask);
    }

    @Override
    public void onStop() {
        NoticeUtil.removeRedDotChangeAction(refreshNoticeTask);
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tabHot:

                if (viewPager.getCurrentItem() == 0) {
                    // a second tap on the current tab within 800ms scrolls to top
                    if (System.currentTimeMillis() - lastTabClickTime < 800) {
                        scrollToTop();
                    } else {
                        lastTabClickTime = System.currentTimeMillis();
                    }
                } else {
                    // Tapping a tab that is not current only switches pages and leaves
                    // lastTabClickTime unchanged.
                    viewPager.setCurrentItem(0);
                }
                break;

            case R.id.tabActivity:
                if (viewPager.getCurrentItem() == 1) {
                    // Same double-tap rule as the hot tab, sharing one timestamp.
                    if (System.currentTimeMillis() - lastTabClickTime < 800) {
                        scrollToTop();
                    } else {
                        lastTabClickTime = System.currentTimeMillis();
                    }
                } else {
                    viewPager.setCurrentItem(1);
                }
                break;


        }
    }

    @Override
    public void refresh() {

    }

    public TemplateListFragment getHotFragment() {
        return hotFragment;
    }

    public void setCurrentTab(int pos) {
        viewPager.setCurrentItem(pos);
    }

    public void onProjectSelected(ProjectModel model) {
        TemplateListFragment fragment = getHotFragment();
        if (fragment != null) {
            fragment.updateItem(model);
        }
    }

    @Override
    protected String getEventName() {
        return "EVENT_ACTIVE_SQUARE";
    }

    @Override
    public void scrollToTop() {
        LogHelper.Logger.print("SquareFragment", "scrollToTop");
        // Only the child for the current page is scrolled, and only if it has been created and is
        // visible.
        if (viewPager.getCurrentItem() == 0 && hotFragment != null && hotFragment.isVisible()) {
            hotFragment.scrollToTop();

        } else if (viewPager.getCurrentItem() == 1 && activityFragment != null && activityFragment.isVisible()) {
            activityFragment.scrollToTop();
        }
    }

    /**
     * Callback handed to NoticeUtil; it re-reads the unread state and updates the dot.
     */
    private final Runnable refreshNoticeTask = new Runnable() {
        @Override
        public void run() {
            setNoticeRed(NoticeUtil.hasUnReadNotice());
        }
    };

    /**
     * Can be called before the view exists: the state is stored, and the dot's visibility changes
     * only once its view is present.
     */
    public void setNoticeRed(boolean noticeRed) {
        hasNotice = noticeRed;
        if (noticeRedView != null) {
            noticeRedView.setVisibility(hasNotice ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Starts or ends the EVENT_ACTIVE_SQUARE timing whenever the visibility hint changes,
        // apart from the per-tab events.
        if (isVisibleToUser) {
            StatUtil.startEvent(getEventName());

        } else {
            StatUtil.endEvent(getEventName());
        }
    }
}
