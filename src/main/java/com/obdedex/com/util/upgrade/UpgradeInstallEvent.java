/*
 * EventBus message with a downloaded APK's path, or null when no download was started.
 */
package com.obdedex.com.util.upgrade;

public class UpgradeInstallEvent {
    public final String path;

    public UpgradeInstallEvent(String path) {
        this.path = path;
    }
}
