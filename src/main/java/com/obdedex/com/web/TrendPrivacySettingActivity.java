/*
 * Lets the user choose who can see one trend. The trend id and the current privacy code come from
 * the intent's data URI, and a check mark marks the chosen option. Tapping an option moves the
 * mark and stores the code: 0 for all, 1 for friend, 2 for me. It then sends the code with a put
 * request on api/trend/<id> behind a progress dialog. On success it posts a "trend_update"
 * TrendPostEvent carrying trendId and privacy, then finishes. On failure it shows a toast and
 * keeps the screen open.
 */
package com.obdedex.com.web;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.trend.model.TrendPostEvent;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TrendPrivacySettingActivity extends AppCompatActivity {

    ImageView meCheckView;
    ImageView friendCheckView;
    ImageView allCheckView;
    private int privacy;
    private String trendId;
    private ProgressDialog loadingDialog;
    private HttpService.RequestHandle pendingCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call triggers onContentChanged, which binds the views, so refreshCheckState below
        // can use them.
        setContentView(R.layout.activity_trend_privacy_setting);

        Uri data = getIntent().getData();
        // Without a data URI nothing is read, no check mark is set and trendId stays null.
        if (data == null) return;
        trendId = data.getQueryParameter("trend_id");
        privacy = DensityUtil.parsePrivacy(data.getQueryParameter("privacy"));

        refreshCheckState();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        bindViews();
    }

    /**
     * A code outside 0 to 2 leaves the check marks as the layout sets them.
     */
    private void refreshCheckState() {
        if (privacy == 2) {
            hideAllChecks();
            meCheckView.setVisibility(View.VISIBLE);
        } else if (privacy == 1) {
            hideAllChecks();
            friendCheckView.setVisibility(View.VISIBLE);
        } else if (privacy == 0){
            hideAllChecks();
            allCheckView.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        meCheckView = (ImageView) findViewById(R.id.image_me_check);
        friendCheckView = (ImageView) findViewById(R.id.image_friend_check);
        allCheckView = (ImageView) findViewById(R.id.image_all_check);

        // One dialog is reused for every submission.
        loadingDialog = new ProgressDialog(this);
    }

    public void onBackButtonClicked(View view) {
        this.finish();
    }

    public void allPeopleClicked(View view) {

        hideAllChecks();
        allCheckView.setVisibility(View.VISIBLE);
        privacy = 0;
        submitPrivacy();
    }

    public void friendCheckClicked(View view) {

        hideAllChecks();
        friendCheckView.setVisibility(View.VISIBLE);
        privacy = 1;
        submitPrivacy();
    }

    public void meCheckClicked(View view) {

        hideAllChecks();
        meCheckView.setVisibility(View.VISIBLE);
        privacy = 2;
        submitPrivacy();
    }

    /**
     * Runs after the mark and privacy have already been updated. The put request carries privacy
     * in the map given as its third argument.
     */
    private void submitPrivacy() {
        Map<String,Object> headerData = new HashMap<>();
        headerData.put("privacy", privacy);
        loadingDialog.show();
        // The returned handle is kept so that cancelling the dialog or destroying the screen can
        // stop the request.
        pendingCall = ApiManager.getDefaultRequest().requestTyped("put", ApiUrls.buildFormattedUrl(null, "api/trend/" + trendId), headerData, null, ResultModel.class, new HttpService.ResponseCallback<ResultModel>() {
            @Override
            public HttpService.RequestHandle onSuccess(ResultModel data) {
                loadingDialog.dismiss();
                // A null result and a positive error code both count as failure; only an error of
                // zero or below is success.
                if (data == null) {
                    //设置失败
                    ToastUtil.show(null, "设置失败", 0);
                    return  null;
                }
                if (data.getError() > 0) {
                    ToastUtil.show(null, data.getMessage(), data.getError());
                    return null;
                }
                //设置成功

                TrendPostEvent event = new TrendPostEvent("trend_update");
                // The web screens in this package subscribe to TrendPostEvent and pass its name
                // and data to their page, so open pages learn the new privacy.
                JSONObject json = new JSONObject();
                try {
                    json.put("trendId", trendId);
                    json.put("privacy", privacy);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                event.setData(json);
                EventBus.getDefault().post(event);

                finish();
                return null;
            }

            @Override
            public HttpService.RequestHandle onError(String msg, int code) {
                loadingDialog.dismiss();
                ToastUtil.show(null, msg == null ? "设置失败" : msg, code);
                return null;
            }
        });

        // Attached after the request starts, so pendingCall already holds its handle when the user
        // cancels.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a request that is still running so its callbacks do not dismiss the dialog or call
        // finish on a destroyed screen.
        if (pendingCall != null) {
            pendingCall.cancel();
        }
    }

    public void hideAllChecks() {

        // INVISIBLE rather than GONE keeps each mark's space, so rows do not shift as the
        // selection moves.
        meCheckView.setVisibility(View.INVISIBLE);
        friendCheckView.setVisibility(View.INVISIBLE);
        allCheckView.setVisibility(View.INVISIBLE);
    }
}
