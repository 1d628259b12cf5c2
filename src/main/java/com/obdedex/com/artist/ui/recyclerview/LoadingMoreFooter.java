/*
 * Footer view for a list that shows one of three child panels: loading more, load error or no more
 * data. Each public state method goes through setState, which first hides every panel and then
 * reveals at most one, so only the latest call is visible. Panels are made invisible rather than
 * gone, which keeps the footer's height.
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

/** 列表切換到底部時出現的加载更多脚部
 */

public class LoadingMoreFooter extends LinearLayout {
    /**
     * These three panels come from the inflated layout, and setState and resetAllView use them
     * without null checks.
     */
    private View loadingView;// 加载更多
    private View loadWrongView;// 加载错误
    private View noDataView;// 没有数据加载
    private TextView loadTv;
    private ProgressBar mProgressBar;
    private TextView loadWrongTv;
    private TextView noDataTv;


    /**
     * State codes used only inside setState; STATE_COMPLETE shows no panel at all.
     */
    private final int STATE_LOADING = 0;//数据刷新中
    private final int STATE_COMPLETE = 1;// 刷新完成
    private final int STATE_NOMORE = 2;// 没有加载更多
    private final int STATE_LOAD_WRONG = 3;// 加载错误



    public LoadingMoreFooter(Context context) {
        super(context);
        initView(context);
    }

    public LoadingMoreFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingMoreFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates the footer layout with this view as parent, so its children are attached here
     * before they are looked up.
     */
    public void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.view_list_load_more_footer,this);

        loadingView = findViewById(R.id.view_loading_more);
        noDataView = findViewById(R.id.view_no_more_data);
        loadWrongView = findViewById(R.id.view_load_more_error);

        loadTv = (TextView) findViewById(R.id.tip_loading_more);
        mProgressBar = (ProgressBar) findViewById(R.id.progressLoadMore);

        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private void setState(int state){
        resetAllView();
        switch (state){
            case STATE_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case STATE_COMPLETE:
                // Complete leaves every panel hidden, the same as calling resetAllView alone.
                loadingView.setVisibility(View.INVISIBLE);
                break;
            case STATE_NOMORE:
                noDataView.setVisibility(View.VISIBLE);
                break;
            case STATE_LOAD_WRONG:
                loadWrongView.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void setLoadingView(boolean isLoad) {
        setState(isLoad ? STATE_LOADING : STATE_COMPLETE);
    }

    public void showNoDataView() {
        setState(STATE_NOMORE);
    }

    public void showLoadWrongView(){
        setState(STATE_LOAD_WRONG);
    }

    public void showLoadWrongView(final LoadWrongOnClickListener listener) {
        setState(STATE_LOAD_WRONG);
        // With a null listener, any click handler set by an earlier call stays in place.
        if (listener != null) {
            loadWrongView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick();
                }
            });
        }
    }

    public void resetAllView(){
        loadingView.setVisibility(View.INVISIBLE);
        noDataView.setVisibility(View.INVISIBLE);
        loadWrongView.setVisibility(View.INVISIBLE);
    }

    /**
     * Callback invoked when the error panel is tapped after showLoadWrongView was given a
     * listener.
     */
    public interface LoadWrongOnClickListener{
        void onClick();
    }
}
