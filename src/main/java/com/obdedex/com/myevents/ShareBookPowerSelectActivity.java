/*
 * Shows the privacy options from the intent's "data" extra as a single-choice list and checks the
 * one whose id equals the "power_id" extra. Each row is tagged with its option id, and its check
 * view is stored in checkViews under that id. A tap moves the check, puts the matching option in
 * the result under "privacy", and finishes with RESULT_OK.
 */
package com.obdedex.com.myevents;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.common.ButterKnifeActivity;

import java.util.List;

public class ShareBookPowerSelectActivity extends ButterKnifeActivity implements View.OnClickListener {
    private static final int REQUEST_CODE_POWER = 1011;
    @BindView(R.id.power_layout)
    ViewGroup mPowerLayout;

    private List<PowerSelectActivity.Privicy> privacyList;
    private int selectedPowerId;
    private SparseArray<View> checkViews = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be present: showLoading iterates it without a null check.
        privacyList = getIntent().getParcelableArrayListExtra("data");
        setContentView(R.layout.activity_share_book_power_select);
        showLoading();
    }

    private void showLoading() {
        // With the default of -1, no row is checked unless some option has that id.
        selectedPowerId = getIntent().getIntExtra("power_id", -1);
        mPowerLayout.removeAllViews();
        checkViews.clear();
        LayoutInflater li = LayoutInflater.from(this);
        for (int i = 0; i < privacyList.size(); i++) {
            final PowerSelectActivity.Privicy model = privacyList.get(i);
            View item = li.inflate(R.layout.view_book_power_item, mPowerLayout, false);
            mPowerLayout.addView(item);
            item.setTag(model.id);
            ((TextView) item.findViewById(R.id.text)).setText(model.title);
            item.setOnClickListener(this);
            View checkView = item.findViewById(R.id.image_check_open);
            // If two options share an id, the later row's check view replaces the earlier one in
            // the map.
            checkViews.put(model.id, checkView);
            if (model.id == selectedPowerId) {
                checkView.setVisibility(View.VISIBLE);
            } else {
                checkView.setVisibility(View.GONE);
            }
            // Dividers go only between rows and are attached directly; three options give two
            // dividers.
            if (i < privacyList.size() - 1) {
                li.inflate(R.layout.view_setting_left_open_line, mPowerLayout);
            }
        }
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // This is null when no row was checked, for example when power_id matched nothing.
        View selectedCheckView = checkViews.get(selectedPowerId);
        if (selectedCheckView != null) {
            selectedCheckView.setVisibility(View.GONE);
        }
        // The tag holds the boxed option id set in showLoading, so the cast unboxes it.
        selectedPowerId = (int) v.getTag();
        selectedCheckView = checkViews.get(selectedPowerId);
        selectedCheckView.setVisibility(View.VISIBLE);
        Intent intent=new Intent();
        // Returns the first option with the tapped id; one always exists, because the tags come
        // from this list.
        for(int i=0;i<privacyList.size();i++){
            PowerSelectActivity.Privicy privicy=privacyList.get(i);
            if(privicy.id==selectedPowerId){
                intent.putExtra("privacy",privicy);
                break;
            }
        }
        setResult(RESULT_OK,intent);
        finish();
    }
}
