/*
 * Shows the user's own templates in a TemplateListFragment from the layout, using
 * BaseProjectActivity for picking and previews. When a picked project comes back, a negative
 * status reloads the whole list and any other status updates just that item. Comments opened from
 * here carry a delete flag and the source "template".
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;

/**
 * 我的模版页面
 * @deprecated
 */
@Deprecated
public class MyTemplateActivity extends BaseProjectActivity {
	
	private TemplateListFragment templateFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_template);
		// The cast is to the base list type, so any TemplateListFragment subclass in the layout
		// works.
		templateFragment = (TemplateListFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
	}
	
	public void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_right_out);
	}
	
	@Override
	public void onCancelPick() {
		HomeActivity.launchAtTab(this, 1);
		finish();
	}

	@Override
	protected void onProjectPicked2(ProjectModel project) {
		super.onProjectPicked2(project);
		if (project != null) {
			Logger.log("MyTemplateActivity", "onPreviewReturn:" + project.getStatus());
			// A status below zero, say -1, resets and reloads the list; 0 or above patches the
			// single item in place. A null project changes nothing.
			if (project.getStatus() < 0) {
				templateFragment.resetAndRefresh();
			} else {
				templateFragment.updateItem(project);
			}
		}
	}
	
	@Override
	protected TemplateListFragment getTemplateListFragment() {
		return templateFragment;
	}
	
	@NonNull
	@Override
	protected Intent createCommentIntent() {
		Intent intent = new Intent(this, CommentActivity.class);
		// Unlike the collection screen, this intent sets EXTRA_DELETE to true.
		intent.putExtra("EXTRA_DELETE", true);
		intent.putExtra("source", "template");
		return intent;
	}
	
	public static void launch(Context context){
        Intent intent = new Intent(context,MyTemplateActivity.class);
        context.startActivity(intent);
		StatUtil.trackEvent(null, "EVENT_ACTIVE_ME_TEMPLATE");
    }

	@Override
	protected String getPageName() {
		return "我的模版页";
	}
}
