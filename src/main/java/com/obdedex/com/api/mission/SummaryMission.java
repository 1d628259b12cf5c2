/*
 * Fetches a single summary object from the message red-dot endpoint and hands it to one listener.
 * loadData replaces the listener and cancels any request still running before starting a new one.
 * The response callback reads the listener field at delivery time, so cancel or a later loadData
 * decides who receives the result. Every outcome reaches the listener as a summary or as null; no
 * separate error path exists.
 */
package com.obdedex.com.api.mission;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.network.HttpClient.Callback;
import com.obdedex.com.api.network.HttpClient.Task;

public class SummaryMission {
    private Task mLoadSummaryTask;
    private OnSummaryLoadListener mOnSummaryLoadListener;

    public void cancel() {
        // Clearing the listener first means a reply already in flight is ignored even if the task
        // cannot be stopped.
        mOnSummaryLoadListener = null;

        Task task = mLoadSummaryTask;
        if (task != null) {
            task.cancel();
        }
    }

    public void loadData(final OnSummaryLoadListener listener) {
        // The request is skipped only when no listener is set and none is given; passing null
        // while one is set clears it, and that request's reply then reaches no one.
        if (mOnSummaryLoadListener != null || listener != null) {
            mOnSummaryLoadListener = listener;
            Task task = mLoadSummaryTask;
            if (task != null) {
                task.cancel();
            }

            mLoadSummaryTask = Api.getHttpClient(String.valueOf(this.hashCode()))
                    .getModel(SummaryResultModel.class,
                            ApiUrl.buildUrlWithVersion(null, "/api/message/reddot"), null, null, new Callback<SummaryResultModel>() {
                        @Override
                        public Task onResponse(SummaryResultModel response) {
                            // Cleared before the listener check, so a finished task is not
                            // cancelled again by a later loadData or cancel.
                            mLoadSummaryTask = null;

                            if (mOnSummaryLoadListener == null) {
                                return null;
                            }
                            // A non-zero error and a missing data object both arrive as null, the
                            // same as a network failure.
                            if (response.getError() == 0 && response.getData() != null) {
                                mOnSummaryLoadListener.onSummayLoad(response.getData());
                            } else {
                                mOnSummaryLoadListener.onSummayLoad(null);
                            }
                            return null;
                        }

                        @Override
                        public Task onError(String message, int error) {
                            if (mOnSummaryLoadListener != null) {
                                mOnSummaryLoadListener.onSummayLoad(null);
                            }
                            return null;
                        }
                    });
        }
    }

    public interface OnSummaryLoadListener {
        void onSummayLoad(SummaryResultModel.SummaryModel summary);
    }

}
