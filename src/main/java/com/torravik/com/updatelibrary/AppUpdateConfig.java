/*
 * Holds the process-wide update config URL and channel that UpdateHelper reads when fetching and
 * parsing update data.
 */
package com.torravik.com.updatelibrary;

public abstract class AppUpdateConfig {

    public static String sConfigUrl;
    public static String sChannel;

    public static void init(String configUrl, String channel) {
        sConfigUrl = configUrl;
        sChannel = channel;
    }
}
