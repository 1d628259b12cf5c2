/*
 * Robolectric tests of the artist's balance and withdrawal flow against StandInServer. setUp signs
 * a user in and seeds an artists row with balance 20000, keeping the object so tests can check the
 * change the server makes to it. The main test walks home, balance, Alipay binding, withdraw form
 * and details through follow, which checks each started activity's class and builds it. Two tests
 * drive WithdrawRecordPresenter and WithdrawRecordMisson directly, stopping the server between
 * pages to force a load-more error. The rest build WithdrawActivity from an EXTRA_BALANCE intent
 * to check the amount limits, rounding to the cent and input filtering.
 */
package com.obdedex.com.artist;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.mission.ListMission;
import com.obdedex.com.artist.misson.WithdrawRecordMisson;
import com.obdedex.com.artist.model.RecordModel;
import com.obdedex.com.artist.ui.AccountBalanceActivity;
import com.obdedex.com.artist.ui.BindingAlipayActivity;
import com.obdedex.com.artist.ui.WithdrawActivity;
import com.obdedex.com.artist.ui.WithdrawDetailsActivity;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.artist.workflow.WithdrawRecordPresenter;
import com.obdedex.com.store.StoreSession;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance, binding Alipay, a withdrawal and its details. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    private StandInServer server;
    /**
     * The same object sits in the server's artists table, so a withdrawal's debit can be read from
     * it afterwards.
     */
    private JsonObject artist;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        int uid = StandIn.signIn(server, "13800000092").getId();
        artist = new JsonObject();
        artist.addProperty("id", uid);
        // Amounts are in cents: the balance of 20000 is shown as 200.00 on the balance screen.
        artist.addProperty("earning", 123456);
        artist.addProperty("balance", 20000);
        server.table("artists").add(artist);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the class of the next started activity, then builds it from that intent. If nothing
     * was started, next is null and the test fails with an exception.
     */
    private <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    @Test
    public void bindAlipayThenWithdrawFromTheBalance() throws Exception {
        ArtistHomeActivity home = StoreSession.artistHome(server);
        home.findViewById(R.id.btn_in_come).performClick();
        AccountBalanceActivity balance = follow(home, AccountBalanceActivity.class);
        TextView balanceText = balance.findViewById(R.id.text_balance);
        StandIn.waitFor(() -> "200.00".equals(balanceText.getText().toString()));

        // No Alipay account is bound yet, so the withdraw button first opens the binding screen.
        balance.findViewById(R.id.btn_withdraw).performClick();
        BindingAlipayActivity bind = follow(balance, BindingAlipayActivity.class);
        ((EditText) bind.findViewById(R.id.edittext_alipay_account)).setText("artist@example.com");
        ((EditText) bind.findViewById(R.id.edittext_alipay_name)).setText("Li Lei");
        bind.findViewById(R.id.btn_confirm).performClick();
        // Confirming the binding finishes that screen at once, so the balance screen is current
        // again.
        assertTrue(bind.isFinishing());

        // With an account now bound, the same button opens the withdraw form instead.
        balance.findViewById(R.id.btn_withdraw).performClick();
        WithdrawActivity withdraw = follow(balance, WithdrawActivity.class);
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("150");
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        StandIn.waitFor(() -> !server.table("withdrawals").isEmpty());
        JsonObject row = server.table("withdrawals").get(0);
        // 150 entered becomes 15000 cents, and the server debits it from the balance: 20000 -
        // 15000 = 5000.
        assertEquals(15000, row.get("money").getAsInt());
        assertEquals("artist@example.com", row.get("alipay_account").getAsString());
        assertEquals(5000, artist.get("balance").getAsInt());
        // The details screen opens only after the server has answered, so the test waits for it to
        // be started.
        StandIn.waitFor(() -> shadowOf(withdraw).peekNextStartedActivity() != null);
        WithdrawDetailsActivity details = follow(withdraw, WithdrawDetailsActivity.class);
        // The details show the amount with a currency sign and two decimals.
        assertEquals("¥150.00", ((TextView) details.findViewById(R.id.textview_money)).getText().toString());
    }

    /** One withdrawal of the artist's on the server, the first page of the records. */
    private void oneWithdrawal() {
        // A single row with only uid and money, enough for the first page of records to load.
        JsonObject w = new JsonObject();
        w.addProperty("uid", artist.get("id").getAsInt());
        w.addProperty("money", 10000);
        server.table("withdrawals").add(w);
    }

    @Test
    public void aNextPageOfRecordsThatFailsIsALoadMoreError() throws Exception {
        oneWithdrawal();
        // The presenter is driven without any activity, straight through its callbacks.
        WithdrawRecordPresenter records = new WithdrawRecordPresenter();
        // An AtomicReference carries the answer from callbacks that may run off the test thread,
        // and it can be written from the anonymous callback classes.
        AtomicReference<String> answer = new AtomicReference<>();
        records.refresh(new PagedListLoader.PageCallback<RecordModel>() {
            public void onRefresh2(List<RecordModel> list) {
                answer.set("page");
            }

            public void onRefreshError(String message, int code) {
                answer.set("refresh error");
            }
        });
        // Any first answer ends the wait: unlike the mission test, which of the two answers came
        // is not asserted.
        StandIn.waitFor(() -> answer.get() != null);
        server.stop(); // the next page meets no server
        // Cleared so that the next wait sees only the load-more answer.
        answer.set(null);
        records.loadNextPage(new PagedListLoader.NextPageCallback<RecordModel>() {
            public void onLoadMore(List<RecordModel> list) {
                answer.set("more");
            }

            public void onLoadMoreError(String message, int code) {
                answer.set("more error");
            }
        });
        StandIn.waitFor(() -> answer.get() != null);
        assertEquals("more error", answer.get());
    }

    @Test
    public void aNextPageOfRecordsThatFailsIsALoadMoreErrorOfTheMissionToo() throws Exception {
        oneWithdrawal();
        WithdrawRecordMisson records = new WithdrawRecordMisson();
        AtomicReference<String> answer = new AtomicReference<>();
        records.loadData(new ListMission.ListLoadCallback<RecordModel>() {
            public void onDataLoaded(List<RecordModel> data) {
                answer.set("page");
            }

            public void onLoadError(String message, int error) {
                answer.set("load error");
            }
        });
        StandIn.waitFor(() -> answer.get() != null);
        // Here the first page must load, so the later error can only come from the stopped server.
        assertEquals("page", answer.get());
        server.stop(); // the next page meets no server
        answer.set(null);
        records.loadMore(new ListMission.LoadMoreCallback<RecordModel>() {
            public void onMoreDataLoaded(List<RecordModel> data) {
                answer.set("more");
            }

            public void onLoadMoreError(String message, int error) {
                answer.set("more error");
            }
        });
        StandIn.waitFor(() -> answer.get() != null);
        assertEquals("more error", answer.get());
    }

    @Test
    public void amountAboveTheBalanceShowsTheTipAndKeepsTheButtonOff() {
        // A balance of 20000 cents, so 250 is above it.
        Intent intent = new Intent().putExtra(WithdrawActivity.EXTRA_BALANCE, 20000);
        intent.setClassName("com.obdedex.com", WithdrawActivity.class.getName());
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("250");
        // An amount above the balance shows the tip and leaves the button unclickable.
        assertEquals(android.view.View.VISIBLE, withdraw.findViewById(R.id.textview_money_tip).getVisibility());
        assertFalse(withdraw.findViewById(R.id.btn_withdraw).isClickable());
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("99");
        // 99 is within the balance, yet the button stays unclickable as well.
        assertFalse(withdraw.findViewById(R.id.btn_withdraw).isClickable());
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        // Clicking the unclickable button anyway sends no withdrawal.
        assertTrue(server.table("withdrawals").isEmpty());
    }

    @Test
    public void anAmountWithCentsIsSentToTheCent() throws Exception {
        Intent intent = new Intent().putExtra(WithdrawActivity.EXTRA_BALANCE, 20000);
        // Setting the class name by package and class gives the intent its component.
        intent.setClassName("com.obdedex.com", WithdrawActivity.class.getName());
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        // The Alipay account and name are written to prefs directly, in place of going through
        // BindingAlipayActivity.
        PrefsUtil.putStringPref(withdraw, BindingAlipayActivity.ALIPAY_ACCOUNT_KEY, "artist@example.com");
        PrefsUtil.putStringPref(withdraw, BindingAlipayActivity.TRUE_NAME_KEY, "Li Lei");
        ((EditText) withdraw.findViewById(R.id.edit_money)).setText("128.14"); // 128.14 * 100 is just below 12814
        withdraw.findViewById(R.id.btn_withdraw).performClick();
        StandIn.waitFor(() -> !server.table("withdrawals").isEmpty());
        // The row must hold exactly 12814, so the test fails if the conversion truncates to 12813.
        assertEquals(12814, server.table("withdrawals").get(0).get("money").getAsInt());
    }

    @Test
    public void pastingAChunkWithAPointAfterAPointIsRefused() {
        Intent intent = new Intent().putExtra(WithdrawActivity.EXTRA_BALANCE, 20000);
        intent.setClassName("com.obdedex.com", WithdrawActivity.class.getName());
        WithdrawActivity withdraw = Robolectric.buildActivity(WithdrawActivity.class, intent).setup().get();
        EditText money = withdraw.findViewById(R.id.edit_money);
        money.setText("12.5");
        // Appending "3.4" to "12.5" would give "12.53.4", with a second point.
        money.getText().append("3.4"); // as a paste of "3.4" at the end
        // The whole chunk is refused, leaving the text unchanged.
        assertEquals("12.5", money.getText().toString());
    }
}
