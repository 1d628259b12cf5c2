/*
 * Checks the user session against a fresh server for each test. One test shows that
 * refreshUserInfo picks up a change made on the server. Another signs out from settings, which
 * clears the session and makes the server answer user info with error code 3. A third starts the
 * app from the launcher and expects the saved crash logs to be uploaded only while a user is
 * signed in. startFromLauncher drives the splash screen and then runs the EmptyService work it
 * starts by hand.
 */
package com.obdedex.com.api;

import android.content.Intent;
import android.os.Looper;

import com.obdedex.com.R;
import com.obdedex.com.common.service.EmptyService;
import com.obdedex.com.ui.SplashActivity;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The session: user info refreshed from the server, and sign-out from Mine -> settings. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aRefreshTakesWhatTheServerHolds() throws Exception {
        StandIn.signIn(server, "13600004444");
        // The nickname is changed on the server row after sign-in, so only a refresh can bring it
        // into the local session.
        server.find("users", "mobile", "13600004444").addProperty("nickname", "Ming");
        ApiManager.getUserSession().refreshUserInfo();
        // The wait itself is the check: it ends only once the refreshed user carries the new
        // nickname.
        StandIn.waitFor(() -> "Ming".equals(ApiManager.getUserSession().getUser().getNickname()));
    }

    @Test
    public void afterSignOutInTheSettingsTheServerNoLongerKnowsTheApp() throws Exception {
        StandIn.signIn(server, "13600005555");
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_setting_admin);
        SettingActivity settings = AccountSteps.next(home, SettingActivity.class);
        // The sign-out item is found by its visible text.
        AccountSteps.find(settings, "退出登录").performClick();
        // Signing out has to send the user back to HomeActivity and leave no user in the session.
        assertEquals(HomeActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ApiManager.getUserSession().isLoggedIn());
        assertNull(ApiManager.getUserSession().getUser());

        AtomicReference<String> error = new AtomicReference<>();
        // Asking for user info directly after sign-out shows whether the server still accepts the
        // app's requests.
        ApiManager.getDefaultRequest().requestObject(ResultModel.class, ApiUrls.UserUrls.getUserInfoUrl(), null, null,
                new HttpService.ResponseCallback<ResultModel>() {
                    public HttpService.RequestHandle onSuccess(ResultModel result) {
                        error.set("answered");
                        return null;
                    }

                    public HttpService.RequestHandle onError(String message, int code) {
                        error.set(code + " " + message);
                        return null;
                    }
                });
        StandIn.waitFor(() -> error.get() != null);
        // Code 3 with this message is the server's answer to a request without a valid session.
        assertEquals("3 未登录", error.get());
    }

    /** A later start from the launcher (the agreement given earlier), and the start-up work it hands the service, run as the system would. */
    private static void startFromLauncher() {
        // Setting the agreement flag makes the splash take the later-start path instead of asking
        // for the agreement again.
        PrefrenceUtil.setValue(RuntimeEnvironment.getApplication(), SplashActivity.KEY_PROTOCOL_AGREED, true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Idling the main looper for two seconds lets the splash screen's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent service;
        // Other started services are skipped until EmptyService's intent turns up. If the queue
        // runs out first, the assertion fails instead of the loop reading a null intent.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertNotNull("the start left no work to the service", service);
        } while (!EmptyService.class.getName().equals(service.getComponent().getClassName()));
        // Robolectric does not run started services on its own, so the service is created with
        // that intent and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(EmptyService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void theStartUploadsTheCrashLogsOfASignedInUserOnly() throws Exception {
        CrashHandler.saveException(new IllegalStateException("first"));
        // The two saves are 5 ms apart so they do not share a millisecond, and the zip checked
        // below must hold both logs.
        Thread.sleep(5);
        CrashHandler.saveException(new IllegalArgumentException("second"));
        // signed out: nothing is sent, and no sign-in is asked for
        startFromLauncher();
        // For 1.5 seconds, idling every 50 ms, no STS request may reach the server, since an
        // upload would have to begin with one.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(server.calls().contains("GET v1/sts2/ram"));
        }

        int uid = StandIn.signIn(server, "13600006666").getId();
        startFromLauncher();
        // The key is matched with endsWith because the stored file name may carry a prefix in
        // front of this user path.
        String key = "user/" + uid + "/android_error_log.zip";
        StandIn.waitFor(() -> server.files.keySet().stream().anyMatch(k -> k.endsWith(key)));
        byte[] zip = server.files.entrySet().stream().filter(e -> e.getKey().endsWith(key)).findFirst().get().getValue().body;
        List<String> logs = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Only entries whose names contain "err-" are counted, and both saved exceptions must
            // be among them.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().contains("err-")) logs.add(e.getName());
            }
        }
        assertEquals(2, logs.size());
    }
}
