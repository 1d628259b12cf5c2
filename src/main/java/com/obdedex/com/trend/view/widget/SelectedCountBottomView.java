/*
 * Bottom bar showing how many pages are selected, read from the shared TrendProjectManager. The
 * number does not update by itself. The owner must call refreshCount whenever the selection may
 * have changed, as SelectTrendProjectActivity does in onCreate and onResume.
 */
package com.obdedex.com.trend.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.trend.post.TrendProjectManager;

public class SelectedCountBottomView extends RelativeLayout {
    private View rootView;
    private TextView countText;

    public SelectedCountBottomView(Context context) {
        super(context);
        initViews();
    }

    public SelectedCountBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SelectedCountBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.trend_select_bottom_view, this);

        countText = rootView.findViewById(R.id.count);
    }

    public void refreshCount() {
        // Concatenating with an empty string passes a String, so setText does not read the count
        // as a string resource id.
        countText.setText(""+TrendProjectManager.getInstance().countSelectedPages());
    }


}
