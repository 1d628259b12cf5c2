/*
 * Tests NewLoginView placed as the content of a bare AppCompatActivity. Its listener appends "in"
 * on success and "error" on an info error to results, so the list records every outcome in order.
 * requestCode types a number, taps send and waits for the StandInServer to hold a code; enterCode
 * types a code and taps the login text. The tests cover two sign-ins in a row, a wrong code and an
 * empty one, and an eleven-digit number that is refused.
 */
package com.obdedex.com.login;

import android.app.Dialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alternate login view (no caller in the app), hosted by a screen that listens for its result. */
@RunWith(RobolectricTestRunner.class)
public class NewLoginViewTest {
    private StandInServer server;
    private AppCompatActivity host;
    private NewLoginView view;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        view = new NewLoginView(host);
        view.setOnGetLoginByThirdListener(new NewLoginView.OnGetLoginByThirdListener() {
            public void onLoginByThirdSuccess() {
                results.add("in");
            }

            public void onLoginByThirdInfoError() {
                results.add("error");
            }
        });
        host.setContentView(view);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestCode(String mobile) throws Exception {
        ((EditText) view.findViewById(R.id.edit_mobile_number)).setText(mobile);
        view.findViewById(R.id.btn_code_send).performClick();
        StandIn.waitFor(() -> server.smsCode(mobile) != null);
    }

    private void enterCode(String code) {
        ((EditText) view.findViewById(R.id.edit_check_code)).setText(code);
        view.findViewById(R.id.text_login).performClick();
    }

    @Test
    public void twoUsersSignInOneAfterTheOther() throws Exception {
        requestCode("13800001111");
        // The dialog shown after the first code request is kept so that it can be dismissed before
        // the second user starts.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog newUserNotice = ShadowDialog.getLatestDialog();
        enterCode(server.smsCode("13800001111"));
        StandIn.waitFor(() -> results.size() == 1);
        assertEquals("13800001111", ApiManager.getUserSession().getUser().getMobile());
        // A new user signing in through the view also starts SetGenderActivity on the host.
        assertEquals(SetGenderActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        newUserNotice.dismiss();
        requestCode("13800002222");
        enterCode(server.smsCode("13800002222"));
        StandIn.waitFor(() -> results.size() == 2);
        // Both outcomes were successes, recorded in order, and the second sign-in replaces the
        // first user in the session.
        assertEquals("[in, in]", results.toString());
        assertEquals("13800002222", ApiManager.getUserSession().getUser().getMobile());
    }

    @Test
    public void aWrongCodeIsReportedAndAnEmptyOneCannotBeSent() throws Exception {
        // Before any code is typed the login text cannot be clicked, so an empty code cannot be
        // sent.
        assertFalse(view.findViewById(R.id.text_login).isClickable());
        requestCode("13800003333");
        // A code other than the issued one is entered. The listener records error, the wrong-code
        // toast shows, the login text becomes clickable again for a retry, and no session is made.
        enterCode("999");
        StandIn.waitFor(() -> results.size() == 1);
        assertEquals("[error]", results.toString());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(view.findViewById(R.id.text_login).isClickable());
        assertFalse(ApiManager.getUserSession().isLoggedIn());
    }

    @Test
    public void aMalformedNumberGetsNoCode() {
        ((EditText) view.findViewById(R.id.edit_mobile_number)).setText("12345678901");
        // Eleven digits, unlike the two-digit numbers used in the other tests, are still refused
        // with the format toast and no code request.
        view.findViewById(R.id.btn_code_send).performClick();
        assertEquals(host.getString(R.string.text_mobile_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("GET v1/verifycodes"));
    }
}
