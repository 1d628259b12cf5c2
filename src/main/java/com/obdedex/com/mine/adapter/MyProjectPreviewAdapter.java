/*
 * Shows one tall page image as a vertical list of strips, each decoded on demand from a
 * BitmapRegionDecoder and scaled to the screen width. Strip i starts at row i*getMaxItemHeight()
 * and is cut off at the decoder's height; getImageHeight and setupImage apply the same clamping.
 * Decoded strips go into an LRU cache sized in bytes and keyed by position. On a cache miss, an
 * RxJava decode runs on the io scheduler and delivers its bitmap on the main thread, tracked per
 * position so that a newer request cancels an older one. A result is shown only if its view is
 * still bound to that position, and detaching from the RecyclerView empties the cache.
 */
package com.obdedex.com.mine.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LruCache;
import android.util.SparseArray;
import android.widget.ImageView;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyProjectPreviewAdapter extends AbsPreviewAdapter{
    private LruCache<Integer, Bitmap> mCache;
    private BitmapRegionDecoder mRegionDecoder;

    private SparseArray<Subscription> mSubscriptions = new SparseArray<>();

    // Position each image view was last bound to, so a late decode does not land in a recycled view.
    private Map<ImageView, Integer> mBoundPositions = new WeakHashMap<>();

    public MyProjectPreviewAdapter(Context activity, ProjectModel projectModel, BitmapRegionDecoder regionDecoder) throws IOException {
        super(activity, projectModel);
        // The cache budget is 1/20 of the heap not yet allocated, clamped to between 10 MB and 100
        // MB. For example, 400 MB free gives 20 MB, while 100 MB free gives 5 MB, which is raised
        // to 10 MB.
        int playLimit = (int) (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 20;
        int maxLimit = 10 * 1024 * 1024;
        int minLimit = 100 * 1024 * 1024;

        int limit = Math.min(minLimit, Math.max(playLimit, maxLimit));

        mCache = new LruCache<Integer, Bitmap>(limit) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Entries are weighed in bytes, so the limit above is a byte budget. A 1080-pixel
                // ARGB_8888 row is 4320 bytes, so a 1000-row strip counts about 4.3 MB.
                return value.getRowBytes() * value.getHeight();
            }
        };

        mRegionDecoder = regionDecoder;
    }

    @Override
    protected int getImageHeight(int position) {
        // The last strip is cut at the decoder's height. With 1000-row strips and a 2500-row
        // image, position 2 starts at row 2000 and is 500 rows tall.
        int trueHeight = getMaxItemHeight();
        int top = position * getMaxItemHeight();
        if (top + trueHeight > mRegionDecoder.getHeight()) {
            trueHeight = mRegionDecoder.getHeight() - top;
        }

        return trueHeight;
    }

    @Override
    protected void setupImage(final ImageView imageView, int layoutWidth, final int position) {
        int trueHeight = getMaxItemHeight();
        int top = position * getMaxItemHeight();
        if (top + trueHeight > mRegionDecoder.getHeight()) {
            trueHeight = mRegionDecoder.getHeight() - top;
        }
        mRect.set(0, top, mPageWidth, top + trueHeight);

        imageView.getLayoutParams().width = mScreenWidth;
        // The display height scales the strip to the screen width. A 1080 screen, a 1440 page
        // width and a 500-row strip give 375.
        imageView.getLayoutParams().height = (int) ((float) (mScreenWidth * trueHeight) / mPageWidth);
        // The position is recorded before any load, so a decode that finishes later can tell
        // whether this view has moved to another position.
        mBoundPositions.put(imageView, position);
        Bitmap bm = mCache.get(position);

        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {

            // Only one decode per position stays pending; an earlier one for the same position is
            // cancelled.
            if (mSubscriptions.get(position) != null) {
                mSubscriptions.get(position).unsubscribe();//取消上一次项目
            }
            // Clears the previous strip, so a recycled view shows nothing until its own bitmap
            // arrives.
            imageView.setImageBitmap(null);

            // The rect is copied because mRect is overwritten by the next bind while this decode
            // runs on the io thread.
            Subscription subscribe = Observable.just(new Rect(mRect))
                    .map(new Func1<Rect, Bitmap>() {
                        @Override
                        public Bitmap call(Rect rect) {
                            Bitmap bitmap = null;
                            if (rect.top < mRegionDecoder.getHeight() || !rect.isEmpty()) {
                                // A failed decode leaves bitmap null, so nothing is cached or
                                // shown.
                                try {
                                    bitmap = mRegionDecoder.decodeRegion(rect, null);
                                } catch (Exception e) {
                                }
                            }
                            return bitmap;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            // The pending entry is removed whether or not decoding succeeded.
                            mSubscriptions.remove(position);
                            if (bitmap != null) {
                                // The bitmap is cached even if the view has moved on, so a later
                                // bind of this position is served from memory.
                                mCache.put(position, bitmap);
                                if (Integer.valueOf(position).equals(mBoundPositions.get(imageView))) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
            mSubscriptions.put(position, subscribe);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops every cached strip once the RecyclerView releases the adapter.
        mCache.evictAll();
    }
}
