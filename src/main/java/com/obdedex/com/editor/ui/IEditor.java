/*
 * Contract for an editor panel that supplies its view and height, reloads its state before
 * display, shows or hides, and receives lifecycle and activity-result calls.
 */
package com.obdedex.com.editor.ui;

import android.content.Intent;
import android.view.View;

abstract public interface IEditor {
	
	View getView();
	
	/**
	 * 获取自身高度。
	 * @return 当前视图高度
	 */
	int getHeight();
	
	/**
	 * 在显示编辑器之前，把对应的编辑器数据和状态加载，重新设置到界面上
	 */
	void update(boolean reload);
	
	void show();
	
	void show(boolean animated);
	
	void hide();

	void onPause();

	void onResume();

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

}
