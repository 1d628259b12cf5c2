package com.obdedex.com.web;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages in the app (jobs 1, 2) and choosing who sees a posted trend (job 11). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MoriWebViewActivity openLikesPage() {
        WebHelper.openWebView(app, "My likes", WebHelper.MY_LIKES_TAB);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getStringExtra(MoriWebViewActivity.EXTRA_URL).endsWith("/mylikes"));
        return Robolectric.buildActivity(MoriWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void aPathOpensTheWebScreenAndItsBridgeAnswersThePage() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000021");
        MoriWebViewActivity screen = openLikesPage();
        assertEquals("My likes", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        WebViewJsInterface bridge = ((MoriWebView) screen.findViewById(R.id.mori_web_view)).getJSInterface();
        assertEquals(me.getId(), new JSONObject(bridge.getUserInfo()).getInt("id"));
    }

    @Test
    public void aSignedOutPageGetsNoUser() {
        MoriWebViewActivity screen = openLikesPage();
        assertNull(((MoriWebView) screen.findViewById(R.id.mori_web_view)).getJSInterface().getUserInfo());
    }

    private TrendPrivacySettingActivity privacyScreen(String trendId) {
        Intent intent = new Intent(app, TrendPrivacySettingActivity.class)
                .setData(Uri.parse("app://trend/privacy?trend_id=" + trendId + "&privacy=0"));
        return Robolectric.buildActivity(TrendPrivacySettingActivity.class, intent).setup().get();
    }

    private JsonObject trend(String id, int uid) {
        JsonObject t = new JsonObject();
        t.addProperty("trendId", id);
        t.addProperty("uid", uid);
        server.table("trends").add(t);
        return t;
    }

    @Test
    public void choosingFriendsOnlyIsStoredAndClosesTheScreen() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000022");
        JsonObject t = trend("501", me.getId());
        final TrendPrivacySettingActivity screen = privacyScreen("501");
        ((View) screen.findViewById(R.id.image_friend_check).getParent()).performClick();
        StandIn.waitFor(screen::isFinishing);
        assertEquals(1, t.get("privacy").getAsInt());
    }

    @Test
    public void anotherUsersTrendIsRefusedAndStaysOpen() throws Exception {
        StandIn.signIn(server, "13800000023");
        JsonObject t = trend("502", 999999);
        TrendPrivacySettingActivity screen = privacyScreen("502");
        ((View) screen.findViewById(R.id.image_me_check).getParent()).performClick();
        StandIn.waitFor(() -> server.calls().toString().contains("api/trend/502"));
        assertFalse(screen.isFinishing());
        assertFalse(t.has("privacy"));
    }
}
