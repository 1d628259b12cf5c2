/*
 * Sends the write requests for comments (post, like, delete, report) and for reporting events, and
 * turns each server reply into a call on one ActionListener. Each action builds its URL through
 * ApiUrls, sends it through the HttpService from getRequest(), and reports back from the response
 * callbacks. In the like, delete and report paths, error code 0 marks success. Like, delete and
 * send change the passed Comment itself (view type, status, parent nickname), so callers see their
 * own objects change. clearListener() detaches the listener; later responses still run their
 * callbacks but skip the listener calls.
 */
package com.obdedex.com.comment.service;

import android.support.annotation.NonNull;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.comment.reply.Comment;
import com.obdedex.com.comment.reply.CommentResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentActions {

    /**
     * 网络请求的回调接口
     */
    public interface ActionListener {

        /**
         * Gets true only when the report reply is non-null with error 0, and false for an empty
         * reason list, a transport failure or any other reply.
         */
        void onCommentReported(Comment comment, boolean result);

        /**
         * Same outcome rules as comment reports, applied to an event.
         */
        void onEventReported(ProjectModel projectModel, boolean result);

        /**
         * Gets a CommentResult on every outcome: its data is never null and its error code is
         * never 0 on a transport failure.
         */
        void onCommentSent(CommentResult result);

        /**
         * Gets the same comment object passed to likeComment, with its view type set to show the
         * outcome.
         */
        void onCommentLiked(Comment comment);

        /**
         * Called only after the server confirms the deletion with error 0.
         */
        void onCommentDeleted(Comment comment);

    }

    private HttpService.RequestHandle postCall;// 发送评论请求
    private HttpService.RequestHandle deleteCall;// 删除评论请求
    private HttpService.RequestHandle likeCall;// 点赞评论请求


    private ActionListener listener;

    public CommentActions(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 发评论
     */
    public void sendComment(@NonNull final Comment comment) {


        // parent_id is sent only for replies, so a parent id of 0 or less leaves the key out and
        // posts a top-level comment.
        Map<String, Object> params = new HashMap<>();
        params.put("content", comment.getContent());
        if (comment.getParentId() > 0) {
            params.put("parent_id", comment.getParentId());
        }

        // The user id comes from the comment and fills %d, and the event id fills %s as a string.
        String url = ApiUrls.getApiUrl("users/%d/events/%s/comments",
                comment.getUserId(), comment.getEventId());
        postCall = getRequest().requestTyped("post", url, params, null, CommentResult.class,
                new ResponseCallback<CommentResult>() {
                    @Override
                    public RequestHandle onSuccess(CommentResult result) {
                        if (listener != null) {
                            // The nickname is taken from the local comment and set on the returned
                            // data before the listener sees it; a response without data carries the
                            // original comment, and an empty response counts as a failure.
                            if (result == null) {
                                result = new CommentResult();
                                result.setError(-1);
                            }
                            if (result.getData() == null) {
                                result.setData(comment);
                            }
                            result.getData().setParentNickname(comment.getParentNickname());
                            listener.onCommentSent(result);
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        if (listener != null) {
                            // An error code of 0 would look like success to the listener, so a
                            // failure without a code is reported as -1, with the original comment
                            // and the message attached.
                            if (errorCode == 0) {
                                errorCode = -1;
                            }
                            CommentResult result = new CommentResult();
                            result.setError(errorCode);
                            result.setData(comment);
                            result.setMessage(message);
                            listener.onCommentSent(result);
                        }
                        return null;
                    }
                });
    }

    public HttpService getRequest() {
        return ApiManager.getRequest(null);
    }

    /**
     * 点赞
     */
    public void likeComment(@NonNull final Comment comment) {
        // The like request has no body parameters, because the user, event and comment ids all go
        // in the path.
        HashMap<String, Object> params = new HashMap<>();
        String url = ApiUrls.getApiUrl("users/%d/events/%s/comments/%d/liked",
                comment.getUserId(), comment.getEventId(), comment.getCommentId());
        likeCall = getRequest().requestTyped("post", url, params, null, ResultModel.class,
                new ResponseCallback<ResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel model) {
                        // The comment changes only while a listener is attached, and its view type
                        // is the only sign of the outcome: 1 for error 0, 0 for any other code.
                        if (listener != null) {
                            if (model.getError() == 0) {
                                comment.setViewType(1);
                            } else {
                                comment.setViewType(0);
                            }
                            listener.onCommentLiked(comment);
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        //失败了
                        if (listener != null) {
                            // A transport failure counts as a rejected like and sets view type 0.
                            comment.setViewType(0);
                            listener.onCommentLiked(comment);
                        }
                        return null;
                    }
                });
    }

    /**
     * Detaching stops listener calls but does not cancel requests in flight, and a pending delete
     * still restores the comment's status on failure.
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * 删除评论
     */
    public void deleteComment(@NonNull final Comment comment) {
        // The status is -1 from the moment the request is sent. Only a success hands the listener
        // this same object; a failed deletion restores the earlier status.
        final int previousStatus = comment.getStatus();
        comment.setStatus(-1);
        // The deleting user comes from the current session, while sendComment and likeComment take
        // it from the comment.
        int userId = ApiManager.getUserSession().getUserId();
        String url = ApiUrls.getApiUrl("users/%d/comments/%d",
                userId, comment.getCommentId());
        deleteCall = getRequest().requestTyped("delete", url, null, null, ResultModel.class,
                new ResponseCallback<ResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel result) {
                        // A null reply or a nonzero error leaves the listener uninformed. For
                        // example, with status 1 before the call and error 3 returned, the status
                        // goes back to 1.
                        if (result == null || result.getError() != 0) {
                            comment.setStatus(previousStatus);
                        } else if (listener != null) {
                            comment.setStatus(-1);
                            listener.onCommentDeleted(comment);
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        //失败了
                        comment.setStatus(previousStatus);
                        return null;
                    }
                });
    }

    /**
     * A session user id of 0 returns without any listener call, while a null or empty reason list
     * reports false without sending a request.
     */
    public void reportComment(final Comment comment, List<String> idList) {
        int userId = ApiManager.getUserSession().getUserId();
        if (userId == 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        if (idList == null || idList.size() == 0) {
            if (listener != null) {
                listener.onCommentReported(comment, false);
            }
            return;
        }
        // The reason ids are copied into a String array, which is the value sent under report_id.
        String[] ids = new String[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            ids[i] = idList.get(i);
        }

        params.put("report_id", ids);
        params.put("type", "comment");//写死
        params.put("id", comment.getCommentId());

        String url = ApiUrls.getApiUrl("users/%d/reports", userId);
        // The request handle is not stored in a field.
        getRequest().requestTyped("post", url, params, null, ResultModel.class,
                new ResponseCallback<ResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel model) {
                        if (listener != null) {
                            if (model != null && model.getError() == 0) {
                                //成功
                                listener.onCommentReported(comment, true);
                            } else {
                                //失败
                                listener.onCommentReported(comment, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        //失败
                        if (listener != null) {
                            listener.onCommentReported(comment, false);
                        }
                        return null;
                    }
                });
    }

    /**
     * Follows the same flow and early returns as reportComment, but the type is event and the id
     * is the event's id.
     */
    public void reportEvent(final ProjectModel event, List<String> idList) {
        int userId = ApiManager.getUserSession().getUserId();
        if (userId == 0) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();

        if (idList == null || idList.size() == 0) {
            if (listener != null) {
                listener.onEventReported(event, false);
            }
            return;
        }
        String[] ids = new String[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            ids[i] = idList.get(i);
        }

        params.put("report_id", ids);
        params.put("type", "event");//写死
        params.put("id", event.getEventId());

        String url = ApiUrls.getApiUrl("users/%d/reports", userId);
        getRequest().requestTyped("post", url, params, null, ResultModel.class,
                new ResponseCallback<ResultModel>() {
                    @Override
                    public RequestHandle onSuccess(ResultModel model) {
                        if (listener != null) {
                            if (model != null && model.getError() == 0) {
                                //成功
                                listener.onEventReported(event, true);
                            } else {
                                //失败
                                listener.onEventReported(event, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public RequestHandle onError(String message, int errorCode) {
                        //失败
                        if (listener != null) {
                            listener.onEventReported(event, false);
                        }
                        return null;
                    }
                });
    }


}
