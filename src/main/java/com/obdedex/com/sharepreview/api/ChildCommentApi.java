/*
 * Loads one page of child comments for the comment id given at construction. It sends the page
 * number and a page size of 20 to a path keyed by that id. The decoded list, or the error message
 * and code, goes to a listener passed in with each call. No request handle is kept, so a call
 * cannot be cancelled through this class.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取子评论的列表
 */
public class ChildCommentApi {

    /**
     * The single %s is filled with commentId when the URL is built.
     */
    private static final String CHILD_COMMENTS_PATH = "api/comment/%s/child_comment";

    /**
     * Set once by the constructor and reused for every page request.
     */
    private String commentId;

    public ChildCommentApi(String commentId){
        this.commentId = commentId;
    }

    public void loadChildComments(final ChildCommentListListener listener, int pageNum){

        Map<String, Object> params = new HashMap<>();
        // Page size is fixed at 20, so callers move through results only by changing pageNum.
        params.put("per_page", 20);
        params.put("page_num", pageNum);

        ApiManager.getDefaultRequest().requestObject(ChildCommentListResult.class,
                ApiUrls.buildFormattedUrl(null, CHILD_COMMENTS_PATH, commentId),
                params,
                null,
                new HttpService.ResponseCallback<ChildCommentListResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ChildCommentListResult result) {
                        // The listener is optional; without one, the response is dropped.
                        if (listener != null) {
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


    /**
     * Decodes a response body whose data is a list of ChildCommentBean.
     */
    public static class ChildCommentListResult extends ResultModel<List<ChildCommentBean>> { }

    public interface ChildCommentListListener {
        void onLoaded(List<ChildCommentBean> result);

        void onError(String errorMsg, int code);
    }


}
