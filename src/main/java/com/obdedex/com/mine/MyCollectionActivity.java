/*
 * Hosts MyCollectionFragment, which lists the user's collected templates, and hands that fragment
 * to the TemplateListAbsActivity base through getTemplateListFragment. It refreshes the list when
 * a preview returns, and its empty state leads to MainActivity.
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

// 我的收藏
public class MyCollectionActivity extends TemplateListAbsActivity {

	private MyCollectionFragment mFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setStatusBarTranslucent(this);
		// The fragment is declared in this layout, so it can only be looked up after
		// setContentView.
		setContentView(R.layout.activity_my_collectin);
		mFragment = (MyCollectionFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
	}
	
	public void onBackButtonClicked(View v){
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,R.anim.slide_right_out);
	}

	@Override
	public void onEmptyViewClicked() {
		MainActivity.open(this,0);
		finish();
	}

	@Override
	protected void onPreviewReturn(ProjectModel info){
		super.onPreviewReturn(info);
		mFragment.refresh();
	}

	@Override
	protected TemplateListFragment getTemplateListFragment() {
		return mFragment;
	}

	public static void open(Context context){
		Intent intent = new Intent(context,MyCollectionActivity.class);
		context.startActivity(intent);
		// Records the stat event each time the screen is opened through this method.
		StatUtil.onEvent(null,"EVENT_ACTIVE_ME_LIKE");
	}
}
