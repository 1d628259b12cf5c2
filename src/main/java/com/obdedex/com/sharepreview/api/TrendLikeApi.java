/*
 * Lists the users who liked a trend, 20 per page, in two ways. The first is a callback-based
 * loader tied to the trend id given at construction. The second is a static RxJava Observable that
 * runs a blocking request on the IO scheduler. Both use the same path. The Observable has no
 * observeOn, so its items arrive on the IO thread.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.AuthorBean;

import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取trend点赞用户列表的api
 */
public class TrendLikeApi {

    /**
     * The same pattern as LikeApi's TREND_LIKE_PATH; LikeApi POSTs to it, while this class reads
     * the user list from it.
     */
    private static final String LIKED_PATH = "api/trend/%s/liked";

    /**
     * Set once by the constructor and used only by loadLikedUsers.
     */
    private String trendId;

    public TrendLikeApi(String trendId){
        this.trendId = trendId;
    }

    public void loadLikedUsers(final LikedUsersListener listener, int pageNum){
        Map<String, Object> params = new HashMap<>();
        // The page size is fixed at 20; only pageNum changes between calls.
        params.put("per_page", 20);
        params.put("page_num", pageNum);

        ApiManager.getDefaultRequest().requestObject(LikedUsersResult.class,
                ApiUrls.buildFormattedUrl(null, LIKED_PATH, trendId),
                params,
                null,
                new HttpService.ResponseCallback<LikedUsersResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(LikedUsersResult result) {
                        if (listener != null) {
                            // Passes the body's data list straight to the listener.
                            listener.onLoaded(result.getData());
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if (listener != null) {
                            listener.onError(errorMsg, code);
                        }
                        return null;

                    }
                });
    }

    public static Observable<List<AuthorBean>> fetchLikedUsers(final String trendId, int pageNum){
        // Built once per call and captured by the map function, so every subscription to the
        // returned Observable asks for the same page.
        final Map<String, Object> params = new HashMap<>();
        params.put("per_page", 20);
        params.put("page_num", pageNum);

        return Observable.just(trendId)
                .map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return loadLiked((String) o);
                    }

                    public List<AuthorBean> loadLiked(String trendId){
                        String url = ApiUrls.buildFormattedUrl(null, LIKED_PATH, trendId);
                        HttpService.HttpResponse response = ApiManager.getDefaultRequest()
                                .executeSync("get", url, params, null);
                        // A transport failure or an undecodable body gives null; the body code is
                        // not checked.
                        if(response.isSuccess()){
                            LikedUsersResult result = response.getObject2(LikedUsersResult.class, null);
                            if(result == null){
                                return null;
                            } else {
                                return result.getData();
                            }
                        }
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * The body's data is a list of AuthorBean.
     */
    public static class LikedUsersResult extends ResultModel<List<AuthorBean>> { }

    public interface LikedUsersListener {
        void onLoaded(List<AuthorBean> result);
        void onError(String errorMsg, int code);
    }


}
