/*
 * Shows a centred, full-width dialog listing the books passed in through the arguments, and lets
 * the user pick one to sign up with. setupList fills ChooseShareBookAdapter, limited to one
 * selection, and onItemClick2 records the tapped position in selectedIndex. On confirm, the last
 * item in the list goes to BookSchoolInfoActivity.startSignUp, and any other item goes to
 * BookMemberRequest.signUpGraduate. On success, signUpGraduate's subscriber posts a SignUpEvent on
 * the default EventBus and closes the dialog. The Rx subscription is kept in a field so the
 * loading dialog's cancel and onDestroyView can unsubscribe.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.sharebook.model.SignUpEvent;
import com.obdedex.com.myevents.sharebook.request.BookMemberRequest;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.adapter.ChooseShareBookAdapter;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手帐本报名
 */
public class ChooseShareBookFragment extends FullScreenDialogFragment implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener<Book> {
    public static final String BOOKS_KEY = "books";
    private static final String TAG = "ChooseShareBookFragment";
    private View rootView;
    private RecyclerView bookList;
    private ChooseShareBookAdapter bookAdapter;
    private ProgressDialog loadingDialog;
    private Subscription subscription;
    /**
     * Stays -1 until an item is tapped; onClick compares it with the last data index.
     */
    private int selectedIndex = -1;

    /**
     * The books travel as a parcelable list in the arguments, so they are read back from the
     * bundle rather than held in a field.
     */
    public static ChooseShareBookFragment newInstance(ArrayList<Book> books) {
        ChooseShareBookFragment fragment = new ChooseShareBookFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(BOOKS_KEY, books);
        fragment.setArguments(bundle);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme());

        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
        }

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_choose_share_book, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupList();
    }

    private void initViews() {
        bookList = (RecyclerView) rootView.findViewById(R.id.rv_book_list);

        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.tv_confirm).setOnClickListener(this);

        loadingDialog = new ProgressDialog(getContext());
    }

    private void setupList() {
        // A missing list closes the dialog at once; an empty list still shows an empty dialog.
        ArrayList<Book> books = getArguments().getParcelableArrayList(BOOKS_KEY);
        if (books == null) {
            dismiss();
            return;
        }
        bookAdapter = new ChooseShareBookAdapter(getContext());
        bookAdapter.setData(books);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        bookList.setLayoutManager(layoutManager);
        bookList.setAdapter(bookAdapter);

        bookAdapter.setOnItemClickListener(this);
        // Caps the adapter at one selection, matching the single book that onClick reads.
        bookAdapter.setMaxSelect(1);
    }

    @Override
    public void onItemClick2(Book item, int pos) {
        // Tapping the selected book again does nothing, so a choice can't be undone and
        // selectedIndex keeps its value.
        if (bookAdapter.isSelected(item)) {
            return;
        }
        selectedIndex = pos;
        // Clearing before selecting swaps the choice instead of hitting the one-item cap.
        bookAdapter.clearSelected();
        bookAdapter.selectItem(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                List<Book> books = bookAdapter.getSelectedItems();
                if (books == null || books.size() <= 0) {
                    ToastUtil.show(null, "请选择手帐本");
                    return;
                }
                Book book = books.get(0);

                // Only the last position takes the school-info path. With four books,
                // selectedIndex 3 opens startSignUp, while indexes 0 to 2 call signUp directly.
                if (selectedIndex == bookAdapter.getDataCount() - 1) {
                    BookSchoolInfoActivity.startSignUp(getActivity(), book);
                    dismiss();
                } else {
                    signUp(book);
                }

                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void signUp(final Book book) {
        subscription = BookMemberRequest.signUpGraduate(book.getBookId())
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // Runs when subscribe is called from onClick, so the spinner appears
                        // before any result. Its cancel listener unsubscribes the request.
                        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (subscription != null && !subscription.isUnsubscribed()) {
                                    subscription.unsubscribe();
                                }
                            }
                        });
                        loadingDialog.show();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // Only hides the spinner; closing the dialog is left to onNext.
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        Logger.d(TAG, "报名失败", e);
                        // RuntimeException messages are shown to the user as they are, and other
                        // errors get a generic message.
                        if (e instanceof RuntimeException) {
                            ToastUtil.show(null, e.getMessage());
                        } else {
                            ToastUtil.show(null, "报名失败");
                        }
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Other screens learn of the sign-up through the event carrying the chosen
                        // book; the dialog closes afterwards.
                        EventBus.getDefault().post(new SignUpEvent(book));
                        dismiss();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes before the view is torn down, so no callback dismisses loadingDialog or
        // this fragment afterwards.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
