/*
 * Drives several account screens under Robolectric against a StandInServer that each test starts,
 * signs a fixed number into and stops afterwards. Tests seed the server's tables and files, then
 * build an activity either directly or by navigating from the Mine tab through AccountSteps.
 * StandIn.waitFor polls until the server or the views reflect each action. The review-console test
 * swaps the shared static AppState.channel and restores it in a finally block, so later tests see
 * the old value. pullUp is the only helper; it makes the console load its next page.
 */
package com.obdedex.com.account;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.CommitResourceActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Screens nothing opens any more (my templates, the older account-binding screen), the submit-resources page, the re-sign-in host and the review console. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private StandInServer server;
    /**
     * Id of the signed-in user; it ties the seeded template row to this account.
     */
    private int me;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // Every test starts with a logged-in session. The expired-session test breaks that session
        // itself.
        me = StandIn.signIn(server, "13800009001").getId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void myTemplatesAreListed() throws Exception {
        JsonObject template = new JsonObject();
        // The uid makes the template belong to the signed-in user, so it appears in that user's
        // list.
        template.addProperty("uid", me);
        template.addProperty("event_id", "77");
        template.addProperty("title", "Weekly plan");
        server.table("user_templates").add(template);
        MyTemplateActivity templates = Robolectric.buildActivity(MyTemplateActivity.class).setup().get();
        RecyclerView list = templates.findViewById(R.id.recyclerView);
        // The adapter may still be null while the screen loads, so it is checked before the cast.
        // A data count of exactly one is the single seeded template.
        StandIn.waitFor(() -> list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 1);
    }

    @Test
    public void theSubmitResourcesPageCopiesTheMailAddress() {
        CommitResourceActivity commit = Robolectric.buildActivity(CommitResourceActivity.class).setup().get();
        // The button is found by its visible text. One click both fills the clipboard and shows
        // the copy-success toast checked below.
        AccountSteps.find(commit, "通过邮件发送你的作品").performClick();
        ClipboardManager clipboard = (ClipboardManager) commit.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("feedback@diaryapp.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(commit.getString(R.string.text_copy_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOlderAccountScreenShowsTheBoundNumber() throws Exception {
        AdminAccountActivity admin = Robolectric.buildActivity(AdminAccountActivity.class).setup().get();
        // substring(7) of the eleven-digit phone keeps its last four digits, the part the screen
        // is expected to show.
        AccountSteps.waitShows(admin, "13800009001".substring(7));
        // Either of the two layouts may hold the number, so the test accepts whichever one is
        // shown.
        assertTrue(admin.findViewById(R.id.layout_iphone).isShown() || admin.findViewById(R.id.layout_bing_number).isShown());
    }

    @Test
    public void aRefusedUnbindOnTheOlderAccountScreenClosesItsProgress() throws Exception {
        // WeChat and QQ count as bound here; the server holds no WeChat binding and refuses to undo it
        ApiManager.getUserSession().getUser().setWx_binding(1);
        // The flags are set on the session's local user, not on the server row. The screen
        // therefore treats WeChat as bound while the server holds no such binding.
        ApiManager.getUserSession().getUser().setQq_binding(1);
        AdminAccountActivity admin = Robolectric.buildActivity(AdminAccountActivity.class).setup().get();
        admin.findViewById(R.id.text_bind_weixin).performClick();
        // button1 of the latest dialog confirms the unbind prompt that the WeChat row opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        StandIn.waitFor(() -> ShadowToast.showedToast("解绑失败"));
        // The refused request must still dismiss the progress dialog, which the activity exposes
        // as the loadingDialog field.
        assertFalse(admin.loadingDialog.isShowing());
    }

    @Test
    public void anExpiredSessionSignsOutAndOpensTheSignInAgain() throws Exception {
        // Replacing the stored token on the server row leaves the client holding a token that no
        // longer matches. The request made when the Mine tab opens then counts as an expired
        // session.
        AccountSteps.row(server, "13800009001").addProperty("token", "replaced elsewhere");
        AccountSteps.mine();
        StandIn.waitFor(() -> !ApiManager.getUserSession().isLoggedIn());
        // The sign-in screen is started from the application, so its intent is read from the
        // application's shadow rather than an activity's.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), again.getComponent().getClassName());
        // Building LoginActivity from that same intent lets the test check what it shows on
        // arrival: the sign-in dialog and the session-invalid toast.
        Robolectric.buildActivity(LoginActivity.class, again).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_login_invalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReviewConsoleSignsInListsResourcesByPagesAndOpensOneInTheEditor() throws Exception {
        // With the default channel the review-console entry on the Mine tab is hidden; the channel
        // swap below makes it usable.
        assertFalse(AccountSteps.mine().findViewById(R.id.template_auth).isShown());
        JsonObject account = new JsonObject();
        account.addProperty("username", "user@mail.example");
        account.addProperty("password", "PASSWORD_PLACEHOLDER");
        server.table("console_accounts").add(account);
        // Every resource's json_url points at this one file, served as status 200 with an empty
        // JSON object, so opening any row has a body to load.
        server.files.put("console/t.json", new StandInServer.Raw(200, "{}".getBytes(), "application/json"));
        // Resources 1 to 21 have status 1 and only 22 has status 2. The test expects 20 rows after
        // the first page and 21 after the second, so resource 22 is never listed.
        for (int i = 1; i <= 22; i++) {
            JsonObject resource = new JsonObject();
            resource.addProperty("id", i);
            resource.addProperty("name", "Template " + i);
            resource.addProperty("status", i == 22 ? 2 : 1);
            resource.addProperty("json_url", server.baseUrl() + "console/t.json");
            server.table("console_resources").add(resource);
        }
        // AppState.channel is static, so the old value is saved here and put back in finally even
        // when an assertion fails.
        String channel = AppState.channel;
        AppState.channel = "artistconsole";
        try {
            HomeActivity home = AccountSteps.mine();
            AccountSteps.tap(home, R.id.template_auth);
            AuthConsoleActivity console = AccountSteps.next(home, AuthConsoleActivity.class);
            ListView list = console.findViewById(R.id.list_auth_console);
            // The ListView adapter count includes footer views, so they are subtracted. A result
            // of 20 is a full first page.
            StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 20);
            pullUp(console, list);
            StandIn.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 21);
            assertTrue(AccountSteps.shows(list, "Template 21"));
            // the last page is reached: pulling again asks the console for nothing more
            pullUp(console, list);
            // Idling 300 ms gives a third request time to be issued if one were made. Exactly two
            // GETs means the first and second pages, and nothing after them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertEquals(2, Collections.frequency(server.calls(), "GET v1/resource"));
            assertTrue(list.findViewById(R.id.view_no_more_data).isShown());
            // Clicking position 0 loads that resource's json_url; the editor start is awaited
            // next.
            list.performItemClick(list.getChildAt(0), 0, 0);
            StandIn.waitFor(() -> shadowOf(console).peekNextStartedActivity() != null);
            assertEquals(EditorActivity.class.getName(), shadowOf(console).getNextStartedActivity().getComponent().getClassName());
        } finally {
            AppState.channel = channel;
        }
    }

    @Test
    public void leavingTheReviewConsoleWhileATemplateLoadsDoesNotCrash() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("username", "user@mail.example");
        account.addProperty("password", "PASSWORD_PLACEHOLDER");
        server.table("console_accounts").add(account);
        server.files.put("console/t.json", new StandInServer.Raw(200, "{}".getBytes(), "application/json"));
        JsonObject resource = new JsonObject();
        resource.addProperty("id", 1);
        resource.addProperty("name", "Template 1");
        resource.addProperty("status", 1);
        resource.addProperty("json_url", server.baseUrl() + "console/t.json");
        server.table("console_resources").add(resource);
        // The controller is kept so the test can take the activity through pause, stop and destroy
        // while the JSON request is still pending.
        ActivityController<AuthConsoleActivity> controller = Robolectric.buildActivity(AuthConsoleActivity.class).setup();
        AuthConsoleActivity console = controller.get();
        ListView list = console.findViewById(R.id.list_auth_console);
        // One row, the single seeded resource, means the first page has loaded.
        StandIn.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        // the user leaves before the template's JSON arrives; its late answer still opens the editor
        controller.pause().stop().destroy();
        StandIn.waitFor(() -> shadowOf(console).peekNextStartedActivity() != null);
        assertEquals(EditorActivity.class.getName(), shadowOf(console).getNextStartedActivity().getComponent().getClassName());
    }

    /** Scrolls the list to its end and drags it up, as a user asks for the next page. */
    private static void pullUp(AuthConsoleActivity console, ListView list) {
        // Selecting the last item scrolls to the list's end. The 100 ms idle lets scroll and
        // layout settle before the drag.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View swipe = console.findViewById(R.id.layout_swipRefresh);
        // A down at y=400, then 10 ms later a move to y=200, is a 200-pixel upward drag. It is
        // sent to the swipe-refresh layout, not to the list.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
    }
}
