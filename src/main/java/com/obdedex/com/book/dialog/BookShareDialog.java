/*
 * Shows a bottom-card dialog that shares one book. The constructor fills a ShareContent with the
 * book's cover, title and share URL, plus a text picked by two tests: a shared (co-created) book
 * gets an invitation, and any other book names its author, using the first-person word when the
 * book's uid matches the signed-in user. ProjectShareHelper, built on the dialog's container
 * layout, draws the share targets. A custom click listener adjusts or replaces the action for some
 * buttons, and a share listener logs each outcome; on success it may show a rating prompt and
 * records a success event.
 */
package com.obdedex.com.book.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.dialog.BottomCardDialog;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.share.helper.ProjectShareHelper;
import com.obdedex.com.share.helper.ShareUtil;
import com.obdedex.com.util.StatUtil;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import rx.Subscriber;

public class BookShareDialog extends BottomCardDialog {

    Subscriber subscriber;
    Book book;
    Context context;

    public BookShareDialog(Context context, final Book book) {
        super(context);

        this.context = context;
        this.book = book;

        setContentView(R.layout.dialog_share);

        ShareUtil.ShareContent shareContent = new ShareUtil.ShareContent();
        shareContent.imagePath = book.getCover();
        shareContent.title = book.getTitle();
        String nickname;
        // Comparing with the session uid picks the self-reference: a book whose uid equals the
        // current user's gives the text with "我" instead of the author's nickname.
        if(book.getUid() == ApiManager.getUserSession().getUid()){
            nickname = "我";
        }else {
            nickname = book.getNickname();
        }
        if(this.book.isShare()){
            shareContent.text = "我们都在「Inkleaf」共同创作手帐书，就差你了！";
        }else {
            shareContent.text = "给你看看"+nickname+"在Inkleaf写的一本手帐书吧";
        }
        shareContent.linkUrl = book.getShareUrl();

        // The context must be an Activity, since it is cast for the helper; any other Context
        // throws ClassCastException here.
        final ProjectShareHelper shareHelper = new ProjectShareHelper((Activity) context, shareContent, findViewById(R.id.containerLayout), book.isShare());


        // 隐藏不需要的
        shareHelper.hideView(R.id.btnSharePic);
        shareHelper.hideView(R.id.btnReport);
        shareHelper.hideView(R.id.btnShareTrend);
        shareHelper.hideView(R.id.tv_share_to_my_space);
        shareHelper.hideView(R.id.layout_moveEvent);

        // Copied into a final local so the anonymous click listener can read it.
        final String finalNickname = nickname;
        shareHelper.setCustomClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Sina gets its own text with an @mention and the title in book-title marks.
                    // It is set on the content returned by getShareInfo before share(id) below
                    // runs.
                    case R.id.btnShareSina:
                        ShareUtil.ShareContent shareContent = shareHelper.getShareInfo();
                        if(book.isShare()){
                            shareContent.text = String.format("我们都在@Inkleaf 共同创作手帐书《%s》，就差你了！", book.getTitle());
                        }else {
                            shareContent.text = String.format("给你看看%s在 @Inkleaf 写的一本手帐书《%s》吧", finalNickname, book.getTitle());
                        }

                        break;
                    case R.id.btnShareLink:
                        shareHelper.copyLink();
                        dismiss();
                        break;
                    // Builds a plain-text system share intent from the title and cover and starts
                    // it with the dialog's context.
                    case R.id.btnShareMore:
                        Intent shareIntent = ShareUtil.createShareIntent(book.getTitle(), book.getCover());
                        shareIntent.setType("text/plain");
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(shareIntent);
                        dismiss();
                        break;
                }
                // break only leaves the switch, so share(id) and dismiss() run after every button,
                // including the link and more buttons handled above.
                shareHelper.share(v.getId());
                dismiss();
            }
        });


        shareHelper.setShareListener(new UMShareListener() { //统一的分享或授权的回调
            @Override
            public void onStart(SHARE_MEDIA media) {
                Log.i("Share", "share onStart");
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                Log.i("Share", "share onResult :" + media.toString());
                ScoreAlertHelper.showIfNeeded(getContext());
                int uid = ApiManager.getUserSession().getUid();
                // The source tag separates shares of the user's own book from shares of other
                // users' books.
                if(book.getUid() == uid){
                    StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_SHARE_SUCCESS", "source", "from_myjournal");
                }else {
                    StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_BOOK_SHARE_SUCCESS", "source", "from_others");
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable t) {
                Log.i("Share", "share onError :" + media.toString());
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                Log.i("Share", "share onCancel :" + media.toString());

            }
        });
    }
}
