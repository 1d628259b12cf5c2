/*
 * Shows a PagingProjectData as one PagingPageRender per page inside a PagingLayout. setData
 * registers this render as the project's page listener, so existing pages arrive at once through
 * onPageChanged. Each new render gets a view id, stored as the page's layer; findViewById later
 * finds the render by it, and onPageSelected removes it that way. Print mode, selection through
 * the enabled state, pause and resume are pushed down to every page render.
 */
package com.obdedex.com.editor.pagingeditor.render;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.view.MotionEvent;
import android.view.View;

import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData;
import com.obdedex.com.editor.pagingeditor.data.PagingProjectData.OnPageChangeListener;
import com.obdedex.com.editor.render.DataRender;
import com.obdedex.com.editor.render.PageRender;
import com.obdedex.com.editor.render.RenderFactory;

import java.util.List;

public class ProjectRender extends DataRender<PagingProjectData>
        implements NestedScrollingChild, NestedScrollingParent, OnPageChangeListener {

    private static final String TAG = "ProjectRender";
    private View.OnTouchListener touchListener;
    private PagingLayout pageContainer;
    private boolean printMode;

    public ProjectRender(Context context) {
        super(context);
    }

    public boolean isPrintMode() {
        return printMode;
    }

    public void setPrintMode(boolean printMode) {
        this.printMode = printMode;
        // PagingLayout.getChildAt reads this same list, so the loop visits each page render once.
        List<PageRender> pageRenderList = pageContainer.getPageRenders();
        for (int i = 0; i < pageRenderList.size(); i ++) {
            View view = pageContainer.getChildAt(i);
            if (view instanceof PageRender) {
            ((PageRender)view).setPrintMode(printMode);
            }
        }
    }

    @Override
    protected View createInnerView(Context context) {
        pageContainer = new PagingLayout(context);
    	
        return pageContainer;
    }

    @Override
    public void setData(PagingProjectData data) {
        super.setData(data);
        if (getData() != null) {
            getData().addOnPageChangeListener(this);
        }
    }

    @Override
    protected void onAttrChanged(String key, PropertyStore value) {

    }

    @Override
    public void onPageChanged(PageData2 page, int index) {
		// A fresh render is built on every call, including the replay made when the listener is
		// registered.
		PageRender pageRender = new PagingPageRender(getContext());
    	// -1 is View.NO_ID, so a new view takes an id from RenderFactory.
    	if (pageRender.getId() == -1) {
            pageRender.setId(RenderFactory.nextId());
    	}
        // The view id saved as the page's layer links the data to its render for findPageRender
        // and onPageSelected.
        page.setLayer(pageRender.getId());
        pageRender.setProjectFiles(getProjectFiles());
        pageRender.setPrintMode(printMode);
        pageRender.setData(page);
        pageContainer.addView(pageRender);
    }

    @Override
    public void onPageSelected(PageData2 page) {
        // PagingProjectData.removePage passes the removed page here, so its render leaves the
        // container.
        View pageRender = pageContainer.findViewById(page.getLayer());
        pageContainer.removeView(pageRender);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (touchListener != null) {
            // When the listener consumes the event, the parent is told not to intercept and the
            // children never see it.
            if(touchListener.onTouch(this, ev)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;//不调用 onTouchEvent(ev)
            }
        }

        boolean isDispatched = super.dispatchTouchEvent(ev);

        return isDispatched;
    }

    public void setOnDispatchTouchListener(View.OnTouchListener listener) {
        touchListener = listener;
    }

    public PageRender findPageRender(PageData2 page) {
        // A nonzero layer is used as a view id for a direct lookup; otherwise renders are matched
        // by data identity.
        if (page.getLayer() != 0) {
        	return (PageRender) pageContainer.findViewById(page.getLayer());
        }
    	int pageCount = pageContainer.getChildCount();
        for (int i = 0; i < pageCount; i++) {
            PageRender pageRender = (PageRender) pageContainer.getChildAt(i);
            if (pageRender.getData() == page) {
            	return pageRender;
            }
        }
        return null;
    }
    
    public PageRender selectPageRender(PageData2 selectedPage) {
        int pageCount = pageContainer.getChildCount();
        PageRender selectedRender = null;
        for (int i = 0; i < pageCount; i++) {
            PageRender pageRender = (PageRender) pageContainer.getChildAt(i);
            // Only renders holding the selected page by identity stay enabled; null is returned if
            // none matches.
            if (pageRender.getData() == selectedPage) {
                pageRender.setEnabled(true);
                selectedRender = pageRender;
            } else {
                pageRender.setEnabled(false);
            }
        }
        return selectedRender;
    }

    public List<PageRender> getPageRenders() {
        return pageContainer.getPageRenders();
    }

    @Override
    public void pause() {
        // Pause runs this render before its pages, while resume runs the pages first, the reverse
        // order.
        super.pause();
        for (PageRender pageRender : getPageRenders()) {
            pageRender.pause();
        }
    }

    @Override
    public void resume() {
        for (PageRender pageRender : getPageRenders()) {
            pageRender.resume();
        }
        super.resume();
    }
}
