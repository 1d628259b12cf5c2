/*
 * Tests the sign-in dialog that HomeActivity shows when its image_book view is clicked while
 * signed out. setUp starts a StandInServer, builds Home and takes that dialog as the latest one
 * shown. requestCode and enterCode fill and click the dialog's fields, and results are read from
 * ApiManager's user session, the server's users table, toasts and whether the dialog is showing.
 * One test calls LoginPresenter directly with a third-party token instead of using the dialog, and
 * shows searches the view tree for visible text.
 */
package com.obdedex.com.login;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.login.account.LoginPresenter;
import com.obdedex.com.login.model.VerifyCode;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-in with a phone number and the texted code, in the dialog Home opens for a signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private StandInServer server;
    private HomeActivity home;
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.image_book).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void requestCode(String mobile) throws Exception {
        ((EditText) dialog.findViewById(R.id.edit_mobile_number)).setText(mobile);
        dialog.findViewById(R.id.btn_code_send).performClick();
        StandIn.waitFor(() -> server.smsCode(mobile) != null);
    }

    private void enterCode(String code) {
        ((EditText) dialog.findViewById(R.id.edit_check_code)).setText(code);
        dialog.findViewById(R.id.text_login).performClick();
    }

    @Test
    public void aNewUserSignsInAndTheMineTabShowsThem() throws Exception {
        requestCode("13900001111");
        enterCode(server.smsCode("13900001111"));
        StandIn.waitFor(() -> ApiManager.getUserSession().isLoggedIn());

        JsonObject user = server.find("users", "mobile", "13900001111");
        // The session user's id must equal the id the server gave the new row, which ties the
        // client session to that record.
        assertEquals(user.get("id").getAsInt(), ApiManager.getUserSession().getUser().getId());
        // A successful sign-in closes the dialog.
        assertFalse(dialog.isShowing());
        home.findViewById(R.id.layout_mine).performClick();
        // The nickname the server stored for the new user must appear somewhere visible once the
        // mine tab is shown.
        StandIn.waitFor(() -> shows(home.getWindow().getDecorView(), user.get("nickname").getAsString()));
    }

    @Test
    public void aWrongCodeLeavesTheUserSignedOut() throws Exception {
        requestCode("13900002222");
        enterCode("000000");
        // String.valueOf turns the toast text, which may be null or another CharSequence type,
        // into a String, so String.equals can match it.
        StandIn.waitFor(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApiManager.getUserSession().isLoggedIn());
        assertTrue(dialog.isShowing());
        // No user row exists for the number, so a wrong code creates no account.
        assertNull(server.find("users", "mobile", "13900002222"));
    }

    @Test
    public void aMalformedNumberGetsNoCode() {
        ((EditText) dialog.findViewById(R.id.edit_mobile_number)).setText("12");
        dialog.findViewById(R.id.btn_code_send).performClick();
        assertEquals(home.getString(R.string.text_mobile_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(server.calls().contains("GET v1/verifycodes"));
    }

    @Test
    public void theWeChatButtonGetsTheStandInsRefusal() throws Exception {
        // third-party sign-in is a service that can't be had: its stand-in refuses, and the dialog says so
        dialog.findViewById(R.id.image_weixin).performClick();
        StandIn.waitFor(() -> home.getString(R.string.text_user_info_fail).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(ApiManager.getUserSession().isLoggedIn());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aThirdPartyTokenSignsInTheUserOfThatPlatform() throws Exception {
        // A one-slot array lets the anonymous listener write the outcome that the wait condition
        // and the asserts then read.
        final String[] answer = new String[1];
        // Uses the "wx" platform and a token value; the server's user with that wx_id must be the
        // one signed in.
        new LoginPresenter(new LoginPresenter.LoginView() {
            public void onVerifyCodeReceived(VerifyCode verifyCode) {
            }

            public void onGetCodeError(String errorMessage) {
            }

            public void onLoginSuccess(UserModel user) {
                answer[0] = "signed in";
            }

            public void onLoginError(String errorMessage) {
                answer[0] = "refused: " + errorMessage;
            }
        }).loginByThirdToken("wx", "wx-open-7");
        StandIn.waitFor(() -> answer[0] != null);

        assertEquals("signed in", answer[0]);
        assertEquals(server.find("users", "wx_id", "wx-open-7").get("id").getAsInt(), ApiManager.getUserSession().getUser().getId());
    }

    /**
     * Depth-first search that returns true as soon as a shown TextView holds exactly the text.
     * isShown also needs every ancestor to be visible, so text on hidden tabs or pages does not
     * count.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
