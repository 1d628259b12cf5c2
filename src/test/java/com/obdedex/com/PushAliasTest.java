package com.obdedex.com;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.testutil.StandIn;
import com.obdedex.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start sets up push: the signed-in user's id becomes the push alias, signing out drops it. */
@RunWith(RobolectricTestRunner.class)
public class PushAliasTest {

    @Test
    public void signInSetsTheAliasAndSignOutDropsIt() throws Exception {
        assertNotNull(AppInitializer.pushAgent);
        assertNotNull(AppInitializer.notificationClickHandler);
        AppInitializer.aliasAdded = false; // a fresh process starts without one
        StandInServer server = StandIn.start();
        try {
            StandIn.signIn(server, "13800000014");
            assertTrue(AppInitializer.aliasAdded);
            ApiManager.getUserSession().logout();
            assertFalse(AppInitializer.aliasAdded);
        } finally {
            server.stop();
        }
    }
}
