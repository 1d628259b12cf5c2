/*
 * Shows a centered dialog where the user picks another book for an event, then moves the event
 * there through a server call. onCreate loads the project from its local id and starts with the
 * project's current book selected. List taps and book-update events change the selection, and
 * confirm is enabled only when the chosen book differs from the project's current one. Confirming
 * runs move, which sends a PUT on an IO thread; on success it updates and saves the project
 * locally, broadcasts a book update, and closes the dialog on the main thread. A footer row opens
 * book creation while the book count is under the limit.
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.model.BookUpdateEvent;
import com.obdedex.com.common.dialog.CenterCardDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.myevents.CreateNewBookActivity;
import com.obdedex.com.myevents.MyNewEventActivity;
import com.obdedex.com.share.PreviewActivity;
import com.obdedex.com.share.ShareActivity;
import com.obdedex.com.share.adapter.SelecBookAdapter;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
* 移动手账弹窗
* */
public class MoveEventDialogFragment extends BaseDialogFragment{
    private ProgressDialog mProgressDialog;
    private TextView mTextComfirm;
    private SelecBookAdapter mSelecBookAdapter;
    ListView listView = null;
    /**
     * The selected target book; it starts as the project's current book and is replaced by a list
     * tap or by an update event that carries a target book.
     */
    private Book mBook;//重要模型!
    private ProjectModel mProjectModel;
    private View mFooterView;
    /**
     * The running move request, kept so a second confirm cancels the first; it is cleared to null
     * when the request ends.
     */
    private Subscription mSubscribe;
    public void setProjectModel(ProjectModel projectModel) {
        mProjectModel = projectModel;
    }

    /**
     * Only the local id goes into the arguments, so the fragment reloads the project from storage
     * when it is recreated.
     */
    public static MoveEventDialogFragment newInstance(ProjectModel model) {
        Bundle args = new Bundle();
        args.putString("local_id", model.getLocalId());
        MoveEventDialogFragment fragment = new MoveEventDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Relies on newInstance having set the arguments; with no arguments getArguments returns
        // null and this line throws.
        String localId = arguments.getString("local_id");
        // Any model passed through setProjectModel before this point is replaced by the one loaded
        // here.
        mProjectModel = Api.getProjectService().getByLocalId(localId);
        mBook = BookManager.findBookById(mProjectModel.getBookId());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose_book, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressDialog = new ProgressDialog(getContext());
        final ImageView mImageClose = (ImageView) view.findViewById(R.id.mImageClose);
        mTextComfirm = (TextView) view.findViewById(R.id.text_comfirm);
        listView = (ListView) view.findViewById(R.id.listView);
        // Inflated against the list but not attached, so it gets list layout params and can then
        // be added as the footer.
        mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.pre_book_select_item, listView, false);
        mFooterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked again on click because the book count can change while the
                // dialog is open.
                if (BookManager.getBookCount() >= BookManager.getMaxNum()){
                    ToastUtil.toast(null, getString(R.string.text_max_book, BookManager.getMaxNum()));
                    return;
                }
                StatUtil.onEvent(null,"EVENT_CLICK_JOURNAL_BOOK_CREATE");
                CreateNewBookActivity.open(getContext());
            }
        });
        listView.addFooterView(mFooterView);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id){
                    case R.id.mImageClose:
                        dismiss();
                        break;
                    case R.id.text_comfirm:
                        // mBook starts as the project's own book, so it is null here only if that
                        // lookup found nothing.
                        if (mBook != null){
                            move(mBook.getBookId());
                        }else {
                            ToastUtil.toastDebug(null,"请选择手帐本");
                        }

                        break;
                }
            }
        };

        mImageClose.setOnClickListener(clickListener);

        mTextComfirm.setOnClickListener(clickListener);
        // Starts disabled because the preselected book is the one the event is already in.
        mTextComfirm.setEnabled(false);

        mSelecBookAdapter = new SelecBookAdapter(getContext(),mProjectModel);
        listView.setAdapter(mSelecBookAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mBook = mSelecBookAdapter.getItem(position);
                mSelecBookAdapter.setSelected(mBook);
                int bookId = mProjectModel.getBookId();
                // Picking the event's current book disables confirm again, so confirm is live only
                // for a real move.
                if (mBook.getBookId() == bookId){
                    mTextComfirm.setEnabled(false);
                }else {
                    mTextComfirm.setEnabled(true);
                }

            }
        });

        // Registered here and unregistered in onDestroyView, so onBookUpdate only runs while
        // mFooterView and mTextComfirm exist.
        BookManager.registerBookUpdate(this);

        if (BookManager.getBookCount() >= BookManager.getMaxNum()){
            mFooterView.setVisibility(View.GONE);
        }else{
            mFooterView.setVisibility(View.VISIBLE);
        }



    }

    private void move(final int bookId) {
        mProgressDialog.show();
        // Cancels a still-running earlier request so that only the latest move reports back.
        if (mSubscribe != null && !mSubscribe.isUnsubscribed()){
            mSubscribe.unsubscribe();
        }
        mSubscribe = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Map<String, Object> param = new HashMap<>();
                param.put("book_id", bookId);
                HttpClient client = Api.getHttpClient();
                // The event id fills the %s in the path, and the target book id goes in the body
                // as book_id.
                HttpClient.HttpResponse response = client.sendData("put", ApiUrl.buildUrlWithVersion(null, "api/event/%s/move", mProjectModel.getEventId()), param, null);

                if (response.isSuccessful()) {
                    ResultModel object = response.getObject(ResultModel.class, null);
                    if (object == null){
                        subscriber.onError(new RuntimeException("移动失败"));
                    } else if (object.getCode() == 200){
                        // The local project changes only after the server has accepted the move,
                        // then it is saved and announced so open book lists refresh.
                        mProjectModel.setBookId(bookId);
                        Api.getProjectService().save(mProjectModel);
                        BookManager.notifyBookesUpdated(mBook);
                        subscriber.onNext(true);
                    }else {
                        subscriber.onError(new RuntimeException(object.getMessage()));
                    }
                } else {
                    subscriber.onError(new RuntimeException("移动失败"));
                }
                // Completes on every path, so after a successful onNext, onCompleted clears
                // mSubscribe and hides the progress dialog.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        mSubscribe = null;
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // onCompleted is not delivered after an error
                        mSubscribe = null;
                        mProgressDialog.dismiss();
                        String message = e.getMessage();
                        ToastUtil.toast(null, message != null ? message : "移动失败");
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        FragmentActivity activity = getActivity();
                        // getActivity is null once the fragment is detached; the result is then
                        // dropped with no toast or dismissal.
                        if (activity != null && aBoolean) {
                            ToastUtil.toast(null, "移动成功");
                            // The state-loss variant is used because the result can arrive after
                            // the activity has saved its state.
                            dismissAllowingStateLoss();

                            // The host activity type sets the source label of the stat event;
                            // other hosts send no event.
                            if (activity instanceof PreviewActivity){
                                StatUtil.onEvent(null,"EVENT_CLICK_JOURNAL_MOVE_SUCCESS","source","from_preview");
                            } else if (activity instanceof ShareActivity){
                                StatUtil.onEvent(null,"EVENT_CLICK_JOURNAL_MOVE_SUCCESS","source","from_editor");
                            } else if (activity instanceof MyNewEventActivity){
                                StatUtil.onEvent(null,"EVENT_CLICK_JOURNAL_MOVE_SUCCESS","source","from_event_list");
                            }
                            // A host implementing MoveEventFragmentHost is told of the move; for
                            // other hosts the dialog just closes.
                            if (getContext() instanceof MoveEventFragmentHost){
                                ((MoveEventFragmentHost) getContext()).onMoveSuccess();
                            }


                        }
                    }
                });
    }

    @Subscribe
    public void onBookUpdate(BookUpdateEvent event){
        // Events that arrive before the adapter is built are ignored.
        if (mSelecBookAdapter != null){
            mSelecBookAdapter.refresh();

            if (BookManager.getBookCount() >= BookManager.getMaxNum()){
                mFooterView.setVisibility(View.GONE);
            }else {
                mFooterView.setVisibility(View.VISIBLE);
            }

            // Action 1 with a target selects that book and reapplies the same confirm rule as a
            // list tap.
            if (event.action == 1 && event.target != null){
                mSelecBookAdapter.setSelected(event.target);
                mBook = event.target;
                int bookId = mProjectModel.getBookId();
                if (mBook.getBookId() == bookId){
                    mTextComfirm.setEnabled(false);
                }else {
                    mTextComfirm.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BookManager.unregisterBookUpdate(this);
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new CenterCardDialog(getContext());
    }

    /**
     * Implemented by the hosting context to hear about a successful move; onNext checks for it
     * through getContext.
     */
    public interface MoveEventFragmentHost{
        void onMoveSuccess();
    }
}
