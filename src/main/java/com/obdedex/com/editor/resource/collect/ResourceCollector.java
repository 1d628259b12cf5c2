/*
 * Sends a resource's collected flag to the server and reports the server's answer as a single
 * Boolean on the main thread. The request is a blocking POST run on an io thread. When the server
 * confirms the resource is collected, cached category resource lists are cleared so they are
 * reloaded with the new state.
 */
package com.obdedex.com.editor.resource.collect;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService.HttpResponse;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ResourceCollector {
    /**
     * true sends status 1 and false sends 0. Every path passes exactly one Boolean to onNext
     * and then calls onCompleted. A failed response or an unreadable body gives false.
     */
    public Observable<Boolean> requestCollect(final ResourceData resource, final boolean yesOrNo) {
       // Created lazily, so nothing is sent until subscription, and each new subscription sends
       // the request again.
       return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String, Object> formData = new HashMap<>();
                // The resource's server id goes into the path; the body carries only the status
                // field.
                String api = WebHelper.buildUrl("/api/res/%s/collected", resource.getResId());
                formData.put("status", yesOrNo ? 1 : 0);
                // executeSync blocks the calling thread, which is why subscribeOn moves the work
                // to the io scheduler.
                HttpResponse response = ApiManager.getDefaultRequest().executeSync("post", api, formData, null);
                if (response.isSuccess()) {
                    ResultModel<Boolean> data = response.getObjectOfType(new com.google.gson.reflect.TypeToken<ResultModel<Boolean>>(){}, null);
                    if (data != null) {
                        Boolean collected = data.getData();
                        // Caches are cleared only when the server answers true; a false or missing
                        // answer leaves them.
                        if (collected != null && collected) {
                            PubResManager.clearCategoryResources(resource.getType(), String.valueOf(resource.getCateId())); // 清除缓存
                            // Also clears the list cached under the key "-1" for this type, not
                            // just the resource's own category.
                            PubResManager.clearCategoryResources(resource.getType(), "-1"); // 清除缓存
                        }
                        subscriber.onNext(collected);
                    } else {
                        subscriber.onNext(false);
                    }
                } else {
                    subscriber.onNext(false);
                }
                subscriber.onCompleted();
            }
        })
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread());
    }
}
