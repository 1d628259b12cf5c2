/*
 * Gets a position for a view and tells the view when GPS is switched on or off. findLocation picks
 * the last-known fix with the newest time among the enabled providers. It posts either that fix or
 * an error to the view on the main thread. observe and unobserve register and remove one broadcast
 * receiver for provider changes. release drops both the pending posts and the receiver, so call it
 * before the view goes away.
 */
package com.obdedex.com.location;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Finds the device's position for a view. The map SDK's locating service can't be had here, so
 * this reads the newest last-known fix of the device's location providers; with no fix it reports
 * an error. Provider on/off changes are passed on while observed.
 */
public class LocationPresenter {
    private final Context context;
    private final LocationResultView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String locationStr;
    private BroadcastReceiver providersReceiver;

    public LocationPresenter(Context context, LocationResultView view) {
        // Keeping the application context means neither the presenter nor its receiver holds an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.view = view;
    }

    @SuppressLint("MissingPermission")
    public void findLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (lm != null) {
            for (String provider : lm.getProviders(true)) {
                // getLastKnownLocation throws SecurityException when permission is missing. That
                // provider is skipped and the rest are still tried.
                try {
                    Location l = lm.getLastKnownLocation(provider);
                    // The newer fix wins by its time. For example, with fixes at times 1000 and
                    // 2000 from two providers, the one at 2000 is shown.
                    if (l != null && (best == null || l.getTime() > best.getTime())) {
                        best = l;
                    }
                } catch (SecurityException ignored) {
                }
            }
        }
        final Location fix = best;
        // The result goes through the main-thread handler, so the view is touched on the UI
        // thread. stopLocation can also drop the result before it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (fix == null) {
                    view.showLocationError("no location");
                    return;
                }
                PosInfo info = new PosInfo();
                info.lat = fix.getLatitude();
                info.lng = fix.getLongitude();
                view.showLocation(info);
            }
        });
    }

    /** The place last shown, as "city·name", or null. */
    public String getLocationStr() {
        return locationStr;
    }

    /** Drops the chosen place. */
    public void clear() {
        locationStr = null;
        view.showLocation(null);
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void observeLocationProvidersChanged() {
        // A second call registers nothing, so one unobserve is enough to remove the receiver.
        if (providersReceiver != null) {
            return;
        }
        providersReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Only the GPS provider's state is reported, whichever provider changed.
                view.onGpsStateChange(lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER));
            }
        };
        context.registerReceiver(providersReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
    }

    public void unobserLocationProviderChange() {
        if (providersReceiver != null) {
            context.unregisterReceiver(providersReceiver);
            providersReceiver = null;
        }
    }

    public void release() {
        stopLocation();
        unobserLocationProviderChange();
    }

    public interface LocationResultView {
        void showLocation(PosInfo posInfo);

        void showLocationError(String msg);

        void onGpsStateChange(boolean isEnabled);
    }
}
