/*
 * Drives a cover-picking screen for one Book. It fetches the user's cover resources and splits
 * them into pages for the view. It renders a preview bitmap when a cover is chosen. On save it
 * builds the cover image, stores the book locally and sends the new cover id to the server. Work
 * runs on the RxJava io scheduler and reports on the Android main thread through
 * ChangeBookStyleView; each view call is guarded by a null check on mView, which destroy clears.
 * toEvaluate stores a timestamp that a later unlock call consumes: unlock posts to the server,
 * keeps a tip visible for at least ten seconds, and reloads covers on success.
 */
package com.obdedex.com.myevents.presentor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 改变日记封面风格
 */
public class ChangeBookStylePresenter {

    private static final String TAG = "ChangeBookStylePresente";
    public final static String PREF_BOOK_COVER = "book_cover";
    private int mBookId = 1;
    private Context mContext;
    private Book mBook;
    /**
     * Flat cover list from the last successful loadCovers. It is set only in processData, so
     * findResourceByCover needs covers to have loaded first.
     */
    private List<ResourceData> mDatas;
    /**
     * Cover picked through changeCover. While it is null, getSelectedCover falls back to the
     * book's own cover and saveBook sends nothing to the server.
     */
    private ResourceData mSelectedCover;
    private ChangeBookStyleView mView;
    /**
     * Kept so that cancelLoadCover, loadCovers and destroy can unsubscribe. Each of these handles
     * is reset to null when its stream completes.
     */
    private Subscription mLoadCoverSubscribe;
    private Subscription mLoadCoversSubscribe;
    /**
     * Index of the last cover whose preview arrived. save reports it in the success statistics
     * event.
     */
    private int mCoverIndex;

    public ChangeBookStylePresenter(Context context, ChangeBookStyleView view, Book book) {
        mContext = context;
        mBook = book;
        mView = view;
    }

    /**
     * The book's cover is switched to the resource's first source before the stream starts, so the
     * bitmap rendered on the io thread shows the new cover. The index is recorded only once the
     * preview arrives.
     */
    public void changeCover(final ResourceData cover,final int index) {
        mSelectedCover = cover;
        mBook.setCover(cover.getSourceAt(0));
        mLoadCoverSubscribe = Observable
                .create(new Observable.OnSubscribe<Bitmap>() {
                    @Override
                    public void call(Subscriber<? super Bitmap> subscriber) {
                        try {
                            Bitmap bitmap = BookCoverImageMaker.getInstance(mContext).load(mBook);
                            subscriber.onNext(bitmap);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            subscriber.onError(throwable);
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                        mLoadCoverSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (mView != null) {
                            mView.setCoverFailed(mContext.getString(R.string.msg_loading_failed));
                            CrashReport.postCatchedException(throwable);
                            Lg.e(TAG, "changeCover>onError", throwable);
                        }
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (mView != null) {
                            mCoverIndex = index;
                            mView.setCover(getSelectedCover(), bitmap);
                            // The background colour comes from the resource's background style,
                            // with #e1e5e7 given as the default style value and 0xFFe1e5e7 passed
                            // to ColorUtil.parse.
                            mView.setCoverBgColor(ColorUtil.parse(cover.getStrStyle("background", "#e1e5e7"), 0xFFe1e5e7));
                        }
                    }
                });
    }

    public void cancelLoadCover() {
        if (mLoadCoverSubscribe != null) {
            mLoadCoverSubscribe.unsubscribe();
        }
        mLoadCoverSubscribe = null;
    }

    public void loadCovers() {
        // Any earlier cover load is unsubscribed first, so only the latest request reaches the
        // view.
        if (mLoadCoversSubscribe != null) {
            mLoadCoversSubscribe.unsubscribe();
        }

        mLoadCoversSubscribe = Observable.create(new Observable.OnSubscribe<List<List<ResourceData>>>() {
            @Override
            public void call(Subscriber<? super List<List<ResourceData>>> subscriber) {
                List<ResourceData> list = loadCoversSync();
                // A null list means the body could not be read into a ResourceList. It is turned
                // into an error, so onError shows the failure toast and calls showCovers with
                // null.
                if (list == null) {
                    subscriber.onError(new NullPointerException());
                } else {
                    List<List<ResourceData>> dataList = processData(list);
                    subscriber.onNext(dataList);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<List<ResourceData>>>() {
                    @Override
                    public void onCompleted() {
                        mLoadCoversSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Lg.e("ChangeBookStylePresente", "loadCovers", e);
                        if (mView != null) {
                            ToastUtil.toast(null, "获取封面资源失败");
                            mView.showCovers(null);
                        }
                    }

                    @Override
                    public void onNext(List<List<ResourceData>> lists) {
                        if (mView != null) {
                            mView.showCovers(lists);
                        }
                    }
                });
    }

    /**
     * Splits the flat list into pages of 10 and also stores it in mDatas; this runs on the io
     * thread. Example: 23 covers give ceil(2.3) = 3 pages, holding items 0–9, 10–19 and 20–22. An
     * empty list gives no pages and an empty outer list.
     */
    private List<List<ResourceData>> processData(List<ResourceData> list) {
        mDatas = list;
        int pageCount = (int) Math.ceil(list.size() / (float) 10);
        List<List<ResourceData>> dataList = new ArrayList<List<ResourceData>>(pageCount);

        int cur = 0;
        for (int i = 0; i < pageCount; i++) {
            ArrayList<ResourceData> rList = new ArrayList<ResourceData>(10);
            for (int j = cur; j < cur + 10 && j < list.size(); j++) {
                rList.add(list.get(j));
            }
            dataList.add(rList);
            cur += 10;
        }
        return dataList;
    }

    /**
     * Blocking call that loadCovers runs on the io thread. It sends one GET with per_page 100 and
     * page_num 0 to the user's book_cover path, and returns the data list from the Gson-parsed
     * ResourceList, or null when parsing yields nothing.
     */
    protected List<ResourceData> loadCoversSync() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("per_page", 100);
        params.put("page_num", 0);
        HttpClient.HttpResponse httpResponse = Api.getHttpClient().sendData("get",
                ApiUrl.buildUrlWithVersion(null, "api/user/" + Api.getUserService().getUid() + "/book_cover"),
                params,
                null);
        final String body = httpResponse.getString();
        ResourceList resourceList = GsonUtil.getDefault().fromJson(body, ResourceList.class);
        return resourceList != null ? resourceList.getData().getDataList() : null;
    }

    /**
     * The book's cover is set from the selection before any background work. The stream emits a
     * String: null means success, and any other value is a message to toast.
     */
    public void save() {
        mBook.setCover(getSelectedCover());
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {

                // With no cover picked, nothing is rendered or sent. onNext(null) still leads to
                // the local BookManager save and to saved(true).
                if (mSelectedCover == null) {
                    subscriber.onNext(null);
                } else {
                    try {
                        // The cover bitmap must be produced before the server update. A null
                        // bitmap skips saveBook and emits a fixed message instead.
                        Bitmap bitmap = BookCoverImageMaker.getInstance(mContext).makeCoverSync(mBook);
                        if (bitmap != null) {
                            subscriber.onNext(saveBook());
                        } else {
                            subscriber.onNext("保存图片保存");
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        subscriber.onError(throwable);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.saved(false);
                        }
                        ToastUtil.toast(null, "保存失败：" + e.getLocalizedMessage());

                    }

                    @Override
                    public void onNext(String err) {
                        if (mView != null) {
                            if (err != null) {
                                ToastUtil.toast(null, err);
                            } else {
                                // Reached only on a null result. The book is saved through
                                // BookManager and the success event is logged with the index of
                                // the last previewed cover.
                                BookManager.saveBook(mBook);
                                StatUtil.onEvent(null, "EVENT_CLICK_JOURNAL_COVER_CHANGE_SUCCESS", "index", String.valueOf(mCoverIndex));
                            }
                            mView.saved(err == null);
                        }
                    }
                });
    }

    /**
     * Runs on the io thread. The book is written to the local database before the PUT of the
     * cover's resource id, so the local copy changes even when the server call fails. It returns
     * null on HTTP success with code 200. Otherwise it returns a message: a data error for an
     * unreadable body, the server's message for any other code, or a network error string when the
     * request fails.
     */
    protected String saveBook() {
        if (mSelectedCover != null) {
            // save to database first
            Api.getDatabase().save(mBook);
            // update server
            String url = ApiUrl.buildUrlWithVersion(null, "api/user/%d/book/%s", Api.getUserService().getUid(), mBook.getBookId());
            Map<String, Object> params = new HashMap<>();
            params.put("cover", mSelectedCover.getResId());
            HttpClient.HttpResponse httpResponse = Api.getHttpClient().sendData("put", url, params, null);
            if (httpResponse.isSuccessful()) {
                // ok
                ResultModel resultModel = httpResponse.getObject(ResultModel.class,null);
                if (resultModel == null) {
                    return "数据异常";
                } else if (resultModel.getCode() != 200) {
                    return resultModel.getMessage();
                } else {
                    return null;
                }
            } else {
                return "网络异常";
            }
        }
        return null;
    }

    public String getSelectedCover() {
        // A selected resource wins over the book's stored cover path; both give a source string
        // for the view.
        return mSelectedCover == null ? mBook.getCover() : mSelectedCover.getSourceAt(0);
    }

    public ResourceData getSelectedResource() {
        return mSelectedCover;
    }

    /**
     * Shows the book's existing cover. When no cover image exists yet, a default bitmap is emitted
     * first and then the result of load, so the view may get two setCover calls. Errors are
     * ignored by the empty onError.
     */
    public void init() {

        final BookCoverImageMaker instance = BookCoverImageMaker.getInstance(mContext);

        Observable<Bitmap> source = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                BookCoverImageMaker params = BookCoverImageMaker.getInstance(mContext);
                if (!params.exists(mBook)) {
                    subscriber.onNext(params.makeDefault());
                }
                Bitmap bitmap = instance.load(mBook);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        });
        source.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        if (mView != null) {
                            mView.setCover(mBook.getCover(), bitmap);
                            mView.setCoverBgColor(mBook.getColor());
                        }
                    }
                });
    }

    public final static String KEY_COVER_UNLOCK_TIME = "cover_unlock_time";
    /**
     * 10 000 ms, the shortest time the unlock tip stays on screen.
     */
    public final static int UNLOCK_MIN_TIME = 10 * 1000;

    /**
     * Acts only when toEvaluate has left a positive timestamp. The key is removed right after
     * subscribing, so later calls do nothing until toEvaluate stores a new one.
     */
    public void unlock() {
        long lastUnlockTime = PrefrenceUtil.getValue(mContext, KEY_COVER_UNLOCK_TIME, -1L);
        if (lastUnlockTime > 0) {
            long delayTime = System.currentTimeMillis() - lastUnlockTime;
            if (mView != null) {
                mView.showUnLockTip(delayTime);
            }
            Observable<Object> source = Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {
                    boolean success = postUnlock();
                    subscriber.onNext(success);
                    subscriber.onCompleted();
                }
            });
            Log.i(TAG, "unlock, delay=" + delayTime);
            // Example: if the user returns after 4 000 ms, the result is held back 6 000 ms, so
            // the tip shows for 10 000 ms in total. At 10 000 ms or more there is no delay.
            if (delayTime < UNLOCK_MIN_TIME) {
                // 最小显示时间
                source = source.delay(UNLOCK_MIN_TIME - delayTime, TimeUnit.MILLISECONDS);
            }
            source.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Object o) {
                            if (mView != null) {
                                mView.hideUnlockTip();
                            }
                            // Compared by identity with Boolean.TRUE. This works because
                            // postUnlock's boolean is autoboxed through Boolean.valueOf, which
                            // returns that cached instance.
                            if (o == Boolean.TRUE) {
                                // success
                                loadCovers();
                                ToastUtil.toast(null, "解锁成功");
                                StatUtil.onEvent(null, "EVENT_ACTIVE_JOURNAL_COVER_UNLOCKED");
                            } else {
                                ToastUtil.toast(null, "解锁失败");
                            }
                        }
                    });
            PrefrenceUtil.removeKey(mContext, KEY_COVER_UNLOCK_TIME);
        }
    }

    /**
     * Blocking and run on the io thread. It returns true only when the POST succeeds and its body
     * parses into a ResultModel with code 200.
     */
    private boolean postUnlock() {
        String url = ApiUrl.buildUrlWithVersion(null, "/api/user/%d/book_cover", Api.getUserService().getUid());
        boolean success = true;
        HttpClient.HttpResponse response = Api.getHttpClient().sendData("post", url, null, null);
        if (response.isSuccessful()) {
            ResultModel resultModel = response.getObject(ResultModel.class, null);
            if (resultModel == null || resultModel.getCode() != 200) {
                success = false;
            }
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Stores the current time under the same key that unlock reads, written here as a literal,
     * then opens evaluation. mContext must be an Activity, or the cast throws ClassCastException.
     */
    public void toEvaluate() {
        PrefrenceUtil.setValue(mContext, "cover_unlock_time", System.currentTimeMillis());
        SystemUtils.toEvaluationApplication((Activity) mContext);
    }

    /**
     * Cancels both tracked loads and drops the view. Streams started by save, init and unlock are
     * not tracked and may still finish, but their view calls are then skipped.
     */
    public void destroy() {
        cancelLoadCover();
        if (mLoadCoversSubscribe != null) {
            mLoadCoversSubscribe.unsubscribe();
        }
        mView = null;
    }

    /**
     * Linear search for the first resource whose first source equals cover; TextUtils.equals
     * treats two nulls as equal. It returns null when nothing matches.
     */
    public ResourceData findResourceByCover(String cover) {
        for (int i = 0; i < mDatas.size(); i++) {
            ResourceData data = mDatas.get(i);
            String src = data.getSourceAt(0);
            if (TextUtils.equals(src, cover)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Screen driven by the presenter. Its methods are called from subscribers on the main thread,
     * except showUnLockTip, which runs on whatever thread calls unlock.
     */
    public interface ChangeBookStyleView {

        void setCoverFailed(String error);

        void setCover(String cover, Bitmap bitmap);

        void setCoverBgColor(int color);

        void showCovers(List<List<ResourceData>> dataList);

        void saved(boolean b);

        /**
         * defDuration is the time in milliseconds since toEvaluate stored its timestamp.
         */
        void showUnLockTip(long defDuration);

        void hideUnlockTip();
    }
}
