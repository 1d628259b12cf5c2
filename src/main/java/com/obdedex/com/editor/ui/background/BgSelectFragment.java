/*
 * Picker page for page backgrounds that also lets the user upload a photo as a background. Sizes
 * computed in initView feed both the adapter and the collapsed height. On the first page of the
 * first tab in the artist editor, a synthetic add item is placed first. Tapping it opens the photo
 * picker, and the picked file starts BgUploadTask, which compresses it, uploads it under a
 * content-derived name behind a progress dialog, and hands a stretched background resource to
 * notifyCallback. Other clicks and loading go through ResourceSelectFragment.
 */
package com.obdedex.com.editor.ui.background;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.Constants;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.ResourceSelectFragment;
import com.obdedex.com.editor.ui.image.PhotoPickActivity;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

//替换页面的背景图片

public class BgSelectFragment extends ResourceSelectFragment {

    public final static String TAG = "BgSelectFragment";

    private int itemSpace;
    private int itemWidth;
    private int itemHeight;


    private String title;


    @Override
    protected void initView() {
        itemSpace = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_grid_item_space);
        // Four columns with five gaps of itemSpace. Example: 1080px width and 20px spacing give
        // (1080 - 100) / 4 = 245px, and the height is (int)(245 * 1.625) = 398px, the same 160:260
        // ratio as BgSelectActivity. These are set before delegating to super.initView, and both
        // createAdapter and getMiniHeight read them.
        itemWidth = (getContext().getResources().getDisplayMetrics().widthPixels - itemSpace * 5) / 4;
        itemHeight = (int) (itemWidth * 1.625f);
        super.initView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public String getPageName() {
        if (title == null) {
            // Resolved once from the application context and cached for later calls.
            title = AppState.getInstance().getAppContext().getString(R.string.text_background);
        }
        return title;
    }

    @Override
    protected BaseRecyclerAdapter<ResourceData> createAdapter(RecyclerView listView, int gridSpanCount) {
        return new BackgroundAdapter(getContext(), itemWidth, itemHeight);
    }

    @Override
    protected void onPageViewAttached(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView listView) {
        super.onPageViewAttached(adapter, listView);
        // Spacing is pushed only when the adapter is a BackgroundAdapter, and it affects only
        // tiles inflated after this call.
        if (adapter instanceof BackgroundAdapter) {
            ((BackgroundAdapter)adapter).setItemSpacing(itemSpace);
        }
        int half = itemSpace / 2;
        // Half-spacing padding on every side, combined with the tiles' margins, keeps edge gaps
        // close to the inner ones.
        listView.setPadding(half, half, half, half);
    }

    @Override
    protected int getMiniHeight() {
        if (miniTitleBar != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) miniTitleBar.getLayoutParams();
            // The collapsed height fits the title bar with its vertical margins, one row of tiles,
            // and a spacing above and below. The cast requires the title bar's layout params to be
            // margin params.
            return params.height + params.bottomMargin + params.topMargin + itemHeight + itemSpace * 2;
        } else {
            // Without a title bar, DEFAULT_HEIGHT_DP converted to pixels, plus one row height, is
            // used.
            return DensityUtil.dpToPx(getContext(), DEFAULT_HEIGHT_DP) + itemHeight;
        }
    }

    @Override
    protected void trackMiniPageStart() {
        super.trackMiniPageStart();
        String eventId = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI";
        // Start events go to MobclickAgent and then StatUtil. The end methods call them in reverse
        // order, so the two trackers nest.
        MobclickAgent.onPageStart(eventId);
        StatUtil.startEvent(eventId);
    }

    @Override
    protected void trackMiniPageEnd() {
        super.trackMiniPageEnd();
        String eventId = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI";
        StatUtil.endEvent(eventId);
        MobclickAgent.onPageEnd(eventId);
    }

    @Override
    protected void trackFullPageEnd() {
        super.trackFullPageEnd();
        String eventId = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL";
        StatUtil.endEvent(eventId);
        MobclickAgent.onPageEnd(eventId);
    }

    @Override
    protected void trackFullPageStart() {
        super.trackFullPageStart();
        String eventId = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL";
        MobclickAgent.onPageStart(eventId);
        StatUtil.startEvent(eventId);
    }

    /**
     * 背景饰品首行添加上传按钮
     * @param tabIndex 索引
     * @param page 当前页
     */
    @Override
    protected void fillAdapter(List<ResourceData> data, BaseRecyclerAdapter<ResourceData> adapter, int tabIndex, int page) {
        // The add item is inserted only on tab 0, page 0, in the editor named "artist". It is
        // added to the passed list itself, so that list must be mutable, since an unmodifiable
        // list would throw UnsupportedOperationException.
        if (tabIndex == 0 && page == 0  && "artist".equals(getEditorName())) {
            //首页第一个是添加按钮
            ResourceData addItemData = new ResourceData();
            addItemData.setResId(BgSelectFragment.ADD_ITEM_ID);
            data.add(0, addItemData);
        }
        super.fillAdapter(data, adapter, tabIndex, page);
    }

    @Override
    public void onItemClick2(Object data, int position) {
        // The add item is recognised by ADD_ITEM_ID rather than by position.
        if (data instanceof ResourceData && TextUtils.equals(ADD_ITEM_ID, ((ResourceData)data).getResId())) {
            Intent intent = new Intent(getContext(), PhotoPickActivity.class);
            intent.putExtra("type","background");
            // The result comes back through onActivityResult with the same request code.
            startActivityForResult(intent, Constants.RequestCode.BG_SELECT_PHOTO);
        } else {
            super.onItemClick2(data, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.RequestCode.BG_SELECT_PHOTO && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            // A Uri that cannot be resolved to a path, or a path with no file behind it, ends
            // silently with nothing uploaded.
            String file = FileProviderUtils.getPathFromUri(getContext(), uri);
            if (file == null) {
                return;
            }
            File f = new File(file);
            if (f.exists()) {
                uploadImage(f);
            }
        }
    }

    protected void uploadImage(File file){
        // Each call starts a new task, and only the first file of the array is used.
        new BgUploadTask().execute(new File[]{file});
    }


    @NonNull
    @Override
    protected String getResourceType() {
        return "background";
    }

    @Override
    protected int getFullSpanCount() {
        return 4;
    }

    @Override
    protected String getSourceName() {
        return "EVENT_CLICK_CREATE_EDITOR_BACKGROUND";
    }

    /**
     * Collapsed height in dp, used when there is no title bar.
     */
    public static final int DEFAULT_HEIGHT_DP = 80;
    /**
     * Marker id shared with BackgroundAdapter, which draws it as the add icon.
     */
    public static final String ADD_ITEM_ID = "ID_ADD";

    /**
     * onPreExecute shows the dialog, doInBackground uploads, throttled progress flows to
     * onProgressUpdate, and onPostExecute receives the URL or null.
     */
    private class BgUploadTask extends AsyncTask {

        ProgressDialog progressDialog;

        private OSSProgressCallback<PutObjectRequest> progressCallback = new OSSProgressCallback<PutObjectRequest>() {

            long lastUpdate;

            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                reportProgress(request, currentSize, totalSize);
            }

            public void reportProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // lastUpdate starts at 0, so the first callback always publishes, and later
                // updates go out at most once per 200ms. Example: 512000 of 1024000 bytes
                // publishes 0.5, shown as 50.
                if (System.currentTimeMillis() - lastUpdate > 200) {
                    publishProgress(new Float[]{(float) currentSize / totalSize});
                    lastUpdate = System.currentTimeMillis();
                }
            }
        };

        @Override
        protected Object doInBackground(Object[] objects) {
            return uploadFile((File[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onUploaded((String) o);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            updateProgress((Float[]) values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("上传中");
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    // Cancelling the dialog cancels the task, and onUploaded then returns early.
                    BgUploadTask.this.cancel(true);
                }
            });
        }

        protected void onUploaded(String url) {
            if (isCancelled()) {
                return ;
            }
            progressDialog.dismiss();
            // A null URL means compression or upload failed, and the user gets a failure toast.
            if (url == null) {
                Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                return;
            }
            ResourceData data = new ResourceData();
            data.setSource(new String[]{url});
            data.setStyle("bg_mode", "stretch");
            // The upload is applied as the page background, stretched to fill it.
            notifyCallback(data, 0);
        }

        protected void updateProgress(Float... progress) {
            super.onProgressUpdate(progress);
            // Converts the 0..1 fraction to a whole percent, so 0.347 becomes 34.
            progressDialog.setProgress((int)(progress[0] * 100));
        }

        protected String uploadFile(File... files) {

            String path = files[0].getAbsolutePath();
            String ext = ".jpg";
            // The extension is everything from the last dot in the path, defaulting to ".jpg".
            // Example: /sdcard/a/photo.png gives ".png".
            int dotIndex = path.lastIndexOf('.');
            if (dotIndex >= 0) {
                ext = path.substring(dotIndex);
            }
            String fileMd5;
            try {
                // Naming by the file's content MD5 maps the same photo to the same object key. If
                // reading the file fails, the MD5 of the path string is used instead.
                fileMd5 = BinaryUtil.calculateMd5Str(path) + ext;
            } catch (IOException e) {
                e.printStackTrace();
                fileMd5 = CryptoUtil.md5(path) + ext;
            }
            // The object key is scoped to the current user id under res/background. Its URL,
            // through its MD5, also names the local compressed copy.
            String object = "user/" + Api.getUserService().getUid() + "/res/background/" + fileMd5;
            String url = ApiUrls.getImageUrl(object);
            File dst = compressImage(path, CryptoUtil.md5(url));
            if (dst != null && dst.exists()) {
                // Uploaded with JPEG parameters whatever the original extension, since
                // compressImage normally writes JPEG.
                UploadParam param = UploadParam.createJpegParam(url, dst.getAbsolutePath());
                if (UploadService.getInstance().uploadData(param, progressCallback)) {
                    // The URL is returned only when uploadData reports success, and every other
                    // path yields null.
                    return url;
                }
            }
            return null;

        }

        @Nullable
        private File compressImage(String path, String md5) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only dimensions, so no pixels are allocated before the sample
            // size is chosen.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;
            if (options.outWidth > 1920) {
                // Only images wider than 1920px are sampled down, by width / 1440 rounded.
                // Example: 4000px gives round(2.78) = 3, while 2000px gives round(1.39) = 1, which
                // keeps full size.
                options.inSampleSize = Math.round(options.outWidth / 1440f);
            }
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);

            File dst = new File(PubResManager.getResourceDir("background"), md5);
            // Any earlier file with the same name is removed first, so a leftover from an earlier
            // attempt is not mistaken for this one.
            dst.delete();
            try {
                FileOutputStream fos = new FileOutputStream(dst);
                // Written as quality-100 JPEG, and the RGB_565 decode has already dropped any
                // alpha.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                return dst;
            } catch (Exception e) {
                Logger.error("EditorResSelectFragment", "BGUploadTask.doInBackground:压缩图片失败", e);

                // If decoding or writing fails, including a null bitmap from an unreadable image,
                // the original bytes are copied instead. dst is returned even if the copy also
                // fails, and uploadFile checks that it exists.
                try {
                    Logger.debug("EditorResSelectFragment", "BGUploadTask.doInBackground:直接复制图片");
                    FileUtils.copyFile(new File(path), dst);
                } catch (IOException e2) {
                    Logger.error("EditorResSelectFragment", "BGUploadTask.doInBackground：复制图片失败", e2);
                }
                return dst;
            }
        }

    }
}
