/*
 * Creates a project from a template through the local API service and reports the loading state
 * and the resulting project through a Callback. In update mode, an existence check runs after
 * creation. Callers get an instance from obtain, configure it with setProject, setMarkTime,
 * setType and setCallback, then call start or startUpdate. start also consumes the static pending
 * fields, which hold a title, type and book for the next creation. createProject3 keeps the
 * request handle so cancel can abort it, and the cancelled flag makes late responses be ignored.
 * fromStoreDetail converts store data into a template model.
 */
package com.obdedex.com.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.artist.ui.detail.ArtistWorkFragment;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * Description: 创建项目
 */
public class ProjectCreator {

    // 一些静态数据
    public static Book pendingBook;
    /**
     * Each pending value is read once by start and then reset, so it applies to a single creation
     * only.
     */
    public static int pendingType;
    public static String pendingTitle;

    private String markTime;
    private int type;
    private Book book;
    private boolean update;
    private boolean cancelled;
    private Context context;
    private ProjectModel project;
    /**
     * Handle of the request in flight. hideLoading clears it when a response arrives, so cancel
     * only reaches a live request.
     */
    private HttpService.RequestHandle request;
    private Callback callback;

    public static interface Callback {

        public void onLoadingChanged(boolean loading);

        public void onSuccess(ProjectModel project);
    }

    private ProjectCreator(Context context) {
        this.context = context;
    }

    public ProjectCreator setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public static ProjectCreator obtain(Context context) {
        return new ProjectCreator(context);
    }

    /**
     * Never returns null: a null store model yields a fresh ProjectModel with nothing set. The
     * type is always "template", and null category, style, tag or image lists leave those fields
     * unset.
     */
    @NonNull
    public static ProjectModel fromStoreDetail(StoreDetailModel storeDetailModel) {
        // 转换成项目对象
        ProjectModel template = new ProjectModel();

        if (storeDetailModel == null) {
            return template;
        }

        template.setTitle(storeDetailModel.getName());
        template.setDescription(storeDetailModel.getDescription());
        template.setEventId(storeDetailModel.getResId());
        template.setType("template");
        template.setUid(storeDetailModel.getUid());
        template.setVersion(storeDetailModel.getVersion());

        template.setResPath(storeDetailModel.getResPath());
        template.setPageWidth(storeDetailModel.getPageWidth());
        template.setPageHeight(storeDetailModel.getPageHeight());

        List<TypeModel> categorys = storeDetailModel.getCategorys();
        if (categorys != null) {
            template.setCategorys(ArtistWorkFragment.typeIdsToJson(categorys));
        }

        List<TypeModel> styles = storeDetailModel.getStyles();
        if (styles != null) {
            template.setStyles(ArtistWorkFragment.typeIdsToJson(styles));
        }

        List<TypeModel> tags = storeDetailModel.getTags();
        if (tags != null) {
            template.setTags(ArtistWorkFragment.typeNamesToJson(tags));
        }

        template.setPrice(storeDetailModel.getPrice());

        List<String> images = storeDetailModel.getImagesUrl();
        if (images != null) {
            template.setImageUrls(images.toArray(new String[images.size()]));
        }

        template.setJsonUrl(storeDetailModel.getJsonUrl());
        template.setPageCount(storeDetailModel.getPages());

        return template;
    }

    /**
     * Loading is shown before the request and hidden in both outcomes. When a book is set, it
     * decides which id field gets its id: a shared book goes into shareBookId with bookId set to
     * -1, and any other book goes into bookId with shareBookId set to -1. Without a book, neither
     * field is set.
     */
    private void createProject3(ProjectModel template, String markTime) {
        showLoading();
        HttpService.ResponseCallback<ProjectModel> callback = new HttpService.ResponseCallback<ProjectModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ProjectModel data) {

                hideLoading();

                if (data == null) {
                    ToastUtil.show(context, context.getString(R.string.msg_copy_project_failed));
                } else {
                    onProjectReady(data);
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int errorCode) {

                hideLoading();

                // Errors that need login trigger the session's login request instead of a toast.
                if (ApiManager.needsLogin(errorCode)) {
                    ApiManager.getUserSession().requestLogin(errorCode);
                } else {
                    ToastUtil.show(context, message);
                }
                return null;
            }
        };
        ProjectModel project = new ProjectModel();
        project.setMarkTime(markTime);
        project.setTemplate(template);
        if (book != null) {
            if (book.isShare()) {
                project.setShareBookId(book.getBookId());
                project.setBookId(-1);
            } else {
                project.setShareBookId(-1);
                project.setBookId(book.getBookId());
            }
        }

        // update is passed to the service and also decides, in onProjectReady, whether the
        // existence check runs.
        request = ApiManager.getLocalService().createProject(project, callback, update);
    }

    private void showLoading() {
        if (callback != null) callback.onLoadingChanged(true);
    }

    public void hideLoading() {
        request = null;
        if (callback != null) callback.onLoadingChanged(false);
    }

    public void cancel() {
        cancelled = true;
        if (request != null) request.cancel();
    }

    /**
     * The cancelled check sits here because cancel may land after the server has already answered.
     */
    private void onProjectReady(ProjectModel project) {
        // 如果在创建过程中已经取消，则不再处理
        if (cancelled) return;

        if (update) {
            updateProject(project, this.project);
        } else {
            if (callback != null) callback.onSuccess(project);
        }
    }

    /**
     * Receives the project just returned and this.project, and passes them to checkExistence in
     * that order. On success the callback gets the returned project; on error only the loading
     * state is hidden.
     */
    private void updateProject(final ProjectModel oldProject, ProjectModel newProject) {
        if (cancelled) return;

        request = ApiManager.getLocalService().checkExistence(oldProject, newProject, new HttpService.ResponseCallback<Map<String, String>>() {
            @Override
            public HttpService.RequestHandle onSuccess(Map<String, String> data) {
                hideLoading();
                if (!cancelled && callback != null) callback.onSuccess(oldProject);

                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String message, int errorCode) {
                hideLoading();
                return null;
            }
        });

        // Loading is turned back on only when the service returned a handle for the check.
        if (request != null) {
            showLoading();
        }
    }

    /**
     * Explicit setters win. The pending title is used only when markTime is null and the pending
     * type only when type is 0, while a non-null pending book always replaces the book. Each
     * pending value is cleared once it is taken.
     */
    public void start() {

        if (markTime == null) {
            markTime = pendingTitle;
            pendingTitle = null;
        }

        if (type == 0) {
            type = pendingType;
            pendingType = 0;
        }

        if (pendingBook != null) {
            book = pendingBook;
            pendingBook = null;
        }

        // Resetting cancelled lets an instance that was cancelled earlier start again.
        update = false;
        cancelled = false;
        createProject3(project, markTime);
    }

    /**
     * Unlike start, leaves cancelled and the pending fields untouched, so after a cancel the
     * response of this request is still ignored.
     */
    public void startUpdate() {
        update = true;
        createProject3(project, markTime);
    }

    public ProjectCreator setProject(ProjectModel project) {
        this.project = project;
        return this;
    }

    public ProjectCreator setMarkTime(String markTime) {
        this.markTime = markTime;
        return this;
    }

    public ProjectCreator setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isUpdate() {
        return update;
    }
}
