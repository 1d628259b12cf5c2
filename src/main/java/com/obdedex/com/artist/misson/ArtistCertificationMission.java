/*
 * Runs the two network steps of artist certification: requesting a verification code for a mobile
 * number, then posting the filled-in certification form for the logged-in user. Both requests go
 * asynchronously through the shared HttpClient. Results come back through the Callbacks object
 * given to the constructor. After cancelAll, every response handler here checks the cancelled flag
 * and drops late results. A successful submission stores the server's model in mModel before it is
 * handed to the callback.
 */
package com.obdedex.com.artist.misson;

import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.model.ArtistCertificationModel;
import com.obdedex.com.util.log.Lg;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ArtistCertificationMission {

	/**
	 * onGetCodeStatus reports only whether the code request succeeded. onArtistCertificationStatus
	 * carries the server's model on success, and a message only when the transport itself failed.
	 */
	public interface Callbacks {
		void onGetCodeStatus(boolean sendSuccess);

		void onArtistCertificationStatus(boolean success, ArtistCertificationModel model, String errorMsg);
	}

	/**
	 * Set once by cancelAll and never reset, so a cancelled instance stays silent for good.
	 */
	private boolean mCancelled;
	private Callbacks mCallbacks;
	/**
	 * Starts as an empty model and is replaced by the server's data after a successful submission.
	 */
	private ArtistCertificationModel mModel = new ArtistCertificationModel();

	public ArtistCertificationMission(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	/**
	 * Sends a GET to verifycodes with type artist_reg and the mobile number. Success means a
	 * parsed result whose error field is 0; a null result or a non-zero error both report false.
	 */
	public void getVerifyCode(String mobile) {
		Map<String, Object> params = new HashMap<>();
		params.put("type", "artist_reg");
		params.put("mobile", mobile);
		HttpClient httpClient = Api.getHttpClient();
		String url = ApiUrl.buildUrl("verifycodes");
		httpClient.sendData("get", url, params, null, ResultModel.class, new HttpClient.Callback<ResultModel>() {
			@Override
			public HttpClient.Task onResponse(ResultModel data) {
				if (!mCancelled && mCallbacks != null) {
					if (data!=null && data.getError()==0) {
						mCallbacks.onGetCodeStatus(true);
					} else {
						mCallbacks.onGetCodeStatus(false);
					}
				}
				return null;
			}

			@Override
			public HttpClient.Task onError(String message, int statusCode) {
				if (!mCancelled) {
					mCallbacks.onGetCodeStatus(false);
				}
				return null;
			}
		});
	}

	/**
	 * A concrete subclass gives a Class object whose superclass keeps ArtistCertificationModel as
	 * its type argument, which the bare ResultModel.class cannot carry.
	 */
	public class ArtistResultModel extends ResultModel<ArtistCertificationModel> {
	}

	/**
	 * Returns without any request or callback when no user is logged in (uid 0). Otherwise it
	 * posts the form to the artists path for that uid.
	 */
	public void submitArtistCertification(ArtistCertificationModel model) {
		int uid = Api.getUserService().getUid();
		if(uid == 0){
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("truename", model.getTruename());
		params.put("identity_card_path", model.getIdentityCardPath());
		params.put("email", model.getEmail());
		params.put("mobile", model.getMobile());
		params.put("verify_code", model.getVerifyCode());
		// Styles are sent as one string in bracket form, for example "[a, b]" for a two-element
		// array.
		params.put("styles", Arrays.toString(model.getStyles()));
		params.put("works", model.getWorks());
		// Each optional text field that is null or empty is sent as an explicit null under its key
		// rather than as an empty string.
		if (TextUtils.isEmpty(model.getPersonalPage())) {
			params.put("personal_page", null);
		} else {
			params.put("personal_page", model.getPersonalPage());
		}
		if (TextUtils.isEmpty(model.getProjectName())) {
			params.put("project_name", null);
		} else {
			params.put("project_name", model.getProjectName());
		}
		if (TextUtils.isEmpty(model.getProjectPosition())) {
			params.put("project_position", null);
		} else {
			params.put("project_position", model.getProjectPosition());
		}
		if (TextUtils.isEmpty(model.getProjectIntroduction())) {
			params.put("project_introduction", null);
		} else {
			params.put("project_introduction", model.getProjectIntroduction());
		}
		// 日志中不输出验证码
		Map<String, Object> logParams = new HashMap<>(params);
		// Removing the code from a copy keeps verify_code in the params that are actually sent
		// below.
		logParams.remove("verify_code");
		Lg.d("上传的数据",logParams.toString());
		Api.getHttpClient().sendData("post", ApiUrl.buildUrl("artists/%d", uid), params, null, ArtistResultModel.class,
				new HttpClient.Callback<ArtistResultModel>() {
					@Override
					public HttpClient.Task onResponse(ArtistResultModel data) {
						// When the parsed result is null, neither outcome is reported.
						if (!mCancelled && data!= null) {
							if (data.getError() == 0) {
								mModel = data.getData();
								mCallbacks.onArtistCertificationStatus(true, mModel, null);
							} else {
								// A server-side error reports failure with a null message; only
								// onError passes text through.
								mCallbacks.onArtistCertificationStatus(false, null, null);
							}
						}
						return null;
					}

					@Override
					public HttpClient.Task onError(String message, int statusCode) {
						if (!mCancelled) {
							mCallbacks.onArtistCertificationStatus(false, null, message);
						}
						return null;
					}
				});
	}

	/**
	 * Drops the callbacks as well as setting the flag, so handlers stop referencing the caller.
	 */
	public void cancelAll() {
		mCancelled = true;
		mCallbacks = null;
	}
}
