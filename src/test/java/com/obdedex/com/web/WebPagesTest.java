/*
 * Drives the app's web screen and its JavaScript bridge without a real browser. Pages are opened
 * either from Home's Mine tab (myLikesPage) or straight through WebHelper (openLikesPage), and
 * bridge methods are called the way a page would call them. Results are read from the intents the
 * app starts, the dialogs it shows, the last script evaluated in the Robolectric WebView, and the
 * calls and tables of the StandIn server. Robolectric never loads a page, so loaded fires the page
 * client's start and finish callbacks by hand before any test that needs script sent to the page.
 * Asynchronous work is awaited with StandIn.waitFor or by idling the main looper. The last tests
 * cover the trend privacy screen, which is opened from a data URI, and the privacy value the
 * server stores.
 */
package com.obdedex.com.web;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.obdedex.com.R;
import com.obdedex.com.account.AvatarPickerActivity;
import com.obdedex.com.account.AccountSteps;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.photopick.PhotoCropActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages in the app (jobs 1-6, 8: Mine -> my likes and its bridge) and choosing who sees a posted trend (job 11). */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * A fresh server for each test, started in setUp and stopped in tearDown; tests add rows to
     * its tables before driving the app.
     */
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

    /**
     * Opens the likes page straight from WebHelper rather than through the Mine tab, which lets
     * signed-out tests reach it.
     */
    private MoriWebViewActivity openLikesPage() {
        WebHelper.openWebView(app, "My likes", WebHelper.MY_LIKES_TAB);
        // WebHelper only starts an activity; the screen is built here from the captured intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getStringExtra(MoriWebViewActivity.EXTRA_URL).endsWith("/mylikes"));
        return Robolectric.buildActivity(MoriWebViewActivity.class, intent).setup().get();
    }

    /** Mine -> my likes, signed in: the page it opens. */
    private MoriWebView myLikesPage() {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_like);
        // Fails unless the tap opened MoriWebViewActivity; signed out, the tap shows a login
        // dialog instead (see signedOutMyLikesAsksForASignInFirst).
        MoriWebViewActivity screen = AccountSteps.next(home, MoriWebViewActivity.class);
        assertTrue(screen.getIntent().getStringExtra(MoriWebViewActivity.EXTRA_URL).endsWith("/mylikes"));
        return screen.findViewById(R.id.mori_web_view);
    }

    private WebViewJsInterface myLikesBridge() {
        return myLikesPage().getJSInterface();
    }

    /** The browser under the page reports it loaded (Robolectric loads no page by itself). */
    private static WebView loaded(MoriWebView page) {
        WebView web = (WebView) page.getWebView().getView();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Start then finish, in that order, as a browser reports them, so the app treats the page
        // as loaded before script is sent to it.
        client.onPageStarted(web, web.getUrl(), null);
        client.onPageFinished(web, web.getUrl());
        // Runs whatever the finish callback posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return web;
    }

    @Test
    public void aPagesPaymentIsAnsweredUnpaidAndThePageIsToldSo() throws Exception {
        StandIn.signIn(server, "13800000026");
        MoriWebView page = myLikesPage();
        WebView web = loaded(page);
        // Passes the order JSON and the channel name as a page would; the app must answer by
        // calling _onNativeMessage with pay_failed.
        page.getJSInterface().pay("{\"alipay\":\"out_trade_no=26&total_fee=9.90\"}", "alipay");
        // String.valueOf turns a null last script into the text null, so the wait keeps polling
        // instead of throwing.
        StandIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("_onNativeMessage('pay_failed'"));
    }

    @Test
    public void mineMyLikesOpensTheWebScreenAndItsBridgeAnswersThePage() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000021");
        WebViewJsInterface bridge = myLikesBridge();
        // getUserInfo returns JSON whose id must match the signed-in user.
        assertEquals(me.getId(), new JSONObject(bridge.getUserInfo()).getInt("id"));
        assertEquals("1.0", bridge.appVersion());
    }

    @Test
    public void aJournalThePageUsesIsCopiedOnTheServerAndOpensInTheEditor() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000024");
        journal("ev24", me, null);
        WebViewJsInterface bridge = myLikesBridge();
        bridge.useEvent("ev24");
        Intent[] next = new Intent[1];
        // The one-element array carries the found intent out of the lambda, which cannot assign to
        // a local variable.
        StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(next[0].getComponent().getClassName().endsWith("EditorActivity"));
        // Two rows: the original journal plus the copy the server made for the editor.
        assertEquals(2, server.table("events").size());
    }

    /** Calls the bridge as a page does: on the browser's own bridge thread, not the main one. */
    private static void fromPage(Runnable call) throws InterruptedException {
        // Runs the call on a separate looper thread, so the bridge code meets the same
        // off-main-thread conditions as a real page call.
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        Throwable[] failed = new Throwable[1];
        // an error there fails this test instead of the app's crash handler ending the run
        bridgeThread.setUncaughtExceptionHandler((thread, e) -> failed[0] = e);
        bridgeThread.start();
        // Posting and then calling quitSafely still lets the queued call run before the looper
        // stops.
        new Handler(bridgeThread.getLooper()).post(call);
        bridgeThread.quitSafely();
        // Waits at most five seconds; failed is read once the thread has ended, so an exception
        // thrown on it surfaces here as a test failure.
        bridgeThread.join(5000);
        if (failed[0] != null) {
            throw new AssertionError("the page's call failed on the bridge thread", failed[0]);
        }
    }

    /** A journal of this owner that the server keeps, made from a template when one is named. */
    private void journal(String id, UserModel owner, String templateId) {
        JsonObject journal = new JsonObject();
        journal.addProperty("event_id", id);
        journal.addProperty("uid", owner.getId());
        journal.addProperty("title", "Picnic");
        if (templateId != null) {
            journal.addProperty("template_id", templateId);
        }
        // Rows go straight into the server's events table, with only event_id, uid, title and an
        // optional template_id set.
        server.table("events").add(journal);
    }

    @Test
    public void aSignedOutPageUsingAJournalAsksForASignInOnScreenAndThenOpensIt() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000029");
        // Signing in first gives a user to own the journal; logging out leaves the page signed
        // out.
        ApiManager.getUserSession().logout();
        journal("ev29", me, null);
        WebViewJsInterface bridge = ((MoriWebView) openLikesPage().findViewById(R.id.mori_web_view)).getJSInterface();
        // Called off the main thread, yet the test expects the login dialog to appear on the main
        // thread.
        fromPage(() -> bridge.useEvent("ev29"));
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Signs in through the dialog itself; after that the pending journal must open in the
        // editor.
        StandIn.signIn(server, ShadowDialog.getLatestDialog(), "13800000029");
        StandIn.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("EditorActivity");
        });
    }

    @Test
    public void aJournalWhoseCopyTheUserCancelsDoesNotOpenTheEditor() throws Exception {
        UserModel me = StandIn.signIn(server, "13800000030");
        journal("ev30a", me, "tpl-gone");
        journal("ev30b", me, null);
        WebViewJsInterface bridge = myLikesBridge();
        // the first journal's template is looked up, then the second one is copied
        bridge.useEvent("ev30a");
        // Waits until the first journal's template has been requested and its wait dialog has
        // closed.
        StandIn.waitFor(() -> server.calls().contains("GET v1/res/tpl-gone") && !ShadowDialog.getLatestDialog().isShowing());
        bridge.useEvent("ev30b");
        // Polls for up to ten seconds until the copy request is sent, idling the main looper so
        // the app's posted work can run.
        long end = System.currentTimeMillis() + 10000;
        while (!server.calls().contains("POST v1/event") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // the user backs out of the wait while the copy is made
        ShadowDialog.getLatestDialog().cancel();
        // Three rows: both journals plus the copy, which the server still makes after the cancel.
        StandIn.waitFor(() -> server.table("events").size() == 3);
        // About half a second of sleeping and idling gives any late result time to reach the
        // screen before checking that nothing was started.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aJournalTheServerDoesNotHaveOpensNothing() throws Exception {
        StandIn.signIn(server, "13800000025");
        myLikesBridge().useEvent("ev-missing");
        // the opener's wait closes once the server has answered
        StandIn.waitFor(() -> server.calls().toString().contains("ev-missing") && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Zero rows, because nothing was copied for an unknown id.
        assertEquals(0, server.table("events").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPagesImageIsPickedCroppedUploadedAndHandedBack() throws Exception {
        StandIn.signIn(server, "13800000027");
        MoriWebView page = myLikesPage();
        MoriWebViewActivity screen = (MoriWebViewActivity) page.getContext();
        WebView web = loaded(page);
        File photo = new File(screen.getCacheDir(), "photo.png");
        // A 400 by 300 solid blue image, saved as PNG in the screen's cache folder, to be returned
        // as the picked photo.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // uploadPath names where the cropped image is stored on the server; the checks at the end
        // look for that same key.
        page.getJSInterface().selectImage("{\"uploadPath\":\"user/27/zone.jpg\"}");
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric launches nothing, so each step's activity is built from the intent the
        // screen started for a result, and its result is delivered back by hand.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        AvatarPickerActivity picker = Robolectric.buildActivity(AvatarPickerActivity.class, pick).setup().get();
        // Hands the picker the saved photo as if the user had chosen it.
        picker.onPhotoPicked(Uri.fromFile(photo), 0);
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        PhotoCropActivity crop = Robolectric.buildActivity(PhotoCropActivity.class, asked).setup().get();
        // The crop view fills in its bitmap after setup, so the confirm click waits for it.
        StandIn.waitFor(() -> ((CropView) crop.findViewById(R.id.cropView)).getBitmap() != null);
        crop.findViewById(R.id.btnRight).performClick();
        StandIn.waitFor(crop::isFinishing);
        shadowOf(screen).receiveResult(asked, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The page is told through a script naming selectImage; the upload and the user's zone_bg
        // field are checked after that.
        StandIn.waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("selectImage"));
        assertTrue(server.files.containsKey("user/27/zone.jpg"));
        assertTrue(AccountSteps.row(server, "13800000027").get("zone_bg").getAsString().endsWith("user/27/zone.jpg"));
    }

    @Test
    public void aPagesCampaignSignUpOpensTheSchoolFormForANewShareBook() throws Exception {
        StandIn.signIn(server, "13800000028");
        JsonObject topic = new JsonObject();
        topic.addProperty("id", 1);
        topic.addProperty("default_title", "Class of 2026");
        // A share-book tag row is put on the server before the sign-up call.
        server.table("share_book_tags").add(topic);
        myLikesBridge().activitySignUp("{}");
        Intent[] next = new Intent[1];
        StandIn.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(BookSchoolInfoActivity.class.getName(), next[0].getComponent().getClassName());
        // EXTRA_FROM set to sign_up records that the school form was reached from the campaign
        // sign-up.
        assertEquals("sign_up", next[0].getStringExtra(BookSchoolInfoActivity.EXTRA_FROM));
    }

    @Test
    public void signedOutMyLikesAsksForASignInFirst() {
        HomeActivity home = AccountSteps.mine();
        AccountSteps.tap(home, R.id.text_like);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Signed out, only the dialog is shown and no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void aPageSharesALinkThroughTheSystemSheetButNotWithoutAPlatform() {
        WebViewJsInterface bridge = ((MoriWebView) openLikesPage().findViewById(R.id.mori_web_view)).getJSInterface();
        // Without a platform field, shareUrl returns false and starts nothing.
        assertFalse(bridge.shareUrl("{\"url\":\"https://journal.example/p/7\",\"title\":\"Spring\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(bridge.shareUrl("{\"url\":\"https://journal.example/p/7\",\"title\":\"Spring\",\"platform\":\"system\"}"));
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text contains the title and ends with the link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Spring") && sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://journal.example/p/7"));
    }

    @Test
    public void aSignedOutPageGetsNoUserAndItsSignInRequestOpensTheLoginDialog() {
        MoriWebView page = openLikesPage().findViewById(R.id.mori_web_view);
        // Signed out, getUserInfo returns null.
        assertNull(page.getJSInterface().getUserInfo());
        loaded(page);
        // requestLogin takes a script string and returns true; the dialog appears once the main
        // looper runs.
        assertTrue(page.getJSInterface().requestLogin("page.signedIn()"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    /** A web page that keeps its view across view recreation. */
    public static class KeptPage extends WebViewFragment {
        /**
         * Returning true asks WebViewFragment to reuse its view when the view is made again.
         */
        @Override
        protected boolean shouldKeepView() {
            return true;
        }
    }

    @Test
    public void aKeptPageViewHasItsWebViewBoundAgainWhenTheViewIsMadeAgain() {
        FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        KeptPage page = new KeptPage();
        fm.beginTransaction().add(android.R.id.content, page).commitNow();
        // Detaching destroys the fragment's view and attaching makes it again; mMoriWebView must
        // still be set after the second creation.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertNotNull(page.mMoriWebView);
    }

    @Test
    public void aPagesMessageWithAnApostropheReachesThePageAsOneString() {
        MoriWebView page = openLikesPage().findViewById(R.id.mori_web_view);
        WebView web = loaded(page);
        page.getJSInterface().sendWebMessage("Anna's book");
        shadowOf(Looper.getMainLooper()).idle();
        // The apostrophe is escaped inside the single-quoted argument, so the message reaches the
        // page as one string after the page URL.
        assertEquals("window._onWebMessage&&window._onWebMessage('" + web.getUrl() + "','Anna\\'s book')",
                shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void theSignInHeadersGoOnlyToTheAppsOwnPages() throws Exception {
        StandIn.signIn(server, "13800000031");
        WebView own = (WebView) myLikesPage().getWebView().getView();
        // Loads of the app's own page carry a token header.
        assertTrue(shadowOf(own).getLastAdditionalHttpHeaders().containsKey("token"));
        Intent outside = new Intent(app, MoriWebViewActivity.class).putExtra(MoriWebViewActivity.EXTRA_URL, "https://journal.example/p/7");
        MoriWebView page = Robolectric.buildActivity(MoriWebViewActivity.class, outside).setup().get().findViewById(R.id.mori_web_view);
        // An outside URL opened directly gets no token header.
        assertFalse(shadowOf((WebView) page.getWebView().getView()).getLastAdditionalHttpHeaders().containsKey("token"));
    }

    @Test
    public void anOutsidePageTheScreenOpensGetsNoUser() throws Exception {
        StandIn.signIn(server, "13800000032");
        MoriWebView page = myLikesPage();
        // _self loads the outside URL in the same page; once it loads, the bridge must not hand
        // the user to it.
        page.getJSInterface().openUrl("https://journal.example/p/7", "_self");
        loaded(page);
        assertEquals("https://journal.example/p/7", page.getWebView().getUrl());
        assertNull(page.getJSInterface().getUserInfo());
    }

    private TrendPrivacySettingActivity privacyScreen(String trendId) {
        Intent intent = new Intent(app, TrendPrivacySettingActivity.class)
                .setData(Uri.parse("app://trend/privacy?trend_id=" + trendId + "&privacy=0"));
        return Robolectric.buildActivity(TrendPrivacySettingActivity.class, intent).setup().get();
    }

    /**
     * Adds a trend row owned by uid and returns that same object, so a test can see the server's
     * later writes to it.
     */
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
        // The friends-only option stores privacy 1 on the trend row, and the screen closes.
        StandIn.waitFor(screen::isFinishing);
        assertEquals(1, t.get("privacy").getAsInt());
    }

    @Test
    public void anotherUsersTrendIsRefusedAndStaysOpen() throws Exception {
        StandIn.signIn(server, "13800000023");
        JsonObject t = trend("502", 999999);
        TrendPrivacySettingActivity screen = privacyScreen("502");
        ((View) screen.findViewById(R.id.image_me_check).getParent()).performClick();
        // Waits for the request for trend 502, whose uid belongs to another user.
        StandIn.waitFor(() -> server.calls().toString().contains("api/trend/502"));
        assertFalse(screen.isFinishing());
        // No privacy field is written to a trend the user does not own.
        assertFalse(t.has("privacy"));
    }
}
