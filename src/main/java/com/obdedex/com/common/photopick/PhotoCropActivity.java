/*
 * Crops an image passed as the intent's data Uri and hands the result back to the caller. Optional
 * extras shape the job: "ratio" or "width" with "height" fix the aspect, "width" and "height" also
 * set the final pixel size, "out" names a destination Uri and "displayBottom" is passed to
 * CropView. CropTask decodes the image off the main thread, then showCropImage sets up the
 * CropView and its mask. Pressing OK runs cropAndSave on an io thread, which crops, scales, writes
 * the file and calls returnResult. Both phases share one loading dialog.
 */
package com.obdedex.com.common.photopick;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.obdedex.com.R;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.imagecrop.BitmapLoader;
import com.obdedex.com.common.imagecrop.CropView;
import com.obdedex.com.common.widget.ToolbarHelper;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.ToastUtil;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoCropActivity extends BaseActivity2 {

    private CropView cropView;
    private ProgressDialog loadingDialog;
    /**
     * Ratio of width to height; 0 means setCropRatio is never called unless width and height are
     * both given.
     */
    private float cropRatio;
    private int width;
    private int height;
    private Uri outputUri;
    /**
     * The pending save, kept so that a repeated OK tap or onStop can cancel it.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_crop);

        Uri uri = getIntent().getData();
        // Without a source image there is nothing to crop, so the screen closes before any view is
        // set up.
        if (uri == null) {
            ToastUtil.show(this, "uri is null");
            finish();
            return;
        }

        outputUri = getIntent().getParcelableExtra("out");

        width = getIntent().getIntExtra("width", 0);
        height = getIntent().getIntExtra("height", 0);
        cropRatio = getIntent().getFloatExtra("ratio", 0);

        loadingDialog = new ProgressDialog(this);
        cropView = (CropView) findViewById(R.id.cropView);

        // An explicit "ratio" wins. Otherwise the ratio is derived from the target size, e.g.
        // width 600 and height 400 give 1.5.
        if (cropRatio > 0){
            cropView.setCropRatio(cropRatio);
        } else if (height > 0 && width > 0) {
            cropRatio = (float)((double) width*1.0/height);
            cropView.setCropRatio(cropRatio);
        }

        ToolbarHelper toolbar = new ToolbarHelper(findViewById(R.id.simple_toolbar));
        toolbar.setLeftText(getString(R.string.text_cancel));
        toolbar.setRightText(getString(R.string.text_ok));
        toolbar.setTitle(R.string.text_crop);
        toolbar.leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });

        loadImage(uri);
    }

    private void cropAndSave() {

        loadingDialog.show();

        // A repeated OK tap replaces the stored subscription, so the earlier one is unsubscribed before it
        // is overwritten.
        if (subscription != null) {
            subscription.unsubscribe();
        }

        subscription = Observable.just(outputUri)
                .map(new Func1<Uri, Bitmap>() {
                    @Override
                    public Bitmap call(Uri uri) {
                        // Runs on an io thread; the cropped bitmap is returned even when nothing
                        // is written, so returnResult still receives it.
                        Bitmap bitmap = cropBitmap();

                        // If there is no "out" Uri, or FileProviderUtils cannot map it to a file
                        // path, the bitmap is returned without being written.
                        if (uri == null) {
                            return bitmap;
                        }

                        String path = FileProviderUtils.getPath(getApplicationContext(), uri);
                        if (path == null) {
                            return bitmap;
                        }

                        File file = new File(path);

                        String fileName = file.getName().toLowerCase();
                        // The format follows the file name's extension, ignoring case: .png and
                        // .webp keep their format, and any other name is written as JPEG at
                        // quality 90.
                        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                        if (fileName.endsWith(".png")) {
                            compressFormat = Bitmap.CompressFormat.PNG;
                        } else if (fileName.endsWith(".webp")) {
                            compressFormat = Bitmap.CompressFormat.WEBP;
                        }

                        // A failed write is only logged; the bitmap still goes on to returnResult.
                        try {
                            bitmap.compress(compressFormat, 90, new FileOutputStream(file));
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }

                        return bitmap;
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {

                    @Override
                    public void onCompleted() {
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.show(null, e.getLocalizedMessage() +"");
                        CrashReport.postCatchedException(e);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        returnResult(bitmap);
                        loadingDialog.dismiss();
                        subscription = null;
                    }
                });
    }

    /**
     * Takes the CropView's current selection, then scales it to width by height when both are set.
     */
    protected Bitmap cropBitmap() {
        Bitmap bitmap = cropView.getCroppedBitmap(0, false);
        if (bitmap == null){
            return null;
        }
        int destW = width;
        int destH = height;

        // The product is positive only when both sizes share a sign. With the default of 0 no
        // scaling happens and the crop keeps its own size. With 600 and 400, any crop is stretched
        // to exactly 600x400 without bilinear filtering.
        if (destH*destW > 0) {
            // 缩放到目标尺寸
            return Bitmap.createScaledBitmap(bitmap, destW, destH, false);
        }

        return bitmap;
    }


    /**
     * Cancels a save that is still running when the screen leaves view; that result is then never
     * delivered.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Always reports RESULT_OK with the output Uri as data. The bitmap travels in the "data" extra
     * only when there is no output Uri, and "error" is set when cropping produced nothing.
     */
    private void returnResult(Bitmap bitmap){


        Intent intent = new Intent();
        if (outputUri == null && bitmap != null) {
            intent.putExtra("data", bitmap);
        }
        if (bitmap == null) {
            intent.putExtra("error", true);
        }
        intent.setData(outputUri);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void loadImage(Uri uri) {

        // onPostExecute is posted to the main thread later, so the dismiss in showCropImage always
        // comes after this show.
        CropTask task = new CropTask();
        task.execute(uri);
        loadingDialog.show();
    }

    /**
     * The longer screen side in pixels, e.g. 1920 on a 1080x1920 display; CropTask passes it to
     * BitmapLoader.loadBitmap.
     */
    private int getScreenMaxSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        return Math.max(metrics.heightPixels, metrics.widthPixels);
    }

    private void showCropImage(Bitmap bitmap, RectF loadRect, int orientation) {
        // A failed decode arrives here as null; the user is told and the screen closes.
        if (bitmap == null) {
            ToastUtil.show(null, "图片加载失败！");
            finish();
            return;
        }
        cropView.setImage(bitmap, loadRect, orientation);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int w = metrics.widthPixels;
        // The mask height follows the crop ratio from the screen width, e.g. 1080 px at ratio 1.5
        // gives 720 px.
        int h = (int) (w / cropRatio);

        // Square crops get no padding; any other ratio insets the crop view by 58 dp on every
        // side.
        if (cropRatio != 1) {
            // 裁剪框四周留白
            int paddingH = DensityUtil.dpToPx(58);
            cropView.setPadding(paddingH, paddingH, paddingH, paddingH);
        }

        // 遮罩区域：宽为屏幕宽度，高按裁剪比例计算
        Path path = new Path();
        path.addRect(0, 0, w, h, Path.Direction.CCW);
        cropView.setMaskPath(path);
        cropView.setMaskText("注意该区域为手帐本信息区域", DensityUtil.dpToPx(107));
        cropView.setNeedDrawBottom(getIntent().getBooleanExtra("displayBottom", false));

        loadingDialog.dismiss();

    }

    /**
     * Decodes the source in the background. Its fields are set when the task is built on the main
     * thread, and rect and orientation carry the decode's side results into onPostExecute.
     */
    private class CropTask extends AsyncTask<Uri, Integer, Bitmap> {

        Context context = getApplicationContext();
        int screenSize = getScreenMaxSize();
        Rect rect = new Rect();
        int orientation = 0;

        @Override
        protected Bitmap doInBackground(Uri... params) {
            return decodeBitmap(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected Bitmap decodeBitmap(Uri... params) {
            Uri uri = params[0];

            Bitmap bitmap = BitmapLoader.loadBitmap(uri, context, screenSize, rect, false);
            orientation = BitmapLoader.getOrientation(context, uri);
            return bitmap;
        }

        protected void deliverResult(Bitmap bitmap) {
            showCropImage(bitmap, new RectF(rect), orientation);
        }
    }

    /**
     * Any throwable routed here closes the crop screen and is reported as handled.
     */
    @Override
    public boolean handle(Throwable throwable) {
        finish();
        return true;
    }
}
