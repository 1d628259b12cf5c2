package com.obdedex.com.common;

import android.app.Activity;
import android.content.Intent;

import com.obdedex.com.account.setting.LanguageSettingActivity;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.ExceptionHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** A crash on a crash-guarded screen is written to the log and takes the user back home. */
@RunWith(RobolectricTestRunner.class)
public class CrashScreenTest {

    /** Whether the crash was saved by the time the system's handler got it. */
    private static Boolean savedWhenTheSystemGotIt;

    /** The system's handler is in place before the app starts and ends the process; this one ends the call. */
    @BeforeClass
    public static void installSystemHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            savedWhenTheSystemGotIt = ExceptionHandler.hasException(RuntimeEnvironment.getApplication());
            throw new ProcessEnded();
        });
    }

    private static class ProcessEnded extends RuntimeException {
    }

    @Test
    public void crashIsLoggedAndTheScreenGoesHome() {
        crashGoesHome(ExceptionActivity.class, ExceptionHandler.getInstance());
        assertTrue(ExceptionHandler.hasException(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aCrashNoScreenTakesIsSavedBeforeTheSystemEndsTheProcess() {
        try {
            ExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            fail("the crash did not reach the system's handler");
        } catch (ProcessEnded ended) {
            assertEquals(Boolean.TRUE, savedWhenTheSystemGotIt);
        }
    }

    @Test
    public void aCrashOnAScreenOfTheAppsOwnHandlerIsSavedAndGoesHome() {
        crashGoesHome(LanguageSettingActivity.class, CrashHandler.getInstance());
        assertTrue(CrashHandler.hasException(RuntimeEnvironment.getApplication()));
    }

    /** The app's own handler hands the crash on to ExceptionHandler, whose screen takes it; the process stays. */
    @Test
    public void aCrashTheAppsOwnHandlerHandsOnStillTakesTheGuardedScreenHome() {
        crashGoesHome(ExceptionActivity.class, CrashHandler.getInstance());
    }

    /** Opens the screen, gives the handler a crash on it, checks that the screen went home, and closes it. */
    private static void crashGoesHome(Class<? extends Activity> type, Thread.UncaughtExceptionHandler handler) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        Activity screen = controller.get();
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        controller.pause().stop().destroy();
    }
}
