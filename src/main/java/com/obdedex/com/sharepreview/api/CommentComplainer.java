/*
 * Sends a complaint about a comment or about a reply under it, then reports only the outcome to
 * the caller. Both public methods pass their arguments to submitComplain with a type constant.
 * That constant picks the URL template, built from the trend id, the comment id and, for replies,
 * the reply id. The body is posted through the default ApiManager request, and success or failure
 * is passed on to an optional ComplainCallback.
 */
package com.obdedex.com.sharepreview.api;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.sharepreview.model.ChildCommentBean;
import com.obdedex.com.sharepreview.model.CommentBean;

import java.util.HashMap;
import java.util.Map;

public class CommentComplainer {
    /**
     * The two type constants only choose which URL template submitComplain builds; they are never
     * sent to the server.
     */
    private static final int typeComment = 0;
    private static final int typeChildComment = 1;

    public void complainComment(final CommentBean comment, final String reason,
                                final ComplainCallback callback) {
        submitComplain(comment, null, reason, typeComment, callback);
    }

    public void complainChildComment(CommentBean comment, ChildCommentBean childComment,
                                     final String reason, final ComplainCallback callback) {
        submitComplain(comment, childComment, reason, typeChildComment, callback);
    }

    private void submitComplain(final CommentBean comment, ChildCommentBean childComment,
                                final String reason, final int type,
                                final ComplainCallback callback) {
        String notifyUrl = null;
        // Any type other than typeComment takes the reply path, which reads childComment.getId(),
        // so childComment must be non-null there.
        if (type == typeComment) {
            notifyUrl = ApiUrls.buildFormattedUrl(null, "api/trend/%s/comment/%s/complain",
                    comment.getTrendId(), comment.getId());
        } else {
            notifyUrl = ApiUrls.buildFormattedUrl(null, "api/trend/%s/comment/%s/child_comment/%s/complain",
                    comment.getTrendId(), comment.getId(), childComment.getId());
        }
        Map<String, Object> postMap = new HashMap<>();
        // For both comments and replies, the target uid and content are taken from the parent
        // comment.
        postMap.put("target_uid", comment.getUid());
        postMap.put("reason", reason);
        postMap.put("content", comment.getContent());
        ApiManager.getDefaultRequest().requestTyped("post",
                notifyUrl, postMap, null, ComplainResult.class,
                new HttpService.ResponseCallback<ComplainResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ComplainResult commentDelResutl) {
                        // The callback may be null; the parsed ComplainResult is ignored and only
                        // the fact of success is passed on.
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String message, int errorCode) {
                        // The error message and code are dropped, so callers cannot tell failure
                        // kinds apart.
                        if (callback != null) {
                            callback.onError();
                        }
                        return null;
                    }
                });
    }

    /**
     * The class token given to requestTyped so the response is parsed as a ResultModel with an
     * untyped payload.
     */
    public class ComplainResult extends ResultModel<Object> {
    }

    public interface ComplainCallback {
        void onSuccess();

        void onError();
    }


}
