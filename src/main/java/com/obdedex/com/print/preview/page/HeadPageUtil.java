/*
 * Renders a book's front and back head pages off-screen into bitmaps and publishes them. The two
 * static pipelines fetch the cover head image into the cover folder, build a fresh instance with
 * the book's text, draw the page views, save each bitmap to the image cache and register it under
 * the user's print path. While this runs they point the matching page entries at the local file
 * and then at the remote URL. Cache and remote names are MD5 hashes of the page's inputs plus a
 * version string, so unchanged input always maps to the same name.
 */
package com.obdedex.com.print.preview.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.View;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.view.BackPageView;
import com.obdedex.com.print.preview.view.FirstPageView;
import com.obdedex.com.util.BitmapUtils;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;

import java.io.File;

public class HeadPageUtil {

    /**
     * Folded into the front page's name hash, so changing it gives every book a new file and
     * object name instead of reusing an older rendering.
     */
    public static final String HEAD_FRONT_VERSION = "v5";
    /**
     * Plays the same role in the back page's name hash.
     */
    public static final String HEAD_BACK_VERSION = "v3";
    private static final String TAG = "HeadPageUtil";
    /**
     * Query appended to uploaded page URLs, and in PrintBookUtil to the last-page path, so
     * previews load a copy resized to width 1280.
     */
    public static final String THUMBNAIL_SUFFIX = "?x-oss-process=image/resize,w_1280";
    private Context context;

    private String title;
    private String author;
    private String date;
    private int pageCount;

    private String headImagePath;

    private FirstPageView frontView;

    private BackPageView backView;

    /**
     * Render width in pixels; each page height is derived from it with the 1.7786666 ratio, so
     * 1280 gives 2276 (1280 × 1.7786666 ≈ 2276.69, truncated).
     */
    private int pageWidth = 1280;


    private int headStyle;

    /**
     * Both page views are created once here and reused by every render on this instance, so the
     * setters must run before createFrontBitmap or createBackBitmap for their values to appear.
     */
    public HeadPageUtil(Context context) {
        frontView = new FirstPageView(context);
        backView = new BackPageView(context);
        this.context = context;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setHeadStyle(int headStyle) {
        this.headStyle = headStyle;
    }


    /**
     * The view is never attached to a window, so the explicit measure and layout below are what
     * give it a size before it draws into the bitmap.
     */
    public Bitmap createFrontBitmap() {
        int pageHeight = (int) (pageWidth * 1.7786666f); // 页面高宽比

        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
        // RGB_565 has no alpha channel, so erasing to white gives the page a white ground wherever
        // the view draws nothing.
        bitmap.eraseColor(Color.WHITE);

        // The image is read from the cover folder under the MD5 of its path, so it must already
        // have been downloaded there, which the pipelines' first step does; a null or empty path
        // leaves the view's image unchanged.
        if (headImagePath != null && headImagePath.length() > 0) {
            frontView.setHeadImage(PrintBookUtil.getCoverFile(CryptoUtil.md5(headImagePath)));
        }

        frontView.setAuthorAndPreface(author, date);
        frontView.setTitle(title);
        // Child content is scaled up from a 530-wide layout to the render width: 1280 / 530 ≈
        // 2.415.
        frontView.setChildScale((float)pageWidth / 530f);

        // EXACTLY specs force the view to the full page size whatever its own layout parameters
        // say.
        frontView.measure(
                View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY));
        frontView.layout(0, 0, frontView.getMeasuredWidth(), frontView.getMeasuredHeight());

        frontView.reset();

        Canvas canvas = new Canvas(bitmap);

        frontView.draw(canvas);

        return bitmap;
    }

    /**
     * Same off-screen render as the front page, without a head image and with the page count set;
     * it reads the fields set beforehand.
     */
    public Bitmap createBackBitmap() {
        int pageHeight = (int)(pageWidth * 1.7786666f); // 页面高宽比

        Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);

        backView.setAuthor(author);
        backView.setTitle(title);
        backView.setPageCount(pageCount);
        backView.setChildScale((float)pageWidth / 530f);

        backView.measure(
                View.MeasureSpec.makeMeasureSpec(pageWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(pageHeight, View.MeasureSpec.EXACTLY));
        backView.layout(0, 0, backView.getMeasuredWidth(), backView.getMeasuredHeight());

        Canvas canvas = new Canvas(bitmap);
        backView.draw(canvas);

        return bitmap;
    }



    /**
     * Writes at quality 100 in the format usePngFormat picks, matching the extension from
     * getImageSuffix; returns the absolute path, or null after logging when the write fails.
     */
    private static String saveBitmap(Bitmap bitmap, File file) {

        boolean saved = BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath(), usePngFormat() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100);

        if (saved) {
            return file.getAbsolutePath();
        } else {
            LogHelper.Logger.d(TAG, "save bitmap failed:file=" + file);
        }
        return null;
    }

    @NonNull
    public static File getCacheFile(String name) {
        return new File(AppState.getInstance().getImageCacheDir(), name);
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getHeadImagePath() {
        return headImagePath;
    }

    public void setHeadImagePath(String headImagePath) {
        this.headImagePath = headImagePath;
    }

    /**
     * Emits the remote URL of the rendered front head page. If the cover head image cannot be
     * fetched, the bitmap cannot be saved or uploadParam returns false, it emits null instead of
     * signalling an error. The result is delivered on the main thread.
     */
    public static Observable<String> loadFrontHeadPage(final Context context, final PrintBook printBook) {

        final String frontName = "head_page_front_" + CryptoUtil.md5(printBook.getAuthor() + printBook.getForeword() + printBook.getTitle() + printBook.getGoods().getCoverHead() + HEAD_FRONT_VERSION) + getImageSuffix();
        final File file = getCacheFile(frontName);
        final String url = PrintBookUtil.getUserPrintPath(printBook.getUid(), frontName);
        return Observable.just(printBook)
                .map(new Func1<PrintBook, PrintBook>() {
                    @Override
                    public PrintBook call(PrintBook printBook) {
                        // Looks for the head image in the cover folder and downloads it when
                        // missing; returning null tells the later steps to skip their work.
                        String url = printBook.getGoods().getCoverHead();
                        File localFile = PrintBookUtil.getCoverFile(CryptoUtil.md5(url));

                        // 没有头像图片文件,尝将头像下载到本地
                        if (!localFile.exists()
                                && PrintBookUtil.loadCoverFile(url) == null) {
                            return null;
                        }
                        return printBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrintBook, Bitmap>() {
                    @Override
                    public Bitmap call(PrintBook book) {
                        // A null here means the download failed; the null is passed on rather than
                        // rendering a page without its image.
                        if (book == null) {
                            return null;
                        }
                        // A fresh instance per emission, so each render starts from new views; the
                        // book's overflow count is used as the page count.
                        HeadPageUtil headPageUtil = new HeadPageUtil(context);
                        headPageUtil.setTitle(book.getTitle());
                        headPageUtil.setAuthor(book.getAuthor());
                        headPageUtil.setDate(book.getForeword());
                        headPageUtil.setHeadImagePath(book.getGoods().getCoverHead());
                        headPageUtil.setPageCount(book.getOverflowCount());
                        Bitmap bitmap = headPageUtil.createFrontBitmap();
                        return bitmap;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap, String>() {
                    @Override
                    public String call(Bitmap bitmap) {
                        String path = bitmap == null ? null : saveBitmap(bitmap, file);
                        String uploadedUrl = null;
                        // Page 1 first gets the local file URL so it can be shown at once; only a
                        // true result from uploadParam replaces it with the remote image URL,
                        // which is also the value emitted.
                        if (path != null) {
                            PageData pageData = printBook.getPage(1);
                            if (pageData != null) {
                                pageData.setUrl("file://" + path);
                            }
                            UploadParam param = UploadParam.createJpegParam(url, path);
                            param.needsUpload = false;
                            if (UploadService.getInstance().uploadParam(param, null)) {
                                uploadedUrl = ApiUrls.getImageUrl(url);

                                if (pageData != null) {
                                    pageData.setUrl(uploadedUrl);
                                }
                            }
                        }
                        return uploadedUrl;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 封面在24以上使用jpg格式
     */
    @NonNull
    public static String getImageSuffix() {
        return usePngFormat() ? ".png" : ".jpg";
    }

    /**
     * Single switch read by both saveBitmap and getImageSuffix, so the saved format and the file
     * extension always agree.
     */
    public static boolean usePngFormat() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    /**
     * Renders, saves and uploads both head pages and emits their remote URLs in front, back order.
     * The whole result is null if the download, either save or either upload fails, though page
     * 1's URL may already have been changed by then.
     */
    public static Observable<String[]> loadBackHeadPages(final Context context, final PrintBook printBook) {

        final String frontName = "head_page_front_" + CryptoUtil.md5(printBook.getAuthor() + printBook.getForeword() + printBook.getTitle() + printBook.getGoods().getCoverHead() + HEAD_FRONT_VERSION) + getImageSuffix();
        final File file = getCacheFile(frontName);
        final String url = PrintBookUtil.getUserPrintPath(printBook.getUid(), frontName);

        // The back name hashes author, title, overflow count and HEAD_BACK_VERSION but not the
        // foreword or cover image, so edits to only those reuse the same back file and key.
        final String backName = "head_page_back_" + CryptoUtil.md5(printBook.getAuthor() + printBook.getTitle() + printBook.getOverflowCount() + HEAD_BACK_VERSION) + getImageSuffix();
        final File backFile = getCacheFile(backName);
        final String backUrl = PrintBookUtil.getUserPrintPath(printBook.getUid(), backName);

        return Observable.just(printBook)
                .map(new Func1<PrintBook, PrintBook>() {
                    @Override
                    public PrintBook call(PrintBook printBook) {
                        String url = printBook.getGoods().getCoverHead();
                        File localFile = PrintBookUtil.getCoverFile(CryptoUtil.md5(url));

                        // 没有头像图片文件,尝将头像下载到本地
                        if (!localFile.exists()
                                && PrintBookUtil.loadCoverFile(url) == null) {
                            return null;
                        }
                        return printBook;
                    }
                })
                .subscribeOn(Schedulers.io())
                .map(new Func1<PrintBook, Bitmap[]>() {
                    @Override
                    public Bitmap[] call(PrintBook book) {
                        if (book == null) {
                            return null;
                        }
                        HeadPageUtil headPageUtil = new HeadPageUtil(context);
                        headPageUtil.setTitle(book.getTitle());
                        headPageUtil.setAuthor(book.getAuthor());
                        headPageUtil.setDate(book.getForeword());
                        headPageUtil.setHeadImagePath(book.getGoods().getCoverHead());
                        headPageUtil.setPageCount(book.getOverflowCount());
                        Bitmap[] bitmaps = new Bitmap[]{headPageUtil.createFrontBitmap(), headPageUtil.createBackBitmap()};
                        bitmaps[0] = headPageUtil.createFrontBitmap();
                        return bitmaps;
                    }
                })
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Bitmap[], String[]>() {
                    @Override
                    public String[] call(Bitmap[] bitmaps) {
                        if (bitmaps == null) {
                            return null;
                        }
                        // Sized from the array, which here holds two bitmaps: front, then back.
                        String[] urls = new String[bitmaps.length];
                        String path = saveBitmap(bitmaps[0], file);
                        if (path != null) {
                            // Page 1 holds the front head page and page 2 the back; each shows its
                            // local file until its upload succeeds, then the remote URL with
                            // THUMBNAIL_SUFFIX so the preview loads the resized copy.
                            PageData pageData = printBook.getPage(1);
                            if (pageData != null) {
                                pageData.setUrl("file://" + path);
                            }
                            UploadParam param = UploadParam.createJpegParam(url, path);
                            param.needsUpload = false;
                            if (UploadService.getInstance().uploadParam(param, null)) {
                                urls[0] = ApiUrls.getImageUrl(url);

                                if (pageData != null) {
                                    pageData.setUrl(urls[0] + THUMBNAIL_SUFFIX);
                                }
                            } else {
                                // Any failed save or upload drops both URLs, even when the front
                                // page had already succeeded.
                                return null;
                            }
                        } else {
                            return null;
                        }


                        // The back page is handled only after the front has fully succeeded,
                        // reusing path for its own file.
                        path = saveBitmap(bitmaps[1], backFile);
                        if (path != null) {
                            PageData pageData = printBook.getPage(2);
                            if (pageData != null) {
                                pageData.setUrl("file://" + path);
                            }
                            UploadParam backParam = UploadParam.createJpegParam(backUrl, path);
                            backParam.needsUpload = false;

                            if (UploadService.getInstance().uploadParam(backParam, null)) {
                                urls[1]  = ApiUrls.getImageUrl(backUrl);

                                if (pageData != null) {
                                    pageData.setUrl(urls[1] + THUMBNAIL_SUFFIX);
                                }
                            } else {
                                return null;
                            }
                        } else {
                            return null;
                        }

                        return urls;
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
