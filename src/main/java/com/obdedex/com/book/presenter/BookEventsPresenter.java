/*
 * Loads a book's events page by page for an EventsView. changeBook and refresh restart at page 0
 * and report the event count. loadNextPage asks for currentPage + 1 while no load is running and
 * the end has not been reached. Each load runs fetchEvents on the IO scheduler, checks the server
 * response, and delivers the list on the main thread through showEvents, which advances
 * currentPage and detects the end. A newer load cancels the older subscription, and destroy
 * detaches the view and cancels any load.
 */
package com.obdedex.com.book.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TemplateListModel;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.util.LogHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class BookEventsPresenter {

    private static final String TAG = "BookEventsPresenter";

    protected Context context;

    protected EventsView view;

    private boolean loading;
    private Book book;

    private Subscription subscription;

    /**
     * Set when a page comes back with no items; isEmpty reports this flag.
     */
    private boolean endReached;

    private int currentPage;
    private int pageSize = 20;

    /**
     * Static, so cached responses are shared by every presenter instance, and destroy on any one
     * of them clears it.
     */
    private static Map<String, String> eventCache = new HashMap<>();

    public interface EventsView {
        void onEventsLoaded(List<ProjectModel> event, int page);
        void onEventNumChanged(int num);
    }

    public BookEventsPresenter(EventsView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * 设置当前手帐书
     */
    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * 切换了手帐书
     */
    public void changeBook(Book item) {
        LogHelper.log(TAG, "changeBook:book=" + item);
        book = item;
        endReached = false;
        loadPage(0);
        // Needs a non-null book while a view is attached, because the count is read from it.
        updateEventNum(book);
    }

    protected void updateEventNum(Book item) {
        if(view != null){
            view.onEventNumChanged(item.getEventNum());
        }
    }

    @Nullable
    public Book getBook() {
        return book;
    }

    /**
     * 是否是共享手帐书
     */
    public boolean isShareBook(){
        return book != null && book.isShare();
    }

    public boolean isEmpty(){
        return endReached;
    }

    public void loadNextPage(){
        // This guard applies only here. Loads started by refresh or changeBook do not set loading,
        // though any loadPage cancels the one before it.
        if(loading || endReached){
            return;
        }
        loading = true;
        loadPage(currentPage + 1);
    }

    protected void loadPage(final int page){
        // Cancelling the previous request keeps an older, slower page from reaching the view after
        // a newer one.
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        subscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>() {
            @Override
            public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                try {
                    // A null book makes fetchEvents return null, which reaches the view as a null
                    // list and leaves the paging state unchanged; thrown errors go to onError
                    // instead.
                    subscriber.onNext(fetchEvents(page));
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ProjectModel>>() {
            @Override
            public void onCompleted() {
                loading = false;
            }

            @Override
            public void onError(Throwable th) {
                LogHelper.log(TAG, "loadEvents", th);
                loading = false;
                // Errors are passed on as a null list so the view can end its loading state.
                showEvents(null, page);
            }

            @Override
            public void onNext(List<ProjectModel> list) {
                showEvents(list, page);
            }
        });
    }

    protected void showEvents(@Nullable List<ProjectModel> list, int page) {
        if(list != null){
            // currentPage moves only when a real list arrives. After a failed request for page 3
            // (currentPage still 2), the next loadNextPage asks for page 3 again.
            endReached = list.size() == 0;
            currentPage = page;
        }
        if(view != null){
            view.onEventsLoaded(list, page);
        }
    }

    protected List<ProjectModel> fetchEvents(int page) {
        if(book == null){
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("per_page", pageSize);
        params.put("page_num", page);
        params.put("is_share_book", book.getShareBook());
        String url = ApiUrls.buildFormattedUrl(null, "/api/user/%s/book/%s/event", book.getUid(), book.getBookId());

        TemplateListModel model = null;
        // The key joins the URL with the parameter map's hash, so different page numbers or share
        // flags get separate entries.
        String cacheKey = url + params.hashCode();
        String json =  eventCache.get(cacheKey);
        // isCacheEnabled returns false here, so every call goes to the network; a subclass
        // returning true reads a stored response instead.
        if(isCacheEnabled() && !TextUtils.isEmpty(json)){
            model = GsonProvider.getGson().fromJson(json, TemplateListModel.class);
        }else {
            HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", url, params, null);
            if(!response.isSuccess()){
                throw new RuntimeException(response.error);
            }
            model = response.getObject2(TemplateListModel.class, null);
            // Only responses with data and error 0 are stored, so failures are never replayed from
            // the cache.
            if(model != null && model.getData() != null && model.getError() == 0){
                eventCache.put(cacheKey, response.getText());
            }
        }
        // These checks apply to cached and fresh data alike. A non-200 code or a non-zero error
        // surfaces its server message through onError.
        if(model == null || model.getData() == null){
            throw new RuntimeException("数据格式不正确");
        }
        if(model.getCode() != 200 || model.getError() != 0){
            throw new RuntimeException(model.getMessage());
        }
        return model.getData().getDataList();
    }

    protected boolean isCacheEnabled(){
        return false;
    }

    public void destroy() {
        view = null;
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
        eventCache.clear();
    }


    public void refresh() {
        endReached = false;
        loadPage(0);
        updateEventNum(book);
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setCurrentPage(int page){
        this.currentPage = page;
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
