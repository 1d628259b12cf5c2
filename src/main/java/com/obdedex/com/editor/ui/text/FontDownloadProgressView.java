package com.obdedex.com.editor.ui.text;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows the download of fonts: which of how many is loading, its percentage, then done or failed.
 */
public class FontDownloadProgressView extends LinearLayout {

    private final ProgressBar bar;
    private final TextView label;
    private int index;
    private int total;
    private boolean dismissing;
    private Runnable dismissAction;

    public FontDownloadProgressView(Context context) {
        this(context, null);
    }

    public FontDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        label = new TextView(context);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Starts showing the download of font number index (from 1) of total. */
    public void start(int index, int total) {
        this.index = index;
        this.total = total;
        setProgress(0);
    }

    public void setProgress(int percent) {
        bar.setProgress(percent);
        label.setText(total > 1 ? index + "/" + total + "  " + percent + "%" : percent + "%");
    }

    public int getProgress() {
        return bar.getProgress();
    }

    public void complete() {
        bar.setProgress(100);
        label.setText("100%");
    }

    /** Shows that font number index failed to download. */
    public void showError(int index) {
        this.index = index;
        label.setText(total > 1 ? index + "/" + total + " ×" : "×");
    }

    /** Shows how many of total fonts are still downloading. */
    public void setCount(int total, int pending) {
        this.total = total;
        this.index = total - pending;
        label.setText(index + "/" + total);
    }

    /** Shows that failedCount fonts failed to download. */
    public void showFailed(int failedCount) {
        label.setText("× " + failedCount);
    }

    /** Run once dismiss() has hidden the view. */
    public void setDismissAction(Runnable action) {
        dismissAction = action;
    }

    public boolean isDismissing() {
        return dismissing;
    }

    /** Shows the download as done, fades out and hides, then runs the dismiss action. */
    public void dismiss() {
        if (dismissing) {
            return;
        }
        dismissing = true;
        complete();
        animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(GONE);
                setAlpha(1f);
                dismissing = false;
                Runnable action = dismissAction;
                dismissAction = null;
                if (action != null) {
                    action.run();
                }
            }
        }).start();
    }
}
