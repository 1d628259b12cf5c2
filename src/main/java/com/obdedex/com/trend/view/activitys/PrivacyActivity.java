/*
 * Lets the user pick one of three visibility levels for a trend post and passes the choice to
 * TrendPostActivity. The incoming PRIVACY_STATE extra marks the initially checked row. Each tap
 * clears every row's state, checks the tapped row and stores its position as privacyState. The
 * finish button hands privacyState on, and cancel just closes the screen.
 */
package com.obdedex.com.trend.view.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.trend.adapter.PrivacyAdapter;
import com.obdedex.com.trend.model.Privacy;

import java.util.ArrayList;

public class PrivacyActivity extends ButterKnifeActivity{
    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_finish)
    TextView tvFinish;
    @BindView(R.id.list_privacy)
    ListView listPrivacy;
    private PrivacyAdapter adapter;
    /**
     * Equals the index of the checked row in privacyList, so the public, protected and private
     * entries correspond to 0, 1 and 2. A missing extra defaults to 0.
     */
    private int privacyState = 0;
    private ArrayList<Privacy> privacyList;
    static final String TAG = "PrivacyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initView();
    }


    private void initView() {
        privacyState = getIntent().getIntExtra("PRIVACY_STATE", 0);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the currently checked state, which is the value from the extra until a
                // row is tapped.
                TrendPostActivity.startWithPrivacy(privacyState, PrivacyActivity.this);
            }
        });
        Log.i(TAG, "initView: " + privacyState);
        Privacy privacyPublic = new Privacy();
        privacyPublic.setName(getString(R.string.text_trend_public));
        privacyPublic.setDesc(getString(R.string.text_all_can_see));
        // A value outside 0 to 2 leaves every row unchecked, while privacyState keeps that value
        // until a tap.
        if (privacyState == 0) {
            privacyPublic.setState(true);
        }
        Privacy privacyInside = new Privacy();
        privacyInside.setName(getString(R.string.text_trend_protected));
        privacyInside.setDesc(getString(R.string.text_see_only_friend));
        if (privacyState == 1) {
            privacyInside.setState(true);
        }
        Privacy privacyPrivate = new Privacy();
        privacyPrivate.setName(getString(R.string.text_trend_private));
        privacyPrivate.setDesc(getString(R.string.only_myself));
        if (privacyState == 2) {
            privacyPrivate.setState(true);
        }
        // Insertion order must stay public, protected, private, because onItemClick stores the row
        // position directly as the state.
        privacyList = new ArrayList<Privacy>();
        privacyList.add(privacyPublic);
        privacyList.add(privacyInside);
        privacyList.add(privacyPrivate);
        adapter = new PrivacyAdapter(getApplicationContext(), privacyList);
        listPrivacy.setAdapter(adapter);
        listPrivacy.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third row sets privacyState to 2 and leaves only
                // privacyPrivate checked. The adapter then redraws all rows.
                privacyState = position;
                for (int i = 0; i < privacyList.size(); i++) {
                    privacyList.get(i).setState(false);
                }
                privacyList.get(position).setState(true);
                adapter.notifyDataSetChanged();
            }
        });

    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (privacyList != null) {
            privacyList.clear();
            privacyList = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }
}
