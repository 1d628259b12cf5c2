/*
 * Lists the user's collected projects in a MyCollectionFragment placed in the layout, while
 * BaseProjectActivity handles picking, previews and comments through the hooks overridden here.
 * After a pick the list reloads, and cancelling sends the user to home tab 1.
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

/**
 * 我收藏的页面
 * @deprecated 
 */
@Deprecated 
public class MyCollectionActivity extends BaseProjectActivity {

	private MyCollectionFragment collectionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collectin);
		// The layout must hold a MyCollectionFragment with this id, or the cast fails.
		collectionFragment = (MyCollectionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
	}
	
	public void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Applied on every finish, including the one in onCancelPick, so the screen always leaves
		// with the slide-right-out animation.
		overridePendingTransition(0, R.anim.slide_right_out);
	}
	
	@Override
	public void onCancelPick() {
		HomeActivity.launchAtTab(this, 1);
		finish();
	}
	

	@Override
	protected void onProjectPicked2(ProjectModel project) {
		// The base handling runs before the list reloads.
		super.onProjectPicked2(project);
		//刷新页面
		collectionFragment.refresh();
	}
	
	@Override
	protected TemplateListFragment getTemplateListFragment() {
		return collectionFragment;
	}
	
	@NonNull
	@Override
	protected Intent createCommentIntent() {
		Intent intent = new Intent(this, CommentActivity.class);
		// The source extra "like" sets these comments apart from the template screen, which sends
		// "template".
		intent.putExtra("source", "like");
		return intent;
	}


	public static void launch(Context context){
		Intent intent = new Intent(context,MyCollectionActivity.class);
		context.startActivity(intent);
		StatUtil.trackEvent(null, "EVENT_ACTIVE_ME_LIKE");
	}
}
