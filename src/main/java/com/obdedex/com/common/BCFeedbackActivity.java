/*
 * Hosts the feedback SDK's fragment in this screen and uploads the app's error log. onCreate sets
 * the layout and then calls showLoading. showLoading passes user or log details to FeedbackAPI,
 * then asks it to build the fragment: on success the fragment replaces R.id.content, on failure a
 * toast is shown. It also starts a silent log upload. A floating button, pinned to the
 * bottom-right after its first layout, uploads the log again and confirms with a toast. onDestroy
 * dismisses the dialog, cancels any pending request and clears the SDK's fragment.
 */
package com.obdedex.com.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class BCFeedbackActivity extends BaseActivity2 implements View.OnClickListener {
	private int screenWidth2;
	private int screenHeight;
	private View uploadLogButton;
	private UserModel currentUser;
	private String logFileName;
	private HttpService.RequestHandle feedbackTask;
	private ProgressDialog loadingDialog;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same name is sent as "log_name" for every user, and also as "log_path" when no user
		// is logged in.
		logFileName = "android_error_log.zip";
		loadingDialog = new ProgressDialog(this);

		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		screenWidth2 = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;

		// The layout must be set before showLoading, because the success callback places the
		// fragment into R.id.content.
		setContentView(R.layout.activity_bc_feedback);

		// 初始化反馈
		showLoading();
	}

	/**
	 * 请求反馈页面
	 * <p>
	 * 通过代码方式创建Fragment
	 */
	private void showLoading() {
		// 业务层自定义扩展信息，图文反馈可见
		JSONObject appExterInfo = new JSONObject();
		currentUser = ApiManager.getUserSession().getUser();
		// With a session user, uid and nickname identify the feedback; without one, only the log
		// file fields are sent.
		if (currentUser != null) {
			try {
				// 作为反馈数据唯一标识uid
				appExterInfo.put("uid", currentUser.getId());
				appExterInfo.put("nickname", currentUser.getNickname());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			try {
				appExterInfo.put("log_path", logFileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			// Added outside the branch so both logged-in and anonymous feedback carry the log
			// name.
			appExterInfo.put("log_name", logFileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set before the fragment is requested below, so the extra info is already in place when
		// the feedback page is created.
		FeedbackAPI.setAppExtInfo(appExterInfo);


		// The transaction and fragment are captured as finals so the success callback can commit
		// them later.
		final android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		final Fragment fragment = FeedbackAPI.getFeedbackFragment();
		FeedbackAPI.setFeedbackFragment(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				transaction.replace(R.id.content, fragment);
				// commitAllowingStateLoss avoids an exception if the callback runs after the
				// activity has saved its state.
				transaction.commitAllowingStateLoss();
				return null;
			}
		}, new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				ToastUtil.show(BCFeedbackActivity.this, "反馈组件初始化失败");
				return null;
			}
		});

		// Passing null means no completion callback, so this first upload shows nothing to the
		// user.
		FeedbackUtil.uploadLog(null);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();

		this.uploadLogButton = findViewById(R.id.btn_upload_log);

		// The 20dp margin is converted to pixels for the current screen density.
		final int padding = DensityUtil.dpToPx(this, 20.0F);
		this.uploadLogButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				View content = (View) v.getParent();
				// If the button is laid out at the parent's top-left, these offsets put its
				// bottom-right corner padding pixels inside the parent's. Example: a 1080x1920
				// parent, a 150x150 button and 60px padding give translationX 870 and translationY
				// 1710.
				uploadLogButton.setTranslationY(content.getHeight() - v.getHeight() - padding);
				uploadLogButton.setTranslationX(content.getWidth() - v.getWidth() - padding);

				// 只需定位一次，下一帧移除监听
				final View.OnLayoutChangeListener listener = this;
				// Removal is posted so it runs after this layout pass; later layout changes no
				// longer move the button.
				uploadLogButton.post(new Runnable() {
					@Override
					public void run() {
						uploadLogButton.removeOnLayoutChangeListener(listener);
					}
				});
			}
		});

		this.uploadLogButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		loadingDialog.dismiss();
		// Cancels an outstanding request so it cannot report back to a destroyed activity.
		if(feedbackTask != null) {
			feedbackTask.cancel();
			feedbackTask = null;
		}
		// Clears the fragment held by the SDK for this screen.
		FeedbackAPI.cleanFeedbackFragment();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == uploadLogButton) {
			FeedbackUtil.uploadLog(new Runnable() {
				@Override
				public void run() {
					// Uses the application context because the upload may finish after this
					// activity is gone.
					ToastUtil.show(getApplicationContext(), getString(R.string.msg_log_uploaded));
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public static void start(Activity activity) {
		Intent intent = new Intent(activity, BCFeedbackActivity.class);
		activity.startActivity(intent);
	}
}
