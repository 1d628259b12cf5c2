/*
 * Shows one cover-sized "create a book" page inside the cover pager and handles taps on it. The
 * parent passes in a shared CoverConfig through setCoverConfig and a Book through setBook. The
 * config's listener list drives updateCoverLayout whenever its geometry changes, and setBook
 * switches the icon and label to the shared variant. A tap first requires a login. It then checks
 * the per-kind book cap from BookManager, and either opens the topic dialog for a shared book or
 * launches the create-book activity for a normal one.
 */
package com.obdedex.com.myevents.cover;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.home.HomeActivity;
import com.obdedex.com.myevents.CreateNewBookActivity;
import com.obdedex.com.myevents.sharebook.ui.fragment.BookTopicDialogFragment;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;

import java.util.Locale;

public class CreateBookFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Filled by CreateBookFragment_ViewBinding from the inflated layout and nulled again by its
     * unbind. mView is the tappable cover background whose size and corners updateCoverLayout
     * sets.
     */
    @BindView(R.id.bg_content)
    View mView;
    @BindView(R.id.create_book_icon)
    ImageView mIconView;
    @BindView(R.id.create_book_text)
    TextView mTextView;

    /**
     * Source of page and cover geometry; while it is null, layout updates are skipped. The
     * fragment keeps layoutUpdater registered on whichever config it currently holds.
     */
    private CoverConfig coverConfig;
    private Book book;
    /**
     * Kept so that a later tap dismisses the previous topic dialog before showing a new one,
     * leaving at most one shown from here.
     */
    private BookTopicDialogFragment topicDialog;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_create_book_page, container, false);
    }

    @Override
    protected void initView() {
        // The page is sized before the click and icon are wired. refreshShareIcon needs mView
        // non-null, so a book set before the view existed gets its shared look only at this point.
        updateCoverLayout(mView);
        mView.setOnClickListener(this);
        refreshShareIcon();
    }

    private void updateCoverLayout(View view) {
        if (view == null || coverConfig == null) {
            return;
        }

        CoverConfig.CoverRect coverRect = coverConfig.coverRect;
        // Half the horizontal slack between page and cover becomes the top margin, so the gap
        // above matches each side gap; for example, page width 1000 and cover width 800 give a
        // margin of 100.
        int topTextMargin = (coverConfig.pageRect.getWidth() - coverRect.getWidth()) / 2;

        // Expects MarginLayoutParams from the parent and a GradientDrawable background; any other
        // layout makes these casts throw ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = topTextMargin;
        params.width = coverRect.getWidth();
        params.height = coverRect.getHeight();

        GradientDrawable shape = (GradientDrawable) view.getBackground();
        float radi = BookCoverImageMaker.getInstance(getContext()).getCornerRadius() / 2.0f;
        // GradientDrawable takes eight values, an x and a y radius for each of the four corners,
        // so every corner gets half the cover maker's radius.
        shape.setCornerRadii(new float[]{radi, radi, radi, radi, radi, radi, radi, radi});

        // The layout params were changed in place, so a new layout pass has to be requested for
        // them to apply.
        view.requestLayout();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (coverConfig != null) {
            // Paired with the removal in onDestroyView, so config changes reach this fragment only
            // while it has a view.
            coverConfig.addListener(layoutUpdater);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (coverConfig != null) {
            coverConfig.removeListener(layoutUpdater);
        }
    }

    /**
     * Re-runs the sizing against the current mView; updateCoverLayout returns at once if mView is
     * null.
     */
    private final Runnable layoutUpdater = new Runnable() {
        @Override
        public void run() {
            updateCoverLayout(mView);
        }
    };

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bg_content) {
            // Without a session the tap only opens the login dialog with an empty callback, so the
            // user has to tap again after signing in.
            if (!ApiManager.getUserSession().isLogin()) {
                LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return;
            }

            if (book.isShare()) {
                // Shared and normal books have separate caps. Reaching the cap shows a toast with
                // the limit and stops there.
                if(BookManager.countShareBooks()>=BookManager.getMaxShareBookNum()){
                    ToastUtil.showToast(null,String.format(Locale.getDefault(),"目前最多创建%d本共享手帐本喔",BookManager.getMaxShareBookNum()));
                    return;
                }
                StatUtil.trackEvent(getContext(), "EVENT_CLICK_CREATE_SHAREBOOK");
                if(topicDialog != null) {
                    topicDialog.dismissAllowingStateLoss();
                }
                topicDialog = BookTopicDialogFragment.newInstance();
                // The tag "topic_select" names the dialog in the activity's fragment manager.
                topicDialog.show(getActivity().getSupportFragmentManager(),"topic_select");

            } else {
                if(BookManager.countBooks()>=BookManager.getMaxBookNum()){
                    ToastUtil.showToast(null,String.format(Locale.getDefault(),"目前最多创建%d本手帐本喔",BookManager.getMaxBookNum()));
                }else {
                    // Home offers to invite friends to the book this result brings back.
                    CreateNewBookActivity.launchShareForResult(getActivity(), false, HomeActivity.REQUEST_CREATE_BOOK);
                    // The event is tracked only on the branch where the launch is requested, not
                    // when the cap is hit.
                    StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_CREATE");
                }

            }
        }
    }


    /**
     * Moves layoutUpdater from the old config to the new one, so only the current config can
     * trigger a relayout; passing null just detaches it.
     */
    public void setCoverConfig(CoverConfig coverConfig) {
        if (this.coverConfig != null) {
            this.coverConfig.removeListener(layoutUpdater);
        }
        this.coverConfig = coverConfig;
        if (this.coverConfig != null) {
            this.coverConfig.addListener(layoutUpdater);
        }
    }

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
        // Refreshes the icon at once when the view exists; otherwise the check inside skips it and
        // initView applies it later.
        refreshShareIcon();
    }


    private void refreshShareIcon() {
        // Only switches to the shared icon and label; nothing here switches back, so the normal
        // look comes from the layout.
        if (book != null && book.isShare() && mView != null) {
            mIconView.setImageResource(R.drawable.ic_share_book_create_icon);
            mTextView.setText(R.string.text_book_create_share);
        }
    }
}
