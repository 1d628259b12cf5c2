/*
 * Runs the four-digit lock password flows on a custom keyboard: setting a password and confirming
 * it with a second entry, checking the old password before a change, and checking it before
 * turning the lock off. The host picks the flow with setMode. Each keyboard change is echoed to
 * the input view, and only a complete four-digit entry is acted on, according to the current mode.
 * Mode switches, keyboard clears and closing are posted with a delay on the input view, so the
 * last entry and any error text stay on screen for that time. Results are written through the
 * shared LockManager.
 */
package com.obdedex.com.myevents.setting.lock;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.common.widget.PasswordInputView;
import com.obdedex.com.common.widget.PasswordKeyboard;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.ToastUtil;

public class LockDialogFragment extends FullScreenDialogFragment {
    /**
     * SET takes the first entry, CONFIRM compares a second entry with it, VERIFY checks the stored
     * password and then moves to SET, and CLOSE checks it and turns the lock off.
     */
    public static final int MODE_SET = 1;
    public static final int MODE_CONFIRM = 2;
    public static final int MODE_VERIFY = 3;
    public static final int MODE_CLOSE = 4;
    /**
     * Delay in ms before clearing the keyboard or switching mode after a complete entry.
     */
    public static final int DELAY_MS_SHORT = 400;
    PasswordKeyboard keyboard;
    PasswordInputView inputView;

    /**
     * 0 matches no case in onPasswordEntered, so entries do nothing until setMode is called.
     */
    private int mode = 0;
    /**
     * Holds the SET entry until the CONFIRM entry is compared with it; the next SET entry replaces
     * it.
     */
    private String firstInput;
    private String savedPassword;
    private LockManager lockManager;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getActivity()).inflate(R.layout.view_dialog_set_psw, container, false);
    }

    public static LockDialogFragment newInstance() {
        return new LockDialogFragment();
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        keyboard = (PasswordKeyboard) v.findViewById(R.id.keyboard);
        keyboard.setOnPasswordChangeListener(keyboardListener);
        inputView = (PasswordInputView) v.findViewById(R.id.password_input);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        lockManager = LockManager.getInstance(getContext());
        super.onCreate(savedInstanceState);
    }

    private final PasswordKeyboard.OnPasswordChangeListener keyboardListener = new PasswordKeyboard.OnPasswordChangeListener() {
        @Override
        public void onPasswordChanged(String password) {
            LogHelper.Logger.debug("LockDialogFragment", "onPasswordChange");
            onPasswordEntered(password);
        }
    };

    private void onPasswordEntered(String password) {
        Context context = getContext();
        // A detached fragment has no context, and getString below would need one.
        if (context == null) {
            return;
        }
        inputView.setPassword(password);
        // A partial entry only updates the input view; for example, "12" shows two digits and
        // stops here.
        if (TextUtils.isEmpty(password) || password.length() != 4) {
            return;
        }
        switch (mode) {
            case MODE_SET:
                // The switch to CONFIRM waits DELAY_MS_SHORT, then clears the keyboard so the
                // second entry starts empty.
                firstInput = password;
                postDelayedTask(new Runnable() {
                    @Override
                    public void run() {
                        setMode(MODE_CONFIRM);
                        inputView.setTipText(getString(R.string.text_pwd_input_again));
                        keyboard.clear();
                    }
                }, DELAY_MS_SHORT);
                break;
            case MODE_CONFIRM:
                // On a match, saveLockStatus(true) also marks the app locked and notifies
                // listeners, and savePassword stores the password as its MD5 digest. The host
                // activity then closes.
                if (TextUtils.equals(firstInput, password)) {
                    savedPassword = firstInput;
                    lockManager.saveLockStatus(true);
                    lockManager.savePassword(savedPassword);

                    ToastUtil.showToast(context, getString(R.string.text_pwd_set_success));
                    postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, DELAY_MS_SHORT);
                } else {
                    // 验证失败，返回设置
                    showError(getString(R.string.text_pwd_input_different));
                    // After a mismatch, the error stays for 1000 ms, then the flow starts over at
                    // SET.
                    postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            keyboard.clear();
                            setMode(MODE_SET);
                        }
                    }, 1000);
                }
                break;
            case MODE_VERIFY:
                // A correct old password leads into SET, so changing the password reuses the
                // set-and-confirm path.
                if (lockManager.checkPassword(password)) {
                    keyboard.clear();
                    setMode(MODE_SET);
                } else {
                    showError(getString(R.string.text_pwd_input_error));
                    postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                            keyboard.clear();
                        }
                    }, DELAY_MS_SHORT);
                }
                break;
            case MODE_CLOSE:
                // The status is written as disabled before setLocked runs, so setLocked only
                // clears the locked flag and notifies no listeners. The stored password digest
                // stays in prefs.
                if (lockManager.checkPassword(password)) {
                    lockManager.saveLockStatus(false);
                    inputView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }, 1000L);
                } else {
                    showError(getString(R.string.text_pwd_input_error));
                    postDelayedTask(new Runnable() {
                        @Override
                        public void run() {
                           keyboard.clear();
                        }
                    }, DELAY_MS_SHORT);
                }
                break;
        }
    }


    private void showError(String error) {
        inputView.setErrorTipText(error);
    }

    /**
     * Only VERIFY, SET and CLOSE change the tip; the CONFIRM tip is set by the SET branch of
     * onPasswordEntered. Without a context, the call returns early and the old mode stays.
     */
    public void setMode(int mode) {
        if (getContext() == null) {
            return;
        }
        this.mode = mode;
        if (MODE_VERIFY == this.mode) {
            inputView.setTipText(getString(R.string.text_pwd_input_origin));
        } else if (MODE_SET == this.mode) {
            inputView.setTipText(getString(R.string.text_pwd_input_set1));
        } else if (MODE_CLOSE == this.mode) {
            inputView.setTipText(getString(R.string.text_pwd_input_origin));
        }
    }

    /**
     * Tasks run through the input view, so it must already be bound in onViewCreated.
     */
    private void postDelayedTask(Runnable r, int delay) {
        inputView.postDelayed(r, delay);
    }


}
