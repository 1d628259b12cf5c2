/*
 * Drives the print entry of the store tab. The test builds HomeActivity and taps the store tab. It
 * then waits until printPage finds the PrintDetailFragment inside MarketFragment and that
 * fragment's web view exists. Next it calls the print method of the web view's JS interface
 * directly. It expects either the book choice fragment tagged print-select-book or an error toast
 * when the server has no such goods. PrintOrderTest reuses printPage.
 */
package com.obdedex.com.print;

import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.store.ui.MarketFragment;
import com.obdedex.com.store.ui.PrintDetailFragment;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The store tab's print page calls print(id) as the page's button does, and the app asks which book to print;
 * goods that don't exist give an error. */
@RunWith(RobolectricTestRunner.class)
public class PrintStartTest {

    /**
     * Created for each test, so print_goods starts empty and holds only the goods row a test adds.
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
    public void thePrintButtonOfThePageOpensTheBookChoice() throws Exception {
        StandIn.signIn(server, "13800000098");
        JsonObject goods = new JsonObject();
        goods.addProperty("id", "g1");
        goods.add("data", JsonParser.parseString("[{\"id\":\"i1\",\"title\":\"A5 book\",\"price\":\"4800\",\"cover_head\":\""
                + server.baseUrl() + "print/head.png\"}]"));
        // Serves the cover_head URL with status 200 and content type image/png.
        server.files.put("print/head.png", new StandInServer.Raw(200, new byte[]{(byte) 0x89, 'P', 'N', 'G'}, "image/png"));
        server.table("print_goods").add(goods);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_store).performClick();
        // The print page is a child fragment that appears after the tab switch, and its web view
        // exists only later, so the test waits for both.
        StandIn.waitFor(() -> printPage(home) != null && printPage(home).mMoriWebView != null);
        // print returns whether it accepted its argument: a bare id is refused, while a JSON
        // object with an id is accepted.
        assertFalse(printPage(home).mMoriWebView.getJSInterface().print("g1")); // not JSON: the call is refused
        assertTrue(printPage(home).mMoriWebView.getJSInterface().print("{\"id\":\"g1\"}"));
        StandIn.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag("print-select-book") != null);
    }

    @Test
    public void goodsThatDoNotExistShowAnErrorAndKeepTheUserSignedIn() throws Exception {
        StandIn.signIn(server, "13800000087");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layout_store).performClick();
        StandIn.waitFor(() -> printPage(home) != null && printPage(home).mMoriWebView != null);
        // The call is accepted because the argument is valid JSON, although gone is not in
        // print_goods; the failure shows up only after the lookup.
        assertTrue(printPage(home).mMoriWebView.getJSInterface().print("{\"id\":\"gone\"}"));
        StandIn.waitFor(() -> "获取商品信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(home.getSupportFragmentManager().findFragmentByTag("print-select-book"));
        // A failed goods lookup must not sign the user out.
        assertTrue(ApiManager.getUserSession().isLoggedIn());
    }

    /**
     * Looks through the activity's fragments for a MarketFragment, then through its child
     * fragments for a PrintDetailFragment. Returns the first one found, or null while either
     * fragment has not been added yet.
     */
    static PrintDetailFragment printPage(HomeActivity home) {
        for (Fragment m : home.getSupportFragmentManager().getFragments()) {
            if (m instanceof MarketFragment) {
                for (Fragment f : m.getChildFragmentManager().getFragments()) {
                    if (f instanceof PrintDetailFragment) {
                        return (PrintDetailFragment) f;
                    }
                }
            }
        }
        return null;
    }
}
