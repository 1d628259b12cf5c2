/*
 * Full-screen lock that stays up until the user enters the password, through the
 * PasswordDialogFragment declared in the layout. A correct password finishes the activity after a
 * short delay. Choosing "forgot" schedules lockCheckRunnable, and onResume runs the same check.
 * Once LockManager reports that the forgot time has expired, the check offers a logout. That
 * logout clears the session and the lock and then shows the login dialog. Pending checks and the
 * dialog are cleared in onDestroy.
 */
package com.obdedex.com.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.myevents.setting.lock.PasswordDialogFragment;
import com.obdedex.com.ui.LoginDialog;

public class AppLockActivity extends BaseActivity2 {

    /**
     * At most one forgot dialog is tracked; each expired check dismisses the previous one before
     * building a new one.
     */
    private CustomDialog forgotDialog;

    public static void launch(Activity context) {
        Intent intent = new Intent(context, AppLockActivity.class);
        context.startActivity(intent);
        // Passing 0, 0 disables the transition animation, so the lock screen appears instantly
        // over the caller.
        context.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_lock);
        FragmentManager fm = getSupportFragmentManager();
        // The cast requires the layout's frag_password fragment to be a PasswordDialogFragment.
        PasswordDialogFragment frangment = (PasswordDialogFragment)fm.findFragmentById(R.id.frag_password);
        frangment.setOnVerifiedListener(new Runnable() {
            @Override
            public void run() {
                // Finishing waits 300 ms after a correct password rather than closing immediately.
                getWindow().getDecorView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 300);
            }
        });
        frangment.setOnForgotListener(new Runnable() {
            @Override
            public void run() {
                // After "forgot", this re-checks once LockManager's wait has passed;
                // checkForgotTimeExpired acts only when the forgot time has expired.
                getWindow().getDecorView().postDelayed(lockCheckRunnable, LockManager.getInstance(AppLockActivity.this).getForgotWaitMs());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the screen closes itself if the lock is no longer active; otherwise it
        // re-runs the forgot-time check, so returning after the wait shows the dialog.
        if(!LockManager.getInstance(this).isLocked()) {
            finish();
            return;
        }
        checkForgotTimeExpired();
    }

    private void checkForgotTimeExpired() {
        if(LockManager.getInstance(this).isForgotTimeExpired()) {
            if(forgotDialog != null) {
                forgotDialog.dismiss();
            }
            forgotDialog = new CustomDialog(this);
            forgotDialog.setTitle(R.string.title_lock_forgot_password);
            forgotDialog.setMessage(R.string.text_login_remove_password).setNeutralButton(R.string.login_again, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The session is logged out first, then LockManager is told, and only then is
                    // the login prompt shown.
                    ApiManager.getUserSession().logout();
                    LockManager.getInstance(AppLockActivity.this).onLogout();

                    showExitDialog();
                }
            }).setPositiveButton(getString(R.string.text_cancel), null);
            forgotDialog.show();
            // Cancels any scheduled check so the delayed runnable does not rebuild the dialog that
            // is now showing.
            getWindow().getDecorView().removeCallbacks(lockCheckRunnable);
        }
    }

    private void showExitDialog() {
        // A successful login finishes this screen; a null return skips the cancel handler.
        LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
        if(dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling login sends the user to the home screen instead of back to the
                    // lock.
                    HomeActivity.launch(AppLockActivity.this);
                    finish();
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        // Back is ignored while the lock screen is shown
    }

    /**
     * A single shared instance, so the removeCallbacks calls can cancel the exact runnable that
     * was posted.
     */
    private final Runnable lockCheckRunnable = new Runnable() {
        @Override
        public void run() {
            checkForgotTimeExpired();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending check so it cannot run, and build a dialog, after the activity is
        // destroyed.
        getWindow().getDecorView().removeCallbacks(lockCheckRunnable);
        if(forgotDialog != null) {
            forgotDialog.dismiss();
        }
    }
}
