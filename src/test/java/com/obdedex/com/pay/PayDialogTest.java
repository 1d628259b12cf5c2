/*
 * Drives the paid-template purchase against the server from StandIn.start(), which setUp creates
 * fresh and tearDown stops for each test. The test signs in and registers resource t2 on that
 * server. It then opens HotDetailActivity for t2 and reaches the PayDialogFragment tagged
 * buytemplate through the status button. After each pay tap it reads the server's orders table,
 * and it takes the order of the rows to follow the order of the taps.
 */
package com.obdedex.com.pay;

import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.store.StoreSession;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying a paid template from its details: each order is made on the server, the payment stand-ins leave it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
    /**
     * Created before each test and stopped after it, so the orders and purchases tables start
     * empty in every test.
     */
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
    public void ordersWithEitherMethodStayUnpaidAndADoubleTapPaysOnce() throws Exception {
        StandIn.signIn(server, "13400007777");
        // Registers a template t2 priced 600, which the detail screen below loads through
        // EXTRA_RES_ID.
        StoreSession.res(server, "t2", "template", "Autumn diary", 600);
        HotDetailActivity detail = Robolectric.buildActivity(HotDetailActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), HotDetailActivity.class)
                        .putExtra(HotDetailActivity.EXTRA_RES_ID, "t2")).setup().get();
        // The status button is awaited because it may appear only after the resource has loaded.
        StandIn.waitFor(() -> detail.findViewById(R.id.btn_status) != null);
        detail.findViewById(R.id.btn_status).performClick();
        // Idling the main looper runs the pending fragment transaction that shows the pay dialog,
        // so findFragmentByTag can find it.
        shadowOf(Looper.getMainLooper()).idle();
        PayDialogFragment pay = (PayDialogFragment) detail.getSupportFragmentManager().findFragmentByTag("buytemplate");
        View view = pay.getView();

        // The weixin_pay option is selected by default, which is why the first order is expected
        // with pay_type wxpay.
        assertTrue(view.findViewById(R.id.weixin_pay).isSelected());
        // Two taps in a row must create exactly one order.
        view.findViewById(R.id.payment).performClick();
        view.findViewById(R.id.payment).performClick();
        StandIn.waitFor(() -> server.table("orders").size() == 1);
        // Waiting past the two-second window shows that no late second order arrives, and it lets
        // the next tap below count.
        Thread.sleep(2100); // the pay button takes one tap in two seconds
        assertEquals(1, server.table("orders").size());

        // The third tap comes after switching to alipay; the wait ends once a second order exists
        // and the latest toast carries the failure prefix.
        view.findViewById(R.id.alipay).performClick();
        view.findViewById(R.id.payment).performClick();
        StandIn.waitFor(() -> server.table("orders").size() == 2
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("失败："));
        // Rows are checked in creation order: index 0 comes from the first tap and index 1 from
        // the alipay tap.
        String[] methods = {"wxpay", "alipay"};
        for (int i = 0; i < 2; i++) {
            JsonObject order = server.table("orders").get(i);
            assertEquals(methods[i], order.get("pay_type").getAsString());
            assertEquals("unpaid", order.get("status").getAsString());
            // pay_data holds the bought resource ids as a JSON array string, here only t2.
            assertEquals("[\"t2\"]", order.get("pay_data").getAsString());
        }
        // After a failed payment the dialog stays open and no purchase is recorded.
        assertTrue(pay.getDialog().isShowing());
        assertTrue(server.table("purchases").isEmpty());
    }
}
