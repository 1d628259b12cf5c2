/*
 * Lists a book's projects, choosing between paged server data for shared books and a single local
 * page otherwise. fetchEvents picks the source from book.isShare() and localOnly. showEvents
 * gathers pages into projects, fixes the book's event count once a shared book's paging ends, and
 * copies the list into the static per-book cache for share books. updateEventNum uses the same
 * split, either deferring to the superclass or counting locally off the main thread. When a share
 * callback is given, changeBook and refresh also load share messages, trimmed to the book's
 * message count.
 */
package com.obdedex.com.myevents.bookedit;

import android.content.Context;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.presenter.BookEventsPresenter;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.sharebook.model.ShareMessageModel;
import com.obdedex.com.myevents.sharebook.request.ShareMessageListRequest;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseMyBookEventsPresenter extends BookEventsPresenter {

    /**
     * Holds every page loaded so far: cleared on page 0 and appended to for each later page.
     */
    protected List<ProjectModel> projects = new ArrayList<>();
    /**
     * Static, so entries outlive a single presenter; keyed by book id and written only for share
     * books in showEvents.
     */
    protected static Map<Integer , List<ProjectModel>> projectsByBook = new HashMap<>();
    private ShareMessagesCallback shareListener;
    /**
     * When true, a shared book is read and counted from local storage like a non-shared one;
     * changeBook resets it to false.
     */
    private boolean localOnly;

    /**
     * 分享消息加载回调
     */
    public interface ShareMessagesCallback{
        void onShareMessagesLoaded(List<ShareMessageModel> shareMessageModels, int totalMsgCount);
    }

    public BaseMyBookEventsPresenter(EventsView view, Context context) {
        super(view, context);
    }

    public BaseMyBookEventsPresenter(EventsView view, Context context, ShareMessagesCallback callback) {
        super(view, context);
        shareListener = callback;
    }

    @Override
    protected void showEvents(List<ProjectModel> list, int page) {
        // Page 0 starts a new listing, so earlier results are dropped before this page is
        // appended.
        if(page == 0){
            projects.clear();
        }
        if(list != null){
            projects.addAll(list);

            Book book = getBook();
            // An empty page on a shared book means paging has ended, so projects holds the full
            // set; e.g. a book reporting 12 events with 10 loaded is corrected to 10 and the count
            // re-reported.
            if(book != null && book.isShare() && list.size() == 0){
                int eventNum = book.getEventNum();
                if(projects.size() != eventNum){
                    book.setEventNum(projects.size());
                    updateEventNum(book);
                }
            }
        }
        // cache
        final Book book = getBook();
        if(book != null && isShareBook()){
            // A copy is cached so later clearing or appending of projects leaves the cached list
            // unchanged.
            projectsByBook.put(book.getBookId() , new ArrayList<>(projects));
        }
        // The superclass gets only this page's list, not the accumulated one.
        super.showEvents(list, page);
    }

    public List<ProjectModel> getProjects(){
        return projects;
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
        // Both fetchEvents and updateEventNum branch on localOnly, so the list is reloaded and the
        // count recomputed after a change.
        refresh();
        updateEventNum(getBook());
    }

    public boolean getLocalOnly(){
        return localOnly;
    }

    @Override
    protected List<ProjectModel> fetchEvents(int page) {
        Book book = getBook();
        if(book == null){
            return null;
        }
        // 共享手册返回所有数据
        if(book.isShare() && !localOnly){
            List<ProjectModel> projects = super.fetchEvents(page);
            if(projects != null){
                for(int i = 0;i<projects.size();i++){
                    ProjectModel project = projects.get(i);
                    // Server entries owned by the current user are replaced by the matching local
                    // record so local edits show, with thumbnail, user name, like and comment
                    // counts copied over from the server; entries with no local record stay as
                    // returned.
                    if(project.getUid() == ApiManager.getUserSession().getUid()){
                        ProjectModel localProject = ApiManager.getLocalService().findByEventId(project.getEventId());
                        if(localProject != null){
                            localProject.setThumb(project.getThumb());
                            localProject.setUserName(project.getUserName());
                            localProject.setLikedCount(project.getLikedCount());
                            localProject.setCommentCount(project.getCommentCount());
                            projects.set(i, localProject);
                        }
                    }
                }
            }
            return projects;
        }
        // 只分页显示
        if(page == 0){
            return BookManager.listProjects(book);
        }else {
            return Collections.emptyList();
        }
    }


    @Override
    protected void updateEventNum(final Book book){
        if(book == null){
            return;
        }
        // Shared books in combined mode use the superclass count; every other case counts locally.
        if(book.isShare() && !localOnly){
            super.updateEventNum(book);
        }else {
            // The local count is computed on a new thread and delivered on the main thread, where
            // the view is updated if still attached.
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // A shared book in local-only mode counts only its locally stored share
                    // projects; a non-shared book counts all its projects.
                    subscriber.onNext(book.isShare() ? BookManager.countLocalShareProjects(book) : BookManager.countBookProjects(book));
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Integer integer) {
                            if(view != null){
                                view.onEventNumChanged(integer);
                            }
                        }
                    });
        }
    }

    @Override
    public void changeBook(Book book) {
        // Switching books always starts in combined mode, before the superclass loads the new
        // book.
        localOnly = false;
        super.changeBook(book);
        if(book.isShare() && shareListener != null){
            loadShareMessages();
        }
    }

    /**
     * 加载分享消息
     */
    public void loadShareMessages() {
        Book book = getBook();
        if(book == null){
            return;
        }
        // Requests page 0 of the book's share messages with read set to 0.
        ShareMessageListRequest req = new ShareMessageListRequest(book.getBookId(), 0);
        req.putParam("read", 0);
        req.refresh(new PagedListLoader.PageCallback<ShareMessageModel>() {
            @Override
            public void onRefresh2(List<ShareMessageModel> modelList) {
                onShareMessages(modelList);
            }

            @Override
            public void onRefreshError(String msg, int code) {
                // A failed load is passed on as null, which onShareMessages turns into a single
                // placeholder message.
                onShareMessages(null);
            }
        });
    }

    /**
     * 分享消息加载完成
     * @param modelList 分享信息列表
     */
    protected void onShareMessages(List<ShareMessageModel> modelList) {
        Book book = getBook();
        if(book == null){
            return;
        }
        if(modelList == null){
            // The placeholder has empty content, so the listener always receives at least one
            // entry.
            modelList = new ArrayList<>();
            ShareMessageModel shareCardInfo = new ShareMessageModel();
            shareCardInfo.setContent("");
            modelList.add(shareCardInfo);
        }
        if(shareListener != null){
            // 只保留手册消息数量以内的消息（至少一条）
            int cardIndex = book.getMsgCount();
            if(cardIndex == 0 && modelList.size() > 1){
                modelList.subList(1, modelList.size()).clear();
            }else if(modelList.size() > cardIndex && cardIndex > 0){
                modelList.subList(cardIndex, modelList.size()).clear();
            }
            shareListener.onShareMessagesLoaded(modelList, cardIndex);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Only share books with a listener reload messages on refresh.
        if(isShareBook() && shareListener != null){
            loadShareMessages();
        }
    }
}
