/*
 * Shows a project as a vertical strip of image slices cut from one tall page through a shared
 * BitmapRegionDecoder, one slice per adapter position. Each position covers a band of
 * getMaxItemHeight() pixels, and the last band is cut short at the image bottom. Slices are
 * decoded on the io scheduler and delivered on the main thread. They are kept in a byte-sized
 * LruCache keyed by position, and the cache is emptied when the adapter leaves its RecyclerView.
 * Pending decodes are tracked per position so a rebind can cancel the older one.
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
import android.widget.ImageView;

import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.common.adapter.AbsPreviewAdapter;
import com.obdedex.com.util.log.Lg;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyProjectPreviewAdapter extends AbsPreviewAdapter {

    private BitmapRegionDecoder mRegionDecoder;
    private LruCache<Integer, Bitmap> mCache;

    private SparseArray<Subscription> mSubscriptions = new SparseArray<>();
    /**
     * Weak keys let recycled ImageViews be collected; the value is the last position bound to that
     * view, used to drop results that arrive after the view was reused.
     */
    private Map<ImageView, Integer> mBoundPositions = new WeakHashMap<>();

    public MyProjectPreviewAdapter(Context context, ProjectModel projectModel, BitmapRegionDecoder regionDecoder) throws IOException {
        super(context, projectModel);
        // 1/20 of the free memory, kept between 10 MB and 100 MB
        final int cacheSize = Math.min(100 * 1024 * 1024,
                Math.max((int) (Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 20, 10 * 1024 * 1024));
        mCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                // Sizes entries in bytes so the limit above is a byte budget.
                return value.getRowBytes() * value.getHeight();
            }
        };

        mRegionDecoder = regionDecoder;
    }

    @Override
    protected int getImageHeight(int position) {
        int imageHeight = getMaxItemHeight();
        int y = position * getMaxItemHeight();
        // Example: band height 1000, image height 2500, position 2 gives y 2000 and a clipped
        // height of 500.
        if ((y + imageHeight) > mRegionDecoder.getHeight()) {
            imageHeight = mRegionDecoder.getHeight() - y;
        }
        return imageHeight;
    }


    @Override
    protected void setupImage(final ImageView imageView, int viewType, final int position) {
        int imageHeight = getMaxItemHeight();
        int y = position * getMaxItemHeight();
        if ((y + imageHeight) > mRegionDecoder.getHeight()) {
            imageHeight = mRegionDecoder.getHeight() - y;
        }
        // mRect is shared and reused on every bind, so it is copied before it is handed to the
        // background decode.
        mRect.set(0, y, mPageWidth, y + imageHeight);

        imageView.getLayoutParams().width = mScreenWidth;
        // Scales the band to screen width; 500 rows of a 2160-wide page on a 1080 screen give 250.
        imageView.getLayoutParams().height = (int) (mScreenWidth * imageHeight / (float) mPageWidth);

        mBoundPositions.put(imageView, position);
        Bitmap bm = mCache.get(position);
        if (bm != null) {
            imageView.setImageBitmap(bm);
        } else {
            // Cancels an earlier decode of the same position so only one runs at a time.
            if (mSubscriptions.get(position) != null) {
                mSubscriptions.get(position).unsubscribe();
            }
            // Clears the recycled view so it does not show another position's slice while
            // decoding.
            imageView.setImageBitmap(null);

            Observable<Bitmap> observable = Observable.just(new Rect(mRect)).map(new Func1<Rect, Bitmap>() {
                @Override
                public Bitmap call(Rect rect) {
                    Bitmap bitmap = null;
                    if (rect.top < mRegionDecoder.getHeight() || !rect.isEmpty()) {
                        try {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            if (rect.width() > mScreenWidth) {
                                // Integer downsampling, e.g. width 2160 on a 1080 screen gives 2.
                                options.inSampleSize = rect.width() / mScreenWidth;
                            }
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            bitmap = mRegionDecoder.decodeRegion(rect, options);
                        } catch (Throwable e) {
                            Lg.f("MyProjectPreviewAdapter", "setupImage", e);
                        }
                    }
                    return bitmap;
                }
            });
            Subscription subscription = observable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            // Runs on the main thread, like the bind code, so the SparseArray is
                            // only touched from that thread.
                            mSubscriptions.remove(position);
                            if (bitmap != null) {
                                mCache.put(position, bitmap);
                                // The bitmap is cached regardless, but only shown if this view was
                                // not rebound meanwhile.
                                if (Integer.valueOf(position).equals(mBoundPositions.get(imageView))) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                        }
                    });
            mSubscriptions.put(position, subscription);
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        mCache.evictAll();
    }
}
