/*
 * Drives a cover-picking screen for a book. It loads the user's cover resources from the server on
 * an IO thread, splits them into pages of ten for the view, renders a preview bitmap when one is
 * picked, and saves the choice locally and to the server. A custom cover goes through two activity
 * results: request 1201 sends the picked photo to cropping, and 1202 uploads the cropped file and
 * then selects the upload URL as the cover. An unlock flow stores a start time, then waits until
 * at least ten seconds after it before posting the unlock request and reloading covers. release()
 * nulls the view, and most UI updates check for that first.
 */
package com.obdedex.com.myevents.bookedit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.service.UploadService;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.photopick.PhotoCropActivity;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.LogHelper;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CoverChangePresenter {
    private static final String TAG = "ChangeBookStylePresente";

    /**
     * Preference key holding the epoch millis when the unlock countdown started; tryUnlock reads
     * it with -1 as the default when it is absent.
     */
    public static final String UNLOCK_TIME_KEY = "cover_unlock_time";
    public static final String BOOK_COVER_TYPE = "book_cover";
    /**
     * Minimum time between the stored unlock start and the unlock request.
     */
    public static final int UNLOCK_DELAY_MS = 10 * 1000;

    private int mode = 1;
    private CoverChangeView view;
    private Context context;
    private Book book;

    private Subscription loadSubscription;
    /**
     * Null until changeCover runs; while null, getCoverUrl falls back to the book's stored cover
     * and saveCover skips the server update.
     */
    private ResourceData selectedCover;
    private Subscription coversSubscription;
    /**
     * Holds the same list object that paginate mutates, so it includes the blank placeholder added
     * for shared books.
     */
    private List<ResourceData> resources;
    private HttpService.RequestHandle uploadTask;

    /**
     * Index reported with the save statistic; it is set only once the preview for that cover has
     * rendered.
     */
    private int coverIndex;
    /**
     * Target URL of the custom-cover upload; it is set before the upload starts and reset to empty
     * on failure, and finishWithCover checks it before adding cover params for shared books.
     */
    private String uploadedUrl;
    /**
     * Crop output file created in startCrop and read back when the 1202 result arrives.
     */
    private File tempFile;

    public CoverChangePresenter(Context context, CoverChangeView view, Book book) {
        this.context = context;
        this.book = book;
        this.view = view;
    }

    /**
     * The book's cover is changed at once, then the preview bitmap is built off the main thread;
     * the view gets the new cover and its background colour only when the bitmap arrives, so a
     * failed load still leaves the book pointing at the new source.
     */
    public void changeCover(ResourceData cover, final int coverIndex) {
        selectedCover = cover;
        book.setCover(cover.getSourceAt(0));

        loadSubscription = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                try {
                    BookCoverImageMaker coverLoader = BookCoverImageMaker.getInstance(context);
                    Bitmap bitmap = coverLoader.getCoverBitmap(book);
                    subscriber.onNext(bitmap);
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                // Clearing the field marks that no preview load is in flight.
                loadSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.showMessage(context.getString(R.string.msg_loading_failed));
                    CrashReport.postCatchedException(e);
                    LogHelper.error(TAG, "changeCover>onError", e);
                }
            }

            @Override
            public void onNext(Bitmap bitmap) {
                if (view != null) {
                    CoverChangePresenter.this.coverIndex = coverIndex;
                    view.showCover(getCoverUrl(), bitmap);
                    // The colour comes from the cover's "background" style, defaulting to #e1e5e7,
                    // with 0xffe1e5e7 passed to the parser as its fallback value.
                    view.setCoverIndex(ColorParser.parse(cover.getStrStyle("background", "#e1e5e7"), 0xffe1e5e7));
                }
            }
        });
    }

    /**
     * Stops a preview load still in flight so its bitmap never reaches the view; it also works
     * when nothing is pending.
     */
    public void cancelPendingCover() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = null;
    }

    /**
     * Any earlier fetch is unsubscribed first so only the latest request can deliver pages; a null
     * list from the fetch becomes an error, and the view then receives null pages.
     */
    public void loadCovers() {
        if (coversSubscription != null) {
            coversSubscription.unsubscribe();
        }
        coversSubscription = Observable.create(new Observable.OnSubscribe<List<List<ResourceData>>>() {
            @Override
            public void call(Subscriber<? super List<List<ResourceData>>> subscriber) {
                List<ResourceData> covers = fetchCoverList();
                if (covers == null) {
                    subscriber.onError(new NullPointerException());
                } else {
                    subscriber.onNext(paginate(covers));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<List<ResourceData>>>() {
            @Override
            public void onCompleted() {
                coversSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                LogHelper.error(TAG, "loadCovers", e);
                if (view != null) {
                    ToastUtil.showToast(null, "获取封面资源失败");
                    view.showCovers(null);
                }
            }

            @Override
            public void onNext(List<List<ResourceData>> pages) {
                if (view != null) {
                    view.showCovers(pages);
                }
            }
        });
    }

    /**
     * Splits the list in order into pages of at most ten, the last page taking the remainder.
     * Example: 22 covers plus the placeholder of a shared book make 23 items, so ceil(23/10) gives
     * 3 pages of 10, 10 and 3. An empty list gives zero pages.
     */
    private List<List<ResourceData>> paginate(List<ResourceData> covers) {
        resources = covers;
        if (book != null && book.isShare()) {
            // Shared books get an empty ResourceData at index 0; this inserts into the fetched
            // list itself rather than a copy.
            covers.add(0, new ResourceData());
        }
        int cap = 10;
        int pageNum = (int) Math.ceil(covers.size() / (float) cap);

        List<List<ResourceData>> pages = new ArrayList<>(pageNum);
        int start = 0;
        for (int i = 0; i < pageNum; i++) {
            ArrayList<ResourceData> page = new ArrayList<>(cap);
            // Both bounds are needed so the final, shorter page stops at the end of the list.
            for (int j = start; j < start + cap && j < covers.size(); j++) {
                ResourceData coverData = covers.get(j);
                page.add(coverData);
            }
            pages.add(page);
            start += cap;
        }
        return pages;
    }

    /**
     * GET of up to 100 covers from page 0 of the user's cover endpoint, run on the IO scheduler by
     * loadCovers. It returns null when the JSON parses to null, which loadCovers reports as an
     * error.
     */
    protected List<ResourceData> fetchCoverList() {
        int page = 0;
        Map<String, Object> params = new HashMap<>();
        params.put("per_page", 100);
        params.put("page_num", page);
        String urlFormat = "api/user/" + ApiManager.getUserSession().getUserId() + "/book_cover";
        String url = ApiUrls.buildFormattedUrl(null, urlFormat);
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, params, null);
        String text = response.getText();
        ResourceList resourceList = GsonProvider.getGson().fromJson(text, ResourceList.class);
        if (resourceList == null) {
            return null;
        }
        return resourceList.getData().getDataList();
    }

    /**
     * Writes the chosen URL into the book, then on the IO thread renders the cover and sends it to
     * the server. The stream emits null for success, or when nothing was selected, and a message
     * string otherwise; onNext saves the book locally and records the statistic only on null.
     */
    public void saveCover() {
        book.setCover(getCoverUrl());
        Observable<String> coverSave = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                if (selectedCover == null) {
                    subscriber.onNext(null);
                } else {
                    try {
                        BookCoverImageMaker coverMaker = BookCoverImageMaker.getInstance(context);
                        Bitmap bitmap = coverMaker.makeCover(book);
                        if (bitmap != null) {
                            String message = updateBookCover();
                            subscriber.onNext(message);
                        } else {
                            // A null bitmap from makeCover skips the server update and reports a
                            // message instead.
                            subscriber.onNext("保存图片保存");
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                }
                subscriber.onCompleted();
            }
        });

        coverSave.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showSaveResult(false);
                        }
                        ToastUtil.showToast(null, "保存失败：" + e.getLocalizedMessage());
                    }

                    @Override
                    public void onNext(String message) {
                        if (view != null) {
                            if (message != null) {
                                ToastUtil.showToast(null, message);
                            } else {
                                // 保存新的
                                BookManager.saveBook(book);
                                // coverIndex is the value stored when the last preview rendered.
                                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_COVER_CHANGE_SUCCESS", "index", String.valueOf(coverIndex));
                            }
                            // The view is told the save succeeded exactly when no message came
                            // back.
                            view.showSaveResult(message == null);
                        }
                    }
                });
    }

    /**
     * Returns the selected cover to the calling activity as RESULT_OK and closes it, so context
     * must be an Activity. For shared books with a finished upload, the uploaded URL and a fixed
     * background colour are also passed as update_cover_params.
     */
    public void finishWithCover() {
        if (view == null) {
            return;
        }
        Intent intent = new Intent();
        if (book.isShare() && !TextUtils.isEmpty(uploadedUrl)) {
            HashMap<String, Object> updateParams = new HashMap<>();
            updateParams.put("cover_id", uploadedUrl);
            updateParams.put("bg_color", "#E1E5E7");
            intent.putExtra("update_cover_params", updateParams);
        }
        // This is null if no cover was ever picked.
        intent.putExtra("cover", getSelectedCover());
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    /**
     * 更新书的封面资源。
     *
     * @return 返回null为成功，返回非null为错误信息。
     */
    protected String updateBookCover() {
        // With no selection there is nothing to send, which counts as success.
        if (selectedCover == null) {
            return null;
        }
        // The book is written to the local database before the request, so it keeps the new cover
        // even if the PUT fails.
        ApiManager.getDatabase().save(book);
        String url;
        String urlFormat = "api/user/%d/book/%s";
        url = ApiUrls.buildFormattedUrl(null, urlFormat, ApiManager.getUserSession().getUserId(), book.getBookId());
        Map<String, Object> params = new HashMap<>();
        // The server receives the resource id, not the image URL.
        params.put("cover", selectedCover.getResId());
        HttpService httpService = ApiManager.getDefaultRequest();
        HttpService.HttpResponse httpResponse = httpService.executeSync("put", url, params, null);
        if (httpResponse.isSuccess()) {
            ResultModel resultModel = httpResponse.getObject2(ResultModel.class, null);
            if (resultModel == null) {
                return "数据异常";
            }
            // A parsed body with code 200 is success; other codes return the server's message,
            // while an unparseable body or a failed HTTP response returns a fixed error string.
            if (resultModel.getCode() == 200) {
                return null;
            }
            return resultModel.getMessage();
        } else {
            return "网络异常";
        }
    }

    /**
     * Gives the first source of the selected cover, or the book's own cover until one is picked.
     */
    public String getCoverUrl() {
        if (selectedCover == null) {
            return book.getCover();
        }
        return selectedCover.getSourceAt(0);
    }

    public ResourceData getSelectedCover() {
        return selectedCover;
    }

    /**
     * Shows the book's current cover. When the maker reports no cover for the book, the default
     * cover is emitted first and the built bitmap follows, so the view can be updated twice.
     * Errors are ignored.
     */
    public void refreshCoverPreview() {
        final BookCoverImageMaker coverMaker = BookCoverImageMaker.getInstance(context);
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                BookCoverImageMaker coverLoader = BookCoverImageMaker.getInstance(context);
                if (!coverLoader.hasCover(book)) {
                    subscriber.onNext(coverLoader.getDefaultCover());
                }
                Bitmap bitmap = coverMaker.getCoverBitmap(book);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (view != null) {
                            view.showCover(book.getCover(), bitmap);
                            // Here the book's stored colour, not a cover style, sets the
                            // background.
                            view.setCoverIndex(book.getColor());
                        }
                    }
                });
    }

    /**
     * Does anything only if startUnlockCountdown stored a time. It shows the elapsed time and
     * delays the request so that it fires no sooner than UNLOCK_DELAY_MS after that time. Example:
     * stored 4000 ms ago gives a 6000 ms delay; stored 12000 ms ago gives none.
     */
    public void tryUnlock() {
        final long unlockTime = PrefsUtil.getLongPref(context, UNLOCK_TIME_KEY, -1);
        if (unlockTime > 0) {
            final long delay = System.currentTimeMillis() - unlockTime;
            if (view != null) {
                view.showUnlockElapsed(delay);
            }

            Observable<Object> observable = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    boolean res = requestUnlock();
                    subscriber.onNext(res);
                    subscriber.onCompleted();
                }
            });


            Log.i(TAG, "unlock, delay=" + delay);

            if (delay < UNLOCK_DELAY_MS) {
                observable = observable.delay((UNLOCK_DELAY_MS - delay), TimeUnit.MILLISECONDS);
            }
            observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object res) {
                            if (view != null) {
                                view.hideUnlockProgress();
                            }

                            // Identity comparison works because the boxed boolean from
                            // requestUnlock is the canonical Boolean.TRUE; a success reloads
                            // covers so the newly unlocked ones appear.
                            if (res == Boolean.TRUE) {
                                loadCovers();
                                ToastUtil.showToast(null, "解锁成功");
                                StatUtil.trackEvent(null, "EVENT_ACTIVE_JOURNAL_COVER_UNLOCKED");
                            } else {
                                ToastUtil.showToast(null, "解锁失败");
                            }
                        }
                    });

            // The key is removed right after subscribing, so a later call does nothing until a new
            // countdown starts, even while the delayed request is still pending.
            PrefsUtil.removePref(context, UNLOCK_TIME_KEY);
        }
    }

    /**
     * Synchronous POST to the user's cover endpoint; it returns true only for a successful
     * response whose body has code 200.
     */
    private boolean requestUnlock() {
        String url = ApiUrls.buildFormattedUrl(null, "/api/user/%d/book_cover", ApiManager.getUserSession().getUserId());
        HttpService httpService = ApiManager.getDefaultRequest();
        HttpService.HttpResponse httpResponse = httpService.executeSync("post", url, null, null);
        if (httpResponse.isSuccess()) {
            ResultModel resultModel = httpResponse.getObject2(ResultModel.class, null);
            return resultModel.getCode() == 200;
        }
        return false;
    }

    /**
     * 记录开始解锁的时间
     */
    public void startUnlockCountdown() {
        // tryUnlock later reads this timestamp and waits until ten seconds past it before
        // unlocking.
        PrefsUtil.putLongPref(context, UNLOCK_TIME_KEY, System.currentTimeMillis());
        SystemUtils.openAppMarket((Activity) context);

    }

    /**
     * Streams started by saveCover, refreshCoverPreview and tryUnlock are not held here, so they
     * still complete; their guarded view calls are skipped once view is null.
     */
    public void release() {
        cancelPendingCover();
        if (coversSubscription != null) {
            coversSubscription.unsubscribe();
        }
        view = null;
    }

    /**
     * Results other than RESULT_OK are ignored. Result 1201 carries a picked photo, which goes on
     * to cropping, and 1202 carries the crop, which is uploaded.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1201: // 选择照片
                Uri selectedUri = data.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                }
                break;
            case 1202:
                // 修改封面确定
                Bitmap bitmap = data.getParcelableExtra("data");
                // tempFile is set only when startCrop ran on this presenter.
                if (tempFile != null) {
                    // If the crop result has no bitmap extra, the cropped file is decoded instead.
                    if (bitmap == null) {
                        bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                    }
                    final Bitmap finalBitmap = bitmap;

                    saveCustomCover(tempFile, finalBitmap);
                } else {
                    ToastUtil.showToast(null, "上传失败");
                }
                break;

        }

    }

    /**
     * The output file is created before launching so the 1202 handler can find it; the crop target
     * is 521 by 826 with the given aspect ratio.
     */
    private void startCrop(Uri sourceUri) {
        Intent intent = new Intent(context, PhotoCropActivity.class);
        intent.setData(sourceUri);
        tempFile = com.jaiky.imagespickers.utils.FileUtils.createTmpFile(context, "/temp");
        intent.putExtra("out", Uri.fromFile(tempFile));
        intent.putExtra("width", 521);
        intent.putExtra("height", 826);
        intent.putExtra("ratio", 0.63106793F);
        intent.putExtra("displayBottom", true);
        ((Activity) context).startActivityForResult(intent, 1202);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, 0);
    }

    /**
     * Builds a unique upload URL from the user id and the current millis and lets the view's
     * dialog cancel the upload. On success the uploaded image becomes a cover with index 0 and
     * runs through the normal preview path.
     */
    private void saveCustomCover(File tempFile, final Bitmap finalBitmap) {
        if (view == null) {
            return;
        }
        uploadedUrl = ApiUrls.getImgUrl() + "user/" + ApiManager.getUserSession().getUserId() + "/bookCover/" + System.currentTimeMillis() + ".jpg";
        view.setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (uploadTask != null) {
                    uploadTask.cancel();
                    uploadTask = null;
                }
            }
        });
        uploadTask = UploadService.getInstance().upload2(uploadedUrl, tempFile, new UploadService.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                ResourceData resourceData = new ResourceData();
                resourceData.setId("custom");
                // The custom resource has one source, the upload URL, which getCoverUrl then
                // returns.
                resourceData.setSource(new String[]{uploadedUrl});
                changeCover(resourceData, 0);
                if (view != null) {
                    view.onCoverUploaded();
                }
            }

            @Override
            public void onProgress(String url, float progress) {
                // DO NOTHING.
            }

            @Override
            public void onError(String url, String msg, Object response) {
                // Clearing the URL keeps finishWithCover from sending cover params for a failed
                // upload.
                uploadedUrl = "";
                if (view != null) {
                    view.onCoverUploaded();
                }
                ToastUtil.showToast(null, "上传失败");
            }
        });
    }

    /**
     * UI callbacks driven by the presenter; setCoverIndex receives a colour int parsed from a
     * style or taken from the book.
     */
    public interface CoverChangeView {
        void showCover(String coverUrl, Bitmap bitmap);

        void setCoverIndex(int color);

        void showSaveResult(boolean saved);

        void showMessage(String s);

        void showCovers(List<List<ResourceData>> pages);

        void hideUnlockProgress();

        void showUnlockElapsed(long elapsed);

        void onCoverUploaded();

        void setCancelListener(DialogInterface.OnCancelListener listener);
    }
}
