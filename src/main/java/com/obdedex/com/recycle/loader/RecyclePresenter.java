/*
 * Loads, permanently deletes and restores trashed projects through the trash endpoint. Each
 * blocking request runs on the io scheduler, and its result is delivered on the main thread.
 * loadPage requests pages of PAGE_SIZE; page 0 replaces the cached list, later pages append to it,
 * and an empty page marks the end. deleteProjects and restoreProjects send the chosen event ids as
 * a JSON array, drop those projects from the cache on success and ask the TrashPresenter callback
 * to reload. release unsubscribes pending work and drops the callback.
 */
package com.obdedex.com.recycle.loader;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.recycle.model.RecycleDeleResult;
import com.obdedex.com.recycle.presenter.TrashPresenter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecyclePresenter {

	/**
	 * Sent as per_page on every load request.
	 */
	public static final int PAGE_SIZE = 20;
	private static final String TRASH_PATH = "/api/trash";
	/**
	 * The page of the last successful load; it is only updated in onNext.
	 */
	private int page;
	/**
	 * Set when a page comes back empty. It blocks later pages but never page 0, whose next result
	 * recomputes it.
	 */
	private boolean reachedEnd;
	private Subscription loadSubscription;
	private Subscription deleteSubscription;
	private Subscription restoreSubscription;
	private List<ProjectModel> projects = new ArrayList<>();
	/**
	 * Null after release, so every handler checks it before use.
	 */
	TrashPresenter callback;
	public RecyclePresenter(TrashPresenter dispater){
		this.callback = dispater;
	}

	/**加载手账作品model
	 * @param page  0-1-2
	 */
	public void loadPage(final int page) {
		
		// Page 0 skips this check so a refresh still works after the end has been reached.
		if (reachedEnd && page > 0) {
			return;
		}

		loadSubscription = Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {
				// The raw OnSubscribe hands over an untyped object, which is cast to the typed
				// subscriber doLoad expects.
				doLoad((Subscriber) o);
				
			}
			public void doLoad(Subscriber<? super List<ProjectModel>> subscriber) {
				Map<String, Object> data = new HashMap<>();
				
				data.put("per_page", PAGE_SIZE);
				// Sent as given; the Javadoc numbers pages from 0.
				data.put("page_num", page);
	
	
				// executeSync blocks, which is why this runs on Schedulers.io() while results are
				// observed on the main thread.
				HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", ApiUrls.buildFormattedUrl(null, TRASH_PATH), data, null);
				String msg = "";
				if (response.isSuccess()) {
					TemplateListModel listModel = response
							.getObject2(TemplateListModel.class, null);
					// Success requires an HTTP success, a parsed body, error 0 and code 200.
					// Otherwise the body's message is used when present, else an empty message.
					if (listModel != null && listModel.getError() == 0 && listModel.getCode() == 200) {
						subscriber.onNext(listModel.getData().getDataList());
						
						subscriber.onCompleted();
						return;
					}
					if (listModel != null){
						msg = listModel.getMessage();
					}
				}
				
				subscriber.onError(new RuntimeException(msg));
				subscriber.onCompleted();
				
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<List<ProjectModel>>() {
			@Override
			public void onCompleted() {
				
			}

			@Override
            public void onError(Throwable event) {
				if(callback != null){
					// On failure the callback only learns the page number; page, reachedEnd and
					// the cache stay unchanged.
					callback.setLoadStatus(page);
				}
            }

			@Override
			public void onNext(List<ProjectModel> projectModels) {
				
                // State is changed here, on the main thread, and only after a successful response.
                RecyclePresenter.this.page = page;
                if (page == 0) {
                	RecyclePresenter.this.projects.clear();
                }
                
                // A full page of 20 leaves reachedEnd false, and so does a short page of 5; only a
                // page of 0 items sets it, so finding the end takes one extra request.
                reachedEnd = projectModels.size() == 0;
                RecyclePresenter.this.projects.addAll(projectModels);
                if(callback != null){
                	// The callback receives only this page's items, not the accumulated cache.
                	callback.dispatchProjects(projectModels,page);
                }

			}
		});
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Replaces the cache by reference; later loads clear or append to the list given here.
	 */
	public void setProjects(List<ProjectModel> projects) {
		
		this.projects = projects;
	}

	public boolean isReachedEnd() {
		return reachedEnd;
	}

	public List<ProjectModel> getProjects() {
		return projects;
	}

	public void deleteProjects(final Collection<ProjectModel> projects) {
		deleteSubscription = Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {
				doDelete((Subscriber) o);
				
			}
			public void doDelete(Subscriber<? super RecycleDeleResult> subscriber) {
				Map<String, Object> data = new HashMap<>();
				
				// Collected into a set, so duplicate event ids in the input are sent once.
				Set<String> ids = new HashSet<>();
				for (ProjectModel project : projects) {
					ids.add(project.getEventId());
				}
				
				// Sent as a single form field holding a JSON array string.
				data.put("event_ids", GsonProvider.getGson().toJson(ids));
	
	
				// Same path as loading; the HTTP verb picks the action: get lists, delete removes
				// for good, post restores.
				HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("delete", ApiUrls.buildFormattedUrl(null, TRASH_PATH), data, null);
				String msg = "删除失败";
				if (response.isSuccess()) {
					
					RecycleDeleResult bean = response.getObject2(RecycleDeleResult.class, null);
					// Deletion counts only with code 200 and a true data flag. An unparsable body
					// keeps the default failure message.
					if (bean != null && bean.getCode() == 200 && bean.isData()) {
						subscriber.onNext(bean);
						
						subscriber.onCompleted();
						return;
					}
					if (bean != null){
						msg = bean.getMsg();
					}
				}
				
				subscriber.onError(new RuntimeException(msg));
				subscriber.onCompleted();
				
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<RecycleDeleResult>() {
			@Override
			public void onCompleted() {
				deleteSubscription = null;
			}
			
			@Override
			public void onError(Throwable e) {
				
					// The toast is shown even after release, because it does not depend on the
					// callback.
					ToastUtil.show(null, "删除失败");
				
				if(callback != null){
					callback.onDeleteFailed(e.getLocalizedMessage());
				}
			}

			@Override
			public void onNext(RecycleDeleResult result) {
				//从列表中删除
				RecyclePresenter.this.projects.removeAll(projects);

				// The cache is pruned whether or not a callback is attached; the reload and the
				// success toast need one.
				if(callback != null){
					
					callback.loadCurrent();
					ToastUtil.show(null, "删除成功");
				}
				
			}
		});	
	}
	
	public void restoreProjects(final Collection<ProjectModel> projects) {
		restoreSubscription = Observable.create(new Observable.OnSubscribe() {
			@Override
			public void call(Object o) {
				doRestore((Subscriber) o);
				
			}
			public void doRestore(Subscriber<? super List<ProjectModel>> subscriber) {
				Map<String, Object> data = new HashMap<>();
				
				Set<String> ids = new HashSet<>();
				for (ProjectModel project : projects) {
					ids.add(project.getEventId());
				}
				
				data.put("event_ids", GsonProvider.getGson().toJson(ids));
	
	
				HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("post", ApiUrls.buildFormattedUrl(null, TRASH_PATH), data, null);
				String msg = "恢复作品失败";
				if (response.isSuccess()) {
					
					// A TypeToken is needed so Gson keeps the List<ProjectModel> element type that
					// erasure would otherwise lose.
					ResultModel<List<ProjectModel>> bean = response.getObjectOfType(new TypeToken<ResultModel<List<ProjectModel>>>(){}, null);
					if (bean != null && bean.getError() == 0 && bean.getCode() == 200 && bean.getData() != null) {
						List<ProjectModel> restored = bean.getData();
						for (int k = 0; k < restored.size(); k++) {
							ProjectModel p = restored.get(k);
							
                			// Each restored project is marked uploaded and saved, given status 0
                			// and written to local storage on the io thread, before onNext runs.
                			p.setResourceUploaded(true);
                			p.setSaved(true);
                			p.setStatus(0);
                			ApiManager.getLocalService().saveProject(p, false);
						}
						
						subscriber.onNext(bean.getData());
						
						subscriber.onCompleted();
						return;
					}
					if (bean != null){
						msg = bean.getMessage();
					}
				}
				
				subscriber.onError(new RuntimeException(msg));
				subscriber.onCompleted();
				
			}
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(new Subscriber<List<ProjectModel>>() {
					@Override
					public void onCompleted() {
						restoreSubscription = null;
					}

					@Override
					public void onError(Throwable e) {

						ToastUtil.show(null, "恢复作品失败");

						if (callback != null) {
							callback.onRestoreFailed(e.getLocalizedMessage());
						}
					}

					@Override
					public void onNext(List<ProjectModel> mprojects) {
						// Posts an app-wide OBDEDEX event so other listeners learn that projects
						// came back.
						EventMessage eventMessage = EventMessage.obtain();
						eventMessage.type = EventItem.EventType.OBDEDEX;
						EventManager.getInstance().postEvent(eventMessage);

						//从列表中删除
						RecyclePresenter.this.projects.removeAll(projects);

						
						if (callback != null) {
							// The toast, the stat event and the reload only happen while a
							// callback is attached.
							ToastUtil.show(null, "恢复成功");
							StatUtil.trackEvent(null, "EVENT_CLICK_ME_RECYCLE_SUCCESS");
							callback.reloadCurrent();
						}

					}
				});	
	}
	
	public void release() {
		// Each subscription is null-checked, so release can be called before any request has
		// started.
		if(loadSubscription != null){
			loadSubscription.unsubscribe();
		}
		if(deleteSubscription != null){
			deleteSubscription.unsubscribe();
		}
		if(restoreSubscription != null){
			restoreSubscription.unsubscribe();
		}

		// Handlers still pending check for null, so after this they skip callback work.
		callback = null;
	}

}
