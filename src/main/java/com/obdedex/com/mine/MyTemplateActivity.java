/*
 * Hosts the user's template list in a full-screen activity with a translucent status bar and a
 * slide-right exit. It hands the layout's list fragment to the base class and pushes preview
 * results into it. Clicking the empty view opens the main screen and closes this one.
 */
package com.obdedex.com.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.ui.MainActivity;
import com.obdedex.com.ui.TemplateListAbsActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;

public class MyTemplateActivity extends TemplateListAbsActivity{
    private TemplateListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarTranslucent(this);
        setContentView(R.layout.activity_my_template);
        // The fragment comes from the layout, not a transaction. It is both what
        // getTemplateListFragment returns and what receives updated items after a preview.
        mFragment = (TemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    public void onBackButtonClicked(View v) {
        // 返回按钮
        finish();
    }

    public void finish(){
        super.finish();
        // Overrides every finish, including the back button and onEmptyViewClicked, so each exit
        // slides out to the right.
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    @Override
    public void onEmptyViewClicked() {
        // Opens the main screen with argument 0, then closes this activity.
        MainActivity.open(this, 0);
        finish();
    }

    @Override
    protected void onPreviewReturn(ProjectModel projectModel) {
        super.onPreviewReturn(projectModel);
        mFragment.updateItem(projectModel);
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return mFragment;
    }

    @Override
    protected String getStatTitle() {
        return getString(R.string.text_my_template);
    }

    public static void open(Context context){
        Intent intent = new Intent(context, MyTemplateActivity.class);
        context.startActivity(intent);
        StatUtil.onEvent(null, "EVENT_ACTIVE_ME_TEMPLATE");
    }
}
