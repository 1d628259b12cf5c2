/*
 * Sends a like for a trend, a comment or a child comment. One of three URL patterns is chosen from
 * a type constant, and a form with type=1 is POSTed. The three public helpers fix the type and
 * which ids go where. Success or failure goes to the listener, and the response body is never
 * read.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * trend、comment、child_comment点赞的API
 */
public class LikeApi {

    /**
     * Filled with the trend id only.
     */
    private static final String TREND_LIKE_PATH = "api/trend/%s/liked";
    /**
     * Filled with the trend id and then the comment id.
     */
    private static final String COMMENT_LIKE_PATH = "api/trend/%s/comment/%s/liked";
    /**
     * Keyed by comment id and child comment id, with no trend id.
     */
    private static final String CHILD_COMMENT_LIKE_PATH = "api/comment/%s/child_comment/%s/liked";

    /**
     * Select the URL in sendLike; any value other than 0 or 1 falls through to the child-comment
     * path.
     */
    public static final int TYPE_TREND = 0;
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_CHILD_COMMENT = 2;

    /**
     * 对某trend点赞
     * @param trendId
     * @param listener
     */
    public void likeTrend(String trendId, LikeListener listener){
        // A trend like needs only one id, so id2 is null.
        sendLike(trendId, null, TYPE_TREND, listener);
    }

    /**
     * 对comment点赞
     * @param comment
     */
    public void likeComment(String trendId, String comment, LikeListener listener){
        sendLike(trendId, comment, TYPE_COMMENT, listener);
    }

    /**
     * 对child comment点赞
     * @param commentId
     * @param childCommentId
     * @param listener
     */
    public void likeChildComment(String commentId, String childCommentId, LikeListener listener){
        // commentId becomes id1, which fills the first %s of CHILD_COMMENT_LIKE_PATH.
        sendLike(commentId, childCommentId, TYPE_CHILD_COMMENT, listener);
    }

    /**
     * 对trend、comment、child comment进行点赞
     * @param id1
     * @param id2
     * @param type
     */
    public void sendLike(String id1, String id2, int type, final LikeListener listener){
        String url;
        // For example, TYPE_COMMENT with "t1" and "c9" gives api/trend/t1/comment/c9/liked.
        if(type == TYPE_TREND){
            url = ApiUrls.buildFormattedUrl(null, TREND_LIKE_PATH, id1);
        } else if(type == TYPE_COMMENT) {
            url = ApiUrls.buildFormattedUrl(null, COMMENT_LIKE_PATH, id1, id2);
        } else {
            url = ApiUrls.buildFormattedUrl(null, CHILD_COMMENT_LIKE_PATH, id1, id2);
        }

        Map<String, Object> params = new HashMap<>();
        // The form always sends type 1 for every target kind; the kind of target is carried only
        // by the URL.
        params.put("type", 1);

        ApiManager.getDefaultRequest().requestTyped("post",
                url,
                params,
                null,
                LikeResult.class,
                new HttpService.ResponseCallback<LikeResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(LikeResult result) {
                        if (listener != null) {
                            // Any success callback counts as liked.
                            listener.onLiked();
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if (listener != null) {
                            listener.onLikeFailed(errorMsg, code);
                        }
                        return null;
                    }
                });
    }

    /**
     * Wraps the like response, whose data is untyped.
     */
    class LikeResult extends ResultModel<Object> { }

    public interface LikeListener {
        void onLiked();
        void onLikeFailed(String errorMsg, int code);
    }
}
