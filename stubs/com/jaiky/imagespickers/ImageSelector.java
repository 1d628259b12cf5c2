package com.jaiky.imagespickers;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the jaiky image picker's entry point (not served on Maven Central).
 */
public class ImageSelector {
    public static void open(Activity activity, ImageConfig config) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(ImageSelectorActivity.EXTRA_CONFIG, config);
        activity.startActivityForResult(intent, config.requestCode);
    }
}
