/*
 * Shows the login dialog as its own screen and closes this activity when the dialog runs its
 * callback, is cancelled, or is not returned at all.
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ToastUtil;

public class LoginActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoginDialog dialog = LoginDialog.showLoginDialog(this, new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});

		// With no dialog there is nothing to wait on, so the activity closes at once; otherwise a
		// toast explains the prompt.
		if (dialog == null) {
			finish();
		} else {
			ToastUtil.show(this, R.string.msg_login_invalid);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
		}
	}

	public static void launch() {
		Context context = AppState.getInstance().getAppContext();
		Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed because the start uses the application context rather than an
        // activity; CLEAR_TOP drops activities above an existing LoginActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		AppState.getInstance().getAppContext().startActivity(intent);
	}
	
}
