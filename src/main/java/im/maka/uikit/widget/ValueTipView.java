/*
 * A small text bubble that floats over an anchor view and fades out on its own. showAt adds it to
 * the anchor's root view the first time, places it by translation just above the anchor at a point
 * picked by a fraction of the anchor's content width, and schedules hide after duration
 * milliseconds. hide fades alpha to 0 over 200 ms and then sets GONE; each new showAt cancels the
 * pending hide and any running fade.
 */
package im.maka.uikit.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import im.maka.uikit.R;

/**
 * A tooltips like text view
 */
public class ValueTipView extends AppCompatTextView {

    /**
     * Milliseconds the tip stays fully visible after each showAt before the fade starts.
     */
    private long duration = 1000;
    /**
     * The anchor's window position, cached and refreshed only when showAt gets an anchor with a
     * different hashCode.
     */
    private int[] location;
    private int anchorHash;


    public ValueTipView(Context context) {
        this(context, null);
    }

    public ValueTipView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValueTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.uk_bg_value_tip);
        setTextSize(12);
        setTextColor(0xffffffff);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Converts 7 dp and 5.5 dp to pixels with rounding; at density 2 these give 14 and 11 px.
        int hp = (int) (7 * dm.density + 0.5);
        int vp = (int) (5.5 * dm.density + 0.5);
        setPadding(hp, vp, hp, vp);
        setGravity(Gravity.CENTER);
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void showAt(View anchor, float valueFraction) {
        ViewGroup parent = (ViewGroup) getParent();
        // With no parent yet, the tip is added to the anchor's root view at wrap_content size, and
        // that root is cast to ViewGroup. It is measured once under a 65536 px AT_MOST limit so
        // the measured size is known before placing.
        if (parent == null) {
            parent = (ViewGroup) anchor.getRootView();
            parent.addView(this, -2, -2);

            int ws = MeasureSpec.makeMeasureSpec(65536, MeasureSpec.AT_MOST);
            int hs = MeasureSpec.makeMeasureSpec(65536, MeasureSpec.AT_MOST);
            measure(ws, hs);
        }

        if (location == null) {
            location = new int[2];
        }

        if (anchorHash != anchor.hashCode()) {
            anchor.getLocationInWindow(location);
            anchorHash = anchor.hashCode();
        }

        // Example: anchor at x 100, padding 10 on both sides, width 300, tip 40 wide, fraction 0.5
        // gives x 90, wf 280, dx 140 and translationX 230, which centers the tip at 250, halfway
        // across the content.
        int x = location[0] + anchor.getPaddingLeft() - getMeasuredWidth() / 2;
        int y = location[1] - getMeasuredHeight();
        int wf = anchor.getWidth() - anchor.getPaddingLeft() - anchor.getPaddingRight();
        float dx = wf * valueFraction;

        setTranslationY(y);
        setTranslationX(x + dx);
        // Cancelling the old hide and fade lets repeated calls keep the tip up, and alpha goes
        // back to 1 in case a fade had already lowered it.
        removeCallbacks(hideRunnable);
        animate().cancel();
        postDelayed(hideRunnable, duration);
        setVisibility(View.VISIBLE);
        setAlpha(1);
    }

    public void hide() {
        animate().alpha(0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        }).start();
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
}
