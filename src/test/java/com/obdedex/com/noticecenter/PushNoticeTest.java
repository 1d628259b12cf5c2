/*
 * Robolectric tests for how push messages become notifications and what tapping them opens. Each
 * message is a UMessage whose body carries a title, a text and a raw custom string.
 * PushMessageDispatcher either posts a notification or posts none. A notification's content intent
 * is replayed into PushNotifyClickActivity, and the screen that activity starts is what gets
 * checked. A comment push opens the comment screen and clears the comment red-dot count read
 * through NoticeUtil; an invitation push opens the accept screen; a removal push opens nothing and
 * only toasts. An unknown type, a custom string that is not JSON, or the master switch turned off
 * shows nothing. PushSettings is shared through getInstance, so its state can carry across tests.
 */
package com.obdedex.com.noticecenter;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.myevents.sharebook.ui.AcceptInvitationActivity;
import com.obdedex.com.noticecenter.push.PushMessageDispatcher;
import com.obdedex.com.noticecenter.push.PushNotifyClickActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.TrendSession;
import com.obdedex.server.StandInServer;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: a comment push is shown and, tapped, opens the comment screen and reads the comment notices; a shared-book push opens the invitation; switches and bad data hide them. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {
    private StandInServer server;
    /**
     * The Robolectric application, used both for push settings and to read its notification
     * manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        // The signed-in uid is what the seeded notices below are assigned to.
        TrendSession.signIn(server, "wx-push");
    }

    @After
    public void tearDown() {
        PushSettings.getInstance(app).setPushEnabled(true); // the settings object (and its prefs) outlives a test
        server.stop();
    }

    private static UMessage message(String custom) throws Exception {
        // The custom string is passed through unparsed, so tests can hand the dispatcher JSON with
        // any type, or text that is not JSON at all.
        JSONObject body = new JSONObject().put("title", "新评论").put("text", "有人评论了你的手帐").put("custom", custom);
        return new UMessage(new JSONObject().put("body", body));
    }

    private int shown() {
        // The number of notifications currently held by the application's shadow notification
        // manager.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    /** The red dots the app reads (as the world tab asks for them), once they read total. */
    private static SummaryResultModel.SummaryModel redDots(int total) throws Exception {
        // checkRedDot starts a fetch, and the result lands in the static sSummaryModel.
        NoticeUtil.checkRedDot();
        // A summary from an earlier fetch may already be in that static field, so the wait also
        // requires the expected total; for example, three seeded notices give total 3.
        StandIn.waitFor(() -> NoticeUtil.sSummaryModel != null && NoticeUtil.sSummaryModel.getTotal() == total);
        return NoticeUtil.sSummaryModel;
    }

    @Test
    public void commentPushIsShownAndOpensCommentScreen() throws Exception {
        // Two comment notices and one system notice: the total is 3 and the comment count is 2.
        for (String kind : new String[]{"commentRedDotNum", "commentRedDotNum", "systemRedDotNum"}) {
            JsonObject n = new JsonObject();
            n.addProperty("id", server.nextId());
            n.addProperty("uid", ApiManager.getUserSession().getUid());
            n.addProperty("kind", kind);
            server.table("notices").add(n);
        }
        assertEquals(2, redDots(3).getCommentRedDotNum());
        PushSettings.getInstance(app).setCommentPushEnabled(true); // each kind is off until the user turns it on
        new PushMessageDispatcher().dealWithNotificationMessage(app,
                message("{\"type\":\"comment\",\"data\":{\"id\":7,\"event_id\":\"ev1\",\"sort\":3}}"));
        // With comment pushes switched on, exactly one notification is shown.
        assertEquals(1, shown());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // getSavedIntent returns the intent wrapped inside the notification's PendingIntent.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();

        // Only create() is run, and that is enough for the click activity to start its target.
        Robolectric.buildActivity(PushNotifyClickActivity.class, click).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        // The event_id from the push data is carried into the comment screen's intent.
        assertEquals("ev1", opened.getStringExtra("event_id"));
        StandIn.waitFor(() -> server.calls().contains("GET v1/newnotify/comments")); // tapped, the comment notices are read
        // After the comment notices are read, a total of 1 remains (the system notice) and the
        // comment count drops to 0.
        assertEquals(0, redDots(1).getCommentRedDotNum());
    }

    /** A shown push tapped: the screen it opens, if any. */
    private Intent tap(String custom) throws Exception {
        // A snapshot taken before dispatching, used to single out the notification this call adds.
        List<Notification> before = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        new PushMessageDispatcher().dealWithNotificationMessage(app, message(custom));
        List<Notification> all = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications());
        // removeAll drops the notifications that were already present, leaving the new one.
        all.removeAll(before); // the one just shown
        assertEquals(1, all.size());
        Robolectric.buildActivity(PushNotifyClickActivity.class, shadowOf(all.get(0).contentIntent).getSavedIntent()).create();
        // Returns null when the tap starts no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sharedBookPushOpensTheInvitationAndARemovalOnlyTells() throws Exception {
        // Share-book pushes are switched on first, since the tap helper requires a notification to
        // be shown.
        PushSettings.getInstance(app).setShareBookPushEnabled(true);
        // opType 10 with uid 77 and bookId 31 opens the accept screen with those two values as
        // extras.
        Intent invitation = tap("{\"type\":\"share_book\",\"data\":{\"opType\":10,\"uid\":77,\"bookId\":31}}");
        assertEquals(AcceptInvitationActivity.class.getName(), invitation.getComponent().getClassName());
        assertEquals(77, invitation.getIntExtra(AcceptInvitationActivity.EXTRA_UID, -1));
        assertEquals(31, invitation.getIntExtra("book_id", -1));

        // opType 9 still shows a notification, since tap asserts that one was added, but tapping
        // it starts nothing and only toasts.
        assertNull(tap("{\"type\":\"share_book\",\"data\":{\"opType\":9,\"uid\":77,\"bookId\":31}}"));
        assertEquals("你已被管理员移出了共享手帐本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void switchedOffUnknownAndMalformedPushesAreNotShown() throws Exception {
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("{\"type\":\"nothing_known\"}"));
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("not json"));
        // Neither the unknown type nor the text that is not JSON posts a notification, and
        // dispatching them throws nothing.
        assertEquals(0, shown());

        // The master switch is turned back on in tearDown, because PushSettings state outlives
        // this test.
        PushSettings.getInstance(app).setPushEnabled(false);
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("{\"type\":\"comment\",\"data\":{\"id\":8}}"));
        // With the master switch off, the comment push is not shown.
        assertEquals(0, shown());
    }
}
