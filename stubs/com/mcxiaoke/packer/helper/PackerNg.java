package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.util.zip.ZipFile;

/**
 * Stand-in for packer-ng (not served): the market (channel) is the comment written into the APK's
 * zip directory; an APK without one, or that can't be read, gives the default.
 */
public class PackerNg {
    public static String getMarket(Context context, String defaultValue) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String market = apk.getComment();
            return market == null || market.trim().isEmpty() ? defaultValue : market.trim();
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
