/*
 * Mini picker page showing device photos in one horizontal row with a camera tile first. Tapping a
 * photo, taking a picture or choosing one in PhotoPickActivity each end in sendImageToEdit, which
 * opens ImageEditorActivity with a new output file in the project; its OK result is handed to the
 * Editor as an added or an edited image. Photo loading needs the storage permission and runs on an
 * IO thread, with one pending load tracked in mSubscribe. The camera output Uri is kept in
 * instance state so the capture result can still be found after the fragment is recreated.
 */
package com.obdedex.com.editor.ui.image;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.common.photopick.PhotoListAdapter;
import com.obdedex.com.common.photopick.PhotoReader;
import com.obdedex.com.common.widget.rv.MyLinearLayoutManager;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.ui.miniFragment.MiniResSelectFragment;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.grant.PermissionsManager;
import com.obdedex.com.util.grant.PermissionsResultAction;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PhotoSelectFragment extends MiniResSelectFragment implements BaseRecyclerAdapter.OnItemClickListener {

    /**
     * The three activity request codes are distinct; CAMERA_REQUEST_CODE is only used with
     * requestPermissions.
     */
    private static final int REQUEST_IMAGE_EDIT = 101;
    public static final int REQUEST_CAMERA = 201;
    public static final int REQUEST_SELECT_IMAGE = 202;
    public static final int CAMERA_REQUEST_CODE = 10001;
    /**
     * Sentinel placed at index 0 of the photo list; picking it opens the camera instead of a file.
     */
    public static final String ITEM_CAMERA = "camera";

    private String mTitle;
    private PhotoListAdapter mAdapter;
    /**
     * File Uri the camera writes to; set before the capture starts and read back when
     * REQUEST_CAMERA returns, since the result intent is not read for a path.
     */
    private Uri mCameraOut;
    /**
     * Passed unchanged to ImageEditorActivity with every image sent for editing.
     */
    private Bundle mEditData;
    /**
     * The running photo load, or null when none is pending.
     */
    private Subscription mSubscribe;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a pending load so its callbacks do not reach a detached fragment.
        if (mSubscribe != null) {
            mSubscribe.unsubscribe();
            mSubscribe = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the capture Uri saved in onSaveInstanceState, unless one is already set.
        if (savedInstanceState != null && mCameraOut == null) {
            mCameraOut = savedInstanceState.getParcelable("camera_uri");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("camera_uri", mCameraOut);
    }

    @Override
    protected int getMiniContentHeight() {
        return ValueUtil.dip2px(getContext(), 150);
    }

    @Override
    protected void destroyPageItem(int position, View item) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getContext().getString(R.string.text_image);
    }

    @Override
    public int getPageCount() {
        return 1;
    }

    @Override
    protected View newPageItem(int position) {
        Context context = getContext();
        int resId = R.dimen.dialog_grid_item_space;
        // Half the grid spacing pads each end; with clipToPadding off, items scroll through the
        // padding instead of being cut at it.
        final int space = context.getResources().getDimensionPixelOffset(resId);

        mAdapter = new PhotoListAdapter(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setAdapter(mAdapter);
        recyclerView.setClipToPadding(false);
        recyclerView.setLayoutManager(new MyLinearLayoutManager(null, RecyclerView.HORIZONTAL, false));
        recyclerView.setPadding(space / 2, 0, space / 2, 0);
        mAdapter.setOnItemClickListener(this);
        return recyclerView;
    }


    @Override
    protected boolean canLoadData(int pos) {
        return ! isDetached() && mAdapter != null;
    }

    /**
     * Runs on the IO thread from loadData, where count is 400. The camera sentinel is put first; a
     * null list from PhotoReader is passed on as null.
     */
    protected List<String> getDataBackground(int count) {
        AppState.getInstance();
        List<String> list = PhotoReader.loadPhotoes(AppState.getContext(), 2, count);
        if (list != null) {
            list.add(0, ITEM_CAMERA);
        }
        return list;
    }

    @Override
    protected void onSyncData(int pos) {
        // Skipped once the fragment has no context.
        if (getContext() != null) {
            loadData();
        }
    }

    @Override
    protected void performSelect(Object model, int position) {
        // Items are file path strings or the camera sentinel.
        String path = model.toString();

        if (ITEM_CAMERA.equals(path)) {
            openCamera();
        } else {
            StatUtil.onEvent(getContext(), "EVENT_CLICK_CREATE_EDITOR_IMAGES_PICTURE", "index", "" + position, "source", getViewMode());
            File file = new File(path);
            // The photo was deleted after the list was read: the user is told and the list reloads
            // instead of the editor opening.
            if (!file.exists()) {
                ToastUtil.toast(getContext(), getString(R.string.msg_image_not_exists));
                loadData();
                return;
            }
            sendImageToEdit(Uri.fromFile(file));
            super.performSelect(model, position);
        }
    }

    private void openCamera() {
        // From Android M on, the camera permission is asked for first; onRequestPermissionsResult
        // calls openCamera again once it is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int option = getContext().checkSelfPermission(Manifest.permission.CAMERA);
            if (option != PackageManager.PERMISSION_GRANTED) {
                try {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                } catch (Throwable t) {
                    //ignore
                }
                return;
            }
        }

        StatUtil.onEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_PHOTOGRAPH");

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to DCIM/iObdeDex in the app's external files dir, named IMG_ plus the
        // local time to the second; if that directory can't be made, no capture starts.
        File extStorDir = getContext().getExternalFilesDir(Environment.DIRECTORY_DCIM);
        File saveDir = new File(extStorDir, "iObdeDex");
        if (saveDir.exists() || saveDir.mkdirs()) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStr = sdf.format(new Date());
            final File out = new File(saveDir, "IMG_" + timeStr + ".jpg");
            mCameraOut = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraOut);
            try {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
            catch (Exception e){
                // If the capture activity can't be started, the user is offered this app's
                // settings page.
                showCameraPermissionDialog(getContext());
            }
        }
    }

    private void loadData() {
        if (mAdapter == null) {
            return;
        }
        PermissionsManager permissionsManager = PermissionsManager.getInstance();
        // Photos are read only with storage permission; without it a toast is shown and the list
        // stays as it was.
        permissionsManager.requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
            @Override
            public void onGranted() {
                toggleProgress(true);
                // A newer load replaces any pending one, so only the latest result reaches the
                // adapter.
                if (mSubscribe != null) {
                    mSubscribe.unsubscribe();
                    mSubscribe = null;
                }

                // The page size 400 goes through map so getDataBackground runs on Schedulers.io,
                // and the list is delivered on the main thread.
                mSubscribe = Observable.just(400)
                        .map(new Func1<Integer, List<String>>() {
                            @Override
                            public List<String> call(Integer pageSize) {
                                return getDataBackground(pageSize);
                            }
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<List<String>>() {
                            @Override
                            public void call(List<String> photoes1) {
                                toggleProgress(false);
                                List<String> photoes = photoes1;
                                if (mAdapter != null) {
                                    mAdapter.setData(photoes);
                                }
                                setPageState(0, 3);
                                mSubscribe = null;
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // On failure only the progress is hidden; the list keeps its
                                // previous contents.
                                toggleProgress(false);
                                mSubscribe = null;
                            }
                        });
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(getContext(), R.string.msg_read_image_permission_denied, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onHidden() {
        super.onHidden();
        // Empties the list when hidden, so a later onSyncData fills it from scratch.
        setPageState(0, 0);
        if (mAdapter != null) {
            mAdapter.clearData();
        }
    }

    @Override
    public void performExpandContent() {
        StatUtil.onEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_FULL");
        Intent intent = new Intent(getContext(), PhotoPickActivity.class);
        Context context = getContext();
        // overridePendingTransition needs an Activity, so the full picker opens only from one; its
        // choice comes back as REQUEST_SELECT_IMAGE.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            startActivityForResult(intent, REQUEST_SELECT_IMAGE);
            activity.overridePendingTransition(R.anim.slide_bottom_show, 0);
            collapseSelf();
        }
    }

    public void setEditData(Bundle data) {
        mEditData = data;
    }

    private void sendImageToEdit(Uri imageUri) {
        Editor controller = getController();
        if (controller != null) {
            // The edited image is saved in the project's image folder under a fresh uuid name,
            // ending .webp or .png per EditorConfig.useWebp. Without a controller nothing opens.
            File file = new File(controller.getProjectFiles().getImageAbsPath(ValueUtil.uuid() + (EditorConfig.useWebp ? ".webp" : ".png")));
            Uri extra = Uri.fromFile(file);
            ImageEditorActivity.open(this, imageUri, extra, mEditData, REQUEST_IMAGE_EDIT);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only OK results are acted on, and a missing controller drops the result.
        if (resultCode == Activity.RESULT_OK) {
            Editor controller = getController();
            if (controller == null) {
                return ;
            }

            switch (requestCode) {
                case REQUEST_IMAGE_EDIT:
                    // data_id 0 means a new image, which is added; any other id names the existing
                    // image that was edited.
                    int dataId = data.getIntExtra("data_id", 0);
                    if (dataId == 0) {
                        controller.performAddImage(data);
                    } else {
                        controller.performEditImage(data, dataId);
                    }

                    controller.getEditorView().requestBack();
                    break;
                case REQUEST_CAMERA:
                    // success
                    sendImageToEdit(mCameraOut);
                    break;
                case REQUEST_SELECT_IMAGE:
                    Uri selectedUri = data.getData();
                    sendImageToEdit(selectedUri);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; an empty array, as when the request is cancelled,
        // counts as denied.
        boolean grant = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        switch (requestCode) {
            case CAMERA_REQUEST_CODE:
                if (grant) {
                    openCamera();
                } else {
                    showCameraPermissionDialog(getContext());
                }
                break;
        }
    }

    /**
     * Static so any Context can use it; OK shows a hint and opens this app's settings page, and
     * Cancel only reports that the camera could not open.
     */
    public static void showCameraPermissionDialog(final Context context){
        new CustomAlertDialog(context)
                .setMessage(context.getString(R.string.msg_request_camera_permission))
                .setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.toast(context, context.getString(R.string.msg_camera_permission_tip));
                        SystemUtils.openApplicationDetailView(context);
                    }
                })
                .setNegativeButton(R.string.text_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.toast(context, R.string.msg_failed_to_open_camera);
                    }
                })
                .show();
    }

    @Override
    public String getTitle() {
        // Read once from the application context, then cached.
        if (mTitle == null) {
            AppState.getInstance();
            mTitle = AppState.getContext().getString(R.string.text_image);
        }
        return mTitle;
    }

    @Override
    public void onItemClick(Object model, int position) {
        performSelect(model, position);
    }
}
