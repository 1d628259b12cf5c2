/*
 * Inflates the account-removal layout and makes its back icon finish the activity, returning to
 * whatever screen started it.
 */
package com.obdedex.com;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import android.support.v7.app.AppCompatActivity;

public class RemoveAccountActivity extends AppCompatActivity {

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remove_account);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is set first, so a caller that started this for a result receives the
                // cancelled default.
                finish();
            }
        });
    }
}
