/*
 * Checks what the app's start leaves behind under Robolectric. Robolectric creates the Application
 * named in the manifest before each test, so both tests read state from that start rather than
 * starting anything themselves. The state checked is the AppState instance, the static push
 * fields, and the alarms scheduled for the user-active action.
 */
package com.obdedex.com;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Application named in the manifest starts and sets up AppState. */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void applicationFromManifestSetsUpAppState() {
        // Passes only if the manifest's application entry names AppInitializer, since Robolectric
        // builds whatever class that entry names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppInitializer);
        assertNotNull(AppState.getInstance());
        assertNotNull(AppInitializer.pushAgent);
        assertNotNull(AppInitializer.notificationClickHandler);
    }

    @Test
    public void firstStartSchedulesTheActiveUserNotices() {
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        int notices = 0;
        // Only alarms whose PendingIntent carries the user-active action are counted, so any other
        // alarm the start schedules does not change the total; alarms with no operation are
        // skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null && "com.obdedex.com.util.ACTION_USER_ACTIVE"
                    .equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                notices++;
            }
        }
        assertTrue(AppState.isFirstLaunch());
        assertEquals(4, notices);   // 24h, 72h, 168h and 720h after the first open
    }
}
