/*
 * Shows short on-screen messages. Every public form funnels into makeText, which falls back to the
 * application context when none is given and drops the call when there is still no context or no
 * text. Resource forms resolve their string first through text(). Some forms append a numeric code
 * through withCode. On the main thread the toast is shown and returned. From any other thread it
 * is posted through sMain and the caller gets null, so callers must not rely on the returned
 * toast.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obdedex.com.AppState;

/**
 * Short messages on screen. A null context falls back to the application context; a call from
 * another thread is posted to the main thread. The several names are the forms the callers use.
 */
public class ToastUtil {
    /**
     * Bound to the main looper when the class loads, so posts from any worker thread run on the UI
     * thread.
     */
    private static final Handler sMain = new Handler(Looper.getMainLooper());

    public static Toast show(Context context, CharSequence msg) { return makeText(context, msg, Toast.LENGTH_SHORT); }
    /**
     * text() returns null when there is no context, and makeText then shows nothing.
     */
    public static void show(Context context, int resId) { makeText(context, text(context, resId), Toast.LENGTH_SHORT); }
    public static void show(Context context, int resId, int duration) { makeText(context, text(context, resId), duration); }
    /**
     * A code of 0 leaves the message as it is; any other code is appended in brackets (see
     * withCode).
     */
    public static void show(Context context, CharSequence msg, int code) { makeText(context, withCode(msg, code), Toast.LENGTH_SHORT); }

    public static Toast toast(Context context, CharSequence msg) { return show(context, msg); }
    public static void toast(Context context, int resId) { show(context, resId); }
    public static Toast showToast(Context context, CharSequence msg) { return show(context, msg); }
    public static Toast showToast(Context context, int resId) { return makeText(context, text(context, resId), Toast.LENGTH_SHORT); }
    public static void showToast(Context context, int resId, int duration) { show(context, resId, duration); }
    public static void showToast(Context context, CharSequence msg, int code) { show(context, msg, code); }
    public static Toast showText(Context context, CharSequence msg) { return show(context, msg); }
    public static void showText(Context context, CharSequence msg, int code) { show(context, msg, code); }
    public static void showTextRes(Context context, int resId) { show(context, resId); }
    public static Toast makeToast(Context context, CharSequence msg) { return show(context, msg); }
    public static Toast showMessage(Context context, CharSequence msg) { return show(context, msg); }
    public static void showMessage(Context context, int resId) { show(context, resId); }
    public static void showMessage(Context context, CharSequence msg, int code) { show(context, msg, code); }
    public static void showMessageRes(Context context, int resId) { show(context, resId); }
    public static void showRes(Context context, int resId) { show(context, resId); }
    public static void showResource(Context context, int resId) { show(context, resId); }
    public static void showResource(Context context, int resId, int duration) { show(context, resId, duration); }
    public static void showResToast(Context context, int resId, int duration) { show(context, resId, duration); }
    public static Toast showNotice(Context context, CharSequence msg) { return show(context, msg); }
    public static Toast showPrompt(Context context, CharSequence msg) { return show(context, msg); }
    public static Toast showSuccess(Context context, CharSequence msg) { return show(context, msg); }
    /**
     * Same path as show, but with the long duration and no returned toast.
     */
    public static void showLong(Context context, CharSequence msg) { makeText(context, msg, Toast.LENGTH_LONG); }
    public static void showLong(Context context, int resId) { makeText(context, text(context, resId), Toast.LENGTH_LONG); }

    public static Toast showError(Context context, CharSequence msg) { return show(context, msg); }
    public static void showError(Context context, CharSequence msg, int code) { show(context, msg, code); }
    /**
     * The resource is resolved first, then the code is appended, and the result goes out at the
     * short duration.
     */
    public static void showError(Context context, int resId, int code) { show(context, withCode(text(context, resId), code)); }
    public static void showErrorRes(Context context, int resId, int duration) { show(context, resId, duration); }
    public static Toast showErrorText(Context context, CharSequence msg) { return show(context, msg); }
    public static void showErrorToast(Context context, CharSequence msg, int code) { show(context, msg, code); }
    public static Toast toastError(Context context, CharSequence msg) { return show(context, msg); }
    public static void toastError(Context context, CharSequence msg, int code) { show(context, msg, code); }
    public static void toastError(Context context, int resId, int code) { showError(context, resId, code); }

    /** Shown only in debug builds. */
    public static void debug(Context context, CharSequence msg) {
        // Outside debug builds nothing is shown.
        if (LogHelper.isDebug()) show(context, msg);
    }
    public static void toastDebug(Context context, CharSequence msg) { debug(context, msg); }

    private static CharSequence withCode(CharSequence msg, int code) {
        // For example, "Failed" with code 404 gives "Failed(404)", while code 0 returns msg
        // unchanged.
        return code == 0 ? msg : msg + "(" + code + ")";
    }

    private static CharSequence text(Context context, int resId) {
        Context c = context != null ? context : AppState.getContext();
        return c == null ? null : c.getText(resId);
    }

    /** The toast shown, or null when there is no context or it is posted from another thread. */
    private static Toast makeText(Context context, final CharSequence msg, final int duration) {
        final Context c = context != null ? context : AppState.getContext();
        if (c == null || msg == null) return null;
        // Compares the caller's looper with the main one; a thread with no looper gets null from
        // myLooper and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast toast = Toast.makeText(c, msg, duration);
            toast.show();
            return toast;
        } else {
            sMain.post(new Runnable() {
                // The posted runnable captures the resolved context, so a null context passed by
                // the caller stays resolved to the app context even after a delay.
                @Override public void run() { Toast.makeText(c, msg, duration).show(); }
            });
            return null;
        }
    }
}
