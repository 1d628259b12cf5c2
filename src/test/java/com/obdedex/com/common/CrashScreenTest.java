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
        ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class).setup();
        ExceptionActivity screen = controller.get();
        ExceptionHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertTrue(ExceptionHandler.hasException(screen));
        wentHome(screen);
        controller.pause().stop().destroy();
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
        ActivityController<LanguageSettingActivity> controller = Robolectric.buildActivity(LanguageSettingActivity.class).setup();
        LanguageSettingActivity screen = controller.get();
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        assertTrue(CrashHandler.hasException(screen));
        wentHome(screen);
        controller.pause().stop().destroy();
    }

    /** The app's own handler hands the crash on to ExceptionHandler, whose screen takes it; the process stays. */
    @Test
    public void aCrashTheAppsOwnHandlerHandsOnStillTakesTheGuardedScreenHome() {
        ActivityController<ExceptionActivity> controller = Robolectric.buildActivity(ExceptionActivity.class).setup();
        ExceptionActivity screen = controller.get();
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));

        wentHome(screen);
        controller.pause().stop().destroy();
    }

    private static void wentHome(Activity screen) {
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
