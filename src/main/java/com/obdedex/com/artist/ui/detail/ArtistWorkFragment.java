/*
 * Shows the store detail screen for an artist's work. When the artist home model marks the work as
 * a draft, the sale controls are swapped for edit and delete actions. Edit copies the detail model
 * into a local project record, downloads the work's JSON, saves the record and opens the editor.
 * Delete sends a delete request for the resource. Both flows finish the host activity on success
 * and share one lazily created progress dialog.
 */
package com.obdedex.com.artist.ui.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.store.ui.StoreTemplateDetailFragment;
import com.obdedex.com.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创作者作品预览页
 */
public class ArtistWorkFragment extends StoreTemplateDetailFragment {

    /**
     * Filled with the owner's uid and the resource id: uid 12 and resId "a1" give
     * "artists/12/res/a1", which deleteDraft passes to ApiUrls.getApiUrl.
     */
    public static final String RES_PATH_FORMAT = "artists/%d/res/%s";
    /**
     * Created on first use by either flow and reused afterwards, so a setting made on it by one
     * flow carries over to the other.
     */
    private ProgressDialog loadingDialog2;

    /**
     * The artist home model and the detail model are set directly on the new instance, while only
     * the optional params map goes into the arguments bundle, under the key "map".
     */
    public static ArtistWorkFragment newInstance(StoreDetailModel detailModel, ArtistHomeModel artistHomeModel, Map<String, String> params) {
        ArtistWorkFragment fragment = new ArtistWorkFragment();
        fragment.artistHome = artistHomeModel;
        fragment.setDetailModel(detailModel);

        Bundle args = new Bundle();
        if (params != null) {
            args.putSerializable("map", (Serializable) params);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private ArtistHomeModel artistHome;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View saleLayout = view.findViewById(R.id.sale_layout);
        View draftLayout = view.findViewById(R.id.draft_layout);
        // The draft layout appears only when an artist home model is present and reports a draft;
        // a missing model falls back to the sale layout. The edit and delete buttons are wired
        // only in the draft branch and route to onClick below.
        if (artistHome == null || !artistHome.isDraft()) {
            draftLayout.setVisibility(View.GONE);
            saleLayout.setVisibility(View.VISIBLE);
        } else {
            draftLayout.setVisibility(View.VISIBLE);
            saleLayout.setVisibility(View.GONE);
            View editButton = draftLayout.findViewById(R.id.btn_edit);
            editButton.setOnClickListener(this);
            View deleteButton = draftLayout.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Edit and delete are handled here and return early; any other view id falls through to
        // the parent's click handling.
        if (id == R.id.btn_edit) {
            refreshBuyButton();
            return;
        }

        if (id == R.id.btn_delete) {
            // The positive slot carries the cancel label and only closes the dialog, while the
            // neutral slot carries the OK label and starts deletion.
            new CustomDialog(getActivity())
                    .setMessage("删除后该草稿不可恢复，是否继续删除？")
                    .setPositiveButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDraft();
                        }
                    })
                    .show();
            return;
        }

        super.onClick(v);
    }


    /**
     * 用该作品生成本地项目并打开编辑器
     */
    protected void refreshBuyButton() {
        StoreDetailModel bean = getDetailModel();

        // Only works with a page count of zero go on; any positive count shows a toast and stops
        // before anything is saved or requested.
        if (bean.getPages() > 0) {
            ToastUtil.show(null, "当前版本不支持多页模板编辑");
            return;
        }

        //本地已有则复用
        ProjectModel item = ApiManager.getLocalService().findByEventId(bean.getResId());
        if (item == null) {
            item = new ProjectModel();
        }

        // Each scalar field is overwritten from the detail model, so a reused local record matches
        // the store data; a null type list is skipped and keeps the record's previous value.
        item.setEventId(bean.getResId());
        item.setTitle(bean.getName());
        item.setDescription(bean.getDescription());
        item.setType("template");
        item.setUid(bean.getUid());
        item.setVersion(bean.getVersion());
        item.setPageCount(bean.getPages());
        item.setStatus(bean.getStatus());

        List<TypeModel> list = bean.getCategorys();
        if (list != null) {
            item.setCategorys(typeIdsToJson(list));
        }
        list = bean.getStyles();
        if (list != null) {
            item.setStyles(typeIdsToJson(list));
        }
        list = bean.getTags();
        if (list != null) {
            item.setTags(typeNamesToJson(list));
        }

        item.setPrice(bean.getPrice());

        List<String> srcList = bean.getImagesUrl();
        if (srcList != null) {
            String[] images = srcList.toArray(new String[srcList.size()]);
            item.setImageUrls(images);
        }

        item.setJsonUrl(bean.getJsonUrl());

        item.setSaved(true);
        item.setResourceUploaded(true);

        if (loadingDialog2 == null) {
            loadingDialog2 = new ProgressDialog(getContext());
        }
        loadingDialog2.show();

        final ProjectModel projectRef = item;
        // Nothing is saved unless the JSON download succeeds. On success the record is stored
        // through both the local service and the database, the editor opens and this activity
        // finishes; on error the dialog just closes.
        final HttpService.RequestHandle requestHandle = ApiManager.getDefaultRequest()
            .requestString(bean.getJsonUrl(), null, null, new HttpService.ResponseCallback<String>() {
            @Override public HttpService.RequestHandle onSuccess(String result) {

                loadingDialog2.dismiss();

                projectRef.setJsonData(result);
                ApiManager.getLocalService().saveWithUploadData(projectRef);
                ApiManager.getDatabase().save(projectRef);

                EditorActivity.openArtist(getActivity(), projectRef);
                getActivity().finish();
                return null;
            }

            @Override public HttpService.RequestHandle onError(String errorMessage, int responseCode) {
                loadingDialog2.dismiss();
                return null;
            }
        });

        // Set after the request starts so that cancelling the dialog can cancel this request
        // through its handle.
        loadingDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestHandle != null) {
                    requestHandle.cancel();
                }
            }
        });
    }

    protected void deleteDraft() {
        if (loadingDialog2 == null) {
            loadingDialog2 = new ProgressDialog(getContext());
        }
        loadingDialog2.show();
        // The dialog cannot be dismissed while deletion runs, and because it is shared it stays
        // non-cancelable when the edit flow shows it later.
        loadingDialog2.setCancelable(false);

        StoreDetailModel bean = getDetailModel();

        int uid = bean.getUid();
        String resId = bean.getResId();

        ApiManager.getDefaultRequest().requestTyped("delete",
                ApiUrls.getApiUrl(RES_PATH_FORMAT, uid, resId),
                null,
                null,
                ResultModel.class,
                new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel result) {
                        // Both callbacks do nothing once the fragment has no context, so a late
                        // response does not touch the dialog or the activity.
                        if (getContext() == null) {
                            return null;
                        }

                        loadingDialog2.dismiss();
                        ToastUtil.show(null, "删除成功");
                        getActivity().finish();
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMessage, int responseCode) {
                        if (getContext() == null) {
                            return null;
                        }

                        loadingDialog2.dismiss();
                        return null;
                    }
                }
        );
    }

    /**
     * Collects each type's id and serializes the list with Gson, so ids 3 and 7 give "[3,7]"; null
     * or empty input gives "[]".
     */
    public static String typeIdsToJson(List<TypeModel> list) {
        if (list == null || list.size() == 0) {
            return "[]";
        }
        List<Integer> ids = new ArrayList<>();
        for (TypeModel item : list) {
            ids.add(item.getId());
        }
        return GsonProvider.getGson().toJson(ids);
    }

    /**
     * Builds an array of objects holding only the name, so the name "Poster" gives
     * [{"name":"Poster"}]; an entry whose put throws is left out, and null or empty input gives
     * "[]".
     */
    public static String typeNamesToJson(List<TypeModel> list) {
        if (list == null || list.size() == 0) {
            return "[]";
        }
        JSONArray array = new JSONArray();
        for (TypeModel model : list) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("name", model.getName());
                array.put(jsonObject);
            } catch (JSONException e) {
            }
        }
        return array.toString();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host activity finishes after any result from a launched activity, whatever the
        // request or result code.
        getActivity().finish();
    }
}
