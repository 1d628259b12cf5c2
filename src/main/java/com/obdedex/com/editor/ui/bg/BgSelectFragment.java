/*
 * Background tab of the shared resource picker. It supplies BgListAdapter pages in a four-column
 * grid, sizes for the compact and full layouts, and paired analytics events for both. For the
 * "artist" user an add tile is placed first on the first page; tapping it opens PhotoPickActivity,
 * and the picked file is handed to BGUploadTask. That task names the upload by content MD5,
 * re-encodes the image as JPEG in the local background folder, and uploads it while a dialog shows
 * progress. On success it selects a new stretched background that points at the uploaded URL.
 */
package com.obdedex.com.editor.ui.bg;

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

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.PublicResSelectFragment;
import com.obdedex.com.editor.ui.image.PhotoPickActivity;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.IOUtils;
import com.obdedex.com.util.SecretUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.log.Lg;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BgSelectFragment extends PublicResSelectFragment {
    public static final String TAG_NAME = "BgSelectFragment";
    /**
     * Fallback height in dp, added to the image height when no mini title bar exists.
     */
    public static final int MAX_MINI_SIZE = 80; // dp
    /**
     * Resource id that marks the add tile. BgListAdapter checks for the same string to draw the
     * add icon.
     */
    public static final String ID_ADD = "ID_ADD";

    /**
     * Request code that ties the PhotoPickActivity result to this fragment.
     */
    private static final int REQUEST_CODE_ADD_BACKGROUND = 1201;

    private String mTitle;
    private int mSpacing;
    private int mImageWidth;
    private int mImageHeight;

    @Override
    protected void init() {
        mSpacing = getContext().getResources().getDimensionPixelOffset(R.dimen.dialog_grid_item_space);
        // Same grid arithmetic as the activity: four columns, five spacing gaps.
        mImageWidth = (getContext().getResources().getDisplayMetrics().widthPixels - mSpacing * 5) / 4;
        // 1.625 equals the 260/160 ratio used by BgSelectActivity, so e.g. width 232 gives 377.
        mImageHeight = (int) (mImageWidth*1.625f);
        // The sizes are set before super.init() so they are in place when the parent's
        // initialisation runs.
        super.init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public String getTitle() {
        if (mTitle == null) {
            AppState.getInstance();
            // Built once from the application context and then cached.
            mTitle = AppState.getContext().getString(R.string.text_background);
        }
        return mTitle;
    }

    @Override
    protected String getResClickStatEventId() {
        return "EVENT_CLICK_CREATE_EDITOR_BACKGROUND";
    }

    @Override
    protected BaseRecyclerAdapter<ResourceData> newPageItemAdapter(RecyclerView view, int pos) {
        return new BgListAdapter(getContext(), mImageWidth, mImageHeight);
    }

    @Override
    protected void initPageItemAdapter(BaseRecyclerAdapter<ResourceData> adapter, RecyclerView view) {
        super.initPageItemAdapter(adapter, view);
        if(adapter instanceof BgListAdapter) {
            int space = mSpacing;
            ((BgListAdapter) adapter).setItemSpacing(space);
        }
        // Half a spacing of padding on every side of the page, to go with the cell margins set
        // from the same spacing.
        int p = mSpacing / 2;
        view.setPadding(p, p, p, p);
    }

    @NonNull
    @Override
    protected String getType() {
        return "background";
    }

    @Override
    protected int getFullColumnCount() {
        return 4;
    }

    @Override
    protected int getMiniContentHeight() {
        int miniH;
        if(mMiniTitleBar != null) {
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mMiniTitleBar.getLayoutParams();
            int extH = margin.height + margin.bottomMargin + margin.topMargin;
            // E.g. image height 377, a title bar 120 px high with 10 px top and bottom margins,
            // and spacing 30 give 377 + 140 + 60 = 577.
            miniH = mImageHeight + extH + mSpacing * 2;
        } else {
            // Without a title bar, a fixed 80 dp is added to the image height.
            miniH = ValueUtil.dip2px(getContext(), MAX_MINI_SIZE) + mImageHeight;
        }

        return miniH;
    }

    @Override
    protected void onMiniPageStart() {
        super.onMiniPageStart();
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI");
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI");
    }

    @Override
    protected void onMiniPageEnd() {
        super.onMiniPageEnd();
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI");
    }

    @Override
    protected void onFullPageEnd() {
        super.onFullPageEnd();
        StatUtil.onEventEnd("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL");
        MobclickAgent.onPageEnd("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL");
    }

    @Override
    protected void onFullPageSatrt() {
        super.onFullPageSatrt();
        MobclickAgent.onPageStart("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL");
        StatUtil.onEventBegin("EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL");
    }

    @Override
    protected void fillDataOnPage(List<ResourceData> res, BaseRecyclerAdapter<ResourceData> adapter, int position, int page) {
        // This happens only on page 0 of position 0, and only when getWho() is "artist". The
        // placeholder is inserted into the passed-in list before the parent fills the adapter.
        if(page == 0 && position == 0 && "artist".equals(getWho())) {
            ResourceData add = new ResourceData();
            add.setResId(ID_ADD);
            res.add(0, add);
        }
        super.fillDataOnPage(res, adapter, position, page);
    }

    @Override
    public void onItemClick(Object model, int position) {
        // The add tile starts photo picking instead of selecting; every other item goes to the
        // parent's click handling.
        if(model instanceof ResourceData && TextUtils.equals(ID_ADD, ((ResourceData) model).getResId())) {
            Intent intent = new Intent(getContext(), PhotoPickActivity.class);
            intent.putExtra("type", "background");
            startActivityForResult(intent, REQUEST_CODE_ADD_BACKGROUND);
        } else {
            super.onItemClick(model, position);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_ADD_BACKGROUND && resultCode == Activity.RESULT_OK) {
            // Reads the file path from the returned Uri; data must be non-null here. Nothing is
            // uploaded if the path does not exist.
            Uri uri = data.getData();
            File file = new File(uri.getPath());
            if(file.exists()) {
                uploadBackground(file);
            }
        }
    }

    protected void uploadBackground(final File file) {
        BGUploadTask task = new BGUploadTask();
        task.execute(file);
    }

    /**
     * Runs the upload off the main thread: a File goes in, Float progress from 0 to 1 is
     * published, and the result is the uploaded URL or null.
     */
    private class BGUploadTask extends AsyncTask<File, Float, String> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setText("上传中");
            progressDialog.show();
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog cancels the task with interruption.
                    cancel(true);
                }
            });

        }

        @Override
        protected void onPostExecute(String url) {
            // After a cancel, nothing is selected. A null URL means the upload did not succeed,
            // and only the dialog is dismissed.
            if(!isCancelled()) {
                progressDialog.dismiss();
                if(url == null) {
                    return;
                }

                ResourceData data = new ResourceData();
                data.setSource(new String[]{url});
                // Uploaded backgrounds are applied in "stretch" mode.
                data.setStyle("bg_mode", "stretch");
                performSelect(data, 0);
            }
        }

        @Override
        protected void onProgressUpdate(Float... values) {
            super.onProgressUpdate(values);

            // The fraction becomes a percentage for the dialog, e.g. 0.37 gives 37.
            progressDialog.setProgress((int) (values[0]*100));
        }

        @Override
        protected String doInBackground(File... params) {
            String url = null;
            String path = params[0].getAbsolutePath();
            // 获得原图后缀名
            String ext = ".jpg";
            // The extension is everything from the last '.', e.g. "/sd/pic.png" gives ".png"; with
            // no dot it stays ".jpg".
            int index = path.lastIndexOf('.');
            if(index >= 0) {
                ext = path.substring(index);
            }

            // 获得原始文件MD5

            String fileName;
            try {
                // The content MD5 names the object, so picking the same image again yields the
                // same key. If reading the file fails, the MD5 of the path string is used instead.
                fileName = BinaryUtil.calculateMd5Str(path) + ext;
            } catch (IOException e) {
                e.printStackTrace();
                fileName = SecretUtil.md5(path) + ext;
            }
            String objectKey = "user/" + Api.getUserService().getUid() + "/res/background/" + fileName;

            String outUrl = ApiUrl.buildImageUrl(objectKey);
            // 获得输出文件名
            String outFileName = SecretUtil.md5(outUrl);

            // The local output is named by the MD5 of the final URL, so the same image maps to the
            // same file in the background folder.
            File outFile = compressImage(path, outFileName);

            if(outFile != null && outFile.exists()) {
                // The file is usually a JPEG re-encoded by compressImage; only the fallback copy
                // keeps the original bytes.
                UploadParam param = UploadParam.fromJPGFile(outUrl, outFile.getAbsolutePath());
                boolean success = UploadService.getInstance().uploadData(param, mOSSProgressCallback);

                // Only a successful upload returns the URL; a missing output file or a failed
                // upload returns null.
                if(success) {
                    url = outUrl;
                }
            }
            return url;
        }

        @Nullable
        private File compressImage(String path, String outFileName) {
            // 压缩、复制原始文件
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass only reads the image dimensions into options.
            BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false;

            int max = 1440;
            int maxWidth = max;

            // Downsamples only when wider than 1920 px (1440 * 4/3). E.g. 4000 px gives
            // inSampleSize round(4000 / 1440) = 3, which BitmapFactory rounds down to the power of
            // two 2.
            if(options.outWidth > maxWidth*4/3) {
                options.inSampleSize = Math.round(options.outWidth/(float)maxWidth);
            }
            // RGB_565 halves memory per pixel compared with ARGB_8888 and drops alpha, which JPEG
            // output cannot keep anyway.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            File outFile = new File(PublicResource.getResourceDir("background"), outFileName);
            // Removes any earlier file with this name before writing.
            outFile.delete();
            try {
                // If the file could not be decoded, bitmap is null and throws here too, so the
                // catch copies the original file unchanged.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(outFile));
            } catch (Exception e) {
                Lg.e("EditorResSelectFragment", "BGUploadTask.doInBackground:压缩图片失败", e);
                try {
                    Lg.e("EditorResSelectFragment", "BGUploadTask.doInBackground:直接复制图片");
                    IOUtils.copy(new File(path), outFile);
                } catch (IOException e1) {
                    Lg.e("EditorResSelectFragment", "BGUploadTask.doInBackground：复制图片失败", e1);
                }
            }
            // Returned even if both writes failed; the caller checks that the file exists.
            return outFile;
        }

        private OSSProgressCallback<PutObjectRequest> mOSSProgressCallback = new OSSProgressCallback<PutObjectRequest>() {

            long lastPublishTime;
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // Publishes at most once per 200 ms. lastPublishTime starts at 0, so the first
                // callback always publishes.
                if(System.currentTimeMillis() - lastPublishTime > 200) {
                    publishProgress((float) currentSize/totalSize);
                    lastPublishTime = System.currentTimeMillis();
                }
            }
        };
    }
}
