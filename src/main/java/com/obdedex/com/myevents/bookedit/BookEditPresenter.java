/*
 * Drives a screen that edits one book. It loads the book's joined members and its cover, records
 * title, cover, privacy and default-flag edits on the held Book, and then creates the book, sends
 * the changes to the server or deletes it. Network and disk work runs in RxJava observables on
 * background schedulers, and results are delivered on the Android main thread. View calls are
 * guarded by null checks because release() clears the view. The constructor registers with the
 * default EventBus, so release() must be called to unregister; member-removal and admin-transfer
 * events both reload the member list.
 */
package com.obdedex.com.myevents.bookedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.mission.CreateBookMission;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.RemoveMemberEvent;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.myevents.sharebook.model.TransferEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.util.Logger;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookEditPresenter {

    /**
     * Log tag used by the two EventBus handlers.
     */
    private static final String TAG = "EditBookPresenter";

    private BookEditView view;
    private Context context;
    /**
     * Failure texts are resolved once from string resources and used when the server gives no
     * result or no message.
     */
    private String settingFailMsg;
    private String deleteFailMsg;
    private String createFailMsg;

    /**
     * Implemented by the editing screen; the presenter pushes cover, book, member, count and error
     * updates through it.
     */
    public interface BookEditView {
        void showCover(Bitmap coverBitmap, int coverColor);

        void showBook(Book book);

        void showError(String error);

        void showSaveError(String error);

        void showDeleteError(String error);

        void showLoading();

        void showMembers(List<BookMember> memberList);

        void onBookSaved(Book book);

        void onDeleted();

        void showEventNumError();

        void showEventNum(int num);
    }

    /**
     * Edited in place by the setters and replaced by the server's copy after a successful create.
     */
    private Book book;
    /**
     * Kept so release() can cancel a member load that is still running.
     */
    private BookMemberRequest memberRequest;
    /**
     * Each background operation has its own handle; update, delete and event-count handles are
     * unsubscribed before a new run of the same kind starts.
     */
    private Subscription updateSubscription;
    private Subscription deleteSubscription;
    private Subscription coverSubscription;
    private Subscription eventNumSubscription;

    public BookEditPresenter(Context context, BookEditView view, Book book) {
        this.book = book;
        this.context = context;
        this.view = view;
        this.settingFailMsg = context.getString(R.string.text_book_setting_fail);
        this.deleteFailMsg = context.getString(R.string.text_book_del_fail);
        this.createFailMsg = context.getString(R.string.text_boo_create_fail);
        // Registration here must be balanced by release(), or the bus keeps a reference to this
        // presenter.
        EventBus.getDefault().register(this);
    }

    public void start() {
        //加载书籍成员
        loadMembers();
        //加载封面
        loadCover();
    }

    protected void loadMembers() {
        // Only shared books with a server id take part; a new book with id 0 or below has no
        // members to fetch.
        if (book.isShare() && book.getBookId() > 0) {
            memberRequest = new BookMemberRequest(book.getBookId());
            memberRequest.load(new BaseLoader.ResultCallback<List<BookMember>>() {
                @Override
                public void onSuccess(List<BookMember> list) {
                    if (view != null) {
                        List<BookMember> memberList = new ArrayList<>();
                        // 过滤已退出的成员
                        for (BookMember member : list) {
                            // Members who have left are dropped, so a list of three with one
                            // former member shows two; load errors are ignored and the shown list
                            // stays as it was.
                            if (member.getStatus() == BookMember.STATUS_JOINED) {
                                memberList.add(member);
                            }
                        }
                        view.showMembers(memberList);
                    }
                }

                @Override
                public void onError(int code, String msg) {
                }
            });

        }
    }

    public void loadCover() {
        if (coverSubscription != null) {
            coverSubscription = null;
        }
        // The view can receive two bitmaps in order: the default cover first when the book has no
        // cover of its own, then whatever getCoverBitmap returns.
        coverSubscription = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                //加载封面
                BookCoverImageMaker coverMaker = BookCoverImageMaker.getInstance(context);
                if (!coverMaker.hasCover(book)) {
                    // 设为默认背景纸
                    subscriber.onNext(coverMaker.getDefaultCover());
                }
                // 获取封面
                Bitmap bitmap = coverMaker.getCoverBitmap(book);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
                subscriber.onCompleted();

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                coverSubscription = null;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                if (view != null) {
                    // The colour is read from the book when each bitmap is delivered, so it
                    // reflects the latest cover resource.
                    view.showCover(bitmap, book.getColor());
                }
            }
        });
    }

    /**
     * Only the first source of the resource is used; when it is empty the book is left unchanged
     * and the cover is not reloaded.
     */
    public void setCoverResource(ResourceData data) {
        String source = data.getSourceAt(0);
        if (TextUtils.isEmpty(source)) {
            return;
        }
        book.setCover(source);
        book.setCoverId(data.getResId());
        // The resource's "background" style becomes the cover colour, or an empty string when it
        // has none.
        book.setCoverColor(data.getStrStyle("background", ""));
        loadCover();
    }

    public void setTitle(String text) {
        // An empty title is ignored, so the title cannot be cleared from here.
        if (!TextUtils.isEmpty(text)) {
            book.setTitle(text);
        }
    }

    /**
     * The flag is stored as an int, 1 for default and 0 otherwise, which requestUpdateBook later
     * tests against 0.
     */
    public void setDefault(boolean isDefault) {
        if (isDefault) {
            book.setIsDefault(1);
        } else {
            book.setIsDefault(0);
        }
    }

    /**
     * Creates the book on the server from the held book's current fields.
     */
    public void loadBook() {
        // 新建书籍
        new CreateBookMission(book).load(new BaseLoader.ResultCallback<Book>() {
            @Override
            public void onSuccess(Book data) {
                if (data == null) {
                    if (view != null) view.showError(createFailMsg);
                    return;
                }
                // A shared result that is not already a ShareBook is wrapped, so a shared held
                // book is always a ShareBook.
                if (data.isShare() && !(data instanceof ShareBook)) {
                    data = new ShareBook(data);
                }
                book = data;
                // The newly created book becomes the default book before the view is told about
                // it.
                BookManager.setDefaultBook(book);
                if (view != null) {
                    view.showBook(book);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (view != null) {
                    // The server's message is preferred; an empty one falls back to the generic
                    // create failure text.
                    String error = TextUtils.isEmpty(message) ? createFailMsg : message;
                    view.showError(error);
                }
            }
        });
    }

    public void saveBook(HashMap<String, Object> map) {
        uploadBook(map);
    }

    /**
     * 上传设置后的书籍
     */
    private void uploadBook(final HashMap<String, Object> map) {
        // Cancels an earlier save that is still running, so only the latest save reports back.
        if (updateSubscription != null) {
            updateSubscription.unsubscribe();
        }
        updateSubscription = Observable.create(new Observable.OnSubscribe<ResultModel>() {
            @Override
            public void call(Subscriber<? super ResultModel> subscriber) {
                ResultModel result = requestUpdateBook(book, map);
                // A missing result or any code other than 200 becomes an error carrying the server
                // message; the local cache is updated only on success, before onNext.
                if (result == null || result.getCode() != 200) {
                    subscriber.onError(new RuntimeException((result == null) ? settingFailMsg : result.getMessage()));
                } else if (result.getCode() == 200) {
                    BookManager.updateBook(book);
                    subscriber.onNext(result);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResultModel>() {
            @Override
            public void onCompleted() {
                updateSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    // The text comes from the RuntimeException built above, so it is the server
                    // message or the setting-failure text.
                    String error = (e == null) ? settingFailMsg : e.getLocalizedMessage();
                    view.showSaveError(error);
                }
            }

            @Override
            public void onNext(ResultModel resultModel) {
                // Announces the saved book through BookManager before the view is notified.
                BookManager.postBookUpdate(book);
                if (view != null) {
                    view.onBookSaved(book);
                }

            }
        });

    }

    /**
     * 网络请求更新book
     */
    private ResultModel requestUpdateBook(Book book, HashMap<String, Object> datas) {
        // Works on a copy so that the fields added below do not change the caller's map; a null or
        // empty map starts a fresh one.
        HashMap<String, Object> map = (datas != null && datas.size() > 0) ? new HashMap<String, Object>(datas) : new HashMap<String, Object>();
        Book targetBook = null;
        // The cached copy is used to send only fields that actually changed; shared and personal
        // books are looked up in separate caches.
        if (book.isShare()) {
            targetBook = BookManager.getShareBookById(book.getBookId());
        }else {
            targetBook = BookManager.getBookById(book.getBookId());
        }
        // 图片设置部分
        if (book.getCoverId() != null) {
            // The cover is sent when nothing is cached or the ids differ; a cached id of "12" with
            // an edited id of "12" sends no cover.
            if (targetBook == null || !TextUtils.equals(targetBook.getCoverId(), book.getCoverId())) {
                //封面有变化 才去修改
                map.put("cover", book.getCoverId());
            }
        }

        if (this.book.getTitle() != null) {
            if (targetBook == null || !TextUtils.equals(targetBook.getTitle(), book.getTitle())) {
                map.put("title", this.book.getTitle());
            }
        }
        String httpMethod = "put";
        String url="";
        // Shared books are POSTed to the share-book update path with share_privacy; personal books
        // are PUT to the user's book path with privacy, and is_default is added only when it is
        // non-zero.
        if (book.isShare()) {
            httpMethod = "post";
            map.put("share_privacy", this.book.getSharePrivacy());
            url = ApiUrls.buildFormattedUrl(null, "api/user/share_book/update/" + book.getBookId());
        } else {
            map.put("privacy", this.book.getPrivacy());
            if (this.book.getIsDefault() != 0) {
                map.put("is_default", this.book.getIsDefault());
            }
            url=ApiUrls.buildFormattedUrl(null, "api/user/"
                    + ApiManager.getUserSession().getUid() + "/book/" + book.getBookId());
        }
        // 请求
        String  json = ApiManager.getDefaultRequest().executeSync(httpMethod,url , map, null).getText();
        return GsonProvider.getGson().fromJson(json, ResultModel.class);
    }

    private void deleteBook() {
        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
        }
        deleteSubscription = Observable.create(new Observable.OnSubscribe<ResultModel>() {
            @Override
            public void call(Subscriber<? super ResultModel> subscriber) {
                final ResultModel result = requestDeleteBook();
                // Failure handling matches uploadBook: a null result or non-200 code goes to
                // onError with the server message or the delete-failure text.
                if (result == null || result.getCode() != 200) {
                    subscriber.onError(new RuntimeException((result == null) ? deleteFailMsg : result.getMessage()));
                } else if (result.getCode() == 200) {
                    // 删除event 至默认Book
                    List<ProjectModel> models = BookManager.listProjects(book);
                    int targetBookId = BookManager.getDefaultBook().getBookId();
                    for (int i = 0; i < models.size(); i++) {
                        ProjectModel projectModel = models.get(i);
                        projectModel.setBookId(targetBookId);
                        ApiManager.getLocalService().save2(projectModel);
                    }
                    // The book leaves the local cache only after its projects have been moved.
                    BookManager.deleteBook(book);
                    subscriber.onNext(result);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResultModel>() {
            @Override
            public void onCompleted() {
                deleteSubscription = null;
            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.showDeleteError((e == null) ? deleteFailMsg : e.getLocalizedMessage());
                }
            }

            @Override
            public void onNext(ResultModel resultModel) {
                if (view != null) {
                    view.onDeleted();
                }
                // Runs after the view callback, marking local data as needing a refresh.
                ApiManager.getLocalService().markDirty();
            }
        });
    }

    /**
     * Synchronous DELETE on the user's book path; callers must keep it off the main thread, as
     * deleteBook does.
     */
    public ResultModel requestDeleteBook() {
        HashMap<String, Object> map = new HashMap<>();
        String json = ApiManager.getDefaultRequest().executeSync("delete", ApiUrls.buildFormattedUrl(null, "api/user/" + ApiManager.getUserSession().getUid() + "/book/" + book.getBookId()), map, null).getText();
        return GsonProvider.getGson().fromJson(json, ResultModel.class);
    }

    public void saveOrCreate(HashMap<String, Object> map) {
        // Ids of 1 or more are treated as existing books and saved with the map; otherwise the
        // book is created and the map is not used.
        if (book.getBookId() >= 1) {
            // 保存书籍
            saveBook(map);
        } else {
            // 新建书籍
            loadBook();
        }
    }

    /**
     * The three fixed labels map to privacy 2, 1 and 0; any other non-empty label leaves privacy
     * as it was.
     */
    public void setPrivacyByName(String name) {
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("公开")) {
                book.setPrivacy(2);
            } else if (name.equals("好友可见")) {
                book.setPrivacy(1);
            } else if (name.equals("私密")) {
                book.setPrivacy(0);
            }
        }
    }

    public void delete() {
        deleteBook();
    }

    public void cancelDelete() {
        // Unsubscribing stops results from reaching this presenter, but the work inside deleteBook
        // does not check for it and keeps running once started.
        if (deleteSubscription != null) {
            deleteSubscription.unsubscribe();
            deleteSubscription = null;
        }
    }

    public void loadEventNum() {
        // Nothing is loaded, and the view is not touched, when no user is logged in.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            //用户未登录时 不加载
            return;
        }
        if (book == null) {
            return;
        }
        // Shared books show their stored count at once; the counted value from the background
        // thread then replaces it.
        if (book.isShare() && view != null) {
            view.showEventNum(book.getEventNum());
        }

        if (eventNumSubscription != null) {
            eventNumSubscription.unsubscribe();
        }
        // Counts the book's projects through BookManager on a new thread; a failure shows the
        // count error instead.
        eventNumSubscription = Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                int count = BookManager.countBookProjects(book);
                subscriber.onNext(count);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (view != null) {
                    view.showEventNumError();
                }
            }

            @Override
            public void onNext(Integer integer) {
                if (view != null) {
                    view.showEventNum(integer);
                }
            }
        });
    }

    /**
     * MAIN thread mode keeps the member reload and the view calls on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRemoveMemberEvent(RemoveMemberEvent e) {
        Logger.log(TAG, "receive remove member event");
        loadMembers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTransferPermissionEvent(TransferEvent e) {
        Logger.log(TAG, "receive transfer permission event");
        // This local shadows the field; only its admin uid is copied onto the edited book.
        Book book = e.getBook();
        if (book == null) {
            return;
        }
        this.book.setAdminUid(book.getAdminUid());
        loadMembers();
        
        if (view != null) {
            view.showLoading();
        }
    }

    /**
     * Pending Rx callbacks that arrive later find a null view and skip their UI calls.
     */
    public void release() {
        if (memberRequest != null) {
            memberRequest.cancel();
        }
        EventBus.getDefault().unregister(this);
        view = null;
    }

    public void refreshMemberCount() {
        ShareBook shareBook = BookManager.getShareBookById(book.getBookId());
        // Members are reloaded only when the cached share book's count differs from the edited
        // book's; if no share book is cached, nothing happens.
        if (shareBook != null && shareBook.getMemberCount() != book.getMemberCount()) {
            book.setMemberCount(shareBook.getMemberCount());
            loadMembers();
        }
    }
}
