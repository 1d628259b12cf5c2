/*
 * Shows a print preview of a book in a ViewPager that sits inside a frame built from a border
 * image, a left cover image and a shadow mask, all sized from the preview body's height once
 * layout settles. onCreate sets click handlers, builds the pager adapter and shows a full-window
 * loading overlay. That overlay was attached earlier by onContentChanged. It then creates a
 * PrintPresenter from the Intent's book and goods, and saved-state values take precedence over the
 * Intent. The presenter drives the screen through the PrintPreviewContract.View2 callbacks, which
 * fill the adapter, update the overlay's text and progress, or open retry dialogs. Button clicks,
 * page-tag clicks, activity results and onResume are forwarded back to the presenter.
 */
package com.obdedex.com.print.preview.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.obdedex.com.R;
import com.obdedex.com.book.model.Book;
import com.obdedex.com.common.ButterKnifeActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.widget.ProgressOverlayView;
import com.obdedex.com.editor.projectsync.ProjectUploader;
import com.obdedex.com.print.goods.PrintGoods;
import com.obdedex.com.print.preview.PrintPreviewContract;
import com.obdedex.com.print.preview.adapter.PrintPreviewPageAdapter;
import com.obdedex.com.print.preview.presenter.PrintPresenter;
import com.obdedex.com.print.preview.model.PrintBook;
import com.obdedex.com.print.preview.view.CoverView2;
import com.obdedex.com.print.preview.view.FirstPageView;
import com.obdedex.com.util.StatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the content view's global layout listener, the click listener for the header
 * views and the pager, and the skin and edit listener of the two custom pages.
 */
public class PrinterPreviewActivity extends ButterKnifeActivity
        implements
        View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener,
        PrintPreviewContract.View2,
        FirstPageView.OnEditClickListener,
        CoverView2.OnSkinClickListener {


    @BindView(R.id.back)
    public ImageView mImageBack;
    @BindView(R.id.tv_edit_book)
    public TextView mTextEditbook;
    @BindView(R.id.tv_order)
    public TextView mTextOrder;
    @BindView(R.id.viewPager)
    public ViewPager mViewPager;
    @BindView(R.id.tv_pagerIndicator)
    public TextView mTextPagerIndicator;
    @BindView(R.id.iv_cover_left)
    public ImageView mImageLeft;
    @BindView(R.id.ll_body)
    public LinearLayout mLinearBody;
    @BindView(R.id.iv_cover_bottom)
    public ImageView mImageBottom;
    @BindView(R.id.mask_image)
    public View mLeftShadow;
    @BindView(R.id.rl_cover_body)
    public View mPreviewBody;
    @BindView(R.id.tv_cutPrintTip)
    public TextView mTvCutPrintTip;

    /**
     * Created and attached in onContentChanged, which setContentView triggers, so it already
     * exists when onCreate calls show on it.
     */
    private ProgressOverlayView loadingView;
    private List<View> pages;
    private CoverView2 skinPage;
    private FirstPageView editPage;
    /**
     * Set by a Runnable posted to the content view; until that runs, onGlobalLayout returns
     * without resizing anything.
     */
    private boolean layoutReady;
    private PrintPreviewContract.Presenter presenter;
    private PrintPreviewPageAdapter pageAdapter;
    private Book book;

    private static final String EXTRA_BOOK = "book";
    private static final String EXTRA_GOODS = "goods";
    /**
     * Request codes passed to startActivityForResult; the results come back through
     * onActivityResult to the presenter.
     */
    public static final int REQUEST_EDIT_TITLE = 0x11;
    public static final int REQUEST_SKIN_SELECT = 0x22;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printerpreview);
        FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
        // Layout callbacks that fire before this posted Runnable runs are ignored, because
        // onGlobalLayout checks layoutReady first.
        content.post(new Runnable() {
            @Override
            public void run() {
                layoutReady = true;
            }
        });
        // Every layout pass of the content tree calls onGlobalLayout, which derives the frame
        // sizes again.
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
        mTextEditbook.setOnClickListener(this);
        mTextOrder.setOnClickListener(this);
        mImageBack.setOnClickListener(this);
        mImageLeft.setOnClickListener(this);
        mViewPager.setOnClickListener(this);

        // Keeps up to two pages on each side of the current one attached, so nearby pages are not
        // rebuilt while swiping.
        mViewPager.setOffscreenPageLimit(2);

        // Creates pageAdapter, which showBook fills later, so it must run before any presenter
        // callback reaches showBook.
        setupPages();

        loadingView.show();

        book = getIntent().getParcelableExtra(EXTRA_BOOK);
        PrintGoods goods = getIntent().getParcelableExtra(EXTRA_GOODS);
        // Values from saved state replace the Intent extras only when they are present; a missing
        // key leaves the Intent value in place.
        if (savedInstanceState != null) {
            Book savedBook = savedInstanceState.getParcelable(EXTRA_BOOK);
            if (savedBook != null) {
                book = savedBook;
            }
            Parcelable savedGoods = savedInstanceState.getParcelable(EXTRA_GOODS);
            // The instanceof check also rejects null, so a missing goods entry keeps the Intent's
            // goods.
            if (savedGoods instanceof PrintGoods) {
                goods = (PrintGoods) savedGoods;
            }
        }

        presenter = new PrintPresenter(this, book, goods);
        presenter.setView(this);

    }

    /**
     * setContentView calls this, and it adds the loading overlay to the decor view at full width
     * and height so that it covers the whole window.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (loadingView == null) {
            loadingView = new ProgressOverlayView(this);
        }
        // A View may have only one parent, so the overlay is detached from any earlier parent
        // before addView; otherwise addView would throw when the content changes again.
        if (loadingView.getParent() instanceof ViewGroup) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
        ((ViewGroup) getWindow().getDecorView()).addView(loadingView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onDestroy() {
       // Calls presenter.start() before teardown; the null check covers a destroy that happens
       // before onCreate created the presenter.
       if(presenter!=null){
           presenter.start();
       }
        super.onDestroy();
    }

    /**
     * Builds the cover-skin page and the edit page with this activity as their listener, then
     * creates the pager adapter, whose item clicks are routed by tag. It also adds a page listener
     * that toggles the left image, the page indicator and the cut-print tip.
     */
    private void setupPages() {
        pages = new ArrayList<>();
        skinPage = new CoverView2(this);
        skinPage.setSkinClickListener(this);
        pages.add(skinPage);

        editPage = new FirstPageView(this);
        editPage.setEditClickListener(this);
        pages.add(editPage);

        pageAdapter = new PrintPreviewPageAdapter();
        pageAdapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items without a tag are ignored; only the tags cover and head_page_front reach
                // the presenter, and any other tag does nothing.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                String tagStr = tag.toString();
                if ("cover".equals(tagStr)) {
                    presenter.bindActivity(PrinterPreviewActivity.this);
                } else if ("head_page_front".equals(tagStr)) {
                    presenter.onCreate(PrinterPreviewActivity.this);
                }
            }
        });
        mViewPager.setAdapter(pageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Records whether the left image has been faded in, so repeated middle-page selections
            // do not restart its fade-in.
            boolean leftVisible;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                PagerAdapter pagerAdapter = mViewPager.getAdapter();
                if (pagerAdapter == null) {
                    return;
                }
                // With five pages, positions 0 and 4 fade the left image out, and the first of
                // positions 1 to 3 that is selected fades it back in.
                if (position == 0 || position == pagerAdapter.getCount() - 1) {
                    leftVisible = false;
                    mImageLeft.animate().alpha(0).setDuration(250).start();
                } else if (!leftVisible) {
                    leftVisible = true;
                    mImageLeft.setVisibility(View.VISIBLE);
                    mImageLeft.animate().alpha(1).setDuration(250).start();
                }
                CharSequence pageText = pagerAdapter.getPageTitle(position);
                // A null or empty title fades the indicator out but leaves its previous text in
                // place.
                if (TextUtils.isEmpty(pageText)) {
                    mTextPagerIndicator.animate().alpha(0).setDuration(250).start();

                } else {
                    mTextPagerIndicator.animate().alpha(1).setDuration(250).start();
                    mTextPagerIndicator.setText(pageText);

                }

                // The tip shows only for a non-empty title shorter than five characters: a
                // 4-character title shows it and a 5-character title hides it.
                if(!TextUtils.isEmpty(pageText) &&pageText.toString().length()<5){
                    mTvCutPrintTip.setVisibility(View.VISIBLE);
                }else {
                    mTvCutPrintTip.setVisibility(View.INVISIBLE);
                }
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Goes through onBackPressed, so the back arrow also asks for confirmation before
                // leaving.
                onBackPressed();
                break;
            case R.id.iv_cover_left:
                if (mViewPager != null) {
                    // Tapping the left image jumps the pager back to the first page.
                    mViewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_edit_book:
                // Both header actions log a click event before they call the presenter.
                StatUtil.trackEvent(null, "EVENT_CLICK_PRINT_EDIT");
                presenter.share();
                break;
            case R.id.tv_order:
                StatUtil.trackEvent(null, "EVENT_CLICK_PRINT_ORDER_NOW");
                presenter.onResume(this);
                break;
        }

    }

    /**
     * Opens CoverSelectActivity; its result arrives in onActivityResult under REQUEST_SKIN_SELECT.
     */
    @Override
    public void onSkinClick(View v) {
        Intent intent = new Intent(this, CoverSelectActivity.class);
        startActivityForResult(intent, REQUEST_SKIN_SELECT);
    }

    /**
     * Opens TitlePageActivity; its result arrives in onActivityResult under REQUEST_EDIT_TITLE.
     */
    @Override
    public void onEditClick(View v) {
        Intent intent = new Intent(this, TitlePageActivity.class);
        startActivityForResult(intent, REQUEST_EDIT_TITLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for any request code are passed unfiltered to the presenter.
        if (this.presenter != null) {
            this.presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Scales the frame from a reference layout 998 units tall: each size is its reference value
     * times ratio, where ratio is the body height divided by 998.
     */
    @Override
    public void onGlobalLayout() {
        if (!layoutReady) {
            return;
        }

        int viewHeight = mPreviewBody.getHeight();
        // Example: a body height of 998 and a body width of 1080 give ratio 1, preferWidth 570,
        // marginLeft 255, pageHeight 942, viewTop 28, gap 20, viewLeft 275, leftWidth 222,
        // leftHeight 974, leftLeft 69 and maskWidth 44.
        float ratio = viewHeight / 998F;

        int preferWidth = (int) (570 * ratio);
        // Each layout pass calls this listener again; once the border image already has the target
        // width, the sizes have been applied, and returning here stops the resize from looping.
        if (mImageBottom.getWidth() == preferWidth) {
            return;
        }
        int bodyWidth = mLinearBody.getWidth();
        // Centres the border image horizontally in the body; a body narrower than preferWidth
        // gives a negative margin.
        int marginLeft = (bodyWidth - preferWidth) / 2;
        int pageHeight = (int) (942 * ratio);
        int viewTop = (int) (28 * ratio);
        float gap = (20 * ratio);
        // Adding 0.5f before the int cast rounds the gap to the nearest pixel instead of
        // truncating it.
        int viewLeft = (int) (marginLeft + (0.5f + gap));
        int leftWidth = (int) (222 * ratio);
        int leftHeight = (int) (974 * ratio);
        int leftTop = (int) gap;
        // The left image ends 16 scaled units past the pager's left edge, so the two overlap
        // slightly.
        int leftLeft = (int) (viewLeft - leftWidth + 16 * ratio);
        int maskWidth = (int) (44 * ratio);
        // ViewPager style
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();
        // The pager is 530 by 942 scaled units, inset from the border image by gap and 28 units
        // from the top.
        lp.height = pageHeight;
        lp.width = (int) (530 * ratio);
        lp.leftMargin = viewLeft;
        lp.topMargin = viewTop;
        mViewPager.requestLayout();

        // BorderImage style
        ViewGroup.MarginLayoutParams flp = (ViewGroup.MarginLayoutParams) mImageBottom.getLayoutParams();
        // The border image takes the full body height at preferWidth; setLayoutParams also
        // requests a layout, and that width is what the early return checks later.
        flp.height = viewHeight;
        flp.width = preferWidth;
        flp.leftMargin = marginLeft;
        flp.topMargin = 0;

        mImageBottom.setLayoutParams(flp);

        // left style
        ViewGroup.MarginLayoutParams leftLp = (ViewGroup.MarginLayoutParams) mImageLeft.getLayoutParams();
        leftLp.topMargin = leftTop;
        leftLp.leftMargin = leftLeft;
        leftLp.height = leftHeight;
        leftLp.width = leftWidth;
        mImageLeft.requestLayout();

        //mask style
        ViewGroup.MarginLayoutParams maskLp = (ViewGroup.MarginLayoutParams) mLeftShadow.getLayoutParams();
        // The shadow mask sits on the pager's left edge at the pager's height and is 44 scaled
        // units wide.
        maskLp.leftMargin = viewLeft;
        maskLp.topMargin = viewTop;

        maskLp.width = maskWidth;
        maskLp.height = pageHeight;
        mLeftShadow.requestLayout();


    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour with a confirmation dialog; the activity closes only
        // through the positive button, which first calls presenter.onPageChanged().
        new CustomDialog(this)
                .setMessage("确定要放弃打印吗？")
                .setNeutralButton("继续打印", null)
                .setPositiveButton("放弃打印", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (presenter != null) {
                            presenter.onPageChanged();
                        }
                        finish();
                    }
                })
                .show();
    }


    @Override
    public void setRefreshing(boolean refreshing) {
        // true shows the overlay with progress -1 and no text; false only hides it and leaves its
        // text and progress as they were.
        if (refreshing) {
            loadingView.show();
            loadingView.setProgress(-1);
            loadingView.setText(null);
        } else {
            loadingView.hide();
        }
    }

    @Override
    public void selectPage(int position) {
        loadingView.setProgress(position);
    }

    @Override
    public void showBook(PrintBook book) {
        // Fills the pager with the book's pages, then updates the indicator only when the current
        // item is 3 or more: item 3 gives 1/N, where N is getOverflowCount(), and items 0 to 2
        // leave the indicator unchanged.
        pageAdapter.setItems(book.getPages());
        int currentIndex = mViewPager.getCurrentItem() - 2;
        if (currentIndex > 0) {
            mTextPagerIndicator.setText(String.format("%d/%d", currentIndex, book.getOverflowCount()));
        } else {
            int count = mViewPager.getCurrentItem();
        }
    }

    @Override
    public void showPages(ProjectUploader uploader, int pageCount) {
        // A null uploader hides the overlay and stops. Otherwise the overlay is shown if it is not
        // loading and gets the project title with pageCount as a percentage; for example, 42 shows
        // 42%, and the same value is set as progress.
        if (uploader == null) {
            loadingView.hide();
            return;
        }
        if (!loadingView.isLoading()) {
            loadingView.show();
        }
        loadingView.setText(String.format("正在上传作品：%s,%d%%", uploader.getProjectModel().getTitle(), pageCount));
        loadingView.setProgress(pageCount);
    }

    @Override
    public void showProgress() {
        // Hides the overlay and resets its text and progress to the values that
        // setRefreshing(true) uses.
        loadingView.hide();
        loadingView.setText(null);
        loadingView.setProgress(-1);
    }

    @Override
    public void showCover(final ProjectUploader uploader, String text, int progress) {
        // Hides the overlay and opens a retry dialog after a failed upload. Cancelling the dialog
        // finishes the activity, the neutral button calls presenter.release(), and the positive
        // button has no listener.
        loadingView.hide();
        final CustomDialog dialog = new CustomDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog
                .setMessage("作品上传失败，请重试")
                .setPositiveButton(R.string.text_cancel, null)
                .setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.release();
                    }
                })
                .show();
    }

    @Override
    public void hideProgress() {
        // Uses the same dialog pattern as showCover, with a message for a failed list load.
        loadingView.hide();
        CustomDialog dialog = new CustomDialog(this);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog
                .setMessage("作品列表加载失败，是否重试？")
                .setPositiveButton(R.string.text_cancel, null)
                .setNeutralButton(R.string.text_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.release();
                    }
                })
                .show();
    }

    @Override
    public void showLoading() {
        // Closes the activity.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls presenter.print() on every resume, including returns from CoverSelectActivity and
        // TitlePageActivity.
        presenter.print();
    }


    public static void start(Context context, Book bookModel, PrintGoods goods) {
        // Puts book and goods under the same keys that onCreate reads back.
        Intent intent = new Intent(context, PrinterPreviewActivity.class);
        intent.putExtra(PrinterPreviewActivity.EXTRA_BOOK, bookModel);
        intent.putExtra(PrinterPreviewActivity.EXTRA_GOODS, goods);
        context.startActivity(intent);
    }

}
