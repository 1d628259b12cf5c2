/*
 * Robolectric tests of the app lock. Each test saves a password and turns the lock on through
 * LockManager, moves the clock 16 minutes forward, then builds HomeActivity and expects it to
 * start AppLockActivity. The lock screen is built from that same intent, so it gets whatever
 * extras home passed. One test checks that Back and a wrong code leave the app locked while the
 * right code unlocks it and finishes the screen. The other checks that the forgot-password button
 * opens the reset page on the server's base URL.
 */
package com.obdedex.com.home;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.myevents.setting.lock.ForgotPassowrdActivity;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** With a lock password set, home asks for it; the right one closes the lock screen. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void type(AppLockActivity lock, String digits) {
        ViewGroup keyboard = lock.findViewById(R.id.keyboard);
        for (char c : digits.toCharArray()) {
            // Keys 1 to 9 are children 0 to 8, and 0 is child 10; for '4' that is child 3. This
            // helper never presses child 9.
            keyboard.getChildAt(c == '0' ? 10 : c - '1').performClick();
        }
        // Idling for 500 ms lets any delayed check of the typed code run before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
    }

    @Test
    public void homeAsksForThePasswordAndOnlyTheRightOneUnlocks() {
        LockManager locks = LockManager.getInstance(RuntimeEnvironment.getApplication());
        locks.savePassword("1234");
        locks.saveLockStatus(true);
        // The 16-minute clock jump is part of the setup under which home asks for the password.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), next.getComponent().getClassName());

        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, next).setup().get();
        // Back must not dismiss the lock screen.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        type(lock, "9999");
        assertFalse(lock.isFinishing());
        assertTrue(locks.isLocked());

        type(lock, "1234");
        assertFalse(locks.isLocked());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void forgotPasswordOpensTheServersResetPage() {
        LockManager locks = LockManager.getInstance(RuntimeEnvironment.getApplication());
        locks.savePassword("1234");
        locks.saveLockStatus(true);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(16));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppLockActivity lock = Robolectric.buildActivity(AppLockActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        lock.findViewById(R.id.btn_forget).performClick();
        Intent reset = shadowOf(lock).getNextStartedActivity();
        assertEquals(ForgotPassowrdActivity.class.getName(), reset.getComponent().getClassName());
        // The url extra must start with the server's base URL followed by the reset path and a
        // query.
        assertTrue(reset.getStringExtra("url").startsWith(server.baseUrl() + "resetpwd?"));
    }
}
