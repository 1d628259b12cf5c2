/*
 * Renders book cover bitmaps and keeps them as PNG files. loadCoverImage gets the background image
 * from assets or from the network and caches network images on disk. composeCover draws that image
 * inside a rounded outline with a drop shadow, a dashed inner border, a white bottom band,
 * inner-shadow overlays and a dark gradient on the left edge. makeCover saves the result under a
 * name derived from the book's cover string and then posts the registered callbacks to the main
 * thread. getCoverBitmap reads that file if it exists and otherwise builds the cover on the
 * calling thread. All sizes are fixed once, from the screen width seen by the first getInstance
 * call.
 */
package com.obdedex.com.myevents.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;

import com.obdedex.com.AppState;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 把{@link Book}对象的封面图片作为封面
 */
public class BookCoverImageMaker {

    private static final String TAG = "BookCoverImageMaker";
    /**
     * 本地路径对应的URL前缀，用于区分是否应该从本地读取图片
     */
    public static final String ASSETS_SCHEME = "assets://";

    public static final String DEFAULT_COVER_FILE_NAME = "book_1.png";

    /**
     * Radii in design units; the constructor multiplies them by twice designScale, so the
     * right-hand corners are almost three times as round as the left-hand ones.
     */
    public static final int BIG_RADIUS = 34;
    public static final int SMALL_RADIUS = 12;

    private int coverWidth;
    private int coverHeight;

    private Context context;

    private final File cacheDir;

    private float shadowOffset;

    private float dashLength;
    private float strokeWidth;
    private float dashGap;

    private float cornerRadius;
    private float smallRadius;
    private float innerMargin;

    /**
     * White band that runs from design y=610 down to the bottom of the cover; composeCover fills
     * it after the border.
     */
    private final RectF coverBounds;

    private static BookCoverImageMaker instance;

    /**
     * Holds at most two entries, because the default sizeOf counts one per bitmap; getCoverBitmap
     * only reads from it.
     */
    private LruCache<String, Bitmap> bitmapCache = new LruCache<>(2);

    /**
     * Built on the first composeCover call and reused afterwards, since the cover size never
     * changes after construction.
     */
    private Path borderPath;
    private final int screenWidth;
    private final int screenHeight;
    private final float designScale;

    /**
     * Runnables posted to the main looper after every successful makeCover save, whichever book
     * was saved.
     */
    private List<Runnable> callbacks = new ArrayList<>();

    private BookCoverImageMaker(Context context) {

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // Design is 750 units wide, so a 1080px screen gives designScale 1.44, coverWidth
        // (int)748.8=748 and coverHeight (int)1186.56=1186.
        designScale = screenWidth / 750f;
        // Corner, margin and dash sizes use twice designScale; at 1.44 that is 2.88, so
        // cornerRadius is 97.92, smallRadius 34.56 and strokeWidth 2.88.
        float scale = designScale * 2;

        coverWidth = (int)(520 * designScale);
        coverHeight = (int)(824 * designScale);

        shadowOffset = 15 * designScale;

        // The singleton outlives any Activity, so it keeps only the application context.
        this.context = context.getApplicationContext();
        cornerRadius = BIG_RADIUS * scale;
        smallRadius = SMALL_RADIUS * scale;
        innerMargin = 7 * scale;

        dashLength = 4f * scale;
        strokeWidth = 1f * scale;
        dashGap = 2 * scale;

        coverBounds = new RectF(0, 610 * designScale, coverWidth, coverHeight);


        // Uses a book_cover subfolder of the app image cache when AppState exists, and the plain
        // context cache directory otherwise.
        AppState app = AppState.getInstance();
        if (app != null) {
            cacheDir = new File(app.getImageCacheDir(), "book_cover");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else {
            cacheDir = context.getCacheDir();
        }
    }

    /**
     * Creates the instance lazily without locking; the first caller's display metrics fix every
     * size for the rest of the process.
     */
    public static BookCoverImageMaker getInstance(Context context) {
        if (instance == null) {
            instance = new BookCoverImageMaker(context);
        }
        return instance;
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    public float getSmallRadius() {
        return smallRadius;
    }

    /**
     * Traces the cover outline clockwise from the top-left: large cornerRadius arcs on the right
     * edge, small smallRadius arcs on the left.
     */
    private @org.jetbrains.annotations.NotNull Path createCoverPath() {
        Path path = new Path();

        // top edge and top right corner
        path.moveTo(smallRadius, 0);
        float startX = coverWidth - cornerRadius;
        path.lineTo(startX, 0);
        RectF rectF = new RectF(startX, 0, coverWidth, cornerRadius);
        path.arcTo(rectF, -90, 90);
        path.lineTo(coverWidth, coverHeight - cornerRadius);
        rectF.set(startX, coverHeight - cornerRadius, coverWidth, coverHeight);

        // bottom right corner
        path.arcTo(rectF, 0, 90);
        path.lineTo(smallRadius, coverHeight);
        rectF.set(0, coverHeight - smallRadius, smallRadius, coverHeight);

        // bottom left corner
        path.arcTo(rectF, 90, 90);
        path.lineTo(0, smallRadius);
        rectF.set(0, 0, smallRadius, smallRadius);

        // top left corner
        path.arcTo(rectF, 190, 90);
        return path;
    }

    /**
     * Inset outline, innerMargin in from the edges, that runs along the top and down the right
     * side; composeCover strokes it twice to make the dashed border.
     */
    private @org.jetbrains.annotations.NotNull Path createInnerBorderPath() {
        Path path = new Path();


        // top edge, top right corner and right edge
        path.moveTo(0, innerMargin);
        float startX = coverWidth - innerMargin - cornerRadius;
        path.lineTo(startX, innerMargin);
        RectF rectF = new RectF(startX, innerMargin, coverWidth - innerMargin, cornerRadius + strokeWidth);
        path.arcTo(rectF, -90, 90);
        path.lineTo(coverWidth - innerMargin, coverHeight - cornerRadius - innerMargin);

        return path;
    }

    /**
     * Synchronized because makeCover and getDefaultCover can run on several threads. The result is
     * wider by 2·shadowOffset and taller by 4·shadowOffset, and the canvas is shifted by
     * shadowOffset. That leaves room above the cover and three offsets below it for the dropped
     * shadow. At designScale 1.44 the size is 748+43.2 → 791 by 1186+86.4 → 1272.
     */
    public synchronized Bitmap composeCover(Bitmap srcBitmap) {

        Paint paint = new Paint();

        Path path = createCoverPath();

        paint.setAntiAlias(true);

        Bitmap bitmap = Bitmap.createBitmap(
                (int)(coverWidth + shadowOffset * 2),
                (int)(coverHeight + shadowOffset * 4),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(shadowOffset, shadowOffset);

        // draw shadow
        paint.reset();
        paint.setAntiAlias(true);
        // The first pass, an OUTER blur, puts a thin dark halo around the outline; the second, a
        // NORMAL blur, is drawn shadowOffset lower to make the drop shadow.
        paint.setColor(0x40000000);
        paint.setMaskFilter(new BlurMaskFilter(3 * designScale, BlurMaskFilter.Blur.OUTER));
        canvas.drawPath(path, paint);
        paint.setColor(0x40000000);
        paint.setMaskFilter(new BlurMaskFilter(shadowOffset, BlurMaskFilter.Blur.NORMAL));
        canvas.translate(0, shadowOffset);

        canvas.drawPath(path, paint);
        // The canvas must go back to the cover origin before clipping, or the background and
        // border would be shifted down.
        canvas.translate(0, -shadowOffset);

        // draw bg
        paint.reset();
        paint.setAntiAlias(true);
        // Clipping comes after the shadow so the shadow can spill outside the outline; everything
        // drawn from here on stays inside the rounded shape.
        canvas.clipPath(path);
        // With a null source the interior stays transparent, but the border, band and overlays are
        // still drawn.
        if (srcBitmap != null) {
            canvas.drawBitmap(srcBitmap,
                    null,
                    new RectF(0, 0, coverWidth, coverHeight),
                    paint
            );
        }

        // draw dashed border
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // White gap length, equal to the black dash (strokeWidth+dashLength) minus dashLength plus
        // dashGap, so both dash patterns share one period.
        float second = strokeWidth + dashGap;


        if (borderPath == null) {
            borderPath = createInnerBorderPath();
        }

        // 绘制黑色交叉描边
        paint.setPathEffect(new DashPathEffect(new float[]{strokeWidth + dashLength, dashGap}, 1));
        paint.setColor(Color.BLACK);
        canvas.drawPath(borderPath, paint);

        // 绘制白色交叉描边
        paint.setPathEffect(new DashPathEffect(new float[]{dashLength, second}, 1));
        paint.setColor(Color.WHITE);
        canvas.drawPath(borderPath, paint);

        // draw white
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // draw bottom
        canvas.drawRect(coverBounds, paint);

        // Runs while the canvas is still clipped, so the shadow images are cut to the cover
        // outline.
        drawShadows(canvas);

        // gradient overlay on the left edge
        paint.setShader(new LinearGradient(0, 0, coverWidth, 0, new int[]{0x6b000000, 0x49626262, 0x00a3a3a3, 0x00ffffff}, new float[]{0f, 0.02f, 0.07f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, coverWidth, coverHeight, paint);


        return bitmap;
    }

    /**
     * Decodes the shadow assets again on every call. Each drawn image is stretched to the full
     * cover width (top, bottom) or height (right) with its aspect ratio kept, and pinned to its
     * edge; an asset that fails to load is skipped.
     */
    private void drawShadows(Canvas canvas) {

        Bitmap bottom = loadAsset("cover/book_cover_inner_shadow_bottom.png");
        Bitmap top = loadAsset("cover/book_cover_inner_shadow_top.png");
        Bitmap left = loadAsset("cover/book_cover_inner_shadow_left.png");
        Bitmap right = loadAsset("cover/book_cover_inner_shadow_right.png");

        RectF r = new RectF();
        if (top != null) {
            float scale = (float) coverWidth / top.getWidth();
            r.set(0, 0, coverWidth, top.getHeight() * scale);
            canvas.drawBitmap(top, null, r, null);
        }

        if (bottom != null) {
            float scale = (float) coverWidth / bottom.getWidth();
            r.set(0, coverHeight - bottom.getHeight() * scale, coverWidth, coverHeight);
            canvas.drawBitmap(bottom, null, r, null);
        }

        if (right != null) {
            float scale = (float) coverHeight / right.getHeight();
            r.set(coverWidth - right.getWidth() * scale, 0, coverWidth, coverHeight);
            canvas.drawBitmap(right, null, r, null);
        }

    }

    /**
     * Returns null when the asset cannot be opened, after logging the path.
     */
    public Bitmap loadAsset(String path) {
        try {
            return BitmapFactory.decodeStream(context.getAssets().open(path));
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "loadAssets:" + path, e);
        }
        return null;
    }


    /**
     * 保存图片到文件
     */
    protected boolean saveBitmap(Bitmap bitmap, File file) {
        try {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }

    /**
     * 为本子{@code book}生成封面
     * book.cover应该指向有效的图片路径或者URL
     * @return 返回封面的位图
     * @see #loadCoverImage(String)
     */
    public Bitmap makeCover(Book book) {

        Bitmap bg = loadCoverImage(book.getCover());
        if (bg == null) {
            Logger.warn(TAG, "makeCoverSync: load bg failed use default image");
             bg = loadAsset("cover/1.1.jpg");
            if(bg == null) return null;
        }

        Bitmap bitmap = composeCover(bg);
        if (saveBitmap(bitmap, getCoverFile(book))) {
            // Iterates over a snapshot so that addCallback or removeCallback during the loop
            // cannot disturb it.
            List<Runnable> callbacks = new ArrayList<>(this.callbacks);
            Handler handler = new Handler(Looper.getMainLooper());
            for(int i=0; i<callbacks.size(); i++) {
                handler.post(callbacks.get(i));
            }
            return bitmap;
        }
        return null;
    }

    /**
     * 获得对应book的封面文件路径
     * 相同封面地址得到的封面文件路径相同
     */
    protected @NonNull File getCoverFile(Book book) {
        // Named by the MD5 of the cover string, so books that share a cover string share one file.
        String name = "cover_" + CryptoUtil.md5(book.getCover()) + ".png";
        return new File(this.cacheDir, name);
    }

    /**
     * 从assets或网络加载封面背景图，网络图片缓存在本地文件中
     */
    public static Bitmap loadCoverImage(String cover) {
        if (cover == null) {
            return null;
        }

        if (cover.startsWith(ASSETS_SCHEME)) {
            try {
                String assetsPath = cover.substring(ASSETS_SCHEME.length());
                return BitmapFactory.decodeStream(AppState.getInstance().getAppContext().getAssets().open(assetsPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            String fileName = CryptoUtil.md5(cover);
            File file = new File(AppState.getInstance().getImageCacheDir(), fileName);
            if (!file.exists()) {
                InputStream in = NetworkUtils.openStream(
                        ImageUrlUtil.buildImageUrl(
                                cover,
                                (int) (520 * EditorConfig.scale),
                                0,
                                0),
                        10);
                // Downloads into a .tmp file and renames it, so the exists() check above never
                // sees a half-written image as cached.
                File temp = new File(AppState.getInstance().getImageCacheDir(), fileName + ".tmp");
                FileUtils.copy(in, new FileOutputStream(temp));
                temp.renameTo(file);
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Composes the default cover once and stores it as default.png, then decodes that file on
     * later calls. The bitmap is returned even if saving fails, and errors go to the crash
     * reporter.
     */
    public Bitmap getDefaultCover() {

        try {
            File file = getDefaultCoverFile();
            if (file.exists()) {
                return BitmapFactory.decodeFile(file.getAbsolutePath());
            }

            Bitmap bg = loadAsset("cover/1.1.jpg");
            if (bg == null) return null;

            Bitmap bitmap = composeCover(bg);
            saveBitmap(bitmap, file);
            return bitmap;
        } catch (Throwable t) {
            t.printStackTrace();
            CrashReport.postCatchedException(t);
        }
        return null;
    }

    public File getDefaultCoverFile() {
        return new File(cacheDir, "default.png");
    }

    /**
     * 判断是否已经生成过{@code book}的封面。
     * 这个方法判断是否存在{@link #getCoverFile(Book)}对应的文件，因此这个方法返回true表示{@link #getCoverBitmap(Book)}可以直接从文件加载封面
     *
     * @return 封面已经生成过返回{@code true}
     * @see #getCoverFile(Book)
     */
    public boolean hasCover(Book book) {
        File file = getCoverFile(book);
        return file.exists();
    }

    /**
     * 获得{@code book}对应的封面位图
     * 如果之前已经调用过{@link #makeCover(Book)}命令则直接就会加载封面，否则就要等待{@link #makeCover(Book)}完成
     * 因而在UI线程调用这个方法可能会耗时很长。
     */
    public synchronized Bitmap getCoverBitmap(Book book) {
        File file = getCoverFile(book);
        String path = file.getAbsolutePath();
        Bitmap bitmap = bitmapCache.get(path);
        if (bitmap == null) {
            if (file.exists()) {
                try {
                    BitmapFactory.Options options = BitmapUtils.computeSampleOptions(path, coverWidth, coverHeight);
                    bitmap = BitmapFactory.decodeFile(path, options);
                    return bitmap;
                } catch (Throwable t) {
                    Logger.error(TAG, "加载本子封面时内存不足");
                    CrashReport.postCatchedException(t);
                }
                return null;
            } else {
                bitmap = makeCover(book);
                return bitmap;
            }
        }
        return bitmap;
    }

    public float getShadowOffset() {
        return shadowOffset;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    /**
     * Registered runnables are posted after each successful makeCover save, for any book.
     */
    public void addCallback(Book book, Runnable runnable) {
        this.callbacks.add(runnable);
    }

    public void removeCallback(Runnable runnable) {
        this.callbacks.remove(runnable);
    }
}
