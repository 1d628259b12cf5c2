/*
 * Calls AppActiveNoticeReceiver.onReceive directly with the user-active action and a type extra,
 * then reads the notifications held by the shadow NotificationManager. The 24H and 72H types each
 * post a notice with their own text, and the 72H notice takes the place of the 24H one. An unknown
 * type posts nothing. The intent saved in a notice's contentIntent, handed back to the same
 * receiver, starts HomeActivity at tab index 1.
 */
package com.obdedex.com.util;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.obdedex.com.R;
import com.obdedex.com.home.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Re-engagement notices (job 16): the alarm's broadcast posts one notice a type. */
@RunWith(RobolectricTestRunner.class)
public class AppActiveNoticeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private List<Notification> fire(int type) {
        // The receiver reads the action and the type extra; fire returns every notification posted
        // so far, not only the ones from this call.
        Intent alarm = new Intent("com.obdedex.com.util.ACTION_USER_ACTIVE").putExtra("type", type);
        new AppActiveNoticeReceiver().onReceive(app, alarm);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void theDayAfterFirstOpenANewUserGetsTheFirstPageNotice() {
        List<Notification> shown = fire(AppActiveNoticeReceiver.TYPE_24H);
        assertEquals(1, shown.size());
        assertEquals(app.getString(R.string.text_notice24h_inactive),
                shadowOf(shown.get(0)).getContentText().toString());
    }

    @Test
    public void tappingTheThreeDayNoticeOpensHomeAtItsTab() {
        fire(AppActiveNoticeReceiver.TYPE_24H);
        // Taking get(0) relies on the 72H notice replacing the 24H one, which leaves a single
        // notification.
        Notification notice = fire(AppActiveNoticeReceiver.TYPE_72H).get(0);   // replaces the first
        assertEquals(app.getString(R.string.text_notice72h_inactive), shadowOf(notice).getContentText().toString());
        Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
        new AppActiveNoticeReceiver().onReceive(app, tap);   // the system delivers the tap to the receiver
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of matching by chance.
        assertEquals(1, home.getIntExtra("tabIndex", -1));
    }

    @Test
    public void anUnknownTypeShowsNothing() {
        // Type 9 is used as a value the receiver does not handle.
        assertEquals(0, fire(9).size());
    }
}
