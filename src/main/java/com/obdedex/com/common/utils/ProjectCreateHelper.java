/*
 * Creates a project from a template model through the project service, either as a plain create or
 * as a copy, and reports progress and success through ProjectCreateCallback. A caller gets an
 * instance from build, sets the template, mark time, book id and callback, then calls create() or
 * createAsCopy(). The copy path makes a second request, checkExistence, before success is
 * reported. The static sMarkdate and sBookId are one-shot defaults that create() takes over when
 * no mark time or book id was set. cancel() sets a flag checked before success is reported and
 * cancels the current request handle.
 */
package com.obdedex.com.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.artist.ui.fragement.TemplateDetailFromActistFragment;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ToastUtil;

import java.util.List;
import java.util.Map;

public class ProjectCreateHelper {

    /**
     * Static defaults that create() reads and then resets to null and 0, so each value is used by
     * only one creation.
     */
    public static String sMarkdate;
    public static int sBookId;

	private Context mContext;
	private ProjectCreateCallback mCallback;
	
	private ProjectModel mTemplate;
	private String mMarkTime;
	private int mBookId;
	private boolean mIsCopy;
	private boolean mCancelled;
	/**
	 * Handle of the request in flight. hideProgress clears it, so cancel() only reaches a request
	 * that has not yet finished.
	 */
	private HttpService.RequestHandle mTask;

    /**
     * Copies store-detail fields into a new template model of type "template". A null input
     * returns an empty model, never null. Category, style and tag lists are turned into strings by
     * the fragment helpers, and the image URL list becomes an array.
     */
    @NonNull
    public static ProjectModel convertToTemplateModel(StoreDetailModel from) {

        ProjectModel template = new ProjectModel();
        if (from != null) {
            template.setTitle(from.getName());
            template.setDescription(from.getDescription());
            template.setEventId(from.getResId());
            template.setType("template");
            template.setUid(from.getUid());
            template.setVersion(from.getVersion());
            template.setResPath(from.getResPath());
            template.setPageWidth(from.getPageWidth());
            template.setPageHeight(from.getPageHeight());

            List<TypeModel> categorys = from.getCategorys();
            if (categorys != null) {//分类
                String arr = TemplateDetailFromActistFragment.typeModeToStringArr(categorys);
                template.setCategorys(arr);
            }

            List<TypeModel> styles = from.getStyles();
            if (styles != null) {//风格
                String arr = TemplateDetailFromActistFragment.typeModeToStringArr(styles);
                template.setStyles(arr);
            }

            List<TypeModel> tags = from.getTags();
            if (tags != null) {//标签
                String arr = TemplateDetailFromActistFragment.tagsToStringArr(tags);
                template.setTags(arr);
            }

            template.setPrice(from.getPrice());
            List<String> imagesUrl = from.getImagesUrl();
            if (imagesUrl != null) {//精选图
                // Because the array is created at the list's size, toArray fills and returns that
                // same array.
                String[] arr = new String[imagesUrl.size()];
                String[] strings = imagesUrl.toArray(arr);
                template.setImageUrls(strings);
            }
            template.setJsonUrl(from.getJsonUrl());
            template.setPageCount(from.getPages());
        }

        return template;
    }

    public ProjectCreateHelper setCallback(ProjectCreateCallback callback) {
		mCallback = callback;
		return this;
	}
	
	private ProjectCreateHelper(Context context) {
		mContext = context;
	}
	
	public static ProjectCreateHelper build(Context context) {
		return new ProjectCreateHelper(context);
	}
	
	/**
	 * Progress is shown before the request, and both outcomes hide it first. Error codes that
	 * require login trigger a login request instead of a toast.
	 */
	private void createWithTemplate(final ProjectModel template, final String markTime){
		showProgress();
		HttpService.ResponseCallback<ProjectModel> callback = new HttpService.ResponseCallback<ProjectModel>() {
				@Override
				public HttpService.RequestHandle onError(String msg, int code) {
					hideProgress();
					if (Api.needLogin(code)) {
						Api.getUserService().requestLogin(code);
					} else {
						ToastUtil.toast(mContext, msg);
					}
					return null;
				}
				@Override
				public HttpService.RequestHandle onSuccess(ProjectModel data) {
					hideProgress();
					// Empty success data shows the copy-failed toast, and the callback does not
					// get a success.
					if (data == null) {
						ToastUtil.toast(mContext, mContext.getString(R.string.msg_copy_project_failed));
					} else {
						onCreateSuccess(data);
					}
					return null;
				}
			};
			
		ProjectModel info = new ProjectModel();
		info.setMarkTime(markTime);
		info.setTemplate(template);
        info.setBookId(mBookId);
        // mIsCopy is passed to createProject as well as used later to choose the success path.
        mTask =	Api.getProjectService().createProject(info, callback, mIsCopy);
	}
	
	private void showProgress() {
		if (mCallback != null) {
			mCallback.onShowProgress(true);
		}
	}
	
	public void hideProgress(){
		mTask = null;
		if (mCallback != null) {
			mCallback.onShowProgress(false);
		}
	}
	
	public void cancel() {
		mCancelled = true;
		if (mTask != null) {
			mTask.cancel();
		}
	}
	
	/**
	 * Drops the result after cancel(). Progress was already hidden by the response handler, so the
	 * copy's existence check runs without a progress indicator.
	 */
	private void onCreateSuccess(final ProjectModel data) {
		if (mCancelled) {
			return;
		}
		
		if (mIsCopy) {
			onCopySuccess(data, mTemplate);
		}else{
			if (mCallback != null) {
				mCallback.onCreateSuccess(data);
			}
		}
	}
	
	private void onCopySuccess(final ProjectModel data, ProjectModel template) {
		if (mCancelled) {
			return;
		}
		// On success the checkExistence result map is ignored and the created project is reported.
		// On error only progress is hidden, so the callback never gets a success.
		mTask = Api.getProjectService().checkExistence(data, template, new HttpService.ResponseCallback<Map<String, String>>() {
			
			@Override
			public HttpService.RequestHandle onSuccess(Map<String, String> failedList) {
				hideProgress();
				if (mCallback != null) {
					mCallback.onCreateSuccess(data);
				}
				return null;
			}
			
			@Override
			public HttpService.RequestHandle onError(String msg, int code) {
				hideProgress();
				return null;
			}
		});
		// A null handle means no check request is pending, so hideProgress is called here to reset
		// state.
		if (mTask == null) {
			hideProgress();
		}
	}
	
	public void create() {
        // For example, with no setMarkTime call and sMarkdate set, that value is used and the
        // static is cleared so the next helper does not reuse it. A book id of 0 means "not set".
        if (mMarkTime == null) {
            mMarkTime = sMarkdate;
            sMarkdate = null;
        }
        if (mBookId == 0) {
            mBookId = sBookId;
            sBookId = 0;
        }

		// create() and createAsCopy() reset the cancel flag, so a cancel() before them does not
		// drop their results.
		mIsCopy = false;
		mCancelled = false;
		createWithTemplate(mTemplate, mMarkTime);
	}
	
	/**
	 * Unlike create(), it does not read sMarkdate or sBookId. It uses only the values set on this
	 * instance.
	 */
	public void createAsCopy() {
		mIsCopy = true;
		mCancelled = false;
		createWithTemplate(mTemplate, mMarkTime);
	}
	
	public ProjectCreateHelper setTemplate(ProjectModel template) {
		mTemplate = template;
		return this;
	}
	
	public ProjectCreateHelper setMarkTime(String markDate) {
		mMarkTime = markDate;
		return this;
	}
	
	public ProjectCreateHelper setBookId(int bookId) {
		mBookId = bookId;
		return this;
	}
	
	public boolean isCopy() {
		return mIsCopy;
	}

	/**
	 * onShowProgress(true) is called once per create call, and false after each finished request.
	 */
	public interface ProjectCreateCallback {
		void onShowProgress(boolean show);
		void onCreateSuccess(ProjectModel model);
	}
}
