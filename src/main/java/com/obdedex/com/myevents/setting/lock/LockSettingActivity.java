/*
 * Settings screen for the app lock, with a switch that starts the set or close password flow and a
 * row that starts the change flow. On entry it shows a login dialog and finishes if that dialog is
 * cancelled. It also persists the forgot-prompt block. On every resume, the switch and the choice
 * between the change row and the tip are synced with the persisted lock status.
 */
package com.obdedex.com.myevents.setting.lock;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;

public class LockSettingActivity extends BaseActivity2 {
    private CompoundButton openLockSwitch;
    private View modificationRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The success runnable is empty; only cancelling the dialog has an effect, which closes
        // this screen. When null comes back, no cancel handling is attached.
        LoginDialog helper = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
            }
        });
        if (helper != null) {
            helper.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        }

        setContentView(R.layout.activity_lock_setting);

        initViews();

        // Opening this screen persists the forgot-prompt block, so hasRedDot returns false
        // afterwards.
        LockManager.getInstance(getBaseContext()).blockForgotPrompt();

    }

    private void initViews() {
        modificationRow = findViewById(R.id.modification_lock);
        modificationRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatUtil.trackEvent(LockSettingActivity.this, "EVENT_CLIKE_ME_JOURNALSETTING_CHANGEPASSWORD");
                PasswordSettingActivity.startChangePassword(LockSettingActivity.this);
            }
        });

        openLockSwitch = (CompoundButton) findViewById(R.id.open_lock);
        openLockSwitch.setChecked(LockManager.getInstance(this).isLockEnabled());
        openLockSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch has already toggled when the click arrives, so checked means the user
                // is turning the lock on. Nothing is saved here; onResume resets the switch from
                // LockManager if the flow is left unfinished.
                if (openLockSwitch.isChecked()) {
                    StatUtil.trackEvent(LockSettingActivity.this, "EVENT_CLIKE_ME_JOURNALSETTING_TURNONPASSWORD");
                    PasswordSettingActivity.startSetPassword(LockSettingActivity.this);
                } else {
                    StatUtil.trackEvent(LockSettingActivity.this, "EVENT_CLIKE_ME_JOURNALSETTING_TURNOFFPASSWORD");
                    PasswordSettingActivity.startClosePassword(LockSettingActivity.this);
                }
                // Called right after startActivity so the new screen slides in.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

    }


    public void onBackButtonClicked(View v) {
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // This runs on return from PasswordSettingActivity and reflects whatever status that flow
        // left.
        openLockSwitch.setChecked(LockManager.getInstance(this).isLockEnabled());

        if (LockManager.getInstance(this).isLockEnabled()) {
            modificationRow.setVisibility(View.VISIBLE);
            findViewById(R.id.lock_open_tip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lock_open_tip).setVisibility(View.VISIBLE);
            modificationRow.setVisibility(View.GONE);
        }
    }
}
