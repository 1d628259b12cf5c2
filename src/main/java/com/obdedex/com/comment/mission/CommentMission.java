/*
 * Sends single comment actions for a user: posting, liking, deleting and reporting comments, and
 * reporting an event. Each outcome is reported through one Callbacks object. Each method builds a
 * request for the shared HTTP client and reacts in its callback, and every result reaches the
 * caller only while mCallbacks is set. close() clears mCallbacks, so replies that arrive later
 * notify no one. Likes and deletes change the passed model in place, so callers holding the same
 * instance see the new state.
 */
package com.obdedex.com.comment.mission;

import android.support.annotation.NonNull;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.comment.model.CommentModel;
import com.obdedex.com.comment.model.CommentResultModel;
import com.obdedex.com.comment.model.ReportModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentMission {

    /**
     * Receiver of all results; it is null after close(), and every callback path checks it before
     * use.
     */
    private Callbacks mCallbacks;

    /**
     * Each of these task fields holds the request of its kind sent most recently and is replaced
     * on every call.
     */
    private HttpClient.Task mPostTask;

    private HttpClient.Task mDeleteTask;
    private HttpClient.Task mLikeTask;

    public CommentMission(Callbacks mCallbacks) {
        this.mCallbacks = mCallbacks;
    }

    public interface Callbacks {
        /**
         * Called on success and on failure; on failure the result model carries a nonzero error,
         * the message and the original comment.
         */
        void onCommentAdded(CommentResultModel commentResultModel);

        void onCommentDeleted(CommentModel model);

        void onCommentLikeChange(CommentModel commentModel);

        /**
         * For both report callbacks the flag is true only when the server replied with error 0; an
         * empty selection, another reply or a network error gives false.
         */
        void onCommentReported(CommentModel mReportedComment, boolean b);

        void onProjectReported(ProjectModel mCurrentProject, boolean b);
    }

    public void postComment(@NonNull final CommentModel model) {
        Map<String, Object> params = new HashMap<>();
        params.put("content", model.getContent());
        // parent_id is sent only for a positive parent id, so a top-level comment omits it.
        if (model.getParentId() > 0)
            params.put("parent_id", model.getParentId());
        mPostTask = getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/events/%s/comments", model.getUid(), model.getEventId()),
                params, null, CommentResultModel.class, new HttpClient.Callback<CommentResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(CommentResultModel data) {
                        if (mCallbacks != null) {
                            // Copies the locally known parent nickname onto the comment returned
                            // by the server.
                            data.getData().setParentNickname(model.getParentNickname());
                            mCallbacks.onCommentAdded(data);
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int errCode) {
                        if (mCallbacks != null) {
                            // An error code of 0 would read as success, so it is replaced by -1;
                            // the unsent comment is returned as the result data.
                            if (errCode == 0) errCode = -1;
                            CommentResultModel resultModel = new CommentResultModel();
                            resultModel.setError(errCode);
                            resultModel.setData(model);
                            resultModel.setMessage(msg);
                            mCallbacks.onCommentAdded(resultModel);
                        }
                        return null;
                    }
                });
    }

    public HttpClient getHttpClient() {
        return Api.getHttpClient(null);
    }

    public void likeComment(@NonNull final CommentModel model) {
        final HashMap<String, Object> params = new HashMap<>();
        // The liked endpoint is addressed by the uid held in the model, the event id and the
        // comment id; the body is an empty map.
        mLikeTask = getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/events/%s/comments/%d/liked", model.getUid(),
                model.getEventId(), model.getId()),
                params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {

                    @Override
                    public HttpClient.Task onResponse(ResultModel data) {
                        if (mCallbacks != null) {
                            // A reply with error 0 sets the comment to liked (1); any other reply,
                            // or a network error, sets it to 0.
                            if (data.getError() == 0) {  // 0 成功
                                model.setLikeStatus(1);
                            } else {
                                model.setLikeStatus(0);
                            }
                            mCallbacks.onCommentLikeChange(model);
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int errCode) {
                        if (mCallbacks != null) {
                            model.setLikeStatus(0);
                            mCallbacks.onCommentLikeChange(model);
                        }
                        return null;
                    }
                });
    }

    /**
     * Detaches the callbacks only; requests already sent still complete, and deleteComment still
     * restores a model's status on failure.
     */
    public void close() {
        this.mCallbacks = null;
    }

    public void deleteComment(final @NonNull CommentModel model) {
        // Status -1 is set before the request, so the model reads as deleted at once; a failed
        // deletion restores the earlier status and is not passed to onCommentDeleted.
        final int previousStatus = model.getStatus();
        model.setStatus(-1);
        // Unlike post and like, this request takes the uid from the signed-in user service, not
        // from the model.
        mDeleteTask = getHttpClient().sendData("delete", ApiUrl.buildUrl("users/%d/comments/%d", Api.getUserService().getUid(), model.getId()),
                null, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(ResultModel data) {
                        if (data != null && data.getError() == 0) {
                            if (mCallbacks != null) {
                                // Only a reply with error 0 keeps the deleted status and notifies;
                                // a null reply or any other error restores previousStatus.
                                model.setStatus(-1);
                                mCallbacks.onCommentDeleted(model);
                            }
                        } else {
                            model.setStatus(previousStatus);
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int errCode) {
                        model.setStatus(previousStatus);
                        return null;
                    }
                });
    }

    public void reportComment(final CommentModel model, List<ReportModel> selection) {
        int uid = Api.getUserService().getUid();
        // A uid of 0 returns at once with no callback, so the caller hears nothing back.
        if (uid == 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        // A null or empty selection is reported as failed without any request being sent.
        if (selection == null || selection.size() == 0) {
            if (mCallbacks != null) {
                mCallbacks.onCommentReported(model, false);
            }
            return;
        }
        // Copies each chosen reason's id in order; for example, reasons with ids 3 and 7 give
        // report_id [3, 7].
        int[] rids = new int[selection.size()];
        for (int i = 0; i < selection.size(); i++) {
            ReportModel reportModel = selection.get(i);
            rids[i] = reportModel.getId();
        }
        params.put("report_id", rids);
        // type and id tell the shared reports endpoint that the target is this comment.
        params.put("type", "comment");
        params.put("id", model.getId());

        getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/reports", uid),
                params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(ResultModel data) {
                        if (mCallbacks != null) {
                            if (data != null && data.getError() == 0) {
                                mCallbacks.onCommentReported(model, true);
                            } else {
                                mCallbacks.onCommentReported(model, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int errCode) {
                        if (mCallbacks != null) {
                            mCallbacks.onCommentReported(model, false);
                        }
                        return null;
                    }
                });
    }

    /**
     * Follows the same flow as reportComment, but sends the target as type event with the
     * project's event id and reports to onProjectReported.
     */
    public void reportProject(final ProjectModel model, List<ReportModel> selection) {
        int uid = Api.getUserService().getUid();
        if (uid == 0) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        if (selection == null || selection.size() == 0) {
            if (mCallbacks != null) {
                mCallbacks.onProjectReported(model, false);
            }
            return;
        }
        int[] rids = new int[selection.size()];
        for (int i = 0; i < selection.size(); i++) {
            ReportModel reportModel = selection.get(i);
            rids[i] = reportModel.getId();
        }
        params.put("report_id", rids);
        params.put("type", "event");
        params.put("id", model.getEventId());

        getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/reports", uid),
                params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
                    @Override
                    public HttpClient.Task onResponse(ResultModel data) {
                        if (mCallbacks != null) {
                            if (data != null && data.getError() == 0) {
                                mCallbacks.onProjectReported(model, true);
                            } else {
                                mCallbacks.onProjectReported(model, false);
                            }
                        }
                        return null;
                    }

                    @Override
                    public HttpClient.Task onError(String msg, int errCode) {
                        if (mCallbacks != null) {
                            mCallbacks.onProjectReported(model, false);
                        }
                        return null;
                    }
                });
    }
}
