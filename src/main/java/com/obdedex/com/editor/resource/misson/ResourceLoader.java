/*
 * Loads one page of resources for a category and a who value through PublicResource.getResources
 * and reports the outcome to OnResourceLoadListener. The page number is stored only when a page
 * arrives, so after a failure getPageNumber still gives the last page that loaded. Set the page
 * size before calling load, because it defaults to 0.
 */
package com.obdedex.com.editor.resource.misson;

import android.content.Context;

import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

public class ResourceLoader {
    private OnResourceLoadListener mOnResourceLoadListener;
    private Context mContext;
    private  int mPageSize;
    private int mPageNumber;
    private Category mCategory;
    private HttpClient.Task mTask;
    private String mType;
    private String mWho;
    public ResourceLoader(Context context, Category category, String who){
        mWho = who;
        mContext = context;
        mCategory = category;
    }
    /**
     * Each call replaces mTask, and nothing here cancels an earlier request, so results still
     * reach the listener in the order they arrive.
     */
    public void load(final int page){
        mTask = PublicResource.getResources(mCategory, mWho, page, mPageSize, new ResourceCallback<List<ResourceData>>() {
            @Override
            public void onComplete(List<ResourceData> resourceDatas) {
                // Stored before the listener is notified, so a listener calling getPageNumber
                // already sees the new page.
                mPageNumber = page;
                if (mOnResourceLoadListener != null) {
                    mOnResourceLoadListener.onResourceLoaded(mPageNumber, resourceDatas);
                }
            }

            @Override
            public void onError(String msg, int code) {
                if (mOnResourceLoadListener != null){
                    // The listener takes the code first and the message second, the reverse of
                    // this callback's order.
                    mOnResourceLoadListener.onResourceLoadFailed(code, msg);
                }
            }
        });
    }
    /**
     * The listener is optional; while it is null, loaded pages and errors are dropped.
     */
    public interface OnResourceLoadListener {
        public void onResourceLoaded(int pageNumber, List<ResourceData> data);
        public void onResourceLoadFailed(int errorCode, String errorMessage);
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    /**
     * This changes only the stored value, since load uses its own page argument; a caller computes
     * the next page, for example getPageNumber() + 1.
     */
    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public String getWho() {
        return mWho;
    }
}
