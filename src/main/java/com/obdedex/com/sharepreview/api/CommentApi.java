/*
 * Posts top-level comments and replies to a trend, and deletes them, reporting results through
 * listener interfaces passed in per call. A post builds a URL from the trend id (and, for a reply,
 * the parent comment id) and sends the comment fields as a form. It counts as success only when
 * the body code is 200 and data is present. The created comment always comes back as a
 * ChildCommentBean; for a top-level post it is converted to a CommentBean. Both delete methods go
 * through one private method that picks the URL shape from a type constant. The class holds no
 * state.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;
import com.obdedex.com.sharepreview.model.CommentBeanConverter;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论的api
 */
public class CommentApi {

    /**
     * These values are sent as the form's type field and also select the delete URL in sendDelete:
     * 0 for a comment on a trend, 1 for a reply.
     */
    private final static int TYPE_TOP_LEVEL = 0;
    private final static int TYPE_CHILD = 1;

    private static final String COMMENT_PATH = "api/trend/%s/comment";
    /**
     * Filled with the trend id and then the parent comment id; for example, trend "t1" and pid
     * "c9" give api/trend/t1/comment/c9/child_comment.
     */
    private static final String CHILD_COMMENT_PATH = "api/trend/%s/comment/%s/child_comment";

    /**
     * 发送评论请求
     *
     * @param comment
     * @param listener
     */
    public void postChildComment(final ChildCommentBean comment, String trendId, final ChildCommentPostListener listener) {

        Map<String, Object> params = new HashMap<>();
        // The parent comment id comes from the bean's pid, so the bean must carry it before
        // posting.
        String postUrl = ApiUrls.buildFormattedUrl(null, CHILD_COMMENT_PATH, trendId, comment.getPid());

        // A reply sends target_uid, revert_id, content and type; a top-level post sends only
        // content and type.
        params.put("target_uid", comment.getTargetUid());
        params.put("revert_id", comment.getRevertId());
        params.put("content", comment.getContent());
        params.put("type", TYPE_CHILD);

        ApiManager.getDefaultRequest()
                .requestEntity("post", postUrl, params, null, CommentPostResult.class, new HttpService.ResponseCallback<CommentPostResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(CommentPostResult result) {
                        // Both toasts sit inside the listener check, so without a listener nothing
                        // is shown.
                        if(listener != null){
                            // A null result reaches neither listener method.
                            if(result != null){
                                // A transport success still counts as a failure unless the body
                                // code is 200 and data is present. In that case the server message
                                // is toasted and passed to onError with code 0.
                                if(result.getCode() == 200 && result.getData() != null){
                                	ToastUtil.show(null, "评论成功");
                                    listener.onPosted(result.getData());
                                } else {
                                	ToastUtil.show(null, result.getMessage());
                                    listener.onError(result.getMessage(), 0);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if(listener != null){
                            listener.onError(errorMsg, code);
                        }
                        return null;
                    }
                });

    }

    /**
     * 发一级评论
     */
    public void postComment(final ChildCommentBean comment, final String trendId, final CommentPostListener listener){
        Map<String, Object> params = new HashMap<>();
        String postUrl = ApiUrls.buildFormattedUrl(null, COMMENT_PATH, trendId);
        params.put("content", comment.getContent());
        params.put("type", TYPE_TOP_LEVEL);

        ApiManager.getDefaultRequest().requestEntity("post", postUrl, params, null, CommentPostResult.class, new HttpService.ResponseCallback<CommentPostResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(CommentPostResult result) {
                if (listener != null) {
                    if (result != null) {
                        // Same success test as for replies: body code 200 and data present.
                        if (result.getCode() == 200 && result.getData() != null) {
                            CommentBean comment1;
                            // The server returns the new comment as a ChildCommentBean, which is
                            // converted through fromChildComment and then toCommentBean. The trend
                            // id is then set from the method argument.
                            comment1 = CommentBeanConverter.toCommentBean(CommentBeanConverter.fromChildComment(result.getData()));
                            comment1.setTrendId(trendId);
                            listener.onPosted(comment1);
                            ToastUtil.show(null, "评论成功");
                        } else {
                            // On a non-200 code or missing data, only a toast is shown; the
                            // listener gets neither onPosted nor onError, unlike in
                            // postChildComment.
                            ToastUtil.show(null, result.getMessage());
                        }
                    }
                }
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String errorMsg, int code) {
                if(listener != null){
                    listener.onError(errorMsg, code);
                }
                return null;
            }
        });
    }

    public void deleteChildComment(String trendId, String commentId, String childCommendId, final DeleteListener listener){
        // Needs the trend id, the parent comment id and the reply's own id, all of which go into
        // the child delete URL.
        sendDelete(trendId, commentId, childCommendId,TYPE_CHILD, listener);
    }

    public void deleteComment(String trendId, String commentId, final DeleteListener listener) {
        // No child id is passed, and TYPE_TOP_LEVEL makes sendDelete use the two-segment path.
        sendDelete(trendId, commentId, null, TYPE_TOP_LEVEL, listener);
    }

    private void sendDelete(String trendId, String commentId, String childCommendId, int type, final DeleteListener listener){
        String url;
        // For example, deleteComment("t1", "c9") gives api/event/t1/comment/c9, and any other type
        // adds /child_comment/{childCommendId}.
        if(type == TYPE_TOP_LEVEL){
            url = ApiUrls.buildFormattedUrl(null, "api/event/%s/comment/%s", trendId, commentId);
        } else {
            url = ApiUrls.buildFormattedUrl(null, "api/event/%s/comment/%s/child_comment/%s", trendId, commentId, childCommendId);
        }
        ApiManager.getDefaultRequest()
                .requestTyped("delete",
                        url, null, null, DeleteResult.class, new HttpService.ResponseCallback<DeleteResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(DeleteResult result) {
                        // Any success callback counts as deleted; the body is not read.
                        if(listener != null){
                            listener.onDeleted();
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errorMsg, int code) {
                        if(listener != null){
                            // The error message and code are not passed on; the listener learns
                            // only that the delete failed.
                            listener.onDeleteFailed();
                        }
                        return null;
                    }
                });
    }

    public interface DeleteListener {
        void onDeleted();
        void onDeleteFailed();
    }

    /**
     * Wraps the delete response, whose data is untyped.
     */
    public class DeleteResult extends ResultModel<Object> { }

    public interface CommentPostListener {
        void onPosted(CommentBean comment);
        void onError(String errorMsg, int code);
    }

    public interface ChildCommentPostListener {
        void onPosted(ChildCommentBean comment);
        void onError(String errorMsg, int code);
    }

    /**
     * Wraps the post response for both kinds of post; its data is the created comment as a
     * ChildCommentBean.
     */
    class CommentPostResult extends ResultModel<ChildCommentBean> { }

}
