/*
 * A lazily created singleton that loads templates through a TemplateLoader built with "paging" and
 * passes the results to at most one registered listener of each kind. An editor must be set before
 * loadPurchaseTemplates or requestCurrentTemplate runs, because both read the project's template
 * id from it. A successful load recomputes hasCurrentTemplate, reports the matching current
 * template (if any), then replaces the purchased list and reports it, in that order.
 * requestCurrentTemplate sends the cached current template to a visible listener, or falls back to
 * a new load.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.util.Log;

import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.chargeTemplate.page.TemplateLoader;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.pagingeditor.PagingListener;
import com.obdedex.com.store.model.StoreDetailModel;

import java.util.ArrayList;
import java.util.List;

public class TemplateSelectManager{
    private static final String LOG_TAG="templateSelect";
    /**
     * Shared by every caller until release() clears it; the next getInstance then builds a new
     * manager with no listeners, no editor and no cached templates.
     */
    private static TemplateSelectManager instance;
    private CurrentTemplateCallback currentListener;
    private PurchaseTemplateCallback purchaseListener;
    private TemplateErrorCallback errorListener;
    private EditorView editor;
    private PagingListener pagingEditor;
    private StoreDetailModel currentTemplate;
    private List<StoreDetailModel> purchaseTemplates=new ArrayList<>();
    /**
     * hasCurrentTemplate is recomputed by refreshTemplateFlag. pendingRefresh starts true and
     * becomes false after any load finishes, whether it succeeds or fails; otherwise it changes
     * only through setPendingRefresh.
     */
    public boolean hasCurrentTemplate=false,pendingRefresh=true;
    /**
     * True from the start of a request until one of its callbacks runs, which blocks overlapping
     * loads.
     */
    private boolean loading=false;
    private TemplateLoader templateApi=new TemplateLoader("paging");

    private TemplateSelectManager(){}
    /**
     * Only creation is synchronized, and the second null check stops two threads that both saw
     * null from creating two instances.
     */
    public static TemplateSelectManager getInstance(){
        if(instance==null){
            synchronized(TemplateSelectManager.class){
                if(instance==null){
                    instance=new TemplateSelectManager();
                }
            }
        }
        return instance;
    }
    public void release(){
        instance=null;
    }
    public boolean isTemplateSelected(){
        return hasCurrentTemplate;
    }
    /**
     * A null or empty template id gives false and any other id gives true; for example, "" gives
     * false and "12" gives true.
     */
    public boolean refreshTemplateFlag(){
        String tempId=editor.getProject().getTemplateId();
        if(tempId==null||tempId.isEmpty()){
            hasCurrentTemplate=false;
        }else{
            hasCurrentTemplate=true;
        }
        return hasCurrentTemplate;
    }

    public void loadPurchaseTemplates() {
       Log.i(LOG_TAG, "getPurchaseTemplates");
       if(loading)
       {
           Log.d(LOG_TAG, "getPurchaseTemplates: 已经在加载数据");
           return;
       }
       // Set before the request is sent, so a second call made during the request returns early;
       // both callbacks reset it. If neither callback runs, later calls keep returning early.
       loading=true;
       Log.i(LOG_TAG, "没有数据，开始返回" );
        templateApi.loadTemplates(new PagedListLoader.PageCallback<StoreDetailModel>() {
            @Override
            public void onRefresh2(List<StoreDetailModel> list) {
                refreshTemplateFlag();
                // Cleared so that a template found by an earlier load is not kept when the
                // project's id no longer matches anything.
                currentTemplate=null;
                // Report the project's own template first if it is among the loaded ones
                if(hasCurrentTemplate){
                    String tempId=editor.getProject().getTemplateId();
                    for (StoreDetailModel model : list) {
                        // Only the first model whose resId equals the project's template id is
                        // used. With no match, currentTemplate stays null.
                        if(model.getResId().equals(tempId)){
                            currentTemplate=model;
                            if(currentListener!=null){
                                currentListener.onCurrentTemplateLoaded(currentTemplate);
                            }
                            break;
                        }
                    }
                }
                // The list is replaced rather than appended, and the listener receives this
                // manager's own list object.
                purchaseTemplates.clear();
                purchaseTemplates.addAll(list);
                if(purchaseListener!=null) {
                    purchaseListener.onPurchaseTemplatesLoaded(purchaseTemplates);
                }
                // The flags are cleared only after both listeners have run.
                pendingRefresh=false;
                loading=false;
            }
            @Override
            public void onRefreshError(String s, int i) {
                // On failure the previously loaded templates and currentTemplate are left as they
                // were.
                pendingRefresh=false;
                loading=false;
                if(errorListener!=null)errorListener.onError(i,s);
            }
        });
    }

    public void requestCurrentTemplate(){
        // Without a cached current template, or with one that is no longer the project's, this
        // falls back to a full load, which the loading guard may skip.
        if(currentTemplate==null||!currentTemplate.getResId().equals(editor.getProject().getTemplateId())){
            loadPurchaseTemplates();
            return;
        }
        // The cached template is pushed only while the listener reports itself visible; otherwise
        // this call does nothing.
        if(currentListener!=null&&currentListener.isViewVisible()){
            currentListener.onCurrentTemplateLoaded(currentTemplate);
        }
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public void setEditor(EditorView editor) {
        this.editor = editor;
    }

    public void setPagingEditor(PagingListener pagingEditor) {
        this.pagingEditor = pagingEditor;
    }

    /**
     * Each kind of listener has a single slot, so a new registration replaces the previous one.
     */
    public void setPurchaseListener(PurchaseTemplateCallback purchaseListener) {
        this.purchaseListener = purchaseListener;
        Log.i(LOG_TAG, "setPurchaseTemplateCallBack   "+purchaseListener);
    }

    public void setCurrentListener(CurrentTemplateCallback currentListener) {
        this.currentListener = currentListener;
    }

    public void setErrorListener(TemplateErrorCallback errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * All three callback types inherit isViewVisible, but only the current listener's is checked,
     * in requestCurrentTemplate.
     */
    public interface TemplateVisibilityCallback {
        boolean isViewVisible();
    }

    public interface CurrentTemplateCallback extends TemplateVisibilityCallback {
        void onCurrentTemplateLoaded(StoreDetailModel templates);
    }

    public interface PurchaseTemplateCallback extends TemplateVisibilityCallback {
        void onPurchaseTemplatesChanged(List<StoreDetailModel> templates);
        void onPurchaseTemplatesLoaded(List<StoreDetailModel> templates);
    }

    public interface TemplateErrorCallback extends TemplateVisibilityCallback {
        void onError(int errno, String errMsg);
    }

}
