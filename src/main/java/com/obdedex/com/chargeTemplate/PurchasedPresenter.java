/*
 * Holds the list of bought templates shown by a view. loadPurchasedTemplates replaces the list
 * with the first page from BoughtTemplateRequest, loadMoreTemplates appends the next page, and
 * previewTemplate reads an entry's image URLs by position. A single request object serves both
 * loads, and errors from either go to showError with the code first.
 */
package com.obdedex.com.chargeTemplate;

import android.util.Log;

import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.store.loader.BoughtTemplateRequest;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.ArrayList;
import java.util.List;

public class PurchasedPresenter {
    private static final String TAG = "PurchasedPresenter";

    public interface PurchasedView {
        void showTemplates(List<StoreDetailModel> detailModelList);
        void showMoreTemplates(List<StoreDetailModel> detailModelList);
        void showPreviews(List<String> previewList);
        void showError(int errorCode, String errorMsg);
    }

    private PurchasedView view;
    private BoughtTemplateRequest storeClient;
    /**
     * Mirrors the order the view shows, so list positions from the view can be passed to
     * previewTemplate.
     */
    private List<StoreDetailModel> templates;

    public PurchasedPresenter(PurchasedView view) {
        templates = new ArrayList<>();
        this.view = view;
        storeClient = new BoughtTemplateRequest();
    }

    public void loadPurchasedTemplates() {
        Log.i(TAG, "getPurchaseTemplates");
        storeClient.refresh(new PagedListLoader.PageCallback<StoreDetailModel>()
        {
            @Override
            public void onRefresh2(List<StoreDetailModel> dataList)
            {
                // Clearing before adding means a refresh discards pages loaded earlier; the view
                // receives this same list object.
                templates.clear();
                templates.addAll(dataList);
                view.showTemplates(templates);
            }

            @Override
            public void onRefreshError(String errMsg, int errNo)
            {
                // Error arguments are swapped into code-then-message order for the view.
                view.showError(errNo, errMsg);
            }

        });
    }

    public void loadMoreTemplates() {
        storeClient.loadNextPage(new PagedListLoader.NextPageCallback<StoreDetailModel>() {
            @Override
            public void onLoadMore(List<StoreDetailModel> dataList)
            {
                // Next-page items are appended to templates and passed to the view.
                templates.addAll(dataList);
                view.showMoreTemplates(dataList);
            }

            @Override
            public void onLoadMoreError(String errMsg, int errNo)
            {
                view.showError(errNo, errMsg);
            }
        });
    }

    /**
     * index must be within the list from the last refresh and loaded pages; otherwise templates.get throws
     * IndexOutOfBoundsException.
     */
    public void previewTemplate(int index) {
        StoreDetailModel template = templates.get(index);
        // The view receives the template's image URL list as returned by the model.
        view.showPreviews(template.getImagesUrl());
    }
}
