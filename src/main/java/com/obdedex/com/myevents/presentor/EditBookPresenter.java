/*
 * Holds the editing state of one Book and lets a screen change its cover, title, privacy and
 * default flag, then saves it. Saving creates the book through CreateBookMisson when it has no id
 * yet, or sends an HTTP PUT when it has one; deletion sends an HTTP DELETE. Disk and network work
 * runs on background schedulers through RxJava, and results reach the CreateBookStyleView on the
 * Android main thread. One Subscription is kept per kind of job, so a new update, delete or
 * project count replaces the one already running. Callers set fields with the save* and set*
 * methods first and call save() last; destroy() detaches the view so late results are ignored.
 */
package com.obdedex.com.myevents.presentor;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.api.mission.BaseDataMission;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.misson.CreateBookMisson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditBookPresenter {
    /**
     * Receives every result; destroy() sets it to null, and each callback checks it for null
     * before use.
     */
    private CreateBookStyleView mView;
    /**
     * Book being edited. The setters change it in place, and a successful create replaces it with
     * the copy the server returns.
     */
    private Book mBook;
    /**
     * Cover load in progress; cleared when the load completes.
     */
    private Subscription mLoadSubscribe;
    private Subscription mUpdateSubscribe;
    private Subscription mDeleSubscribe;
    /**
     * Project count query started by loadMyProjects.
     */
    private Subscription mSubscription;
    private Context mContext;
    /**
     * Fallback messages, read once from resources, used when the server gives no result or an
     * error carries no message.
     */
    private String mDelFailedMsg;
    private String mUpdateFailedMsg;

    public EditBookPresenter(Context context, CreateBookStyleView view,Book bookesMisson) {
        mBook = bookesMisson;
        mContext = context;
        mView = view;
        mUpdateFailedMsg = mContext.getString(R.string.text_book_setting_fail);
        mDelFailedMsg = mContext.getString(R.string.text_book_del_fail);

    }

    public void init(){
        loadCover();
    }

    /**
     * Builds the cover on the io scheduler and passes each bitmap to setCover on the main thread,
     * together with the book's colour. When the maker has no stored cover for this book, a default
     * bitmap is emitted before the result of load().
     */
    public void loadCover() {
        if(mLoadSubscribe != null){
            mLoadSubscribe = null;
        }
        mLoadSubscribe = Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                BookCoverImageMaker maker = BookCoverImageMaker.getInstance(mContext);
                if(!maker.exists(mBook)){
                    Bitmap bitmap = maker.makeDefault();
                    subscriber.onNext(bitmap);
                }
                Bitmap bitmap = maker.load(mBook);
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Bitmap>() {
            @Override
            public void onCompleted() {
                mLoadSubscribe = null;
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Bitmap bitmap) {
                if(mView != null){
                    mView.setCover(bitmap,mBook.getColor());
                }
            }
        });
    }

    /**
     * Takes effect only when the resource's first source is non-empty. It then copies the source,
     * the resource id and the "background" style (empty string if absent) onto the book, and
     * reloads the cover so the view shows it. Nothing is sent to the server until save().
     */
    public void saveCover(ResourceData resourceData){
        String sourceAt = resourceData.getSourceAt(0);
        if(!TextUtils.isEmpty(sourceAt)){
           mBook.setCover(sourceAt);
            mBook.setCoverId(resourceData.getResId());
            mBook.setCoverColor(resourceData.getStrStyle("background",""));
            //设置完封面后

            loadCover();//更新页面
        }
    }



    /**
     * A null or empty title is ignored, so the previous title stays.
     */
    public void saveTitle(String title){
        if(!TextUtils.isEmpty(title)){
            mBook.setTitle(title);
        }
    }

    /**
     * Stored as 1 or 0; updateBookSync sends is_default only when it is non-zero, so clearing the
     * flag is not sent.
     */
    public void setDefault(boolean isdefault) {
        if (isdefault) {
            mBook.setIsDefault(1);
        }else {
            mBook.setIsDefault(0);
        }
    }

    /**
     * On success the server's book replaces mBook, so later updates use its server id, and it is
     * added to BookManager before the view is told. A null payload is reported with the
     * create-failed string, while a load error passes the server message through.
     */
    public void createBook(){
        CreateBookMisson createBookMisson = new CreateBookMisson(mBook);
        createBookMisson.load(new BaseDataMission.Callback<CreateBookMisson.CreateBook>() {
            @Override
            public void onLoadSuccess(CreateBookMisson.CreateBook data) {
                if(data == null){
                    if(mView != null){
                        mView.createBookFailed(mContext.getString(R.string.text_boo_create_fail));
                    }
                } else {
                    Book newbook = data.getData();
                    mBook = newbook;
                    BookManager.addBook(newbook);
                    if (mView != null) {
                        mView.createBookSuccess(mBook);
                    }
                }

            }

            @Override
            public void onLoadError(int statusCode, String message) {
                if(mView != null){
                    mView.createBookFailed(message);
                }
            }
        });
    }

   public void updateBook() {
       updateBookMisson();
    }

    /**
     * Cancels any earlier update first, so only the latest result reaches the view. A reply with
     * code 200 updates BookManager's copy on the io thread before onNext. Any other reply,
     * including none, becomes an error that carries the server message or mUpdateFailedMsg.
     */
    private void updateBookMisson() {
        if(mUpdateSubscribe != null){
            mUpdateSubscribe.unsubscribe();
        }

        mUpdateSubscribe = Observable.create(new Observable.OnSubscribe<ResultModel>() {

            @Override
            public void call(Subscriber<? super ResultModel> subscriber) {
                ResultModel resultModel = updateBookSync(mBook);
                if (resultModel != null && resultModel.getCode() == 200 ) {

                    if(resultModel.getCode() == 200){
                        BookManager.updateBook(mBook);

                        subscriber.onNext(resultModel);
                    }
                } else {
                    subscriber.onError(new RuntimeException(resultModel == null ? mUpdateFailedMsg : resultModel.getMessage()));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultModel> () {
                    @Override
                    public void onCompleted() {
                        mUpdateSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            String msg = e != null ? e.getLocalizedMessage() : mUpdateFailedMsg;
                            mView.updateBookFailed(msg);
                        }
                    }

                    @Override
                    public void onNext(ResultModel datas){
                        // BookManager is notified on the main thread before the view's own success
                        // callback.
                        BookManager.notifyBookesUpdated(mBook);
                        if (mView != null) {
                            mView.updateBookSuccess(mBook);
                        }
                    }
                });

    }

    /**
     * Sends a blocking HTTP PUT to api/user/<uid>/book/<bookId> and parses the reply into a
     * ResultModel with Gson. The cover is sent only when a cover id is set and is_default only
     * when it is non-zero; the title and privacy are always sent. updateBookMisson calls it on the
     * io scheduler because it blocks.
     */
    private ResultModel updateBookSync(Book book) {
      Map<String, Object> params = new HashMap<>();
        if(book.getCoverId() != null){
            params.put("cover", book.getCoverId());
        }
        params.put("title", mBook.getTitle());
        params.put("privacy", mBook.getPrivacy());
        if(mBook.getIsDefault() != 0){
            params.put("is_default", mBook.getIsDefault());
        }

      HttpClient.HttpResponse httpResponse = Api.getHttpClient().sendData("put", ApiUrl.buildUrlWithVersion(null,"api/user/" + Api.getUserService().getUid() + "/book/" + book.getBookId()), params, null);
      String json = httpResponse.getString();

      ResultModel o = GsonUtil.getDefault().fromJson(json, ResultModel.class);
      return o;
     }

    /**
     * Cancels any earlier delete first. On a 200 reply, on the io thread, each project of this
     * book is given the default book's id and saved through the project service, and only after
     * that is the book removed from BookManager. The view is then told on the main thread, and the
     * project service's local list is invalidated.
     */
    private void deleMisson() {

        if(mDeleSubscribe != null){
            mDeleSubscribe.unsubscribe();
        }

        mDeleSubscribe = Observable.create(new Observable.OnSubscribe<ResultModel>() {

            @Override
            public void call(Subscriber<? super ResultModel> subscriber) {
                ResultModel resultModel = deleBookSync();
                if (resultModel != null && resultModel.getCode() == 200 ) {
                    if(resultModel.getCode() == 200){

                        List<ProjectModel> projectModels = BookManager.getProjects(mBook);
                        Book defaultBook = BookManager.getDefaultBook();
                        int bookId = defaultBook.getBookId();
                        for(int i =0; i< projectModels.size();i++){
                            ProjectModel projectModel = projectModels.get(i);
                            projectModel.setBookId(bookId);
                            Api.getProjectService().save(projectModel);
                        }

                        BookManager.deleteBook(mBook);

                        subscriber.onNext(resultModel);
                    }
                } else {
                    subscriber.onError(new RuntimeException(resultModel == null ? mDelFailedMsg : resultModel.getMessage()));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResultModel>() {
                    @Override
                    public void onCompleted() {
                        mDeleSubscribe = null;
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.deleteBookFailed(e ==null?mDelFailedMsg:e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(ResultModel datas){
                        if (mView != null) {
                            mView.deleteBookSuccess();
                        }
                        Api.getProjectService().invalidateLocalList();
                    }
                });

    }

    /**
     * Blocking HTTP DELETE of the current book with an empty parameter map; the reply is parsed
     * into a ResultModel. deleMisson calls it on the io scheduler.
     */
    public ResultModel deleBookSync() {

        Map<String, Object> params = new HashMap<>();

        HttpClient.HttpResponse httpResponse = Api.getHttpClient().sendData("delete", ApiUrl.buildUrlWithVersion(null,"api/user/" + Api.getUserService().getUid() + "/book/" + mBook.getBookId()), params, null);
        String json = httpResponse.getString();

        ResultModel o = GsonUtil.getDefault().fromJson(json, ResultModel.class);
        return o;
    }


    /**
     * Callbacks for the screen that edits a book. Each success and failure pair reports the
     * outcome of one operation: create, update, delete or project count.
     */
    public interface CreateBookStyleView{

        void setCover(Bitmap cover, int color);

        void createBookFailed(String msg);

        void createBookSuccess(Book bookesMission);

        void updateBookFailed(String msg);

        void updateBookSuccess(Book bookesMission);

        void deleteBookFailed(String msg);

        void deleteBookSuccess();

        void getProjectNumberSuccess(int number);

        void getProjectNumberFail();
    }


    /**
     * A book id of 1 or more goes to updateBook; 0 or a negative id goes to createBook, so an id
     * of 0 creates a new book.
     */
    public void save() {
        if(mBook.getBookId() >= 1){
            updateBook();//保存修改
        }else {
            createBook();
        }
    }

    /**
     * Maps the three privacy labels (public to 2, friends only to 1, private to 0) onto the book.
     * Empty text or any other text leaves privacy unchanged.
     */
    public void setPower(String text) {
        if(!TextUtils.isEmpty(text)){
            if(text.equals("公开")) {
                mBook.setPrivacy(2);
            }else if(text.equals("好友可见")) {
                mBook.setPrivacy(1);
            }else if (text.equals("私密")){
                mBook.setPrivacy(0);
            }
        }
    }

    public void deleteBook() {
        deleMisson();
    }

    /**
     * Unsubscribing stops the remaining delete callbacks from reaching the view.
     */
    public void cancelDelete() {
        if(mDeleSubscribe != null){
            mDeleSubscribe.unsubscribe();
            mDeleSubscribe = null;
        }
    }

    /**
     * Does nothing when no user is logged in. Otherwise it reads the book's projects from
     * BookManager on a new thread and reports only their count, so a book with 3 projects gives
     * getProjectNumberSuccess(3).
     */
    public void loadMyProjects(){
        /**
         * 统计册下作品数量
         */
        if(Api.getUserService().isLogined()) {
            if (mSubscription != null) {
                mSubscription.unsubscribe();
            }

            mSubscription = Observable.create(new Observable.OnSubscribe<List<ProjectModel>>(){
                @Override
                public void call(Subscriber<? super List<ProjectModel>> subscriber) {
                    List<ProjectModel> projectModels = BookManager.getProjects(mBook);
                    subscriber.onNext(projectModels);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<ProjectModel>>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    if (mView!= null) {
                        mView.getProjectNumberFail();
                    }
                }

                @Override
                public void onNext( List<ProjectModel> projectModels) {
                    if(mView != null){
                        mView.getProjectNumberSuccess(projectModels.size());
                    }
                }
            });
        }
    }

    /**
     * Only detaches the view. Running jobs continue, but their callbacks skip the view once it is
     * null.
     */
    public void destroy() {
        mView = null;
    }

}
