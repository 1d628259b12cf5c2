/*
 * Shows a full-screen dialog that moves one project into a different book, and lets the user
 * create a new book while under the limit. The project is reloaded from local storage by the local
 * id in the fragment arguments. The adapter lists the books with the current choice marked, and
 * confirming sends a PUT to the server on an io thread. On a 200 result the project's book ids are
 * rewritten and saved locally, updates for both the new and the old book are posted through
 * BookManager, and the host is told through ProjectMoveListener. onBookUpdate is registered with
 * BookManager in onViewCreated and unregistered in onDestroyView.
 */
package com.obdedex.com.book.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.common.dialog.BookChooseDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.myevents.CreateNewBookActivity;
import com.obdedex.com.myevents.EventPreviewActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.share.ShareActivity;
import com.obdedex.com.share.adapter.BookSelectAdapter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * 手帐本选择对话框
 */

public class ChooseBookDialog extends FullScreenDialogFragment{

    /**
     * Holds the pending move request. It is set to null in onError and onCompleted, and moveToBook
     * unsubscribes it before starting another request.
     */
    private Subscription moveSubscription;
    private BookSelectAdapter adapter;
    private ProjectModel project;
    /**
     * Holds the chosen target book. It starts as the project's current book from onCreate, then
     * changes on list taps or when onBookUpdate reports a newly added book.
     */
    private Book book;
    private View footerView;
    private TextView confirmButton;
    private ProgressDialog progressDialog;

    /**
     * Only the project's local id goes into the arguments. onCreate looks the project up again, so
     * a recreated fragment rebuilds the same project.
     */
    public static ChooseBookDialog newInstance(ProjectModel project) {

        Bundle args = new Bundle();
        args.putString("local_id", project.getLocalId());

        ChooseBookDialog fragment = new ChooseBookDialog();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * onCreate assigns project from the local lookup, so a value set here before onCreate runs is
     * replaced.
     */
    public void setProject(ProjectModel project){
        this.project = project;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new BookChooseDialog(getContext());
    }
    @Override
    public void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        // The project found by this id decides the adapter's marking and supplies the event id
        // used in the move URL.
        String localId = getArguments().getString("local_id");
        project = ApiManager.getLocalService().findByLocalId(localId);
        book = BookManager.getBookOf(project);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose_book,container);
    }

    ListView listView =null ;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressDialog = new ProgressDialog(getContext());

        ImageView closeView = (ImageView) view.findViewById(R.id.mImageClose);
        confirmButton = (TextView) view.findViewById(R.id.text_comfirm);
         listView = (ListView)view.findViewById(R.id.listView);
        // Builds the create-book row. It is inflated with the list as parent but not attached,
        // then added as a footer so it follows the last book.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.pre_book_select_item,listView,false);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creation is refused at the limit. With a maximum of 5 and 5 books, the toast
                // shows 5 and no activity is launched.
                if (BookManager.countBooks() >= BookManager.getMaxBookNum()) {
                    ToastUtil.show(null, getString(R.string.text_max_book, BookManager.getMaxBookNum()));
                    return;
                }
                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_CREATE");
                CreateNewBookActivity.launchNew(getContext());
            }
        });
        listView.addFooterView(footerView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                // Confirming needs a chosen book; without one, only a prompt is shown.
                if (id == R.id.text_comfirm) { // 确认
                    if (book != null) {
                        moveToBook(book);
                    } else {
                        ToastUtil.showPrompt(null, "请选择手帐本");
                    }
                }else if (id == R.id.mImageClose){
                    dismiss();
                }
            }
        };

        closeView.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Confirm stays disabled until the selection differs from the project's current book.
        confirmButton.setEnabled(false);

        adapter = new BookSelectAdapter(getContext(),project);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping a row records the book and marks it in the adapter. If its id equals
                // project.getBookId(), for example both 12, confirm stays disabled because nothing
                // would move.
                book = adapter.getBook(position);
                adapter.selectBook(book);
                int currentBookId = project.getBookId();
                if (book.getBookId() == currentBookId) { // 没有移动
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }

            }
        });
        // This registration pairs with unregisterSubscriber in onDestroyView. It lets onBookUpdate
        // refresh the list while the view exists.
        BookManager.registerSubscriber(this);
        // Uses the same limit check as the footer click, so the create row is hidden once the
        // count reaches the maximum.
        if (BookManager.countBooks() >= BookManager.getMaxBookNum()){
            footerView.setVisibility(View.GONE);
        }else{
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows progress, unsubscribes any earlier request, then runs the move on Schedulers.io() and
     * handles the result on the main thread.
     */
    private void moveToBook(final Book book) {
        // Reads the id and share flag into finals for the background code.
        final int targetId = book.getBookId();
        final int isShare = book.getShareBook();
        progressDialog.show();
        if (moveSubscription != null && !moveSubscription.isUnsubscribed()) {
            moveSubscription.unsubscribe();
        }
        moveSubscription = Observable
                .create(new Observable.OnSubscribe<Boolean>() {
                    @Override
                    public void call(Subscriber<? super Boolean> subscriber) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("book_id", targetId);
                        params.put("is_share_book", isShare);
                        // Sends a synchronous PUT to api/event/<eventId>/move with the target id
                        // and share flag. It blocks the io thread, not the UI.
                        HttpService.HttpResponse response = ApiManager.getDefaultRequest()
                                .executeSync("put", ApiUrls.buildFormattedUrl(null, "api/event/%s/move", project.getEventId()), params, null);
                        // Success needs three things: a successful HTTP response, a parsed
                        // ResultModel, and code 200. Anything else calls onError with the server
                        // message or the generic failure text.
                        if (response.isSuccess()) {
                            ResultModel resultModel = response.getObject2(ResultModel.class, null);
                            if (resultModel == null) {
                                subscriber.onError(new RuntimeException("移动失败"));
                            } else {
                                if (resultModel.getCode() == 200) {
                                    // The old book is read before the project's ids change, so it
                                    // is the book the project is leaving.
                                    Book oldBook = BookManager.getBookOf(project);
                                    // The two ids exclude each other. A shared book sets
                                    // shareBookId to the target and bookId to -1, and a normal
                                    // book does the reverse.
                                    if (book.isShare()){
                                        project.setShareBookId(targetId);
                                        project.setBookId(-1);
                                    }else {
                                        project.setBookId(targetId);
                                        project.setShareBookId(-1);
                                    }
                                    // Saves the project first, so the stored copy already holds
                                    // the new ids when both books' updates are posted.
                                    ApiManager.getLocalService().saveProject(project, false);
                                    BookManager.postBookUpdate(book);
                                    BookManager.postBookUpdate(oldBook);
                                    subscriber.onNext(true);
                                } else {
                                    subscriber.onError(new RuntimeException(resultModel.getMessage()));
                                }
                            }
                        } else {
                            subscriber.onError(new RuntimeException("移动失败"));
                        }
                        subscriber.onCompleted();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        // The result arrives on the main thread. If the fragment is detached,
                        // there is nothing to show or notify.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        if (aBoolean) {
                            ToastUtil.show(null, "移动成功");
                            // dismissAllowingStateLoss still closes the dialog if the state was
                            // saved while the request ran.
                            dismissAllowingStateLoss();
                            // The host activity type picks the source label for the success
                            // statistic.
                            if (activity instanceof EventPreviewActivity) {
                                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_MOVE_SUCCESS", "source", "from_preview");
                            } else if (activity instanceof ShareActivity) {
                                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_MOVE_SUCCESS", "source", "from_editor");
                            } else if (activity instanceof MyNewEventActivity) {
                                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_MOVE_SUCCESS", "source", "from_event_list");
                            }
                            // The host is notified only if its context implements
                            // ProjectMoveListener.
                            if (getContext() instanceof ProjectMoveListener) {
                                ((ProjectMoveListener) getContext()).onProjectMoved2(project);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Both onError and onCompleted clear the field and hide progress, so the
                        // spinner closes on either outcome.
                        moveSubscription = null;
                        progressDialog.dismiss();
                        String message = throwable.getMessage();
                        ToastUtil.show(null, message != null ? message : "移动失败");
                    }

                    @Override
                    public void onCompleted() {
                        moveSubscription = null;
                        progressDialog.dismiss();
                    }
                });
    }
    @Subscribe
    public void onBookUpdate(BookUpdateEvent updateEvent){
        // adapter is null before onViewCreated, so an event that arrives earlier is ignored.
        if (adapter != null){
            adapter.reloadBooks();
            if (BookManager.countBooks() >= BookManager.getMaxBookNum()){
                footerView.setVisibility(View.GONE);
            }else {
                footerView.setVisibility(View.VISIBLE);
            }
            // A newly added book becomes the selection. Confirm is enabled unless its id matches
            // project.getBookId().
            if (updateEvent.action == BookUpdateEvent.ACTION_ADD && updateEvent.target != null){
                adapter.selectBook(updateEvent.target);
                book = updateEvent.target;
                int currentBookId = project.getBookId();
                if (book.getBookId() == currentBookId) { // 没有移动
                    confirmButton.setEnabled(false);
                } else {
                    confirmButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with registerSubscriber in onViewCreated.
        BookManager.unregisterSubscriber(this);
    }

    /**
     * Implemented by a host context that needs the moved project after a successful move.
     */
    public interface ProjectMoveListener{
        void onProjectMoved2(ProjectModel project);
    }
}
