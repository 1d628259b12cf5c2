/*
 * Checks NetworkReceiver against Robolectric's shadow ConnectivityManager. The test sets the
 * mobile and Wi-Fi network infos and registers a listener that records each callback. It then
 * changes the infos and sends a connectivity broadcast, unregisters, and broadcasts once more. The
 * recorded list must hold exactly the state at registration and the one change, so any callback
 * after unregister would add a third entry and fail the assertion.
 */
package com.obdedex.com.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Connectivity callbacks: the current state at once, each change after, nothing once unregistered. */
@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    @Test
    public void reportsTheStateThenEachChangeUntilUnregistered() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info(ConnectivityManager.TYPE_MOBILE, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, false));
        // Each callback appends "mobile/wifi", for example "true/false" while mobile is up and
        // Wi-Fi is down, so the list keeps the callbacks in the order they came.
        final List<String> seen = new ArrayList<>();
        NetworkReceiver receiver = NetworkReceiver.register(app, new NetworkReceiver.NetworkListener() {
            @Override
            public void onConnectivityChanged(boolean mobile, boolean wifi) {
                seen.add(mobile + "/" + wifi);
            }
        });

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);   // no mobile radio: not connected
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info(ConnectivityManager.TYPE_WIFI, true));
        // The broadcast reaches the receiver only when the main looper runs, so the idle that
        // follows is needed before the listener sees false/true.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        receiver.unregister(app);
        // This broadcast carries the same false/true state as the last one; a receiver still
        // listening would record a third entry.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[true/false, false/true]", seen.toString());
    }

    /**
     * Builds a NetworkInfo for the given network type whose detailed and coarse states agree, both
     * CONNECTED or both DISCONNECTED.
     */
    private static NetworkInfo info(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }
}
