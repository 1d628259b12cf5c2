/*
 * Shows a static screen whose done button, back button and any other finish() call all open
 * AccountActivity through startClearTop before this screen closes.
 */
package com.obdedex.com.artist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.account.AccountActivity;
import com.obdedex.com.common.BaseActivity2;

public class ArtistAuthenticatingActivity extends BaseActivity2 implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artist_authenticating);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    /**
     * Adds no FLAG_ACTIVITY_NEW_TASK, so a non-Activity context cannot start this screen.
     */
    public static void start(Context context){
        Intent intent = new Intent(context, ArtistAuthenticatingActivity.class);
        context.startActivity(intent);
    }
    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_done){
            finish();
        }
    }

    @Override
    public void finish() {
        AccountActivity.startClearTop(this);
        super.finish();
    }
}
