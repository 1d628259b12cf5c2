/*
 * Opens one notice collection. open() packs a notice's id and title into the intent, and onCreate
 * closes the screen at once when the id is missing or 0. Otherwise it sets the title and points
 * the layout's TemplateListFragment at ApiUrl.readNotify(id), the same address NoticeUtil posts to
 * when it marks a notice read. The base class reaches the fragment through
 * getTemplateListFragment.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.util.StatusBarCompat;

public class NoticeDetailActivity extends BaseProjectActivity {

    public static final String EXTRA_ID = "EXTRA_ID";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    private TemplateListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_notice_detail);
        int id = getIntent().getIntExtra(EXTRA_ID, 0);
        if (id == 0) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        setTitle(title);
        mFragment = (TemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        mFragment.setKeyword(ApiUrl.readNotify(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Mirrors the title into the layout's own title view, so this must run after
        // setContentView or findViewById finds no view.
        super.setTitle(title);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    public static void open(Context context, NoticeModel model){
        Intent intent = new Intent(context,NoticeDetailActivity.class);
        intent.putExtra(EXTRA_ID,model.getId());
        intent.putExtra(EXTRA_TITLE,model.getTitle());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return mFragment;
    }
}
