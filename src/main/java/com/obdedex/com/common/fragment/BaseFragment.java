/*
 * Base fragment that keeps its inflated root view across view recreation, binds ButterKnife fields
 * to it and reports page and event analytics on resume and pause. Subclasses supply
 * createContentView and initView. On the first onCreateView these run once, followed by
 * afterViewCreated. On later calls the cached root is detached from its old parent and only
 * rebound. onDestroyView unbinds and drops the cache unless shouldKeepView returns true, which
 * forces a fresh inflate and initView next time. On detach the fragment clears its child fragment
 * manager by reflection and closes requests keyed by its hashCode.
 */
package com.obdedex.com.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obdedex.com.AppState;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.LogHelper.Logger;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment {

    /**
     * Cached root view, shared by onCreateView, getView and findView; null before the first
     * inflate and after a non-kept view is destroyed.
     */
    private View rootView;

    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.i(getClass().getSimpleName(), "onCreateView");
        // Null on first creation or after onDestroyView dropped the cache, so initView runs once
        // per cached view.
        if (rootView == null) {
            rootView = createContentView(inflater, container);
            //绑定 View
            unbinder = ButterKnife.bind(this, rootView);
            initView();
            afterViewCreated();
        } else {
            if (rootView.getParent() != null) {//parent != null 说明 rootView 已经被 add 到 parent 下，
                // 这时候不能再添加 rootView，否则就会出现 IllegalStateException: The specified child already has a parent.
                // 找到 parent 并移除 rootView
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            //绑定 View
            unbinder = ButterKnife.bind(this, rootView);
        }
        ViewUtils.setupRootView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view passed here is the one onCreateView returned, so this normally re-stores the
        // same instance.
        rootView = view;
        Log.i(getClass().getSimpleName(), "onViewCreated");
    }

    @Override
    public void onDetach() {
        Log.i(getClass().getSimpleName(), "onDetach");
        super.onDetach();
        // Sets the support Fragment's private mChildFragmentManager field to null through
        // reflection; if the field is missing or inaccessible, the failure is rethrown as
        // RuntimeException.
        clearChildFragmentManager();
        // Requests are keyed by this instance's hashCode as a string, so the ones registered under
        // that key are closed when the fragment leaves its host.
        RequestManager.getInstance().closeService(String.valueOf(hashCode()));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.i(getClass().getSimpleName(), "onAttach");
    }

    public void clearChildFragmentManager() {
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroyView() {
        Logger.info(getClass().getSimpleName(), "onDestroyView");
        super.onDestroyView();
        // Unbinding errors are only printed; nulling the binder makes a repeated onDestroyView a
        // no-op here.
        if (unbinder != null) {
            try {
                unbinder.unbind();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            unbinder = null;
        }
        // Clearing the cache makes the next onCreateView inflate again and run initView and
        // afterViewCreated.
        if (!shouldKeepView()) {
            this.rootView = null;
        }
    }

    @Nullable
    @Override
    public View getView() {
        // Prefers the cached root, so a kept view is still returned after onDestroyView.
        if (rootView == null) {
            return super.getView();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(getClass().getSimpleName(), "setUserVisibleHint:" + isVisibleToUser);
        if (!isVisibleToUser) {
            onVisibilityChanged(false);
        } else {
            onVisibilityChanged(true);
        }
    }

    /**
     * Returns null before the first inflate or after the cache was dropped; the cast is unchecked,
     * so a mismatched target type fails at the caller's assignment.
     */
    protected <T extends View> T findView(@IdRes int id) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(id);
    }

    /**
     * Default hook that posts nothing and returns false; subclasses may override it.
     */
    public boolean postRunnable(Runnable runnable) {
        return false;
    }

    /**
     * 外部触发刷新界面操作
     */
    public void refresh() {

    }

    /**
     * 滚到到第一个位置
     */
    public void scrollToTop() {

    }

    /**
     * Override to return true to keep the inflated view and its initView setup across view
     * destruction.
     */
    protected boolean shouldKeepView() {
        return false;
    }

    protected ImageLoader getImageLoader() {
        if(getContext() == null){
            return null;
        }
        return ImageLoaderFactory.get(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the app-wide stats tracker's watch call.
        AppState.getInstance().getStatsTracker().watch(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = getPageName();
        // An event is timed only when getEventName is non-empty; onPause ends the same name, so
        // the value must not change between the two calls.
        if (!TextUtils.isEmpty(getEventName())) {
            StatUtil.startEvent(getEventName());
        }
        MobclickAgent.onResume(getContext());
        if (shouldTrackPage()) {
            // The default page name is the class's toString, e.g. "class com.x.MyFragment", so
            // this return only applies to overrides that return null.
            if (name == null) return;
            MobclickAgent.onPageStart(name);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        String name = getPageName();
        if (!TextUtils.isEmpty(getEventName())) {
            StatUtil.endEvent(getEventName());
        }
        MobclickAgent.onPause(getContext());

        if (shouldTrackPage()) {
            if (name == null) return;
            MobclickAgent.onPageEnd(name);
        }
    }

    /**
     * Return false to skip page start and end tracking while still reporting session resume and
     * pause.
     */
    protected boolean shouldTrackPage() {
        return true;
    }

    /**
     * Event to time between resume and pause; null or empty disables the timing.
     */
    protected String getEventName() {
        return null;
    }

    public String getPageName() {
        return this.getClass().toString();
    }

    /**
     * Receives every user-visible-hint change from setUserVisibleHint; empty by default.
     */
    public void onVisibilityChanged(boolean visible) {

    }

    /**
     * Runs once, right after initView, only when a new root view was inflated.
     */
    protected void afterViewCreated(){

    }
    protected abstract View createContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    protected abstract void initView();
}
