/*
 * Feedback screen with a handler that copies the feedback email address to the clipboard and
 * confirms with a toast. A static start helper opens it from any Context.
 */
package com.obdedex.com.account.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;

public class CommitResourceActivity extends BaseActivity2 {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_resource);

	}
	
	
	public static void start(Context c) {
		Intent i = new Intent(c, CommitResourceActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
		// context such as an application context.
		if (!(c instanceof Activity)) {
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(i);
	}
	
	public void onEmailClick(View view) {
		// The address goes to the clipboard through the application context.
		SystemUtils.copyText(getApplicationContext(), "feedback@diaryapp.example");
		ToastUtil.showMessageRes(this, R.string.text_copy_success);
	}
	
	public void onBackButtonClicked(View v) {
		onBackPressed();
	}
}
