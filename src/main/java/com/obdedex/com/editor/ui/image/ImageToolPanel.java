/*
 * Slide-up panel exposing change-image and edit-image buttons for callers to wire up. The panel
 * starts hidden and animates vertically by its own measured height over 300ms when shown or
 * hidden.
 */
package com.obdedex.com.editor.ui.image;

import android.content.Intent;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.editor.EditorController;
import com.obdedex.com.editor.ui.EditorPanel;

/**
 * 图片工具面板
 *
 */
@Deprecated
public class ImageToolPanel implements EditorPanel {

	private View rootView;
	public View changeImageButton;
	public View editImageButton;
	private EditorController host;

	public ImageToolPanel(View convertView, EditorController host) {
		rootView = convertView;
		// Measured once here; later height and animation offsets all use this measurement.
		rootView.measure(-1, -1);
		this.host = host;
		rootView.setVisibility(View.GONE);

		changeImageButton = convertView.findViewById(R.id.btnChangeImage);
		editImageButton = convertView.findViewById(R.id.btnEditImage);

	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			show2();
		} else {
			hide();
		}
	}

	@Override
	public void show2() {
		rootView.setVisibility(View.VISIBLE);
		// Starts one panel height below its resting place and slides up to zero.
		rootView.setTranslationY(rootView.getMeasuredHeight());
		rootView.animate()
				.translationY(0)
				.setDuration(300)
				.start();
	}

	@Override
	public void hide() {
		// Slides the panel down by its height; visibility stays VISIBLE.
		rootView.animate()
				.translationY(rootView.getMeasuredHeight())
				.setDuration(300)
				.start();
	}

	@Override
	public View getPanelView() {
		return rootView;
	}

	@Override
	public void setEditable(boolean editable) {

	}

	@Override
	public void reset() {

	}

	@Override
	public int getPanelHeight() {
		// Height is 0 only without a root view; otherwise the height measured in the constructor
		// is returned.
		if (rootView == null) {
			return 0;
		}
		return rootView.getMeasuredHeight();
	}

	@Override
	public void refresh() {

	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Always returns false for every activity result.
		return false;
	}

}
