package com.obdedex.com.noticecenter;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obdedex.com.account.setting.push.PushSettings;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.noticecenter.push.PushMessageDispatcher;
import com.obdedex.com.noticecenter.push.PushNotifyClickActivity;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.com.trend.P10Session;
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

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job: a comment push is shown and, tapped, opens the comment screen; switches and bad data hide it. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        P10Session.signIn(server, "wx-push");
    }

    @After
    public void tearDown() {
        PushSettings.getInstance(app).setPushEnabled(true); // the settings object (and its prefs) outlives a test
        server.stop();
    }

    private static UMessage message(String custom) throws Exception {
        JSONObject body = new JSONObject().put("title", "新评论").put("text", "有人评论了你的手帐").put("custom", custom);
        return new UMessage(new JSONObject().put("body", body));
    }

    private int shown() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void commentPushIsShownAndOpensCommentScreen() throws Exception {
        PushSettings.getInstance(app).setCommentPushEnabled(true); // each kind is off until the user turns it on
        new PushMessageDispatcher().dealWithNotificationMessage(app,
                message("{\"type\":\"comment\",\"data\":{\"id\":7,\"event_id\":\"ev1\",\"sort\":3}}"));
        assertEquals(1, shown());
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        Intent click = shadowOf(n.contentIntent).getSavedIntent();

        Robolectric.buildActivity(PushNotifyClickActivity.class, click).create();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ev1", opened.getStringExtra("event_id"));
    }

    @Test
    public void switchedOffUnknownAndMalformedPushesAreNotShown() throws Exception {
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("{\"type\":\"nothing_known\"}"));
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("not json"));
        assertEquals(0, shown());

        PushSettings.getInstance(app).setPushEnabled(false);
        new PushMessageDispatcher().dealWithNotificationMessage(app, message("{\"type\":\"comment\",\"data\":{\"id\":8}}"));
        assertEquals(0, shown());
    }
}
