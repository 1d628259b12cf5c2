/*
 * Server calls for shared-book membership. The class itself loads a book's member list. While
 * parsing, it moves the joined master to the front and writes the joined-member count back to the
 * locally stored share book when it differs. Each static method returns an RxJava Observable that
 * does nothing until it is subscribed. It then runs one synchronous HTTP call on the io scheduler
 * and delivers the result on the Android main thread. Most follow one pattern: a transport failure
 * gives an error, a result code of 200 gives onNext, and any other code gives an error carrying
 * the server message.
 */
package com.obdedex.com.myevents.sharebook.request;

import com.google.gson.reflect.TypeToken;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.AsyncFetchTask;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.BookMember;
import com.obdedex.com.myevents.sharebook.model.InviteMemberEvent;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.web.StringHolder;
import com.obdedex.com.web.WebHelper;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本子成员
 */
public class BookMemberRequest extends AsyncFetchTask<List<BookMember>> {
    /**
     * Used both in the request URL and to look up the matching local share book.
     */
    private int bookId;

    public BookMemberRequest(int bookId) {
        this.bookId = bookId;
    }

    @Override
    protected String getUrl() {
        return ApiUrls.getRawUrl("api/user/share_book/member/%d", bookId);
    }

    @Override
    protected ResultModel<List<BookMember>> parseResponse(HttpService.HttpResponse response) {
        if (response.isSuccess()) {
            ResultModel<List<BookMember>> result = response.getObjectOfType(new TypeToken<ResultModel<List<BookMember>>>() {
            }, null);

            if (result != null) {
                List<BookMember> memberList = result.getData();

                ShareBook shareBook = BookManager.getShareBookById(bookId);
                // Without a locally stored share book, the list is returned in server order and no
                // count is saved.
                if (memberList != null && shareBook != null) {
                    // 统计已加入的成员数，并找出管理员
                    int realMemberCount = 0;

                    BookMember mBookMember = null;
                    // Only STATUS_JOINED members are counted, and only a joined member can become
                    // the one moved to the front; if several joined members have isMaster 1, the
                    // last one wins. Example: [A joined, B not joined, C joined master] gives a
                    // count of 2 and the order [C, A, B].
                    for (BookMember member : memberList) {
                        if (member.getStatus()==BookMember.STATUS_JOINED) {
                            realMemberCount++;
                            if (member.getIsMaster()==1) {
                                mBookMember = member;
                            }
                        }
                    }

                    if (mBookMember != null) {
                        // 管理员调整为第一位
                        memberList.remove(mBookMember);
                        memberList.add(0, mBookMember);
                    }


                    // The book is saved only when the count has changed, so an unchanged list
                    // causes no write.
                    if (shareBook.getMemberCount() != realMemberCount) {
                        shareBook.setMemberCount(realMemberCount);
                        BookManager.saveBook(shareBook);
                    }
                }
            }
            return result;
        }
        return null;
    }

    /**
     * Sends DELETE to share_book/{bookId}/{oldProjectbookId}. On code 200 it removes the local
     * share book and emits true, even when no local copy exists. When oldProjectbookId is above
     * zero, the book's projects are first moved to the default book.
     */
    public static Observable<Boolean> quitShareBook(final int uid, final int bookId, final int oldProjectbookId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String uisUrl = ApiUrls.getRawUrl("api/user/share_book/%d/%d", bookId, oldProjectbookId);
                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("delete", uisUrl, null, null);
                if (response.isSuccess()) {
                    ResultModel result = response.getObject(ResultModel.class, null);
                    if (result != null) {
                        if (result.getCode() == 200) {
                            ShareBook shareBook = BookManager.getShareBookById(bookId);
                            if (shareBook != null) {
                                // Projects are listed before the book is deleted, while they can
                                // still be found through it.
                                List<ProjectModel> projectList = BookManager.listProjects(shareBook);
                                // 默认本子id
                                int tastBookId = BookManager.getDefaultBook().getBookId();

                                // 作品转移到默认本子
                                if (oldProjectbookId > 0) {
                                    for (ProjectModel projectModel : projectList) {
                                        // Each project gets share book id -1 and the default
                                        // book's id, and is saved one at a time.
                                        projectModel.setShareBookId(-1);
                                        projectModel.setBookId(tastBookId);
                                        ApiManager.getLocalService().save2(projectModel);
                                    }
                                }

                                // Deletion comes after the projects are moved, so they are not
                                // reached through a book that no longer exists.
                                BookManager.deleteBook(shareBook);
                            }
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(result.getMessage()));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    // The transport error is passed on as it is when there is one; otherwise a
                    // generic network message is used.
                    if (response.error != null) {
                        subscriber.onError(response.error);
                    } else {
                        subscriber.onError(new RuntimeException("网络异常"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends POST to invite/{bookId}/{uid} and emits true on code 200.
     */
    public static Observable<Boolean> inviteMember(final int uid, final int bookId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String uisUrl = ApiUrls.getRawUrl("api/user/share_book/invite/%d/%d", bookId, uid);
                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("post", uisUrl, null, null);
                if (response.isSuccess()) {
                    ResultModel result = response.getObject(ResultModel.class, null);
                    if (result != null) {
                        if (result.getCode() == 200) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(result.getMessage()));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    if (response.error != null) {
                        subscriber.onError(response.error);
                    } else {
                        subscriber.onError(new RuntimeException("网络异常"));
                    }
                }
                // The InviteMemberEvent is posted from the io thread after every outcome, success
                // or error, just before completion.
                EventBus.getDefault().post(new InviteMemberEvent(bookId));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends DELETE to member/{bookId}/del with the uids as a JSON array string; for example {3, 7}
     * is sent as "[3,7]" and an empty array as "[]".
     */
    public static Observable<Boolean> removeMembers(final int[] uids, final int bookId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String, Object> params = new HashMap<>();
                String idsJson = GsonProvider.getGson().toJson(uids);
                params.put("uids", idsJson);

                // The book id is joined into the path by string concatenation instead of a format
                // placeholder.
                String url = ApiUrls.getRawUrl("api/user/share_book/member/" + bookId + "/del");

                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("delete", url, params, null);

                if (response.isSuccess()) {
                    ResultModel result = response.getObject(ResultModel.class, null);
                    if (result != null) {
                        if (result.getCode() == 200) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(result.getMessage()));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    if (response.error != null) {
                        subscriber.onError(response.error);
                    } else {
                        subscriber.onError(new RuntimeException("网络异常"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends POST to master/{bookId} with the new master's uid. The raw JSON is read directly: code
     * 200 emits data.success, so the server can answer 200 and still yield false.
     */
    public static Observable<Boolean> transferMaster(final int uid, final int bookId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String, Object> params = new HashMap<>();
                params.put("uid", uid);

                String url = ApiUrls.getRawUrl("api/user/share_book/master/%d", bookId);

                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("post", url, params, null);

                if (response.isSuccess()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.getText());
                        // optInt gives 0 when code is missing, which falls into the error branch
                        // with the "msg" text.
                        int code = jsonObject.optInt("code");
                        if (code == 200) {
                            jsonObject = jsonObject.optJSONObject("data");
                            subscriber.onNext(jsonObject.optBoolean("success"));

                        } else {
                            String msg = jsonObject.optString("msg");
                            subscriber.onError(new RuntimeException(msg));
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }

                } else {
                    if (response.error != null) {
                        subscriber.onError(response.error);
                    } else {
                        subscriber.onError(new RuntimeException("网络异常"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }


    /**
     * Sends GET to the same invite/{bookId}/{uid} URL that inviteMember posts to. It parses the
     * body without checking isSuccess. Any exception while reading it is reported to Bugly and
     * sent to onError. The emitted map holds "book" (a Book), "inviter" (the raw JSONObject, or
     * null if absent) and "joined" (a boolean, false if absent).
     */
    public static Observable<Map<String,Object>> fetchInviteInfo(final int uid, final int bookId) {
        return Observable.create(new Observable.OnSubscribe<Map<String,Object>>() {

            @Override
            public void call(Subscriber<? super Map<String,Object>> subscriber) {
                String uisUrl = ApiUrls.getRawUrl("api/user/share_book/invite/%d/%d", bookId, uid);
                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("get", uisUrl, null, null);

                try {
                    JSONObject jsonObject = new JSONObject(response.getText());
                    jsonObject = jsonObject.optJSONObject("data");

                    JSONObject bookJson = jsonObject.optJSONObject("book");
                    JSONArray bookUsersJson = jsonObject.optJSONArray("bookUsers");
                    JSONObject inviterJson = jsonObject.optJSONObject("inviter");
                    boolean joined = jsonObject.optBoolean("joined");

                    Book book = GsonProvider.getGson().fromJson(bookJson.toString(), Book.class);
                    int count = bookUsersJson.length();
                    // Member thumbs are set only for a non-empty bookUsers array and include only
                    // joined users. For example, the statuses joined, invited and joined give two
                    // thumbs in array order.
                    if (count > 0) {
                        List<String> userThumbs = new ArrayList<>();
                        for (int i = 0; i <count; i++) {
                            JSONObject json = bookUsersJson.optJSONObject(i);
                            if (json.optInt("status") == BookMember.STATUS_JOINED) {
                                userThumbs.add(json.optString("thumb"));
                            }
                        }
                        book.setMemberThumbs(userThumbs.toArray(new String[userThumbs.size()]));
                    }
                    Map<String,Object> result = new HashMap<>();
                    result.put("book", book);
                    result.put("inviter", inviterJson);
                    result.put("joined", joined);

                    subscriber.onNext(result);
                } catch (Throwable e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }

    /**
     * Sends POST to member/{bookId}, the same path the member list is fetched from with GET.
     * Transport failures become one fixed user-facing message, and the original error, when
     * present, is kept as the cause.
     */
    public static Observable<Boolean> joinShareBook(final int bookId) {
        return Observable.create(new Observable.OnSubscribe<Boolean>() {

            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String uisUrl = ApiUrls.getRawUrl("api/user/share_book/member/%d", bookId);
                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("post", uisUrl, null, null);
                if (response.isSuccess()) {
                    ResultModel result = response.getObject(ResultModel.class, null);
                    if (result != null) {
                        if (result.getCode() == 200) {
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(result.getMessage()));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    if (response.error != null) {
                        subscriber.onError(new RuntimeException("网络不佳，请重试", response.error));
                    } else {
                        subscriber.onError(new RuntimeException("网络不佳，请重试"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 报名毕业证
     *
     * @param bookId 本子id
     * @return 成功/失败
     */
    public static Observable<Boolean> signUpGraduate(final int bookId) {
        // Follows the joinShareBook pattern, including the fixed network message, but posts to the
        // graduate sign-up endpoint.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                String url = ApiUrls.getRawUrl("api/user/share_book/graduate/%d/signup", bookId);
                HttpService api = ApiManager.getDefaultRequest();
                HttpService.HttpResponse response = api.executeSync("post", url, null, null);
                if (response.isSuccess()) {
                    ResultModel result = response.getObject(ResultModel.class, null);
                    if (result != null) {
                        if (result.getCode() == 200) {
                            // The web-page event carrying the built "activity/1" URL is posted
                            // before onNext, and only when the result code is 200.
                            EventBus.getDefault().post(new StringHolder(WebHelper.buildUrl("activity/1")));
                            subscriber.onNext(true);
                        } else {
                            subscriber.onError(new RuntimeException(result.getMessage()));
                        }

                    } else {
                        subscriber.onError(new RuntimeException("数据异常"));
                    }
                } else {
                    if (response.error != null) {
                        subscriber.onError(new RuntimeException("网络不佳，请重试", response.error));
                    } else {
                        subscriber.onError(new RuntimeException("网络不佳，请重试"));
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
