/*
 * Sends an artist's template resource for review or saves it, and loads the style, category and
 * price choices used when editing one. submit and update each run uploadProject on an IO thread
 * through RxJava and deliver the result to a WorkAuditView on the Android main thread. Each keeps
 * its own view and subscription, so the two can be cancelled separately. uploadProject makes a
 * synchronous PUT and turns a transport error, a non-2xx status or a positive server error code
 * into an exception. loadResourceStyles makes two synchronous GETs and combines whatever succeeded
 * into one PriceCategoryInfo.
 */
package com.obdedex.com.artist.workflow;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.CategoryModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.model.PriceModel;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkAuditPresenter {

    /**
     * Views and subscriptions are set when a call starts and cleared when it completes or is
     * cancelled. The callbacks check the view for null because cancel may clear it first.
     */
    private WorkAuditView submitView;
    private WorkAuditView updateView;
    private Subscription submitSubscription;
    private Subscription updateSubscription;

    private static final String TAG = "WorkAuditPresenter";

    /**
     * Unsubscribing drops the pending result; clearing the view releases the reference.
     */
    public void cancelSubmit() {
        if(submitSubscription != null){
            submitSubscription.unsubscribe();
        }
        submitSubscription = null;
        submitView = null;
    }

    public void cancelUpdate() {
        if(updateSubscription != null){
            updateSubscription.unsubscribe();
        }
        updateSubscription = null;
        updateView = null;
    }

    /**
     * Uploads with status 1. A second submit before the first ends replaces submitView and
     * submitSubscription. The first call's callbacks read the same fields, so its result goes to
     * the new view.
     */
    public void submit(final ProjectModel model, WorkAuditView view) {
        this.submitView = view;


        Observable<ProjectModel> ob = Observable.create(new Observable.OnSubscribe<ProjectModel>() {
            @Override
            public void call(Subscriber<? super ProjectModel> subscriber) {
                try{
                    // Runs on the IO scheduler because uploadProject blocks on the network.
                    ProjectModel result = uploadProject(model,1);
                    subscriber.onNext(result);
                } catch (Exception e){
                    subscriber.onError(e);
                }

                // Also reached after onError, but RxJava ignores it once the subscriber has
                // received an error. After a failure, the view stays set until cancelSubmit is
                // called.
                subscriber.onCompleted();
            }
        });

        submitSubscription = ob.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ProjectModel>() {
                    @Override
                    public void onCompleted() {
                        // Releases the view and the subscription once the result has been
                        // delivered.
                        submitView = null;
                        submitSubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogHelper.Logger.d(TAG, "submit$onError", e);
                        if (submitView != null) {
                            submitView.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ProjectModel projectModel) {
                        if (submitView != null) {
                            submitView.onSuccess(projectModel);
                        }
                    }
                });
    }

    /**
     * Same flow as submit, but uploads with status 0.
     */
    public void update(final ProjectModel model, WorkAuditView view) {

        updateView = view;

        Observable<ProjectModel> ob = Observable.create(new Observable.OnSubscribe<ProjectModel>() {
            @Override
            public void call(Subscriber<? super ProjectModel> subscriber) {
                try{
                    // Only onNext or onError is emitted here, never onCompleted. updateView and
                    // updateSubscription are therefore cleared only by cancelUpdate.
                    ProjectModel result = uploadProject(model,0);
                    subscriber.onNext(result);
                } catch (Exception e){
                    subscriber.onError(e);
                }
            }
        });

        updateSubscription = ob.subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Subscriber<ProjectModel>() {
                    @Override
                    public void onCompleted() {
                        updateView = null;
                        updateSubscription = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (updateView != null) {
                            updateView.onError(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ProjectModel projectModel) {
                        if (updateView != null) {
                            updateView.onSuccess(projectModel);
                        }
                    }
                });

    }

    /**
     * Sends a PUT to artists/{uid}/res/{eventId} with the model's fields and the given status (1
     * from submit, 0 from update). On success it copies the server's update time into the passed
     * model and returns that same model. It returns null when the body does not parse into a
     * result.
     */
    private ProjectModel uploadProject(ProjectModel model, int status) throws Exception {

        String url = ApiUrls.getApiUrl("artists/%d/res/%s",model.getUid(),model.getEventId());

        Map<String, Object> params = new HashMap<String, Object>();

        params.put("type","template");
        params.put("name",model.getTitle());
        params.put("description", model.getDescription());
        params.put("price", model.getPriceId());
        params.put("tags", model.getTags());
        params.put("categorys", model.getCategorys());
        params.put("styles", model.getStyles());
        params.put("remarks", model.getRemarks());
        params.put("status",status);
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("put",url,params,null);

        // A transport error becomes the cause of the exception. After that, any status outside
        // 200-299, such as 404, fails with an empty message.
        if(response.error != null){
            throw new RuntimeException("",response.error);
        }
        if(response.statusCode < 200 || response.statusCode >= 300){
            throw new RuntimeException("");
        }

        ProjectService.ProjectResultModel result = response.getObject(ProjectService.ProjectResultModel.class, null);
        if(result != null){
            int err = result.getError();
            String msg = result.getMessage();
            // Only a positive error code is a failure; 0 or a negative code passes.
            if(err > 0){
                throw new RuntimeException(msg);
            }

            ProjectModel rm = result.getData();
            if(rm != null){
                // Only the update time is taken from the server's copy; every other field keeps
                // the value that was sent.
                model.setUpdateTime(rm.getUpdateTime());
            }
            return model;
        }

        return null;
    }

    /**
     * Returns an Observable that, on each subscription, makes both requests on the IO scheduler,
     * emits one PriceCategoryInfo on the main thread, and completes. A null type argument is left
     * out of the query.
     */
    public static Observable<PriceCategoryInfo> loadResourceStyles(final String resType,final  String resSubType){

        return Observable.create(new Observable.OnSubscribe<PriceCategoryInfo>() {
            @Override
            public void call(Subscriber<? super PriceCategoryInfo> subscriber) {

                PriceCategoryInfo info = new PriceCategoryInfo();

                Map<String,Object> params = new HashMap<>();
                if(resSubType != null)
                    params.put("res_sub_type",resSubType);

                if(resType != null)
                    params.put("res_type",resType);

                HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", ApiUrls.getApiUrl("res_style"),params,null);
                // A failed styles request leaves styles and categories null but does not stop the
                // price request.
                if(response.error == null && response.statusCode >=200 && response.statusCode < 300) {
                    ResourceStyleResult result = response.getObject(ResourceStyleResult.class, null);

                    if(result != null && result.getData() != null) {
                        // The data's list field holds both groups; categorys and styles are read
                        // from it.
                        ResourceCategories categories = result.getData().styleGroup;
                        info.styles = categories.styles;
                        info.categories = categories.categories;

                    }
                }

                response = ApiManager.getDefaultRequest().executeSync("get", ApiUrls.getApiUrl("res_price"),null,null);
                if(response.error == null && response.statusCode >= 200 && response.statusCode < 300){
                    PriceModel.PriceListModel result = response.getObject(PriceModel.PriceListModel.class, null);
                    if(result != null && result.getData() != null) {
                        info.prices = result.getData();
                    }
                }

                // Always emitted, even when both requests failed and every list is null.
                subscriber.onNext(info);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each list stays null when the request that fills it failed.
     */
    public static class PriceCategoryInfo{
        public List<PriceModel> prices;
        public List<CategoryModel> categories;
        public List<CategoryModel> styles;
    }

    public interface WorkAuditView{

        void onSuccess(ProjectModel result);

        void onError(String msg);
    }

    /**
     * Parses the res_style response, whose data is an object with a list field that holds the
     * categorys and styles arrays.
     */
    public static class ResourceStyleResult extends ResultModel<ResourceListWrapper>{

    }

    public static class ResourceListWrapper{
        @SerializedName("list")
        public ResourceCategories styleGroup;
    }

    public static class ResourceCategories{
        @SerializedName("categorys")
        public List<CategoryModel> categories;
        @SerializedName("styles")
        public List<CategoryModel> styles;
    }
}
