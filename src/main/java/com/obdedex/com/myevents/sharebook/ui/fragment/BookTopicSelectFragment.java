/*
 * Shows a centered, full-width dialog that fetches share-book topics, lets the user pick one, and
 * turns that pick into a new shared Book. Once the view exists, initViews wires up the grid and
 * creates the loading dialog. loadTopics then starts a ShareBookTopicLoader, whose result comes
 * back through onTopicsLoaded or onLoadError. TopicAdapter holds the selection, and onItemClick
 * keeps it to one topic. The confirm button either hands the book to the school-info screen or
 * runs CreateBookTask. A single loading dialog serves both requests, and each request sets its own
 * cancel listener on it.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.dialog.LoadingDialog;
import com.obdedex.com.common.dialog.MessageDialog;
import com.obdedex.com.common.fragment.BaseDialogFragment;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.api.request.ApiRequest;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoadOptions;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.myevents.data.remote.ShareBookTopicLoader;
import com.obdedex.com.data.BookManager;
import com.obdedex.com.api.AccountManager;
import com.obdedex.com.myevents.task.CreateBookTask;

import java.util.List;

/**
 * 选择书籍模板
 */
public class BookTopicSelectFragment extends BaseDialogFragment implements View.OnClickListener, ApiRequest.Callback<List<ShareBookTopic>>, AdapterView.OnItemClickListener {

    /**
     * Created in initViews and reused for both the topic load and book creation; whichever request
     * ran last owns its cancel listener.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so the loading dialog's cancel listener and onDestroyView can stop a load in progress;
     * onDestroyView sets it back to null after cancelling.
     */
    private ShareBookTopicLoader topicLoader;

    private View rootView;
    /**
     * Hidden until topics arrive, so the user never sees an empty grid or a confirm button with
     * nothing to confirm.
     */
    private LinearLayout topicLayout;
    // =========== 话题 =======================
    private GridView topicGrid;
    /**
     * Holds both the topic list and the current selection that onClick reads.
     */
    private TopicAdapter topicAdapter;

    /**
     * Attaches an empty arguments Bundle; this class reads no values from it.
     */
    public static BookTopicSelectFragment newInstance() {
        BookTopicSelectFragment fragment = new BookTopicSelectFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * 加载话题
     */
    private void loadTopics() {
        // Registered before show so that cancelling the loading dialog aborts the loader; the null
        // check covers a cancel after onDestroyView has cleared the field.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (topicLoader != null) {
                    topicLoader.cancel();
                }
            }
        });
        loadingDialog.show();
        // A fresh loader is made on each call, and the fragment itself is the callback, so results
        // arrive in onTopicsLoaded or onLoadError.
        topicLoader = new ShareBookTopicLoader();
        topicLoader.execute(this);
    }

    private void initViews() {
        topicLayout = rootView.findViewById(R.id.ll_topic_layout);
        topicLayout.setVisibility(View.GONE);

        // 话题
        topicGrid = rootView.findViewById(R.id.gv_topic_item);
        topicAdapter = new TopicAdapter(getContext());
        topicGrid.setAdapter(topicAdapter);
        topicGrid.setOnItemClickListener(this);
        rootView.findViewById(R.id.tv_topic_confirm).setOnClickListener(this);

        // Must exist before loadTopics runs, which is why onViewCreated calls initViews first.
        loadingDialog = new LoadingDialog(getContext());
    }

    @Override
    public void onTopicsLoaded(List<ShareBookTopic> topics) {
        // Returns early once the fragment is detached, because its views and dialog may already be
        // gone.
        if (getContext() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A null list counts as failure and closes the dialog. An empty list instead shows the
        // layout with nothing selected, so confirm then does nothing.
        if (topics == null) {
            // 获取话题失败
            getDialog().dismiss();
        } else {
            // 展示话题
            topicAdapter.setItems(topics);
            if (topics.size() > 0) {
                // Preselects the first topic so confirm works without a tap; for three topics, the
                // first one is marked and shows its check icon.
                topicAdapter.selectItem(topics.get(0));
            }
            topicLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_topic_confirm) {
            // Stops confirm when nothing is selected, which happens with an empty topic list.
            if (topicAdapter.getSelectedItems().isEmpty()) {
                return;
            }
            ShareBookTopic topic = topicAdapter.getSelectedItems().get(0);
            // Builds a new book for the current user and fills its title, privacy, share tag and
            // cover from the chosen topic's defaults.
            Book book = BookManager.newBook(AccountManager.getInstance().getUid(), true);
            book.setTitle(topic.getDefaultTitle());
            book.setSharePrivacy(topic.getDefaultPrivacy());
            book.setShareTag(topic.getId());
            book.setCoverId(topic.getBookCoverId());

            // Topic id 1 does not create the book here: the book goes to BookSchoolInfoActivity
            // and this dialog closes at once. Every other id goes straight to createBook.
            if (topic.getId() == 1) {
                // 填写学校信息
                BookSchoolInfoActivity.startForCreate(getActivity(), book);
                dismiss();
            } else {
                createBook(book);
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the fragment's theme and requests centered gravity; the width is set later, in
        // onStart.
        Dialog dialog = new Dialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_topic_select, container, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops any pending topic load when the view goes away and drops the reference.
        super.onDestroyView();
        if (topicLoader != null) {
            topicLoader.cancel();
            topicLoader = null;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips positions outside the adapter, such as position 3 when there are
        // three topics. Clearing first leaves exactly one selected topic, so the get(0) in onClick
        // returns the tapped one.
        if (position >= 0 && position < topicAdapter.getCount()) {
            topicAdapter.clearSelection();
            topicAdapter.selectItem(topicAdapter.getItem(position));
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            // Makes the dialog window full width, with its height wrapping the content, once the
            // dialog's window is available at start.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: loadTopics uses the loading dialog and adapter that initViews creates.
        initViews();
        loadTopics();
    }

    /**
     * ------------------------------------------------------------------
     * 话题选择适配器
     * ------------------------------------------------------------------
     */
    private class TopicAdapter extends BaseListAdapter<ShareBookTopic> {

        /**
         * Shared by every row, so all topic icons load with the same settings.
         */
        private ImageLoadOptions.DisplayOptions imageOptions = new ImageLoadOptions.DisplayOptions();

        public TopicAdapter(Context context) {
            super(context);
            imageOptions.placeholderResId = -1;
            // Icons are requested at 70dp square, converted to pixels for the device density.
            imageOptions.width = imageOptions.height = DensityUtil.dp2px(70f);
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TopicViewHolder holder = null;
            // New rows are inflated and their views cached in a holder; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_share_book_topic, parent, false);
                holder = new TopicViewHolder();
                holder.coverImage = convertView.findViewById(R.id.iv_topic_image);
                holder.selectedIcon = convertView.findViewById(R.id.iv_topic_select);
                holder.titleText = convertView.findViewById(R.id.tv_topic_title);
                ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
                convertView.setTag(holder);

            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            ShareBookTopic topic = getItem(position);
            holder.titleText.setText(topic.getTag_name());
            // The check icon reflects the adapter's selection at the moment the row is bound.
            holder.selectedIcon.setVisibility(isSelected(topic) ? View.VISIBLE : View.GONE);

            // 图片
            ImageLoader.with(getContext()).display(topic.getIcon(), holder.coverImage, imageOptions);

            return convertView;
        }

        class TopicViewHolder {
            ImageView coverImage;
            ImageView selectedIcon;
            TextView titleText;
        }

    }

    /**
     * Unlike a null topic list, a failed request closes the dialog with dismissAllowingStateLoss,
     * which does not fail if the host has already saved its state; any other exception is only
     * printed.
     */
    @Override
    public void onLoadError(int errorCode, String errorMessage) {
        if (getContext() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        try {
            dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建图书
     */
    private void createBook(Book book) {
        // Final so the cancel listener below can reach it.
        final CreateBookTask task = new CreateBookTask(book);
        task.execute(new ApiRequest.Callback<Book>() {
            @Override
            public void onTopicsLoaded(Book book) {
                // Skips all work once the fragment is detached, since getContext and getActivity
                // would be unavailable.
                if (getContext() == null) {
                    return;
                }
                loadingDialog.dismiss();
                // A null book ends here quietly: the loading dialog is closed and the topic dialog
                // stays open.
                if (book == null) {
                    return;
                }
                // Registers the created book locally before offering to invite friends.
                BookManager.addBook(book);
                final MessageDialog messageDialog = new MessageDialog(getContext());
                // The owner activity is stored on the message dialog so the invite button can
                // still reach it after this fragment is dismissed a few steps later.
                messageDialog.setOwnerActivity(getActivity());
                messageDialog.setTitle(R.string.text_create_book_success);
                messageDialog.setMessage("马上邀请好友，一起记录美好瞬间");
                messageDialog.setPositiveButton("邀请好友", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InvateMemberActivity.start(messageDialog.getOwnerActivity(), book);
                    }
                }).setNegativeButton("稍后再说", null).show();
                // Closes the topic dialog while the message dialog stays on screen.
                dismiss();
            }

            @Override
            public void onLoadError(int errorCode, String errorMessage) {
                // On failure the topic dialog stays open so the user can try again, and the
                // server's message is shown as a toast.
                loadingDialog.dismiss();
                ToastUtil.show(getContext(), errorMessage);
            }
        });

        // Replaces the listener set in loadTopics, so cancelling now aborts book creation instead
        // of the topic load.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
        // Both callbacks dismiss this dialog when the task reports back.
        loadingDialog.show();
    }
}
