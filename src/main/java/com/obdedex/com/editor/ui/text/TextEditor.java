/*
 * Runs the editor's text editing panel: an input box with controls for font size, font family,
 * color, shadow, alignment, line height and opacity, plus a font grid and color pickers that share
 * the space the soft keyboard uses. The mAddNew flag picks one of two paths through the same
 * setters. While composing new text, each change is kept in a pending mNew field and onEditDone
 * builds a new text element from them; while editing the selected element, each change is written
 * at once through the Editor controller and Done writes only the content. show() slides the panel
 * in, syncs the controls for the mode and registers the font download listener that hide()
 * removes, and onSoftKeyBoardChange records the keyboard height so the font/color area can take
 * the keyboard's place. The font list merges an order saved in preferences with a remote list,
 * fonts are fetched through PublicResource with per-font requests, and preferences also hold the
 * unsaved draft, the last chosen font and the keyboard height.
 */
package com.obdedex.com.editor.ui.text;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.setting.SettingRedDot;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.ui.MoriGridView;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.widget.TopTipView;
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.IEditorView;
import com.obdedex.com.editor.data.DataAttrs;
import com.obdedex.com.editor.data.DataFactory;
import com.obdedex.com.editor.data.ElementData;
import com.obdedex.com.editor.data.JSONData;
import com.obdedex.com.editor.render.TextRender;
import com.obdedex.com.editor.resource.FontDownloadService;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.ConfigView;
import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.store.FontEvent;
import com.obdedex.com.store.ui.FontListActivity;
import com.obdedex.com.store.ui.FontSortActivity;
import com.obdedex.com.util.DownloadAsyncTask;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.SoftKeyboardUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtil;
import com.obdedex.com.util.log.Lg;

import im.maka.uikit.widget.NumberAdjustView;
import im.maka.uikit.widget.ValueTipView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the listener interfaces itself, so one instance receives clicks, text edits, grid
 * taps, touch and long presses on the size buttons, attach and detach, keyboard changes,
 * pull-to-refresh and adjuster changes; onClick and onTouch tell the sources apart by comparing
 * the view.
 */
public class TextEditor implements ConfigView,
        View.OnClickListener, TextWatcher, AdapterView.OnItemClickListener,
        View.OnLongClickListener, View.OnTouchListener,
        View.OnAttachStateChangeListener,
        SoftKeyboardUtil.OnSoftKeyboardChangeListener,
        SwipeRefreshLayout.OnRefreshListener,NumberAdjustView.OnChangeListener {


    /**
     * 文字行高最小为原来的80%
     */
    public static final float MIN_LINE_HEIGHT_MULTI = 0.8f;
    /**
     * 文字行高最大为原来的180%
     */
    public static final float MAX_LINE_HEIGHT_MULTI = 1.8f;

    public static final float LINE_HEIGHT_MULTI_STEP = 0.1f;

    /**
     * Preference keys for the last chosen font, written by fontSelected and read back by initData
     * so new text starts with that font.
     */
    public static final String KEY_FONT_RES = "editor_font_res";
    public static final String KEY_FONT_FAMILY = "editor_font_family";
    public static final String KEY_FONT_SRC = "editor_font_src";
    /**
     * Preference key for the unsaved draft of new text: written on each change by onTextChanged,
     * restored by show(true), and removed on Done and Cancel.
     */
    public static final String KEY_EDITING_TEXT = "editing_text";
    /**
     * Preference flag read by showFontApplyTip; it defaults to true and is set to false the first
     * time the tip is offered, so the tip is offered once.
     */
    public static final String KEY_SHOW_FONT_APPLY_FAILED_TIP = "show_font_apply_failed_tip";

    /**
     * Page size passed to PublicResource.getResources when loading the font list.
     */
    public static final int PAGE_SIZE = 100;
    public static final String TAG = "TextEditor";
    /**
     * Request codes for the font sort and font store screens; onActivityResult matches results
     * against them.
     */
    public static final int SORT_FONT = 666;
    public static final int CHECK_FONT = 888;

    /**
     * Starting size in pixels: 18dp converted by the display density.
     */
    private static final int DEFAULT_FONT_SIZE = ValueUtil.dip2px(18.0f);

    public interface OnHeightChangeListener {
        void onHeightChange(int height);
    }

    /**
     * Alignment cycle order used by rollAlign; these three strings are the only keys in
     * ALIGN_IMAGE_RES.
     */
    private static final String[] ALIGN = {"left", "center", "right"};
    private static final Map<String, Integer> ALIGN_IMAGE_RES = new HashMap<>();

    static {
        ALIGN_IMAGE_RES.put(ALIGN[0], R.drawable.ic_text_align_left);
        ALIGN_IMAGE_RES.put(ALIGN[1], R.drawable.ic_text_align_center);
        ALIGN_IMAGE_RES.put(ALIGN[2], R.drawable.ic_text_align_right);
    }

    /**
     * Root view of the panel; its first child is mContentView, the part that slides in and out.
     */
    private final ViewGroup mView;
    private Context mContext;
    private Editor mController;
    private View mContentView;// 内容视图
    private NumberAdjustView mOpacityAdjustView;
    private NumberAdjustView mLineHeightAdjustView;
    private ViewGroup mTextControllerLayout;
    private View mBubble;

    private Toast mToast;// 防止重复弹出Toast

    private InputMethodManager mImm;

    private View mKeyboardBtn;
    private View mFontBtn;
    private View mColorBtn;
    private View mPlusBtn;
    private View mMinusBtn;
    private View mDoneBtn;
    private final View mCancelBtn;

    private EditText mEditText;

    private final View mEditParent;
    private ValueTipView mFontSizeTipView;
    /**
     * Set from onSoftKeyBoardChange; showFontColorLayout reads it to close the keyboard before
     * opening the font or color area.
     */
    private boolean mKeyboardOpened;
    private int mHeightDiff;
    /**
     * Last reported keyboard height in pixels, subtracted in calcEditHeight.
     */
    private int mKeyboardHeight;
    /**
     * Top inset given through setFitsSystemWindowTop; when it is 0, calcEditHeight subtracts the
     * status bar height itself.
     */
    private int mFitsSystemWindowTop;

    /**
     * Time of the previous plus or minus click, used to spot taps less than 200 ms apart.
     */
    private long mLastClickTime;
    private float mFontSize = DEFAULT_FONT_SIZE;
    /**
     * Divisor for the long-press step: each tick adds (int)(1 / ratio) pixels and then lowers the
     * ratio by 0.05, down to 0.2. The step therefore grows from 1 pixel, reaches 2 once the ratio
     * is about 0.5, and reaches 5 at the floor.
     */
    private float mFastChangeFontSizeRatio = 1f;
    /**
     * True while a plus or minus button is held; the repeating runnables reschedule themselves
     * only while it is set, and onTouch clears it on ACTION_UP.
     */
    private boolean mFastChangeFontSize;// 快速更改字号

    /**
     * Pending values for text that does not yet exist as an element. They are used while mAddNew
     * is set, applied to the box by syncEditText and written into the new element by onEditDone.
     */
    private String mNewText = "";
    private float mNewFontSize = mFontSize;
    private int mNewColor = Color.BLACK;
    private float mNewLineHeightMultiple = 1;
    /**
     * Line height multiple currently applied to the edit box; setup rounds it and
     * setEditorLineHeightMult keeps it in step with the box.
     */
    private float mLineSpacingMult = 1;
    /**
     * Opacity from 0 to 1: mNewOpacity is for new text and mOpacity for an existing element, and
     * setEditorTextColor picks one by mode.
     */
    private float mNewOpacity = 1;
    private float mOpacity = 1;

    /**
     * Mode flag: true while composing new text, false while editing the selected element. Most
     * setters branch on it to store a pending value or to write to the element through
     * mController.
     */
    private boolean mAddNew;

    private final View mFontColorLayout;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View mFontLayout;
    private MoriGridView mFontList;
    private View mFontListFooter;
    /**
     * Font list in display order; onActivityResult reorders it and persists it under mKey.
     */
    private List<ResourceData> mResourceDatas;
    private FontListAdapter mFontListAdapter;

    private final View mColorLayout;
    private final ColorPickerView mColorList;
    private final ShadowPickerView mShadowPicker;
    /**
     * Font applied to the edit box. mNewFontResource is the one new text will use; it is restored
     * from preferences by initData.
     */
    private ResourceData mFontResource;
    private ResourceData mNewFontResource;
    /**
     * Set by every text change and cleared when saveTextIfNeed writes the content to the element.
     */
    private boolean mTextIsDirty;
    /**
     * Element being edited, captured by syncEditText; the undo/redo listener compares against it
     * and onChange writes alpha to it directly.
     */
    private ElementData mCurrentData;
    private JSONData.AttributeObserver mAttributeObserver = new JSONData.AttributeObserver() {

        @Override
        public void onAttributeChanged(DataAttrs data, String key, Object old, Object value) {

        }
    };
    /**
     * Pending font list request, kept so release can cancel it; both callbacks clear it.
     */
    private HttpClient.Task mLoadFontsTask;
    private SharedPreferences mSharedPreferences;
    private int mFontPage;
    /**
     * Sets used by loadFonts to merge the saved font order with remote results; mKey is the
     * preference key holding that order, built from editor type and user id.
     */
    private Set<ResourceData> mSortList;
    private Set<ResourceData> mNewList;
    private String mKey;

    /**
     * Alignment for new text; mTextAlign is the alignment of the element being edited.
     */
    private String mNewTextAlign;
    private ImageView mAlignBtn;
    private String mTextAlign;
    /**
     * 字体下载
     */
    private final FontDownloadProgressView mDlProgressLayout;
    /**
     * One-time tip about fonts that fail to apply; tapping it opens a help page in
     * WebViewActivity, and dismissing it clears mShowFontApplyTip.
     */
    private TopTipView mTopTipView;
    private boolean mShowFontApplyTip;
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Most recent request started by changeFont, cancelled by release and when the panel detaches.
     */
    private HttpClient.Task mDownloadFontTask;
    /**
     * Font requests keyed by resource id, so a second tap on a font whose request has not finished
     * does not start another one.
     */
    private Map<String, HttpClient.Task> mFontDownloadRequest;

    /**
     * Runs while the plus button is held: grows the size by a step that rises as
     * mFastChangeFontSizeRatio falls, then reposts itself every 40 ms until onTouch clears
     * mFastChangeFontSize and removes the callback.
     */
    private final Runnable mIncFontSizeAction = new Runnable() {
        @Override
        public void run() {
            incFontSize((int) (1.0f / mFastChangeFontSizeRatio));
            mFastChangeFontSizeRatio -= 0.05f;
            // The floor of 0.2 caps the step at 5 pixels; for example, after ten ticks the ratio
            // is about 0.5 and each tick adds 2 pixels.
            if (mFastChangeFontSizeRatio <= 0.2f) {
                mFastChangeFontSizeRatio = 0.2f;
            }

            if (mFastChangeFontSize) {
                mPlusBtn.postDelayed(mIncFontSizeAction, 40);
            }
        }
    };
    /**
     * Mirror of mIncFontSizeAction for the minus button, posted on mMinusBtn so onTouch can remove
     * it from there.
     */
    private final Runnable mDecFontSizeAction = new Runnable() {

        @Override
        public void run() {
            decFontSize((int) (1.0f / mFastChangeFontSizeRatio));

            mFastChangeFontSizeRatio -= 0.05f;
            if (mFastChangeFontSizeRatio <= 0.2f) {
                mFastChangeFontSizeRatio = 0.2f;
            }

            if (mFastChangeFontSize) {
                mMinusBtn.postDelayed(mDecFontSizeAction, 40);
            }
        }
    };
    /**
     * Created once by showKeyboard and reused for every later post.
     */
    private Runnable mShowKeyboardAction;
    /**
     * Set as the progress view's dismiss action after downloads finish, and run directly by
     * changeFont when the font file is already on disk.
     */
    private final Runnable mShowFontApplyTipAction = new Runnable() {
        @Override
        public void run() {
            showFontApplyTip();
        }
    };
    /**
     * Receives batch progress from FontDownloadService between show() and hide(); when the edit
     * box is hidden, it only hides the progress view.
     */
    private final FontDownloadService.FontDownloadListener mFontDownloadListener = new FontDownloadService.FontDownloadListener() {

        @Override
        public void onDownloadProgress(String url, float progress, int downloadingCount, int totalCount) {
            // Progress arrives as a fraction, so 0.42 is shown as 42.
            if (mDlProgressLayout != null && !mDlProgressLayout.isClosed()) {
                mDlProgressLayout.setProgress((int) (progress * 100));
            }
        }

        @Override
        public void onDownloadAdd(String url, int downloadingCount, int totalCount) {
            if (mEditText.getVisibility() == View.VISIBLE) {
                mDlProgressLayout.setDownloadCount(totalCount, downloadingCount);
                if (mFontListAdapter != null)
                    mFontListAdapter.notifyDataSetChanged();
            } else {
                mDlProgressLayout.setVisibility(View.GONE);
            }

            Log.i(TAG, "onDownloadAdd:url=" + url + ", downloadingCount=" + downloadingCount + ", totalCount=" + totalCount);

        }

        @Override
        public void onDownloadDone(String url, Typeface typeface, int downloadingCount, int totalCount) {
            if (mEditText.getVisibility() == View.VISIBLE) {
                mDlProgressLayout.setDownloadCount(totalCount, downloadingCount);

                // A downloading count of zero with a non-zero total means the batch has ended.
                // Failures take priority; otherwise the apply tip waits until the progress view is
                // dismissed.
                if (downloadingCount == 0 && totalCount > 0) {
                    if (FontDownloadService.getInstance().getFailedCount() > 0) {
                        mDlProgressLayout.showFailed(FontDownloadService.getInstance().getFailedCount());
                    } else {
                        mDlProgressLayout.setDismissAction(mShowFontApplyTipAction);
                        mDlProgressLayout.setDownloadComplete();
                    }
                }
            } else {
                mDlProgressLayout.setVisibility(View.GONE);
            }

            Log.i(TAG, "onDownloadDone:url=" + url + ", downloadingCount=" + downloadingCount + ", totalCount=" + totalCount);
        }
    };
    private OnHeightChangeListener mOnHeightChangeListener;
    /**
     * Posted by showFontMoveBubble to hide the bubble three seconds after it first appears; it
     * also calls SettingRedDot, whose visibility check gates the bubble in the font list scroll
     * listener.
     */
    private final Runnable mHideBubbleAction = new Runnable() {
        @Override
        public void run() {
            if (mBubble != null) {
                mBubble.setVisibility(View.GONE);
            }
            SettingRedDot.hideEditorFontListBubble(mContext);
        }
    };

    /**
     * Binds every child view of the panel, wires the listeners and leaves the panel hidden. The
     * view must be a ViewGroup whose first child is the sliding content, and the controller must
     * already have a project, because the store button's visibility reads its type.
     */
    public TextEditor(final Context context, final View view, Editor controller) {
        mController = controller;
        // After undo or redo, reloads the controls from the element's attributes, but only if the
        // element this editor captured is still the selected one.
        mController.listener("redo-undo", new Runnable() {
            @Override
            public void run() {
                final Editor ctrl = mController;
                if (ctrl == null) {
                    return;
                }
                if (mCurrentData != null && mCurrentData == ctrl.getCurrentData()) {
                    setup(mCurrentData.getAttrs());
                }
            }
        });
        mContext = context;
        mView = (ViewGroup) view;
        mSharedPreferences = PrefrenceUtil.getSharedPreferences("editor", mContext);
        mContentView = mView.getChildAt(0);

        view.addOnAttachStateChangeListener(this);

        mFontDownloadRequest = new HashMap<>();

        // Measures the panel once, so getMeasuredHeight has a value below before the first layout
        // pass.
        mView.measure(-1, -1);

        // A touch anywhere on the panel root while composing new text keeps the typed draft in
        // mNewText and asks the editor view to go back; returning false lets the touch continue to
        // the views below.
        mView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mAddNew) {// 新文本
                        mNewText = mEditText.getText().toString();
                        IEditorView editorView = mController.getEditorView();
                        if (editorView != null) {
                            editorView.requestBack();
                        }
                    }
                }

                return false;
            }
        });

        // Starts the content off-screen by its own height; show() animates it to 0 and hide()
        // animates it back down.
        mContentView.setTranslationY(mContentView.getMeasuredHeight());

        // 透明度调节器
        mOpacityAdjustView = (NumberAdjustView) findView(R.id.opacityAdjustView);
        mOpacityAdjustView.setLongPressAdjustEnabled(true);

        //行高调节器
        mLineHeightAdjustView = (NumberAdjustView) findView(R.id.lineheightAdjustView);

        mOpacityAdjustView.setOnChangeListener(this);
        mLineHeightAdjustView.setOnChangeListener(this);

        mView.setVisibility(View.GONE);
        mTextControllerLayout = (ViewGroup) findView(R.id.textEditorControllerLayout);
        mImm = (InputMethodManager) mView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // 添加监听
        mKeyboardBtn = findRadio(R.id.btnKeyboard);
        mFontBtn = findRadio(R.id.btnFontFamily);
        mColorBtn = findRadio(R.id.btnTextColor);

        mKeyboardBtn.setOnClickListener(this);
        mFontBtn.setOnClickListener(this);
        mColorBtn.setOnClickListener(this);

        mPlusBtn = findView(R.id.btnTextSizePlus);
        mMinusBtn = findView(R.id.btnTextSizeMinus);
        mDoneBtn = findView(R.id.btnTextEditDone);
        mCancelBtn = findView(R.id.btnTextEditCancel);
        mCancelBtn.setOnClickListener(this);
        mPlusBtn.setOnClickListener(this);
        mMinusBtn.setOnClickListener(this);
        mPlusBtn.setOnLongClickListener(this);
        mMinusBtn.setOnLongClickListener(this);
        mPlusBtn.setOnTouchListener(this);
        mMinusBtn.setOnTouchListener(this);
        mDoneBtn.setOnClickListener(this);

        // 初始化EditText
        mEditText = (EditText) findView(R.id.editTextEdit);
        mEditParent = (View) mEditText.getParent();
        mEditText.addTextChangedListener(this);
        mEditText.setTextSize(mFontSize);
        mEditText.setOnClickListener(this);

        final int color_grid_spacing = ValueUtil.dip2px(mView.getContext(), 10.0f);
        // 适应不同屏幕尺寸
        mScreenWidth = mEditText.getResources().getDisplayMetrics().widthPixels;

        mScreenHeight = mEditText.getResources().getDisplayMetrics().heightPixels;
        final int itemWidth =  (mScreenWidth - color_grid_spacing * 6) / 5;

        mFontColorLayout = findView(R.id.fontColorLayout);

        mSwipeRefreshLayout = (SwipeRefreshLayout) findView(R.id.fontList_RefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);


        mFontLayout = findView(R.id.fontLayout);
        mFontList = (MoriGridView) findView(R.id.fontList);

        // Footer
        mFontListFooter = LayoutInflater.from(mContext).inflate(R.layout.view_font_list_footer, mFontList, false);
        final View storeView = mFontListFooter.findViewById(R.id.btn_font_store);
        storeView.setOnClickListener(this);
        // Template projects hide the store button; showFontMoveBubble also checks this button's
        // visibility before showing its bubble.
        if (TextUtils.equals("template", mController.getProject().getType())) {
            storeView.setVisibility(View.GONE);
        } else {
            storeView.setVisibility(View.VISIBLE);
        }
        mFontListFooter.findViewById(R.id.btn_font_sort).setOnClickListener(this);
        mResourceDatas = new ArrayList<>();

        mFontList.addFooterView(mFontListFooter);

        mFontLayout.setVisibility(View.GONE);
        mFontList.setOnItemClickListener(this);
        int numColumns = mFontList.getNumColumns();
        // Each grid cell gets an equal share of the inner width, and its height keeps a 140:306
        // ratio. For example, a 1080 pixel screen with no padding, spacing 30 and two columns
        // gives cells 525 wide and 240 high.
        int fontItemWidth = (mScreenWidth - mFontList.getPaddingLeft() - mFontList.getPaddingRight() - mFontList.getHorizontalSpacing()) / numColumns;
        int fontItemHeight = (int) (fontItemWidth * 140.0f / 306.0f);



        mFontListAdapter = new FontListAdapter(mView.getContext(), fontItemWidth, fontItemHeight);
        mFontList.setAdapter(mFontListAdapter);
        mFontList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Total minus first minus visible items is zero or less once the last row, which
                // includes the footer, is on screen; only then is the store bubble offered.
                if (totalItemCount - firstVisibleItem - visibleItemCount <= 0) {
                    if (SettingRedDot.isEditorFontListBubbleVisible(mContext)) {
                        showFontMoveBubble();
                    }
                }
            }
        });

        // 颜色表格
        mColorLayout = findView(R.id.color_layout);
        mColorList = ((ColorPickerView) findView(R.id.colorPicker));
        mColorLayout.setVisibility(View.GONE);
        mColorList.setOnSelectColorListener(new ColorPickerView.OnSelectColorListener() {
            @Override
            public void onSelectColor(int color) {
                setTextColor(color);
            }
        });
        // One-shot layout check: if the button row is wider than the controller bar minus its
        // second child, it is narrowed to fit, and the listener removes itself after the first
        // layout.
        mTextControllerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final ViewGroup btns = (ViewGroup) findView(R.id.textEditorBtnsLayout);
                if (btns.getMeasuredWidth() > mTextControllerLayout.getMeasuredWidth() - mTextControllerLayout.getChildAt(1).getMeasuredWidth()) {
                    btns.getLayoutParams().width = mTextControllerLayout.getMeasuredWidth() - mTextControllerLayout.getChildAt(1).getMeasuredWidth();
                }
                mTextControllerLayout.removeOnLayoutChangeListener(this);
            }
        });

        mShadowPicker = (ShadowPickerView) findView(R.id.shadow_color_picker);
        if (mShadowPicker != null) {
            mShadowPicker.setOnSelectColorListener(new ColorPickerView.OnSelectColorListener() {
                @Override
                public void onSelectColor(int color) {
                    setShadowColor(color);
                }
            });
        }

        // 对齐方式
        mAlignBtn = (ImageView) findView(R.id.btnTextAlign);
        mAlignBtn.setOnClickListener(this);
        // 字体下载进度
        mDlProgressLayout = (FontDownloadProgressView) findView(R.id.font_dl_progress_layout);

        mTopTipView = (TopTipView) findView(R.id.font_top_tip_view);
        mTopTipView.setMessage(context.getString(R.string.msg_font_apply_failed));
        // Dismissing the tip clears mShowFontApplyTip, so opening the font tab again does not
        // bring the tip back.
        mTopTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.open(mContext, "", "http://viewer.help.example/H5share/font_help?app=editor");
            }
        });
        mTopTipView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mShowFontApplyTip = false;
            }
        });
    }

    /**
     * Rebuilds the last chosen font from preferences as the pending font for new text, if one was
     * saved, then loads the first page of fonts. show() calls this only while the adapter is still
     * empty.
     */
    private void initData() {
        final String fontId = PrefrenceUtil.getValue(mContentView.getContext(), KEY_FONT_RES, null);
        if (fontId != null) {
            mNewFontResource = new ResourceData();
            mNewFontResource.setResId(fontId);
            mNewFontResource.setSource(new String[]{
                    PrefrenceUtil.getValue(mContentView.getContext(), KEY_FONT_SRC, null),
            });
            mNewFontResource.setStyle("fontName", PrefrenceUtil.getValue(mContentView.getContext(), KEY_FONT_FAMILY, null));
        }
        loadFonts(0);
    }

    /**
     * Hides the footer with the store and sort buttons; showFontMoveBubble then returns without
     * showing anything.
     */
    public void hideFontFooter() {
        if (mFontList != null && mFontListFooter != null) {
            mFontListFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the user's saved order first and merges in the remote list: saved fonts keep their
     * place, saved fonts missing from the remote list drop out, and new remote fonts are appended.
     * Example: saved B, A, X and remote A, B, C give B, A, C. Set membership relies on
     * ResourceData equality.
     */
    private void loadFonts(int page) {
        final int uid = Api.getUserService().getUid();
        // Combining editor type and user id gives each user and editor type its own saved order.
        mKey = mController.getEditorType() + uid;
        mNewList = new LinkedHashSet<>();
        mSortList = new LinkedHashSet<>();
        List<ResourceData> list = PrefrenceUtil.getObject(getView().getContext(), mKey, null);
        if (list != null) {
            mSortList.addAll(list);
            mNewList.addAll(mSortList);
        }

        final Category category = new Category();
        category.setType("font");
        String editorType = mController.getEditorType();
        mLoadFontsTask = PublicResource.getResources(category, editorType, page, PAGE_SIZE, new ResourceCallback<List<ResourceData>>() {
            @Override
            public void onComplete(List<ResourceData> res) {
                mLoadFontsTask = null;
                // A null or empty result leaves the list and the refresh spinner as they are.
                if (res != null && res.size() != 0) {
                    mNewList.addAll(res);
                    // After this, mSortList holds only the saved fonts that the remote list no
                    // longer has, and the next line removes them from mNewList.
                    mSortList.removeAll(res);//去除远处已经有的
                    mNewList.removeAll(mSortList);//集合去重(为了保证保存顺序)
                    mResourceDatas.clear();
                    mResourceDatas.addAll(mNewList);

                    mSwipeRefreshLayout.setRefreshing(false);

                    // Attaches progress callbacks to any downloads already running for these fonts
                    // before the adapter shows them.
                    initResData(new ArrayList<ResourceData>(mNewList));
                    // Page 0 replaces the adapter data; later pages are appended.
                    if (page == 0) {
                        mFontListAdapter.setData(new ArrayList<ResourceData>(mNewList));
                    } else {
                        mFontListAdapter.addData(new ArrayList<ResourceData>(mNewList));
                    }
                    mFontPage = page;
                    Lg.d(TAG, "load font list:" + res.size());
                }
            }

            @Override
            public void onError(String msg, int code) {
                mLoadFontsTask = null;
                mSwipeRefreshLayout.setRefreshing(false);
                // The error toast appears only while both the panel and its font/color area are
                // visible.
                if (mFontColorLayout.getVisibility() == View.VISIBLE && mView.getVisibility() == View.VISIBLE) {
                    ToastUtil.toast(getView().getContext(), msg);
                }
            }
        });
    }

    /**
     * Gives status 1 to fonts whose first source URL already has a running FontDownloadAsyncTask,
     * and hooks a callback that sets status 2 on success or -1 when the result has no typeface for
     * that key, then refreshes the grid. Does nothing while no font is downloading.
     */
    private void initResData(List<ResourceData> res) {
        if (FontDownloadService.getInstance().getDownLoadingFontSize() != 0) {
            for (final ResourceData item : res) {
                final String key = item.getSourceAt(0);
                DownloadAsyncTask task = FontDownloadService.getInstance().getFontDownloadTask(key);
                if (task != null && task instanceof FontDownloadService.FontDownloadAsyncTask) {
                    item.setDownloadStatus(1);
                    task.addCallback(new DownloadAsyncTask.Callback<Typeface>() {

                        @Override
                        public void onLoad(String[] key, Map<String, Typeface> result) {
                            // A null result map leaves the status unchanged but still redraws the
                            // grid.
                            if (result != null) {
                                final Typeface typeface = result.get(key[0]);
                                if (typeface == null) {
                                    item.setDownloadStatus(-1);
                                } else {
                                    item.setDownloadStatus(2);
                                }
                            }
                            mFontListAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onProgress(String key, float progress) {
                            item.setDownloadProgress(progress);
                        }
                    });
                }
            }
        }
    }

    /**
     * Switches mode and reloads the controls without the slide animation and listener registration
     * that show() performs.
     */
    @Override
    public void update(boolean addNew) {
        mAddNew = addNew;
        syncEditText();
    }

    /**
     * In new-text mode, applies every pending mNew value to the edit box and controls and opens
     * the keyboard after 80 ms. In edit mode, captures the controller's current element and loads
     * its attributes through setup.
     */
    private void syncEditText() {
        if (mAddNew) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mNewFontSize);
            mFontSize = mNewFontSize;
            mEditText.setText(mNewText);

            mFontResource = mNewFontResource;
            setEditorTypeface(mFontResource);
            mFontListAdapter.setSelectedData(mFontResource);

            mKeyboardBtn.setSelected(true);
            // Delayed so the edit box has been laid out before showKeyboard posts its synthetic
            // tap.
            mKeyboardBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(true);
                }
            },80);
            mColorList.setSelectedColor(mNewColor);
            mShadowPicker.setSelectedColor(mNewShadowColor);
            setEditorTextColor(mNewColor);
            setEditorShadowColor(mNewShadowColor);
            mLineSpacingMult = mNewLineHeightMultiple;
            setEditorLineHeightMult(mNewLineHeightMultiple);
            mTextAlign = mNewTextAlign;
            setTextAlign(mTextAlign);

            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(View.VISIBLE);
            }

            mOpacity = mNewOpacity;
            mOpacityAdjustView.setValue(mOpacity * 100);
            mLineHeightAdjustView.setValue(mLineSpacingMult);
        } else {
            if (mCancelBtn != null) {
                mCancelBtn.setVisibility(View.GONE);
            }

            // In edit mode, the font/color area stays open only if one of its tabs is still
            // selected.
            if (!mFontBtn.isSelected() && !mColorBtn.isSelected()) {
                mFontColorLayout.setVisibility(View.GONE);
            } else {
                mFontColorLayout.setVisibility(View.VISIBLE);
            }

            // Edit mode expects the controller to have a selected element, because its attributes
            // are read straight away.
            mCurrentData = mController.getCurrentData();
            DataAttrs attrs = mCurrentData.getAttrs();

            setup(attrs);
        }
    }

    /**
     * Loads text, size, font, color, shadow, alignment, line height and opacity from the
     * attributes into the box and controls, without writing back through the controller. A missing
     * shadow gives 0, a missing alignment gives left, and a missing line height or alpha gives 1.
     */
    private void setup(DataAttrs attrs) {

        // 设置文本
        mEditText.setText(attrs.getStr("content"));
        // Moves the cursor to the end of the loaded text.
        mEditText.setSelection(mEditText.getText().length());

        // 设置字号
        mFontSize = attrs.getFloat("style.fontSize");
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);

        // 设置字体
        mFontResource = new ResourceData();
        mFontResource.setResId(attrs.getStr("style.fontResId"));
        mFontResource.setSource(new String[]{
                attrs.getStr("style.fontUrl")
        });
        // The font name prefers style.fontFamily and falls back to style.fontName.
        mFontResource.setStyle("fontName", attrs.getStr("style.fontFamily", attrs.getStr("style.fontName")));
        mFontListAdapter.setSelectedData(mFontResource);
        setEditorTypeface(mFontResource);

        // 颜色
        int color = attrs.getColor("style.color");
        setEditorTextColor(color);
        mColorList.setSelectedColor(color);

        // 投影
        int shadowColor = attrs.getColor("style.shadowColor", 0);
        mShadowPicker.setSelectedColor(shadowColor);
        setEditorShadowColor(shadowColor);

        // 对齐
        mTextAlign = attrs.getStr("style.textAlign", "left");
        setEditorTextAlign(mTextAlign);

        // 行高
        mLineSpacingMult = attrs.getFloat("style.lineHeightMult", 1.0f);
        // Rounds to two decimals, as setLineHeightMult does; for example, 1.234 becomes 1.23.
        mLineSpacingMult = Math.round(mLineSpacingMult * 100) / 100f;
        setEditorLineHeightMult(mLineSpacingMult);

        // 透明度
        mOpacity = attrs.getFloat("style.alpha", 1.0f);
        // The adjuster works in percent, so alpha 0.6 is set as 60.
        mOpacityAdjustView.setValue(mOpacity * 100);
        mLineHeightAdjustView.setValue(mLineSpacingMult);
    }

    /**
     * Asks the project's files for the typeface of this font; null resets the box to the default
     * typeface.
     */
    private void setEditorTypeface(ResourceData resourceData) {
        if (resourceData == null) {
            mEditText.setTypeface(null);
        } else {
            Typeface typeface = mController.getProjectFiles().getTypeface(resourceData);
            mEditText.setTypeface(typeface);
        }
    }

    private View findRadio(int id) {
        return findView(id);
    }

    private View findView(int id) {
        return mView.findViewById(id);
    }

    /**
     * 更改字体、颜色布局
     *
     * @param sel
     */
    private void showFontColorLayout(boolean sel) {
        // Opening closes the keyboard and, for an existing element, the edit box. It then sizes
        // the area to the last keyboard height (half the panel height if none was saved), pads the
        // scroll view by the area plus the controller bar and reports the height. Closing resets
        // the padding with -1, reports 0, and hides the area only when neither tab is selected.
        final IEditorView editorView = mController.getEditorView();
        if (sel) {
            SettingRedDot.hideEditorTextColorDot(mView.getContext());

            // 键盘按钮不用选中了
            mKeyboardBtn.setSelected(false);

            if (!mAddNew) {
                hideEditView();
            }

            if (mKeyboardOpened) {
                showKeyboard(false);
            }

            mFontColorLayout.setVisibility(View.VISIBLE);

            // This height is shared with onSoftKeyBoardChange, which stores each new keyboard
            // height under the same key, so the area takes the keyboard's place.
            mFontColorLayout.getLayoutParams().height = PrefrenceUtil.getValue(
                    mFontList.getContext(), "keyboardHeight", (int) mView.getHeight() / 2);

            if (editorView != null) {
                editorView.setScrollViewPaddingBottom(mFontColorLayout.getLayoutParams().height
                        + mTextControllerLayout.getMeasuredHeight());
            }
            mController.scrollToShowTarget(0);
            if (mOnHeightChangeListener != null) {
                mOnHeightChangeListener.onHeightChange(mFontColorLayout.getLayoutParams().height);
            }
        } else {
            hideFontApplyTip();

            if (editorView != null) {
                editorView.setScrollViewPaddingBottom(-1);
            }
            if (mOnHeightChangeListener != null) {
                mOnHeightChangeListener.onHeightChange(0);
            }
            if (!mColorBtn.isSelected() && !mFontBtn.isSelected()) {
                mFontColorLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing while the panel is hidden. Showing deselects the font and color tabs, makes the
     * box focusable, reveals it if needed and posts a synthetic tap to raise the keyboard. Hiding
     * closes the keyboard and, for an existing element, slides the box away.
     */
    public void showKeyboard(boolean show) {
        if (mView.getVisibility() == View.VISIBLE) {
            Lg.d(TAG, "showKeyboard:" + show);
            if (show) {

                mColorBtn.setSelected(false);
                mFontBtn.setSelected(false);

                // Tells the input method the box was clicked before focusing it.
                mImm.viewClicked(mEditText);
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();

                if (mEditText.getVisibility() != View.VISIBLE) {
                    showEditView();
                }

                if (mFontColorLayout.getVisibility() == View.VISIBLE) {
                }

                if (mShowKeyboardAction == null) {
                    mShowKeyboardAction = new Runnable() {

                        // Sends a down and then an up at the box's bottom-right inside its
                        // padding, as a user tap would, so the EditText itself raises the
                        // keyboard; the event is recycled afterwards.
                        @Override
                        public void run() {
                            // 模拟点击输入框以弹出键盘
                            final MotionEvent motionEvent = MotionEvent.obtain(System.nanoTime(), System.nanoTime(),
                                    MotionEvent.ACTION_DOWN, mEditText.getMeasuredWidth() - mEditText.getPaddingRight(), mEditText.getMeasuredHeight() - mEditText.getPaddingBottom(), 0);
                            mEditText.onTouchEvent(motionEvent);
                            motionEvent.setAction(MotionEvent.ACTION_UP);
                            mEditText.onTouchEvent(motionEvent);
                            motionEvent.recycle();
                        }
                    };
                }
                // Posted so the tap runs after the pending layout of the box.
                mEditText.post(mShowKeyboardAction);
            } else {// 隐藏键盘
                if (!mAddNew) {
                    hideEditView();
                }

                if (mImm.isActive()) {
                    mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * Plus and minus change the size by 2 pixels and show a long-press hint when two taps come
     * within 200 ms. The alignment button returns early. Other views fall through and toggle their
     * selected state, which drives the keyboard, font and color tabs.
     */
    @Override
    public void onClick(View v) {
        if (v == mPlusBtn) {
            incFontSize(2);
            long time = System.currentTimeMillis();
            // Example: taps at 1000 ms and 1150 ms are 150 ms apart, so the hint toast replaces
            // any earlier one.
            if (time - mLastClickTime < 200) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = ToastUtil.toast(getView().getContext(), R.string.msg_long_press_to_inc_fast);
            }
            mLastClickTime = System.currentTimeMillis();
        } else if (v == mMinusBtn) {
            decFontSize(2);

            long time = System.currentTimeMillis();
            if (time - mLastClickTime < 200) {
                if (mToast != null) {
                    mToast.cancel();
                }
                mToast = ToastUtil.toast(getView().getContext(), R.string.msg_long_press_to_dec_fast);
            }
            mLastClickTime = System.currentTimeMillis();
        } else if (v == mDoneBtn) {
            onEditDone();
        } else if (v.getId() == R.id.btnTextEditCancel) {
            onEditCancel();
        } else {
            if (v != mEditText) {
                if (v == mAlignBtn) {
                    setTextAlign(rollAlign());
                    return;
                }
                if (v.getId() == R.id.btn_font_store) {
                    StatUtil.onEvent(null, "EVENT_ACTIVE_CREATE_TEXT_STORE");
                    FontListActivity.open((Activity) mContext, CHECK_FONT);
                } else if (v.getId() == R.id.btn_font_sort && mResourceDatas != null) {
                    FontSortActivity.open(mKey, (Activity) mContext, SORT_FONT, mResourceDatas);
                }
            }

            // The new checked state is the opposite of the old one, so a second tap on a tab
            // closes it.
            boolean checked = !v.isSelected();
            v.setSelected(checked);
            Lg.d(TAG, "onClick" + checked);

            if (v == mKeyboardBtn) {
                hideFontApplyTip();
                showKeyboard(checked);
            } else if (v == mFontBtn) {
                if (checked) {
                    mColorBtn.setSelected(false);
                    mFontLayout.setVisibility(View.VISIBLE);
                    mColorLayout.setVisibility(View.GONE);
                    if (mShowFontApplyTip) mTopTipView.setVisibility(View.VISIBLE);
                    StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_UNFOLD");
                } else {
                    hideFontApplyTip();
                }
                StatUtil.onEvent(null, "EVENT_CLICK_CREATE_EDITOR_FOLD");
                showFontColorLayout(checked);
                // Commits text typed for an existing element when the user switches to the font or
                // color panel.
                saveTextIfNeed();
            } else if (v == mColorBtn) {
                if (checked) {
                    hideFontApplyTip();
                    mFontBtn.setSelected(false);
                    mColorLayout.setVisibility(View.VISIBLE);
                    mFontLayout.setVisibility(View.GONE);
                }
                showFontColorLayout(checked);
                saveTextIfNeed();
            }
        }
    }

    /**
     * Returns the alignment after the current one in left, center, right order, wrapping back to
     * left. An empty or unknown value counts as left, so it yields center; right yields left.
     */
    private String rollAlign() {
        String align = null;
        if (mAddNew) {
            align = mNewTextAlign;
        } else {
            align = mTextAlign;
        }
        if (TextUtils.isEmpty(align)) {
            align = ALIGN[0];
        }
        int index = 0;
        for (int i = 0; i < ALIGN.length; i++) {
            if (TextUtils.equals(align, ALIGN[i]))
                index = i;
        }
        index += 1;
        if (index >= ALIGN.length) {
            index = 0;
        }
        return ALIGN[index];
    }

    protected void hideFontApplyTip() {
        mTopTipView.setVisibility(View.GONE);
    }

    /**
     * Keeps the draft of new text in memory for the next show, leaves the editor view and deletes
     * the stored draft.
     */
    private void onEditCancel() {
        if (mAddNew) {
            mNewText = mEditText.getText().toString();
        }

        IEditorView editorView = mController.getEditorView();
        if (editorView != null) {
            editorView.requestBack();
        }
        removeEditingText();
    }

    /**
     * Deletes the stored draft of new text, so the next show(true) falls back to the in-memory
     * mNewText.
     */
    private void removeEditingText() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_EDITING_TEXT, "");
        editor.remove(KEY_EDITING_TEXT);
        editor.apply();
    }

    /**
     * Lowers the size by the given pixels, clamped at EditorConfig.minFontSize, then either writes
     * style.fontSize to the element or keeps it as the pending size for new text. The tip shows
     * the size divided by EditorConfig.DEVICE_SCALE and truncated; for example, 37 pixels at scale
     * 2 shows 18.
     */
    public void decFontSize(int fontSize) {

        mFontSize -= fontSize;

        if (mFontSize < EditorConfig.minFontSize) {
            mFontSize = EditorConfig.minFontSize;
        }

        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);

        if (!mAddNew) {
            mController.setAttribute("style.fontSize", mFontSize);
        } else {
            mNewFontSize = mFontSize;
        }

        showFontSizeToast(mMinusBtn, String.valueOf((int) (mFontSize / EditorConfig.DEVICE_SCALE)));
    }

    /**
     * 增加字号
     *
     * @param fontSize
     */
    public void incFontSize(int fontSize) {

        // Same flow as decFontSize, capped at EditorConfig.maxFontSize; the long-press runnable
        // calls it with growing steps.
        mFontSize += fontSize;

        if (mFontSize > EditorConfig.maxFontSize) {
            mFontSize = EditorConfig.maxFontSize;
        }

        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFontSize);
        if (!mAddNew) {// 直接更新到数据
            mController.setAttribute("style.fontSize", mFontSize);
        } else {
            mNewFontSize = mFontSize;
        }

        showFontSizeToast(mPlusBtn, String.valueOf((int) (mFontSize / EditorConfig.DEVICE_SCALE)));
    }

    /**
     * 字号相关操作
     *
     * @param btn
     * @param text
     */
    private void showFontSizeToast(View btn, String text) {
        // Cancels any pending hint toast, so it does not overlap the value tip, which is created
        // once and reused.
        if (mToast != null) {
            mToast.cancel();
        }

        Context context = btn.getContext();
        if (mFontSizeTipView == null) {
            mFontSizeTipView = new ValueTipView(context);
        }
        mFontSizeTipView.setText(text);
        mFontSizeTipView.showAt(btn, 0.5f);
    }


    /**
     * Clears the stored draft and the tip, then rejects empty text with a toast. New text becomes
     * a text element; for an existing element only the content is written here, because the other
     * attributes were written as they changed.
     */
    private void onEditDone() {
        removeEditingText();
        if (mTopTipView != null) mTopTipView.setVisibility(View.GONE);
        final String text = mEditText.getText().toString();

        if (TextUtils.isEmpty(text)) {
            Toast.makeText(mEditText.getContext(), R.string.hit_empty_edittext, Toast.LENGTH_SHORT).show();
        } else {
            Lg.d(TAG, "onEditDone:text=" + text);
            // 更新
            final String fontColor = ColorUtil.toHexString(mEditText.getPaint().getColor());
            final IEditorView editorView = mController.getEditorView();
            if (mAddNew) {

                final ElementData data = DataFactory.createElement("text");
                data.setAttribute("content", text);
                // The color comes from the edit box paint, so it already carries the alpha mixed
                // in by setEditorTextColor and setEditorTextOpacity.
                data.setAttribute("style.color", fontColor);
                data.setAttribute("style.fontSize", mFontSize);

                // A shadow color of 0 is treated as no shadow and left out of the element.
                if (mNewShadowColor != 0) {
                    data.setAttribute("style.shadowColor", ColorUtil.toHexString(mNewShadowColor));
                }

                // The width is the single-line text width, capped at the box's inner width.
                // Example: text measuring 420 pixels in a box 360 wide with 20 pixels of padding
                // on each side gives 320.
                final float w = Math.min(mEditText.getPaint().measureText(text),
                        mEditText.getWidth() - mEditText.getPaddingLeft() - mEditText.getPaddingRight());

                data.setAttribute("style.width", w);
                data.setAttribute("style.top", mController.getAddNewElementTop(100));
                // Centers the element horizontally: a 640 pixel canvas and a width of 320 give a
                // left of 160.
                data.setAttribute("style.left", (mController.getCanvasWidth() - w) / 2);
                data.setAttribute("style.alpha", mNewOpacity);

                String fontName = "默认";
                if (mFontResource != null) {
                    data.setAttribute("style.fontName",  mFontResource.getFontName());
                    data.setAttribute("style.fontUrl", mFontResource.getSourceAt(0));
                    data.setAttribute("style.fontResId", mFontResource.getResId());
                    fontName = mFontResource.getFontName();
                }
                if (mNewTextAlign != null) {
                    data.setAttribute("style.textAlign", mNewTextAlign);
                }

                // The multiple is stored only when positive; setLineHeightMult keeps user changes
                // between 0.8 and 1.8.
                if (mNewLineHeightMultiple > 0) {
                    data.setAttribute("style.lineHeightMult", mNewLineHeightMultiple);
                }

                // The editor view goes back before the element is added to the controller.
                if (editorView != null) {
                    editorView.requestBack();
                }

                mController.addElement(data);
                mNewText = null;
                Lg.d(TAG, "onEditDone:addText=" + text);

                StatUtil.onEvent(getView().getContext(), "EVENT_CLICK_CREATE_EDITOR_TEXT_INSERT",
                        "fontName", fontName, "fontSize", mFontSize + "",
                        "color", fontColor, "projection", ColorUtil.toHexString(mNewShadowColor)
                        , "linespacing", mNewLineHeightMultiple + "", "alignment", mNewTextAlign);
            } else {
                Lg.d(TAG, "onEditDone:setText=" + text);
                mController.setAttribute("content", text);

                String fontName = "默认";
                if (mFontResource != null) {
                    fontName = mFontResource.getFontName();
                }
                StatUtil.onEvent(getView().getContext(), "EVENT_CLICK_CREATE_EDITOR_CHANGETEXT",
                        "fontName", fontName, "fontSize", mFontSize + "",
                        "color", fontColor, "projection", mShadowColor
                        , "linespacing", mLineSpacingMult + "", "alignment", mTextAlign);
                if (editorView != null) {
                    editorView.requestBack();
                }
            }

            if (editorView != null) {
                editorView.scrollToCorrectPosition();
            }

            removeEditingText();
        }
    }

    /**
     * Runs only for an existing element, and only if the text changed since the last write, so
     * switching tabs repeatedly does not send the same content again.
     */
    private void saveTextIfNeed() {
        if (!mAddNew && mTextIsDirty) {
            final String text = mEditText.getText().toString();
            mController.setAttribute("content", text);
            mTextIsDirty = false;
        }
    }

    // 文本监听器
    @Override
    public void beforeTextChanged(CharSequence s, int arg1, int arg2,
                                  int arg3) {

    }

    @Override
    public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        mTextIsDirty = true;
        // The draft is saved only for new text and while the edit box is visible. This skips
        // setText calls made while it is hidden.
        if (mAddNew && mEditText.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putString(KEY_EDITING_TEXT, s.toString());
            editor.apply();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Shows the panel for editing the selected element.
     */
    @Override
    public void show() {
        show(false);
    }

    /**
     * Slides the panel in and loads its state for the mode. New text restores the stored draft,
     * falling back to the in-memory one; an existing element hides the box at once until the
     * keyboard opens it. Tabs are cleared before syncEditText, so it hides the font/color area in
     * edit mode. Fonts load only while the adapter is empty, and the listener added here is
     * removed in hide().
     */
    @Override
    public void show(boolean addNew) {
        mAddNew = addNew;

        unlockContentViewTop();

        if (!mAddNew) {
            hideEditView(true);
        } else {
            mNewText = mSharedPreferences.getString(KEY_EDITING_TEXT, mNewText);
            showEditView();
        }

        mView.setVisibility(View.VISIBLE);

        mContentView.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {

            @Override
            public void run() {
                mContentView.setTranslationY(0);
            }
        }).start();

        mColorBtn.setSelected(false);
        mFontBtn.setSelected(false);

        syncEditText();

        //初始化字体等数据
        if (mFontListAdapter.getCount() == 0) {
            initData();
        }

        FontDownloadService.getInstance().addFontDownloadListener(mFontDownloadListener);

        // 字体颜色小红点提醒
        boolean show = SettingRedDot.isEditorTextColorDotVisible(mFontBtn.getContext());
        findView(R.id.text_color_dot).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Slides the box up from its parent's bottom edge over 200 ms, and shows download progress if
     * fonts are downloading.
     */
    private void showEditView() {

        View parent = (View) mEditText.getParent();
        mEditText.setTranslationY(parent.getHeight());
        mEditText.setVisibility(View.VISIBLE);
        mEditText.animate().translationY(0).setDuration(200).start();

        if (mDlProgressLayout != null)
            showFontDownloadProgress();
    }

    /**
     * Drops focus and focusability so the keyboard is not kept up for the box, hides the progress
     * view, then hides the box at once or after sliding it down by its parent's height.
     */
    private void hideEditView(boolean noAni) {
        mEditText.clearFocus();
        mEditText.setFocusable(false);

        if (mDlProgressLayout != null) {
            mDlProgressLayout.setVisibility(View.GONE);
        }

        if (noAni) {
            mEditText.setVisibility(View.GONE);
        } else {
            View parent = (View) mEditText.getParent();
            mEditText.animate().translationY(parent.getHeight()).withEndAction(new Runnable() {
                @Override
                public void run() {
                    mEditText.setVisibility(View.GONE);
                }
            }).setDuration(200).start();
        }
    }

    /**
     * Progress is shown only if the user has not closed the view and some fonts are still
     * downloading.
     */
    private void showFontDownloadProgress() {
        final FontDownloadService service = FontDownloadService.getInstance();
        if (!mDlProgressLayout.isClosed() && service.getDownLoadingFontSize() != 0) {
            mDlProgressLayout.setDownloadCount(service.getDownloadFontCount(), service.getDownLoadingFontSize());
            mDlProgressLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideEditView() {
        hideEditView(false);
    }

    /**
     * Reverses show(): resets the scroll padding, stops listening to font downloads, closes the
     * keyboard, slides the content down by the panel height and sets the panel GONE only at the
     * end, reports a height of 0 and hides the bubble.
     */
    @Override
    public void hide() {
        IEditorView editorView = mController.getEditorView();
        if (editorView != null) {
            editorView.setScrollViewPaddingBottom(-1);
        }
        FontDownloadService.getInstance().removeFontDownloadListener(mFontDownloadListener);
        mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mContentView.animate().setDuration(300).translationY(mView.getMeasuredHeight()).withEndAction(new Runnable() {

            @Override
            public void run() {
                mView.setVisibility(View.GONE);
            }
        }).start();

        if (mOnHeightChangeListener != null) {
            mOnHeightChangeListener.onHeightChange(0);
        }
        if (mBubble != null) {
            mBubble.setVisibility(View.GONE);
        }
    }

    /**
     * Any error from closing the keyboard here is logged and not rethrown.
     */
    @Override
    public void onPause() {
        try {
            mImm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        } catch (Throwable e) {
            Lg.e(TAG, "onPause", e);
        }
    }

    /**
     * Reopens the keyboard if it was the selected tab before the pause.
     */
    @Override
    public void onResume() {
        if (mKeyboardBtn.isSelected()) {
            showKeyboard(true);
        }
    }

    @Override
    public View getView() {
        return mView;
    }

    /**
     * Height of the controller bar only, not of the font/color area; 0 before the bar is bound.
     */
    @Override
    public int getHeight() {
        return mTextControllerLayout == null ? 0 : mTextControllerLayout.getMeasuredHeight();
    }

    /**
     * Handles only CHECK_FONT and SORT_FONT and returns true for both, even when the result has no
     * data; any other request code returns false.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (requestCode == CHECK_FONT) {
            // The chosen font moves to the front of the list, the new order replaces the saved one
            // under mKey, and the font is selected and scrolled into view.
            if (data != null && data.getSerializableExtra("font_data") != null) {
                final ResourceData fontData = (ResourceData) data.getSerializableExtra("font_data");
                mResourceDatas.remove(fontData);
                mResourceDatas.add(0, fontData);
                PrefrenceUtil.removeKey(mContext, mKey);
                PrefrenceUtil.setObject(mContext, mKey, mResourceDatas);
                mFontListAdapter.setData(mResourceDatas);
                mFontListAdapter.notifyDataSetChanged();
                checkFont(fontData);
                mFontList.smoothScrollToPosition(0);
            }
            result = true;
        } else if (requestCode == SORT_FONT) {
            if (data != null) {
                // The sort screen's order is read back from mKey; if no saved list exists, the
                // grid stays as it is.
                final List<ResourceData> fontData = PrefrenceUtil.getObject(getView().getContext(), mKey, null);
                if (fontData != null) {
                    mResourceDatas.clear();
                    mResourceDatas.addAll(fontData);
                    mFontListAdapter.setData(mResourceDatas);
                    mFontListAdapter.notifyDataSetChanged();
                }
            }
            result = true;
        }
        return result;
    }

    // GridView Item点击监听器
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        // Only font items react. A font whose download failed triggers a retry of all failed
        // downloads instead of being selected.
        Object item = adapterView.getItemAtPosition(position);
        if (item instanceof ResourceData) {
            ResourceData resData = (ResourceData) item;
            if ("font".equals(resData.getType())) {
                if (FontDownloadService.getInstance().isFontDownloadFailed(resData)) {
                    FontDownloadService.getInstance().retryFailedDownload();
                    mFontListAdapter.notifyDataSetChanged();
                } else {
                    checkFont(resData);
                }
            }
        }
    }

    /**
     * Selects a font. A font with no source is accepted only if its name is normal, compared
     * without case, and then means the default typeface; any other font with no source is refused
     * with a toast. Otherwise the font is stored, remembered in preferences, loaded through
     * changeFont and either written to the element or kept as the pending font for new text.
     */
    protected void checkFont(ResourceData resData) {
        if (resData.getSource() == null || resData.getSource().length == 0) {//先去判断是否是系统默认的字体
            if ("normal".equalsIgnoreCase(resData.getFontName())) {
                mFontResource = resData;
                mEditText.setTypeface(null);
                fontSelected();
                if (mAddNew) {
                    mNewFontResource = mFontResource;
                } else {
                    setFontAttributes(mFontResource);
                }
            } else {
                ToastUtil.toast(getView().getContext(), R.string.msg_font_useless);
            }
            return;
        }
        //非系统字体进行赋值
        mFontResource = resData;
        fontSelected();
        changeFont(mFontResource);
        if (!mAddNew) {// 更新字体
            setFontAttributes(mFontResource);
        } else {
            mNewFontResource = mFontResource;
        }
    }

    /**
     * Marks the font in the grid and saves its id, first source and name for initData; a null font
     * removes those keys.
     */
    private void fontSelected() {
        mFontListAdapter.setSelectedData(mFontResource);
        Context context = mContentView.getContext();
        if (mFontResource != null) {
            PrefrenceUtil.setValue(context, KEY_FONT_RES, mFontResource.getResId());
            PrefrenceUtil.setValue(context, KEY_FONT_SRC, mFontResource.getSourceAt(0));
            PrefrenceUtil.setValue(context, KEY_FONT_FAMILY, mFontResource.getFontName());
        } else {
            PrefrenceUtil.removeKey(context, KEY_FONT_RES);
            PrefrenceUtil.removeKey(context, KEY_FONT_FAMILY);
            PrefrenceUtil.removeKey(context, KEY_FONT_SRC);
        }
    }

    /**
     * Writes the name, id and first source in one setAttributes call, with keys and values matched
     * by position.
     */
    protected void setFontAttributes(ResourceData fontResource) {
        String[] keys = {
                "style.fontName", "style.fontResId", "style.fontUrl"
        };
        Object[] values = {
                fontResource.getFontName(), fontResource.getResId(), fontResource.getSourceAt(0)
        };

        mController.setAttributes(keys, values);
    }

    /**
     * 更改字体
     *
     * @param resource
     */
    private void changeFont(final ResourceData resource) {

        // Fonts with no id, or named normal, use the default typeface. A font with status 1 is
        // left alone; otherwise status 0 becomes 1, and a request starts unless one for the same
        // id is still running. On completion the typeface is applied only if the user has not
        // picked another font in the meantime.
        if (resource == null) {
            mEditText.setTypeface(null);
        } else if (resource.getResId() == null){ //  本地字体
            mEditText.setTypeface(null);
        } else if ("normal".equalsIgnoreCase(resource.getFontName())) {
            mEditText.setTypeface(null);
        } else if (resource.getDownloadStatus() != 1) {
           if (resource.getDownloadStatus() == 0) {
                resource.setDownloadStatus(1);
            }
            final String resId = resource.getResId();
            mDownloadFontTask = mFontDownloadRequest.get(resId);
            if (mDownloadFontTask == null || mDownloadFontTask.isFinish()) {

                final File fontFile = PublicResource.getFontFile(resource);
                // If the font file is already on disk, the apply-tip action runs right away
                // instead of after a download.
                if (fontFile != null && fontFile.exists()) {
                    mShowFontApplyTipAction.run();
                }

                mFontListAdapter.notifyDataSetChanged();
                mDownloadFontTask = PublicResource.getTypeface(resource, new ResourceCallback<Typeface>() {

                    @Override
                    public void onComplete(Typeface typeface) {
                        resource.setDownloadStatus(2);
                        mFontDownloadRequest.remove(resId);
                        mDownloadFontTask = null;
                        mFontListAdapter.notifyDataSetChanged();

                        // Compares by identity with the current selection, so results for a font
                        // the user has moved away from are ignored.
                        if (mFontResource == resource) {
                            mEditText.setTypeface(typeface);
                            mController.getProjectFiles().addTypeface(resource);
                        }
                    }

                    @Override
                    public void onError(String msg, int code) {
                        mDownloadFontTask = null;
                        ToastUtil.toast(getView().getContext(), msg);

                        mFontDownloadRequest.remove(resId);
                        mFontListAdapter.notifyDataSetChanged();
                        // Error code 0 resets the status to 0 and any other code sets -1; the grid
                        // selection is cleared if this font is still the current one.
                        resource.setDownloadStatus(code != 0 ? -1 : 0);

                        if (mFontResource == resource) {
                            mFontListAdapter.setSelectedData(null);
                        }
                    }
                });
                // Stored by id; both callbacks remove the entry.
                mFontDownloadRequest.put(resId, mDownloadFontTask);
            }
        }
    }

    /**
     * Clears the once-only flag in preferences before checking the font tab. If the tab is closed
     * the tip is not shown now, but mShowFontApplyTip stays true, so the font tab shows the tip
     * when it is next opened.
     */
    protected void showFontApplyTip() {
        mShowFontApplyTip = PrefrenceUtil.getValue(mContext, KEY_SHOW_FONT_APPLY_FAILED_TIP, true);
        if (mShowFontApplyTip) {
            PrefrenceUtil.setValue(mContext, KEY_SHOW_FONT_APPLY_FAILED_TIP, false);

            if (mTopTipView != null && mFontBtn.isSelected()) {
                mTopTipView.show();
            }
        }
    }

    /**
     * Null is ignored. Applies the color to the box, then either writes it to the element as a hex
     * string or keeps it as the pending color.
     */
    protected void setTextColor(Integer color) {
        if (color != null) {
            setEditorTextColor(color);
            if (!mAddNew) {// 直接更新到数据
                mController.setAttribute("style.color", ColorUtil.toHexString(color));
            } else {
                mNewColor = color;
            }
        }
    }

    /**
     * White text gets a gray background and any other color a white one. The alpha comes from the
     * mode's opacity: 0.5 gives 127, so 0xFF112233 becomes 0x7F112233.
     */
    private void setEditorTextColor(int color) {
        if (color == Color.WHITE) {
            mEditText.setBackgroundColor(Color.GRAY);
        } else {
            mEditText.setBackgroundColor(Color.WHITE);
        }
        int opacity = (int) ((mAddNew ? mNewOpacity : mOpacity) * 255);
        mEditText.setTextColor((opacity << 24) | (0x00FFFFFF & color));
    }

    /**
     * For an existing element, the hex string is kept in mShadowColor for the statistics event in
     * onEditDone.
     */
    protected void setShadowColor(int color) {
        setEditorShadowColor(color);
        if (!mAddNew) {
            mShadowColor = ColorUtil.toHexString(color);
            mController.setAttribute("style.shadowColor", mShadowColor);
        } else {
            mNewShadowColor = color;
        }
    }

    private void setEditorShadowColor(int shadowColor) {
        ViewUtil.setTextViewShadowColor(mEditText, shadowColor);
    }

    /**
     * Pending shadow for new text, where 0 means none, and the last hex shadow written to an
     * existing element.
     */
    private int mNewShadowColor;
    private String mShadowColor;

    /**
     * Resets the step ratio and starts the repeating size change; returning true consumes the long
     * press, so no click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        mFastChangeFontSizeRatio = 1;
        if (v == mPlusBtn) {
            mFastChangeFontSize = true;
            v.post(mIncFontSizeAction);
        } else if (v == mMinusBtn) {
            mFastChangeFontSize = true;
            v.post(mDecFontSizeAction);
        }
        return true;
    }

    /**
     * On ACTION_UP, stops the repeating change for both buttons; the event then goes to the view's
     * own handling, so clicks and long presses still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {// 停止快速改变字号的Action
            if (v == mPlusBtn || v == mMinusBtn) {
                mFastChangeFontSize = false;
                mPlusBtn.removeCallbacks(mIncFontSizeAction);
                mMinusBtn.removeCallbacks(mDecFontSizeAction);
            }
        }
        return v.onTouchEvent(event);
    }

    /**
     * Registration errors, such as registering twice, are printed and ignored.
     */
    @Override
    public void onViewAttachedToWindow(View v) {
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A font event adds that font to the end of the saved order when a saved order exists and does
     * not yet hold it, then reloads the first page.
     */
    @Subscribe
    public void onEvent(FontEvent event) {
        try {
            if (event.mModel != null) {
                final List<ResourceData> list = PrefrenceUtil.getObject(mContext, mKey, null);
                if (list != null && !list.contains(event.mModel)) {
                    list.add(event.mModel);
                    PrefrenceUtil.setObject(mContext, mKey, list);
                }
            }
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from EventBus on every detach. When the panel root detaches, it also cancels
     * unfinished font requests and removes this listener, so later attaches do not reach it.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {

        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (v == mView) {
            if (mFontDownloadRequest != null) {
                for (HttpClient.Task req : mFontDownloadRequest.values()) {
                    if (req != null && !req.isFinish()) {
                        req.cancel();
                    }
                }
                mFontDownloadRequest.clear();
            }

            if (mDownloadFontTask != null) {
                mDownloadFontTask.cancel();
                mDownloadFontTask = null;
            }

            mView.removeOnAttachStateChangeListener(this);
        }
    }


    /**
     * Ignored while the panel is hidden. Opening records the keyboard height, resizes the
     * font/color area and saves the height when it changed, fixes the edit area height and
     * collapses the area. Closing unlocks the edit area, hides the box for an existing element,
     * hides the area unless a tab is selected and pads the scroll view by the bar plus any open
     * area.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (mView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (visible) {

            mKeyboardHeight = softKeybardHeight;
            mKeyboardOpened = true;

            if (mFontColorLayout.getLayoutParams().height != softKeybardHeight) {
                mFontColorLayout.getLayoutParams().height = softKeybardHeight;
                PrefrenceUtil.setValue(mView.getContext(), "keyboardHeight", softKeybardHeight);
            }

            // Fixes the edit area height so that it ends at the top of the keyboard.
            lockContentViewTop(0);

            Lg.d(TAG, "键盘打开了:height=" + softKeybardHeight);

            mKeyboardBtn.setSelected(true);
            mFontBtn.setSelected(false);
            mColorBtn.setSelected(false);

            showFontColorLayout(false);

        } else {
            Lg.d(TAG, "键盘隐藏了");
            mKeyboardBtn.setSelected(false);
            mKeyboardOpened = false;

            if (!mAddNew) {
                hideEditView();
            }

            unlockContentViewTop();

            if (!mFontBtn.isSelected() && !mColorBtn.isSelected()) {
                mFontColorLayout.setVisibility(View.GONE);
            }
            int height = 0;
            if (mFontColorLayout.getVisibility() == View.GONE) {
                height = 0;
            } else {
                height = mFontColorLayout.getMeasuredHeight();
            }

            final IEditorView editorView = mController.getEditorView();
            if (editorView != null) {
                editorView.setScrollViewPaddingBottom(mTextControllerLayout.getMeasuredHeight() + height);
            }
            mController.scrollToShowTarget(0);
        }
    }

    /**
     * Screen height minus the keyboard height, the controller bar's layout height and, when no top
     * inset was given, the status bar. Example: 2000 - 800 - 150 - 60 gives 990 pixels.
     */
    public int calcEditHeight() {
        int topOffset = 0;
        if (mFitsSystemWindowTop == 0) {
            topOffset = StatusBarCompat.getStatusBarHeight(mEditParent.getContext());
        }
        final int editHeight = mEditParent.getResources().getDisplayMetrics().heightPixels
                - mKeyboardHeight - mTextControllerLayout.getLayoutParams().height - topOffset;
        return editHeight;
    }

    /**
     * Gives the edit area a fixed height with weight 0, so the space the keyboard covers is not
     * counted in its layout.
     */
    private void lockContentViewTop(int top) {

        // 设置编辑框的高度
        View editParent = mEditParent;

        LinearLayout.LayoutParams editParentLayoutParams = (LinearLayout.LayoutParams) editParent.getLayoutParams();

        int editHeight = calcEditHeight();
        if (editParentLayoutParams.height != editHeight) {
            editParentLayoutParams.height = editHeight;
        }

        editParentLayoutParams.weight = 0;
        editParent.requestLayout();
    }

    /**
     * Gives the edit area weight 1 again, so it fills the space left in its LinearLayout.
     */
    private void unlockContentViewTop() {
        // 解锁视图
        FrameLayout.LayoutParams contentViewLayoutParams = (FrameLayout.LayoutParams) mContentView.getLayoutParams();

        View editParent = (View) mEditText.getParent();
        LinearLayout.LayoutParams editParentLayoutParams = (LinearLayout.LayoutParams) editParent.getLayoutParams();
        editParentLayoutParams.weight = 1;
        editParent.requestLayout();
    }

    /**
     * A positive inset becomes the box's top padding. Any value is stored for calcEditHeight,
     * where 0 makes it subtract the status bar.
     */
    public void setFitsSystemWindowTop(int top) {
        if (top > 0) {
            mEditText.setPadding(
                    mEditText.getPaddingLeft(),
                    top,
                    mEditText.getPaddingRight(),
                    mEditText.getPaddingBottom());
        }
        mFitsSystemWindowTop = top;
    }

    public OnHeightChangeListener getOnHeightChangeListener() {
        return mOnHeightChangeListener;
    }

    public void setOnHeightChangeListener(OnHeightChangeListener onHeightChangeListener) {
        mOnHeightChangeListener = onHeightChangeListener;
    }

    /**
     * Cancels running typeface downloads in the service, clears its failed list and cancels this
     * editor's font and font list requests; hide() does none of this.
     */
    public void release() {
        final FontDownloadService downloadService = FontDownloadService.getInstance();

        if (downloadService.getDownLoadingFontSize() > 0) {
            downloadService.cancelTypefaceDownload(false);
        }

        downloadService.clearFailedDownload();

        if (mDownloadFontTask != null) {
            mDownloadFontTask.cancel();
            mDownloadFontTask = null;
        }

        if (mLoadFontsTask != null) {
            mLoadFontsTask.cancel();
            mLoadFontsTask = null;
        }
    }

    /**
     * Applies the alignment to the box, then either keeps it for new text or writes
     * style.textAlign to the element.
     */
    private void setTextAlign(String align) {
        Lg.i(TAG, "setTextAlign:align=" + align);
        setEditorTextAlign(align);
        if (mAddNew) {
            mNewTextAlign = align;
        } else {
            mTextAlign = align;
            mController.setAttribute("style.textAlign", mTextAlign);
        }
    }

    /**
     * Null means left. The value must be one of the three ALIGN strings, because the icon lookup
     * unboxes the map result.
     */
    private void setEditorTextAlign(String align) {
        if (align == null) {
            align = "left";
        }
        mEditText.setGravity(TextRender.textAlignToGravity(align));
        mAlignBtn.setImageResource(ALIGN_IMAGE_RES.get(align));
    }

    /**
     * Sets the spacing multiplier with no extra pixels, so 1.5 places lines at one and a half
     * times their normal height.
     */
    private void setEditorLineHeightMult(float mult) {
        mLineSpacingMult = mult;
        mEditText.setLineSpacing(0, mult);
    }

    /**
     * Rounds to two decimals and ignores values outside 0.8 to 1.8 instead of clamping them: 1.849
     * rounds to 1.85 and is dropped, while 0.7999 rounds to 0.8 and is kept.
     */
    private void setLineHeightMult(float mult) {
        mult = Math.round(mult * 100) / 100f;
        if (mult < MIN_LINE_HEIGHT_MULTI) {
            return;
        }
        if (mult > MAX_LINE_HEIGHT_MULTI) {
            return;
        }
        Lg.i(TAG, "setLineHeightMult:mult=" + mult);
        setEditorLineHeightMult(mult);
        if (mAddNew) {
            mNewLineHeightMultiple = mult;
        } else {
            mController.setAttribute("style.lineHeightMult", mult);
        }
    }

    /**
     * Places a bubble, found once in the root view, just above the list footer, at the footer's x
     * and at its y minus the bubble's height, vertical padding and 5dp. Skipped when the footer or
     * store button is hidden; hidden when the footer is detached or below the screen. Only a fresh
     * appearance schedules the hide after 3 seconds.
     */
    private void showFontMoveBubble() {
        final View btnStore = mFontListFooter.findViewById(R.id.btn_font_store);
        if (mFontListFooter.getVisibility() != View.VISIBLE || btnStore.getVisibility() != View.VISIBLE) {
            return;
        }

        final View footer = mFontListFooter;
        if (footer.getWindowToken() == null) {// footer detached from window
            if (mBubble != null) {
                mBubble.setVisibility(View.GONE);
            }
            return;
        }

        int[] location = new int[2];
        footer.getLocationInWindow(location);
        final int x = location[0];
        final int y = location[1];

        if (mBubble == null) {
            mBubble = mView.getRootView().findViewById(R.id.fontlib_move_bubble);
        }

        if (mBubble == null) {
            return;
        }

        if (y > mScreenHeight) {
            mBubble.setVisibility(View.GONE);
        } else {

            mBubble.measure(View.MeasureSpec.makeMeasureSpec(mScreenWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(mScreenHeight, View.MeasureSpec.AT_MOST));

            final int popH = mBubble.getMeasuredHeight() + mBubble.getPaddingTop() + mBubble.getPaddingBottom();

            mBubble.setTranslationX(x);
            mBubble.setTranslationY(y - popH - ValueUtil.dip2px(5.0f));
            if (mBubble.getVisibility() != View.VISIBLE) {
                mBubble.setVisibility(View.VISIBLE);
                mBubble.removeCallbacks(mHideBubbleAction);
                mBubble.postDelayed(mHideBubbleAction, 3000);
            }
        }
    }

    /**
     * Pull-to-refresh and font events both reload page 0, which replaces the grid data.
     */
    @Override
    public void onRefresh() {
        loadFonts(0);
    }

    /**
     * Opacity is converted to 0 to 1 by dividing by the adjuster's range, so with a range of 0 to
     * 100 a value of 40 gives 0.4. Line height is handled only for user changes, because setup
     * already applies its value to the box.
     */
    @Override
    public void onChange(NumberAdjustView view, float oldValue, boolean byUser) {
        if (view == mOpacityAdjustView) {
            float opacity = view.getValue() / (view.getMaxValue() - view.getMinValue());
            float oldOp = oldValue / (view.getMaxValue() - view.getMinValue());
            // When editing an existing element, changes made by code, such as setValue in setup,
            // write the alpha straight to the element data, not through the controller.
            if (!byUser) {
                // 非用户触发，只需要更新UI
                setEditorTextOpacity(opacity);
                if (!mAddNew && mCurrentData != null) {
                    mCurrentData.setAttribute("style.alpha", opacity);
                }
            } else {
                setTextOpacity(opacity,oldOp);
            }
        } else if (view == mLineHeightAdjustView) {
            if (!byUser) {
                return;
            }
            float lineHeight = view.getValue();
            setLineHeightMult(lineHeight);
        }
    }

    /**
     * 更新UI
     *
     * @param opacity
     */
    public void setEditorTextOpacity(float opacity) {
        // Keeps the current RGB and replaces the alpha: 0.4 gives 102, so 0xFF000000 becomes
        // 0x66000000.
        int color = mEditText.getCurrentTextColor();
        int alpha = (int) (opacity * 255);
        mEditText.setTextColor((alpha << 24) | (0x00FFFFFF & color));
    }

    /**
     * 更新到数据
     *
     * @param opacity
     * @param oldValue
     */
    public void setTextOpacity(float opacity,float oldValue) {
        // For an existing element, both the new and the old value go to the controller; for new
        // text, only the pending value changes.
        if (mAddNew) {
            mNewOpacity = opacity;
        } else {
            mOpacity = opacity;
            mController.setAttribute("style.alpha", opacity,oldValue);
        }
        setEditorTextOpacity(opacity);
    }
}
