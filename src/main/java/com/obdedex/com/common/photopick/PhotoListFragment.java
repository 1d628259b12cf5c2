/*
 * Lets the user pick a photo from the gallery, grouped by album. Once storage permission is
 * granted, loadPhotoBooks builds, off the main thread, a map from album key to photos, one drawer
 * summary per non-empty album, and a camera entry at the head of the "all" album shown in the
 * grid. Tapping an album swaps the grid to it. Tapping a photo, or finishing a camera capture,
 * hands a Uri to the host through OnPhotoPickedListener. Media changes and swipe-to-refresh reload
 * everything.
 */
package com.obdedex.com.common.photopick;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.common.adapter.ImageGridAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.receiver.PhotoObserver;
import com.obdedex.com.editor.ui.image.ImagePickFragment;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.permission.PermissionManager;
import com.obdedex.com.util.permission.PermissionRequester;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示相册内的图片选择列表
 */
public class PhotoListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private static final int NUM_COLUMNS = 3; // 每行3张

    private ProgressDialog loadingDialog;
    private PhotoObserver contentObserver;
    private Subscription loadSubscription;
    private Uri cameraUri;
    /**
     * Set only when the host activity implements OnPhotoPickedListener; the weak reference does
     * not keep that activity alive.
     */
    WeakReference<OnPhotoPickedListener> listenerRef;

    /**
     * Maps each album key to its photos as returned by PhotoQuery; loadPhotoBooks, setPhotos and
     * showBook all share it. The key "all" names the combined album.
     */
    private Map<String, List<PhotoQuery.PhotoItem>> photosByBook;
    private ImageGridAdapter<PhotoQuery.PhotoItem> photoAdapter;
    private PhotoBookAdapter bookAdapter;

    private GridView photoGrid;
    private ListView bookList;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout refreshLayout;

    private Thread workerThread;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_select_photo, container, false);
    }

    @Override
    protected void initView() {

        refreshLayout = (SwipeRefreshLayout) findView(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        photoGrid = (GridView) findView(R.id.photo_grid_view);

        bookList = (ListView) findView(R.id.photoBookList);
        bookAdapter = new PhotoBookAdapter();
        bookList.setAdapter(bookAdapter);
        bookList.setOnItemClickListener(this);

        // 计算图片信息
        int colWidth = (getResources().getDisplayMetrics().widthPixels-photoGrid.getPaddingLeft()
                -photoGrid.getPaddingRight())/NUM_COLUMNS;
        // Each column gets an equal share of the screen width inside the grid's padding, and the
        // image width is that share minus two thirds of the left padding. E.g. a 1080 px screen
        // with 12 px padding on each side gives (1080 - 24) / 3 = 352, and 352 - 24 / 3 = 344 px.
        int imageWidth = colWidth- 2*photoGrid.getPaddingLeft()/3;
        photoAdapter = new ImageGridAdapter<>(getContext(),  imageWidth);
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setOnItemClickListener(this);

        drawerLayout = (DrawerLayout) findView(R.id.drawerLayout);

    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();

    }

    /**
     * Runs action only after WRITE_EXTERNAL_STORAGE is granted; a denial shows a toast and the
     * action never runs.
     */
    private void requestStoragePermission(final Runnable action) {
        PermissionManager.getInstance().request(getActivity(), new String[]{
                Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, new PermissionRequester() {
            @Override
            public void onGranted() {
                if (action != null) {
                    action.run();
                }

            }

            @Override
            public void onDenied(String denied) {
                Toast.makeText(PhotoListFragment.this.getContext(),
                        R.string.msg_read_image_permission_denied,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10001 is the code openCamera uses for its camera request. A grant retries openCamera at
        // once and a refusal shows the permission dialog; any other code goes to
        // PermissionManager.
        if (requestCode == 10001) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                ImagePickFragment.showCameraPermissionDialog(getContext());
            }
        } else {
            PermissionManager.getInstance().onRequestPermissionsResult(permissions, grantResults);
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The drawer list and the photo grid both report here; the parent view tells them apart.
        if (parent == bookList) {
            // 切换目录
            PhotoQuery.PhotoBucket book = bookAdapter.getBook(position);
            // Albums are looked up by bucketName, the full map key, not by the shortened label in
            // bucketId.
            showBook(book.bucketName);
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            // The item's string form is taken as its file path; a value equal to "camera" starts a
            // capture instead.
            String path = parent.getAdapter().getItem(position).toString();
            if ("camera".equals(path)) {
                openCamera();
            } else {
                Uri uri;
                uri = Uri.fromFile(new File(path));
                notifyPhotoSelected(position, uri);
            }
        }


    }

    /**
     * Does nothing when no host listener was registered or the host has already been
     * garbage-collected.
     */
    protected void notifyPhotoSelected(int pos, Uri uri) {
        if (listenerRef != null) {
            OnPhotoPickedListener listener = listenerRef.get();
            if (listener != null) {
                listener.onPhotoPicked(uri, pos);
            }
        }
    }

    private void openCamera() {
        // On Android 6.0 and later, capture waits for the runtime camera permission; the answer
        // returns through onRequestPermissionsResult with code 10001.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            try {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 10001);
            } catch (Throwable t) {
            }
            return;
        }
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_PHOTOGRAPH");
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo goes to a subfolder of the app-specific external images directory, created on
        // demand. If it cannot be created, the capture is silently skipped.
        File outDir = getContext().getExternalFilesDir("images");
        outDir = new File(outDir, "JournalApp");
        if (!outDir.exists()) {
            if (!outDir.mkdirs()) {
                /* 创建目录失败 */
                return;
            }
        }
        // File names are timestamped to the second, in the form IMG_yyyyMMdd_HHmmss.jpg.
        String imageFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file = new File(outDir, "IMG_" + imageFileName + ".jpg");
        // The camera app writes to this content Uri. It is kept in cameraUri because
        // onActivityResult ignores the returned intent.
        cameraUri = FileProviderUtils.getUriForFile(getContext(),file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

        try {
            startActivityForResult(
                    intent,
                    3);
        } catch (Exception e) {
            e.printStackTrace();
            ImagePickFragment.showCameraPermissionDialog(getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture with request code 3 is handled; cancelling the camera app
        // reports nothing.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK){
            if (cameraUri != null){
                // Reported with position 0, the slot of the camera entry in the "all" album.
                notifyPhotoSelected(0, cameraUri);
            } else {
                ToastUtil.showRes(getContext(), R.string.msg_failed_get_image);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof OnPhotoPickedListener){
            listenerRef = new WeakReference<>((OnPhotoPickedListener) context);
        }

        // Loading is skipped when a reattached fragment still holds albums from before.
        if (photosByBook == null || photosByBook.size() == 0) {
            requestStoragePermission(
                    new Runnable() {
                        @Override
                        public void run() {
                            // 加载数据
                            loadPhotoBooks();
                        }
                    }
            );
        }

        // A new observer is made on each attach. It reloads on external media changes and ignores
        // calls once the fragment has lost its context.
        contentObserver = new PhotoObserver(context){
            @Override
            public void onChange(boolean selfChange) {
                if (PhotoListFragment.this.getContext() == null){
                    return;
                }
                if (!selfChange) {
                    PhotoListFragment.this.refresh();
                }
            }
        };
        contentObserver.register(context.getContentResolver());
    }

    @Override
    public void onDetach() {


        if (contentObserver != null){
            contentObserver.unregister();
            contentObserver = null;
        }

        // Cancelling fires the dialog's cancel listener, which also stops the running load.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }

        loadingDialog = null;
        super.onDetach();
        // Cleared after super.onDetach, so picks can no longer reach the old host.
        listenerRef = null;
    }

    /**
     * 照片选中回调
     */
    public static interface OnPhotoPickedListener {
        void onPhotoPicked(Uri image, int pos);
    }

    @Override
    public void refresh() {
        super.refresh();
        loadPhotoBooks();
    }

    private void loadPhotoBooks() {

        if (getContext() == null){
            return;
        }

        if (loadingDialog == null){
            loadingDialog = new ProgressDialog(getContext());
        }
        loadingDialog.show();
        // Cancelling the dialog with back stops the load.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
                    loadSubscription.unsubscribe();
                    loadSubscription = null;
                }
            }
        });
        loadingDialog.setCanceledOnTouchOutside(false);

        loadSubscription = Observable.just(0)
                .map(new Func1<Object, LinkedHashMap<String, List<PhotoQuery.PhotoItem>>>() {
                    @Override
                    public LinkedHashMap<String, List<PhotoQuery.PhotoItem>> call(Object o) {
                        Context context = AppState.getInstance().getAppContext();
                        return PhotoQuery.queryImageGroups(context, 2);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<LinkedHashMap<String, List<PhotoQuery.PhotoItem>>, List<PhotoQuery.PhotoBucket>>() {
                    @Override
                    public List<PhotoQuery.PhotoBucket> call(LinkedHashMap<String, List<PhotoQuery.PhotoItem>> groups) {

                        // The raw map is stored here on the worker thread. showBook later reads
                        // this same object, so the camera entry inserted below appears in the
                        // grid.
                        photosByBook = groups;

                        if (photosByBook == null) {
                            return null;
                        }

                        List<PhotoQuery.PhotoBucket> books = new ArrayList<>();

                        Context context = AppState.getInstance().getAppContext();
                        for (String bookId : groups.keySet()) {
                            PhotoQuery.PhotoBucket book = new PhotoQuery.PhotoBucket();
                            book.bucketName = bookId;
                            // Keys that look like paths are shortened to their last segment for
                            // display, e.g. "/storage/DCIM/Camera" becomes "Camera", which matches
                            // ignoring case and gets the localized camera label. The key "all"
                            // gets the all-images label.
                            if (bookId.indexOf('/') >= 0) {
                                bookId = bookId.substring(bookId.lastIndexOf('/') + 1);
                            }
                            if ("all".equals(bookId)) {
                                book.bucketId = context.getString(R.string.text_image_all);
                            } else if ("Camera".equalsIgnoreCase(bookId)){
                                book.bucketId = context.getString(R.string.text_camera);
                            } else {
                                book.bucketId = bookId;
                            }

                            List<PhotoQuery.PhotoItem> photos = groups.get(book.bucketName);
                            // Empty albums get no row; each cover is the album's first photo and
                            // its count is the list size.
                            if (photos.size() == 0) {
                                continue;
                            }

                            book.coverPath = photos.get(0).path;
                            book.count = photos.size();

                            books.add(book);
                        }

                        // 添加一个“拍照”项
                        List<PhotoQuery.PhotoItem> allPhotos = groups.get("all");
                        if (allPhotos != null) {
                            allPhotos.add(0, PhotoQuery.CAMERA_ALBUM);
                        }

                        return books;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.computation())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<PhotoQuery.PhotoBucket>>() {
                    @Override
                    public void call(List<PhotoQuery.PhotoBucket> books) {

                        // Runs on the main thread. A null result, from a null query, leaves both
                        // lists unchanged.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        if (books == null) {
                            return;
                        }

                        // 显示目录列表
                        bookAdapter.setBooks(books);
                        // The grid starts on the combined album every time data loads.
                        showBook("all");

                        refreshLayout.setRefreshing(false);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load only stops the spinners; the earlier lists stay in place.
                        refreshLayout.setRefreshing(false);
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });

    }

    /**
     * 设置需要显示照片
     */
    protected void setPhotos(Map<String, List<PhotoQuery.PhotoItem>> photos) {

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // A null map keeps the current data. Otherwise it replaces the map and the grid shows its
        // "all" album, while the drawer list stays as it was.
        if (photos == null) {
            return;
        }

        photosByBook = photos;

        showBook("all");

        // System.gc only asks the runtime for a collection and may do nothing.
        System.gc();

    }

    /**
     * Does nothing until initView has created the adapter and some data has arrived.
     */
    private void showBook(String bookName) {
        // 显示选中的目录
        if (photosByBook == null || photoAdapter == null){
            return;
        }
        // A name missing from the map yields null, which is passed to the adapter unchanged.
        List<PhotoQuery.PhotoItem> photos = photosByBook.get(bookName);
        photoAdapter.setItems(photos);
    }

    public boolean isDrawerOpen() {
        // The album drawer is the one anchored at Gravity.LEFT; these three methods let the host
        // check and toggle it.
        return drawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(Gravity.LEFT);
    }
}
