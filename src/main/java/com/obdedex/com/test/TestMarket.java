/*
 * Activity that only inflates the activity_test_market layout when created and holds no state of
 * its own.
 */
package com.obdedex.com.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdedex.com.R;

public class TestMarket extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_market);
    }
}
