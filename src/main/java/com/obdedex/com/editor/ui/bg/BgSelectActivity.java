/*
 * Shows a four-column grid of background images fetched through PublicResource. Tapping one
 * returns its id and the ResourceData itself as the RESULT_OK result and closes the screen. The
 * load task is cancelled in onDestroy, and results that arrive while finishing are ignored. Every
 * exit goes through finish, which plays the slide-down animation.
 */
package com.obdedex.com.editor.ui.bg;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.common.ExceptionActivity;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.widget.SimpleToolbarHelper;
import com.obdedex.com.common.widget.rv.MyGridLayoutManager;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.ResourceData;

import java.util.List;

public class BgSelectActivity extends ExceptionActivity implements ResourceCallback<List<ResourceData>>{
    private BgListAdapter mAdapter;
    private HttpClient.Task mTask;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bg_select);

        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,getResources().getDisplayMetrics());
        // Four columns with five spacing gaps across the screen. E.g. a 1080 px screen at density
        // 3 gives space 30 and width (1080 - 150) / 4 = 232.
        int width = (int)(getResources().getDisplayMetrics().widthPixels - space*5)/4;
        // Keeps a 160:260 width-to-height ratio, so width 232 gives height 377.
        int height = width*260/160;
        mAdapter = new BgListAdapter(this, width, height);
        mAdapter.setItemSpacing(space);
        RecyclerView listView = (RecyclerView) findViewById(R.id.listView);
        listView.setClipToPadding(false);
        // The outer gaps are made up of half a spacing of side padding plus each cell's own
        // margins. Turning clipToPadding off lets content draw into that padding.
        listView.setPadding(space/2, 0, space/2, 0);
        listView.setAdapter(mAdapter);
        listView.setLayoutManager(new MyGridLayoutManager(null, 4));
        mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<ResourceData>() {
            @Override
            public void onItemClick(ResourceData model, int pos) {
                selectItem(model);

            }
        });

        // The task handle is kept so onDestroy can cancel the request. This activity receives
        // onComplete or onError.
        mTask = PublicResource.getBackgroundImages(0, 40, this);

        View toolbar = findViewById(R.id.simple_toolbar);
        SimpleToolbarHelper helper = new SimpleToolbarHelper(toolbar);
        helper.setRightText(null);
        helper.setRightIcon(R.drawable.ic_collapse);
        helper.setLeftText(null);
        helper.setTitle(R.string.text_background);
        helper.mRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if(mTask != null) {
            mTask.cancel();
            mTask = null;
        }
        super.onDestroy();
    }

    /**
     * Any exception reported to this activity just closes it.
     */
    @Override
    public boolean onException(Throwable ex) {
        finish();
        return true;
    }

    @Override
    public void onComplete(List<ResourceData> res) {
        if(!isFinishing()) {
            mAdapter.setData(res);
        }
    }

    @Override
    public void onError(String msg, int code) {
        if(!isFinishing()) {
            Toast.makeText(this, R.string.msg_load_background_error, Toast.LENGTH_SHORT).show();
        }
    }

    protected void selectItem(ResourceData data) {
        if(data != null) {
            Intent data2 = new Intent();
            data2.putExtra("id", data.getResId());
            // The ResourceData is passed whole as an extra, next to its id.
            data2.putExtra("data", data);

            setResult(RESULT_OK, data2);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation; slide_bottom_hide plays on exit.
        overridePendingTransition(0, R.anim.slide_bottom_hide);
    }
}
