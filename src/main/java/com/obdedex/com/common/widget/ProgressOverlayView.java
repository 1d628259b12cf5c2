/*
 * Shows a dimmed overlay with a circular progress bar and an optional caption; show() fades it in
 * and hide() fades it out. The loading flag makes repeated show and hide calls no-ops and is the
 * state isLoading reports. setText and setProgress may be called from any thread; off the main
 * thread they repost themselves through textView.post.
 */
package com.obdedex.com.common.widget;

import android.content.Context;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.common.drawable.CircleProgressDrawable;

public class ProgressOverlayView extends FrameLayout {
    private TextView textView;
    private ProgressBar progressBar;
    private boolean loading;
    private String text;

    public ProgressOverlayView(@NonNull Context context) {
        this(context, null, 0);
    }

    public ProgressOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressOverlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.view_progress, this);
        setBackgroundResource(R.color.alpha_dark30);
        // Starts hidden; show() makes it visible.
        setVisibility(GONE);

        textView = (TextView) findViewById(R.id.text);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        progressBar.setProgressDrawable(new CircleProgressDrawable(context));
        // Empty text hides the caption until setText supplies one.
        setText("");
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (loading) {
            return;
        }

        loading = true;

        // Cancelling a running fade-out keeps its end action from hiding the view after this show;
        // alpha then restarts from 0.
        animate().cancel();
        setAlpha(0);
        setVisibility(VISIBLE);
        animate().alpha(1).setDuration(250).start();
    }

    public void hide() {
        if (!loading) {
            return;
        }

        loading = false;
        // Resets to indeterminate so that the next show starts without stale progress.
        progressBar.setIndeterminate(true);
        animate().alpha(0).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
            }
        }).start();
    }

    public void setText(String text) {
        this.text = text;
        // The posted runnable reads the field when it runs, so if several calls arrive before it
        // runs, only the latest text is applied.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    setText(ProgressOverlayView.this.text);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(this.text)) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            textView.setText(this.text);
        }
    }

    public void setProgress(@IntRange(from = -1, to = 100) int progress) {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            textView.post(new Runnable() {
                @Override
                public void run() {
                    setProgress(progress);
                }
            });
            return;
        }

        // Negative values such as -1 switch to indeterminate; 0 to 100 sets a determinate value.
        if (progress < 0) {
            progressBar.setIndeterminate(true);
        } else {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        }
    }
}
