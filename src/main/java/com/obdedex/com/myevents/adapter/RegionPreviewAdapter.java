/*
 * Shows one tall image as a vertical list of strips, decoding each strip on demand from a
 * BitmapRegionDecoder. Each strip's height comes from getStripHeight(), and the last strip is
 * clipped to the image's bottom edge. bindImage sizes the ImageView to screen width, serves a
 * cached strip if one exists, and otherwise decodes the region on an io thread and delivers the
 * result on the main thread. It also cancels any earlier load for the same view. Decoded strips
 * are kept in an LruCache that is emptied when the adapter detaches from its RecyclerView.
 */
package com.obdedex.com.myevents.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func1;

import java.io.IOException;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class RegionPreviewAdapter extends AbsPreviewAdapter {

    private BitmapRegionDecoder regionDecoder;
    /**
     * Holds decoded strips keyed by strip position.
     */
    private LruCache<Integer, Bitmap> bitmapCache;
    /**
     * Maps an ImageView's identity hash to its in-flight load.
     */
    private SparseArray<Subscription> pendingLoads = new SparseArray<>();

    public RegionPreviewAdapter(Context context, ProjectModel model, BitmapRegionDecoder regionDecoder) throws IOException {
        super(context, model);
        // a twentieth of the free heap, kept between 10 MB and 100 MB
        int limit = Math.min(100 * 1024 * 1024,
                Math.max((int) (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 20, 10 * 1024 * 1024));

        // The cache limit is in bytes, because sizeOf returns each bitmap's byte count. A 1080×500
        // RGB_565 strip counts 2160 × 500 = 1,080,000.
        bitmapCache = new LruCache<Integer, Bitmap>(limit) {

            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(Integer key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        
        this.regionDecoder = regionDecoder;
    }

    @Override
    protected int getItemHeight(int pos) {
        // The last strip is cut to what is left of the image. If getStripHeight() returns 1000 and the
        // image is 2500 high, position 2 gets 500.
        int h = getStripHeight();
        int top = pos * getStripHeight();

        if (top + h > regionDecoder.getHeight()) {
            h = regionDecoder.getHeight() - top;
        }
        return h;
    }

    @Override
    protected void bindImage(final ImageView imageView, final int viewPos, final int pagePos) {
		// setup image view
        int h = getStripHeight();

        // Clips the last strip the same way as getItemHeight, so the decoded region matches the
        // row height.
        int top = getStripHeight() * pagePos;
        if (top + h > regionDecoder.getHeight()) {
            h = regionDecoder.getHeight() - top;
        }

        // Covers the full page width and this strip's vertical range in image pixels.
        itemRect.set(0, top, pageWidth, top + h);

        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        lp.width = screenWidth;
        // Keeps the strip's ratio at screenWidth. For example, screenWidth 540, pageWidth 1080 and h
        // 1000 give 500.
        lp.height = (int) (1f * screenWidth * h / pageWidth);
        // 取消未执行的任务
        final int viewKey = System.identityHashCode(imageView);
        // A recycled ImageView's earlier load is cancelled here. Otherwise that load could finish
        // later and put another strip into this view.
        Subscription oldSub = pendingLoads.get(viewKey);
        if (oldSub != null) {
            oldSub.unsubscribe();
            pendingLoads.remove(viewKey);
        }
        // Cache hits are shown at once, with no background work.
        Bitmap bmp = bitmapCache.get(pagePos);
        if (bmp != null) {
            imageView.setImageBitmap(bmp);
        } else {
            {
                // Cleared so a recycled view shows no old strip while the new one decodes.
                imageView.setImageBitmap(null);
            }
            // 启动新任务
            Subscription sub = Observable.just(new Rect(itemRect)).map(new Func1<Rect, Bitmap>() {
                @Override
                public Bitmap call(Rect rect) {
                    // The map step receives a copy of itemRect, because itemRect itself is
                    // overwritten by the next bind. Decoding is attempted unless the rect is both
                    // at or below the image's bottom and empty.
                    if (rect.top < regionDecoder.getHeight() || !rect.isEmpty()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            if (rect.width() > screenWidth) {
                                // The integer ratio of region width to screenWidth, so 1080/540 = 2.
                                // Widths under twice screenWidth decode at full size.
                                options.inSampleSize = rect.width() / screenWidth;
                            }
                            // RGB_565 uses 2 bytes per pixel and has no alpha channel, half of
                            // ARGB_8888.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;

                            return regionDecoder.decodeRegion(rect, options);
                        } catch (Throwable t) {
                            // Any failure, including running out of memory, is logged, and null is
                            // returned so the view stays blank.
                            LogHelper.error("MyProjectPreviewAdapter", "setupImage", t);
                        }
                    }
                    return null;
                }

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                @Override
                public void call(Bitmap bitmap) {
                    // The entry is removed on completion, so a later bind finds nothing to cancel.
                    pendingLoads.remove(viewKey);
                    // show image view when load success
                    if (bitmap != null) {
                        bitmapCache.put(pagePos, bitmap);
                        imageView.setImageBitmap(bitmap);
                    }
                }
            });

            // Recorded per view so a later bind of the same view can reach the pending load.
            pendingLoads.put(viewKey, sub);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops all cached strips once no RecyclerView uses the adapter.
        bitmapCache.evictAll();
    }
}
