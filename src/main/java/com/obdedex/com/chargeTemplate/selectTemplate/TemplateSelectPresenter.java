/*
 * Loads the template list through an EditerTemplateMission and passes the results to whichever
 * view callbacks were registered last. One shared instance is created lazily by getInstance and
 * dropped by close. setEditor must be called before any load, because each result is matched
 * against the editor project's template id. On success, the matching model is sent to
 * showCurrentTemplate first and then the whole list goes to showPurchaseTemplates; errors go to
 * showError.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.util.Log;

import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.chargeTemplate.view.EditerTemplateMission;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.pagingeditor.PageEditor;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectPresenter {
    private static TemplateSelectPresenter instance;
    private static final String TAG = "templateSelect";
    private Editor mEditor;
    private PageEditor mPageEditor;
    /**
     * The latest loaded list, replaced entirely on each successful load and handed to the purchase
     * callback.
     */
    private List<StoreDetailModel> mTemplates = new ArrayList<>();
    /**
     * The model whose resId equals the project's template id in the last load, or null when
     * nothing matched.
     */
    private StoreDetailModel mCurretTemplate;
    private PurchaseTemplateCallBack mPurchaseTemplateCallBack;
    private CurrentTemplateCallBack mCurrentTemplateCallBack;
    private ErrorCallBack mErrorCallBack;
    /**
     * Set by hasTemplate; true when the project has a non-empty template id.
     */
    public boolean isCurrent = false;
    public boolean isReflash = true;

    public interface BaseViewCallBack {
        boolean isVisiale();
    }

    public interface PurchaseTemplateCallBack extends BaseViewCallBack {

        void showPurchaseTemplates(List<StoreDetailModel> storeDatas);

        void showMorePurchaseTemplates(List<StoreDetailModel> storeDatas);

    }

    public interface CurrentTemplateCallBack extends BaseViewCallBack {
        void showCurrentTemplate(StoreDetailModel model);

    }

    public interface ErrorCallBack extends BaseViewCallBack{
        void showError(int code, String msg);
    }

    /**
     * True from the start of a request until its success or error callback runs, which makes
     * getPurchaseTemplates ignore any call in between.
     */
    private boolean isLoading = false;
    private EditerTemplateMission mEditerTemplateMission = new EditerTemplateMission("paging");


    private TemplateSelectPresenter() {

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build a single
     * instance.
     */
    public static TemplateSelectPresenter getInstance() {
        if (instance == null) {
            synchronized (TemplateSelectPresenter.class) {
                if (instance == null) instance = new TemplateSelectPresenter();
            }
        }
        return instance;
    }

    public void close() {
        // The next getInstance builds a new presenter with no editor or callbacks set.
        instance = null;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public boolean hasTemplate() {
        // A null id and an empty id both count as no template.
        String currentTemplateId = mEditor.getProject().getTemplateId();
        if (currentTemplateId == null || currentTemplateId.isEmpty()) {
            isCurrent = false;
        } else {
            isCurrent = true;
        }
        return isCurrent;
    }

    public void getPurchaseTemplates() {
        Log.i(TAG, "getPurchaseTemplates");
        // While a request is in flight, a new call returns at once without queuing, so its caller
        // gets the first request's result.
        if (isLoading) {
            Log.d(TAG, "getPurchaseTemplates: 已经在加载数据");
            return;
        }
        isLoading = true;
        Log.i(TAG, "没有数据，开始返回");

        mEditerTemplateMission.loadData(new ListMission.ListLoadCallback<StoreDetailModel>() {
            @Override
            public void onDataLoaded(List<StoreDetailModel> data) {
                // isCurrent is recomputed from the project when the result arrives, not when the
                // request started.
                hasTemplate();
                mCurretTemplate = null;
                if (isCurrent) {
                    String currentTemplateId = mEditor.getProject().getTemplateId();
                    // Every model needs a non-null resId, or equals throws. If nothing matches,
                    // mCurretTemplate stays null.
                    for (StoreDetailModel model : data) {
                        if (model.getResId().equals(currentTemplateId)) {
                            mCurretTemplate = model;
                            if (mCurrentTemplateCallBack != null) {
                                mCurrentTemplateCallBack.showCurrentTemplate(mCurretTemplate);
                            }
                            break;
                        }
                    }
                }
                // The list is refilled before the callback, so the callback receives this
                // presenter's own list object, not data.
                mTemplates.clear();
                mTemplates.addAll(data);
                if(mPurchaseTemplateCallBack!=null){
                    mPurchaseTemplateCallBack.showPurchaseTemplates(mTemplates);
                }
                isReflash = false;
                isLoading = false;

            }

            @Override
            public void onLoadError(String msg, int code) {
                isReflash = false;
                isLoading = false;
                if(mErrorCallBack!=null){
                    mErrorCallBack.showError(code,msg);
                }
            }
        });
    }

    public void getCurrentTemplate() {
        // Reloads when nothing is cached or the project's template id differs from the cached one.
        // Otherwise the cached model is pushed, but only if the callback reports itself visible.
        if (mCurretTemplate == null || !mCurretTemplate.getResId().equals(mEditor.getProject().getTemplateId())) {
            getPurchaseTemplates();
        } else {
            if (mCurrentTemplateCallBack != null &&  mCurrentTemplateCallBack.isVisiale()) {
                mCurrentTemplateCallBack.showCurrentTemplate(mCurretTemplate);
            }
        }
    }




    public void setReflash(boolean reflash) {
        isReflash = reflash;
    }

    public void setEditor(Editor mEditor) {
        this.mEditor = mEditor;
    }

    public void setPageEditor(PageEditor mPageEditor) {
        this.mPageEditor = mPageEditor;
    }

    public void setPurchaseTemplateCallBack(PurchaseTemplateCallBack purchaseTemplateCallBack) {
        mPurchaseTemplateCallBack = purchaseTemplateCallBack;
        Log.i(TAG, "setPurchaseTemplateCallBack   " + purchaseTemplateCallBack);
    }

    public void setCurrentTemplateCallBack(CurrentTemplateCallBack currentTemplateCallBack) {
        mCurrentTemplateCallBack = currentTemplateCallBack;
    }
    public void setErrorCallBack(ErrorCallBack errorCallBack) {
        mErrorCallBack = errorCallBack;
    }
}
