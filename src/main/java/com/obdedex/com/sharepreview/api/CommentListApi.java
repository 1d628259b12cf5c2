/*
 * Loads pages of top-level comments for one trend, 20 per page. Each load first calls cancel(),
 * which clears the stored listener and cancels the previous request handle, then stores the new
 * listener and handle. The callbacks read the listener from the field, not from the argument. A
 * response that arrives after cancel() is therefore dropped. Call cancel() when results are no
 * longer wanted.
 */
package com.obdedex.com.sharepreview.api;

import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 评论列表的API
 */
public class CommentListApi {

    private static final String COMMENTS_PATH = "api/trend/%s/comment";

    private String trendId;

    /**
     * Cleared by cancel() and replaced by each load; read again when each response arrives.
     */
    private CommentListListener listener;
    /**
     * Handle returned by the latest requestObject call, used only by cancel().
     */
    private HttpService.RequestHandle request;

    public CommentListApi(String trendId) {
        this.trendId = trendId;
    }

    public void loadComments(final CommentListListener listener, int pageNum){
        // Must run before the new listener is stored, because cancel() nulls the listener field.
        cancel();
        // Logs the request URL under the tag "devlog" at error level on every load.
        Log.e("devlog", ApiUrls.buildFormattedUrl(null, COMMENTS_PATH, trendId));

        Map<String, Object> params = new HashMap<>();
        params.put("per_page", 20);
        params.put("page_num", pageNum);

        this.listener = listener;
        request = ApiManager.getDefaultRequest().requestObject(CommentListResult.class,
                ApiUrls.buildFormattedUrl(null, COMMENTS_PATH, trendId),
                params,
                null,
                new HttpService.ResponseCallback<CommentListResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(CommentListResult result) {
                        // Reads the field, so after cancel() the response is ignored. After a
                        // newer load, it goes to whichever listener is stored at that time.
                        if (CommentListApi.this.listener != null) {
                            CommentListApi.this.listener.onLoaded(result.getData());
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if (CommentListApi.this.listener != null) {
                            CommentListApi.this.listener.onError(errorMsg, code);
                        }
                        return null;

                    }
                }
        );
    }

    public void cancel(){
        listener = null;
        if(request != null){
            request.cancel();
        }
    }

    /**
     * Decodes a response body whose data is a list of CommentBean.
     */
    public static class CommentListResult extends ResultModel<List<CommentBean>> { }

    public interface CommentListListener {
        void onLoaded(List<CommentBean> result);

        void onError(String errorMsg, int code);
    }


}
