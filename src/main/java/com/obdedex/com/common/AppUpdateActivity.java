package com.obdedex.com.common;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdedex.com.R;

public class AppUpdateActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_update);

    }
}
