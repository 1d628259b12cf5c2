package com.obdedex.com;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The Application named in the manifest starts and sets up AppState. */
@RunWith(RobolectricTestRunner.class)
public class AppInitializerTest {

    @Test
    public void applicationFromManifestSetsUpAppState() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppInitializer);
        assertNotNull(AppState.getInstance());
        assertNotNull(AppInitializer.pushAgent);
        assertNotNull(AppInitializer.notificationClickHandler);
    }
}
