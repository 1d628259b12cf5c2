/*
 * Process-wide presenter that adds, inserts or replaces an editor page from a store template,
 * picking the action from the purpose set beforehand. Each template's JSON is fetched once through
 * GetTemplateJsonMission, parsed into an AnalysisUtil and cached by resource id, so later
 * operations with the same template skip the network. A page is then built with DataFactory, blank
 * or from the template page at the given position, handed to the PageEditor, and the
 * AfterOperation hook runs. Context, editor, page editor and purpose must be set before operating;
 * close empties the cache and drops the instance.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.chargeTemplate.AnalysisUtil;
import com.obdedex.com.chargeTemplate.GetTemplateJsonMission;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.data.DataFactory;
import com.obdedex.com.editor.data.PageData;
import com.obdedex.com.editor.pagingeditor.PageEditor;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class PageEditPresenter {

    /**
     * Built lazily by getInstance and set back to null by close, so the next getInstance makes a
     * fresh presenter with an empty cache and no editor, context or purpose.
     */
    private static PageEditPresenter instance;

    /**
     * Values for purpose; each selects one branch in doOperation and doEmptyOperation.
     */
    public static final int ADD_PAGE = 1;
    public static final int INSTERT_PAGE = 2;
    public static final int REPLACE_PAGE = 3;


    private Context mContext;

    private Editor mEditor;
    private PageEditor mPageEditor;
    /**
     * Keyed by template resId; filled only after a successful fetch, so a failed template is
     * fetched again next time.
     */
    private HashMap<String, AnalysisUtil> mAnalysisUtilMap;
    /**
     * 0 until setPurpose is called; 0 or any value other than 1 to 3 matches no branch, so
     * doOperation and doEmptyOperation do nothing.
     */
    private int purpose = 0;
    private GetTemplateJsonMission mGetTemplateJsonMission;
    private AfterOperation mAfterOperation;

    private PageEditPresenter() {
        mGetTemplateJsonMission = new GetTemplateJsonMission();
        mAnalysisUtilMap = new HashMap<>();
    }

    public static PageEditPresenter getInstance() {
        if (instance == null) {
            synchronized (PageEditPresenter.class) {
                if (instance == null) {
                    instance = new PageEditPresenter();
                }
            }
        }
        return instance;
    }


    public void setAfterOperation(AfterOperation afterOperation) {
        mAfterOperation = afterOperation;
    }

    public void setContext(Context context) {
        mContext = context;
    }


    /**
     * Same dispatch as doOperation, using a new StoreDetailModel and page position 0; the
     * resulting page depends on that model's resId as seen by getAnalysisUtil.
     */
    public void doEmptyOperation(String cate) {
        final StoreDetailModel model = new StoreDetailModel();
        switch (purpose) {
            case ADD_PAGE:
                addPage(cate, model, 0);
                break;
            case INSTERT_PAGE:
                insertPage(cate, model, 0);
                break;
            case REPLACE_PAGE:
                // Replacing overwrites the current page, so it waits for confirmation; the
                // negative button only dismisses the dialog.
                CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                dialog.setTitle("注意");
                dialog.setMessage("更换模版后，新模版将会覆盖当前页的所有内容！");
                dialog.setNegativeButton("取消更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveButton("确认更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replacePage(model, 0);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Dispatches on purpose; pagePosition is the page index inside the chosen template, not a
     * position in the project.
     */
    public void doOperation(String cate, final StoreDetailModel model, final int pagePosition) {
        switch (purpose) {
            case ADD_PAGE:
                addPage(cate, model, pagePosition);
                break;
            case INSTERT_PAGE:
                insertPage(cate, model, pagePosition);
                break;
            case REPLACE_PAGE:
                CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                dialog.setTitle("注意");
                dialog.setMessage("更换模版后，新模版将会覆盖当前页的所有内容！");
                dialog.setNegativeButton("取消更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                dialog.setPositiveButton("确认更换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        replacePage(model, pagePosition);
                    }
                });
                dialog.show();
                break;
        }
    }

    public void replacePage(final StoreDetailModel model, final int pagePosition) {


        // The page replaced is the editor's current page, read now, before the possibly
        // asynchronous template fetch; pagePosition only picks the template page.
        int index = mEditor.getPageData().getIndex();
        final int oldPagePosition = index;
        getAnalysisUtil(model, new AnalysisUtilCallBack() {
            @Override
            public void getAnalysisUtil(AnalysisUtil analysisUtil) {
                PageData newPage;
                if (analysisUtil == null) {
                    newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                } else {
                    if (pagePosition == 0 && model.getResId() == null) {
                        System.out.println("####@@ createPage");
                        newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                    } else {
                        JSONObject page = analysisUtil.getPage(pagePosition);
                        // A missing template page shows a data-error toast and stops here, leaving
                        // the project unchanged and AfterOperation uncalled.
                        if (!checkJsonPage(page)) {
                            return;
                        }
                        // Builds the page from the template JSON, scaled to the editor canvas
                        // width and tied to the current project data.
                        newPage = DataFactory.createPage(page, mEditor.getCanvasWidth(), mEditor.getProjectData());
                        System.out.println("####@@ copy a page");
                    }
                }

                mPageEditor.replacePage(newPage, oldPagePosition);
                if (mAfterOperation != null) {
                    mAfterOperation.afterOperation();
                }
            }
        });
    }

    public void addPage(String cate, final StoreDetailModel model, final int pagePosition) {
        if (model != null) {
            String pay;
            // A price of 0 counts as "free" in the statistics event; any other price counts as
            // "pay".
            if (model.getPrice() == 0) {
                pay = "free";
            } else {
                pay = "pay";
            }
            // Reports the template insert with entrance "PLUS", which sets it apart from
            // insertPage's "INSERTPAGE".
            StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_TEMPLATE_INSERT", "cate", cate, "cost", pay, "entrance", "PLUS");
        }
        System.out.println("####@@addPage: " + model.getName() + "," + pagePosition);
        Log.d("add", "addPage: " + model.getName() + "," + pagePosition);
        getAnalysisUtil(model, new AnalysisUtilCallBack() {
            @Override
            public void getAnalysisUtil(AnalysisUtil analysisUtil) {
                PageData newPage;
                if (analysisUtil == null) {
                    newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                } else {
                    if (pagePosition == 0 && model.getResId() == null) {
                        System.out.println("####@@ createPage");
                        newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                    } else {
                        JSONObject page = analysisUtil.getPage(pagePosition);
                        if (!checkJsonPage(page)) {
                            return;
                        }
                        newPage = DataFactory.createPage(page, mEditor.getCanvasWidth(), mEditor.getProjectData());
                        System.out.println("####@@ copy a  xPage");
                    }
                }
                // Appended through the page editor's addPage, unlike insertPage, which gives an
                // explicit index.
                mPageEditor.addPage(newPage);
                if (mAfterOperation != null) {
                    mAfterOperation.afterOperation();
                }
            }
        });


    }

    public void insertPage(String cate, final StoreDetailModel model, final int pagePosition) {
        if (model != null) {
            String pay;
            if (model.getPrice() == 0) {
                pay = "free";
            } else {
                pay = "pay";
            }
            StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_TEMPLATE_INSERT", "cate", cate, "cost", pay, "entrance", "INSERTPAGE");
        }
        // Captured before the fetch so the new page goes right after the page that was current
        // when the user chose, e.g. current index 2 inserts at 3.
        int index = mEditor.getPageData().getIndex();
        final int oldPagePosition = index;
        AnalysisUtilCallBack callBack = new AnalysisUtilCallBack() {
            @Override
            public void getAnalysisUtil(AnalysisUtil analysisUtil) {
                PageData newPage;
                if (analysisUtil == null) {
                    newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                } else {
                    if (pagePosition == 0 && model.getResId() == null) {
                        newPage = DataFactory.createPage(mEditor.getCanvasWidth());
                    } else {
                        JSONObject page = analysisUtil.getPage(pagePosition);
                        if (!checkJsonPage(page)) {
                            return;
                        }
                        newPage = DataFactory.createPage(page, mEditor.getCanvasWidth(), mEditor.getProjectData());
                    }
                }
                mPageEditor.insertPage(newPage, oldPagePosition + 1);
                if (mAfterOperation != null) {
                    mAfterOperation.afterOperation();
                }
            }
        };
        getAnalysisUtil(model, callBack);


    }

    /**
     * Shows the data-error toast when the page is null, so each caller only has to stop.
     */
    private boolean checkJsonPage(JSONObject page) {
        if (page == null) {
            ToastUtil.toast(null, R.string.msg_data_error);
            return false;
        } else {
            return true;
        }
    }

    interface AnalysisUtilCallBack {
        void getAnalysisUtil(AnalysisUtil analysisUtil);
    }

    /**
     * Three paths: no resId calls back at once with null (blank page), a cached resId calls back
     * at once with the cached util, and otherwise the JSON is fetched and the callback runs when
     * the response arrives. On a failed fetch the callback is never called, so no page is added,
     * inserted or replaced.
     */
    private void getAnalysisUtil(final StoreDetailModel model, final AnalysisUtilCallBack callBack) {
        if (model.getResId() == null) {  //从空白模板新增
            callBack.getAnalysisUtil(null);
        } else {
            if (mAnalysisUtilMap.get(model.getResId()) != null) {
                callBack.getAnalysisUtil(mAnalysisUtilMap.get(model.getResId()));
            } else {
                mGetTemplateJsonMission.getTemplateJson(model.getJsonUrl(), new HttpClient.Callback<JSONObject>() {
                    @Override
                    public HttpClient.Task onResponse(JSONObject data) {
                        ProjectModel projectData = mEditor.getProject();
                        // The flag is true only when the editor's current project was made from
                        // this same template, compared by id.
                        AnalysisUtil analysisUtil = AnalysisUtil.create(data, projectData != null && TextUtils.equals(projectData.getTemplateId(), model.getResId()));
                        Log.i("PageEditPresenter", "getAnalysisUtil:onResponse:resId=" + model.getResId() + "; map=" + mAnalysisUtilMap.size());
                        // Cached before the callback so a repeat operation with this template
                        // during or after page creation finds it.
                        mAnalysisUtilMap.put(model.getResId(), analysisUtil);
                        callBack.getAnalysisUtil(analysisUtil);
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int code) {
                        System.out.println("#### page getJson wrong" + msg);
                        // Only a toast is shown; the pending page operation is simply dropped.
                        ToastUtil.toastError(mContext, "msg", code);
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Besides emptying the cache, clears the singleton so the next getInstance starts over; this
     * object keeps its other fields.
     */
    public void close() {
        if (mAnalysisUtilMap != null) {
            mAnalysisUtilMap.clear();
        }
        instance = null;
    }


    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    public void setEditor(Editor editor) {
        mEditor = editor;
    }


    public void setPageEditor(PageEditor pageEditor) {
        mPageEditor = pageEditor;
    }

    /**
     * Called after a page has been added, inserted or replaced; not called when the template page
     * was missing or the fetch failed.
     */
    public interface AfterOperation {
        void afterOperation();
    }
}
