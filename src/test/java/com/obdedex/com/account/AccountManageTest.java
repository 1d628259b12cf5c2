/*
 * Drives the phone-number change from the Mine tab against a fresh StandInServer per test. setUp
 * signs in with OLD, opens account management, then opens the old-number check and asks for a
 * code, waiting until the server holds one for OLD. Each test then types a code into the check:
 * the right code leads on to binding NEW, and a wrong one must leave the user on the check with
 * the stored number unchanged.
 */
package com.obdedex.com.account;

import android.widget.EditText;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account management from the Mine tab: the bound phone number is checked, then changed. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {
    private static final String OLD = "13800004001";
    private static final String NEW = "13900004002";
    private StandInServer server;
    private CheckOldNumberActivity check;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        StandIn.signIn(server, OLD);
        com.obdedex.com.home.HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.layout_admin);
        AccountManagerActivity manager = AccountSteps.next(home, AccountManagerActivity.class);
        // The manager shows the number masked. 13800004001 keeps its first three and last four
        // digits, giving 138****4001.
        AccountSteps.waitShows(manager, "138****4001");
        assertTrue(ApiManager.getUserSession().isLoggedIn());
        manager.findViewById(R.id.content_current_account).performClick();
        check = AccountSteps.next(manager, CheckOldNumberActivity.class);
        check.findViewById(R.id.btn_code_send).performClick();
        // The code is later read back from the server, so setUp waits here until the send request
        // has reached the server.
        StandIn.waitFor(() -> server.smsCode(OLD) != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theUserChecksTheOldNumberAndBindsANewOne() throws Exception {
        ((EditText) check.findViewById(R.id.edit_check_code)).setText(server.smsCode(OLD));
        check.findViewById(R.id.text_send).performClick();
        // Peeking leaves the started intent in place for AccountSteps.next, which consumes it.
        StandIn.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        BindNewNumberActivity bind = AccountSteps.next(check, BindNewNumberActivity.class);
        ((EditText) bind.findViewById(R.id.edit_number)).setText(NEW);
        bind.findViewById(R.id.btn_code_send).performClick();
        StandIn.waitFor(() -> server.smsCode(NEW) != null);
        ((EditText) bind.findViewById(R.id.edit_code)).setText(server.smsCode(NEW));
        bind.findViewById(R.id.text_comfirm_chage).performClick();
        // The change is judged on the server: a user row must be found under NEW, and no row may
        // remain under OLD.
        StandIn.waitFor(() -> AccountSteps.row(server, NEW) != null);
        assertNull(AccountSteps.row(server, OLD));
    }

    @Test
    public void aWrongCodeKeepsTheUserOnTheCheck() throws Exception {
        ((EditText) check.findViewById(R.id.edit_check_code)).setText("000000");
        check.findViewById(R.id.text_send).performClick();
        // The wrong code must produce exactly this toast text, and getNextStartedActivity
        // returning null shows that no screen was started.
        StandIn.waitFor(() -> ShadowToast.showedToast("验证码错误"));
        assertNull(shadowOf(check).getNextStartedActivity());
        assertEquals(OLD, AccountSteps.row(server, OLD).get("mobile").getAsString());
    }
}
