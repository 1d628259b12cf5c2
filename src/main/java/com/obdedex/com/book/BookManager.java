/*
 * Keeps the signed-in user's books and shared books in the local database and syncs them from the
 * server. Queries filter by the session uid: plain books by uid, and shared books by own_id.
 * Writes first pass books through asShareBook, so share-flagged books are stored as ShareBook
 * rows. Saves recompute the sort order, setDefaultBook and updateBook demote older default books,
 * and changes are announced as BookUpdateEvent on the default EventBus. downloadBooks runs on an
 * IO thread, replaces local rows only when the response hash or the row count changed, and reports
 * progress through the shared downloadStatus field and StatusEvent posts.
 */
package com.obdedex.com.book;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ListResultModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.book.model.StatusEvent;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.util.CryptoUtil;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.Logger;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表管理类：封装表数据相关的操作
 */
public class BookManager {

    private static final String TAG = "BookManager";

    /** A path on the image host. */
    public static final String DEFAULT_COVER_URL = "common/bookDefaultCover/bookCover1.1.jpg";

    /**
     * Values of downloadStatus: IDLE after a successful download, LOADING while one runs (which
     * makes new downloadBooks calls return at once), and ERROR after a failure.
     */
    public static final int IDLE = 0;

    public static final int LOADING = 1;

    public static final int ERROR = -1;

    /**
     * Preference key for the book limit; downloadBooks writes it from the response's max_num.
     */
    public static final String MAX_BOOK_NUM_KEY = "max_book_num";

    public static final String MAX_SHARE_BOOK_NUM_KEY = "max_share_book_num";

    /**
     * Zero means not loaded, so getMaxBookNum reads preferences; downloadBooks also assigns it
     * directly from the server response.
     */
    private static int maxBookNumCache;

    private static int maxShareBookNumCache;

    /**
     * Returns the cached limit, loading it from preferences on first use with a default of 3;
     * while the cache holds 0, preferences are read again on each call.
     */
    public static int getMaxBookNum() {
        if (maxBookNumCache == 0) {
            maxBookNumCache = PrefsUtil.getIntPref(AppState.getAppContext(), MAX_BOOK_NUM_KEY, 3);
        }
        return maxBookNumCache;
    }

    /**
     * Same caching as getMaxBookNum, with a default of 10 when the preference is absent.
     */
    public static int getMaxShareBookNum() {
        if (maxShareBookNumCache == 0) {
            maxShareBookNumCache = PrefsUtil.getIntPref(AppState.getAppContext(), MAX_SHARE_BOOK_NUM_KEY, 10);
        }
        return maxShareBookNumCache;
    }

    /**
     * Book last chosen through setDefaultBook or setCurrentBook; it is held in memory only.
     */
    private static Book currentBook;
    /**
     * Single shared instance that getPlaceholderBook resets and returns, so every caller gets the
     * same object.
     */
    private static final Book defaultBook = new Book();

    /**
     * 本次同步状态标记
     */
    public static int downloadStatus;

    /**
     * Time of the last onNext from downloadBooks; calls within 1000 ms of it are ignored.
     */
    private static long lastDownloadTime;

    /**
     * 列出表
     */
    public static List<Book> listBooks() {
        return queryBooks(false);
    }

    /**
     * Returns the user's plain books followed by the shared books they own, each group sorted by
     * sort_order. With excludeEmptyShareBooks, a shared row is kept only if share_book is 0 or it
     * has more than one member; for example, a shared book whose only member is its owner is
     * dropped.
     */
    public static List<Book> queryBooks(boolean excludeEmptyShareBooks) {
        QueryBuilder<Book> query = new QueryBuilder<Book>(Book.class)
                .where("uid=?", ApiManager.getUserSession().getUid())
                .appendOrderAscBy("sort_order");
        List<Book> books = ApiManager.getDatabase().query(query);

        String where = "own_id=?";
        if (excludeEmptyShareBooks) {
            where += " AND (share_book=0 OR member_count>1)";
        }
        QueryBuilder<ShareBook> queryShareBooks = new QueryBuilder<ShareBook>(ShareBook.class)
                .where(where, ApiManager.getUserSession().getUid())
                .appendOrderAscBy("sort_order");
        List<ShareBook> shareBooks = ApiManager.getDatabase().query(queryShareBooks);
        if (shareBooks != null) {
            books.addAll(shareBooks);
        }
        return books;
    }

    /**
     * 统计表数量
     */
    public static int countBooks() {
        QueryBuilder<Book> query = new QueryBuilder<Book>(Book.class)
                .where("uid=?", ApiManager.getUserSession().getUid());
        return (int)ApiManager.getDatabase().queryCount(query);
    }

    public static int countShareBooks() {
        QueryBuilder<ShareBook> query = new QueryBuilder<ShareBook>(ShareBook.class)
                .where("own_id=?", ApiManager.getUserSession().getUid());
        return (int)ApiManager.getDatabase().queryCount(query);
    }

    /**
     * downloadBooks compares this sum with the size of the downloaded list.
     */
    public static int countAllBooks() {
        return countBooks() + countShareBooks();
    }

    /**
     * 查询某一表下的Events
     */
    public static List<ProjectModel> listProjects(Book book) {
        // Returns an empty list when logged out, and every local project when book is null or has
        // id 0; otherwise it filters the local projects by the kind of book.
        List<ProjectModel> books = new ArrayList<>();
        if(!ApiManager.getUserSession().isLoggedIn()) {
            return books;
        }
        List<ProjectModel> projectModelList = ApiManager.getLocalService().getProjects();

        if (book == null || book.getBookId() == 0) {
            return projectModelList;
        }

        // Converting first lets a Book that is flagged as shared take the ShareBook branch, even
        // if it was loaded as a plain Book.
        Book shareBook = asShareBook(book);
        if (shareBook instanceof ShareBook) {
            ShareBook _shareBook = (ShareBook)shareBook;
            // Projects of a shared book match on both the owner id and the share book id.
            for (ProjectModel model : projectModelList) {
                if (model.getUid() != _shareBook.getOwnId() || shareBook.getBookId() != model.getShareBookId()) {
                    continue;
                }
                books.add(model);
            }

            return books;
        }

        for (ProjectModel model : projectModelList) {
            if (model.getUid() != shareBook.getUid()) {
                continue;
            }
            // Projects with book id 0 fall into the default book, so a default book with id 5
            // lists both its own projects and the unassigned ones.
            if ((model.getBookId() == 0 && shareBook.getIsDefault() == 1) || model.getBookId() == shareBook.getBookId()) {
                books.add(model);
            }
        }
        return books;
    }

    /**
     * Runs listProjects on the computation scheduler and delivers exactly one list on the main
     * thread, then completes.
     */
    public static Observable<List<ProjectModel>> observeProjects(final Book book) {
        return Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                subscriber.onNext(listProjects(book));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 查询某一本分享名人册下自己上传的纪念册数量
     */
    public static int countLocalShareProjects(Book book) {
        // Counts this user's projects in the given shared book whose status is not negative.
        long count = ApiManager.getDatabase().queryCount(new QueryBuilder(ProjectModel.class)
                .where("share_book_id=? AND uid=? AND status>=0 ", book.getBookId(), ApiManager.getUserSession().getUid()));
        Logger.debug(TAG, "getLocalShareProjectCount:count=" + count);
        return (int)count;
    }

    /**
     * 统计某一表下的Events数量
     */
    public static int countBookProjects(Book book) {
        // Shared books and books of another user report the server's event count. Only the user's
        // own plain books are counted locally; that count skips rows with a negative status and
        // template projects, but rows with a null or empty type still count.
        if(!ApiManager.getUserSession().isLoggedIn()) {
            return 0;
        }

        if (book == null) return 0;

        if (book.isShare()) {
            return book.getEventNum();
        }

        if (book.getUid() != ApiManager.getUserSession().getUid()) {
            return book.getEventNum();
        }

        long count = ApiManager.getDatabase().queryCount(new QueryBuilder(ProjectModel.class)
                .where("book_id=? AND uid=? AND status>=0 AND (type IS NULL OR type='' OR type<>'template')", book.getBookId(), book.getUid()));
        Logger.debug(TAG, "getBookProjectCount:count=" + count);
        return (int)count;
    }


    /**
     * 获取默认标本
     */
    public static Book getDefaultBook() {
        // A logged-out user (uid 0) gets a fresh, unsaved default book. A logged-in user gets the
        // first stored row flagged isDefault, or a fresh one if no such row is stored.
        int uid = ApiManager.getUserSession().getUid();
        if (uid == 0) {
            return createDefaultBook(0);
        }
        QueryBuilder<Book> query = new QueryBuilder<Book>(Book.class)
                .where("isDefault=1 AND uid="+uid);
        List<Book> books = ApiManager.getDatabase().query(query);
        if (null != books && books.size() != 0) {
            return books.get(0);
        }
        return createDefaultBook(uid);
    }

    @NonNull
    private static Book createDefaultBook(int uid) {
        Book book = new Book();
        book.setBookId(1);
        book.setIsDefault(1);
        book.setUid(uid);
        book.setEventNum((int) ApiManager.getLocalService().countLocalProjects());
        book.setTitle("我的Nota手帐本");
        book.setCover(ApiUrls.getImgUrl() + DEFAULT_COVER_URL);
        return book;
    }


    /**
     * 获取一个默认的替代的book
     */
    public static Book getPlaceholderBook() {
        // Resets the cover, the title and privacy -1 on each call; getPrivacyText maps that -1 to
        // the first array entry.
        defaultBook.setCover(ApiUrls.getImgUrl() + DEFAULT_COVER_URL);
        defaultBook.setTitle("我的Nota手帐");
        defaultBook.setPrivacy(-1);
        return defaultBook;
    }

    /**
     * 新建一本本地自定义的表
     */
    public static Book createBook(int uid) {
        return createBookOfType(uid, false);
    }

    /**
     * A shared book starts with the user as owner, admin and only member; a plain book gets the
     * first cover id. Both get the default cover URL and the share flag. No id or creation time is
     * set here, so calculateOrder yields 0 until a create time exists.
     */
    public static Book createBookOfType(int uid, boolean isShare) {
        Book book;
        if (isShare) {
            ShareBook shareBook = new ShareBook();
            shareBook.setOwnId(uid);
            shareBook.setAdminUid(uid);
            shareBook.setMemberCount(1);
            shareBook.setTitle("同学纪念册");
            book = shareBook;
        } else {
            book = new Book();
            book.setCoverId("bookcover_1");
            book.setTitle("我的Nota手帐本");
        }
        book.setUid(uid);
        book.setCover(ApiUrls.getImgUrl() + DEFAULT_COVER_URL);
        book.setShare(isShare);
        return book;
    }

    /**
     * 保存表到本地数据库，返回保存结果
     */
    public static long saveBook(Book book) {
        // Share-flagged books are saved as ShareBook, and the order is recomputed just before the
        // save so it matches the current default flag and create time.
        book = asShareBook(book);
        updateOrder(book);
        return ApiManager.getDatabase().save(book);
    }

    @NonNull
    protected static Book asShareBook(Book book) {
        // Copies the book into a new ShareBook only when the share flag is set but the object is a
        // plain Book; otherwise the same object is returned.
        if (book.isShare() && !(book instanceof ShareBook)) {
            book = new ShareBook(book);
        }
        return book;
    }

    private static void updateOrder(Book book) {
        book.setOrder(calculateOrder(book));
    }

    /**
     * Default books get 0 so they sort first. Other books get the milliseconds from a fixed epoch
     * to their creation time, so earlier books sort before later ones; a create time that cannot
     * be parsed also gives 0.
     */
    private static long calculateOrder(Book book) {
        // 默认手帐本放最前面
        if (book.getIsDefault() == 1) {
            return 0;
        }
            
        Date date = DensityUtil.parseDate(book.getCreateTime());
        if (date == null) return 0;

        // This deprecated constructor takes the year minus 1900 and a zero-based month.
        Date date2017 = new Date(117, 0, 1);
        long ms = date.getTime() - date2017.getTime();
        return book.getIsDefault() == 1? 0: ms;
    }

    /**
     * For a plain default book, every stored default is first demoted and saved, and only then is
     * the new one saved. That way the new flag is written last, even if the book's own row was
     * among the old defaults. Shared books skip the demotion. The book becomes the current book,
     * and listeners get an add event.
     */
    public static void setDefaultBook(Book book) {
        if (!book.isShare() && book.getIsDefault() == 1) {
            ArrayList<Book> oldDefaultBooks = getDefaultBooks();
            if (oldDefaultBooks != null) {
                for (int i = 0; i < oldDefaultBooks.size(); i++) {
                    Book oldDefault = oldDefaultBooks.get(i);
                    oldDefault.setIsDefault(0);
                    saveBook(oldDefault);
                }
            }
        }

        currentBook = book;
        saveBook(book);
        EventBus.getDefault().post(new BookUpdateEvent(BookUpdateEvent.ACTION_ADD, book));
    }

    /**
     * Unlike setDefaultBook, this demotes only defaults with a different id, and it writes the
     * book with update rather than save.
     */
    public static void updateBook(Book book) {
        book = asShareBook(book);
        updateOrder(book);

        boolean defaultChanged = false;

        if (!book.isShare() && book.getIsDefault() == 1) {
            List<Book> defaultBooks = getDefaultBooks();
            if (defaultBooks != null) {
                for (int i = 0; i < defaultBooks.size(); i++) {
                    Book oldDefault = defaultBooks.get(i);
                    if (oldDefault.getIsDefault() == 1 && oldDefault.getBookId() != book.getBookId()) {
                        oldDefault.setIsDefault(0);
                        updateOrder(oldDefault);
                        ApiManager.getDatabase().save(oldDefault);
                        defaultChanged = true;
                    }
                }
            }

        }
        ApiManager.getDatabase().update(book);

        // When other rows were demoted, the event carries no book, because more than one book
        // changed.
        if (defaultChanged) {
            postBookUpdate(null);
        } else {
            postBookUpdate(book);
        }
    }

    /**
     * Converting first sends the delete to the ShareBook rows for share-flagged books; listeners
     * then get a delete event that carries the book.
     */
    public static void deleteBook(Book book) {
        book = asShareBook(book);
        ApiManager.getDatabase().delete(book);
        EventBus.getDefault().post(new BookUpdateEvent(BookUpdateEvent.ACTION_DELETE, book));
    }

    public static void postBookUpdate(Book book) {
        EventBus.getDefault().post(new BookUpdateEvent(book));
    }

    public static void postBooksRefresh() {
        EventBus.getDefault().post(new BookUpdateEvent(BookUpdateEvent.ACTION_UPDATE_ALL, null));
    }

    public static void registerSubscriber(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregisterSubscriber(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }


    /**
     * 创建更新手帐本封面的后台线程（该线程未被启动）
     */
    public static void refreshCovers() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // AppState is initialised before its context is read; any error is printed and
                    // swallowed.
                    AppState.init();
                    BookCoverImageMaker imageMaker = BookCoverImageMaker.getInstance(AppState.getAppContext());
                    imageMaker.getDefaultCover();
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        };

    }

    /**
     * Synchronously fetches the first page of up to 100 books for uid, without writing to the
     * database. Returns null on HTTP failure, and the parsed result unchanged when it has no list.
     * Otherwise each shared entry is replaced in place by a ShareBook owned by uid.
     */
    public static ListResultModel<Book> fetchRemoteBooks(int uid) {
        Map<String, Object> params = new HashMap<>();
        params.put("page_num", 0);
        params.put("per_page", 100);
        String url = ApiUrls.buildFormattedUrl(null, "api/user/%d/book", uid);
        HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, params, null);
        if (!response.isSuccess()) {
            return null;
        }
        ListResultModel<Book> result = GsonProvider.getGson().fromJson(response.getText(), new TypeToken<ListResultModel<Book>>(){}.getType());
        if (result == null || result.getData() == null || result.getData().getDataList() == null) {
            return result;
        }
        List<Book> books = result.getData().getDataList();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            if (book.isShare()) {
                ShareBook shareBook = toShareBook(uid, book);
                books.set(i, shareBook);
            }
        }
        return result;
    }

    /**
     * Returns at once within 1000 ms of the last success or while downloadStatus is LOADING.
     * Otherwise it posts a loading status, runs the work on the IO scheduler and handles the
     * result on the main thread.
     */
    public static void downloadBooks() {
        if (System.currentTimeMillis() - lastDownloadTime < 1000) return;
        if (downloadStatus == LOADING) return;
        downloadStatus = LOADING;
        EventBus.getDefault().post(StatusEvent.getLoadingStatus());
        Logger.debug(TAG, "downloadBooks");
        Observable.create(new Observable.OnSubscribe<List<Book>>() {
            @Override
            public void call(Subscriber<? super List<Book>> subscriber) {
                try {
                    // A failure to drop this table is ignored, so the download continues.
                    ApiManager.getDatabase().dropTable("t_mori_book");
                } catch (Exception ignored) {
                }

                int uid = ApiManager.getUserSession().getUid();
                // Without a session uid the stream ends with an error, which sets downloadStatus
                // to ERROR.
                if (uid <= 0) {
                    subscriber.onError(new RuntimeException("未登录"));
                    subscriber.onCompleted();
                    return;
                }

                // 把未归属表的event改为默认表
                ApiManager.getDatabase().update(new WhereBuilder(ProjectModel.class, "book_id is NULL", new Object[0]), new ColumnsValue(new String[]{"book_id"}, new Object[]{1}), ConflictAlgorithm.Ignore);

                Map<String, Object> params = new HashMap<>();
                params.put("page_num", 0);
                params.put("per_page", 100);
                String url = ApiUrls.buildFormattedUrl(null, "api/user/%d/book", uid);
                // Same request as fetchRemoteBooks, but the raw text is kept for the hash and for
                // reading max_num.
                HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, params, null);
                if (!response.isSuccess()) {
                    // Uses the transport error when there is one, else a message with the status
                    // code.
                    subscriber.onError(response.error != null? response.error: new RuntimeException("network error " + response.statusCode));
                    subscriber.onCompleted();
                    return;
                }

                String text = response.getText();
                String downloadMD5 = CryptoUtil.md5(text);

                try {
                    JSONObject body = new JSONObject(text);
                    JSONObject data = body.optJSONObject("data");
                    // The server's limit replaces the cached value and is stored for
                    // getMaxBookNum.
                    maxBookNumCache = data.optInt("max_num");
                    PrefsUtil.putIntPref(AppState.getAppContext(), MAX_BOOK_NUM_KEY, maxBookNumCache);
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                Logger.debug(TAG, "downloadBook:" + text);
                ListResultModel<Book> result = GsonProvider.getGson().fromJson(text, new TypeToken<ListResultModel<Book>>(){}.getType());
                if (result == null || result.getData() == null) {
                    if (result != null) {
                        subscriber.onError(new RuntimeException(result.getMessage()));
                    } else {
                        subscriber.onError(new RuntimeException("数据异常："+text));
                    }
                    subscriber.onCompleted();
                    return;
                }
                List<Book> books = result.getData().getDataList();
                if (books == null) {
                    subscriber.onError(new RuntimeException(result.getMessage()));
                    subscriber.onCompleted();
                    return;
                }

                String lastDownloadMD5FlagKey = "book_list_md5";
                // With no stored hash, the current hash is the default, so a first run counts as
                // unchanged if the local row count matches.
                String lastDownloadListMD5 = PrefsUtil.getStringPref(AppState.getAppContext(), lastDownloadMD5FlagKey, downloadMD5);
                Logger.debug(TAG, "downloadBooks:check md5=" + downloadMD5 + ", lastMd5=" + lastDownloadListMD5);
                listBooks();

                // Skips the rewrite only when both the hash and the count match. For example, 4
                // local rows and 5 downloaded books force a rewrite even with an equal hash.
                // onNext(null) still marks the download idle but posts no events.
                if (TextUtils.equals(lastDownloadListMD5, downloadMD5) && countAllBooks() == books.size()) {
                    // 列表不变
                    Logger.debug(TAG, "downloadBooks: not change ignore:");
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                } else {
                    // 列表发生变化才更新
                    PrefsUtil.putStringPref(AppState.getAppContext(), lastDownloadMD5FlagKey, downloadMD5);
                    int rows = ApiManager.getDatabase().delete(new WhereBuilder(Book.class, "uid=?", new Object[]{uid}));
                    ApiManager.getDatabase().delete(new WhereBuilder(ShareBook.class, "own_id=?", new Object[]{uid}));
                    Logger.debug(TAG, "downloadBook:delete=" + rows);
                    for (Book book : books) {
                        if (book.isShare()) {
                            ShareBook shareBook = toShareBook(uid, book);
                            Logger.debug(TAG, "saveShareBook:" + book);
                            long rowId = BookManager.saveBook(shareBook);
                            Logger.debug(TAG, "saveShareBook:rowId=" + rowId);
                        } else {
                            Logger.debug(TAG, "saveBook:" + book);
                            long rowId = BookManager.saveBook(book);
                            Logger.debug(TAG, "saveBook:rowId=" + rowId);
                        }
                    }
                }

                // Emitting the list makes the main-thread subscriber post a book refresh and a
                // plain status event.
                subscriber.onNext(books);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<List<Book>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Marks the status ERROR and posts the message as a status event; lastDownloadTime
                // is unchanged, so a retry is not throttled.
                Logger.error(TAG, "downloadBook" ,e);
                downloadStatus = ERROR;
                EventBus.getDefault().post(new StatusEvent(e.getLocalizedMessage()));
            }

            @Override
            public void onNext(List<Book> books) {
                // Any onNext clears LOADING and restarts the 1000 ms throttle; only a non-null
                // list posts a refresh and a status event.
                downloadStatus = IDLE;
                lastDownloadTime = System.currentTimeMillis();
                if (books != null) {
                    postBookUpdate(null);
                    EventBus.getDefault().post(new StatusEvent());
                }
            }
        });
    }

    /**
     * Copies the book into a ShareBook owned by uid and collects thumbs of joined members only,
     * moving the master's thumb to the front. For example, joined thumbs a, b, c with c as master
     * become c, a, b. If the master is already first or has not joined, the order stays as it is.
     */
    protected static ShareBook toShareBook(int uid, Book book) {
        ShareBook shareBook = new ShareBook(book);
        shareBook.setOwnId(uid);
        List<BookMember> members = shareBook.getMembers();
        if (members != null) {
            List<String> joinedMemembers = new ArrayList<>();
            int uidIndex = -1;
            for (int i = 0; i < members.size(); i++) {
                BookMember member = members.get(i);
                if (member.getStatus() == BookMember.STATUS_JOINED) {
                    if (member.getIsMaster() == 1) {
                        uidIndex = joinedMemembers.size();
                    }
                    joinedMemembers.add(member.getThumb());
                }
            }

            if (uidIndex > 0) {
                // 把房主放第一
                joinedMemembers.add(0, joinedMemembers.remove(uidIndex));
            }
            shareBook.setMemberThumbs(joinedMemembers.toArray(new String[joinedMemembers.size()]));
        }
        return shareBook;
    }

    /**
     * 通过bookId查询表，查不到时再查询分享表
     */
    public static Book getBookById(int bookId) {
        // Looks in the current user's plain books first, then falls back to the shared books they
        // own; returns null if neither has the id.
        QueryBuilder<Book> query = new QueryBuilder<Book>(Book.class)
                .where("bookId=? AND uid=?", bookId, ApiManager.getUserSession().getUid());
        List<Book> books = ApiManager.getDatabase().query(query);
        if (null == books || books.size() == 0) {
            return getShareBookById(bookId);
        }
        return books.get(0);
    }

    public static ShareBook getShareBookById(int bookId) {
        QueryBuilder<ShareBook> query = new QueryBuilder<ShareBook>(ShareBook.class)
                .where("bookId=? AND own_id=?", bookId, ApiManager.getUserSession().getUid());
        List<ShareBook> books = ApiManager.getDatabase().query(query);
        if (null == books || books.size() == 0) {
            return null;
        }
        return books.get(0);
    }


    /**
     * A positive share book id takes precedence over the book id, so a project in a shared book
     * resolves to its ShareBook; returns null when neither id is positive.
     */
    public static Book getBookOf(ProjectModel projectModel) {
        if (null == projectModel) {
            return null;
        }
        int shareBookId = projectModel.getShareBookId();
        if (shareBookId > 0) {
            return getShareBookById(shareBookId);
        }
        int bookId = projectModel.getBookId();
        if (bookId > 0) {
            return getBookById(bookId);
        }
        return null;
    }

    /**
    * 获取当前登录用户的所有默认标本，可能返回多个
    */
   public static ArrayList<Book> getDefaultBooks() {
        // Returns every row flagged as default for this user, which can be more than one;
        // setDefaultBook and updateBook demote them.
        QueryBuilder<Book> query = new QueryBuilder<Book>(Book.class)
                .where("isDefault=? AND uid=?",1,ApiManager.getUserSession().getUid());
        List<Book> books = ApiManager.getDatabase().query(query);
        if (null == books ) {
            return null;
        }
        return (ArrayList<Book>) books;
    }

    /**
     * Shared and plain books read different string arrays. An index out of range falls back to 0;
     * for example, privacy 7 with a three-entry array shows entry 0.
     */
    public static String getPrivacyText(Book book) {
        if (book.isShare()) {
            String[] privacyArray = AppState.getAppContext().getResources().getStringArray(R.array.arr_book_shared_privacy);
            int privacy = book.getSharePrivacy();
            if (privacy < 0 || privacy > privacyArray.length - 1) privacy = 0;
            return privacyArray[privacy];
        }
        String[] privacyArray = AppState.getAppContext().getResources().getStringArray(R.array.arr_book_privicy);
        int privacy = book.getPrivacy();
        if (privacy < 0 || privacy > privacyArray.length - 1) privacy = 0;
        return privacyArray[privacy];
    }

    /**
     * Checks one app-wide key, so the result is the same for every book.
     */
    public static boolean isRedDotShown(Context context, Book book) {
        return SettingRedDots.hasRedDot(context, "share_book_toggle_my_events_red_dot");
    }

    /**
     * Clears that same app-wide key, whatever book is passed.
     */
    public static void setRedDotShown(Context context, Book book) {
        SettingRedDots.clearRedDot(context, "share_book_toggle_my_events_red_dot");
    }

    /**
     * Returns null when the two lists do not hold equal sets under Book.equals and hashCode.
     * Otherwise it returns the old books whose event, message or member counts, share URL, cover,
     * title or update time differ from the matching new book, found by hashCode in a map built
     * from newBooks.
     */
    private static List<Book> diffBooks(List<Book> oldBooks, List<Book> newBooks) {
        HashSet<Book> oldBooksSet = new HashSet<>(oldBooks);
        HashSet<Book> newBooksSet = new HashSet<>(newBooks);
        if (!oldBooksSet.equals(newBooksSet)) {
            return null;
        }
        HashMap<Integer, Book> oldBookMap = new HashMap<>();
        for (Book book : newBooks) {
            oldBookMap.put(book.hashCode(), book);
        }

        List<Book> list = new ArrayList<>();
        for (int i = 0; i < oldBooks.size(); i++) {
            Book oldBook = oldBooks.get(i);
            Book book = oldBookMap.get(oldBook.hashCode());
            if (oldBook.getEventNum() != book.getEventNum()
                || oldBook.getMsgCount() != book.getMsgCount()
                || oldBook.getMemberCount() != book.getMemberCount()
                || !TextUtils.equals(oldBook.getShareUrl(), book.getShareUrl())
                || !TextUtils.equals(oldBook.getCover(), book.getCover())
                || !TextUtils.equals(oldBook.getTitle(), book.getTitle())
                || !TextUtils.equals(oldBook.getUpdateTime(), book.getUpdateTime())) {
                list.add(oldBook);
            }
        }
        return list;
    }

    public static Book getCurrentBook() {
        return currentBook;
    }

    /**
     * Replaces the in-memory current book without saving it or posting an event.
     */
    public static void setCurrentBook(Book book) {
        currentBook = book;
    }
}
