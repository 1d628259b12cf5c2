/*
 * Helpers for assembling and publishing a print book: factories for typed PageData entries, a
 * cover-image cache under the app's print folder, blank-page padding, and upload of local
 * head-page images and of the book's JSON to per-user storage paths. They also estimate how many
 * pages projects fill at the 1.7786666 height-to-width ratio, and open the book selection dialog
 * after loading the goods. The one piece of shared mutable state is the static click time used to
 * debounce that dialog.
 */
package com.obdedex.com.print.preview.page;

import android.content.DialogInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;

import com.obdedex.com.AppState;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.UploadParam;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.goods.PrintGoodsItem;
import com.obdedex.com.print.goods.PrintGoodsRepository;
import com.obdedex.com.print.preview.model.EventPageLoader;
import com.obdedex.com.print.preview.model.PageData;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.model.ProjectPageCache;
import com.obdedex.com.print.preview.ui.SelectBookDialogFragment;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.NetworkUtils;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.UUID;

public class PrintBookUtil {

    private static final String TAG = "PrintBookUtil";
    /**
     * The thumbnail suffix is already part of the path, so the last page loads the resized image.
     */
    private static final String LAST_PAGE_PATH = "common/print/book_last_page.jpg" + HeadPageUtil.THUMBNAIL_SUFFIX;

    private static final String COVER_CONFIG_URL = "http://res.app.example/common/print/cover/print_book_cover.json";

    public static final int DEFAULT_PAGE_COUNT = 5;

    public static final int DPI = 96;

    public static PageData createLastPage() {
        PageData pageData = new PageData();
        // Resolved against ApiUrls.getResUrl() on each call rather than stored as a full URL.
        pageData.setUrl(ApiUrls.getResUrl() + LAST_PAGE_PATH);
        pageData.setType("last_page");
        return pageData;
    }

    /**
     * Each factory returns a new PageData with only its type set, plus a resource id for the
     * cover; the head pages get their URLs later from HeadPageUtil.
     */
    public static PageData createCoverPage() {
        PageData pageData = new PageData();
        pageData.setType("cover");
        pageData.setResId("cover1");

        return pageData;
    }
    public static PageData createHeadFrontPage() {
        PageData pageData = new PageData();
        pageData.setType("head_page_front");
        return pageData;
    }

    public static PageData createHeadBackPage() {
        PageData pageData = new PageData();
        pageData.setType("head_page_back");
        return pageData;
    }

    public static PageData createBackCoverPage() {
        PageData pageData = new PageData();
        pageData.setType("back_cover");
        return pageData;
    }

    @NonNull
    public static String getUserPrintPath(int uid, String name) {
        return "user/" + uid + "/print/" + name;
    }


    /**
     * Creates the cover folder under the app's print folder on first use, so callers can write
     * into it directly.
     */
    public static File getCoverDir() {
        File coverDir = AppState.getInstance().getFileFolder("print");
        coverDir = new File(coverDir, "cover");

        if (!coverDir.exists()) {
            coverDir.mkdirs();
        }

        return coverDir;
    }

    public static File getCoverFile(String fileName) {
        return new File(getCoverDir(), fileName);
    }

    /**
     * Returns the local copy of a cover image, named by the MD5 of its URL, and downloads it on a
     * miss; returns null on an I/O error or when the final rename fails.
     */
    public static File loadCoverFile(String coverUrl) {
        try {
            File saveFile = getCoverFile(CryptoUtil.md5(coverUrl));

            if (saveFile.exists()) {
                return saveFile;
            }

            InputStream is = NetworkUtils.openStream(coverUrl, 30);
            // The download goes to a .tmp file that is renamed only after the copy finishes, so an
            // interrupted download never sits under the final name that the exists check above
            // relies on.
            File tempFile = getCoverFile(CryptoUtil.md5(coverUrl) + ".tmp");

            FileUtils.copy(is, new FileOutputStream(tempFile));

            if (!tempFile.renameTo(saveFile)) {
                return null;
            }

            return saveFile;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each blank is inserted at size minus two, so all blanks land just before the final two
     * pages: for [A, B, C, D] and two blanks the result is [A, B, blank, blank, C, D]. The list
     * must hold at least two pages.
     */
    public static void addBlankPages(PrintBook printBook, int blankCount) {
        List<PageData> pages = printBook.getPages();
        PageData blankPage;
        for (int i = 0; i < blankCount; i++) {
            blankPage = new PageData();
            blankPage.setType("blank");
            pages.add(pages.size() - 2, blankPage);
        }
    }

    /**
     * If objectKey names an object already in storage, it is emitted as is and nothing is
     * uploaded. Otherwise pages 1 and 2, when their URLs point at local files, are uploaded under
     * the user's print path with the same file name and switched to remote image URLs. The URL
     * returned by uploadBookJson, possibly null, is then emitted.
     */
    public static Observable<String> uploadBookCover(final PrintBook printBook, final String objectKey) {

        return Observable.unsafeCreate(new Observable.OnSubscribe<String>() {
                                @Override
                                public void call(Subscriber<? super String> subscriber) {
                                    if (objectKey != null
                                            && UploadService.getInstance().doesObjectExist(objectKey)) {
                                        subscriber.onNext(objectKey);
                                        subscriber.onCompleted();
                                    } else {

                                        List<PageData> pages = printBook.getPages();
                                        PageData[] pageDatas = new PageData[]{pages.get(1), pages.get(2)};

                                        for (PageData pageData : pageDatas) {
                                            String url = pageData.getUrl();
                                            // Pages that already hold remote URLs are left
                                            // unchanged; both pages must have a non-null URL for
                                            // this check.
                                            if (url.startsWith("file")) {
                                                String path = Uri.parse(url).getPath();
                                                File coverFile = new File(path);
                                                String newUrl = PrintBookUtil.getUserPrintPath(printBook.getUid(), coverFile.getName());
                                                UploadParam param = UploadParam.createJpegParam(newUrl, path);
                                                if (!UploadService.getInstance().uploadParam(param, null)) {
                                                    // Throwing ends the loop early, so page 1 may
                                                    // already point at its remote URL while page 2 still
                                                    // points at its local file.
                                                    throw new RuntimeException("保存失败");
                                                }

                                                pageData.setUrl(ApiUrls.getImageUrl(newUrl));
                                            }
                                        }

                                        subscriber.onNext(uploadBookJson(printBook));
                                        subscriber.onCompleted();
                                    }
                                }
                            });
    }

    /**
     * Serializes the book with the first page pointing at the goods' front print image, then
     * points it back at the front cover, so the JSON and the in-memory book differ on that page.
     * Each call uploads under a new random UUID name and returns the resource URL, or null when
     * the upload fails.
     */
    protected static String uploadBookJson(PrintBook printBook) {

        PageData firstPage = printBook.getPage(0);
        PageData lastPage = printBook.getPage(-1);
        PrintGoodsItem item = printBook.getGoods();
        firstPage.setUrl(item.getFrontPrint());
        lastPage.setUrl(item.getBackPrint());

        String json = GsonProvider.getGson().toJson(printBook);

        firstPage.setUrl(item.getFrontCover());
        lastPage.setUrl(item.getBackPrint());

        String name = UUID.randomUUID().toString() + ".json";
        String url = getUserPrintPath(printBook.getUid(), name);
        UploadParam param = UploadParam.createJsonParam(url, json);

        if (UploadService.getInstance().uploadParam(param, null)) {
            return ApiUrls.getResourceUrl(url);
        } else {
            return null;
        }
    }

    /**
     * Stores each book's page count on an io thread and emits one null per book, so subscribers
     * can rely only on completion.
     */
    public static Observable<Object> updatePageCounts(List<Book> books) {

        return Observable.from((books))
                .map(new Func1<Book, Object>() {
                    @Override
                    public Object call(Book book) {
                        book.setPageCount(PrintBookUtil.countPages(EventPageLoader.collectProjects(book)));
                        return null;
                    }
                })
                .subscribeOn(Schedulers.io());

    }

    /**
     * Projects with a known positive page count add it as is; the others first have their page
     * size loaded through ProjectPageCache and are then estimated from it.
     */
    public static int countPages(List<ProjectModel> projects) {
        int pageCount = 0;
        for (ProjectModel project : projects) {
            if (project.getPageCount() > 0) {
                pageCount += project.getPageCount();
            } else {
                ProjectPageCache.getInstance().loadPageSize(project);
                pageCount += estimatePageCount(project);
            }
        }

        return pageCount;
    }

    /**
     * Counts how many pages of height width × 1.7786666 fit in the project's height, adding one
     * when the remainder exceeds a quarter page; missing sizes count as one page. For width 530, h
     * ≈ 942.69: height 1200 gives 1 plus a 257.31 remainder above 235.67, so 2. Height 3000 gives
     * 3 with a remainder of 171.93, which stays 3. A height under a quarter page gives 0.
     */
    public static int estimatePageCount(ProjectModel project) {
        if (project.getPageCount() > 0) {
            return project.getPageCount();
        }

        if (project.getPageWidth() < 1 || project.getPageHeight() < 1) {
            return 1;
        }

        float ratio = 1.7786666f;

        int pageCount = (int) (project.getPageHeight() / (project.getPageWidth() * ratio));

        float h = project.getPageWidth() * ratio;

        if (project.getPageHeight() % h > h / 4) {
            pageCount++;
        }

        return pageCount;
    }

    /**
     * Shared by all callers; a call within 800 ms of the last recorded one returns at once.
     */
    private static long lastClickTime;
    public static void showSelectBookDialog(final AppCompatActivity activity, String goodsId) {
        long time = System.currentTimeMillis();
        if (time - lastClickTime < 800) {
            return;
        }
        // Recorded before the login check, so a call while logged out still starts a new 800 ms
        // window.
        lastClickTime = time;
        if (!ApiManager.getUserSession().isLoggedIn()) {
            // 未登陆
            return;
        }

        // Every outcome of the goods request closes the progress dialog, and cancelling the dialog
        // unsubscribes so that no selection dialog opens afterwards.
        final ProgressDialog pd = new ProgressDialog(activity);
        final Subscription subscription = PrintGoodsRepository.getInstance().loadGoods(goodsId).subscribe(new Subscriber<PrintGoods>() {
            @Override
            public void onCompleted() {
                pd.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                pd.dismiss();
                ToastUtil.show(null, "获取商品信息失败");
            }

            @Override
            public void onNext(PrintGoods printGoods) {
                pd.dismiss();
                DialogFragment dialog = SelectBookDialogFragment.newInstance(printGoods);
                dialog.show(activity.getSupportFragmentManager(), "print-select-book");
            }
        });
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
        pd.show();
    }
}
