/*
 * Hosts LockDialogFragment and picks its flow from the "mode" intent extra, which one of three
 * static starters sets for setting, closing or changing the password. initViews finds the fragment
 * declared in the layout, sets a matching title, then passes the mode to the fragment. The
 * fragment finishes this activity when its flow completes.
 */
package com.obdedex.com.myevents.setting.lock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

public class PasswordSettingActivity extends BaseActivity2 {
    private TextView titleView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_setting);


        titleView = (TextView) findViewById(R.id.title);
        initViews();
    }

    private void initViews() {
        // The fragment is looked up after setContentView, which creates the fragment declared in
        // the layout.
        LockDialogFragment f = (LockDialogFragment) getSupportFragmentManager().findFragmentById(R.id.frag_lock_setting);
        // Without the extra, mode is 0: the title stays as laid out and the fragment ignores every
        // entry.
        int mode = getIntent().getIntExtra("mode", 0);
        if (mode == LockDialogFragment.MODE_SET) {
            titleView.setText(R.string.text_pwd_set_password);
        } else if (mode == LockDialogFragment.MODE_CLOSE) {
            titleView.setText(R.string.text_pwd_close_password);
        } else if (mode == LockDialogFragment.MODE_VERIFY) {
            // Changing starts in VERIFY, because the old password is checked before the new one is
            // set.
            titleView.setText(R.string.text_pwd_change_password);
        }
        f.setMode(mode);
    }


    public static void startSetPassword(Context context) {
        Intent intent = new Intent(context, PasswordSettingActivity.class);
        intent.putExtra("mode", LockDialogFragment.MODE_SET);
        context.startActivity(intent);
    }

    public static void startClosePassword(Context context) {
        Intent intent = new Intent(context, PasswordSettingActivity.class);
        intent.putExtra("mode", LockDialogFragment.MODE_CLOSE);
        context.startActivity(intent);
    }

    public static void startChangePassword(Context context) {
        Intent intent = new Intent(context, PasswordSettingActivity.class);
        intent.putExtra("mode", LockDialogFragment.MODE_VERIFY);
        context.startActivity(intent);
    }

    @Override
    public void setTitle(CharSequence title) {
        // An empty title leaves the custom title view unchanged but is still passed to the base
        // implementation.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        super.setTitle(title);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }
}
