/*
 * Lets a logged-in user choose a cover for a Book passed in the launching intent: a large preview
 * sits above a paged grid of cover thumbnails, and the loading, selecting, unlocking and saving of
 * covers is delegated to a CoverChangePresenter that reports back through the CoverChangeView
 * callbacks. onCreate must compute cellSize before initViews builds the pager adapter, because the
 * adapter and adjustCoverLayout size every cell from it. A grid tap goes to the presenter, which
 * answers through showCover, showMessage or showSaveResult. loadingDialog covers only the fetching
 * of the cover list, while unlockDialog is shared by cover changes, unlock checks and saving. The
 * confirm button returns, finishes or saves depending on the source extra.
 */
package com.obdedex.com.myevents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.jaiky.imagespickers.adapter.CommonAdapter;
import com.jaiky.imagespickers.adapter.ViewHolder;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.AvatarPickerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.book.BookManager;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.adapter.BasePagerAdapter;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.myevents.bookedit.CoverChangePresenter;
import com.obdedex.com.myevents.cover.CoverConfig;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoaderFactory;

import java.util.List;

public class ChangeBookStyleActivity extends ButterKnifeActivity implements CoverChangePresenter.CoverChangeView {
    /**
     * Used both as the intent extra key and as the value compared against source in
     * onComfirmClicked.
     */
    private static final String FROM_CREATE_BOOK_KEY = "COMMING_FROM_CREATE_BOOK";
    @BindView(R.id.iv_cover_preview)
    ImageView mCoverPreview;

    @BindView(R.id.text_user_name)
    TextView mUserName;

    @BindView(R.id.text_event_number)
    TextView mEventCountView;

    @BindView(R.id.user_info_layout)
    View mContentLayout;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    @BindView(R.id.page_dot_indicator)
    ViewGroup mPageIndicator;

    @BindView(R.id.book_container)
    View mContainer;

    @BindView(R.id.book_cover_layout)
    View mBookCoverLayout;
    /**
     * Read from the container view's tag after setContentView; its listener re-runs
     * adjustCoverLayout whenever it notifies.
     */
    private CoverConfig coverLayout;
    private CoverPagesAdapter pagesAdapter;



    /**
     * Side length in pixels of one square grid cell; five cells share the screen width after six
     * 20dp gaps.
     */
    private int cellSize;

    /**
     * Shown only while the cover list is being fetched and dismissed in showCovers.
     */
    ProgressDialog loadingDialog;
    /**
     * Shared by cover changes, unlock checks, saving and the presenter's cancelable work, so any
     * of them can dismiss it.
     */
    ProgressDialog unlockDialog;

    private long unlockTime = 0;
    private boolean pendingRefresh = false;
    private CoverChangePresenter presenter;

    /**
     * Maps a tap to the ResourceData at that position on the current pager page, so the page index
     * and the grid position together identify the cover.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            int page = mViewPager.getCurrentItem();
            ResourceData data = pagesAdapter.getItemAt(page).get(position);
            // An item without id is the entry for picking a custom cover image
            if (TextUtils.isEmpty(data.getId())) {
                Intent imagesIntent = new Intent(ChangeBookStyleActivity.this, AvatarPickerActivity.class);
                startActivityForResult(imagesIntent, 1201);
                overridePendingTransition(com.obdedex.com.R.anim.slide_right_in, 0);
            } else {
                // A locked cover is never applied directly; it returns after starting an unlock
                // path.
                if (data.isLock()) {
                    // The huawei channel unlocks directly instead of asking for a rating
                    if ("huawei".equals(AppState.channel)) {
                        if (presenter != null) {
                            // Stores a time 10 seconds in the past before asking the presenter to
                            // try unlocking, so the check reads an unlock time that has already
                            // elapsed.
                            PrefsUtil.putLongPref(ChangeBookStyleActivity.this, "cover_unlock_time", System.currentTimeMillis() - 10000L);
                            presenter.tryUnlock();
                        }
                    } else {
                        showRateDialog();
                    }
                    return;
                }
                showLoading();
                // The listener is set again on every selection so that cancelling the dialog drops
                // the cover change that is still pending.
                unlockDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        presenter.cancelPendingCover();
                    }
                });
                // Flattens page and position into one index; for example, page 1, position 3 gives
                // 13.
                int cover = page * 10 + position;
                presenter.changeCover(data, cover);
            }
        }
    };
    private String source;
    private Book book;

    protected void showLoading() {
        unlockDialog.show();
    }

    /**
     * Updates the key that marks a cell as selected, then refreshes the grids of the pages the
     * ViewPager currently holds; pages created later read the new key when they are bound.
     */
    protected void refreshCovers(String coverId) {
        pagesAdapter.setSourceKey(coverId);
        pendingRefresh = true;
        for (int i = 0; i < mViewPager.getChildCount(); ++i) {
            View child = mViewPager.getChildAt(i);
            GridView gridView = (GridView) child.findViewById(R.id.gridView);
            if (gridView != null) {
                BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    public static void start(Context context, Book book) {
        Intent intent = new Intent(context, ChangeBookStyleActivity.class);
        intent.putExtra("book", book);
        context.startActivity(intent);
    }

    /**
     * Confirming starts the presenter's unlock countdown; onResume later calls tryUnlock when the
     * user comes back to this screen.
     */
    protected void showRateDialog() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setMessage("✨五星好评✨\n即可解锁全部精美手帐本封面噢！");
        dialog.setNeutralButton(getString(R.string.text_great_eval), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.startUnlockCountdown();
                StatUtil.trackEvent(null, "EVENT_CLICK_JOURNAL_COVER_COMMENT");
            }
        }).setPositiveButton(R.string.text_cancel, null);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a session or a book, the activity finishes before setContentView, so no views or
        // presenter exist afterwards.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            finish();
            return;
        }

        book = getIntent().getParcelableExtra("book");
        if (book == null) {
            finish();
            return;
        }
        // Example: at 3 px per dp, the gap is 60px and the margin is 360px, so a 1080px-wide
        // screen gives (1080 - 360) / 5 = 144px cells.
        int dp = DensityUtil.dpToPx(20.0F);
        int margin = dp * 6;
        cellSize = (getResources().getDisplayMetrics().widthPixels - margin) / 5;

        // onContentChanged runs from here and reads book, so book has to be set before this call.
        setContentView(R.layout.activity_change_book_style);
        coverLayout = (CoverConfig) mContainer.getTag();
        coverLayout.addListener(new Runnable() {
            @Override
            public void run() {
                adjustCoverLayout();
            }
        });

        loadingDialog = new ProgressDialog(this);
        unlockDialog = new ProgressDialog(this, R.style.dialog_transparent);
        source = getIntent().getStringExtra(FROM_CREATE_BOOK_KEY);
        initViews();
        requestCovers();
        StatUtil.trackEvent(null, "EVENT_ACTIVE_JOURNAL_COVER");
    }

    private void initViews() {

        // The presenter is created before the adapter and asked for the current preview right
        // away, so the preview can load while the list request is still running.
        presenter = new CoverChangePresenter(this, this, book);

        pagesAdapter = new CoverPagesAdapter(this, itemClickListener, cellSize);
        presenter.refreshCoverPreview();

        // The dots are rebuilt whenever the adapter's page data changes, which keeps their count
        // in step with the pages.
        pagesAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updatePageIndicator();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                updatePageIndicator();
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot whose index matches the selected page stays selected.
                for (int i = 0; i < mPageIndicator.getChildCount(); ++i) {
                    mPageIndicator.getChildAt(i).setSelected(i == position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the dot row from scratch; with zero or one page no dots are shown at all.
     */
    private void updatePageIndicator() {
        mPageIndicator.removeAllViews();

        int count = pagesAdapter.getCount();
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; ++i) {
            View.inflate(this, R.layout.view_page_cover_dot_indicator, mPageIndicator);
        }
        // Marks the dot of the page that is visible at the moment of the rebuild.
        mPageIndicator.getChildAt(mViewPager.getCurrentItem()).setSelected(true);
    }

    /**
     * Also serves as the retry action installed by showCovers when loading fails.
     */
    private void requestCovers() {
        loadingDialog.show();
        presenter.loadCovers();
    }

    public void onBackButtonClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the return after the rating dialog sent
        // the user away.
        if (presenter != null) {
            presenter.tryUnlock();
        }
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Mirrors the login check in onCreate, which returns early when there is no session and so
        // leaves book null.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        mUserName.setText(book.getTitle());
        String text = this.getString(R.string.text_cover_event_num, String.valueOf(BookManager.countBookProjects(book)));
        mEventCountView.setText(text);
        ViewUtils.applyTextStyle(mUserName);
        ViewUtils.applyTextStyle(mEventCountView);
    }

    /**
     * Sizes the pager for two rows of cells, for example 2 * 144 + paddings + 15dp, and copies the
     * preview size, the font sizes and the info block's offsets from coverLayout.
     */
    private void adjustCoverLayout() {
        if (mViewPager == null || mCoverPreview == null) {
            return;
        }
        mViewPager.getLayoutParams().height = 2 * cellSize + mViewPager.getPaddingTop() + mViewPager.getPaddingBottom() + DensityUtil.dpToPx(15.0F);
        ViewGroup.LayoutParams layoutParams = mCoverPreview.getLayoutParams();
        layoutParams.width = coverLayout.pageRect.getWidth();
        layoutParams.height = coverLayout.pageRect.getHeight();

        mUserName.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverLayout.subtitleRect.getFontSize());
        mUserName.setMaxWidth(coverLayout.subtitleRect.getWidth());
        mEventCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverLayout.titleRect.getFontSize());

        ViewGroup.MarginLayoutParams margin  = (ViewGroup.MarginLayoutParams) mContentLayout.getLayoutParams();
        margin.topMargin = coverLayout.dateRect.getTop();
        margin.leftMargin = coverLayout.dateRect.getLeft();
        mContentLayout.requestLayout();

        // Fades the cover area in over 200 ms on the first layout pass only; later calls just
        // resize it.
        if (mBookCoverLayout.getVisibility() != View.VISIBLE) {
            mBookCoverLayout.setAlpha(0f);
            mBookCoverLayout.setVisibility(View.VISIBLE);

            mBookCoverLayout.animate().alpha(1f).setDuration(200).start();
        }
    }

    @Override
    public void showCover(String coverId, Bitmap coverBitmap) {
        // Cross-fades from the preview drawable currently shown to the new bitmap instead of
        // swapping it instantly.
        if (coverBitmap != null) {
            Drawable drawable = KeyboardUtils.createTransitionDrawable(mCoverPreview.getDrawable(), coverBitmap);
            mCoverPreview.setImageDrawable(drawable);
        }
        // Only a non-empty coverId ends the loading state and moves the selection mark.
        if (pagesAdapter != null && !TextUtils.isEmpty(coverId)) {
            hideLoading();
            refreshCovers(coverId);
        }
    }

    @Override
    public void setCoverIndex(int color) {
        mContainer.setBackgroundColor(color);
    }

    protected void hideLoading() {
        unlockDialog.dismiss();
    }

    @Override
    public void showCovers(List<List<ResourceData>> covers) {
        loadingDialog.dismiss();
        // On failure the whole pager turns into a retry area: every touch is consumed, and each
        // finger lift requests the list again.
        if (covers == null) {
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        retryClickListener.onClick(v);
                    }
                    return true;
                }
            });
            return;
        }
        // Clears any retry handler left from an earlier failure before the real pages are
        // installed.
        mViewPager.setOnTouchListener(null);
        mViewPager.setOnClickListener(null);
        pagesAdapter.setItems(covers);
        mViewPager.setAdapter(pagesAdapter);
    }

    private View.OnClickListener retryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            requestCovers();
        }
    };

    @Override
    public void showSaveResult(boolean isSuccess) {
        unlockDialog.dismiss();
        if (!isSuccess) {
            return;
        }
        finish();
    }

    @Override
    public void showUnlockElapsed(long time) {
        unlockDialog.show();
        unlockDialog.setMessageRes(R.string.text_cover_res_unlock_checking);
    }

    @Override
    public void hideUnlockProgress() {
        unlockDialog.dismiss();
        unlockDialog.setMessage(null);
    }

    @Override
    public void showMessage(String msg) {
        ToastUtil.show(null, msg);
        hideLoading();
    }

    /**
     * Lazily creates a default-style dialog if none exists; tapping outside cancels the dialog
     * only when a listener is supplied.
     */
    @Override
    public void setCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (unlockDialog == null) {
            unlockDialog = new ProgressDialog(this);
        }
        unlockDialog.setOnCancelListener(onCancelListener);
        unlockDialog.setCanceledOnTouchOutside(onCancelListener != null);
        unlockDialog.show();
    }

    @Override
    public void onCoverUploaded() {
        if (unlockDialog != null && unlockDialog.isShowing()) {
            unlockDialog.dismiss();
        }
    }

    /**
     * Coming from book creation, the selected cover is returned to the caller as a result; from
     * settings the presenter finishes the flow itself; otherwise the cover is saved, and
     * showSaveResult closes the screen.
     */
    public void onComfirmClicked(View view) {
        if (FROM_CREATE_BOOK_KEY.equals(source)) {
            ResourceData cover = presenter.getSelectedCover();
            Intent intent = getIntent();
            intent.putExtra("cover", cover);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        if ("setting".equals(source)) {
            presenter.finishWithCover();
            return;
        }
        unlockDialog.show();
        presenter.saveCover();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Supplies one grid page per list of covers; sourceKey decides which cell shows the selection
     * mark.
     */
    private static class CoverPagesAdapter extends BasePagerAdapter<List<ResourceData>> {

        private AdapterView.OnItemClickListener itemClickListener;
        private Context context;
        private String sourceKey;
        private int cellSize;

        public CoverPagesAdapter(Context context, AdapterView.OnItemClickListener onItemClickListener, int cellSize) {
            this.context = context;
            itemClickListener = onItemClickListener;

            this.cellSize = cellSize;
        }

        public void setSourceKey(String sourceKey) {
            this.sourceKey = sourceKey;
        }

        @Override
        protected View createPageView(ViewGroup container, int position) {

            return LayoutInflater.from(context).inflate(R.layout.view_cover_page_grid_view, container, false);
        }

        @Override
        protected void bindPageView(View pageView, int position) {
            List<ResourceData> list = getItemAt(position);
            GridView gridView = (GridView) pageView.findViewById(R.id.gridView);
            gridView.setOnItemClickListener(itemClickListener);
            // Each bind attaches a fresh adapter, so a rebound page always reflects the list and
            // sourceKey of that moment.
            gridView.setAdapter(new CommonAdapter<ResourceData>(context, list, R.layout.view_cover_page_grid_item) {
                @Override
                public void convert(ViewHolder vh, ResourceData resourceData) {
                    // Forces every cell to be a square of cellSize on both sides, regardless of
                    // the item layout's own size.
                    ViewGroup.LayoutParams lp = vh.getConvertView().getLayoutParams();
                    lp.height = cellSize;
                    lp.width = cellSize;

                    ImageView imageView = (ImageView) vh.getView(R.id.imageView);
                    int size = DensityUtil.dpToPx(50.0F);
                    // An item without an id is drawn as the add-your-own-image tile, with no
                    // selection or lock marks.
                    if (TextUtils.isEmpty(resourceData.getId())) {
                        vh.setBackgroundResource(R.id.fl_cover_item, R.drawable.bg_transparent);
                        vh.setVisibility(R.id.selected_view, View.GONE);
                        vh.setVisibility(R.id.lock, View.GONE);
                        imageView.setImageResource(R.drawable.ic_add_book_style);
                    } else {
                        vh.setBackgroundResource(R.id.fl_cover_item, R.drawable.bg_white_border2_corner8);
                        String preview = resourceData.getPreview();

                        // A cell counts as selected when the first source of its resource equals
                        // the key last passed to setSourceKey.
                        boolean showSelect = TextUtils.equals(resourceData.getSourceAt(0), sourceKey);

                        // Appends image-processing parameters that resize the preview to cellSize
                        // wide, crop it to cellSize high and round its corners at 16% of cellSize;
                        // for example, 144 gives a radius of 23.
                        String previewSuffix = preview + String.format("?x-oss-process=image/resize,w_%d/crop,h_%d/rounded-corners,r_%d", cellSize, cellSize, (int) (0.16f * cellSize));
                        ImageLoaderFactory.get(context).loadImage(previewSuffix, imageView, size, size);
                        vh.setVisibility(R.id.selected_view, showSelect ? View.VISIBLE : View.GONE);
                        vh.setVisibility(R.id.lock, resourceData.isLock() ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }
}
