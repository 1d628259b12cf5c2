/*
 * Shows two entry images, one to start a new journal-style book and one to post a moment. A click
 * on the book image goes through showCreate, which opens the template center or, for a signed-out
 * user, shows a login dialog first. The moment image opens the trend post screen directly.
 */
package com.obdedex.com.ui;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdedex.com.R;
import com.obdedex.com.api.Api;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.share.MyProjectClickHandler;
import com.obdedex.com.store.ui.TemplateCenterActivity;
import com.obdedex.com.trend.view.activitys.TrendPostActivity;
import com.obdedex.com.util.ToastUtil;

public class TrendAndCreateFragment extends BaseFragment  implements View.OnClickListener {
    public static final String SOURCE_JOURNAL = "create_from_journal";
    private ImageView mImageBook;
    private ImageView mImageMoment;

    private MyProjectClickHandler mProjectClickHandler;


    @Override
    protected View newView(LayoutInflater mLayoutInflater, @Nullable ViewGroup container) {

        // Inflated with attachToRoot false, and the root is returned to the base fragment.
        View view = mLayoutInflater.inflate(R.layout.fragment_trend_create, container, false);

        return view;
    }

    @Override
    protected void init() {
        mImageBook = (ImageView)findViewById( R.id.image_book);
        mImageBook.setOnClickListener(this);
        mImageMoment = (ImageView)findViewById( R.id.image_moment);
        mImageMoment.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        // Both images use this fragment as their click listener and are told apart by view id.
        switch (v.getId()){
            case R.id.image_book:
                showCreate(true,SOURCE_JOURNAL);
                break;
            case R.id.image_moment:
                TrendPostActivity.open((Activity) getContext());
                break;
        }
    }

    /**
     * A signed-in user goes straight to the template center. With longPage true it passes the long
     * type and the default book; with false it passes only the source.
     */
    private void showCreate(final boolean longPage, final String from) {
        if (!Api.getUserService().isLogined()) {
            LoginDialog loginDialog = new LoginDialog(getContext());
            loginDialog.setOwnerActivity((Activity) getContext());
            loginDialog.showIfNeedLogin();
            ToastUtil.toast(getContext(), R.string.msg_login_please);
            // The completion listener is attached after showIfNeedLogin. A null token runs
            // showCreate again, which re-checks the login state, and a non-null token is shown as
            // a toast.
            loginDialog.setOnLoginCompleteListener(new LoginDialog.OnLoginCompleteListener() {
                @Override
                public void onLoginComplete(String token) {
                    if (token == null) {
                        showCreate(longPage, from);
                    } else {
                        ToastUtil.toast(null, token);
                    }
                }
            });
        } else {
            if (longPage) {
                TemplateCenterActivity.open(getContext(), from, "long", BookManager.getDefaultBook());
            } else {
                TemplateCenterActivity.open(getContext(), from);
            }
        }
    }
}
