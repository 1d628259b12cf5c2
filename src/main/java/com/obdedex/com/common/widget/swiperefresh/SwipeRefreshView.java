/*
 * Adds automatic load-more to the pull-to-refresh layout by finding the first ListView under it,
 * attaching a shared footer and watching both touch moves and scroll-state changes for an upward
 * drag that reaches the list's end. The first layout locates the list, swaps in a scroll listener
 * that forwards to whatever listener the list already had, and adds the footer. Both the touch
 * path and the scroll path go through shouldLoadMore and triggerLoad, which set the loading flag
 * before calling the listener. Callers must later clear the loading flag and set a status, which
 * switches the footer's three child views.
 */
package com.obdedex.com.common.widget.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.obdedex.com.R;

import java.lang.reflect.Field;

/**
 * SwipeRefreshLayout 扩展自动加载更多功能
 */

public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * Called once per trigger, after the footer already shows the loading view.
     */
    public interface OnLoadListener {
        void onLoadMore();
    }

    /**
     * loadingStatus holds one of these; NO_MORE blocks every trigger, and ERROR makes the footer
     * clickable for a retry.
     */
    public static final int STATUS_LOADING = 0;//加载中
    public static final int STATUS_NO_MORE = 1;//没有更多数据
    public static final int STATUS_NORMAL = 2;//正常状态
    public static final int STATUS_ERROR = -1;//加载失败

    private static final boolean DEBUG = false;
    private static final String TAG = "SwipeRefreshView";

    private ListView listView;
    private final View footerView;
    private AbsListView.OnScrollListener scrollListener;

    private OnLoadListener loadListener;

    private boolean loading;
    private int loadingStatus;
    /**
     * Number of trailing items that may still be hidden when loading starts; the default of 0
     * waits for the last position.
     */
    private int loadOffset;
    private boolean footerAdded;
    private boolean loadingEnabled = true;
    private final int touchSlop;
    private float touchDownY;
    private float touchUpY;

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated once and reused, so its visibility state carries over between loads.
        footerView = View.inflate(context, R.layout.view_list_load_more_footer, null);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries only after a failure; triggerLoad still applies its own listener, status
                // and enabled checks.
                if (loadingStatus == STATUS_ERROR) {
                    triggerLoad();
                }
            }
        });
        // Hides all three footer views until the first load.
        setLoadingStatus(STATUS_NORMAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only until a list is found, so the search repeats on each layout while none exists.
        if (listView == null && getChildCount() > 0) {
            if (getChildAt(0) instanceof ListView) {
                listView = (ListView) getChildAt(0);
                hookScrollListener();
            } else {
                // Depth-first search for lists nested deeper than the direct child.
                listView = findListView(this);
                if (listView != null) {
                    hookScrollListener();
                }
            }
        }
    }

    protected ListView findListView(ViewGroup parentView) {
        int count = parentView.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = parentView.getChildAt(i);
            if (v instanceof ListView) {
                return (ListView) v;
            } else if (v instanceof ViewGroup) {
                ListView lv = findListView((ViewGroup) v);
                if (lv != null) return lv;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The drag distance is measured from this point for the whole gesture.
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                touchUpY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Checking on every move lets loading start mid-drag, before the list settles.
                touchUpY = event.getY();
                if (shouldLoadMore()) {
                    triggerLoad();
                }
                break;
        }
        // Always passed on so the refresh gesture keeps working.
        return super.dispatchTouchEvent(event);
    }

    private boolean shouldLoadMore() {
        // True only when the finger has moved up by at least the system touch slop since the last
        // down event.
        boolean doubleDirection = touchDownY - touchUpY >= touchSlop;
        // With an adapter count of 20 and loadOffset 2, the threshold is 20 - 2 - 1 = 17, so
        // loading may start once position 17 is visible.
        boolean lastPosition = listView != null
                && listView.getAdapter() != null
                && (listView.getLastVisiblePosition() >= listView.getAdapter().getCount() - loadOffset - 1);
        boolean notLoading = !loading;
        return doubleDirection && lastPosition && notLoading;
    }

    private void triggerLoad() {
        // The loading flag is not checked here, so a footer click during a load starts another
        // one.
        if (loadListener != null && loadingStatus != STATUS_NO_MORE && loadingEnabled) {
            setLoading(true);
            loadListener.onLoadMore();
        }
    }

    public View getFooterView() {
        return footerView;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (this.loading) {
            addFooter();
            setLoadingStatus(STATUS_LOADING);
        } else {
            // Zeroing both Y values makes the drag distance 0, so the scroll path cannot trigger
            // again until a new down event.
            touchUpY = touchDownY = 0;
        }
    }

    protected void addFooter() {
        if (!footerAdded) {
            // Removing first keeps the list from holding the footer twice.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
            footerAdded = true;
        }
    }

    public void setLoadingStatus(int status) {
        loadingStatus = status;
        if (status == STATUS_LOADING) {
            footerView.findViewById(R.id.view_load_more_error).setVisibility(View.GONE);
            footerView.findViewById(R.id.view_no_more_data).setVisibility(View.GONE);
            footerView.findViewById(R.id.view_loading_more).setVisibility(View.VISIBLE);
        } else if (status == STATUS_NO_MORE) {
            footerView.findViewById(R.id.view_load_more_error).setVisibility(View.GONE);
            // While loading is still true the no-more text stays hidden, so clear loading before
            // setting this status to show it.
            footerView.findViewById(R.id.view_no_more_data).setVisibility(loading ?
                    View.GONE : View.VISIBLE);
            footerView.findViewById(R.id.view_loading_more).setVisibility(View.GONE);
        } else if (status == STATUS_ERROR) {
            footerView.findViewById(R.id.view_load_more_error).setVisibility(View.VISIBLE);
            footerView.findViewById(R.id.view_no_more_data).setVisibility(View.GONE);
            footerView.findViewById(R.id.view_loading_more).setVisibility(View.GONE);
        } else if (status == STATUS_NORMAL) {
            footerView.findViewById(R.id.view_load_more_error).setVisibility(View.GONE);
            footerView.findViewById(R.id.view_no_more_data).setVisibility(View.GONE);
            footerView.findViewById(R.id.view_loading_more).setVisibility(View.GONE);
        }
    }

    private void hookScrollListener() {
        // 取出列表原有的滚动监听，包装后继续转发
        try {
            // Reads the list's private listener field so the existing listener keeps receiving
            // events; if reflection fails, scrollListener stays null and nothing is forwarded.
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            scrollListener = (AbsListView.OnScrollListener) field.get(listView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        ListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Uses the Y values from the latest gesture, so a fling that ends at the bottom
                // still counts.
                if (shouldLoadMore()) {
                    triggerLoad();
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        };
        listView.setOnScrollListener(onScrollListener);
        // Adding the footer now keeps it in place before the first load.
        addFooter();
    }

    public void setLoadOffset(int loadOffset) {
        // Larger values start loading earlier; negative values push the threshold past the last
        // position.
        this.loadOffset = loadOffset;
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    public void setOnLoadListener(OnLoadListener loadListener) {
        this.loadListener = loadListener;
    }
}
