package com.obdedex.com.common;

import android.content.Intent;

import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.ExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A crash on a crash-guarded screen is written to the log and takes the user back home. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    @Test
    public void crashIsLoggedAndTheScreenGoesHome() {
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class).setup().get();
        ExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertTrue(ExceptionHandler.hasException(screen));
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
