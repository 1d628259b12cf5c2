/*
 * Shows a horizontal strip of device photos, with a leading camera cell, inside the editor's
 * resource selector, and turns the chosen picture into an edited image for the editor. Photo paths
 * are queried on an IO thread once storage permission is granted, then handed to PhotoListAdapter
 * on the main thread. A tap on a photo, a camera capture and a pick from the full-screen
 * PhotoPickActivity all go through openEditor, which starts ImageEditorActivity. Its result
 * returns through onActivityResult into the EditorView. cameraUri is the state shared between
 * openCamera and the camera result, and it is kept across instance-state recreation.
 */
package com.obdedex.com.editor.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.photopick.PhotoListAdapter;
import com.obdedex.com.common.photopick.PhotoQuery;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.ui.base2.EditorResSelectFragment;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ImagePickFragment extends EditorResSelectFragment implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * Marker path put first in the photo list; notifyCallback treats an item equal to it as the
     * camera cell rather than a file.
     */
    public static final String CAMERA_KEY = "camera";

    /**
     * Request codes: the permission code pairs openCamera with onRequestPermissionsResult, and the
     * three activity codes pick the branch in onActivityResult.
     */
    public static final int REQUEST_PERMISSION_CAMERA = 10001;
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_GALLERY = 202;

    private static final int REQUEST_EDIT = 101;
    /**
     * Output location handed to the camera app; read back when the REQUEST_CAMERA result arrives,
     * possibly in a recreated fragment.
     */
    private Uri cameraUri;
    private PhotoListAdapter adapter;
    private String title;
    /**
     * In-flight photo query; a new load cancels it, and onDetach cancels it so no result is
     * delivered to a detached fragment.
     */
    private Subscription loadSubscription;
    /**
     * Bundle forwarded unchanged to ImageEditorActivity on every launch; it must be set before a
     * photo is opened to take effect.
     */
    private Bundle extras;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending query so its main-thread callback cannot touch the adapter after detach.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output Uri if the process was recreated while the camera app was in
        // front; an already-set value is kept.
        if (savedInstanceState != null && cameraUri == null) {
            cameraUri = savedInstanceState.getParcelable("camera_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the REQUEST_CAMERA result can still find the captured file after recreation.
        outState.putParcelable("camera_uri", cameraUri);
    }

    @Override
    protected int getMiniHeight() {
        // The selector panel is kept at least 150dp tall, converted to pixels for the current
        // density.
        return DensityUtil.dpToPx(getContext(), 150.0F);
    }

    @Override
    public CharSequence getPageTitle2(int position) {
        return getContext().getString(R.string.text_image);
    }

    @Override
    protected View createPage(int position) {
        Resources res = getContext().getResources();
        int spacing = res.getDimensionPixelOffset(R.dimen.dialog_grid_item_space);
        adapter = new PhotoListAdapter(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setClipToPadding(false);
        // Half the grid spacing goes on each side of the list, so the outer gaps match half of the
        // item spacing; clipToPadding false lets items scroll into that padding.
        recyclerView.setLayoutManager(new MyLinearLayoutManager(null, LinearLayoutManager.HORIZONTAL, false));
        spacing /= 2;
        recyclerView.setPadding(spacing, 0, spacing, 0);
        adapter.setOnItemClickListener(this);
        return recyclerView;
    }

    @Override
    protected boolean shouldLoad(int position) {
        // Loading needs a built page (adapter set by createPage) and an attached fragment.
        return !isDetached() && adapter != null;
    }

    @Override
    protected void onPageDestroyed(int position, View contentView) {

    }

    /**
     * Runs on the IO thread from loadImages; returns null when the query returns null, otherwise
     * the paths with CAMERA_KEY inserted at index 0 so the camera cell comes first.
     */
    protected List<String> showTabSelection(int selection) {
        Context context = AppState.getInstance().getAppContext();
        List<String> pathList = PhotoQuery.queryImagePaths(context, 2, selection);
        if (pathList == null) {
            return null;
        }
        pathList.add(0, CAMERA_KEY);
        return pathList;
    }

    /**
     * 加载显示图片列表
     */
    @Override
    protected void loadPage(int position) {

        // A page load can arrive after the fragment has lost its context; nothing is loaded then.
        if (getContext() == null) {
            return;
        }

        loadImages();


    }


    @Override
    protected void notifyCallback(Object item, int position) {
        // Items are path strings, so CAMERA_KEY is matched by its text.
        final String path = item.toString();
        if (CAMERA_KEY.equals(path)) {
            openCamera();
        } else {
            StatUtil.trackEvent(getContext(), "EVENT_CLICK_CREATE_EDITOR_IMAGES_PICTURE", "index", position + "",
                    "source", getModeName());
            final File file = new File(path);
            // The file may have been deleted since the list was queried; the user is told and the
            // list is queried again instead of opening a missing file.
            if (!file.exists()) {

                ToastUtil.show(getContext(), getString(R.string.msg_image_not_exists));
                loadImages();
                return;
            }
            openEditor(Uri.fromFile(file));

            // The base callback runs only after the editor is launched, and never for the camera
            // cell.
            super.notifyCallback(item, position);
        }
    }



    private void openCamera() {
        // On API 23 and above without the camera permission, the request is made and the flow
        // resumes in onRequestPermissionsResult, which calls this method again on grant; errors
        // from the request are swallowed.
        if (Build.VERSION.SDK_INT >= 23 && getContext().checkSelfPermission(Manifest.permission
                .CAMERA) != PackageManager.PERMISSION_GRANTED) {
            try {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
            } catch (Throwable ignored) {
            }
        } else {
            StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_PHOTOGRAPH");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Photos go into an EditorPhotos folder under the app's external DCIM files directory;
            // if it cannot be created the capture silently does not start.
            File storageDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
            File dir = new File(storageDir, "EditorPhotos");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return;
                }
            }
            // The name is IMG_ plus a second-resolution timestamp, so two captures in the same
            // second reuse one file name.
            final SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String fileName = format.format(new Date());
            File file = new File(dir, "IMG_" + fileName + ".jpg");
            // A FileProvider Uri is required for the camera app to write the file; it is stored
            // before launching so the result handler can use it.
            cameraUri = FileProviderUtils.getUriForFile(getContext(), file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            try {
                startActivityForResult(intent, REQUEST_CAMERA);
            } catch (Exception e) {
                // Any failure to start the capture activity is reported with the camera-permission
                // dialog.
                showCameraPermissionDialog(getContext());
            }
        }
    }

    private void loadImages() {
        // Without a page there is nowhere to show photos, so no permission prompt is made.
        if (adapter == null) {
            return;
        }
        PermissionManager.getInstance().request(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new
                PermissionRequester() {
                    @Override
                    public void onGranted() {
                        setLoadingVisible(true);
                        // Only the newest query may deliver results; an older one is cancelled
                        // before starting again.
                        if (loadSubscription != null) {
                            loadSubscription.unsubscribe();
                            loadSubscription = null;
                        }
                        // The constant 400 is passed as the selection argument of
                        // showTabSelection; map runs on the IO scheduler and the result is
                        // delivered on the main thread.
                        loadSubscription = Observable.just(400)
                                .map(new Func1<Integer, List<String>>() {
                                    @Override
                                    public List<String> call(Integer position) {
                                        List<String> paths = showTabSelection(position);

                                        return paths;
                                    }
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<List<String>>() {
                                    @Override
                                    public void call(final List<String> paths) {

                                        setLoadingVisible(false);

                                        // The adapter is checked again because the page may have
                                        // been torn down while the query ran; a null list from the
                                        // query is passed on as is.
                                        if (adapter != null) {
                                            adapter.setData(paths);
                                        }

                                        setSyncState(0, 3);

                                        // Cleared after completion so onDetach and the next load
                                        // do not unsubscribe a finished subscription.
                                        loadSubscription = null;
                                    }


                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A failed query only hides the loading indicator; the
                                        // previous list stays.
                                        setLoadingVisible(false);
                                        loadSubscription = null;
                                    }
                                });
                    }

                    @Override
                    public void onDenied(String permission) {
                        // With storage permission denied the list is not loaded and only a toast
                        // is shown.
                        Toast.makeText(getContext(), R.string.msg_read_image_permission_denied, Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    @Override
    protected void onHideFinished() {
        super.onHideFinished();
        // Hiding resets the sync state and drops the photo list, so the next show queries the
        // device again.
        setSyncState(0, 0);
        if (adapter != null) {
            adapter.clearData();
        }
    }

    @Override
    public void expand() {
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_FULL");
        Intent intent = new Intent(getContext(), PhotoPickActivity.class);
        Context context = getContext();
        // The gallery activity is started only from an Activity context, where the transition can
        // be overridden; otherwise expand does nothing after tracking the event.
        if (context instanceof Activity) {
            startActivityForResult(intent, REQUEST_GALLERY);
            ((Activity) context).overridePendingTransition(R.anim.slide_bottom_show, 0);
            // The selector closes as the full gallery opens; the picked image returns as
            // REQUEST_GALLERY in onActivityResult.
            closeSelector();
        }

    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    public void onItemClick2(Object item, int position) {
        notifyCallback(item, position);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * Without an editor there is no resource manager to hold the output, so nothing is launched.
     */
    private void openEditor(Uri uri) {
        EditorView editor = getEditor();
        if (editor == null) {
            return;
        }
        // The edited image is written to a new, uniquely suffixed file in the editor's local
        // resource folder, as WebP when EditorConfig allows it and PNG otherwise.
        String dstPath = editor.getResourceManager()
                .getLocalPath(DensityUtil.getUniqueSuffix() + (EditorConfig.SUPPORTS_WEBP ? ".webp" : ".png"));
        ImageEditorActivity.launch(this, uri, Uri.fromFile(new File(dstPath)), extras, REQUEST_EDIT);
    }

    /**
     * 接收相机传回的图片并且用图片编辑接收图片
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the camera, gallery and editor are all ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        EditorView editor = getEditor();
        if (editor == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_EDIT:
                // A data_id of 0 means the editor handles the intent directly. Any other id is
                // passed with it to onImageEdited.
                int dataId = data.getIntExtra("data_id", 0);
                if (dataId == 0) {
                    editor.handleIntent(data);
                }else {
                    editor.onImageEdited(data, dataId);
                }
                // After the edited image is applied, the host is sent a back press.
                editor.getHost().onBackPressed2();
                break;
            case REQUEST_CAMERA:
                // The camera result carries no image data; the file written to cameraUri is edited
                // instead.
                openEditor(cameraUri);
                break;
            case REQUEST_GALLERY:
                // The gallery activity returns the picked image's Uri as the intent data.
                openEditor(data.getData());
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
            grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result counts, since the camera request asks for a single permission; an
        // empty result counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case REQUEST_PERMISSION_CAMERA:
                if (granted) {
                    openCamera();
                } else {
                    showCameraPermissionDialog(getContext());
                }
                break;
        }
    }

    /**
     * Explains the missing camera permission; the OK button shows a tip and opens the app's system
     * settings, the cancel button only reports that the camera could not be opened.
     */
    public static void showCameraPermissionDialog(final Context context) {
        new CustomDialog(context)
                .setMessage(context.getString(R.string.msg_request_camera_permission))
                .setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.show(context, context.getString(R.string.msg_camera_permission_tip));
                        SystemUtils.openAppSettings(context);
                    }
                })
                .setPositiveButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.show(context, R.string.msg_failed_to_open_camera);
                    }
                })
                .show();
    }

    @Override
    public String getPageName() {
        // The title is read once from the application context and reused on later calls.
        if (title == null) {
            title = AppState.getInstance().getAppContext().getString(R.string.text_image);
        }
        return title;
    }


}
