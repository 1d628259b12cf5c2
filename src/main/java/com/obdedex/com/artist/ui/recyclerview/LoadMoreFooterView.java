/*
 * Footer for a paged list that inflates a layout holding loading, no-more and error subviews and
 * shows at most one of them at a time. Every public state change goes through setState, which
 * first hides all three.
 */
package com.obdedex.com.artist.ui.recyclerview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdedex.com.R;

public class LoadMoreFooterView extends LinearLayout {
    private TextView tipText;
    private View loadingView;
    private View noMoreView;
    private View errorView;
    private ProgressBar loadingProgress;
    private TextView secondaryText;
    private TextView tertiaryText;
    private final int STATE_LOADING =0;
    private final int STATE_INVISIBLE = 1;
    private final int STATE_NO_MORE = 2;
    private final int STATE_ERROR = 3;


    public LoadMoreFooterView(Context context) {
        super(context);
        initViews(context);
    }

    public LoadMoreFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LoadMoreFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
    public void initViews(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_list_load_more_footer, this);
        loadingView = findViewById(R.id.view_loading_more);
        noMoreView = findViewById(R.id.view_no_more_data);
        errorView = findViewById(R.id.view_load_more_error);
        tipText = (TextView) findViewById(R.id.tip_loading_more);
        loadingProgress = (ProgressBar) findViewById(R.id.progressLoadMore);
        // Full width and content height, so the footer spans the list row.
        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * An unknown state leaves all subviews hidden. STATE_INVISIBLE hides the loading view like the
     * others, so the footer keeps its space without showing anything.
     */
    private void setState(int state) {
        hideAllViews();
        switch (state) {
            case STATE_LOADING:
                loadingView.setVisibility(VISIBLE);
                break;

            case STATE_INVISIBLE:
                loadingView.setVisibility(INVISIBLE);
                break;

            case STATE_NO_MORE:
                noMoreView.setVisibility(VISIBLE);
                break;

            case STATE_ERROR:
                errorView.setVisibility(VISIBLE);
                break;

            default:
                break;
        }
    }
    public void setLoadingView(boolean isLoading){
        setState(isLoading ? STATE_LOADING : STATE_INVISIBLE);
    }
    public void showNoMore(){
        setState(STATE_NO_MORE);
    }

    public void showError(){
        setState(STATE_ERROR);
    }

    /**
     * Switches to the error state even when the listener is null; a non-null listener is called
     * each time the error view is tapped.
     */
    public void setRetryListener(final OnRetryListener listener) {
        setState(STATE_ERROR);
        if (listener != null) {
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    public void hideAllViews(){
        // INVISIBLE rather than GONE keeps each subview's space in the layout, so the footer
        // height does not change between states.
        loadingView.setVisibility(INVISIBLE);
        noMoreView.setVisibility(INVISIBLE);
        errorView.setVisibility(INVISIBLE);
    }
    public interface OnRetryListener {
        void onClick();

    }
}
