/*
 * Shows a template detail page opened from an artist's home page and switches between the sale
 * layout and draft controls for edit and delete. Editing builds or updates a local project from
 * the template's metadata, downloads the template JSON, saves the project and opens the editor.
 * Deleting asks for confirmation and then calls the server. Both paths share one lazily created
 * progress dialog and finish the host activity on success.
 */
package com.obdedex.com.artist.ui.fragement;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.TemplateDetailFragment;
import com.obdedex.com.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 艺術家主頁模板的详情界面
 */

public class TemplateDetailFromActistFragment extends TemplateDetailFragment{
    /**
     * Set only by newInstance; when it is null or not a draft, the sale layout is shown.
     */
    private ArtistHomeModel mArtistHomeModel;

    public static TemplateDetailFromActistFragment newInstance( StoreDetailModel model , ArtistHomeModel artistHomeModel, Map<String, String> entranceInfo) {
        TemplateDetailFromActistFragment f=new TemplateDetailFromActistFragment();
        f.mArtistHomeModel=artistHomeModel;
        f.setModel(model);
        Bundle args=new Bundle();
        // Entrance info is stored under the "map" key only when it is given, and the map must be
        // Serializable at runtime or the cast throws.
        if(entranceInfo != null){
            args.putSerializable("map", (Serializable) entranceInfo);
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //草稿线界面处理
        View saleLayout = view.findViewById(R.id.sale_layout);
        View draftLayout = view.findViewById(R.id.draft_layout);
        // Draft buttons are routed to this fragment's onClick, while the sale layout keeps the
        // base class behaviour.
        if(mArtistHomeModel != null && mArtistHomeModel.isDraft()){
            draftLayout.setVisibility(View.VISIBLE);
            saleLayout.setVisibility(View.GONE);
            draftLayout.findViewById(R.id.btn_edit).setOnClickListener(this);
            draftLayout.findViewById(R.id.btn_delete).setOnClickListener(this);
        }else{
            draftLayout.setVisibility(View.GONE);
            saleLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public  void onClick( View v) {
        int i = v.getId();
        if (i == R.id.btn_edit) {
            editTemplate();

        } else if (i == R.id.btn_delete) {
            // Deletion runs only from the dialog's positive button; the negative button just
            // dismisses the dialog.
            new CustomAlertDialog(getActivity()).setMessage("删除后该草稿不可恢复，是否继续删除？").setNegativeButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setPositiveButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    delete();
                }
            }).show();

        }else{
            // Any other click falls back to the base detail page handling.
            super.onClick(v);
        }
    }

    /**编輯節點*/
    private ProgressDialog mProgressDialog;
    /**
     * Returns with a toast unless the model's page count is zero or less.
     */
    protected void editTemplate(){
        final StoreDetailModel model=getModel();
        //目前仅支持单页模板可以编辑
        if(model.getPages() > 0){
            ToastUtil.toast(null,"当前版本不支持多页模板编辑");
            return;
        }


        // Reuses the local project found by the template's resource id, or starts a new one if
        // none exists; either way the fields below are overwritten from the model.
        ProjectModel mProject=Api.getProjectService().findByEventId(model.getResId());
        if(mProject == null){
            mProject=new ProjectModel();
        }
        mProject.setEventId(model.getResId());
        mProject.setTitle(model.getName());
        mProject.setDescription(model.getDescription());
        mProject.setType("template");
        mProject.setUid(model.getUid());
        mProject.setVersion(model.getVersion());
        mProject.setPageCount(model.getPages());
        //分类
        List<TypeModel> categorys=model.getCategorys();
        if(categorys != null){
            // Categories and styles are stored as JSON arrays of ids and tags as arrays of name
            // objects; a null list leaves the project's existing value.
            mProject.setCategorys(typeModeToStringArr(categorys));
        }

        //样式
        List<TypeModel> styles=model.getStyles();
        if(styles != null){
            mProject.setStyles(typeModeToStringArr(styles));
        }

        //標簽
        List<TypeModel> tags=model.getTags();
        if(tags != null){
            mProject.setTags(tagsToStringArr(tags));
        }


        mProject.setPrice(model.getPrice());

        //圖片
        List<String> imagesUrl = model.getImagesUrl();
        // The sized array lets toArray fill it in place instead of allocating another.
        if(imagesUrl != null){
            String[] arr = new String[imagesUrl.size()];
            String[] strings = imagesUrl.toArray(arr);
            mProject.setImageUrls(strings);
        }
        mProject.setJsonUrl(model.getJsonUrl());
        mProject.setSaved(true);
        mProject.setResourceUploaded(true);

        // A final copy is needed so the anonymous callback can capture the project.
        final ProjectModel project=mProject;
        if(mProgressDialog == null){
            mProgressDialog=new ProgressDialog(getContext());
        }
        mProgressDialog.show();

        // Downloads the template JSON from its URL. Only after it arrives is the project saved
        // with that data and the editor opened, and then the host activity finishes.
        final HttpClient.Task task = Api.getHttpClient().getString(model.getJsonUrl(), null, null, new HttpClient.Callback<String>() {
                    @Override
                    public HttpClient.Task onResponse(String data) {
                        mProgressDialog.dismiss();
                        project.setJsonData(data);
                        Api.getDatabase().save(project);

                        EditorActivity.openArtist(getActivity(),project);

                        getActivity().finish();

                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String error, int errorCode) {
                        // On failure the dialog closes with no message, and the project is not
                        // saved.
                        mProgressDialog.dismiss();
                        return null;
                    }
                });
                // Cancelling the progress dialog, for example with a back press, aborts the
                // pending download; the null check covers a client that returned no task.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(task != null){
                            task.cancel();
                        }
                    }
                });
    }


    /**
     * Path with %d for the uid and %s for the resource id, passed with those two values to
     * ApiUrl.buildUrl.
     */
    public static final String URL_DELETE_RES="artists/%d/res/%s";
    protected void delete(){
        if(mProgressDialog == null){
            mProgressDialog=new ProgressDialog(getContext());
        }
        mProgressDialog.show();
        // The dialog is made non-cancelable, so only the callbacks below close it; this setting
        // stays on the shared dialog afterwards.
        mProgressDialog.setCancelable(false);
        StoreDetailModel model=getModel();
        int uid=model.getUid();
        String resId=model.getResId();

        Api.getHttpClient().sendData("delete", ApiUrl.buildUrl(URL_DELETE_RES,uid,resId), null, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
            @Override
            public HttpClient.Task onResponse(ResultModel data) {
                // A null context means the fragment is no longer attached, so the dialog and the
                // activity are left alone.
                if(getContext() != null) {
                    mProgressDialog.dismiss();
                    ToastUtil.toast(null, "删除成功");
                    getActivity().finish();
                }
                return null;
            }

            @Override
            public HttpClient.Task onError(String error, int errorCode) {
                // 进度框不可取消，出错时需关闭
                if(getContext() != null) {
                    mProgressDialog.dismiss();
                }
                return null;
            }
        });
    }



    /**
     * Converts types to a JSON array of their ids, so ids 3 and 7 give "[3,7]"; a null or empty
     * list gives "[]".
     */
    public static String typeModeToStringArr(List<TypeModel> styles){
        if(styles ==null || styles.size() == 0){
            return "[]";
        }
        List<Integer> cateIds=new ArrayList<>();
        for(TypeModel tm : styles){
            cateIds.add(tm.getId());
        }
        return  GsonUtil.getDefault().toJson(cateIds);

    }

    /**
     * Converts tags to a JSON array of name objects, so one tag "art" gives [{"name":"art"}]; a
     * null or empty list gives "[]".
     */
    public static String tagsToStringArr(List<TypeModel> styles){
        if(styles ==null || styles.size() == 0){
            return "[]";
        }

        String tag="";
        JSONArray array = new JSONArray();
        for(TypeModel tm : styles){
            JSONObject element = new JSONObject();
            // An element whose put throws is skipped silently.
            try {
                element.put("name",tm.getName());
                array.put(element);
            } catch (JSONException e) {

            }
        }
        tag = array.toString();

        return tag;

    }

    /**
     * Whatever result comes back from a started activity, the host activity is closed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //返回后关掉此界面
        getActivity().finish();
    }
}
