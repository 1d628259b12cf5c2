/*
 * A FrameLayout card that lays out and shows one book cover and opens the book when tapped. Sizes
 * and positions come from a CoverConfig: setConfig registers refreshRunnable with the config, so
 * each notify re-runs initCover, which copies the config's rects into child layout params. setBook
 * fills the title, event count, owner-only controls and member thumbnails. The cover bitmap and
 * the project count load on one shared background thread through RxJava and reach the views on the
 * main thread. Taps go through a login check before reaching OnBookOpenListener, and listener
 * registration follows window attach and detach.
 */
package com.obdedex.com.book.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.cover.BookCoverImageMaker;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.myevents.sharebook.model.ShareBook;
import com.obdedex.com.myevents.sharebook.ui.BookMemberActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * 负责书本封面的布局、绘制，并响应点击事件以打开书本<br>
 * 布局参数由CoverConfig提供
 */

public class CoverView extends FrameLayout implements View.OnClickListener {

    protected  static final String TAG = "CoverView";
    /**
     * All instances share this single thread, so cover bitmaps and project counts load one at a
     * time, in order of request.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public interface OnBookOpenListener {
        /**
         * 点击打开书本
         */
        void onBookOpen(View view,String projectUUID);
    }

    private TextView nicknameView;

    private TextView eventNumView;

    private TextView msgCountView;

    private ImageView coverImage;

    private View loadingView;

    private View coverSettingView;

    private View settingButton;

    private CoverView lastCover;

    private CoverConfig coverConfig;

    private OnBookOpenListener bookOpenListener;

    private View defaultIconView;

    private ViewGroup shareFlagLayout;

    private TextView privacyText;

    private ViewGroup membersLayout;

    private int bookHeight;

    private Book book;

    private boolean hideShareBtn;

    private Subscription imageSubscription;


    public CoverView(@NonNull Context context) {
        this(context,null);
    }

    public CoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {

        inflate(getContext(), R.layout.view_cover, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        msgCountView = (TextView) findViewById(R.id.share_book_msg_count);
        msgCountView.setVisibility(View.GONE);
        loadingView = findViewById(R.id.pb_book_event_loading);

        coverSettingView = findViewById(R.id.cover_setting);
        coverSettingView.setOnClickListener(this);

        settingButton = findViewById(R.id.book_setting);
        settingButton.setOnClickListener(this);

        nicknameView = (TextView) findViewById(R.id.text_user_name);
        eventNumView = (TextView) findViewById(R.id.text_event_number);
        defaultIconView = findViewById(R.id.icon_default);
        privacyText = (TextView) findViewById(R.id.text_event_privicy);
        shareFlagLayout = (ViewGroup) findViewById(R.id.icon_share_book_flag);
        shareFlagLayout.setVisibility(View.GONE);

        membersLayout = (ViewGroup) findViewById(R.id.book_members_layout);
        membersLayout.setOnClickListener(memberClickListener);

        coverImage = (ImageView) findViewById(R.id.cover_bg);

        ViewUtils.setupTextView(nicknameView);
        ViewUtils.setupTextView(eventNumView);
        ViewUtils.setupTextView(privacyText);
        // Stays hidden until initCover runs or a cover image arrives.
        setVisibility(View.INVISIBLE);
    }

    /**
     * 在内容发生变化需要刷新时调用
     */
    public void refresh() {
        initCover();
    }

    /**
     * Moves the listener from the old config to the new one, so only the current config refreshes
     * this view. A null config only unregisters, and initCover then returns early.
     */
    public void setConfig(CoverConfig coverConfig) {
        if (this.coverConfig != null) {
            this.coverConfig.removeListener(refreshRunnable);
        }
        this.coverConfig = coverConfig;
        if (this.coverConfig != null) {
            this.coverConfig.addListener(refreshRunnable);
        }
        initCover();
    }

    /**
     * Kept as one final instance so that addListener and removeListener get the same object.
     */
    private  final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            initCover();
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the drawable and cancelling the pending load keeps a late result from being
        // shown on a detached view.
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
        }
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
        detachConfig();
        if (coverConfig != null) {
            coverConfig.removeListener(refreshRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Registers again on reattach, pairing with the removal on detach.
        super.onAttachedToWindow();
        if (coverConfig != null) {
            coverConfig.addListener(refreshRunnable);
        }
    }

    /**
     * Returns early without a config. Otherwise it sizes the card, the cover image, the text
     * block, buttons, icons and member thumbs from the config's rects, then shows the card and
     * requests layout.
     */
    public void initCover() {
        if (coverConfig == null) {
            return;
        }
        View contentLayout = findViewById(R.id.view_cover_content_layout);


        Log.i(TAG, "initCover:mConfig.scale=" + coverConfig.getScale() + ", width=" + coverConfig.pageRect.getWidth());
        lastCover = this;

        bookHeight = coverConfig.pageRect.getHeight();
        // Before the card is added to a parent its layout params can be null; then only the child
        // params are updated.
        if (getLayoutParams() != null) {
            getLayoutParams().width = coverConfig.pageRect.getWidth();
            getLayoutParams().height = bookHeight;
        }
        ViewGroup.MarginLayoutParams params = (MarginLayoutParams) coverImage.getLayoutParams();
        params.width = coverConfig.pageRect.getWidth();
        params.height = coverConfig.pageRect.getHeight();
        params.topMargin = coverConfig.pageRect.getTop();
        params.leftMargin = coverConfig.pageRect.getLeft();


        // The image is loaded only when the page has a nonzero width; a later refresh with a sized
        // rect loads it.
        if (coverConfig.pageRect.getWidth() != 0) {
            loadCoverImage();
        }


        // Config font sizes are in pixels, hence COMPLEX_UNIT_PX.
        nicknameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverConfig.subtitleRect.getFontSize());
        nicknameView.setMaxWidth(coverConfig.subtitleRect.getWidth());
        eventNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverConfig.titleRect.getFontSize());

        nicknameView.requestLayout();
        eventNumView.requestLayout();

        ViewGroup.MarginLayoutParams params1= (MarginLayoutParams) contentLayout.getLayoutParams();
        params1.width = coverConfig.dateRect.getWidth();
        params1.height = coverConfig.dateRect.getHeight();
        params1.topMargin = coverConfig.dateRect.getTop();
        params1.leftMargin = coverConfig.dateRect.getLeft();

        View bottomItemsLayout = findViewById(R.id.bottom_items_layout);
        params = (MarginLayoutParams) bottomItemsLayout.getLayoutParams();
        // Example: margin 12.7 is cut to 12 and scale 2 adds 20, giving a right margin of 32.
        params.rightMargin = (int) ((int) coverConfig.margin + coverConfig.getScale() * 10);
        params.topMargin = coverConfig.avatarRect.getTop();

        params = (MarginLayoutParams) settingButton.getLayoutParams();
        params.width = coverConfig.avatarRect.getWidth();
        params.height = coverConfig.avatarRect.getHeight();


        params = (MarginLayoutParams) coverSettingView.getLayoutParams();
        params.width = coverConfig.coverButtonRect.getWidth();
        params.height = coverConfig.coverButtonRect.getHeight();

        params = (MarginLayoutParams) loadingView.getLayoutParams();
        params.width = coverConfig.pageIndicatorRect.getWidth();
        params.height = coverConfig.pageIndicatorRect.getHeight();

        params = (MarginLayoutParams) defaultIconView.getLayoutParams();
        params.width = coverConfig.iconRect.getWidth();
        params.height = coverConfig.iconRect.getHeight();
        params.leftMargin = coverConfig.iconRect.getLeft();

        params = (MarginLayoutParams) shareFlagLayout.getChildAt(0).getLayoutParams();
        params.width = coverConfig.iconRect.getWidth();
        params.height = coverConfig.iconRect.getHeight();

        // Each call replaces the previous listener. A tap on the card itself passes a null project
        // UUID.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showLoginDialog returns non-null the tap stops here. The runnable passed
                // does nothing.
                if (LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
                    @Override
                    public void run() {
                    }
                }) != null) {
                    return;
                }
                if (bookOpenListener != null) {
                    bookOpenListener.onBookOpen(v, null);
                }
            }
        });


        onCoverLaidOut();

        // Rounds the scale to the nearest whole pixel: scale 2.6 gives 3.1, then 3.
        int padding = (int) (coverConfig.getScale() + 0.5f);
        for (int i = 0; i < membersLayout.getChildCount(); i++) {
            View child = membersLayout.getChildAt(i);
            params = (MarginLayoutParams) child.getLayoutParams();
            int width = coverConfig.closeRect.getWidth();
            params.width = width;
            params.height = coverConfig.closeRect.getHeight();
            // Thumbs get a negative right margin of a third of their width so they overlap: width
            // 60 gives -20.
            if ("thumb".equals(child.getContentDescription())) {
                params.rightMargin = -width / 3;
            }
            child.setPadding(padding, padding, padding, padding);
        }

        setVisibility(View.VISIBLE);

        // Children need a layout pass for the changed params to apply.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).requestLayout();
        }

        requestLayout();
    }

    private void loadCoverImage() {
        if (book == null) {
            return;
        }

        // Cancels an earlier load so an older book's image cannot land after the newer one.
        if (imageSubscription != null) {
            imageSubscription.unsubscribe();
        }
        imageSubscription = Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                if (getContext() == null) {
                    return;
                }
                BookCoverImageMaker  maker = BookCoverImageMaker.getInstance(getContext());
                // 没有封面时先显示默认封面
                if (!maker.hasCover(book)) {
                    subscriber.onNext(new BitmapDrawable(getResources(), maker.getDefaultCover()));
                }
                try {
                    Bitmap coverBitmap = maker.getCoverBitmap(book);
                    subscriber.onNext(new BitmapDrawable(getResources(),coverBitmap));
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    subscriber.onError(throwable);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.from(EXECUTOR))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Drawable>() {
                    @Override
                    public void call(Drawable bitmap) {
                        if (getContext() == null) {
                            return;
                        }
                        onImageLoaded(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Load failures are only reported; a default cover already sent stays on
                        // screen.
                        CrashReport.postCatchedException(throwable);
                    }
                });
    }

    /**
     * 书本封面图片加载完成后回调，设置后才显示封面<br/>
     * 如果为空只记录日志
     */
    public void onImageLoaded(Drawable drawable) {
        // A null drawable is only logged, and the card keeps its current image and visibility.
        if (drawable == null) {
            Logger.log(TAG, "onImageLoaded bitmap null");
            return;
        }
        coverImage.setImageDrawable(drawable);
        setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(final View v) {
        if (LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
            }
        }) != null) {
            return;
        }
        if (bookOpenListener != null) {
            // The setting views pass their tag as the project UUID, where the card tap passes
            // null.
            bookOpenListener.onBookOpen(v, (String) v.getTag());
        }
    }

    public void setNickname(String nickname) {
        if (nicknameView != null) {
            nicknameView.setText(nickname);
        }
    }

    public void setEventNumber(long number) {
        if (eventNumView != null) {
            // The English locale keeps the digits in ASCII whatever the device locale is.
            eventNumView.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.text_cover_event_num), String.valueOf(number)));
        }
    }

    public void setOnBookOpenListener(OnBookOpenListener l) {
        this.bookOpenListener = l;
    }

    public int getBookHeight() {
        return bookHeight;
    }

    /**
     * 注册配置变化的监听
     */
    public void attachConfig() {
        if (coverConfig != null) {
            coverConfig.addListener(refreshRunnable);
        }
    }

    /**
     * 移除配置变化的监听
     */
    public void detachConfig() {
        if (coverConfig != null) {
            coverConfig.removeListener(refreshRunnable);
        }
    }

    /**
     * 在Layout完后调用
     */
    public void onCoverLaidOut() {

    }


    private void refreshMembers() {
        updateMemberThumbs();
    }

    /**
     * A null book is ignored and the previous content stays.
     */
    public void setBook(Book book) {
        if (book == null) {
            return;
        }
        DensityUtil.startTiming();

        this.book = book;
        // The setting button is shown only to the owner. For a plain book the owner is its uid;
        // for a shared book it is the ShareBook owner id, and a plain Book is wrapped to read it.
        int apiUserId = ApiManager.getUserSession().getUserId();

        if (!this.book.isShare()) {
            if (this.book.getUid() != apiUserId) {
                settingButton.setVisibility(View.GONE);
            } else {
                settingButton.setVisibility(View.VISIBLE);
            }
            msgCountView.setVisibility(View.GONE);
            membersLayout.setVisibility(View.GONE);
        } else {
            membersLayout.setVisibility(View.VISIBLE);
            ShareBook shareBook = book instanceof ShareBook ? (ShareBook) book : new ShareBook(book);

            if (shareBook.getOwnId() != apiUserId) {
                settingButton.setVisibility(View.GONE);
            } else {
                settingButton.setVisibility(View.VISIBLE);
            }

            int msgCount = shareBook.getMsgCount();
            // The badge shows only to the owner and only when there are messages. Counts over 99
            // read "99+": 150 shows "99+", 42 shows "42".
            msgCountView.setVisibility(msgCount > 0 && shareBook.getOwnId() == apiUserId ? View.VISIBLE : View.GONE);
            msgCountView.setText(msgCount >99 ? "99+" : String.valueOf(msgCount));
        }

        // Overrides the owner checks above, so setHideShareBtn must be called before setBook to
        // apply.
        if (hideShareBtn) {
            settingButton.setVisibility(View.GONE);
            coverSettingView.setVisibility(View.GONE);
        }

        updateEventNumber();

        setNickname(this.book.getTitle());
        defaultIconView.setVisibility(this.book.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
        shareFlagLayout.setVisibility(this.book.isShare() ?  View.VISIBLE : View.GONE);
        // This load needs only the book, so it runs even before the config has sized the page.
        loadCoverImage();
        privacyText.setText(BookManager.getPrivacyText(this.book));
        if (this.book.isShare()) {
            membersLayout.setVisibility(View.VISIBLE);
            refreshMembers();
        } else {
            membersLayout.setVisibility(View.GONE);
        }
        DensityUtil.endTiming("CoverView: setBook");
    }

    /**
     * The owner gets a fresh project count from BookManager on the background thread, falling back
     * to the stored event count on error. Others see the stored count directly.
     */
    public void updateEventNumber() {
        if (book == null) {
            return;
        }
        if (book.getUid() != ApiManager.getUserSession().getUserId()) {
            setEventNumber(book.getEventNum());
        } else {
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    int count = BookManager.countBookProjects(book);
                    subscriber.onNext(count);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.from(EXECUTOR)).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable throwable) {
                    setEventNumber(book.getEventNum());
                }

                @Override
                public void onNext(Integer integer) {
                    setEventNumber(integer);
                }
            });
        }
    }

    public void setLockVisible(boolean isVisible) {
    }

    public void setProgressVisible(boolean isVisible) {
    }

    /**
     * The first five children of membersLayout show member thumbs and child 5 is the "more"
     * button, so the layout must hold at least six ImageView children.
     */
    public void updateMemberThumbs() {
        if (book == null) {
            return;
        }

        String[] thumbs = book.getMemberThumbs();
        // With no thumbs every child is hidden, including the "more" button.
        if (thumbs == null || thumbs.length == 0) {
            for (int i=0;i<membersLayout.getChildCount();i++) {
                membersLayout.getChildAt(i).setVisibility(GONE);
            }
            return;
        }

        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.cornerRadius = -1;
        for (int i=0;i<5;i++) {
            ImageView imageView = (ImageView) membersLayout.getChildAt(i);
            // Example: three thumbs show children 0 to 2 and hide 3 and 4.
            if (i < thumbs.length) {
                String member = thumbs[i];
                ImageLoaderFactory.get(getContext()).display(member, imageView, options);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(GONE);
            }
        }

        // 更多按钮
        ImageView more = (ImageView) membersLayout.getChildAt(5);
        // INVISIBLE keeps the button's space, so the row does not shift when it appears.
        if (book.getMemberCount() <= 5) {
            more.setVisibility(INVISIBLE);
        } else {
            more.setVisibility(VISIBLE);
        }

    }

    public void setHideShareBtn (boolean hide) {
        // Read only in setBook, so it takes effect on the next setBook call.
        this.hideShareBtn = hide;
    }

    private final View.OnClickListener memberClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Book b =  book;

            // Only a ShareBook instance can open member management; a plain Book is ignored even
            // when isShare is true.
            if (b == null || !(b instanceof ShareBook)) {
                return;
            }
            // 只有书本的创建者可以管理成员
            if (((ShareBook) b).getOwnId() != ApiManager.getUserSession().getUserId()) {
                return;
            }
            BookMemberActivity.start(getContext(), b);
        }
    };
}
