/*
 * Base fragment that gets its event list in two ways: from the hosting context when that context
 * implements EventFragHost, and from EventsLoadedEvent posts on the default EventBus. Subclasses
 * render pages in onDataLoaded and onMoreDataLoaded. reload and loadNext ask the host to fetch,
 * and the result comes back through the bus. Item clicks and long presses go to the host before
 * the fragment's own handling. The bus registration lasts from onViewCreated to onDestroyView.
 */
package com.obdedex.com.myevents.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.EventsLoadedEvent;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.share.MyProjectClickHandler;
import com.obdedex.com.util.StatUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class EventBaseFragment extends BaseFragment {

    /**
     * Source tag passed to MyProjectClickHandler when openProject falls back to its default click
     * handling.
     */
    public static final String SOURCE_JOURNAL = "create_from_journal";
    private MyProjectClickHandler mProjectClickHandler;

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected void onInitialized(){
        super.onInitialized();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 加载数据
        // 如果 Context 宿主中有数据直接显示
        if (getContext() instanceof EventFragHost) {
            List<ProjectModel> events = ((EventFragHost) getContext()).getEvents();
            if (events != null) {
                onDataLoaded(events, false);
            }
        }

        // Registered here and unregistered in onDestroyView, so onEvent runs only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 加载更多数据了
     *
     * @param events
     */
    public void onMoreDataLoaded(List<ProjectModel> events) {
    }

    /**
     * 加载数据
     *
     * @param events
     */
    public abstract void onDataLoaded(List<ProjectModel> events, boolean end);

    /**
     * 开始数据加载回调（可以显示加载进度框等）
     */
    public void onLoadStart() {
    }

    public interface EventFragHost {

        /**
         * 获取要加载的数据
         *
         * @return
         */
        List<ProjectModel> getEvents();

        /**
         * 加载数据
         */
        void loadEvents();

        /**
         * 加载下一页的数据
         */
        void loadNextPageEvents();

        /**
         * Item点击处理
         *
         * @param position
         * @param event
         * @return 处理了返回true，不再走默认处理逻辑
         */
        boolean onItemClick(int position, ProjectModel event);

        /**
         * Item长按事件处理
         *
         * @param event
         */
        void onItemLongPress(ProjectModel event);
    }

    /**
     * 显示长按对话框
     *
     * @param event
     * @return 用户有编辑、删除等权限返回true，否则返回false
     */
    protected boolean showLongPressDialog(ProjectModel event, String stat) {

        // The host is told of every long press, even one with a null event, before the permission
        // check decides the return value.
        if (getContext() instanceof EventFragHost) {
            ((EventFragHost) getContext()).onItemLongPress(event);
        }

        if (event == null) {
            return false;
        }

        // 只有作者本人才有权限
        if (event.getUid() != Api.getUserService().getUid()) {
            return false;
        }

        StatUtil.onEvent(null, stat);
        return true;
    }

    protected void openProject(ProjectModel event, int position) {
        if (event != null) {

            // If the host returns true from onItemClick, it has consumed the click and the default
            // handler is skipped.
            if (getContext() instanceof EventFragHost) {
                boolean handle = ((EventFragHost) getContext()).onItemClick(position, event);
                if (handle) {
                    return;
                }
            }

            // The handler is created on first use and reused for later clicks.
            if (mProjectClickHandler == null) {
                mProjectClickHandler = new MyProjectClickHandler(getActivity(), SOURCE_JOURNAL);
            }
            mProjectClickHandler.handleClick(event, null);
        }
    }

    @Subscribe
    public final void onEvent(EventsLoadedEvent info) {
        // Posts that arrive after the fragment is detached are dropped.
        if (getContext() == null) {
            return;
        }

        // Page 0 replaces the list and carries the end flag. Any other page is appended through
        // onMoreDataLoaded, which gets no end flag.
        if (info.page == 0) {
            onDataLoaded(info.events, info.end);
        } else {
            onMoreDataLoaded(info.events);
        }
    }

    protected void reload() {
        if (getContext() instanceof EventFragHost) {
            ((EventFragHost) getContext()).loadEvents();
        }
    }

    protected void loadNext() {
        if (getContext() instanceof EventFragHost) {
            ((EventFragHost) getContext()).loadNextPageEvents();
        }
    }

}
