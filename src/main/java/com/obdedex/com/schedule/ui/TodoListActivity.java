package com.obdedex.com.schedule.ui;

import android.os.Bundle;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;

public class TodoListActivity extends BaseActivity2 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_todo_list);
	}

	public void onBackButtonClicked(View view) {
		finish();
	}

	@Override
	protected boolean isLockEnabled() {
		// Turns on the lock handling that BaseActivity2 provides for this screen.
		return true;
	}
}
