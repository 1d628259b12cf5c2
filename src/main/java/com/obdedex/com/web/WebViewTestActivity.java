/*
 * Debug screen that builds a plain frame container in code and adds the web page fragment for the
 * "newworld" route into it.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

/** Debug screen (developer menu): the in-app web page fragment on a screen of its own. */
public class WebViewTestActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, WebViewTestActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The id gives the fragment transaction a container to target.
        container.setId(android.R.id.custom);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.custom, WebViewFragment.newInstance(WebHelper.buildUrl("newworld")))
                    .commit();
        }
    }
}
