/*
 * Shows a centred, full-width dialog that fetches share-book topics, lets the user pick one from a
 * grid, and creates a book from that topic. onViewCreated wires the views, then starts
 * ShareBookTopicRequest. Its callbacks fill TopicAdapter, preselect the first topic and reveal the
 * hidden topic layout, or close the dialog on null data or an error. Confirm builds a Book from
 * the selected topic's defaults: topic id 1 hands it to BookSchoolInfoActivity, and any other id
 * runs CreateBookMission and then offers an invite dialog. One loadingDialog serves both requests,
 * and each request installs its own cancel listener that cancels the request in flight.
 */
package com.obdedex.com.myevents.sharebook.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.adapter.BaseListAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.mission.CreateBookMission;
import com.obdedex.com.myevents.sharebook.model.ShareBookTopic;
import com.obdedex.com.myevents.sharebook.request.ShareBookTopicRequest;
import com.obdedex.com.myevents.sharebook.ui.BookSchoolInfoActivity;
import com.obdedex.com.myevents.sharebook.ui.InvateMemberActivity;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class BookTopicDialogFragment extends FullScreenDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BaseLoader.ResultCallback<List<ShareBookTopic>> {
    private View rootView;
    /**
     * Kept in a field so the loading dialog's cancel listener and onDestroyView can cancel the
     * topic fetch; onDestroyView also sets it to null.
     */
    private ShareBookTopicRequest topicLoader;
    private GridView topicGrid;
    /**
     * Reused for both the topic fetch and book creation, and each use replaces its cancel listener
     * before showing it.
     */
    private ProgressDialog loadingDialog;

    private TopicAdapter topicAdapter;

    /**
     * Hidden in initViews and shown only in onSuccess, so the grid and confirm button never appear
     * while topics are loading.
     */
    private LinearLayout topicLayout;

    public static BookTopicDialogFragment newInstance() {
        BookTopicDialogFragment fragment = new BookTopicDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built with the fragment's theme and centred; width and height are set later in onStart.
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
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (dialog != null && window != null) {
            // Done in onStart, after the dialog has its content, so the window spans the full
            // screen width and wraps its height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first because loadTopics uses loadingDialog and the callbacks use
        // topicAdapter and topicLayout.
        initViews();
        loadTopics();
    }

    private void initViews() {
        topicLayout = (LinearLayout) rootView.findViewById(R.id.ll_topic_layout);
        topicLayout.setVisibility(View.GONE);

        topicGrid = (GridView) rootView.findViewById(R.id.gv_topic_item);
        topicAdapter = new TopicAdapter(getContext());
        topicGrid.setAdapter(topicAdapter);
        topicGrid.setOnItemClickListener(this);

        rootView.findViewById(R.id.tv_topic_confirm).setOnClickListener(this);

        loadingDialog = new ProgressDialog(getContext());
    }

    private void loadTopics() {
        // The listener is installed before show, so backing out of the spinner cancels the pending
        // topic request.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (topicLoader != null) {
                    topicLoader.cancel();
                }
            }
        });
        loadingDialog.show();
        topicLoader = new ShareBookTopicRequest();
        topicLoader.load(this);
    }

    @Override
    public void onSuccess(List<ShareBookTopic> data) {
        // 防止异常
        if (getContext() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        // Null data closes the whole dialog. An empty list instead shows the layout with an empty
        // grid and no selection, and confirm then does nothing.
        if (data == null) {
            getDialog().dismiss();
            return;
        }

        topicAdapter.setItems(data);
        if (data.size() > 0) {
            // Preselects the first topic, so confirm works without a tap. With three topics, index
            // 0 is selected and getView shows its check icon.
            topicAdapter.select(data.get(0));
        }

        topicLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onError(int errCode, String errMsg) {
        // 防止异常
        if (getContext() == null) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        try {
            // Allows state loss because this callback can arrive after the activity has saved its
            // state; any exception is printed rather than thrown back into the loader.
            dismissAllowingStateLoss();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions outside the adapter's current items.
        if (position < 0 || position >= topicAdapter.getCount()) {
            return;
        }

        // Clearing before selecting keeps at most one topic selected, which onClick relies on when
        // it reads index 0.
        topicAdapter.clearSelection();
        topicAdapter.select(topicAdapter.getItem(position));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_topic_confirm) {
            // Reached only when nothing is selected, for example after an empty topic list.
            if (topicAdapter.getSelectedItems().isEmpty()) {
                return;
            }
            ShareBookTopic topic = topicAdapter.getSelectedItems().get(0);

            // The new book takes the topic's default title, privacy, cover and the topic id as its
            // share tag.
            Book book = BookManager.createBookOfType(ApiManager.getUserSession().getUserId(), true);
            book.setTitle(topic.getDefaultTitle());
            book.setSharePrivacy(topic.getDefaultPrivacy());
            book.setShareTag(topic.getId());
            book.setCoverId(topic.getBookCoverId());

            // 如果是学校系列的话，需要填写身份
            if (topic.getId() == 1) {
                BookSchoolInfoActivity.start(getActivity(), book);
                dismiss();
            } else {
                createBook(book);
            }
        }
    }

    private void createBook(Book book) {
        // Declared final so the cancel listener set below can cancel this same mission.
        final CreateBookMission mission = new CreateBookMission(book);
        mission.load(new BaseLoader.ResultCallback<Book>() {
            @Override
            public void onSuccess(final Book createdBook) {
                // Returns before touching the loading dialog if the fragment has already detached.
                if (getContext() == null) {
                    return;
                }
                loadingDialog.dismiss();
                // A null book hides the spinner but leaves this dialog open.
                if (createdBook == null) {
                    return;
                }
                // 创建成功
                // 邀请好友
                BookManager.setDefaultBook(createdBook);
                // The success dialog is owned by the activity, and the invite button uses
                // getOwnerActivity because this fragment is dismissed right after show.
                final CustomDialog dialog = new CustomDialog(getContext());
                dialog.setOwnerActivity(getActivity());
                dialog.setTitle(R.string.text_create_book_success);
                dialog.setMessage("马上邀请好友，一起记录美好瞬间");
                dialog.setNeutralButton("邀请好友", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        InvateMemberActivity.start(dialog.getOwnerActivity(), createdBook);
                    }
                }).setPositiveButton("稍后再说", null).show();
                dismiss();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                loadingDialog.dismiss();
                // On failure the topic dialog stays open with the error toast, so the user can
                // confirm again.
                ToastUtil.show(getContext(),errMsg);
            }
        });
        // Replaces the topic-loading cancel listener so that cancelling now stops the book mission
        // instead.
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mission.cancel();
            }
        });
        loadingDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a fetch still in flight when the view goes away.
        if (topicLoader != null) {
            topicLoader.cancel();
            topicLoader = null;
        }
    }

    /**
     * Grid adapter for topics; selection state is kept in BaseListAdapter and read through
     * isSelected.
     */
    private class TopicAdapter extends BaseListAdapter<ShareBookTopic> {

        /**
         * A single options object shared by every row, so each icon loads at the same size.
         */
        private ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        {
            options.cornerRadius = -1;

            // A 70dp square converted to pixels through DensityUtil.
            int size = DensityUtil.dp2px(70.0F);
            options.height = size;
            options.width = size;
        }

        public TopicAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder pattern: child lookups happen only when a row is first inflated, and
            // recycled rows reuse the holder stored in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_share_book_topic, parent, false);
                holder = new ViewHolder();
                holder.topicImage = (ImageView) convertView.findViewById(R.id.iv_topic_image);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.iv_topic_select);
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_topic_title);
                holder.topicImage.getLayoutParams();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ShareBookTopic topic = getItem(position);
            holder.titleText.setText(topic.getTag_name());
            // Set on every bind, so a recycled row never keeps another topic's check mark.
            holder.selectIcon.setVisibility(isSelected(topic) ? View.VISIBLE : View.GONE);

            ImageLoaderFactory.get(getContext()).display(topic.getIcon(), holder.topicImage, options);
            return convertView;
        }

        class ViewHolder {
            ImageView topicImage;
            ImageView selectIcon;
            TextView titleText;
        }
    }
}
