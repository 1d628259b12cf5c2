/*
 * Unlock prompt: the user types the four-digit password on a custom keyboard or taps forgot. A
 * correct entry unlocks through LockManager and runs the onVerified callback. A wrong entry shows
 * an error and clears the keyboard after 300 ms. Forgot records the forgot time, opens the reset
 * web page and runs onForgot. When a user is logged in, the header shows their avatar and
 * nickname.
 */
package com.obdedex.com.myevents.setting.lock;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.common.widget.PasswordInputView;
import com.obdedex.com.common.widget.PasswordKeyboard;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class PasswordDialogFragment extends FullScreenDialogFragment implements View.OnClickListener {

    /** The reset page's path on the app's web server. */
    protected static final String RESET_URL = "resetpwd?";

    PasswordKeyboard keyboard;
    PasswordInputView inputView;
    private View passwordBox;

    /**
     * Set by the host; when null, the step is skipped.
     */
    private Runnable onVerified;
    private Runnable onForgot;

    private final PasswordKeyboard.OnPasswordChangeListener keyboardListener = new PasswordKeyboard.OnPasswordChangeListener() {
        @Override
        public void onPasswordChanged(String password) {
            LogHelper.Logger.debug("LockDialogFragment", "onPasswordChange");
            onPasswordEntered(password);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is DialogFragment.STYLE_NORMAL, paired with the no-animation theme; the fade is
        // applied to the window in onCreateDialog.
        setStyle(0, R.style.dialog_noAnimation);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pwd_dialog, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.fadeAnimation);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        v.findViewById(R.id.btn_forget).setOnClickListener(this);


        passwordBox = v.findViewById(R.id.password_input_box);
        inputView = (PasswordInputView) v.findViewById(R.id.password_input);
        keyboard = (PasswordKeyboard) v.findViewById(R.id.keyboard);
        keyboard.setOnPasswordChangeListener(keyboardListener);


        // Without a session or a user, the header keeps its layout defaults.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return;
        }

        ImageView userIcon = (ImageView) v.findViewById(R.id.image_user_head);
        ImageLoaderFactory.get(getContext()).loadImage(user.getThumb(), userIcon);
        TextView userName = (TextView) v.findViewById(R.id.text_user_name);
        userName.setText(user.getNickname());
    }

    private void onPasswordEntered(String password) {
        inputView.setPassword(password);
        // A partial entry only updates the input view; only four digits trigger a check.
        if (TextUtils.isEmpty(password) || password.length() != 4) {
            return;
        }
        LockManager lockManager = LockManager.getInstance(getContext());
        if (lockManager.checkPassword(password)) {
            // setLocked(false) notifies lock listeners when the lock is enabled and the app was
            // locked, and clears the forgot time; onVerified runs after that.
            lockManager.setLocked(false);
            if (onVerified != null) {
                onVerified.run();
            }
        } else {
            inputView.setErrorTipText(getString(R.string.text_pwd_input_error));
            inputView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyboard.clear();
                }
            }, 300L);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_forget:
                // The forgot time is recorded before the page opens, so
                // ForgotPassowrdActivity.onCreate reads it. On a first tap, the page's remaining
                // wait is the full 10 minutes.
                LockManager.getInstance(getContext()).recordForgotTime();
                ForgotPassowrdActivity.startForgotPassword(getContext());
                if (onForgot != null) {
                    onForgot.run();
                }
                break;
            case R.id.btn_close:
                cancel();
                break;
            default:
                break;
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
    }

    public void setOnVerifiedListener(Runnable task) {
        this.onVerified = task;
    }

    public void setOnForgotListener(Runnable task) {
        this.onForgot = task;
    }

}
