/*
 * Hosts four image editors (the frame, shape, cutout and blur fragments) that share one decoded
 * copy of the source image, and returns the edited result to the caller. setContentView triggers
 * onContentChanged, which creates the toolbar, the loading dialog and the fragment references
 * before the rest of onCreate uses them. onCreate then defers the restoring of earlier editing
 * state from the launch extras, and starts a background decode whose bitmap goes to the frame,
 * shape and cutout editors. One editor tab is visible at a time, and the blur fragment is shown
 * over it as a preview step. Done renders the visible editor off the main thread, writes the image
 * and finishes with matrices and ids that a later launch reads back.
 */
package com.obdedex.com.editor.ui.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.imagecrop.BitmapLoader;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ProjectFileStore;
import com.obdedex.com.editor.resource.model.MaskShapeData;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Implements the frame and shape selection callbacks so that the toolbar's next button follows the
 * kind of resource last chosen.
 */
public class ImageEditorActivity extends BaseActivity2 implements
		View.OnClickListener,
		FrameImageFragment.FrameSelectListener,
		ShapeImageFragment.ShapeResourceListener {
	/**
	 * Several of these keys are read from the launch intent and also written into the result
	 * intent, so a result can be passed back in to resume a session.
	 */
	public static final String EXTRA_SOURCE = "source";
	public static final String EXTRA_FRAME_ID = "frameId";
	public static final String EXTRA_FRAME_URL = "frameUrl";
	public static final String EXTRA_MASK = "mask";
	public static final String EXTRA_WIDTH = "width";
	public static final String EXTRA_HEIGHT = "height";
	public static final String EXTRA_DATA_ID = "data_id";
	public static final String EXTRA_ONLY_CROP = "only_crop";
	public static final String EXTRA_OUT_URI = "outUri";

	private AlertDialog errorDialog;
	private ProgressDialog loadingDialog;
	private FrameImageFragment frameFragment;
	private ShapeImageFragment shapeFragment;
	private CutoutImageFragment cutoutFragment;
	private BlurImageFragment blurFragment;
	private ToolbarHelper toolbar;
	/**
	 * Records the editor last switched to by the show methods and by showLoading().
	 */
	private BitmapProviderFragment currentEditor;
	private Uri sourceUri;
	/**
	 * True while the blur fragment is shown over an editor; back and the toolbar toggle both leave
	 * this mode first.
	 */
	private boolean inPreviewMode;
	/**
	 * The caller's id, 0 when absent; it is copied into the result only when positive, and a zero
	 * value also makes the result carry the source URI.
	 */
	private int dataId;

	/**
	 * Destination for the exported image; null when launched through the Activity overloads, in
	 * which case export writes to a cache file.
	 */
	private Uri outputUri;

	/**
	 * The result is delivered to the fragment's onActivityResult under requestCode; out, if given,
	 * replaces the cache file as the place the export is written.
	 */
	public static void launch(Fragment fragment, Uri uri, Uri out, Bundle extras, int requestCode) {
		Intent intent = new Intent(fragment.getContext(), ImageEditorActivity.class);
		intent.setData(uri);
		intent.putExtra(EXTRA_OUT_URI, out);
		if (extras != null) {
			intent.putExtras(extras);
		}
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Launches with no extras, so the editor starts with a crop ratio of 1 and with no frame, mask
	 * or saved matrices.
	 */
	public static void launch(Activity activity, Uri uri, int requestCode) {
		launch(activity, uri, null, requestCode);
	}

	/**
	 * Extras are merged into the intent, so keys such as width, height, mask or frame restore a
	 * previous session; no output URI is set here.
	 */
	public static void launch(Activity activity, Uri uri, Bundle extra, int requestCode) {
		Intent intent = new Intent(activity, ImageEditorActivity.class);
		intent.setData(uri);
		if (extra != null) {
			intent.putExtras(extra);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView calls onContentChanged before returning, and that creates the toolbar,
		// loadingDialog and fragment fields used below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);
		StatusBarCompat.setStatusBarDarkMode(this, true);
		StatusBarCompat.setStatusBarTranslucent(this);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		outputUri = intent.getParcelableExtra(EXTRA_OUT_URI);
		LogHelper.Logger.log("ImageEditorActivity","onCreate:intent=" + intent.getExtras());
		// A missing extra yields 0, which buildResultIntent treats as having no caller id.
		dataId = intent.getIntExtra(EXTRA_DATA_ID, 0);

		// Deferred until after onCreate returns; it configures the fragments from the launch
		// extras separately from the image decode started next.
		toolbar.container.post(new Runnable() {
			@Override
			public void run() {
				showLoading();
			}
		});

		loadSource(uri);
	}

	/**
	 * Runs from setContentView, ahead of the rest of onCreate, which depends on every field set
	 * here.
	 */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// The user cannot dismiss the loading dialog; only the decode and export callbacks close
		// it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		toolbar = new ToolbarHelper(findViewById(R.id.simple_toolbar));
		toolbar.setTitle(getString(R.string.activity_edit_image_title));
		toolbar.setLeftText(getString(R.string.text_cancel));
		toolbar.setRightText(getString(R.string.text_done));
		toolbar.rightButton.setOnClickListener(this);
		toolbar.leftButton.setOnClickListener(this);
		toolbar.setNextText(getString(R.string.text_next_step));
		toolbar.nextButton.setOnClickListener(this);
		// The next button starts hidden and is shown only while the shape or cutout editor is
		// selected.
		toolbar.nextButton.setVisibility(View.GONE);

		shapeFragment = (ShapeImageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_shape_image);
		frameFragment = (FrameImageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_edit_image);
		cutoutFragment = (CutoutImageFragment) getSupportFragmentManager()
				.findFragmentById(R.id.frag_cutout_image);
		blurFragment = (BlurImageFragment) getSupportFragmentManager().findFragmentById(R.id.frag_blur_image);

		// Makes the frame editor the initial tab, without animation, and hides the other three.
		showFrameFragment(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the main thread's own uncaught-exception handler, so later uncaught exceptions go
		// to the thread group and the default handler.
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}

	/**
	 * Restores editing state from the launch extras: the two 3x3 matrices that finishWithResult
	 * saved, then either a mask shape, a photo frame or a plain crop ratio, in that order of
	 * priority.
	 */
	private void showLoading() {
		currentEditor = this.frameFragment;

		// 初始化显示状态
		CropView cropView = frameFragment.getCropView();
		Intent intent = getIntent();
		String mask = intent.getStringExtra(EXTRA_MASK);
		String frameId = intent.getStringExtra(EXTRA_FRAME_ID);
		String frameUrl = intent.getStringExtra(EXTRA_FRAME_URL);
		float[] displayMatrix = intent.getFloatArrayExtra("displayMatrix");
		float[] cropInverse = intent.getFloatArrayExtra("cropInverse");
		// Each matrix is applied only when it is present with exactly nine values, the count
		// Matrix.getValues writes.
		if (displayMatrix != null && displayMatrix.length == 9) {
			cropView.setDisplayImageMatrix(displayMatrix);
		}
		if (cropInverse != null && cropInverse.length == 9) {
			cropView.setImageCropInverse(cropInverse);
		}

		// 初始化宽高比
		float width = intent.getFloatExtra(EXTRA_WIDTH, 1);
		float height = intent.getFloatExtra(EXTRA_HEIGHT, 1);
		LogHelper.Logger.log("ImageEditorActivity","setup: width=" + width + ",height=" + height);

		// 初始化框框
		if (mask != null) {
			// 初始化形状
			Path path = PubResManager.getMaskPath(this, mask);
			MaskShapeData shapeData = new MaskShapeData();
			shapeData.setResId(mask);
			shapeData.setType("photoframe");
			shapeData.setPath(path);

			// Selecting the shape also calls back into onResourceSelected, which shows the next
			// button.
			shapeFragment.onShapeSelected(shapeData);
			// Switches away from the frame editor that onContentChanged made visible.
			showShapeFragment(false);

			CompoundButton shapeButton = (CompoundButton) findViewById(R.id.imgEditShape);
			shapeButton.setChecked(true);

		} else if (frameId != null || frameUrl != null) {
			// 初始化框框
			ResourceData resData = new ResourceData();
			resData.setResId(frameId);
			resData.setType("photoframe");
			resData.setSource(new String[]{frameUrl});
			// Without an id, the URL is also stored as the subtype.
			if (frameId == null) {
				resData.setSubType(frameUrl);
			}

			frameFragment.setFrame(resData);

			// 初始化宽高比
			String defaultRatio = "square";
			if (width > height) {
				defaultRatio = "horizontal";
			} else if (width < height) {
				defaultRatio = "vertical";
			}
			frameFragment.selectRatio(defaultRatio);

			showFrameFragment(false);
			((CompoundButton) findViewById(R.id.imgEditFrame)).setChecked(true);
		} else {
			// Zero sides are replaced by 1 so that the division never yields infinity or NaN; for
			// example, 16 by 9 gives about 1.78 and 0 by 9 gives 1/9.
			if (width == 0) {
				width = 1;
			}
			if (height == 0) {
				height = 1;
			}
			cropView.setCropRatio(width / height);
		}

		// Crop-only mode hides the tab row and the frame overlay, leaving only the frame editor's
		// crop view.
		boolean onlyCrop = intent.getBooleanExtra(EXTRA_ONLY_CROP, false);
		if (onlyCrop) {
			findViewById(R.id.tabButtonLayout).setVisibility(View.GONE);
			frameFragment.setPhotoFrameHidden(true);
		}
	}

	/**
	 * Decodes the source on a pool thread and hands the result back on the main thread. Its fields
	 * are set up when the task is constructed on the main thread; cropRect and orientation are
	 * written in the background and read only in onPostExecute.
	 */
	private class LoadImageTask extends AsyncTask<Uri, Void, Bitmap> {
		/**
		 * Decode bound of twice the larger screen side, as computed by getMaxImageDimension.
		 */
		int maxSize = getMaxImageDimension();
		Context appContext = getApplicationContext();
		Rect cropRect = new Rect();
		int orientation = 0;

		@Override
		protected Bitmap doInBackground(Uri... params) {
			return decodeBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			onBitmapDecoded(bitmap);
		}

		/**
		 * cropRect is passed to BitmapLoader.loadBitmap with the size bound, and the orientation
		 * read from the same URI becomes the editors' rotation.
		 */
		protected Bitmap decodeBitmap(Uri... params) {
			Uri uri = params[0];
			Bitmap bitmap = BitmapLoader.loadBitmap(uri, appContext, maxSize, cropRect, false);
			orientation = BitmapLoader.getOrientation(appContext, uri);
			return bitmap;
		}

		protected void onBitmapDecoded(Bitmap bitmap) {
			// The loading dialog closes in both outcomes; a failed decode shows a toast and closes
			// without a result, so the caller gets RESULT_CANCELED.
			showLoading(false);
			if (bitmap != null) {
				applyCropToFragments(bitmap, new RectF(cropRect), orientation);
			} else {
				ToastUtil.showMessage(ImageEditorActivity.this, R.string.msg_failed_get_image);
				finish();
			}
		}
	}

	/**
	 * A null URI leaves the editor open with only an error dialog; otherwise the URI is kept for
	 * the editors and the result intent before the decode starts.
	 */
	private void loadSource(Uri uri) {
		if (uri == null) {
			showError("uri is null");
			return;
		}

		sourceUri = uri;
		showLoading(true);
		// THREAD_POOL_EXECUTOR runs the decode in parallel instead of queuing it behind other
		// AsyncTasks on the default serial executor.
		new LoadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
	}

	/**
	 * Uses one dialog: the first call creates it, and each call sets the message and shows it
	 * again.
	 */
	private void showError(String message) {
		if (errorDialog == null) {
			errorDialog = new AlertDialog.Builder(this).setMessage(message).show();
		}
		errorDialog.setCanceledOnTouchOutside(true);
		errorDialog.dismiss();
		errorDialog.setMessage(message);
		errorDialog.show();
	}

	private void hideError(String message) {
	}

	/**
	 * true shows the loading dialog and false dismisses it.
	 */
	private void showLoading(boolean done) {
		if (done) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Switches tabs by the clicked button's id; the next button is visible only for the shape and
	 * cutout tabs, and unknown ids do nothing.
	 */
	public void onEditTypeClick(View v) {
		switch (v.getId()) {
		case R.id.imgEditFrame:
			showFrameFragment(true);
			toolbar.nextButton.setVisibility(View.GONE);
			break;
		case R.id.imgEditShape:
			showShapeFragment(true);
			toolbar.nextButton.setVisibility(View.VISIBLE);
			break;
		case R.id.imgEditCutout:
			showCutoutFragment(true);
			toolbar.nextButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * Used by preview mode so that the editor under the blur preview cannot be switched while the
	 * preview is shown.
	 */
	private void setTabsEnabled(boolean enabled) {
		ViewGroup vg = (ViewGroup) findViewById(R.id.tabButtonLayout);
		int n = vg.getChildCount();
		for (int i = 0; i < n; i++) {
			vg.getChildAt(i).setEnabled(enabled);
		}
	}

	/**
	 * Returns early when the editor is already visible, so repeated clicks start no transaction
	 * and leave currentEditor as it is.
	 */
	public void showCutoutFragment(boolean useAnim) {
		if (cutoutFragment.isVisible()) {
			return;
		}
		final FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (useAnim) {
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
		} else {
			ft.setCustomAnimations(0, 0);
		}
		ft.hide(frameFragment);
		ft.hide(blurFragment);
		ft.hide(shapeFragment);
		ft.show(cutoutFragment);
		ft.commit();
		currentEditor = cutoutFragment;
	}

	/**
	 * The frame tab slides in from the left, the opposite direction to the other tabs, and it also
	 * hides the next button.
	 */
	private void showFrameFragment(boolean useAnim) {
		if (frameFragment.isVisible()) {
			return;
		}
		final FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (useAnim) {
			ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
		} else {
			ft.setCustomAnimations(0, 0);
		}
		ft.show(frameFragment);
		ft.hide(cutoutFragment);
		ft.hide(blurFragment);
		ft.hide(shapeFragment);
		ft.commit();
		currentEditor = frameFragment;

		toolbar.nextButton.setVisibility(View.GONE);
	}

	/**
	 * Besides the visibility check, it skips when the fragment manager is destroyed, because it
	 * can run from the deferred showLoading(). The slide direction depends on whether the frame
	 * tab is the one being left.
	 */
	private void showShapeFragment(boolean useAnim) {
		if (shapeFragment.isVisible()) {
			return;
		}
		if (getSupportFragmentManager().isDestroyed()) {
			return;
		}
		final FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (useAnim) {
			if (frameFragment.isVisible()) {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		} else {
			ft.setCustomAnimations(0, 0);
		}
		ft.hide(frameFragment);
		ft.hide(cutoutFragment);
		ft.hide(blurFragment);
		ft.show(shapeFragment);
		// A failed commit is logged, and currentEditor is left unchanged.
		try {
			ft.commit();
		} catch (Exception e) {
			LogHelper.Logger.error("BaseActivity","showShapeFragment:", e);
			return;
		}
		currentEditor = shapeFragment;
	}

	@Override
	public void onBackPressed() {
		// Back first leaves the blur preview; only outside preview does it close the activity.
		if (inPreviewMode) {
			setPreviewMode(false);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Entering preview takes a bitmap from the visible editor with getBitmap(0) and a fallback
	 * image, gives both to the blur fragment, shows it on top without hiding the editor, and
	 * disables the tabs. Every failure returns before inPreviewMode changes, so the next toggle
	 * tries again. Leaving hides the blur fragment and restores the tabs and the label.
	 */
	private void setPreviewMode(boolean preview) {
		if (inPreviewMode == preview) {
			return;
		}
		if (preview) {
			try {
				BitmapProviderFragment frag = getActiveFragment();
				// There is nothing to preview when no editor is visible or when the blur fragment
				// is already on top.
				if (frag == null || frag == blurFragment) {
					return;
				}
				Bitmap bitmap = null;
				try {
					bitmap = frag.getBitmap(0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					ToastUtil.showMessage(this, getString(R.string.msg_failed_get_image));
					return;
				}
				Bitmap fallback = frag.getFallbackBitmap();

				blurFragment.setSourceBitmap(bitmap, fallback);
			} catch (OutOfMemoryError e) {
				ToastUtil.showMessage(this, getString(R.string.msg_failed_with_load_memory));
				System.gc();
				return;
			}

			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			ft.show(blurFragment);
			ft.commit();

			setTabsEnabled(false);

			// The next button now leads back out of preview.
			toolbar.setNextText(getString(R.string.text_prev_step));
		} else {
			toolbar.setNextText(getString(R.string.text_next_step));
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			ft.hide(blurFragment);
			ft.commit();
			setTabsEnabled(true);
		}
		inPreviewMode = preview;
	}

	@Override
	public void onClick(View v) {
		// Done exports, cancel finishes with RESULT_CANCELED, and btnRightAddition toggles
		// preview.
		switch (v.getId()) {
		case R.id.btnRight:
			exportImage();
			break;
		case R.id.btnLeft:
			cancelEdit();
			break;
		case R.id.btnRightAddition:
			if (inPreviewMode) {
				setPreviewMode(false);
			} else {
				setPreviewMode(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Blur is checked first because during preview it is shown over an editor that also stays
	 * visible, so export then takes the blurred result.
	 */
	private BitmapProviderFragment getActiveFragment() {
		if (blurFragment.isVisible()) {
			return blurFragment;
		} else if (shapeFragment.isVisible()) {
			return shapeFragment;
		} else if (frameFragment.isVisible()) {
			return frameFragment;
		} else if (cutoutFragment.isVisible()) {
			return cutoutFragment;
		}
		return null;
	}

	/**
	 * Shows the blocking dialog, then renders the active editor's bitmap on the computation
	 * scheduler and writes it through buildResultIntent. The main thread either finishes with that
	 * intent or shows a toast. A null bitmap is sent as a null intent rather than as an error, so
	 * both failure paths end in the same toast and the editor stays open.
	 */
	private void exportImage() {
		final BitmapProviderFragment fragment = getActiveFragment();
		if (fragment == null) {
			return;
		}
		loadingDialog.show();
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(false);

		// Build the result in the background, then deliver it on the main thread
		Observable.create(new Observable.OnSubscribe<Intent>() {

			@Override
			public void call(Subscriber<? super Intent> subscriber) {
				Bitmap bitmap = null;
				try {
					bitmap = fragment.getBitmap(0);
				} catch (Throwable e2) {
					e2.printStackTrace();
				}
				if (bitmap == null) {
					subscriber.onNext((Intent) null);
					subscriber.onCompleted();
				} else {
					Intent intent = buildResultIntent(bitmap);
					subscriber.onNext(intent);
					subscriber.onCompleted();
				}
			}
		}).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Intent>() {

			@Override
			public void call(Intent intent) {
				loadingDialog.dismiss();
				if (intent == null) {
					ToastUtil.showMessage(ImageEditorActivity.this,
							getString(R.string.msg_get_image_failed));
				} else {
					finishWithResult(intent);
				}
			}

		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				ToastUtil.showMessage(ImageEditorActivity.this,
						getString(R.string.msg_get_image_failed));
			}

		});
	}

	private void cancelEdit() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * The same decoded bitmap, crop rectangle and rotation go to the frame, shape and cutout
	 * editors; the blur editor gets its bitmap only when preview starts.
	 */
	private void applyCropToFragments(Bitmap bitmap, RectF fullRect, int rotation) {
		frameFragment.applyCrop(sourceUri, bitmap, fullRect, rotation);
		shapeFragment.applyCrop(sourceUri, bitmap, fullRect, rotation);
		cutoutFragment.setCropBitmap(bitmap, fullRect, rotation);
	}

	/**
	 * For a 1080 by 1920 display this returns max(3840, 2160) = 3840.
	 */
	private int getMaxImageDimension() {
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		return Math.max(metrics.heightPixels * 2, metrics.widthPixels * 2);
	}

	/**
	 * Errors routed here close the editor and are reported as handled by returning true.
	 */
	@Override
	public boolean handle(Throwable e) {
		finish();
		return true;
	}

	/**
	 * Choosing a shape makes the preview step available.
	 */
	@Override
	public void onResourceSelected(ResourceData resData) {
		toolbar.nextButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Choosing a frame hides the preview step, matching the frame tab.
	 */
	@Override
	public void onFrameSelected(ResourceData resData) {
		toolbar.nextButton.setVisibility(View.GONE);
	}

	/**
	 * Adds to the export intent what showLoading() reads on a later launch: the visible editor's
	 * frame id and URL or its mask id, plus its two crop matrices as nine floats each. Cutout is
	 * checked first and contributes only the matrices. dataId is copied back only when positive.
	 */
	private void finishWithResult(Intent intent) {
		CropView cropView = null;

		if (cutoutFragment.isVisible()) {
			cropView = cutoutFragment.getCropView();
		} else if (frameFragment.isVisible()) {
			cropView = frameFragment.getCropView();
			intent.putExtra(EXTRA_FRAME_ID, frameFragment.getFrameResId());
			intent.putExtra(EXTRA_FRAME_URL, frameFragment.getSourceUrl());
		} else if (shapeFragment.isVisible()) {
			cropView = shapeFragment.getCropView();
			intent.putExtra(EXTRA_MASK, shapeFragment.getSelectedResId());
		}

		if (cropView != null) {
			Matrix matrix = cropView.getDisplayImageMatrix();
			float[] displayMatrix = new float[9];
			matrix.getValues(displayMatrix);

			matrix = cropView.getImageCropInverse();
			float[] cropInverse = new float[9];
			matrix.getValues(cropInverse);

			intent.putExtra("displayMatrix", displayMatrix);
			intent.putExtra("cropInverse", cropInverse);
		}

		if (dataId > 0) {
			intent.putExtra(EXTRA_DATA_ID, dataId);
		}

		setResult(RESULT_OK, intent);
		System.gc();
		finish();
	}

	/**
	 * Runs on the computation thread. The source URI is included when dataId is 0 or when the
	 * launch intent carried a string under EXTRA_SOURCE.
	 */
	private Intent buildResultIntent(Bitmap bitmap) {
		Intent intent = new Intent();
		if (dataId == 0 || getIntent().getStringExtra(EXTRA_SOURCE) != null) {
			intent.putExtra(EXTRA_SOURCE, sourceUri);
		}

		try {
			intent.setData(saveBitmapToUri(bitmap));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			intent.putExtra("data", bitmap);
		}
		// The sizes are the exported bitmap's pixel dimensions, stored as ints.
		intent.putExtra(EXTRA_WIDTH, bitmap.getWidth());
		intent.putExtra(EXTRA_HEIGHT, bitmap.getHeight());
		return intent;
	}

	/**
	 * With an output URI, the format is chosen from the file extension and the caller's URI is
	 * returned; for example, a path ending in photo.jpg passes jpg to
	 * ProjectFileStore.getCompressFormat. Without one, every export writes the same cache file as
	 * PNG and returns its file URI.
	 */
	private Uri saveBitmapToUri(Bitmap bitmap) throws FileNotFoundException {
		if (outputUri != null) {
			String out = FileProviderUtils.getFilePath(this, outputUri);
			// For a path without a dot, lastIndexOf returns -1, so the whole path is passed as the
			// type.
			String oType = out.substring(out.lastIndexOf('.') + 1);
			Bitmap.CompressFormat format = ProjectFileStore.getCompressFormat(oType);
			bitmap.compress(format,100,new FileOutputStream(out));
			return outputUri;

		} else {


			// 缓存
			File out = new File(EditorConfig.cacheDir, "temp_edit_image");
			// The file from a previous export is removed before this one is written.
			if (out.exists()) {
				out.delete();
			}
			Uri uri = Uri.fromFile(out);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(out));
			return uri;
		}
	}
}
