/*
 * Holds a document's pages, loaded from a "pages" JSON array, and keeps each page's index
 * contiguous through adds, inserts and removals. Pages are written back on save. Registered
 * listeners get onPageChanged for every existing page at once and for later additions, and get
 * onPageSelected with the page that removePage took out. Before loading, the list is null and most
 * methods do nothing or return null or -1.
 */
package com.obdedex.com.editor.pagingeditor.data;

import android.util.Log;

import com.obdedex.com.editor.core.Document;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.PageData2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PagingProjectData extends Document {


    public static final String PAGES_KEY = "pages";

    private List<PageData2> pages;
    private List<OnPageChangeListener> listeners2 = new ArrayList<>();

    public PagingProjectData(JSONObject json, int version) {
        super(json, version);
    }

    @Override
    protected void onLoad() {
        JSONObject json = getJson();
        JSONArray pageArray = json.optJSONArray(PAGES_KEY);
        JSONObject dataJson = json.optJSONObject("data");
        // Only JSON with a "data" object and no "pages" array goes to the Document loader.
        // Everything else, including JSON with neither key, takes the paging path, with an empty
        // list when the array is absent.
        if (pageArray == null && dataJson != null) {
            super.onLoad();
        } else {
            loadHeader();
            parsePages(pageArray);
        }
    }

    /**
     * 解析数据
     */
    private void parsePages(JSONArray pageArray) {
        if (pageArray == null) {
            pages = new ArrayList<>();
        } else {
            int size = pageArray.length();
            pages = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                // Array entries that are not JSON objects are skipped.
                JSONObject json = pageArray.optJSONObject(i);
                if (json != null) {
                    PageData2 page = new PageData2(json, index);
                    page.setParent(this);
                    page.load();
                    page.resortAll();
                    pages.add(page);
                }
            }
            Collections.sort(pages, PageData2.Z_ORDER_COMPARATOR);
            // Whatever index each page held is replaced in comparator order, so three pages always
            // end up 0, 1, 2.
            for (int i = 0; i < pages.size(); i++) {
                PageData2 page = pages.get(i);
                page.setIndex(i);
            }
        }
    }

    public void addPage(PageData2 page) {
        if (pages == null) {
            return;
        }
        // The page is appended with index equal to the old size, e.g. three pages give it index 3.
        int index = pages.size();
        page.setIndex(index);
        page.setParent(this);
        pages.add(page);
        for (OnPageChangeListener listener : listeners2) {
            listener.onPageChanged(page, index);
        }
    }

    /**
     * 删除一页
     * 
     * @return 返回一个相邻的page，用于设置为选中
     */
    public PageData2 removePage(PageData2 page) {
        // With one page or none the call returns null without removing anything, which guarantees
        // a neighbour exists below.
        if (pages == null || pages.size() <= 1) {
            return null;
        }

        // 计算相邻
        Collections.sort(pages, PageData2.Z_ORDER_COMPARATOR);
        PageData2 otherPage;
        // Example with pages 0, 1, 2: removing 2 returns 1, and removing 0 or 1 returns the
        // following page. A page not in the list gives -1, so page 0 is returned.
        int index = pages.indexOf(page);
        if (index == pages.size() - 1) {
            // 如果是最后一页，选取前一页
            otherPage = pages.get(index - 1);
        } else {
            // 取后一页
            otherPage = pages.get(index + 1);
        }
        // 删除
        pages.remove(page);
        for (int i = 0; i < pages.size(); i++) {
            PageData2 tmp = pages.get(i);
            tmp.setIndex(i);
        }
        // 通知删除
        for (OnPageChangeListener listener : listeners2) {
            // Listeners receive the removed page; ProjectRender uses this to drop that page's
            // render.
            listener.onPageSelected(page);
        }

        return otherPage;
    }

    public void insertPage(PageData2 page, int index) {
        if (pages == null) {
            return;
        }
        // Shifts every page at or after the target up by one. For example, indexes 0, 1, 2 with an
        // insert at 1 become 0, 2, 3, and the new page takes 1.
        for (int i = 0; i < pages.size(); i++) {
            PageData2 tmpPage = pages.get(i);
            int tmpIndex = tmpPage.getIndex();
            if (tmpIndex >= index) {
                tmpPage.setIndex(++tmpIndex);
            }
        }
        page.setIndex(index);
        page.setParent(this);
        // The page is appended, so list order can differ from index order; getFirstPage and
        // getLastPage scan by index rather than by position.
        pages.add(page);
        for (OnPageChangeListener listener : listeners2) {
            listener.onPageChanged(page, index);
        }
    } 
    


    /**
     * 获取所有PageData 列表
     */
    public List<PageData2> getPages() {
        return pages;
    }

    /**
     * 根据序号获取PageData
     */
    public PageData2 getPage(int index) {
        if (pages == null) {
            return null;
        }
        if (index < 0 || index >= pages.size()) {
            return null;
        }
        return pages.get(index);
    }

    /**
     * 获取总页码
     */
    public int getPageCount() {
        if (pages == null) {
            // -1 marks a project that is not loaded, distinct from a loaded one with 0 pages.
            return -1;
        }
        return pages.size();
    }

    @Override
    protected void onSave() {
        if (pages != null) {
            JSONArray pageArray = new JSONArray();
            // Each page saves itself before its JSON is collected, and the array follows list
            // order.
            for (int i = 0; i < pages.size(); i++) {
                PageData2 page = pages.get(i);
                page.save();
                pageArray.put(page.getJson());
            }
            try {
                getJson().put(PAGES_KEY, pageArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onSave();
        }
    }

    public interface OnPageChangeListener {

        public void onPageSelected(PageData2 page);

        public void onPageChanged(PageData2 page, int index);

    }

    /**
     * The new listener is replayed onPageChanged for every existing page with its current index.
     */
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners2.add(listener);
        if (pages != null) {
            for (PageData2 page : pages) {
                listener.onPageChanged(page, page.getIndex());
            }
        } else {
            Log.e("PagingProjectData", "addOnPageChangeListener:  mPages is null");
        }

    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners2.remove(listener);
    }

    /**
     * 获取最后一页
     */
    public PageData2 getLastPage() {
        if (pages == null) {
            return null;
        }
        int index = -1;
        PageData2 lastPage = null;
        for (int i = 0; i < pages.size(); i++) {
            PageData2 tmpPage = pages.get(i);
            if (tmpPage.getIndex() > index) {
                index = tmpPage.getIndex();
                lastPage = tmpPage;
            }
        }
        return lastPage;
    }

    /**
     * 获取第一页
     */
    public PageData2 getFirstPage() {
        if (pages == null) {
            return null;
        }
        // Any page index is below Integer.MAX_VALUE, so the first scanned page always qualifies;
        // an empty list returns null.
        int index = Integer.MAX_VALUE;
        PageData2 firstPage = null;
        for (int i = 0; i < pages.size(); i++) {
            PageData2 tmpPage = pages.get(i);
            if (tmpPage.getIndex() < index) {
                index = tmpPage.getIndex();
                firstPage = tmpPage;
            }
        }
        return firstPage;
    }
    
    public void clearPages() {
        if (pages == null) {
            return;
        }
        // 删除所有子结构的监听
        for (int i = 0; i < pages.size(); i++) {
            // Listeners are stripped from each page and its elements, and the list from
            // getChildren is cleared, before the pages are dropped.
            PageData2 tmpPage = pages.get(i);
            tmpPage.removeAllListeners();
            
            List<Element2> tmpElements = tmpPage.getChildren();
            for (Element2 element : tmpElements) {
                element.removeAllListeners();
            }
            tmpElements.clear();
        }
        
        pages.clear();
    }

    @Override
    public void removeAllListeners() {
        super.removeAllListeners();
        // Also empties the page list, leaving a loaded project with zero pages.
        clearPages();
    }
}
