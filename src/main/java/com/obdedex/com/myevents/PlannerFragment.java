/*
 * Shows the user's locally stored projects as a horizontally paged carousel of book covers, with
 * an empty view and create buttons when there are none. initView waits for the first layout, sizes
 * the pager from the scaled book size, creates the adapter and then starts the first load.
 * loadProjects reads the projects on an io thread, then on the main thread replaces the adapter's
 * items and restores a page, preferring the project whose local id equals
 * ProjectService.cacheRoot. Reloads come from becoming visible, EventManager refresh events and an
 * OK create result. Item clicks open a preview through an EventPreviewLauncher that is released on
 * detach.
 */
package com.obdedex.com.myevents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectDownloadService;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.widget.MyViewPager;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.myevents.adapter.ProjectBookPagerAdapter;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.share.EventPreviewLauncher;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlannerFragment extends BaseFragment {
    private static final String TAG = "PlannerFragment";

    /**
     * Request code checked in onActivityResult; an OK result for it triggers a refresh.
     */
    public static final int REQUEST_CREATE = 20;
    public static final String SOURCE_FROM_JOURNAL = "create_from_journal";

    private View loadingView;
    private ViewPager pager;
    private ProjectBookPagerAdapter adapter;
    private View emptyView;
    /**
     * Load in flight; a new load unsubscribes it, and it is set back to null once results have
     * been applied.
     */
    private Subscription subscription;
    /**
     * Index of the project matching ProjectService.cacheRoot, found during a load; -1 after a load
     * has consumed it, and the int default 0 before the first load, so the first load starts at
     * the first page unless a match is found.
     */
    private int pendingPosition;
    /**
     * Created on the first item click, reused after that, and released in onDetach.
     */
    private EventPreviewLauncher shareHelper;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_planner, container, false);
    }

    /**
     * Shared by both create buttons and the empty view; it does nothing unless the context
     * implements EventCallback, in which case it logs two stat events and passes
     * SOURCE_FROM_JOURNAL to it.
     */
    private View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getContext() instanceof EventCallback) {
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_LONGCHART", "source", SOURCE_FROM_JOURNAL);
                StatUtil.trackEvent(null, "EVENT_CLICK_ADD_OBDEDEX", "source", SOURCE_FROM_JOURNAL, "cate", "long_page");
                ((EventCallback) getContext()).onResult(true, SOURCE_FROM_JOURNAL);
            }
        }
    };


    @Override
    protected String getEventName() {
        return "EVENT_ACTIVE_JOURNAL";
    }

    @Override
    protected void initView() {

        loadingView = findView(R.id.loading_progress);

        findView(R.id.btn_create_long_page).setOnClickListener(createClickListener);

        findView(R.id.btn_create_pagination).setOnClickListener(createClickListener);

        pager = (ViewPager) findView(R.id.viewPager);
        MyViewPager.setup(pager);
        pager.setPageMargin(DensityUtil.dpToPx(15.0F));
        pager.setOffscreenPageLimit(3);    // 左右各三页

        emptyView = findView(R.id.book_empty_view);
        emptyView.setVisibility(View.GONE);
        emptyView.setOnClickListener(createClickListener);

        // 长页的尺寸不定，这里自适应
        pager.post(new Runnable() {
            @Override
            public void run() {
                // Runs after the first layout pass so pager.getWidth() is known; the book size
                // scales a 520 by 820 base by EditorConfig.scale.
                ViewGroup.LayoutParams lp = pager.getLayoutParams();
                int bookWidth = (int) (520 * EditorConfig.scale);
                int bookHeight = (int) (820 * EditorConfig.scale);
                pager.requestLayout();

                int pageWidth = bookWidth + DensityUtil.dpToPx(5.0F);
                // Example: with a 1080px wide pager and a pageWidth of 795px, the padding is (1080
                // - 795) / 2 = 142px on each side, so the current page is centered and its
                // neighbours show at the edges.
                int pagePadding = (pager.getWidth() - pageWidth) / 2; // 以viewPager左边缘居中计算
                pager.setPadding(pagePadding, 0, pagePadding, 0);
                // The empty view is given the size of one page slot, so it sits where a book
                // would.
                lp.height = bookHeight + DensityUtil.dpToPx(5.0F);
                ViewGroup.LayoutParams lp1 = emptyView.getLayoutParams();
                lp1.width = pageWidth;
                lp1.height = bookHeight;

                // The adapter exists only from here on; refresh and loadProjects return early
                // while it is null, so no load can run before this point.
                adapter = new ProjectBookPagerAdapter(pager.getContext(), bookWidth, bookHeight);
                adapter.setListener(itemClickListener);
                pager.setAdapter(adapter);

                pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        ProjectModel model;
                        model = adapter.getItemAt(position);
                        // Only logs when the stored update marker is above the version; no update
                        // is started here.
                        if (model != null && model.getNeedUpdate() > model.getVersion()) {
                            LogHelper.Logger.warn(TAG, model + ": Need Update");
                        }
                        // Clearing cacheRoot on any page change means later loads no longer jump
                        // back to the cached project and keep the current page instead.
                        ProjectService.cacheRoot = null;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });


                // When visible, the load shows the spinner; when hidden, it loads quietly with no
                // completion callback.
                if (getUserVisibleHint()) {
                    refresh();
                } else {
                    loadProjects(null);
                }

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads when the page becomes visible and nothing is loaded yet; before the adapter
        // exists this is skipped and the posted runnable in initView does the first load.
        if (isVisibleToUser && (adapter != null && adapter.getCount() == 0)) {
            refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registered for the whole attached period, so onEvent can fire while the page is not on
        // screen.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventManager.getInstance().unregister(this);
        if (shareHelper != null) {
            shareHelper.release();
            shareHelper = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage info) {
        if (info.type == EventItem.EventType.OBDEDEX) {
            // Only these two action codes on OBDEDEX events trigger a reload; all other events
            // are ignored.
            if (info.action == EventMessage.ACTION_REFRESH || info.action == EventMessage.ACTION_REFRESH_ALL) {
                LogHelper.Logger.debug(TAG, "onEvent:info=" + info);
                refresh();
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // These guards repeat those in loadProjects so the spinner is not shown when no load will
        // run.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        if (adapter == null) {
            return;
        }

        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The callback hides the spinner only after the results have been applied on the main
        // thread.
        loadProjects(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    protected void loadProjects(final Runnable onLoaded) {
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // Cancels an earlier load so that two results cannot be applied out of order.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Load the local projects in the background and remember the position of the cached one
        subscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                // Runs on the io scheduler; a null list becomes an empty one, so the main-thread
                // step always receives a list.
                List<ProjectModel> projects = ApiManager.getLocalService().getProjects();
                if (projects != null) {
                    for (int i = 0; i < projects.size(); i++) {
                        ProjectModel model = projects.get(i);
                        // Stops at the first match; when nothing matches, pendingPosition keeps
                        // whatever value it held.
                        if (model != null && TextUtils.equals(model.getLocalId(), ProjectService.cacheRoot)) {
                            pendingPosition = i;
                            break;
                        }
                    }
                }
                subscriber.onNext(projects != null ? projects : new ArrayList<ProjectModel>());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ProjectModel>>() {
                    @Override
                    public void call(List<ProjectModel> projectModels) {
                        // Prefers the cached project's index over the current page, then resets
                        // pendingPosition so that later loads keep the current page.
                        int position = pager.getCurrentItem();
                        if (pendingPosition >= 0) {
                            position = pendingPosition;
                        }
                        pendingPosition = -1;
                        // Detaching the adapter before setItems and reattaching it makes the pager
                        // rebuild every page from the new list.
                        pager.setAdapter(null);
                        adapter.setItems(projectModels);
                        pager.setAdapter(adapter);

                        // Clamps to the new last index, for example current page 5 with only 3
                        // projects becomes page 2.
                        if (position > adapter.getCount() - 1) {
                            position = adapter.getCount() - 1;
                        }
                        pager.setCurrentItem(position, false);
                        if (emptyView != null) {
                            // The empty view shows only when the list is empty and the download
                            // service reports it has finished, so it stays hidden while downloads
                            // may still add projects.
                            emptyView.setVisibility(projectModels.size() > 0 || !ProjectDownloadService.isFinished() ? View.GONE : View.VISIBLE);
                        }
                        subscription = null;

                        if (onLoaded != null) {
                            onLoaded.run();
                        }
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CREATE:
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    private BasePagerAdapter.OnItemClickListener itemClickListener = new BasePagerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            StatUtil.trackEvent(getContext(), "EVENT_CLICK_ME_OBDEDEX");
            // The position comes from the adapter's click callback, and the preview is anchored on
            // the clicked page's image view.
            ProjectModel model = adapter.getItemAt(position);
            if (shareHelper == null) {
                shareHelper = new EventPreviewLauncher(PlannerFragment.this, SOURCE_FROM_JOURNAL);
            }
            shareHelper.openPreview(model, v.findViewById(R.id.image));
        }
    };

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
    }

}
