/*
 * A full-screen dialog fragment that lets the user pick a locally stored book to print. It carries
 * the PrintGoods given to newInstance through its arguments to PrinterPreviewActivity. When local
 * projects exist, onViewCreated fills a list from SelectPrintBookAdapter, tracks the chosen book
 * and subscribes to a page-count update whose emissions refresh the list; onDestroyView cancels
 * that subscription. With no local projects, an empty-state view replaces the list and the confirm
 * button opens the template centre instead.
 */
package com.obdedex.com.print.preview.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.BookChooseDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.preview.adapter.SelectPrintBookAdapter;
import com.obdedex.com.print.preview.page.PrintBookUtil;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;

public class SelectBookDialogFragment extends FullScreenDialogFragment {

    @BindView(R.id.text_comfirm)
    TextView mTextComfirm;
    @BindView(R.id.layout_list)
    ViewGroup mLayoutContent;
    @BindView(R.id.listView)
    ListView listView = null;

    private ProgressDialog callback;
    private Book selectedBook;
    private SelectPrintBookAdapter adapter;
    private View rootView;
    /**
     * Set when no local projects were found; it switches the confirm button to open the template
     * centre.
     */
    private boolean noBooks;

    /**
     * openPreview reads the goods back under the key goods, so the two keys must match.
     */
    public static SelectBookDialogFragment newInstance(PrintGoods goods) {
        Bundle args = new Bundle();
        args.putParcelable("goods", goods);
        SelectBookDialogFragment fragment = new SelectBookDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_choose_book, container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // unsubscribe runs on any subscription left from an earlier view, before loadSubscription is
        // replaced below.
        if (this.loadSubscription != null) {
            this.loadSubscription.unsubscribe();
        }
        ImageView closeView = (ImageView) view.findViewById(R.id.mImageClose);
        mTextComfirm.setText(R.string.text_ok);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mImageClose:
                        dismiss();
                        break;
                    case R.id.text_comfirm:
                        // With no books, confirm opens the template centre and dismisses, and
                        // never reaches the selection check below.
                        if (noBooks) {
                            TemplateCenterActivity.startPaging(getContext(), "print_select_book");
                            dismiss();
                            break;
                        }
                        // A book must be selected to go on; otherwise a toast asks for one and the
                        // dialog stays open.
                        if (selectedBook != null) {
                            openPreview(selectedBook);
                            dismiss();
                        } else {
                            ToastUtil.show(null, "请选择手帐本");
                        }
                }
            }
        };
        closeView.setOnClickListener(listener);
        mTextComfirm.setOnClickListener(listener);
        mTextComfirm.setEnabled(true);

        // Only a positive local project count builds the list; zero takes the empty-state branch.
        if (ApiManager.getLocalService().countLocalProjects() > 0L) {
            adapter = new SelectPrintBookAdapter(getContext());
            // Starts from the adapter's reported selection, which may be null; confirm then shows
            // the toast until an item is tapped.
            selectedBook = adapter.getSelectedBook();
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Keeps the fragment's selection and the adapter's selection in step.
                    selectedBook = adapter.getBook(position);
                    adapter.setSelectedBook(selectedBook);
                }
            });
            List<Book> books = adapter.getBooks();
            if (books != null) {
                // Results are delivered on the main thread, and each emission redraws the list;
                // errors are ignored, so the list keeps the counts it had.
                loadSubscription = PrintBookUtil.updatePageCounts(books).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onNext(Object o) {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        } else {
            noBooks = true;
            mTextComfirm.setText("马上创作手帐");
            listView.setVisibility(View.GONE);
            // The empty-state layout is inflated straight into mLayoutContent, next to the hidden
            // list.
            View emptyView = View.inflate(getContext(), R.layout.view_book_empty, mLayoutContent);
            TextView textView = (TextView) emptyView.findViewById(R.id.text);
            textView.setText("你还没有可打印的手帐本喔~\n马上创作手帐，将回忆打印成书");
            textView.setLineSpacing(0, 2F);
        }
    }

    private void openPreview(Book book) {
        // Reads the goods stored by newInstance; a fragment created without them passes null goods
        // on.
        PrintGoods goods = getArguments().getParcelable("goods");
        PrinterPreviewActivity.start(getContext(), book, goods);
    }


    private Subscription subscription;
    private Subscription loadSubscription;

    @Override
    public void onDestroyView() {
        // Stops page-count callbacks from touching the adapter after the view is gone.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Supplies BookChooseDialog as the window that hosts this fragment's view.
        return new BookChooseDialog(getContext());
    }
}
