/*
 * Shows an invitation to join a shared book: the inviter's avatar, name and message, the book
 * cover, and an accept button. init creates a BookInvitePresenter, passes it the inviter uid and
 * book id from the launch intent, and the presenter fills the screen through the InviteView
 * callbacks below. Taps on the cover and the accept button go back to the presenter, and its join
 * result updates the button. onDestroy detaches the presenter before the activity is torn down.
 */
package com.obdedex.com.myevents.sharebook.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.book.view.CoverView;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.myevents.sharebook.presenter.BookInvitePresenter;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;

public class AcceptInvitationActivity extends ButterKnifeActivity implements BookInvitePresenter.InviteView {
    /**
     * start writes both extra keys and init reads them back, so an intent built elsewhere must use
     * the same keys.
     */
    private static final String EXTRA_BOOK_ID = "book_id";
    public static final String EXTRA_UID = "uid";

    private ProgressDialog loadingDialog;
    private BookInvitePresenter presenter;

    @BindView(R.id.iv_invite_avatar)
    ImageView mInviteAvatar;
    @BindView(R.id.tv_invite_name)
    TextView mInviteName;
    @BindView(R.id.tv_invite_content)
    TextView mInviteContent;
    @BindView(R.id.cover_view)
    CoverView mCoverView;
    @BindView(R.id.tv_accept)
    TextView mAccept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_invitation);
        init();
    }

    private void init() {
        // The dialog is created before loadInvite runs, because the setOnCancelListener and
        // hideLoading callbacks use it.
        loadingDialog = new ProgressDialog(this);

        presenter = new BookInvitePresenter(this, this);

        Intent i = getIntent();
        // A missing extra reads as -1 for either id, and that value is passed to loadInvite
        // unchanged.
        int uid = i.getIntExtra(EXTRA_UID, -1);
        int bookId = i.getIntExtra(EXTRA_BOOK_ID, -1);
        presenter.loadInvite(uid, bookId);

        mCoverView.setOnBookOpenListener(new CoverView.OnBookOpenListener() {
            @Override
            public void onBookOpen(View v, String type) {
                // A null type means the cover itself was opened, "share" asks for the book info,
                // and any other type is ignored.
                if (null == type) {
                    presenter.openBook();
                } else if ("share".equals(type)) {
                    presenter.showBookInfo();
                }
            }
        });
        // The share button is hidden because this screen only offers opening the book and
        // accepting the invite.
        mCoverView.setHideShareBtn(true);
    }

    @Override
    public void showInviterThumb(String url, ImageLoader.LoadOptions options) {
        ImageLoaderFactory.get(this).display(url, mInviteAvatar, options);
    }

    @Override
    public void showInviterName(String name) {
        mInviteName.setText(name);
    }

    @Override
    public void showMessage(String message) {
        mInviteContent.setText(message);
    }

    @Override
    public void showBook(Book book) {
        mCoverView.setBook(book);
    }

    @Override
    public void showCover(CoverConfig coverConfig) {
        mCoverView.setConfig(coverConfig);
    }

    /**
     * The presenter sets both the label and whether the button stays tappable, so a finished join
     * can disable further taps.
     */
    @Override
    public void showJoinResult(String message, boolean enable) {
        mAccept.setText(message);
        mAccept.setEnabled(enable);
    }

    /**
     * This shows the loading dialog as well as installing the cancel listener, so each call starts
     * a cancellable loading phase that hideLoading ends.
     */
    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        loadingDialog.show();
        loadingDialog.setOnCancelListener(listener);
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Back simply finishes the activity; accept calls joinBook, whose outcome comes back through
     * showJoinResult.
     */
    @OnClick({R.id.iv_remove_back, R.id.tv_accept})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_remove_back:
                finish();
                break;
            case R.id.tv_accept:
                presenter.joinBook();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        presenter.detach();
        super.onDestroy();
    }

    /**
     * For example, start(appContext, 12, 34) puts uid 12 and book id 34 in the intent and adds the
     * new-task flag because the context is not an Activity.
     */
    public static void start(Context context, int uid, int bookId) {
        Intent i = new Intent(context, AcceptInvitationActivity.class);
        i.putExtra(EXTRA_UID, uid);
        i.putExtra(EXTRA_BOOK_ID, bookId);
        // A push tap starts it from the application context, which needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }
}
