package com.obdedex.com.pay;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying a resource: the order is made on the server, the payment stand-in leaves it unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {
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
    public void anAlipayOrderIsMadeAndStaysUnpaid() throws Exception {
        int uid = StandIn.signIn(server, "13400007777").getId();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PayDialogFragment pay = PayDialogFragment.newInstance(uid, "font-12");
        AtomicReference<String> result = new AtomicReference<>();
        pay.setResultListener(new PayDialogFragment.PayResultListener() {
            public void onPaySuccess(String resId, String price) {
                result.set("paid");
            }

            public void onPayFailure(String resId, String price, int errorCode) {
                result.set(resId + " failed " + errorCode);
            }
        });
        pay.show(host.getSupportFragmentManager(), PayDialogFragment.TAG);
        StandIn.waitFor(() -> pay.getView() != null);
        View view = pay.getView();
        view.findViewById(R.id.alipay).performClick();
        view.findViewById(R.id.payment).performClick();
        StandIn.waitFor(() -> result.get() != null);

        assertEquals("alipay failed 1", result.get());
        JsonObject order = server.table("orders").get(0);
        assertEquals("unpaid", order.get("status").getAsString());
        assertEquals("alipay", order.get("pay_type").getAsString());
        assertEquals("[\"font-12\"]", order.get("pay_data").getAsString());
        assertTrue(pay.getDialog().isShowing());
    }
}
