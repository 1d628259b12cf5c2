package com.obdedex.com.testutil;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.cloudsync.CloudSyncManager;
import com.obdedex.com.login.account.LoginPresenter;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server stand-in (stubs/server) for a test and points the app at it through its own
 * setting: ApiUrls.baseUrl, and the debug menu's host switch (the ApiUrls.TEST_HOST pref) that
 * ApiManager.init reads at start.
 * <pre>
 *   server = StandIn.start();           // in @Before; server.stop() in @After
 *   ... click what the user clicks ...
 *   StandIn.waitFor(() -> list.getAdapter().getCount() > 0);
 *   server.table("books"), server.smsCode(mobile), server.calls()   // what the server keeps
 *   UserModel me = StandIn.signIn(server, "13800000000");   // a signed-in user, for jobs that need one
 *   JsonObject row = StandIn.signIn(server, "wx", "wx-anna"); // a WeChat user: the server's row
 * </pre>
 */
public final class StandIn {

    private StandIn() {
    }

    public static StandInServer start() throws IOException {
        StandInServer server = StandInServer.start();
        ApiUrls.baseUrl = server.baseUrl();
        // the session and the upload client are static and outlive a test under Robolectric: each
        // test starts signed out, and uploads ask this server for their endpoint
        if (ApiManager.getUserSession().getUser() != null) {
            ApiManager.getUserSession().logout();
        }
        UploadService.getInstance().resetClient();
        UploadService.getInstance().clear();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ApiUrls.TEST_HOST, server.baseUrl()).commit();
        return server;
    }

    /**
     * Idles the main looper (where the app's HTTP answers arrive) until the condition holds;
     * fails after 10 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the cloud sync thread has run the pushes queued so far, then idles the main
     * looper, so that what they post there (the "synced" toast) runs in this test, not the next.
     */
    public static void settleSync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        CloudSyncManager.getInstance().addSyncTask(done::countDown);
        done.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs a user in with a phone number and the code the stand-in sent, through the app's own
     * LoginPresenter (a number not seen before makes a new user).
     */
    public static UserModel signIn(final StandInServer server, final String mobile) throws Exception {
        LoginPresenter presenter = new LoginPresenter(new LoginPresenter.LoginView() {
            public void onVerifyCodeReceived(VerifyCode verifyCode) {
            }

            public void onGetCodeError(String errorMessage) {
            }

            public void onLoginSuccess(UserModel user) {
            }

            public void onLoginError(String errorMessage) {
            }
        });
        presenter.fetchVerifyCode(mobile, "login", "+86");
        waitFor(() -> server.smsCode(mobile) != null);
        presenter.loginByMobile("mobile", mobile, server.smsCode(mobile), "+86");
        waitFor(() -> ApiManager.getUserSession().isLoggedIn());
        return ApiManager.getUserSession().getUser();
    }

    /**
     * Signs in through a login dialog on screen, as a user does: the number, the code the stand-in
     * sent to it, then login.
     */
    public static void signIn(StandInServer server, Dialog login, String mobile) throws Exception {
        ((EditText) login.findViewById(R.id.edit_mobile_number)).setText(mobile);
        login.findViewById(R.id.btn_code_send).performClick();
        waitFor(() -> server.smsCode(mobile) != null);
        ((EditText) login.findViewById(R.id.edit_check_code)).setText(server.smsCode(mobile));
        login.findViewById(R.id.text_login).performClick();
    }

    /**
     * Signs a user in through the app's third-party sign-in (UserService.login2; platform "wx",
     * "qq", ...; an id not seen before makes a new user) and returns the server's row of that user,
     * which a test may change (a nickname, say) as the server would.
     */
    public static JsonObject signIn(StandInServer server, String platform, String openId) throws Exception {
        UserService.getInstance().login2(platform, openId, null, null);
        waitFor(() -> ApiManager.getUserSession().isLoggedIn());
        return server.find("users", "id", ApiManager.getUserSession().getUid());
    }
}
