/*
 * Uploads a template work's details to the server. Submitting for audit sends status 1 and saving
 * as a draft sends status 0; each runs the blocking upload on RxJava's io scheduler and delivers
 * the result on the Android main thread through a WorkAuditCallback. Each of the two keeps its own
 * callback and Subscription, so they cancel independently; cancelling unsubscribes and clears the
 * callback, and the handlers check for null before reporting. uploadArtistTemplate turns transport
 * errors, non-2xx statuses and positive server error codes into exceptions whose message reaches
 * onFailed. createResStyleListObservable separately fetches categories, styles and prices in two
 * sequential requests.
 */
package com.obdedex.com.artist.misson;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.model.PriceModel;
import com.obdedex.com.util.log.Lg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WorkAuditPresenter  {

	private static final String TAG = "WorkAuditPresenter";

	/**
	 * Cleared on completion or cancel; the subscriber handlers test them for null before calling.
	 */
	private WorkAuditCallback mSubmitCallback;
	private WorkAuditCallback mSaveCallback;
	private Subscription mSubmitSubscribe;
	private Subscription mSaveSubscribe;

	public WorkAuditPresenter() {
	}

	/**
	 * 取消上传
	 */
	public void cancleSubmit(){
		if (mSubmitSubscribe != null){
			mSubmitSubscribe.unsubscribe();
		}
		mSubmitCallback = null;
		mSubmitSubscribe = null;
	}
	/**
	 * 取消上传
	 */
	public void cancelSaveDraft(){
		if (mSaveSubscribe != null){
			mSaveSubscribe.unsubscribe();
		}
		mSaveSubscribe = null;
		mSaveCallback = null;
	}


	/**
	 * Stores the callback, then subscribes at once, so the upload starts immediately with status
	 * 1. A null upload result reaches onSuccess as null.
	 */
	public void submit(final ProjectModel projectModel, WorkAuditCallback workAuditCallback){
		mSubmitCallback = workAuditCallback;
		mSubmitSubscribe = rx.Observable.create(new rx.Observable.OnSubscribe<ProjectModel>() {
			@Override
			public void call(Subscriber<? super ProjectModel> subscriber) {
				try {
					ProjectModel result = uploadArtistTemplate(projectModel,1);
					subscriber.onNext(result);
				} catch (Exception e) {
					subscriber.onError(e);
				}
				// Completion is what clears the stored callback and subscription in the subscriber
				// below.
				subscriber.onCompleted();
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ProjectModel>() {
					@Override
					public void onCompleted() {
						mSubmitCallback = null;
						mSubmitSubscribe = null;
					}

					@Override
					public void onError(Throwable e) {
						Lg.w(TAG, "submit$onError", e);

						// The callback may already have been cleared by cancleSubmit.
						if (mSubmitCallback != null) {
							mSubmitCallback.onFailed(e.getMessage());
						}
					}

					@Override
					public void onNext(ProjectModel project) {
						if (mSubmitCallback != null) {
							mSubmitCallback.onSuccess(project);
						}
					}
				});
	}

	/**
	 * Same flow as submit, but with status 0 so the work is kept as a draft.
	 */
	public void saveDraft(final ProjectModel projectModel, WorkAuditCallback workAuditCallback){
		mSaveCallback = workAuditCallback;
		mSaveSubscribe = rx.Observable.create(new rx.Observable.OnSubscribe<ProjectModel>() {
			@Override
			public void call(Subscriber<? super ProjectModel> subscriber) {
				try {
					ProjectModel result = uploadArtistTemplate(projectModel,0);
					subscriber.onNext(result);
				} catch (Exception e) {
					subscriber.onError(e);
				}
			}
		})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ProjectModel>() {
					@Override
					public void onCompleted() {
						mSaveCallback = null;
						mSaveSubscribe = null;
					}

					@Override
					public void onError(Throwable e) {
						// The callback may already have been cleared by cancelSaveDraft.
						if (mSaveCallback != null) {
							mSaveCallback.onFailed(e.getMessage());
						}
					}

					@Override
					public void onNext(ProjectModel project) {
						if (mSaveCallback != null) {
							mSaveCallback.onSuccess(project);
						}
					}
				});
	}

	/**
	 * 更新模板作品信息；status 为 1 时提交审核，为 0 时保存草稿
	 * @param model
	 */
	private ProjectModel uploadArtistTemplate(ProjectModel model, int status) throws Exception {

		// The %d and %s slots take the model's uid and event id, addressing one resource of that
		// artist.
		String url = ApiUrl.buildUrl("artists/%d/res/%s", model.getUid(), model.getEventId());
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("type", "template");
		params.put("name", model.getTitle());
		params.put("description", model.getDescription());
		// Sends the selected price's id, not an amount.
		params.put("price", model.getPriceId());
		params.put("tags", model.getTags());
		params.put("categorys", model.getCategorys());
		params.put("styles", model.getStyles());
		params.put("remarks", model.getRemarks());
		params.put("status", status);

		HttpClient httpClient = Api.getHttpClient();
		HttpClient.HttpResponse response = httpClient.sendData("put", url, params,null);

		// The transport error is checked before the status range. Both cases throw the same
		// user-facing text, which onError passes to onFailed through getMessage.
		if (response.error != null) {
			throw new RuntimeException("网络错误，请重试", response.error);
		} else if (response.statusCode < 200 || response.statusCode >= 300) {
			throw new RuntimeException("网络错误，请重试");
		}
		ProjectService.ProjectResultModel resp = response.getObject(ProjectService.ProjectResultModel.class, null);
		// A body that cannot be parsed makes the method return null instead of throwing.
		if(resp != null){
			int error = resp.getError();
			String message = resp.getMessage();
			// Only positive error codes fail; 0 or below counts as success.
			if (error > 0) {
				throw new RuntimeException(message);
			}

			ProjectModel projectJson = resp.getData();
			if (projectJson != null) {
				// Only the server's update time is copied back; the rest of the returned model is
				// the one that was sent.
				model.setUpdateTime(projectJson.getUpdateTime());
			}
		}else {
			model = null;
		}
		return model;
	}


	/**
	 * Result of createResStyleListObservable; a list whose request failed stays null.
	 */
	public static class ResList{
		public List<PriceModel> mPriceModels;
		public List<CategoryModel> mCategories;
		public List<CategoryModel> mStyles;
	}

	public static class CateStyleModel{
		public List<CategoryModel> categorys;
		public List<CategoryModel> styles;
	}
	/**
	 * Matches the data.list nesting read in createResStyleListObservable.
	 */
	public static class CateStyleListModel {
		public CateStyleModel list;
	}

	public static class CateStyleListResuleModel extends ResultModel<CateStyleListModel> {

	}

	/**
	 * Nothing runs until subscription. The style request and then the price request run in
	 * sequence on io, and exactly one ResList is emitted even if both fail. A null type or subType
	 * leaves out its query param.
	 */
	public static Observable<ResList> createResStyleListObservable(final String type,final String subType){
		Observable<ResList> resListObservable = rx.Observable.create(new rx.Observable.OnSubscribe<ResList>() {
			@Override
			public void call(Subscriber<? super ResList> subscriber) {
				ResList list = new ResList();
				HttpClient httpClient = Api.getHttpClient();
				HttpClient.HttpResponse response;
				Map<String,Object> params = new HashMap<>();
				if (subType!= null){
					params.put("res_sub_type",subType);
				}
				if (type!=null){
					params.put("res_type",type);
				}
				response = httpClient.sendData("get", ApiUrl.buildUrl("res_style"),params , null);
				if (response.error == null && response.statusCode >= 200 && response.statusCode < 300) {
					CateStyleListResuleModel object = response.getObject(CateStyleListResuleModel.class, null);
					if(object != null && object.getData() != null){
						CateStyleModel csList = object.getData().list;
						list.mCategories = csList.categorys;
						list.mStyles = csList.styles;
					}
				}
				// Prices are requested without params, whatever the type and subType.
				response = httpClient.sendData("get", ApiUrl.buildUrl("res_price"), null, null);
				if (response.error == null && response.statusCode >= 200 && response.statusCode < 300) {
					PriceModel.PriceListModel object =  response.getObject(PriceModel.PriceListModel.class, null);
					if(object != null && object.getData()!=null){
						List<PriceModel> dataList = object.getData();
						list.mPriceModels = dataList;
					}

				}
				// Emits whatever was filled; failed parts stay null rather than raising an error.
				subscriber.onNext(list);
				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
		return resListObservable;
	}


	/**
	 * onFailed receives the exception's message, for example the network-error text thrown by
	 * uploadArtistTemplate.
	 */
	public interface WorkAuditCallback {
        void onSuccess(ProjectModel model);

        void onFailed(String message);
    }
}
