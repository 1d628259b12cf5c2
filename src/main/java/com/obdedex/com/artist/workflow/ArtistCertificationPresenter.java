/*
 * Drives the artist certification form: it asks the server to text a verification code to a phone
 * number, and it posts the filled-in certification to the current user's artist record. Each
 * outcome goes to a CertificationView. Both requests run asynchronously through the default API
 * request. Every callback checks the detached flag first, so nothing reaches the view after
 * detach. A successful submission replaces the stored certification with the copy the server
 * returns.
 */
package com.obdedex.com.artist.workflow;

import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.artist.model.ArtistCertificationModel;
import com.obdedex.com.util.LogHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class ArtistCertificationPresenter {

    /**
     * Receives the results; detach sets it to null.
     */
    private CertificationView view;

    /**
     * Starts as an empty model and is replaced by the server's copy after a successful submission.
     * The submitCertification parameter of the same name is a separate object.
     */
    private ArtistCertificationModel certification = new ArtistCertificationModel();

    /**
     * Set once by detach and never reset. Every callback returns early while it is true, because
     * responses can arrive after the screen is gone.
     */
    private boolean detached;

    public ArtistCertificationPresenter(CertificationView view){
        this.view = view;
    }

    /**
     * Requests a code of type artist_reg for the given number. Error 0 in the result reports true.
     * A non-zero error, a null result or a transport error reports false.
     */
    public void sendVerifyCode(String phoneNum) {
        Map<String, Object> parmas = new HashMap<>();
        parmas.put("type", "artist_reg");
        parmas.put("mobile",phoneNum);

        ApiManager.getDefaultRequest().requestTyped("get", ApiUrls.getApiUrl("verifycodes"), parmas,null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ResultModel result) {
                if(detached)
                    return null;

                if(view != null){
                    if(result != null && result.getError() == 0){
                        view.onCodeSent(true);
                    }else {
                        view.onCodeSent(false);
                    }
                }

                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                if(detached)
                    return null;

                view.onCodeSent(false);
                return null;
            }
        });

    }

    /**
     * Posts the certification to artists/{userId}. Nothing is sent when no user is logged in (id
     * 0).
     */
    public void submitCertification(ArtistCertificationModel certification) {
        int userId = ApiManager.getUserSession().getUserId();
        if (userId == 0) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("truename", certification.getTruename());
        params.put("identity_card_path",certification.getIdentityCardPath());
        params.put("email",certification.getEmail());
        params.put("mobile", certification.getMobile());
        params.put("verify_code", certification.getVerifyCode());
        // The styles array is sent in its Arrays.toString form, so {1, 4} becomes "[1, 4]".
        params.put("styles", Arrays.toString(certification.getStyles()));//字符串
        params.put("works", certification.getWorks());//字符串
        // Empty optional fields are sent as null rather than as empty strings.
        params.put("personal_page", TextUtils.isEmpty(certification.getPersonalPage()) ? null : certification.getPersonalPage());

        params.put("project_name", TextUtils.isEmpty(certification.getProjectName()) ? null : certification.getProjectName());
        params.put("project_position",TextUtils.isEmpty(certification.getProjectPosition()) ? null : certification.getProjectPosition());
        params.put("project_introduction",TextUtils.isEmpty(certification.getProjectIntroduction()) ? null : certification.getProjectIntroduction());

        // only the keys are logged; the values hold the verify code and personal data
        LogHelper.Logger.log("",params.keySet().toString());
        ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("artists/%d", userId),params,null, CertificationResult.class, new HttpService.ResponseCallback<CertificationResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(CertificationResult result) {
                if(detached)
                    return null;

                // On error 0, the returned data becomes the stored certification and is passed to
                // the view. A non-zero error passes on the server's message. A null result reports
                // nothing.
                if(result != null && result.getError() == 0){
                    ArtistCertificationPresenter.this.certification = result.getData();
                    view.onCertificationResult(true, ArtistCertificationPresenter.this.certification, null);
                } else if(result != null){
                    view.onCertificationResult(false, null, result.getMessage());
                }

                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String error, int errorCode) {
                if(detached)
                    return null;

                view.onCertificationResult(false, null, error);
                return null;
            }
        });

    }

    /**
     * Call this when the view goes away; any response that arrives later is ignored.
     */
    public void detach(){
        detached = true;
        view = null;
    }

    /**
     * Typed wrapper that lets the HTTP layer parse the response data as an
     * ArtistCertificationModel.
     */
    public class CertificationResult extends ResultModel<ArtistCertificationModel> {

    }

    public interface CertificationView{
        void onCertificationResult(boolean success, ArtistCertificationModel result, String error);

        void onCodeSent(boolean b);
    }
}
