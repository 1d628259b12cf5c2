/*
 * Handles the path from a picked project to its preview. onProjectPicked asks the image host for
 * the cover's pixel size and stores it on the model. It then opens the comment screen with the
 * project, the tapped card's rect and a JPEG thumbnail from the subclass's list adapter. When that
 * screen returns RESULT_OK for request code 30, the returned project goes to onProjectPicked2
 * through enqueueTask. Other helpers load a project's JSON or event data, collect it, or create a
 * project and open the editor. All of them share one lazily built progress dialog, and each
 * request sets its cancel listener again after showing it.
 */
package com.obdedex.com.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.http.HttpService.ResponseCallback;
import com.obdedex.com.api.loader.EventDataLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.comment.ui.CommentActivity;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.adapter.ProjectListAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.ProjectPickListener;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base screen for picking a project and opening its preview. Subclasses supply the list fragment
 * through getTemplateListFragment(). Request code 30 links openPreview to onActivityResult.
 */
@Deprecated
public abstract class BaseProjectActivity extends BaseActivity2 implements
		ProjectPickListener {

	private static final int MAX_RETRY = 3;
	

	/**
	 * Built on first use by getProjectApi and reused for every later request.
	 */
	private EventDataLoader projectApi;
	/**
	 * One dialog shared by all requests; showProgressDialog creates it, so other methods read this
	 * field only after calling that method.
	 */
	private ProgressDialog progressDialog;

	public BaseProjectActivity() {
		super();
	}

	/**
	 * Shows or hides the shared dialog and returns it. Every call resets the cancel listener to
	 * null, so a caller must attach its own listener after this call, as the request methods do.
	 * Calling show twice does not stack dialogs, because isShowing is checked first.
	 */
	protected ProgressDialog showProgressDialog(boolean isShow) {
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this);
		}
		this.progressDialog.setOnCancelListener(null);
		this.progressDialog.setCanceledOnTouchOutside(false);
		if (!this.progressDialog.isShowing() && isShow) {
			this.progressDialog.show();
		}

		if (!isShow) {
			this.progressDialog.dismiss();
			this.progressDialog.setOnCancelListener(null);
		}
		return this.progressDialog;
	}

	/**
	 * 获取操作事件（项目）的API
	 */
	public EventDataLoader getProjectApi() {
		return projectApi == null ? (projectApi = new EventDataLoader())
				: projectApi;
	}

	/**
	 * 获取项目的JSON数据
	 */
	public void loadProjectData(final ProjectModel project,
			final ResponseHandler<ProjectModel> handler) {
		// The request starts before the dialog is shown; its handle is kept so that cancelling the
		// dialog can stop it.
		RequestHandle req = getProjectApi().loadProjectJson(project,
				new ResponseCallback<String>() {

					@Override
					public RequestHandle onSuccess(final String s) {
						// An empty body counts as a failure: the dialog closes and the handler is
						// never called.
						if (TextUtils.isEmpty(s)) {
							showProgressDialog(false);
							Toast.makeText(getContext(), R.string.msg_loading_failed,
									Toast.LENGTH_SHORT).show();
							return null;
						}
						// Adding resource paths to the first page runs on a new thread. The
						// handler call and the dialog dismissal are posted back to the main
						// looper, so the handler runs on the UI thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								project.setJsonData(ProjectService.addResPathToFirstPage(project, s));
								new Handler(Looper.getMainLooper())
										.post(new Runnable() {

											@Override
											public void run() {
												handler.handle(project);
												showProgressDialog(false);
											}
										});
							}
						}).start();
						return null;
					}

					@Override
					public RequestHandle onError(String error, int code) {
						// On error the handler is not called either; only a toast is shown.
						showProgressDialog(false);
						Toast.makeText(getContext(),
								R.string.msg_loading_failed,
								Toast.LENGTH_SHORT).show();
						return null;
					}
				});

		showProgressDialog(true);
		// Set after showProgressDialog(true), which would otherwise clear it. Cancelling stops the
		// request and hides the dialog.
		progressDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				req.cancel();
				showProgressDialog(false);
			}
		});
	}

	/**
	 * Loads the event for the model's event id. The handler gets the project on success, which may
	 * be null, or null on error; a null result also shows a toast.
	 */
	public HttpService.RequestHandle fetchProject(final ProjectModel model,
			final ResponseHandler<ProjectModel> handler) {
		HttpService.RequestHandle handle = getProjectApi().loadEvent(
				model.getEventId(), new ResponseCallback<ProjectModel>() {
					@Override
					public HttpService.RequestHandle onSuccess(ProjectModel project) {
						handler.handle(project);
						if (project == null) {
							ToastUtil.show(getContext(), R.string.msg_failed_to_get_project_info);
						}
						return null;
					}

					@Override
					public HttpService.RequestHandle onError(String error, int code) {
						handler.handle(null);
						ToastUtil.showError(getContext(), R.string.msg_failed_to_get_project_info, code);
						return null;
					}
				});
		// A null handle means no request was started, so no callback will come; the toast is then
		// the only signal and the handler is not called.
		if (handle == null) {
			ToastUtil.show(getContext(), R.string.msg_failed_to_get_project_info);
		}
		return handle;
	}

	/**
	 * Collects the work for the signed-in user (POST user/event/collect/{eventId}); the handler
	 * gets the work as the server now has it, or null on an error.
	 */
	public HttpService.RequestHandle requestCollect(final ProjectModel model,
			final ResponseHandler<ProjectModel> handler) {
		// Returns whatever the handler returns, so the handler can hand back a follow-up request.
		return ApiManager.getDefaultRequest().requestTyped("post",
				com.obdedex.com.api.ApiUrls.UserUrls.getEventCollectUrl(model.getEventId()), null, null,
				ProjectService.ProjectResultModel.class, new ResponseCallback<ProjectService.ProjectResultModel>() {
					@Override
					public HttpService.RequestHandle onSuccess(ProjectService.ProjectResultModel result) {
						// A null response body gives the handler null, the same as an error does.
						return handler.handle(result == null ? null : result.getData());
					}

					@Override
					public HttpService.RequestHandle onError(String error, int code) {
						ToastUtil.showError(getContext(), R.string.msg_failed_to_get_project_info, code);
						return handler.handle(null);
					}
				});
	}

	/**
	 * 快速创建一个项目,并打开编辑界面
	 */
	protected HttpService.RequestHandle createProject2(final ProjectModel project, final String source) {
		// The dialog is shown before the request so that progressDialog is not null when its
		// cancel listener is set below.
		showProgressDialog(true);
		final HttpService.RequestHandle handle = ApiManager.getLocalService().createProject(project, new ResponseCallback<ProjectModel>() {
			@Override
			public HttpService.RequestHandle onSuccess(ProjectModel model) {
				// A null model is treated as a failed creation; the editor is not opened.
				if (model == null) {
					ToastUtil.showError(getContext(), getString(R.string.msg_create_project_failed));
					showProgressDialog(false);
					return null;
				}
				model.setMarkTime(project.getMarkTime()); // 记录编辑开始的时间
				EditorActivity.openWithSource(getContext(), model, source);
				showProgressDialog(false);
				return null;
			}

			@Override
			public HttpService.RequestHandle onError(String error, int code) {
				ToastUtil.showError(getContext(), error);
				showProgressDialog(false);
				return null;
			}
		});
		// Cancelling only stops the request; a cancelled dialog dismisses itself.
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handle.cancel();
			}
		});
		return handle;
	}

	@Override
	public void onProjectPicked(final ProjectModel project) {
		// Every pick goes through the size lookup before the preview opens.
		loadImageSize(project);
	}

	/**
	 * 加载图片大小
	 */
	protected void loadImageSize(final ProjectModel project) {
		// Appends an image-info query to the cover URL; the JSON reply is read for ImageWidth and
		// ImageHeight objects that each hold a value field.
		String url = project.getImageUrl() + "?x-oss-process=image/info";
		showProgressDialog(true);
		final RequestHandle handle = ApiManager.getDefaultRequest().requestJson(url, null, null, new ResponseCallback<JSONObject>() {
			@Override
			public RequestHandle onSuccess(JSONObject json) {
				showProgressDialog(false);
				// If either field is missing, optJSONObject yields null and the resulting
				// exception is caught, leaving the page size unchanged; the preview still opens.
				try {
					int imageWidth = json.optJSONObject("ImageWidth").optInt("value");
					int imageHeight = json.optJSONObject("ImageHeight").optInt("value");
					project.setPageHeight(imageHeight);
					project.setPageWidth(imageWidth);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				openPreview(project, null);
				return null;
			}

			@Override
			public RequestHandle onError(String error, int code) {
				showProgressDialog(false);
				// The preview opens even when the size lookup fails.
				openPreview(project, null);
				return null;
			}
		});
		progressDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				handle.cancel();
			}
		});
	}

	/**
	 * 打开模板预览
	 */
	private void openPreview(ProjectModel project, ArrayList<String> pictureList) {
		Intent showPicIntent = createCommentIntent();
		// Clearing the JSON data keeps the page JSON out of the intent. This changes the passed
		// model itself.
		project.setJsonData(null);
		showPicIntent.putExtra("project", project);
		showPicIntent.putExtra("type", 2);
		TemplateListFragment fragment = getTemplateListFragment();
		if (fragment != null) {
			ProjectListAdapter adapter = fragment.getAdapter();
			if (adapter != null) {
				showPicIntent.putExtra("start_rect", adapter.getClickRect());
				Bitmap bmp = adapter.getThumbnail();
				// The thumbnail is sent as JPEG at quality 60 and then recycled, so the adapter's
				// bitmap cannot be drawn afterwards. An already recycled bitmap is skipped.
				if (bmp != null && !bmp.isRecycled()) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, 60, bos);
					bmp.recycle();
		            byte[] bytes = bos.toByteArray();
		            showPicIntent.putExtra("bg", bytes);
				}
			}
		}
		// If the launch throws, it is retried once without the bg bytes; a second failure is not
		// caught.
		try {
			startActivityForResult(showPicIntent, 30);
		} catch (Throwable e) {
            Logger.error("BaseActivity", "openPreview", e);
            showPicIntent.removeExtra("bg");
			startActivityForResult(showPicIntent, 30);
        }


        // Passing 0 for both turns off the default window animation for this launch.
        overridePendingTransition(0, 0);
	}


    @NonNull
    protected Intent createCommentIntent() {
        Intent showPicIntent = new Intent(getContext(), CommentActivity.class);
        showPicIntent.putExtra("source", "hot");
        return showPicIntent;
    }

    @Override
    public void onCancelPick() {

    }

    /**
     * Gives openPreview the list whose adapter supplies the tapped rect and thumbnail; returning
     * null sends the preview without them.
     */
    protected abstract TemplateListFragment getTemplateListFragment();

    /**
     * Receives the project handed back by the preview; it does nothing here.
     */
    protected void onProjectPicked2(ProjectModel project) {

    }

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 30, the code openPreview uses, are handled.
		if (requestCode == 30 && resultCode == RESULT_OK) {
			enqueueTask(new Runnable() {
				@Override
				public void run() {
					// The returned project is read inside the queued task and passed on to
					// onProjectPicked2.
					ProjectModel project = data.getParcelableExtra("project");
					onProjectPicked2(project);
				}
			});
		}
	}

	/**
	 * Returns the activity itself so the anonymous callbacks can use it as their context.
	 */
	private BaseProjectActivity getContext() {
		return this;
	}
}
