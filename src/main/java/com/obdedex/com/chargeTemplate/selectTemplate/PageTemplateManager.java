/*
 * Process-wide singleton that turns a chosen template into a new editor page and hands it to the
 * paging listener according to the mode set beforehand. Callers set context, editor, paging
 * listener and mode before applyTemplate. The mode chooses add (appended through onPageAdded),
 * insert (onPageMoved after the current index) or replace (confirmed in a dialog, then
 * onPageInserted at the current index). loadTemplate yields null for models without a resId, a
 * cached parser keyed by resId, or a parser built from an HTTP response and then cached. Each path
 * then builds a blank page or one from parser.getPage(position) and notifies the optional
 * PageUpdateListener.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.chargeTemplate.TemplateParser;
import com.obdedex.com.chargeTemplate.TemplateRequester;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.PageData2;
import com.obdedex.com.editor.pagingeditor.PagingListener;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 页面模板加载管理
 * 支持增加页面,插入页面和更新当前页面
 */
public class PageTemplateManager {
    /**
     * Values for setMode. The initial mode of 0 matches none of them, so applyTemplate does
     * nothing until setMode is called.
     */
    public static final int MODE_ADD = 1;
    public static final int MODE_INSERT = 2;
    public static final int MODE_REPLACE = 3;


    private PagingListener pagingEditor;

    private Context context;
    /**
     * Created lazily in getInstance and reset to null by clear.
     */
    private static  PageTemplateManager instance = null;
    /**
     * Parsed templates keyed by resource id; entries stay until clear is called.
     */
    private HashMap<String, TemplateParser> templateCache = new HashMap<>();
    private TemplateRequester templateApi ;
    private EditorView editor;
    private int mode=0;
    private PageUpdateListener listener;

    /**
     * 添加和插入成功后的回调
     */
    public interface PageUpdateListener{
        public void onUpdated();
    }
    private PageTemplateManager() {
        templateApi = new TemplateRequester();
    }

    /**
     * 获取单例
     * @return
     */
    public static PageTemplateManager getInstance(){
        // The outer check skips locking once the instance exists. The inner check, under the class
        // lock, stops two threads from both creating one.
        if(instance == null){
            synchronized (PageTemplateManager.class){
                if(instance==null){
                    instance = new PageTemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * 界面更新监听
     * @param listener
     */
    public void setListener(PageUpdateListener listener){
        this.listener=listener;
    }

    /**
     * 设置上下文
     * @param context
     */
    public void setContext(Context context){
        this.context = context;
    }
    /**
     * Uses a newly constructed StoreDetailModel and position 0. If that model has no resId,
     * loadTemplate reports null and a blank page results.
     */
    public void applyTemplate(String channel){
        final StoreDetailModel model = new StoreDetailModel();

        switch (mode){
            case MODE_ADD:
                addPage(channel,model,0);
                break;
            case MODE_INSERT:
                insertPage(channel,model,0);
                break;
            case MODE_REPLACE:
                // Replace first asks for confirmation: the message warns that the new template
                // overwrites all content of the current page. The button labelled cancel dismisses
                // the dialog; only the neutral confirm button performs the replacement.
                CustomDialog builder = new CustomDialog(context);
                builder.setTitleText("注意");
                builder.setMessage("更换模版后，新模版将会覆盖当前页的所有内容！");
                builder.setPositiveButton("取消更换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.setNeutralButton("确认更换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replaceCurrentPage(model,0);

                    }
                });
                builder.show();
                break;
        }

    }

    /**
     * 应用模板
     *
     * @param model
     * @param position
     */
    public void applyTemplate(String channel,final StoreDetailModel model, final int position) {
        // The model and position are final so that the dialog's confirm callback can use them
        // after the user answers.
        switch (mode){
            case MODE_ADD:
                addPage(channel,model,position);
                break;
            case MODE_INSERT:
                insertPage(channel,model,position);
                break;
            case MODE_REPLACE:
                CustomDialog builder = new CustomDialog(context);
                builder.setTitleText("注意");
                builder.setMessage("更换模版后，新模版将会覆盖当前页的所有内容！");
                builder.setPositiveButton("取消更换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                builder.setNeutralButton("确认更换", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replaceCurrentPage(model,position);

                    }
                });
                builder.show();
                break;
        }
    }


    /**
     * 替换当前页
     * @param model
     * @param position
     */
    public void replaceCurrentPage(final StoreDetailModel model, final int position){
        // The index is captured before the possibly asynchronous load, so the result targets the
        // page that was current when the request was made.
        final int pageIndex = editor.getPage().getIndex();
        loadTemplate(model, new TemplateCallback() {
            @Override
            public void onLoaded(TemplateParser parser) {
                PageData2 newPage;
                if(parser==null) {
                    // 创建一个空页
                    newPage = ElementFactory.createPage(editor.getCurrentPage());

                }else{
                    //新建页
                    if(position==0&&model.getResId()==null) {
                        System.out.println("####@@ createPage");
                        newPage = ElementFactory.createPage(editor.getCurrentPage());
                    }else{
                        // Takes the template page at the given index. A null page shows an error
                        // toast in checkData and returns without touching the editor or the
                        // listener.
                        JSONObject json = parser.getPage(position);
                        if (!checkData(json)) {
                            return;
                        }
                        // The new page is built from the JSON, with the current page and the
                        // document passed as context.
                        newPage = ElementFactory.createPageFromJson(json,editor.getCurrentPage(),editor.getDocument());

                        System.out.println("####@@ copy a page");


                    }
                }

                // The replacement page is handed over through onPageInserted at the captured
                // index.
                pagingEditor.onPageInserted(newPage,pageIndex);
                if(listener!=null){
                    listener.onUpdated();
                }
            }
        });
    }

    /**
     * 追加一页
     * @param model
     * @param position
     */
    public void addPage(String channel,StoreDetailModel model, final int position) {
        // 统计行为：底部添加页面
        if(model!=null){
            // The event is recorded only for a non-null model. cost is "free" when the price is 0
            // and "pay" otherwise; the entrance "PLUS" marks the add path. The model must still be
            // non-null, because the log lines and loadTemplate call methods on it.
            StatUtil.trackEvent(null,
                    "EVENT_CLICK_CREATE_EDITOR_TEMPLATE_INSERT","cate",channel,"cost",model.getPrice()==0?"free":"pay","entrance","PLUS");
        }

        System.out.println("####@@addPage: " + model.getName() + "," + position);
        Log.d("add", "addPage: "+model.getName()+","+position);
        final StoreDetailModel detail = model;
        loadTemplate(detail, new TemplateCallback() {
            @Override
            public void onLoaded(TemplateParser parser) {
                PageData2 newPage;
                if(parser==null) {
                    // 创建一个空页
                    newPage = ElementFactory.createPage(editor.getCurrentPage());

                }else{
                    //新建页
                    if(position==0&&detail.getResId()==null) {
                        System.out.println("####@@ createPage");
                        newPage = ElementFactory.createPage(editor.getCurrentPage());
                    }else{
                        JSONObject json = parser.getPage(position);//获得当前页的页信息
                        if (!checkData(json)) {
                            return;
                        }
                        newPage = ElementFactory.createPageFromJson(json,editor.getCurrentPage(),editor.getDocument());
                        System.out.println("####@@ copy a  xPage");

                    }
                }

                // Appended through onPageAdded, with no index.
                pagingEditor.onPageAdded(newPage);
                if(listener!=null){
                    listener.onUpdated();
                }
            }
        });
    }

    /**
     * 插入一页
     * @param model
     * @param position
     */
    public void insertPage(String channel,StoreDetailModel model, final int position) {

        // 统计行为：底部插入页面
        if(model!=null){
            // Same event name as the add path, told apart by the entrance value "INSERTPAGE".
            StatUtil.trackEvent(null,
                    "EVENT_CLICK_CREATE_EDITOR_TEMPLATE_INSERT","cate",channel,"cost",model.getPrice()==0?"free":"pay","entrance","INSERTPAGE");

        }

        // Captured before loading, so the insert position follows the page that was current at
        // request time.
        final int pageIndex = editor.getPage().getIndex();
        final StoreDetailModel detail = model;
        loadTemplate(detail, new TemplateCallback() {
            @Override
            public void onLoaded(TemplateParser parser) {
                PageData2 newPage;
                if(parser==null) {
                    // 创建一个空页
                    newPage = ElementFactory.createPage(editor.getCurrentPage());
                }else{
                    if(position==0&&detail.getResId()==null) {
                        newPage = ElementFactory.createPage(editor.getCurrentPage());
                    }else{
                        JSONObject json = parser.getPage(position);
                        if(!checkData(json)){
                            return;
                        }
                        newPage = ElementFactory.createPageFromJson(json,editor.getCurrentPage(),editor.getDocument());
                    }
                }

                // The new page goes right after the current one; for example, with the current
                // index at 2 it is placed at 3.
                pagingEditor.onPageMoved(newPage, pageIndex + 1);
                if(listener!=null){
                    listener.onUpdated();
                }
            }
        });
    }

    /**
     * Returns false and shows msg_data_error when the template has no page JSON; callers then stop
     * without a page change.
     */
    private boolean checkData(JSONObject json) {
        if(json==null){
            ToastUtil.show(null, R.string.msg_data_error);
            return false;
        }
        return true;
    }

    /**
     * onLoaded runs synchronously for null and cached results, and later from the HTTP callback
     * for network results.
     */
    interface TemplateCallback {
        void onLoaded(TemplateParser template);
    }


    /**
     * 加载模板
     * @param model
     * @param callback
     */
    private void loadTemplate(final StoreDetailModel model, final TemplateCallback callback) {
        // A model without a resId is reported as a null template at once, and callers create a
        // blank page.
        if (model.getResId() == null) {
            callback.onLoaded(null);
            return;
        }

        // A cache hit answers synchronously with no request.
        if(templateCache.get(model.getResId())!=null){
            callback.onLoaded(templateCache.get(model.getResId()));
            return;
        }

        // Fetches the template JSON from the model's URL; one of the two callbacks below follows.
        templateApi.request(model.getJsonUrl(), new HttpService.ResponseCallback<JSONObject>() {
            @Override
            public HttpService.RequestHandle onSuccess(JSONObject json) {
                ProjectModel project = editor.getProject();
                // The template is parsed as paid only when the editor's current project carries
                // this same template id.
                boolean isPaid = project != null && TextUtils.equals(project.getTemplateId(), model.getResId());
                TemplateParser template = TemplateParser.parse(json, isPaid);

                Log.i("PageEditPresenter","getAnalysisUtil:onResponse:resId="+model.getResId()+"; map="+templateCache.size());
                // Caching by resId lets a later add, insert or replace with the same template skip
                // the request.
                templateCache.put(model.getResId(), template);// 缓存接口数据

                callback.onLoaded(template);
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                System.out.println("#### page getJson wrong" + msg);
                // On error the callback is never called, so no page changes and the update
                // listener is not notified.
                ToastUtil.showMessage(context, msg, code);
                return null;
            }
        });
    }

    /**
     * 清空
     */
    public void clear(){
        if(templateCache!=null&&templateCache.size()>0){
            templateCache.clear();
        }

        // Dropping the instance also loses context, editor, paging listener, listener and mode.
        // The next getInstance returns a manager with mode 0, so every setter must be called
        // again.
        instance = null;
    }

    public void setMode(int mode){
        this.mode = mode;
    }

    public void setEditor(EditorView editor){
        this.editor = editor;
    }

    public void setPagingEditor(PagingListener pagingEditor){
        this.pagingEditor = pagingEditor;
    }
}
