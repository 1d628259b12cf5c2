/*
 * Holds the app lock state through PrefsUtil using the application context. That state covers
 * whether the lock is enabled (persisted), whether it is locked now (in memory), the password
 * digest, the forgot-password start time and the forgot-prompt show count. getInstance gives the
 * one shared instance, and setLocked tells registered listeners when the locked state changes.
 * markPaused records when the app was left while unlocked, and shouldRequireUnlock locks once more
 * than LOCK_TIMEOUT_MS has passed since then. A forgot request stores a timestamp, and a logout
 * after the 10-minute wait turns the lock off.
 */
package com.obdedex.com.myevents.setting.lock;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;

import java.util.HashSet;
import java.util.Set;

public class LockManager {
    public static final String LOCK_STATUS_KEY = "LOCK_STATUS";
    public static final String LOCK_PASSWORD_KEY = "LOCK_PASSWORD";
    protected static final String SHOW_COUNT_KEY = "Lock_Password_show_count";
    /**
     * 1000 * 60 * 15 = 900000 ms.
     */
    public static final int LOCK_TIMEOUT_MS = 1000 * 60 * 15;
    public static final String TAG = "LockManager";
    public static final String FORGOT_TIME_KEY = "PASSWORD_FORGOT_TIME";
    private static LockManager instance;
    private Context context;

    private boolean locked;
    private Set<LockStateListener> listeners = new HashSet<>();
    /**
     * 是否可以显示忘记密码的提示
     */
    private boolean allowForgotPrompt;
    /**
     * 忘记密码后的等待时长（10分钟）
     */
    private final int forgotWaitMs = 1000 * 60 * 10;
    /**
     * 用于计算锁屏时长的时间记录，如果切换页面时，记录时间，在锁屏状态展示时，计算时间，如果超过15分钟，启动锁屏
     */
    public static long lastPauseTime;

    public LockManager() {

    }

    public void saveLockStatus(boolean enabled) {
        // The status is persisted first because setLocked reads it. Writing true lets setLocked
        // lock and notify. Writing false makes it only clear the flag, without notifying.
        PrefsUtil.putBooleanPref(context, LOCK_STATUS_KEY, enabled);
        setLocked(enabled);
    }

    public boolean isLockEnabled() {
        return PrefsUtil.getBooleanPref(context, LOCK_STATUS_KEY, false);
    }

    public static LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager();
            // The application context from the first caller serves all later pref access.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }

    public void savePassword(String password) {
        // The password is stored as its MD5 digest; checkPassword compares digests, not plain
        // text.
        PrefsUtil.putStringPref(context, LOCK_PASSWORD_KEY, CryptoUtil.md5(password));
    }

    public boolean checkPassword(String password) {
        String savedPsw = PrefsUtil.getStringPref(context, LOCK_PASSWORD_KEY, "");
        return TextUtils.equals(CryptoUtil.md5(password), savedPsw);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        // While the lock is disabled, the state is forced to unlocked and no listener is told.
        if(!isLockEnabled()){
            this.locked = false;
            return;
        }
        // When the state is unchanged, nothing is logged, nobody is notified and lastPauseTime is
        // untouched.
        if (this.locked == locked) {
            return;
        }
        LogHelper.Logger.info(TAG, "setLock:" + locked);

        // Any real change resets the pause time, which shouldRequireUnlock then measures from 0.
        lastPauseTime = 0;
        this.locked = locked;
        if (listeners != null) {
            for (LockStateListener l : listeners) {
                l.onLockChanged(this.locked);
            }
        }

        // Unlocking sets the forgot time to 0, which ends a pending forgot wait and lets
        // recordForgotTime start a new one.
        if (!this.locked) {
            PrefsUtil.putLongPref(this.context, FORGOT_TIME_KEY, 0L);
        }
    }

    public void addLockListener(LockStateListener l) {
        listeners.add(l);
    }

    public void removeLockListener(LockStateListener l) {
        listeners.remove(l);
    }


    /**
     * 更新密码提示语展示次数
     */
    public void updateShowCount() {
        // With the lock enabled, this only sets the in-memory locked flag, with no listener call,
        // and leaves the count alone.
        if (isLockEnabled()) {
            locked = true;
            return;
        }

        // The count is persisted only while under 4. A stored 2 becomes 3, the prompt is allowed
        // and 3 is saved. A stored 3 becomes 4, the prompt is blocked and nothing is saved, so
        // every later call also reaches 4.
        int c = PrefsUtil.getIntPref(context, SHOW_COUNT_KEY, 0);
        c++;
        if (c >= 4) {
            allowForgotPrompt = false;
        } else {
            allowForgotPrompt = true;
            PrefsUtil.putIntPref(context, SHOW_COUNT_KEY, c);
        }
    }

    public static void markPaused(Context context) {
        LockManager lm = LockManager.getInstance(context);
        // The pause is recorded only when the lock is enabled and the app is unlocked.
        // elapsedRealtime is not affected by changes to the wall clock.
        if (lm.isLockEnabled() && !lm.isLocked()) {
            lastPauseTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * 检查是否需要锁屏
     */
    public static boolean shouldRequireUnlock(Context context) {
        LockManager lm = LockManager.getInstance(context);
        if (!lm.isLockEnabled()) {
            return false;
        }
        // 15分钟自动锁屏
        boolean b = SystemClock.elapsedRealtime() - lastPauseTime > LOCK_TIMEOUT_MS;
        // A lastPauseTime of 0 (never marked, or reset by setLocked) compares against the full
        // uptime: an uptime of 20 minutes gives 1200000 > 900000, so the app locks.
        if (b) {
            lm.setLocked(b);
        }
        LogHelper.Logger.info(TAG, "checkLock: " + b);
        return b;
    }

    public boolean isForgotPromptAllowed() {
        return allowForgotPrompt;
    }

    public void blockForgotPrompt() {
        allowForgotPrompt = false;
        // 5 is already at or above the limit of 4 in updateShowCount, so the prompt stays blocked
        // there too.
        PrefsUtil.putIntPref(this.context, SHOW_COUNT_KEY, 5);
    }

    public void recordForgotTime() {
        long time = PrefsUtil.getLongPref(context, FORGOT_TIME_KEY, 0);
        // Only the first forgot request sets the time; later requests keep the original start
        // until an unlock or logout clears it.
        if (time == 0) {
            PrefsUtil.putLongPref(context, FORGOT_TIME_KEY, System.currentTimeMillis());
        }
    }

    public boolean isForgotTimeExpired() {
        long time = PrefsUtil.getLongPref(context, FORGOT_TIME_KEY, 0);
        // 0 means no forgot request is pending, which never counts as expired.
        return time > 0 && System.currentTimeMillis() - time > forgotWaitMs;
    }

    public long getForgotTime() {
        return PrefsUtil.getLongPref(this.context, FORGOT_TIME_KEY, 0);
    }

    /**
     * 登出时，如果忘记密码已超过10分钟，关闭密码锁
     */
    public void onLogout() {
        long time = PrefsUtil.getLongPref(context, FORGOT_TIME_KEY, 0);

        LogHelper.Logger.info("LockManager", "onLogout:" + time);

        // This is the same test as isForgotTimeExpired. The lock is disabled first, then the key
        // is removed, so the next forgot request starts fresh.
        if (time > 0 && System.currentTimeMillis() - time > forgotWaitMs) {
            saveLockStatus(false);
            PrefsUtil.removePref(context, FORGOT_TIME_KEY);
        }
    }

    public int getForgotWaitMs() {
        return forgotWaitMs;
    }

    // The names the settings screens call: the lock-setting red dot is the forgot-password prompt.
    public boolean hasRedDot() {
        return isForgotPromptAllowed();
    }

    public boolean isShowRedDot() {
        return isForgotPromptAllowed();
    }

    public void clearRedDot() {
        blockForgotPrompt();
    }

    public void hideRedDot() {
        blockForgotPrompt();
    }

    /** Called on logout. */
    public void reset() {
        onLogout();
    }


    public interface LockStateListener {
        void onLockChanged(boolean locked);
    }
}
