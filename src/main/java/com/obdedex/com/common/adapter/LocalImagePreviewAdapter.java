/*
 * Shows a local cover image as horizontal strips, one per item. The constructor stores the image's
 * size in the project and prepares sampled decode options. Each bindImage cancels the earlier load
 * tied to the same ImageView. On an io thread it then takes the strip from a small LruCache, from
 * loadRegion, or from a whole-image fallback bitmap, and sets the drawable on the main thread.
 * After a strip is shown, recycleRunnable recycles that fallback bitmap 800 ms later, unless
 * another bind removes it first.
 */
package com.obdedex.com.common.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.widget.ImageView;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用RegionDecoder解码加载本地的大封面图
 */
public class LocalImagePreviewAdapter extends AbsPreviewAdapter{
    private static final String TAG = "LocalImagePreviewAdapte";
    private String coverImagePath;
    private BitmapRegionDecoder regionDecoder;
    private Map<Integer, Subscription> pendingLoads = new HashMap<>();
    public LocalImagePreviewAdapter(Context context, ProjectModel project) {
        super(context, project);
        coverImagePath = project.getLocalCoverImage();
        // 先解析图片尺寸
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // inJustDecodeBounds fills only outWidth and outHeight and allocates no pixels, so the
        // page size comes from the file header.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(coverImagePath, opts);
        this.project.setPageWidth(opts.outWidth);
        this.project.setPageHeight(opts.outHeight);
        screenWidth3 = context.getResources().getDisplayMetrics().widthPixels ;
        // The sample options are computed against the screen width in pixels. The code allows a
        // null result, and bindImage then treats the sample size as 1.
        regionOptions = BitmapUtils.computeSampleOptions(coverImagePath,
                 screenWidth3, 0);
        if(regionOptions != null){
            regionOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        // On this device model no region decoder is created, so regionDecoder stays null and every
        // strip goes through the full-image fallback.
        if("GIONEE S10".equals(Build.MODEL)){
            LogHelper.Logger.info(TAG, "GIONEE S10, not use RegionDecoder");
            return;
        }
        // Any failure here, Errors included, also leaves regionDecoder null with the same effect.
        try {
            regionDecoder = BitmapRegionDecoder.newInstance(coverImagePath, false);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
    private int screenWidth3;
    @Override
    public void onAttachedToRecyclerView(RecyclerView view) {
        // Kept for posting and removing recycleRunnable; bindImage needs the adapter attached
        // before it runs.
        recyclerView2 = view;
        super.onAttachedToRecyclerView(view);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView view) {
        super.onDetachedFromRecyclerView(view);
        // Detaching releases the full-image bitmap at once instead of waiting for the delayed
        // runnable.
        recyclePreviewBitmap();
    }

    /**
     * Only the full-image fallback is recycled. previewBitmap stays set, and the isRecycled check
     * in bindImage decodes it again when it is next needed.
     */
    protected void recyclePreviewBitmap() {
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
    }
    /**
     * Holds at most 4 strips keyed by item index, since LruCache counts each entry as 1 when
     * sizeOf is not overridden.
     */
    private LruCache<Integer, Bitmap> bitmapCache = new LruCache(4);
    private RecyclerView recyclerView2;
    private Bitmap previewBitmap;

    /**
     * Posted 800 ms after each strip is shown and removed at the start of every bind. So the
     * fallback bitmap is recycled only once binding pauses.
     */
    private Runnable recycleRunnable = new Runnable() {
        @Override
        public void run() {
            recyclePreviewBitmap();
        }
    };
    private final BitmapFactory.Options regionOptions;
    @Override
    protected void bindImage(final ImageView imageView, final int top, final int index) {
        final int height = getItemHeight(index);
        // Loads are keyed by the ImageView's hashCode. Rebinding a recycled view unsubscribes its
        // earlier load, so that load's result no longer reaches the view.
        Subscription subscription1 = pendingLoads.get(imageView.hashCode());
        if(subscription1 != null){
            subscription1.unsubscribe();
        }
        // The old picture is cleared only when the strip is not yet cached, so a cached strip
        // replaces it without a blank frame.
        if (bitmapCache.get(index) == null) {
            imageView.setImageDrawable(null);
        }
        recyclerView2.removeCallbacks(recycleRunnable);
        Subscription subscription = Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                try {
                    // A load cancelled before the io thread picks it up does no decoding.
                    if (subscriber.isUnsubscribed()) {
                        subscriber.onCompleted();
                        return;
                    }
                    Bitmap bitmap = bitmapCache.get(index);
                    if (bitmap == null) {
                        bitmap = loadRegion(top, height);
                        if (bitmap == null) {
                            // Fallback: the whole file is decoded once into previewBitmap, and the
                            // strip from top to top + height, scaled by the sample size, is cut
                            // from it. A strip outside the decoded bitmap makes createBitmap throw,
                            // and that lands in the catch below.
                            Bitmap fullImage = previewBitmap;
                            if (fullImage == null || fullImage.isRecycled()) {
                                fullImage = BitmapFactory.decodeFile(coverImagePath, regionOptions);
                                previewBitmap = fullImage;
                            }
                            // Example: with inSampleSize 2 and a strip at top 1000 of height 600,
                            // the cut starts at row 500 and takes at most 300 rows.
                            int sample = regionOptions != null ? Math.max(1, regionOptions.inSampleSize) : 1;
                            int y = top / sample;
                            bitmap = Bitmap.createBitmap(fullImage, 0, y, fullImage.getWidth(),
                                    Math.min(height / sample, fullImage.getHeight() - y));
                        }
                    }
                    // Whichever path produced the bitmap, it is cached under the item index so a
                    // later bind skips decoding.
                    if (bitmap != null) {
                        bitmapCache.put(index, bitmap);
                    }

                    Drawable drawable = KeyboardUtils.createDrawable(imageView.getDrawable(), bitmap);
                    subscriber.onNext(drawable);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Drawable>() {
            @Override
            public void onCompleted() {
                // Drops this view's entry once its load finishes, so the next bind finds nothing
                // to cancel.
                pendingLoads.remove(imageView.hashCode());
            }

            @Override
            public void onError(Throwable e) {
                imageView.setImageBitmap(null);
                LogHelper.Logger.error(TAG, "setupImage:onError", e);
            }

            @Override
            public void onNext(Drawable drawable) {
                imageView.setImageDrawable(drawable);
                // Schedules the fallback bitmap to be recycled 800 ms after this strip appears.
                recyclerView2.postDelayed(recycleRunnable, 800);
            }
        });
        // onCompleted reaches the main thread through its queue, which is busy running this bind.
        // So this put comes before the matching remove.
        pendingLoads.put(imageView.hashCode(), subscription);

    }

    @Nullable
    protected Bitmap loadRegion(int top, int height) {
        // Returns null when there is no decoder or decoding fails, which sends bindImage to the
        // full-image fallback.
        if (regionDecoder == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            int width = regionDecoder.getWidth();
            // The rect spans the full image width and rows top to top + height in source pixels.
            // The sample size in regionOptions then shrinks the result.
            Rect rect = new Rect(0, top, width, top + height);
            bitmap = regionDecoder.decodeRegion(rect, regionOptions);
        } catch (Throwable e) {
            // Failures are reported through Bugly's CrashReport, not thrown, and null is returned.
            CrashReport.postCatchedException(e);
        }
        return bitmap;
    }

}
