/*
 * Full-screen dialog that wraps a MobileLoginView. On a successful login it shows a toast, runs
 * and clears the one-shot result callback, and dismisses itself. The static showLoginDialog keeps
 * at most one dialog in currentDialog: it returns null when the user is already logged in,
 * dismisses any earlier dialog, and runs the given Runnable after login only if the session then
 * reports a logged-in user. show and dismiss bracket the page's analytics.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.BaseDialog;
import com.obdedex.com.login.MobileLoginView;
import com.obdedex.com.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginDialog extends BaseDialog {

	/**
	 * The dialog opened through showLoginDialog. It is cleared on dismiss, by the dismiss
	 * listener, and when show throws.
	 */
	private static LoginDialog currentDialog;

	private final MobileLoginView loginView;
    private LoginResultListener resultCallback;

    public LoginDialog(Context context) {
		super(context, R.style.dialog);

		loginView = new MobileLoginView(context);
        setContentView(loginView);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		loginView.setOnCloseListener(new MobileLoginView.CloseListener() {
			@Override
			public void onCloseClicked() {
				LoginDialog.this.cancel();
			}
		});
		loginView.setOnGetLoginByThirdListener(loginListener);
	}

    /**
     * Shows nothing while the session is logged in.
     */
    public void showIfNotLoggedIn(){
        if (!ApiManager.getUserSession().isLoggedIn()) {
            show();
        }
    }

    public LoginResultListener getCallback(){
        return resultCallback;
    }

    public void setCallback(LoginResultListener callback){
        resultCallback = callback;
    }

	MobileLoginView.ThirdLoginListener loginListener = new MobileLoginView.ThirdLoginListener() {
		@Override
		public void onLoginSucceeded() {
            ToastUtil.showToast(null, "登录成功");

            if(resultCallback != null){
                resultCallback.onLoginResult(null);
                // Cleared after one call, so a second success event does not run it again.
                resultCallback = null;
            }
            LoginDialog.this.dismiss();
		}

		@Override
		public void onLoginFailed() {
		}
	};

    /**
     * Falls back to the context when no owner activity is set, and returns without starting
     * anything when neither is an Activity.
     */
    private void openSetGender(UserModel user){
        Intent intent = new Intent(getContext(), SetGenderActivity.class);
        Activity activity = getOwnerActivity();
        if(activity == null && getContext() instanceof Activity){
            activity = (Activity) getContext();
        }
        if(activity == null){
            return;
        }
        activity.startActivityForResult(intent, 11);
    }

    @Override
    public void show() {
        // Any exception from showing, such as a window that is gone, is swallowed and the static
        // reference is dropped.
        try{
            super.show();
            MobclickAgent.onPageStart("登录");
        }catch (Exception e){
            currentDialog = null;
        }
    }

    @Override
    public void dismiss() {
        MobclickAgent.onPageEnd("登录");
        super.dismiss();
        currentDialog = null;
    }

    public static LoginDialog showLoginDialog(Activity activity, final Runnable runnable){
        if (ApiManager.getUserSession().isLoggedIn()) {
            return  null;
        }

        // An earlier dialog is dismissed before the new one replaces it.
        if(currentDialog != null){
            currentDialog.dismiss();
            currentDialog = null;
        }

        LoginDialog dialog = new LoginDialog(activity);
        currentDialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                currentDialog = null;
            }
        });

        dialog.setOwnerActivity(activity);
        dialog.setCallback(new LoginResultListener() {
            @Override
            public void onLoginResult(String result) {
                // The result argument is ignored; the login state is checked again before the
                // Runnable runs.
                if(runnable != null && ApiManager.getUserSession().isLoggedIn()){
                    runnable.run();
                }
            }
        });
        dialog.show();
        return dialog;
    }

    public interface LoginResultListener{
        void onLoginResult(String loginType);
    }
}
