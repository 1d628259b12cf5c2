/*
 * Shows a centered dialog with a ProgressBar drawn by CircleProgressDrawable and an optional line
 * of text, and touches outside it do not cancel it. setMessage, setMessageRes and setProgress can
 * be called from any thread: off the main thread they repost themselves to the message view's
 * queue. showDelayed posts a task that is skipped if dismiss runs first or the owning activity is
 * finishing, and dismiss also removes that pending task. show starts the bar in indeterminate mode
 * and clears the message, so any text must be set after show.
 */
package com.obdedex.com.common.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.drawable.CircleProgressDrawable;
import com.tencent.bugly.crashreport.CrashReport;

public class ProgressDialog extends BaseDialog {
    private TextView messageView;
    private String message;
    private final ProgressBar progressBar;
    private boolean dismissed;

    /**
     * Deferred show used by showDelayed. It does nothing if dismiss ran during the delay or if the
     * owner activity, or the context when that is an activity, is finishing. Any exception thrown
     * by show is swallowed.
     */
    private final Runnable showTask = new Runnable() {
        @Override
        public void run() {
            if (dismissed) {
                return;
            }

            Activity activity = getOwnerActivity();
            if (activity == null && getContext() instanceof Activity) {
                activity = (Activity) getContext();
            }
            if (activity != null && activity.isFinishing()) {
                return;
            }

            try {
                show();
            } catch (Throwable throwable) {
            }
        }
    };

    public ProgressDialog(Context context, int style) {
        super(context, style);
        setContentView(R.layout.view_progress);

        getWindow().setGravity(Gravity.CENTER);

        messageView = (TextView) findViewById(R.id.text);
        setMessage(null);

        progressBar = (ProgressBar) findViewById(R.id.progress);

        final CircleProgressDrawable drawable = new CircleProgressDrawable(context);
        progressBar.setProgressDrawable(drawable);

        setCanceledOnTouchOutside(false);

        // An empty string, like null, hides the text view until a real message is set.
        setMessage("");
    }

    public ProgressDialog(Context context) {
        this(context, R.style.dialog);
    }

    public void setMessage(String message) {
        this.message = message;

        // The field is written before the repost, and the posted call reads the field when it
        // runs, so the message shown is the latest one set before the post executes.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    setMessage(ProgressDialog.this.message);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(message) && messageView != null) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    public void setMessageRes(@StringRes final int resId) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    setMessageRes(resId);
                }
            });
            return;
        }

        if (resId == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(resId);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
            // The flag is cleared again so that a later showDelayed task is not blocked by an
            // earlier dismiss.
            dismissed = false;
            progressBar.setIndeterminate(true);
            setMessage(null);
        } catch (Throwable e) {
            // Any failure while showing is reported to the crash reporter and is not rethrown.
            CrashReport.postCatchedException(e);
        }
    }

    /**
     *
     * @param delay 显示前延迟多少毫秒
     */
    public void showDelayed(long delay) {
        dismissed = false;
        messageView.postDelayed(showTask, delay);
    }

    @Override
    public void dismiss() {
        dismissed = true;
        messageView.removeCallbacks(showTask);
        super.dismiss();
    }

    public void setProgress(@IntRange(from = -1, to = 100) final int progress) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            messageView.post(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress);
                }
            });
            return;
        }
        // A negative value, which the annotation allows down to -1, switches back to indeterminate
        // mode. Values from 0 to 100 turn indeterminate mode off and become the bar's progress.
        if (progress < 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }
}
