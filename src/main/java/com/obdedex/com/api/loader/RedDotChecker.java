/*
 * Requests a summary from a fixed message endpoint and passes it to a listener. Each check cancels
 * the previous request, so only the latest one is running. cancel drops the listener so that late
 * responses are ignored. Failed requests and results with an error both give the listener null.
 */
package com.obdedex.com.api.loader;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.model.SummaryResultModel;

public class RedDotChecker {

	public interface RedDotListener {
		void onSummary(SummaryResultModel.SummaryModel summary);
	}

	private RedDotListener listener;
	private RequestHandle request;

	public void cancel() {
		listener = null;
		if(request != null) {
			request.cancel();
		}
	}

	public void check(RedDotListener redDotListener) {
		// Returns early only when there is neither an old nor a new listener. If a listener was
		// set and null is passed, the listener is cleared but the request still goes out, and its
		// result is then dropped by the null check.
		if (this.listener == null && redDotListener == null) {
			return;
		}
		this.listener = redDotListener;

		if(request != null) {
			request.cancel();
		}

		String url = ApiUrls.buildFormattedUrl(null, "/api/message/reddot");
		// The request object is obtained under a key made from this instance's hash code.
		request = ApiManager.getRequest(String.valueOf(hashCode())).requestObject(SummaryResultModel.class, url, null,
				null, new ResponseCallback<SummaryResultModel>() {
					@Override
					public RequestHandle onSuccess(SummaryResultModel result) {
						// The handle is cleared on success, so a later cancel does not act on a
						// finished request. On the error path the handle is kept.
						request = null;
						if (listener == null) {
							return null;
						}
						if (result.getError() == 0 && result.getData() != null) {
							listener.onSummary(result.getData());
						} else {
							listener.onSummary(null);
						}
						return null;
					}

					@Override
					public RequestHandle onError(String errorMsg, int errorCode) {
						if (listener != null)
							listener.onSummary(null);
						return null;
					}
				});
	}
}
