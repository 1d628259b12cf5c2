/*
 * Shows one event book's cover: a background image, the book title in the name slot, an event
 * count, a privacy label and two buttons. A CoverConfig supplies every size and margin; initCover
 * copies them into the children's layout params and re-runs whenever the config reports a change.
 * The change hook is added in setConfig and on attach, and removed on detach. setBook fills in the
 * texts and visibilities, then starts the image load and the event count query on a shared worker
 * thread, and their results are applied on the main thread. Clicks on the cover or its buttons
 * reach OnBookOpenListener only after the login check returns null.
 */
package com.obdedex.com.myevents.cover;

import android.animation.AnimatorSet;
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
import com.obdedex.com.api.Api;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.myevents.mgr.EventFeatureManager;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.ViewUtil;
import com.obdedex.com.util.log.Lg;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 活动封面
 */

public class CoverView extends FrameLayout implements View.OnClickListener{
    protected static final String TAG = "CoverView";

    /**
     * Static, so all CoverView instances share this one worker thread, and image loads and count
     * queries from every cover run one at a time in the order they were submitted.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private TextView mUserNameView;
    private TextView mEventNumberView;
    private TextView mPrivicyView;

    private OnBookOpenListener mOnBookOpenListener;
    private CoverConfig mConfig;
    /**
     * Holds the running image load so that a new load, or detaching from the window, can
     * unsubscribe it before its result arrives.
     */
    private Subscription mLoadImageSubscribe;

    /**
     * Taken from the config's book height in initCover, and 0 until a config has been applied.
     */
    private int mBookHeight;
    private Book mBook;
    private Map<String,View> mBookTabs;
    private List<EventFeatureManager.BookTabModel> mVisibleList;
    private long mEventNumber;
    private String mNickname;
    private AnimatorSet mAnimatorSet;

    private View mIconDefault;

    private View mSettingBtn;
    private View mProgressBar;

    private View mBookShareBtn;

    /**
     * Becomes true when the load fails as well as when it succeeds, so it marks the load as
     * finished rather than as successful.
     */
    private boolean mBookImageLoaded; // 封面图加载完成标志

    private CoverView mCoverLayout;
    private ImageView mBookImageView;


    /**
     * Kept as one object so that the same Runnable passed to addChangeAction can later be given to
     * removeChangeAction.
     */
    private final Runnable mConfigChangeAction = new Runnable() {
        @Override
        public void run() {
            initCover();
        }
    };


    public CoverView(@NonNull Context context) {
        this(context, null);
    }

    public CoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        // The children are inflated into this view in the constructor. The framework calls
        // onFinishInflate, which looks them up, only when this view itself is inflated from XML.
        inflate(getContext(), R.layout.view_cover, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mProgressBar = findViewById(R.id.pb_book_event_loading);
        mBookShareBtn = findViewById(R.id.cover_setting);
        // Both buttons use this class's onClick, which passes the button's tag on as the tagId.
        mBookShareBtn.setOnClickListener(this);

        mSettingBtn = findViewById(R.id.book_setting);
        mSettingBtn.setOnClickListener(this);

        mUserNameView = (TextView)findViewById(R.id.text_user_name);
        mEventNumberView = (TextView)findViewById(R.id.text_event_number);

        mIconDefault = findViewById(R.id.icon_default);

        mPrivicyView = (TextView)findViewById(R.id.text_event_privicy);

        TypefaceUtil.setTypeface(mUserNameView);
        TypefaceUtil.setTypeface(mEventNumberView);
        TypefaceUtil.setTypeface(mPrivicyView);

        // The cover stays hidden until initCover applies a config or an image is delivered to
        // onImageLoaded.
        setVisibility(INVISIBLE);
    }

    public void toggleTabs() {

    }


	public void loadConfig() {
		initCover();
	}

    /**
     * The old config is detached first so that it stops triggering this view. A null config
     * registers nothing, and initCover then does nothing.
     */
    public void setConfig(CoverConfig mConfig) {
        if (this.mConfig != null) {
            this.mConfig.removeChangeAction(mConfigChangeAction);
        }
        this.mConfig = mConfig;
        if (this.mConfig != null) {
            this.mConfig.addChangeAction(mConfigChangeAction);
        }
        initCover();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels any image load still in flight. Reattaching does not restart it; only initCover
        // or setBook start a new one.
        if (mLoadImageSubscribe != null) {
            mLoadImageSubscribe.unsubscribe();
        }
        onPause();
        if (this.mConfig != null) {
            this.mConfig.removeChangeAction(mConfigChangeAction);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the hook again after a detach removed it.
        if (this.mConfig != null) {
            this.mConfig.addChangeAction(mConfigChangeAction);
        }
    }

    /**
     * Layout params are changed in place and only take effect through the requestLayout calls at
     * the end. The method does nothing when there is no config.
     */
    public void initCover() {
        if (mConfig != null) {
            View coverContent = findViewById(R.id.view_cover_content_layout);
            Log.i(TAG, "initCover:mConfig.scale="+ mConfig.getScale()+ ", width="+ mConfig.book.getWidth());
            mCoverLayout = this;
            mBookHeight = mConfig.book.getHeight();
            // Layout params are null before this view is added to a parent, and in that case the
            // cover's own size is left alone.
            if (getLayoutParams() != null) {
                getLayoutParams().width = mConfig.book.getWidth();
                getLayoutParams().height = mBookHeight;
            }

            // book
            mBookImageView = (ImageView) findViewById(R.id.cover_bg);
            // The cast needs a parent whose layout params are margin params; FrameLayout's are.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mBookImageView.getLayoutParams();
            params.width = mConfig.book.getWidth();
            params.height = mConfig.book.getHeight();
            params.topMargin = mConfig.book.getTop();
            params.leftMargin = mConfig.book.getLeft();
            int width = mConfig.book.getWidth();
            // loadBookImage also returns at once when no book has been set yet; setBook starts its
            // own load.
            if (width != 0) {
                // 只有已经设置了width，设置大小才有意义
                loadBookImage();
            }

            // userNameView
            this.mUserNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mConfig.userName.getFontSize());
            this.mUserNameView.setMaxWidth(mConfig.userName.getWidth());

            // eventNumberView
            this.mEventNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mConfig.countNumber.getFontSize());

            this.mUserNameView.requestLayout();
            this.mEventNumberView.requestLayout();

            // coverContent
            ViewGroup.MarginLayoutParams paramsContent = (ViewGroup.MarginLayoutParams) coverContent.getLayoutParams();
            paramsContent.width = mConfig.content.getWidth();
            paramsContent.height = mConfig.content.getHeight();
            paramsContent.topMargin = mConfig.content.getTop();
            paramsContent.leftMargin = mConfig.content.getLeft();

            // bottomLayout，此处只是修改了margin,没有修改大小
            View bottomLayout = findViewById(R.id.bottom_items_layout);
            ViewGroup.MarginLayoutParams paramsBottom = (ViewGroup.MarginLayoutParams) bottomLayout.getLayoutParams();
            // The float shadow length is truncated by the int cast; for example, 12.7 becomes a 12
            // px margin.
            paramsBottom.rightMargin = (int) mConfig.shadowLength;
            paramsBottom.topMargin = mConfig.setting.getTop();

            // settingBtn
            ViewGroup.MarginLayoutParams paramsSetting = (ViewGroup.MarginLayoutParams) this.mSettingBtn.getLayoutParams();
            paramsSetting.width = mConfig.setting.getWidth();
            paramsSetting.height = mConfig.setting.getHeight();

            // sharedBtn
            ViewGroup.MarginLayoutParams paramsShare = (ViewGroup.MarginLayoutParams) this.mBookShareBtn.getLayoutParams();
            paramsShare.width = mConfig.btnCover.getWidth();
            paramsShare.height = mConfig.btnCover.getHeight();

            // progressBar
            ViewGroup.MarginLayoutParams paramsProgress = (ViewGroup.MarginLayoutParams) mProgressBar.getLayoutParams();
            paramsProgress.width = mConfig.key.getWidth();
            paramsProgress.height = mConfig.key.getHeight();

            // default icon
            ViewGroup.MarginLayoutParams paramsIcon = (ViewGroup.MarginLayoutParams) mIconDefault.getLayoutParams();
            paramsIcon.width = mConfig.defaultIcon.getWidth();
            paramsIcon.height = mConfig.defaultIcon.getHeight();
            paramsIcon.leftMargin = mConfig.defaultIcon.getLeft();

            // Each initCover call replaces this listener. A click on the cover itself passes a
            // null tagId, unlike the buttons.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getContext must be an Activity, or the cast throws ClassCastException. The
                    // book opens only when checkLogin returns null; the Runnable given to it does
                    // nothing.
                    LoginDialog loginDialog = LoginDialog.checkLogin((Activity)getContext(), new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                    if (loginDialog == null && CoverView.this.mOnBookOpenListener != null) {
                        CoverView.this.mOnBookOpenListener.onBookOpen(v, null);
                    }
                }
            });
            toggleTabs();

            // The cover becomes visible even if the image has not loaded yet.
            setVisibility(View.VISIBLE);
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).requestLayout();
            }
            requestLayout();
        }
    }


    /**
     * Cancels the previous load and starts a new one on EXECUTOR. Each drawable it emits is
     * applied on the main thread through onImageLoaded.
     */
    private void loadBookImage() {
        if (mBook == null) {
            return;
        }
        mBookImageLoaded = false;
        if (mLoadImageSubscribe != null) {
            mLoadImageSubscribe.unsubscribe();
        }
        mLoadImageSubscribe = Observable.create(new Observable.OnSubscribe<Drawable>() {
            @Override
            public void call(Subscriber<? super Drawable> subscriber) {
                // Without a context nothing is emitted and the stream never ends.
                if (getContext() != null) {
                    BookCoverImageMaker imageMaker = BookCoverImageMaker.getInstance(getContext());
                    // When no made image exists for the book, a default image is emitted first, so
                    // the subscriber can receive two drawables for one load.
                    if (!imageMaker.exists(mBook)) {
                        subscriber.onNext(new BitmapDrawable(imageMaker.makeDefault()));
                    }
                    try {
                        Bitmap b = imageMaker.load(mBook);
                        // The drawable is built from the drawable now shown and the newly loaded
                        // bitmap.
                        subscriber.onNext(ViewUtil.makeFadeDrawable(mBookImageView.getDrawable(), b));
                    } catch (Exception e) {
                        e.printStackTrace();
                        subscriber.onError(e);
                    }
                    subscriber.onCompleted();
                }
            }
        })
                .subscribeOn(Schedulers.from(EXECUTOR))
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
                        // A failure leaves the current image in place and only marks the load as
                        // finished.
                        mBookImageLoaded = true;
                    }
                });
    }





    /**
     * A null drawable is logged and ignored, and the loaded flag keeps its current value.
     */
    public void onImageLoaded(Drawable bitmap) {
        if (bitmap == null) {
            Lg.i(TAG, "onImageLoaded bitmap null");
            return;
        }
        mBookImageView.setImageDrawable(bitmap);

        mBookImageLoaded = true;
        setVisibility(VISIBLE);
    }


    @Override
    public void onClick(View v) {
        LoginDialog loginDialog = LoginDialog.checkLogin((Activity)getContext(), new Runnable() {
            @Override
            public void run() {

            }
        });
        if (loginDialog == null && mOnBookOpenListener != null) {
            mOnBookOpenListener.onBookOpen(v, (String)v.getTag());
        }
    }

    public void setNickname(String nickname) {
        // The field is set even when the view is missing, which happens if onFinishInflate has not
        // run.
        this.mNickname = nickname;
        if (this.mUserNameView != null) {
            this.mUserNameView.setText(nickname);
        }
    }

    public void setEventNumber(long eventNumber) {
        this.mEventNumber = eventNumber;
        if (this.mEventNumberView != null) {
            // The count is passed as a string, and Locale.ENGLISH fixes the locale used by
            // String.format.
            this.mEventNumberView.setText(String.format(Locale.ENGLISH, getContext().getString(R.string.text_cover_event_num), String.valueOf(eventNumber)));
        }
    }


    public void setOnBookOpenListener(OnBookOpenListener onBookOpenListener) {
        mOnBookOpenListener = onBookOpenListener;
    }

    /**
     * Returns 0 until initCover has run with a config.
     */
    public int getBookHeight() {
        return mBookHeight;
    }

    public void setLockVisible(boolean b) {

    }


    public void onResume() {
    }

    public void onPause() {
    }

    public void setProgressVisible(boolean b) {
    }



    /**
     * tagId is the clicked button's tag, or null when the whole cover was clicked.
     */
    public interface OnBookOpenListener {
        void onBookOpen(View v, String tagId);
    }

    /**
     * A null book is ignored and the current book stays. The setting button is hidden for books
     * owned by another user and shown for the user's own book.
     */
    public void setBook(Book book) {
        if (book != null) {
            this.mBook = book;
            // A book owned by another user shows the count stored on the book; the user's own book
            // counts its projects locally in refreshEventNumber.
            if (mBook.getUid() != Api.getUserService().getUid()) {
                mSettingBtn.setVisibility(GONE);
            } else {
                mSettingBtn.setVisibility(VISIBLE);
            }
            refreshEventNumber();
            setNickname(mBook.getTitle());
            // The default icon is shown only when getIsDefault returns exactly 1.
            mIconDefault.setVisibility(mBook.getIsDefault() == 1 ? View.VISIBLE : View.GONE);
            // Unlike initCover, this starts the load whatever the configured width is.
            loadBookImage();
            int privicy = book.getPrivacy();
            // Only -1 changes visibility. Values 0 to 2 set the text without making the label
            // visible again, and any other value leaves the label as it was.
            switch (privicy) {
                case -1:
                    mPrivicyView.setVisibility(GONE);
                    break;
                case 0:
                    mPrivicyView.setText(R.string.text_trend_private);
                    break;
                case 1:
                    mPrivicyView.setText(R.string.text_trend_protected);
                    break;
                case 2:
                    mPrivicyView.setText(R.string.text_trend_public);
                    break;
            }
        }
    }

    /**
     * Does nothing without a book. Another user's book shows getEventNum directly; for the user's
     * own book the count is computed on EXECUTOR.
     */
    public void refreshEventNumber() {
        if (mBook == null) {
            return;
        }
        if (mBook.getUid() != Api.getUserService().getUid()) {
            setEventNumber(mBook.getEventNum());
        } else {
            Observable.create(new Observable.OnSubscribe<Integer>() {
                @Override
                public void call(Subscriber<? super Integer> subscriber) {
                    // Runs on the worker thread; the result is applied in onNext on the main
                    // thread.
                    int n = BookManager.getBookProjectCount(mBook);
                    subscriber.onNext(n);
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.from(EXECUTOR))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Integer>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // If the local count fails, the count stored on the book is shown
                            // instead.
                            setEventNumber(mBook.getEventNum());
                        }

                        @Override
                        public void onNext(Integer integer) {
                            setEventNumber(integer);
                        }
                    });
        }
    }
}
