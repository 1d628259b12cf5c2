/*
 * Drives the editor's text panel: an EditText preview with controls for size, font, colour,
 * shadow, alignment, opacity and line height, plus a font grid built from cached and server font
 * lists. Each setter first updates the preview. Then it either writes the attribute straight to
 * the selected element through EditorView.setAttribute or, while editingExisting is true, keeps it
 * in a pending field that confirmEdit turns into a new text element. setVisible or show2 opens the
 * panel and calls refreshEditingState, which loads either the pending values or the selected
 * element; hide slides the panel away. Soft-keyboard callbacks and the font and colour buttons
 * share fontColorPanel and resize the edit area, while typeface downloads report to a progress
 * view and the font adapter.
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
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.artist.ui.MoriGridView;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.web.WebHelper;
import com.obdedex.com.common.widget.TopTipView;
import com.obdedex.com.editor.EditorConfig;
import com.obdedex.com.editor.EditorHost;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.core.Element2;
import com.obdedex.com.editor.core.ElementFactory;
import com.obdedex.com.editor.core.JSONData;
import com.obdedex.com.editor.core.PropertyStore;
import com.obdedex.com.editor.util.ColorParser;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.editor.render.TextRender;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.TypefaceManager;
import com.obdedex.com.editor.resource.model.Category;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.resource.model.ResourceList;
import com.obdedex.com.editor.ui.EditorPanel;
import com.obdedex.com.store.ResourceHolder;
import com.obdedex.com.store.loader.PurchaseCache;
import com.obdedex.com.store.ui.FontListActivity;
import com.obdedex.com.store.ui.FontSortActivity;
import com.obdedex.com.util.FileDownloadTask;
import com.obdedex.com.util.KeyboardUtil;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.ToastUtil;

import rx.Subscriber;
import rx.Subscription;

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

/**文字编辑面板
 *
 */
public class TextEditorPanel implements SwipeRefreshLayout.OnRefreshListener, TextWatcher, View.OnAttachStateChangeListener, View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, AdapterView.OnItemClickListener, EditorPanel, KeyboardUtil.SoftKeyboardListener, NumberAdjustView.OnChangeListener {

    public static final String LOG_TAG = "TextEditor";

    /**
     * Order matters: nextAlign steps through these values in this order and wraps from right back
     * to left.
     */
    private static final String[] ALIGN_VALUES = new String[]{"left", "center", "right"};
    /**
     * Maps each align value to its button icon. applyAlign looks the icon up here, so any align it
     * receives, other than null, must be one of ALIGN_VALUES.
     */
    private static final Map<String, Integer> ALIGN_ICONS = new HashMap<String, Integer>();
    static {
        ALIGN_ICONS.put(ALIGN_VALUES[0], R.drawable.ic_text_align_left);
        ALIGN_ICONS.put(ALIGN_VALUES[1], R.drawable.ic_text_align_center);
        ALIGN_ICONS.put(ALIGN_VALUES[2], R.drawable.ic_text_align_right);
    }

    /**
     * Computed once when the class loads; it is the starting size of both the preview and
     * pendingTextSize.
     */
    private static final int DEFAULT_TEXT_SIZE = DensityUtil.dpToPx(18);
    /**
     * These three preference keys hold the last chosen font. saveFontPrefs writes or removes them
     * together, and loadLastFont reads them back into pendingFont.
     */
    public static final String FONT_RES_KEY = "editor_font_res";
    public static final String FONT_SRC_KEY = "editor_font_src";
    public static final String FONT_FAMILY_KEY = "editor_font_family";
    /**
     * Passed to editor.toContentY to place a newly added text element.
     */
    public static final int TOP_OFFSET = 100;
    /**
     * Inclusive bounds for the line-height multiplier; setLineHeightMult drops any value outside
     * them after rounding it to two decimals.
     */
    public static final float MIN_LINE_HEIGHT_MULT = 0.8f;
    public static final float MAX_LINE_HEIGHT_MULT = 1.8f;
    public static final float LINE_SPACING_STEP = 0.1f;

    /**
     * First child of rootView, and the part that setVisible and hide slide in and out.
     */
    private final View contentView;
    private final ViewGroup rootView;
    /**
     * Parent of editText. adjustEditParent fixes its height while the keyboard is up, and
     * resetEditWeight gives it weight 1 again.
     */
    private final View editParent;
    /**
     * Holds the font grid and the colour pickers. It is given the last keyboard height, so it
     * takes the same space the keyboard did.
     */
    private final View fontColorPanel;
    private final View colorLayout;
    private final ColorPickerView colorPicker;
    private final ShadowPickerView shadowPicker;


    /**
     * 是否正在添加新的文本
     * 为true时，属性的更改先保存到pending属性上，确定后创建新的文字元素；
     * 否则参数的改变（大小，颜色等）会直接应用到选中的元素
     */
    private boolean editingExisting;
    /**
     * Visible only in new-text mode; refreshEditingState switches it on or off.
     */
    private View cancelButton;
    /**
     * 用于管理输入法，如显示或隐藏软键盘
     */
    private InputMethodManager inputMethodManager;
    /**
     * 文字编辑框
     */
    private EditText editText;
    private MoriGridView fontGrid;
    private NumberAdjustView opacityAdjust;
    private NumberAdjustView lineHeightAdjust;
    private ImageView alignButton;

    /**
     * 文字输入和控制按钮的layout
     */
    private ViewGroup controllerLayout;
    /**
     * 键盘按钮
     */
    private View keyboardButton;
    /**
     * 字体控制按钮
     */
    private View fontFamilyButton;
    /**
     * 颜色选择按钮
     */
    private View textColorButton;
    /**
     * 放大按钮
     */
    private View sizePlusButton;
    /**
     * 缩小按钮
     */
    private View sizeMinusButton;
    /**
     * 确定按钮
     */
    private View doneButton;

    /**
     * Current preview size in px; confirmEdit also writes it into new elements.
     */
    private float textSize = DEFAULT_TEXT_SIZE;

    /**
     * Created the first time showKeyboard needs it and reused afterwards.
     */
    private Runnable showCursorRunnable;
    /**
     * The pending fields hold the style of text being added while editingExisting is true.
     * refreshEditingState restores them into the preview, and confirmEdit copies them onto the new
     * element.
     */
    private String pendingText = "";
    private float pendingTextSize = textSize;
    private int pendingColor = Color.BLACK;
    private String pendingAlign;
    private float pendingAlpha = 1f;

    private Context context;


    /**
     * Called by both NumberAdjustViews. For opacity, values are divided by the span between max
     * and min to give an alpha, so with a span of 100 a value of 40 becomes 0.4. While dragging
     * (commit false) only the preview and the tracked element change; on commit setAlphaAndCommit
     * stores the value. Line height changes only on commit.
     */
    @Override
    public void onValueChanged(NumberAdjustView view, float value, boolean commit) {

        if (view == opacityAdjust) {
            float lastValue = view.getValue()/(view.getMaxValue()-view.getMinValue());
            float nowValue = value/(view.getMaxValue()-view.getMinValue());

            if (!commit) {
                setAlpha(lastValue);
                // Written on the element loaded by refreshEditingState, not through
                // editor.setAttribute, so only the final commit goes through the editor.
                if (currentEditorItem != null) {
                    currentEditorItem.setAttribute("style.alpha", lastValue);
                }
            } else {
                setAlphaAndCommit(lastValue, nowValue);
            }
        } else if (view == lineHeightAdjust) {
            if (!commit) {
                return;
            }
            setLineHeightMult(view.getValue());
        }

    }


    /**
     * Receives the height taken by fontColorPanel when it opens, and 0 when it closes or the panel
     * hides.
     */
    public interface HeightChangeListener {
        void onHeightChanged(int height);
    }

    /**
     * 软键盘高度
     */
    private int keyboardHeight;

    /**
     * Request codes for the font store and font sort screens; handleActivityResult claims results
     * that carry either code.
     */
    public static final int REQUEST_FONT_STORE = 888;
    public static final int REQUEST_FONT_SORT = 666;


    /**
     * 当前使用的字体
     */
    private ResourceData currentFont;

    private FontGridAdapter fontAdapter;

    /**屏幕宽度*/
    private final int screenWidth;
    private final int screenHeight;

    private long lastStepClickTime;

    /**
     * Element loaded into the preview when editing existing text. The redo-undo listener re-reads
     * it only while it is still the selected element.
     */
    private Element2 currentEditorItem;
    /**
     * Set by every text change and cleared by commitPendingText once the content has been pushed
     * to the selected element.
     */
    private boolean textDirty;

    private JSONData.AttributeListener styleListener = new JSONData.AttributeListener() {
        @Override
        public void onAttributeChanged(PropertyStore target, String key, Object oldValue, Object newValue) {

        }
    };

    public static final String EDITING_TEXT_KEY = "editing_text";
    /**
     * Font picked in new-text mode, or the one restored by loadLastFont; refreshEditingState makes
     * it the current font.
     */
    private ResourceData pendingFont;
    private SharedPreferences prefs;
    private EditorView editor;
    /**
     * shadowColor is the int kept for new text and shadowColorHex is the hex sent to the selected
     * element; setShadowColor sets each one only in its own branch.
     */
    private int shadowColor;
    private String shadowColorHex;
    private String textAlign;

    /**
     * Preference flag, true by default, that lets the font-failure tip appear only once;
     * showFontTip clears it.
     */
    public static final String SHOW_FONT_FAILED_TIP_KEY = "show_font_apply_failed_tip";

    private TopTipView topTip;
    /**
     * Set by showFontTip from the preference. While it stays true, opening the font panel shows
     * topTip again; dismissing the tip clears it.
     */
    private boolean showFontTip;

    private HeightChangeListener heightListener;
    private FontDownloadProgressView downloadProgress;
    /**
     * Typeface loads keyed by resource id, so selecting the same font again does not start a
     * second load while one is running.
     */
    private Map<String, HttpService.RequestHandle> fontRequests;
    /**
     * Latest typeface load; release and detaching rootView cancel it.
     */
    private HttpService.RequestHandle pendingRequest;
    private HttpService.RequestHandle resourceRequest;
    private SwipeRefreshLayout fontRefreshLayout;
    /**
     * Preference key of the serialized font list, built by loadFontList from the editor name
     * followed by the user id.
     */
    private String fontListKey;
    private View fontPanel;
    private int currentPage;
    private float lineHeightMult = 1f;
    private View fontFooter;
    /**
     * Set while a font list request runs and cleared when it completes.
     */
    private Subscription fontListRequest;
    // 本地缓存的字体列表
    private Set<ResourceData> originalFonts;
    // 缓存列表与服务器列表的合并
    private Set<ResourceData> mergedFonts;
    /**
     * Flat list behind the grid. The sort screen receives it, and handleActivityResult rewrites
     * it.
     */
    private List<ResourceData> fontItems;

    /**
     * Starts auto-repeat on the size buttons. Returning true consumes the long press, so no click
     * follows. The runnable reschedules itself until onTouch sees the finger lift.
     */
    @Override
    public boolean onLongClick(View v) {

        repeatStep = 1f;
        if (v == sizePlusButton) {
            repeating = true;
            v.post(incrementRunnable);
        } else if (v == sizeMinusButton) {
            repeating = true;
            v.post(decrementRunnable);
        }

        return true;
    }

    /**
     * Cleared on ACTION_UP; the repeat runnables stop rescheduling once it is false.
     */
    private boolean repeating;

    /**
     * Shrinks by 0.05 per tick down to 0.2. Each tick changes the size by the integer part of
     * 1/repeatStep px, so early ticks move 1 px and, once the value is clamped at 0.2, each tick
     * moves 5 px every 40 ms.
     */
    private float repeatStep = 1f;

    /**
     * Grows the text while the plus button is held, speeding up as repeatStep falls.
     */
    private final Runnable incrementRunnable = new Runnable() {
        @Override
        public void run() {
            increaseTextSize((int) (1f/repeatStep));
            repeatStep -= 0.05f;
            if (repeatStep <= 0.2f) {
                repeatStep = 0.2f;
            }
            if (repeating) {
                sizePlusButton.postDelayed(this, 40);
            }
        }
    };
    /**
     * Mirror of incrementRunnable for the minus button, bounded by EditorConfig.minFontSize inside
     * decreaseTextSize.
     */
    private final Runnable decrementRunnable = new Runnable() {
        @Override
        public void run() {
            decreaseTextSize((int) (1f/repeatStep));
            repeatStep -= 0.05f;
            if (repeatStep <= 0.2f) {
                repeatStep = 0.2f;
            }
            if (repeating) {
                sizeMinusButton.postDelayed(this, 40);
            }
        }
    };

    /**
     * On ACTION_UP over either size button, stops both repeat loops. Passing the event to the
     * view's own onTouchEvent keeps its normal click and long-click handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && (v == sizePlusButton || v == sizeMinusButton)) {
            repeating = false;
            sizePlusButton.removeCallbacks(incrementRunnable);
            sizeMinusButton.removeCallbacks(decrementRunnable);
        }
        return v.onTouchEvent(event);
    }

    /**
     * Registers with EventBus so onEvent receives ResourceHolder posts; a registration error is
     * only printed.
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
     * Receives a bought font. If a font list is cached under fontListKey and lacks that font, the
     * font is appended and the list is saved back. The grid then reloads page 0. With no cached
     * list nothing is saved, and only the reload runs.
     */
    @Subscribe
    public void onEvent(ResourceHolder resourceHolder) {
        try {
            if (resourceHolder.resource != null) {
                List<ResourceData> fontList = (List<ResourceData>) PrefsUtil.getSerializable(context, fontListKey, null);
                if (fontList != null) {
                    if (!fontList.contains(resourceHolder.resource)) {
                        fontList.add(resourceHolder.resource);
                        PrefsUtil.putSerializable(context, fontListKey, fontList);//将购买的字体添加到之前缓存的列表中
                    }
                }
            }
            onRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every detach unregisters from EventBus. Only for rootView are unfinished font loads
     * cancelled, the map emptied and this listener removed, so a later reattach no longer
     * registers with EventBus.
     */
    @Override
    public void onViewDetachedFromWindow(View v) {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (v != rootView) {
            return;
        }
        if (fontRequests != null) {
            for (HttpService.RequestHandle handle : fontRequests.values()) {
                if (handle != null && !handle.isFinished()) {
                    handle.cancel();
                }
            }
            fontRequests.clear();
        }
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        rootView.removeOnAttachStateChangeListener(this);
    }

    /**
     * 软键盘显示或者隐藏
     * @param height 键盘高度
     * @param shown  true：显示，false：隐藏
     */
    @Override
    public void onKeyboardChanged(final int height, boolean shown) {
        // Keyboard events are ignored while the panel is hidden.
        if (rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (shown) {
            // Opening: the height is kept for computeKeyboardSpace. When it differs from
            // fontColorPanel's height, it becomes that height and is saved in the keyboardHeight
            // preference that setKeyboardShown reads.
            keyboardHeight = height;

            keyboardShown = true;

            if (fontColorPanel.getLayoutParams().height != height) {
                fontColorPanel.getLayoutParams().height = height;
                PrefsUtil.putIntPref(rootView.getContext(), "keyboardHeight", height);
            }

            // Fixes the edit area to the space left above the keyboard and marks only the keyboard
            // button as selected. setKeyboardShown(false) then resets the host page and reports
            // height 0.
            adjustEditParent(0);
            LogHelper.Logger.log(LOG_TAG, "键盘打开了:height=" + height);
            keyboardButton.setSelected(true);
            textColorButton.setSelected(false);
            fontFamilyButton.setSelected(false);
            setKeyboardShown(false);
        } else {
            LogHelper.Logger.log(LOG_TAG, "键盘隐藏了");
            keyboardButton.setSelected(false);

            keyboardShown = false;

            // Hiding: in new-text mode the edit box animates away, the edit area gets its weight
            // back, and fontColorPanel stays only if the font or colour button is selected.
            if (!editingExisting) {
                hideEditTextDefault();
            }

            resetEditWeight();


            if (!fontFamilyButton.isSelected() && !textColorButton.isSelected()) {
                fontColorPanel.setVisibility(View.GONE);
            }
            // The host receives the height still covered at the bottom: the controller bar plus
            // the panel if it is showing, e.g. 150 + 600 with the panel open or 150 + 0 without
            // it.
            int y = 0;
            if (fontColorPanel.getVisibility() != View.GONE) {
                y = fontColorPanel.getMeasuredHeight();
            }
            EditorHost host = editor.getHost();
            if (host != null) {
                host.setCurrentPage(y + controllerLayout.getMeasuredHeight());
            }

            editor.scrollToEditTarget(0);
        }
    }


    /**
     * 计算键盘上方编辑区域可用的高度
     */
    public int computeKeyboardSpace() {
        // The status bar is subtracted only when windowInsetMode is 0, which holds until
        // setTopPadding stores another mode. Example: a 1920 px screen, 800 px keyboard, 150 px
        // controller and 60 px status bar leave 910 px.
        int statusBarHeight = 0;
        if (windowInsetMode == 0) {
            statusBarHeight = StatusBarCompat.getStatusBarHeight(editParent.getContext());
        }

        int keyboardSpace = editParent.getResources().getDisplayMetrics().heightPixels
                - keyboardHeight
                - controllerLayout.getLayoutParams().height
                - statusBarHeight;
        return keyboardSpace;
    }

    /**
     * Gives the edit area the height from computeKeyboardSpace and weight 0, so the fixed height,
     * not the spare space, decides its size.
     */
    private void adjustEditParent(int y) {
        View view = editParent;

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        int keyboardSpace = computeKeyboardSpace();
        if (layoutParams.height != keyboardSpace) {
            layoutParams.height = keyboardSpace;
        }
        layoutParams.weight = 0f;
        view.requestLayout();
    }

    /**
     * Gives editText's parent weight 1 again, reversing the weight 0 set by adjustEditParent.
     */
    private void resetEditWeight() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        View view = ((View) editText.getParent());
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = 1f;
        view.requestLayout();
    }

    /**
     * 显示颜色选择板，字体选择板
     */
    private void setKeyboardShown(final boolean shown) {
        // shown true swaps the soft keyboard for fontColorPanel; false clears the host page,
        // reports height 0 and hides the panel unless font or colour is selected.
        EditorHost activity = editor.getHost();
        if (shown) {
            SettingRedDots.clearEditorTextColorRed(rootView.getContext());
            keyboardButton.setSelected(false);
            if (!editingExisting) {
                //隐藏编辑框
                hideEditTextDefault();
            }

            // Closes the soft keyboard first when onKeyboardChanged reported it open.
            if (keyboardShown) {
                showKeyboard(false);
            }
            fontColorPanel.setVisibility(View.VISIBLE);
            // Panel height is the last keyboard height saved by onKeyboardChanged, or half the
            // root height if no keyboard was seen yet; e.g. a 1600 px root gives 800.
            fontColorPanel.getLayoutParams().height = PrefsUtil.getIntPref(fontGrid.getContext(), "keyboardHeight", rootView.getHeight()/2);
            if (activity != null) {
                // The host gets the panel height plus the controller bar height as the covered
                // bottom area.
                activity.setCurrentPage(fontColorPanel.getLayoutParams().height + controllerLayout.getMeasuredHeight());
            }
            editor.scrollToEditTarget(0);

            if (heightListener != null) {
                heightListener.onHeightChanged(fontColorPanel.getLayoutParams().height);
            }
        } else {
            hideTopTip();
            if (activity != null) {
                activity.setCurrentPage(-1);
            }
            if (heightListener != null) {
                heightListener.onHeightChanged(0);
            }
            if (!textColorButton.isSelected() && !fontFamilyButton.isSelected()) {
                fontColorPanel.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Follows the soft keyboard as reported by onKeyboardChanged; setKeyboardShown closes the
     * keyboard only when this is true.
     */
    private boolean keyboardShown;


    /**
     * Finds and wires every control under panelView, so panelView must contain every id used here.
     * The panel starts GONE, with contentView pushed down for setVisible to slide in. The project
     * type of the EditorView decides whether the font store button shows.
     */
    public TextEditorPanel(Context context, View panelView, EditorView editor) {
        this.editor = editor;
        // After undo or redo, reloads the preview from the element's attributes, but only if the
        // element shown here is still the selected one.
        editor.addEventListener("redo-undo", new Runnable() {
            @Override
            public void run() {
                EditorView editor = TextEditorPanel.this.editor;
                if (editor != null && currentEditorItem != null &&  currentEditorItem == editor.getSelectedElement()) {
                    applyTextElement(currentEditorItem.getAttributes());
                }
            }
        });

        this.context = context;
        rootView = (ViewGroup) panelView;
        prefs = PrefsUtil.getPrefs("editor", context);
        contentView = rootView.getChildAt(0);
        panelView.addOnAttachStateChangeListener(this);

        fontRequests = new HashMap<String, HttpService.RequestHandle>();

        View parentView = rootView;
        parentView.measure(-1, -1);
        // In new-text mode, a touch down that reaches the root itself keeps the typed text in
        // pendingText and asks the host to go back. It returns false, so the root's own touch
        // handling still runs.
        parentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (editingExisting) {
                        pendingText = editText.getText().toString();
                        EditorHost host = editor.getHost();
                        if (host != null) {
                            host.onBackPressed2();
                        }
                    }
                }
                return false;
            }
        });
        // Starts pushed down by contentView's own measured height; setVisible animates it back to
        // 0.
        contentView.setTranslationY(contentView.getMeasuredHeight());

        //编辑浮层更新
        opacityAdjust = (NumberAdjustView) findViewInRoot(R.id.opacityAdjustView);
        // Only the opacity control repeats while pressed; line height changes step by step.
        opacityAdjust.setLongPressAdjustEnabled(true);
        lineHeightAdjust = (NumberAdjustView) findViewInRoot(R.id.lineheightAdjustView);

        opacityAdjust.setOnChangeListener(this);
        lineHeightAdjust.setOnChangeListener(this);

        // Hidden until setVisible is called.
        rootView.setVisibility(View.GONE);
        controllerLayout = (ViewGroup) findViewInRoot(R.id.textEditorControllerLayout);
        inputMethodManager = (InputMethodManager) rootView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardButton = findView(R.id.btnKeyboard);
        fontFamilyButton = findView(R.id.btnFontFamily);
        textColorButton = findView(R.id.btnTextColor);


        keyboardButton.setOnClickListener(this);
        fontFamilyButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);

        sizePlusButton = findViewInRoot(R.id.btnTextSizePlus);
        sizeMinusButton = findViewInRoot(R.id.btnTextSizeMinus);
        doneButton = findViewInRoot(R.id.btnTextEditDone);
        cancelButton = findViewInRoot(R.id.btnTextEditCancel);
        cancelButton.setOnClickListener(this);

        sizePlusButton.setOnClickListener(this);
        sizeMinusButton.setOnClickListener(this);

        sizePlusButton.setOnLongClickListener(this);
        sizeMinusButton.setOnLongClickListener(this);
        sizePlusButton.setOnTouchListener(this);
        sizeMinusButton.setOnTouchListener(this);

        doneButton.setOnClickListener(this);

        editText = (EditText) findViewInRoot(R.id.editTextEdit);
        editParent = (View) editText.getParent();
        editText.addTextChangedListener(this);
        editText.setTextSize(textSize);
        editText.setOnClickListener(this);

        int margin = DensityUtil.dpToPx(rootView.getContext(), 10);

        screenWidth = editText.getResources().getDisplayMetrics().widthPixels;
        screenHeight = editText.getResources().getDisplayMetrics().heightPixels;

        int spacing = (screenWidth - margin*6)/5;


        fontColorPanel = findViewInRoot(R.id.fontColorLayout);

        fontRefreshLayout = (SwipeRefreshLayout) findViewInRoot(R.id.fontList_RefreshLayout);
        fontRefreshLayout.setOnRefreshListener(this);
        fontPanel = findViewInRoot(R.id.fontLayout);
        fontGrid = (MoriGridView) findViewInRoot(R.id.fontList);

        fontFooter = LayoutInflater.from(context)
                .inflate(R.layout.view_font_list_footer, fontGrid, false);
        View btnFontStore = fontFooter.findViewById(R.id.btn_font_store);
        btnFontStore.setOnClickListener(this);
        // Projects of type template get no store button in the footer.
        if (TextUtils.equals("template", editor.getProject().getType())) {
            btnFontStore.setVisibility(View.GONE);
        } else {
            btnFontStore.setVisibility(View.VISIBLE);
        }
        fontFooter.findViewById(R.id.btn_font_sort).setOnClickListener(this);
        fontItems = new ArrayList<>();
        fontGrid.addFooterView(fontFooter);

        fontPanel.setVisibility(View.GONE);
        fontGrid.setOnItemClickListener(this);
        // Cell width splits the screen width, minus grid padding and one horizontal spacing,
        // across the columns; height keeps a 306:140 ratio. E.g. 1080 px, 20+20 padding, 10
        // spacing and 3 columns give 343 by 156.
        int columnCount = fontGrid.getNumColumns();
        int itemWidth = (screenWidth - fontGrid.getPaddingLeft() - fontGrid.getPaddingRight() - fontGrid.getHorizontalSpacing()) / columnCount;
        fontAdapter = new FontGridAdapter(rootView.getContext(), itemWidth, (int) (itemWidth * 140f/306));
        fontGrid.setAdapter(fontAdapter);

        fontGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when nothing lies beyond the visible items, i.e. the footer is on screen;
                // the store bubble shows only while its red-dot flag is still set.
                if (totalItemCount - firstVisibleItem - visibleItemCount <= 0) {
                    if (SettingRedDots.isEditorFontListBubble(TextEditorPanel.this.context)) {
                        updateFontBubble();
                    }
                }
            }
        });

        colorLayout = findViewInRoot(R.id.color_layout);
        colorPicker = (ColorPickerView) findViewInRoot(R.id.colorPicker);
        colorLayout.setVisibility(View.GONE);
        colorPicker.setOnSelectColorListener(new ColorPickerView.OnSelectColorListener() {
            @Override
            public void onSelectColor(int color) {
                // Picker choices go through setTextColor, so they follow the same live-or-pending
                // rule as other styles.
                setTextColor(color);
            }
        });

        // One-shot: after the first layout, caps the button row so it fits beside the controller's
        // second child, then removes itself.
        controllerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ViewGroup btns = (ViewGroup) findViewInRoot(R.id.textEditorBtnsLayout);
                // E.g. a controller 1080 px wide with a 200 px second child caps a 950 px button
                // row at 880.
                if (btns.getMeasuredWidth() > controllerLayout.getMeasuredWidth() - controllerLayout.getChildAt(1).getMeasuredWidth()) {
                    btns.getLayoutParams().width = controllerLayout.getMeasuredWidth() - controllerLayout.getChildAt(1).getMeasuredWidth();
                }
                controllerLayout.removeOnLayoutChangeListener(this);
            }
        });

        shadowPicker = (ShadowPickerView) findViewInRoot(R.id.shadow_color_picker);
        // The shadow picker may be absent from the layout, in which case it gets no listener.
        if (shadowPicker != null) {
            shadowPicker.setOnSelectColorListener(new ColorPickerView.OnSelectColorListener() {
                @Override
                public void onSelectColor(int color) {
                    setShadowColor(color);
                }
            });
        }

        alignButton = (ImageView) findViewInRoot(R.id.btnTextAlign);
        alignButton.setOnClickListener(this);

        downloadProgress = (FontDownloadProgressView) findViewInRoot(R.id.font_dl_progress_layout);

        topTip = (TopTipView) findViewInRoot(R.id.font_top_tip_view);
        topTip.setMessage(context.getString(R.string.msg_font_apply_failed));
        // Tapping the tip opens a help page, built with WebHelper.buildUrl, in WebViewActivity.
        topTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(context, "", WebHelper.buildUrl("H5share/10020_6NPNKEFOII?app=notebook"));
            }
        });

        // Once the tip is dismissed, opening the font panel no longer brings it back.
        topTip.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showFontTip = false;
            }
        });
    }

    /**
     * Pure white text gets a grey background so it stays visible in the edit box; any other colour
     * gets white.
     */
    private void applyColor(int color) {
        if (color == 0xFFFFFFFF) {
            editText.setBackgroundColor(0xFF888888);
        } else {
            editText.setBackgroundColor(0xFFFFFFFF);
        }

        // The top byte comes from the mode's alpha: pendingAlpha 0.5 gives (int) 127.5 = 127 =
        // 0x7F, so 0xFF336699 becomes 0x7F336699.
        int alpha = (int) ((editingExisting ? pendingAlpha : this.alpha) * 255);
        editText.setTextColor((alpha << 24) | (color & 0x00FFFFFF));
    }

    /**
     * Rebuilds pendingFont from the three font preferences when a resource id is stored; source
     * and name come back as saved, possibly null. Loading page 0 of the font list follows in every
     * case.
     */
    private void loadLastFont() {
        String id = PrefsUtil.getStringPref(contentView.getContext(), FONT_RES_KEY, null);
        if (id != null) {
            pendingFont = new ResourceData();
            pendingFont.setResId(id);

            pendingFont.setSource(new String[]{PrefsUtil.getStringPref(contentView.getContext(), FONT_SRC_KEY, null)});
            pendingFont.setStyle("fontName", PrefsUtil.getStringPref(contentView.getContext(), FONT_FAMILY_KEY, null));
        }
        loadFontList(0);
    }

    /**
     * Hides the footer with the store and sort buttons; updateFontBubble then returns early and
     * shows no bubble.
     */
    public void hideFontFooter() {
        if (fontGrid != null && fontFooter != null) {
            fontFooter.setVisibility(View.GONE);
        }
    }

    /**
     * Builds fontListKey, seeds mergedFonts with the fonts PurchaseCache holds for this editor
     * name, then asks PubResManager for one page of font resources. Results arrive on onNext,
     * which merges them and fills the adapter; onError only stops the spinner and may show a
     * toast.
     */
    private void loadFontList(final int page) {

        int userId = ApiManager.getUserSession().getUserId();
        String fontKey = editor.getName();
        fontListKey = fontKey + userId;

        mergedFonts = new LinkedHashSet<ResourceData>();
        originalFonts = PurchaseCache.loadFonts(fontKey);
        if (originalFonts == null) {
            originalFonts = new LinkedHashSet<ResourceData>();
        }

        mergedFonts.addAll(originalFonts);
        Category category = new Category();
        category.setType("font");
        // Requests up to 100 fonts per page.
        fontListRequest = PubResManager.observeResources(category, fontKey, page, 100)
                .subscribe(new Subscriber<ResourceList>() {
                    
                    @Override
                    public void onCompleted() {
                        fontListRequest = null;
                    }

                    @Override
                    public void onError(Throwable callback) {
                        fontRefreshLayout.setRefreshing(false);
                        // The error is shown only while both the root and the font/colour panel
                        // are on screen.
                        if (fontColorPanel.getVisibility() == View.VISIBLE && rootView.getVisibility() == View.VISIBLE) {
                            //面板显示时才提示加载出错
                            ToastUtil.showMessage(getPanelView().getContext(), callback.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onNext(ResourceList resourceColorList) {
                        List<ResourceData> resourceList = resourceColorList.getData().getDataList();
                        // An empty page changes nothing, and the grid keeps its previous items.
                        if (resourceList == null || resourceList.size() == 0) {
                            return;
                        }
                        mergedFonts.addAll(resourceList);

                        // 去掉缓存中已由服务器返回的字体，再从合并列表中移除剩余的缓存字体
                        originalFonts.removeAll(resourceList);
                        mergedFonts.removeAll(originalFonts);

                        fontItems.clear();
                        fontItems.addAll(mergedFonts);
                        fontRefreshLayout.setRefreshing(false);

                        // Marks fonts that already have a download running before the adapter
                        // shows them.
                        preloadFontStatus(new ArrayList<>(mergedFonts));

                        // Page 0 replaces the grid items; other pages append; currentPage records
                        // the page just loaded.
                        if (page == 0) {
                            fontAdapter.setItems(new ArrayList<>(mergedFonts));
                        } else {
                            fontAdapter.addItems(new ArrayList<>(mergedFonts));
                        }
                        currentPage = page;
                        LogHelper.Logger.log(LOG_TAG, "load font list:" + resourceList.size());
                    }
                });
    }

    /**
     * Returns at once when TypefaceManager has no tasks. Otherwise, each font whose first source
     * URL has a running FontDownloadTask is marked downloading, and a listener moves it to
     * downloaded or error when the task ends.
     */
    private void preloadFontStatus(List<ResourceData> resources) {
        if (TypefaceManager.getInstance().getTaskCount() == 0) {
            return;
        }
        for (final ResourceData resource : resources) {
            String url = resource.getSourceAt(0);
            FileDownloadTask fileDownloadTask = TypefaceManager.getInstance().getTask(url);
            if (fileDownloadTask != null && fileDownloadTask instanceof TypefaceManager.FontDownloadTask) {
                resource.setDownloadStatus(ResourceData.STATUS_DOWNLOADING);
                fileDownloadTask.addListener(new FileDownloadTask.DownloadListener2<Typeface>() {
                    @Override
                    public void onComplete(String[] urls, Map<String, Typeface> typefaceMap) {
                        // A null map leaves the status as it was; the grid refreshes either way.
                        if (typefaceMap != null) {
                            Typeface typeface = typefaceMap.get(urls[0]);
                            if (typeface == null) {
                                resource.setDownloadStatus(ResourceData.STATUS_ERROR);
                            } else {
                                resource.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                            }
                        }
                        fontAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(String src, float progress) {
                        // Progress is only stored on the resource; the grid picks it up on its
                        // next refresh.
                        resource.setDownloadProgress(progress);
                    }
                });
            }
        }
    }

    /**
     * true:添加新的文字
     * false:编辑选中的文字
     *
     * @param existing
     */
    @Override
    public void setEditable(boolean existing) {
        editingExisting = existing;
        refreshEditingState();
    }

    /**
     * Loads the preview for the current mode. New-text mode restores every pending value, opens
     * the keyboard after 80 ms and shows Cancel. Otherwise Cancel is hidden, fontColorPanel stays
     * only if font or colour is selected, and the selected element is loaded, so an element must
     * be selected at that point.
     */
    private void refreshEditingState() {
        if (editingExisting) {
            // pendingTextSize is in px, matching COMPLEX_UNIT_PX.
            editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, pendingTextSize);
            textSize = pendingTextSize;
            //恢复编辑
            editText.setText(pendingText);
            currentFont = pendingFont;
            applyTypeface(currentFont);
            fontAdapter.setSelectedFont(currentFont);

            keyboardButton.setSelected(true);

            //编辑状态下打开键盘
            keyboardButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(true);
                }
            }, 80);

            colorPicker.setSelectedColor(pendingColor);
            shadowPicker.setSelectedColor(shadowColor);
            applyColor(pendingColor);
            applyShadow(shadowColor);
            lineHeightMult = pendingLineSpacing;
            applyLineSpacing(pendingLineSpacing);
            // Also assigns textAlign, so both fields hold the pending alignment.
            setTextAlign(textAlign = pendingAlign);

            if (cancelButton != null) {
                cancelButton.setVisibility(View.VISIBLE);
            }

            alpha = pendingAlpha;
            // The opacity control runs 0 to 100, so alpha 0.75 shows 75.
            opacityAdjust.setValue(alpha * 100f);
            lineHeightAdjust.setValue(lineHeightMult);

        } else {

            if (cancelButton != null) {
                cancelButton.setVisibility(View.GONE);
            }
            if (fontFamilyButton.isSelected() || textColorButton.isSelected()) {
                fontColorPanel.setVisibility(View.VISIBLE);
            } else {
                fontColorPanel.setVisibility(View.GONE);
            }

            currentEditorItem = editor.getSelectedElement();
            applyTextElement(currentEditorItem.getAttributes());
        }

    }

    /**
     * Copies a text element's stored style into the preview and the controls without writing
     * anything back. A missing align becomes left, and a missing line height or alpha becomes 1.
     */
    private void applyTextElement(PropertyStore p) {
        editText.setText(p.getString("content"));
        editText.setSelection(editText.getText().length());

        textSize = p.getFloat("style.fontSize");
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        currentFont = new ResourceData();
        currentFont.setResId(p.getString("style.fontResId"));
        currentFont.setSource(new String[]{p.getString("style.fontUrl")});
        // style.fontFamily is preferred; style.fontName is the fallback.
        currentFont.setStyle("fontName", p.optString("style.fontFamily", p.getString("style.fontName")));
        fontAdapter.setSelectedFont(currentFont);

        applyTypeface(currentFont);


        int color = p.getSize("style.color");
        applyColor(color);
        colorPicker.setSelectedColor(color);

        int shadow = p.putInt("style.shadowColor", Color.TRANSPARENT);
        shadowPicker.setSelectedColor(shadow);
        applyShadow(shadow);

        textAlign = p.optString("style.textAlign", "left");
        applyAlign(textAlign);

        lineHeightMult = p.optFloat("style.lineHeightMult", 1.0f);
        // Rounded to two decimals: 1.234 becomes 123.4, rounds to 123, then 1.23.
        lineHeightMult = Math.round(lineHeightMult*100)/100f;
        applyLineSpacing(lineHeightMult);

        alpha = p.optFloat("style.alpha", 1f);
        opacityAdjust.setValue(alpha * 100f);

        lineHeightAdjust.setValue(lineHeightMult);

    }

    /**
     * Opacity of the element being edited, 0 to 1; applyColor uses pendingAlpha instead while
     * editingExisting is true.
     */
    private float alpha = 1f;

    /**
     * null gives the default typeface; otherwise the editor's resource manager supplies the
     * typeface for the resource.
     */
    private void applyTypeface(ResourceData resource) {
        if (resource == null) {
            editText.setTypeface(null);
            return;
        }
        Typeface typeface = editor.getResourceManager().getTypeface(resource);
        editText.setTypeface(typeface);
    }

    private View findView(int id) {
        return findViewInRoot(id);
    }



    /**
     * Every view is looked up under rootView; findView is the same lookup.
     */
    private View findViewInRoot(int id) {
        return rootView.findViewById(id);
    }

    /**
     * 显示或隐藏键盘
     */
    public void showKeyboard(boolean show) {
        // Does nothing while the panel is hidden.
        if (rootView.getVisibility() != View.VISIBLE) {
            return;
        }
        LogHelper.Logger.log(LOG_TAG, "showKeyboard:" + show);

        // Opening deselects the font and colour buttons, makes editText focusable, focuses it and
        // shows it if it was hidden.
        if (show) {
            textColorButton.setSelected(false);
            fontFamilyButton.setSelected(false);

            //使输入层获取焦点
            inputMethodManager.viewClicked(editText);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            //编辑框可见
            if (editText.getVisibility() != View.VISIBLE) {
                showEditText();
            }

            if (showCursorRunnable == null) {
                showCursorRunnable = new Runnable() {
                    // Taps the inner bottom-right corner: measured width minus right padding,
                    // measured height minus bottom padding, e.g. 980,280 for a 1000 by 300 box
                    // with 20 px padding.
                    @Override
                    public void run() {
                        //模拟点击编辑框右下角，显示光标
                        MotionEvent motionEvent = MotionEvent.obtain(System.nanoTime(), System.nanoTime(), MotionEvent.ACTION_DOWN,  editText.getMeasuredWidth() - editText.getPaddingRight(), editText.getMeasuredHeight() - editText.getPaddingBottom(), 0);
                        editText.onTouchEvent(motionEvent);
                        motionEvent.setAction(MotionEvent.ACTION_UP);
                        editText.onTouchEvent(motionEvent);
                        motionEvent.recycle();
                    }
                };
            }
            // Posted, so the simulated tap runs after the current work on the UI thread.
            editText.post(showCursorRunnable);
        } else {
            // Closing hides the edit box only in new-text mode and hides the soft input while the
            // input method is active.
            if (!editingExisting) {
                //隐藏编辑框
                hideEditTextDefault();
            }

            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }

    }

    /**
     * Last long-press hint toast, cancelled before a new one appears and when the size bubble
     * shows.
     */
    private Toast toast;

    /**
     * Size, Done, Cancel and align clicks are handled and return early. Clicks on the edit box,
     * the store button and the sort button fall through to the toggle below. The toggle flips the
     * view's selected state and, for the keyboard, font and colour buttons, switches what shows
     * under the controller bar.
     */
    @Override
    public void onClick(View v) {
        // Each tap steps 2 px; a second tap within 200 ms of the last one shows a hint to
        // long-press instead.
        if (v == sizePlusButton) {
            increaseTextSize(2);
            if (System.currentTimeMillis() - lastStepClickTime < 200) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = ToastUtil.showToast(getPanelView().getContext(), R.string.msg_long_press_to_inc_fast);
            }
            lastStepClickTime = System.currentTimeMillis();
            return;
        } else if (v == sizeMinusButton) {
            decreaseTextSize(2);

            if (System.currentTimeMillis() - lastStepClickTime < 200) {
                if (toast != null) {
                    toast.cancel();
                }
                toast = ToastUtil.showToast(getPanelView().getContext(), R.string.msg_long_press_to_dec_fast);
            }
            lastStepClickTime = System.currentTimeMillis();

            return;
        } else if (v == doneButton) {
            confirmEdit();
            return;
        } else if (v.getId() == R.id.btnTextEditCancel) {
            cancelEdit();
            return;
        } else if (v == editText) {
        } else if (v == alignButton) {
            setTextAlign(nextAlign());
            return;
        } else if (v.getId() == R.id.btn_font_store) {
            StatUtil.trackEvent(null, "EVENT_ACTIVE_CREATE_TEXT_STORE");
            FontListActivity.start((Activity) context, REQUEST_FONT_STORE);
        } else if (v.getId() == R.id.btn_font_sort) {
            if (fontItems != null) {
                FontSortActivity.start(fontListKey, (Activity) context, REQUEST_FONT_SORT, fontItems);
            }
        }

        // Selection toggles on every click that reaches here, so a second tap on the same button
        // closes what the first opened.
        boolean selected = !v.isSelected();
        v.setSelected(selected);
        LogHelper.Logger.log(LOG_TAG, "onClick" + selected);

        if (v == keyboardButton) {
            //隐藏天窗
            hideTopTip();
            showKeyboard(selected);
        } else if (v == fontFamilyButton) {
            if (selected) {
                textColorButton.setSelected(false);
                fontPanel.setVisibility(View.VISIBLE);
                colorLayout.setVisibility(View.GONE);

                if (showFontTip) {
                    topTip.setVisibility(View.VISIBLE);
                }
                StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_UNFOLD");
            } else {
                //隐藏天窗
                hideTopTip();
            }
            StatUtil.trackEvent(null, "EVENT_CLICK_CREATE_EDITOR_FOLD");
            // After switching panels, commitPendingText pushes text typed for the selected element
            // into it.
            setKeyboardShown(selected);
            commitPendingText();
        } else if (v == textColorButton) {

            if (selected) {
                //隐藏天窗
                hideTopTip();
                fontFamilyButton.setSelected(false);
                colorLayout.setVisibility(View.VISIBLE);
                fontPanel.setVisibility(View.GONE);
            }
            setKeyboardShown(selected);
            commitPendingText();
        }
    }

    /**
     * Steps to the next align: empty counts as left, so it gives center; right wraps to left; a
     * value not in ALIGN_VALUES keeps index 0 and gives center.
     */
    private String nextAlign() {
        String align = editingExisting ? pendingAlign : textAlign;
        if (TextUtils.isEmpty(align)) {
            align = ALIGN_VALUES[0];
        }
        int index = 0;
        for (int i = 0; i < ALIGN_VALUES.length; i++) {
            if (TextUtils.equals(align, ALIGN_VALUES[i])) {
                index = i;
            }
        }
        index = (index+1) < ALIGN_VALUES.length ? (index+1) : 0;
        return ALIGN_VALUES[index];
    }

    protected void hideTopTip() {
        topTip.setVisibility(View.GONE);
    }

    /**
     * 取消编辑并返回
     */
    private void cancelEdit() {
        // Keeps the typed new text in pendingText for the next opening, then goes back and drops
        // the saved draft.
        if (editingExisting) {
            pendingText = editText.getText().toString();
        }
        EditorHost host = editor.getHost();
        if (host != null) {
            host.onBackPressed2();
        }
        clearEditingCache();
    }

    /**
     * Writes an empty value and removes the key in the same edit, so the draft key ends up absent
     * and setVisible falls back to pendingText.
     */
    private void clearEditingCache() {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(EDITING_TEXT_KEY, "");
        edit.remove(EDITING_TEXT_KEY);
        edit.apply();
    }

    /**
     * Sizes are in px, never below EditorConfig.minFontSize. The bubble shows textSize divided by
     * EditorConfig.scale, truncated; with a scale of 2, 36 px shows 18.
     */
    public void decreaseTextSize(int i) {
        // Works in px: 20 minus 2 gives 18, raised to EditorConfig.minFontSize if it falls below.
        textSize -= i;
        if (textSize < EditorConfig.minFontSize) {
            textSize = EditorConfig.minFontSize;
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        // The selected element gets the size at once; new text keeps it in pendingTextSize until
        // Done.
        if (!editingExisting) {
            editor.setAttribute("style.fontSize", textSize);
        } else {
            pendingTextSize = textSize;
        }
        showSizeBubble(sizeMinusButton, String.valueOf((int) (textSize / EditorConfig.scale)));
    }

    /**
     * The upper bound is EditorConfig.maxFontSize.
     */
    public void increaseTextSize(int i) {
        // Same flow as decreaseTextSize, capped above instead of below.
        textSize += i;
        if (textSize > EditorConfig.maxFontSize) {
            textSize = EditorConfig.maxFontSize;
        }
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        if (!editingExisting) {
            editor.setAttribute("style.fontSize", textSize);
        } else {
            pendingTextSize = textSize;
        }
        showSizeBubble(sizePlusButton, String.valueOf((int) (textSize / EditorConfig.scale)));
    }

    private ValueTipView popupTip;

    /**
     * Cancels any hint toast, then shows the value in a single reused ValueTipView anchored to the
     * pressed button.
     */
    private void showSizeBubble(View v, String text) {

        if (toast != null) {
            toast.cancel();
        }

        Context context = v.getContext();
        if (popupTip == null) {
            popupTip = new ValueTipView(context);
        }
        popupTip.setText(text);
        popupTip.showAt(v, 0.5f);
    }


    /**
     * 点击确定按钮完成文字编辑（已存在的文字修改或添加新的文字）
     */
    private void confirmEdit() {
        // Drops the draft first; the method clears it again at the end.
        clearEditingCache();
        if (topTip != null) {
            topTip.setVisibility(View.GONE);
        }

        final String value = editText.getText().toString();
        // Empty text stops here with a hint, and the panel stays open; the draft is already gone.
        if (TextUtils.isEmpty(value)) {
            Toast.makeText(editText.getContext(), R.string.hit_empty_edittext, Toast.LENGTH_SHORT).show();
            return;
        }
        LogHelper.Logger.log(LOG_TAG, "onEditDone:text=" + value);
        // The colour comes from the preview's paint rather than from a stored field.
        final String hexColor = ColorParser.toHex(editText.getPaint().getColor());
        EditorHost activity = editor.getHost();
        if (editingExisting) {
            // New-text mode builds a fresh text element from the preview and the pending values.
            Element2 ele = ElementFactory.createEmpty("text");
            ele.setAttribute("content", value);
            ele.setAttribute("style.color", hexColor);
            ele.setAttribute("style.fontSize", textSize);
            // A shadow is written only when it is not transparent.
            if (shadowColor != Color.TRANSPARENT) {
                ele.setAttribute("style.shadowColor", ColorParser.toHex(shadowColor));
            }
            // Width is the measured width of the whole string, capped at the edit box's inner
            // width: a 700 px box with 30+30 padding keeps 620 as 620 but cuts 700 to 640.
            float maxWidth = editText.getWidth() - editText.getPaddingLeft() - editText.getPaddingRight();
            float width = editText.getPaint().measureText(value);
            width = Math.min(width, maxWidth);
            ele.setAttribute("style.width", width);
            int top = editor.toContentY(TOP_OFFSET);
            ele.setAttribute("style.top", top);
            // With editor.getCurrentPage() at 640 and width 200, left is (640 - 200) / 2 = 220.
            ele.setAttribute("style.left", (editor.getCurrentPage() - width)/2);
            ele.setAttribute("style.alpha", pendingAlpha);
            String fontName = "默认";
            if (currentFont != null) {
                ele.setAttribute("style.fontName", currentFont.getFontName());
                ele.setAttribute("style.fontUrl", currentFont.getSourceAt(0));
                ele.setAttribute("style.fontResId", currentFont.getResId());

                fontName = currentFont.getFontName();
            }

            // Alignment and line height are written only when set.
            if (pendingAlign != null) {
                ele.setAttribute("style.textAlign", pendingAlign);
            }

            if (pendingLineSpacing > 0) {
                ele.setAttribute("style.lineHeightMult", pendingLineSpacing);
            }

            // The host goes back before the element is added; clearing pendingText means the next
            // new text opens without the old text.
            if (activity != null) {
                activity.onBackPressed2();
            }
            editor.addElement(ele);
            pendingText = null;

            LogHelper.Logger.log(LOG_TAG, "onEditDone:addText=" + value);
            StatUtil.trackEvent(getPanelView().getContext(), "EVENT_CLICK_CREATE_EDITOR_TEXT_INSERT", "fontName", fontName, "fontSize", textSize + "", "color", hexColor, "projection", ColorParser.toHex(shadowColor), "linespacing", pendingLineSpacing + "", "alignment", pendingAlign);
        } else {
            LogHelper.Logger.log(LOG_TAG, "onEditDone:setText=" + value);
            // Only the content is written here; style changes were already applied live.
            editor.setAttribute("content", value);

            String fontName = currentFont == null? "默认" : currentFont.getFontName();
            StatUtil.trackEvent(getPanelView().getContext(), "EVENT_CLICK_CREATE_EDITOR_CHANGETEXT", "fontName", fontName, "fontSize", textSize+"", "color", hexColor, "projection", shadowColorHex, "linespacing", lineHeightMult+"", "alignment", textAlign);

            if (activity != null) {
                activity.onBackPressed2();
            }
        }

        if (activity != null) {
            activity.hideToolbar();
        }
        clearEditingCache();

    }

    /**
     * 提交未确认的文字修改
     */
    private void commitPendingText() {
        // Only applies when editing the selected element, and only after the text changed since
        // the last push.
        if (editingExisting) {
            return;
        }
        if (textDirty) {
            String text = editText.getText().toString();
            editor.setAttribute("content", text);

            textDirty = false;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The draft of a new text is saved on every change, but only while the edit box is
        // visible; setVisible restores it from EDITING_TEXT_KEY.
        textDirty = true;
        if (editingExisting && editText.getVisibility() == View.VISIBLE) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(EDITING_TEXT_KEY, s.toString());
            edit.apply();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {


    }

    @Override
    public void show2() {
        setVisible(false);
    }

    @Override
    public void setVisible(boolean show) {
        // show true opens new-text mode, restoring the saved draft or else pendingText; false
        // edits the selected element and hides the edit box at once.
        editingExisting = show;

        resetEditWeight();

        if (!editingExisting) {
            hideEditText(true);
        } else {
            pendingText = prefs.getString(EDITING_TEXT_KEY, pendingText);
            showEditText();
        }

        rootView.setVisibility(View.VISIBLE);
        // Slides contentView up over 300 ms from where hide or the constructor left it.
        contentView.animate().setDuration(300).translationY(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                contentView.setTranslationY(0);
            }
        }).start();

        textColorButton.setSelected(false);
        fontFamilyButton.setSelected(false);

        // The font list is loaded only while the adapter is still empty.
        if (fontAdapter.getCount() == 0) {
            loadLastFont();
        }
        refreshEditingState();

        // Download listener added here and removed in hide.
        TypefaceManager.getInstance().addListener(downloadListener);
        boolean textColorTip = SettingRedDots.isEditorTextColorRed(fontFamilyButton.getContext());
        findViewInRoot(R.id.text_color_dot).setVisibility(textColorTip ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示编辑文本块
     */
    private void showEditText() {
        View parent = (View) (editText.getParent());
        // Starts one parent height down and slides up over 200 ms.
        editText.setTranslationY(parent.getHeight());
        editText.setVisibility(View.VISIBLE);
        editText.animate().translationY(0).setDuration(200).start();


        // Shows download progress if typeface downloads are running.
        if (downloadProgress != null) {
            updateDownloadProgress();
        }
    }

    /**
     * 隐藏编辑文本块
     * @param gone 是否直接隐藏，不播放动画
     */
    private void hideEditText(boolean gone) {
        // Drops focus and focusability before hiding, and hides the progress view with the box.
        editText.clearFocus();
        editText.setFocusable(false);
        if (downloadProgress != null) {
            downloadProgress.setVisibility(View.GONE);
        }

        if (gone) {
            editText.setVisibility(View.GONE);
            return;
        }

        View parent = (View) (editText.getParent());
        editText.animate().translationY(parent.getHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                editText.setVisibility(View.GONE);
            }
        }).setDuration(200).start();
    }

    /**
     * Hides the store bubble and clears its red-dot flag, so updateFontBubble no longer shows it.
     */
    private final Runnable hideBubbleRunnable = new Runnable() {
        @Override
        public void run() {
            if (fontBubbleView != null) {
                fontBubbleView.setVisibility(View.GONE);
            }
            SettingRedDots.clearEditorFontListBubble(context);
        }
    };


    /**
     * Skipped while the progress view is dismissing or no downloads are running; otherwise shows
     * total and pending counts.
     */
    private void updateDownloadProgress() {

        TypefaceManager fontManager = TypefaceManager.getInstance();
        if (downloadProgress.isDismissing() || fontManager.getTaskCount() == 0) {
            return;
        }

        downloadProgress.setCount(fontManager.getTaskCount(), fontManager.getPendingCount());
        downloadProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Animated hide used by the keyboard and panel switches.
     */
    private void hideEditTextDefault() {
        hideEditText(false);
    }

    /**
     * Keeps the progress view in step with TypefaceManager downloads, but only while the edit box
     * is visible; otherwise it keeps the view hidden.
     */
    private final TypefaceManager.TypefaceStateListener downloadListener = new TypefaceManager.TypefaceStateListener() {

        @Override
        public void onStart(String url, int pendingCount, int totalCount) {

            if (editText.getVisibility() != View.VISIBLE) {
                downloadProgress.setVisibility(View.GONE);
            } else {
                downloadProgress.setCount(totalCount, pendingCount);
                if (fontAdapter != null) {
                    fontAdapter.notifyDataSetChanged();
                }
            }
            Log.i(LOG_TAG, "onDownloadAdd:url=" + url + ", downloadingCount=" + pendingCount + ", totalCount=" + totalCount);

        }

        @Override
        public void onProgress(String url, float progress, int downloadingCount, int totalCount) {
            if (downloadProgress != null && !downloadProgress.isDismissing()) {
                downloadProgress.setProgress((int) (progress*100));
            }
        }

        @Override
        public void onLoaded(String url, Typeface typeface, int pendingCount, int totalCount) {

            if (editText.getVisibility() != View.VISIBLE) {
                downloadProgress.setVisibility(View.GONE);
            } else {

                downloadProgress.setCount(totalCount, pendingCount);
                // When a batch finishes (no pending, at least one task), failures show their
                // count; a clean batch dismisses the view and then runs tipRunnable.
                if (pendingCount == 0 && totalCount > 0) {
                    if (TypefaceManager.getInstance().getFailedCount() > 0) {
                        downloadProgress.showFailed(TypefaceManager.getInstance().getFailedCount());
                    } else {
                        downloadProgress.setDismissAction(tipRunnable);
                        downloadProgress.dismiss();
                    }
                }
            }

            Log.i(LOG_TAG, "onDownloadDone:url=" + url + ", downloadingCount=" + pendingCount + ", totalCount=" + totalCount);
        }

    };

    /**
     * Runs showFontTip, either after downloads finish or when a selected font file is already on
     * disk.
     */
    private final Runnable tipRunnable = new Runnable() {
        @Override
        public void run() {
            showFontTip();
        }
    };

    /**
     * Resets the host page, stops download callbacks, hides the keyboard and slides contentView
     * down by the root height before making the root GONE.
     */
    @Override
    public void hide() {
        EditorHost host = editor.getHost();
        if (host != null) {
            host.setCurrentPage(-1);
        }

        TypefaceManager.getInstance().removeListener(downloadListener);
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        contentView.animate().setDuration(300).translationY(rootView.getMeasuredHeight()).withEndAction(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
            }
        }).start();

        if (heightListener != null) {
            heightListener.onHeightChanged(0);
        }
        if (fontBubbleView != null) {
            fontBubbleView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        try {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Throwable e) {
            LogHelper.Logger.error(LOG_TAG, "onPause", e);
        }
    }

    @Override
    public void refresh() {
        if (keyboardButton.isSelected()) {
            showKeyboard(true);
        }
    }

    @Override
    public View getPanelView() {
        return rootView;
    }

    @Override
    public int getPanelHeight() {
        return controllerLayout == null ? 0 : controllerLayout.getMeasuredHeight();
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_FONT_STORE) {
            if (data != null && data.getSerializableExtra("font_data") != null) {
                ResourceData fontStore = (ResourceData) data.getSerializableExtra("font_data");
                // Removing and then inserting at 0 moves a font already in the list to the front
                // instead of duplicating it, as far as ResourceData equality allows.
                fontItems.remove(fontStore);
                fontItems.add(0, fontStore);
                // The reordered list replaces the cached one under fontListKey.
                PrefsUtil.removePref(context, fontListKey);
                PrefsUtil.putSerializable(context, fontListKey, fontItems);

                fontAdapter.setItems(fontItems);
                fontAdapter.notifyDataSetChanged();

                selectFont(fontStore);
                fontGrid.smoothScrollToPosition(0);
            }
            return true;
        } else if (requestCode == REQUEST_FONT_SORT) {
            if (data != null) {
                // The sort screen's result reloads the order from PurchaseCache under the editor
                // name; with nothing cached the grid stays as it is.
                LinkedHashSet<ResourceData> newFonts = PurchaseCache.loadFonts(editor.getName());
                if (newFonts == null) {
                    return true;
                }
                fontItems.clear();
                fontItems.addAll(newFonts);
                fontAdapter.setItems(fontItems);
                fontAdapter.notifyDataSetChanged();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ResourceData) {
            ResourceData resource = (ResourceData) item;
            if ("font".equals(resource.getType())) {
                if (TypefaceManager.getInstance().isFailed(resource)) {
                    TypefaceManager.getInstance().retryFailed();
                    fontAdapter.notifyDataSetChanged();
                    return;
                }
                selectFont(resource);
            }
        }
    }

    /**
     * A font without a source is accepted only if it is named normal (any case), which gives the
     * default typeface; any other such font only shows a toast. Fonts with a source are saved,
     * start loading, and go to the element or to pendingFont depending on the mode.
     */
    protected void selectFont(ResourceData resource) {


        if (resource.getSource() == null || resource.getSource().length == 0) {
            if ("normal".equalsIgnoreCase(resource.getFontName())) {
                currentFont = resource;
                editText.setTypeface(null);
                saveFontPrefs();
                if (editingExisting) {
                    pendingFont = currentFont;
                } else {
                    applyFontToEditor(currentFont);
                }
                return;
            }
            ToastUtil.showToast(getPanelView().getContext(), R.string.msg_font_useless);
            return;
        }

        currentFont = resource;
        saveFontPrefs();

        loadFontTypeface(currentFont);

        if (!editingExisting) {
            applyFontToEditor(currentFont);
        } else {
            pendingFont = currentFont;
        }
    }

    private void saveFontPrefs() {
        // Marks the font in the grid, then stores it or, for null, removes all three keys.
        fontAdapter.setSelectedFont(currentFont);
        Context context = contentView.getContext();
        if (currentFont != null) {
            PrefsUtil.putStringPref(context, FONT_RES_KEY, currentFont.getResId());
            PrefsUtil.putStringPref(context, FONT_SRC_KEY, currentFont.getSourceAt(0));
            PrefsUtil.putStringPref(context, FONT_FAMILY_KEY, currentFont.getFontName());
        } else {
            PrefsUtil.removePref(context, FONT_RES_KEY);
            PrefsUtil.removePref(context, FONT_FAMILY_KEY);
            PrefsUtil.removePref(context, FONT_SRC_KEY);
        }
    }

    protected void applyFontToEditor(ResourceData resource) {

        String[] keys = new String[]{
                "style.fontName",
                "style.fontResId",
                "style.fontUrl",
        };
        Object[] values = new Object[] {
                resource.getFontName(),
                resource.getResId(),
                resource.getSourceAt(0),
        };
        editor.setAttributes(keys, values);
    }

    /**
     * Loads the typeface for a font, returning early for null, missing id, the normal font, or a
     * font already downloading. The first call moves STATUS_NONE to downloading, so a repeated
     * call returns early.
     */
    private void loadFontTypeface(final ResourceData resource) {
        if (resource == null) {
            editText.setTypeface(null);
            return;
        }
        if (resource.getResId() == null) {
            editText.setTypeface(null);
            return;
        }
        if ("normal".equalsIgnoreCase(resource.getFontName())) {
            editText.setTypeface(null);
            return;
        }

        // 1:下载中 0:未下载
        if (resource.getDownloadStatus() == ResourceData.STATUS_DOWNLOADING) {
            return;
        }
        if (resource.getDownloadStatus() == ResourceData.STATUS_NONE) {
            resource.setDownloadStatus(ResourceData.STATUS_DOWNLOADING);
        }

        final String resId = resource.getResId();

        // A load still running for this resource id is reused rather than started again.
        pendingRequest = fontRequests.get(resId);

        if (pendingRequest != null && !pendingRequest.isFinished()) {
            return;
        }

        // A font file already on disk shows the tip at once.
        File file = PubResManager.getFontFile(resource);
        if (file != null && file.exists()) {

            tipRunnable.run();
        }
        fontAdapter.notifyDataSetChanged();
        pendingRequest = PubResManager.loadTypeface(resource, new LoadCallback<Typeface>() {
            @Override
            public void onSuccess(Typeface typeface) {
                // Status and grid update for every result, but the preview and the editor's
                // resource manager get the typeface only if this font is still the current one.
                resource.setDownloadStatus(ResourceData.STATUS_DOWNLOADED);
                fontRequests.remove(resId);
                pendingRequest = null;
                fontAdapter.notifyDataSetChanged();
                if (currentFont != resource) {
                    return;
                }
                editText.setTypeface(typeface);
                editor.getResourceManager().loadTypeface(resource);
            }

            @Override
            public void onError(String e, int status) {
                pendingRequest = null;
                ToastUtil.showMessage(getPanelView().getContext(), e);
                fontRequests.remove(resId);
                fontAdapter.notifyDataSetChanged();
                // A non-zero status marks the font as failed, which onItemClick turns into a
                // retry; status 0 resets it to none, so the next selection starts over.
                resource.setDownloadStatus(status != 0 ? ResourceData.STATUS_ERROR : ResourceData.STATUS_NONE);
                if (currentFont != resource) {
                    return;
                }
                fontAdapter.setSelectedFont(null);

            }
        });
        // Stored under the resource id until onSuccess or onError removes it.
        fontRequests.put(resId, pendingRequest);
    }

    protected void showFontTip() {
        // Shows the tip at most once per install; it appears now only if the font button is
        // selected, and otherwise waits in showFontTip for the next opening.
        showFontTip = PrefsUtil.getBooleanPref(context, SHOW_FONT_FAILED_TIP_KEY, true);
        if (showFontTip) {
            PrefsUtil.putBooleanPref(context, SHOW_FONT_FAILED_TIP_KEY, false);
            if (topTip != null && fontFamilyButton.isSelected()) {
                topTip.show();
            }
        }
    }

    protected void setTextColor(Integer color) {
        // A null colour is ignored. A colour for the selected element is sent as hex; new text
        // keeps the int in pendingColor.
        if (color == null) {
            return;
        }
        applyColor(color);
        if (!editingExisting) {
            editor.setAttribute("style.color", ColorParser.toHex(color));
        } else {
            pendingColor = color;
        }
    }

    protected void setShadowColor(int color) {
        // Previews the shadow, then stores it as hex on the element or as an int for new text.
        applyShadow(color);
        if (!editingExisting) {
            this.shadowColorHex = ColorParser.toHex(color);
            editor.setAttribute("style.shadowColor", shadowColorHex);
        } else {
            this.shadowColor = color;
        }
    }

    private void applyShadow(int color) {
        KeyboardUtils.applyTextShadow(editText, color);
    }

    /**
     * 高度变化监听
     * @param heightListener
     */
    public void setHeightListener(HeightChangeListener heightListener) {
        this.heightListener = heightListener;
    }

    public HeightChangeListener getHeightListener() {
        return heightListener;
    }


    /**
     * A mode above 0 also becomes editText's top padding in px; computeKeyboardSpace subtracts the
     * status bar only while the mode is 0.
     */
    public void setTopPadding(int mode) {
        if (mode > 0) {
            editText.setPadding(editText.getPaddingLeft(), mode, editText.getPaddingRight(), editText.getPaddingBottom());
        }
        windowInsetMode = mode;
    }

    private int windowInsetMode;

    public void release() {
        // Cancels running typeface downloads, forgets failures and cancels both tracked requests.
        TypefaceManager instance = TypefaceManager.getInstance();
        if (instance.getTaskCount() > 0) {
            instance.cancelAll(false);
        }
        instance.clearFailed();
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        if (resourceRequest != null) {
            resourceRequest.cancel();
            resourceRequest = null;
        }
    }

    /**
     * Applies the align to the preview; new text keeps it in pendingAlign, otherwise it is stored
     * in textAlign and sent to the element.
     */
    private void setTextAlign(String align) {
        LogHelper.Logger.debug(LOG_TAG, "setTextAlign:align=" + align);
        applyAlign(align);

        if (editingExisting) {
            pendingAlign = align;
        } else {
            textAlign = align;
            editor.setAttribute("style.textAlign", textAlign);
        }
    }

    private void applyAlign(String align) {

        // null counts as left; any other value must be in ALIGN_ICONS for the icon lookup.
        if (align == null) {
            align = "left";
        }
        int gravity = TextRender.gravityFromAlign(align);
        editText.setGravity(gravity);

        alignButton.setImageResource(ALIGN_ICONS.get(align));
    }

    private void applyLineSpacing(float spacing) {
        this.lineHeightMult = spacing;
        // Multiplier only, with no extra spacing; also updates lineHeightMult.
        editText.setLineSpacing(0, spacing);
    }

    /**
     * Line height for new text; confirmEdit writes it only when it is above 0.
     */
    private float pendingLineSpacing = 1f;

    private void setLineHeightMult(float spacing) {
        // Rounded to two decimals first, so 0.796 becomes 0.8 and passes, while 1.849 becomes 1.85
        // and is dropped.
        spacing = Math.round(spacing*100)/100f;
        if (spacing < MIN_LINE_HEIGHT_MULT || spacing > MAX_LINE_HEIGHT_MULT) {
            return;
        }
        LogHelper.Logger.debug(LOG_TAG, "setLineHeightMult:mult=" + spacing);
        applyLineSpacing(spacing);
        if (editingExisting) {
            pendingLineSpacing = spacing;
        } else {
            editor.setAttribute("style.lineHeightMult", spacing);
        }
    }

    @Override
    public void onRefresh() {
        loadFontList(0);
    }

    /**
     * alpha is the value applied; a is the second value handed to editor.setAttribute alongside
     * it. New text only stores pendingAlpha.
     */
    public void setAlphaAndCommit(float alpha, float a) {
        if (editingExisting) {
            pendingAlpha = alpha;
        } else {
            this.alpha = alpha;
            editor.setAttribute("style.alpha", alpha, a);
        }
        setAlpha(alpha);
    }

    public void setAlpha(float lastValue) {
        // Replaces only the top byte of the current text colour: 0.5 gives 127, so 0xFF112233
        // becomes 0x7F112233.
        int color = editText.getCurrentTextColor();
        int a = (int) (lastValue * 255);
        int alphaColor = (a<<24) | (0xFFFFFF & color);
        editText.setTextColor(alphaColor);
    }

    private View fontBubbleView;

    /**
     * Places the store bubble just above the footer while the footer and its store button are
     * visible and attached. It hides the bubble when the footer is below the screen, and it hides
     * itself 3 s after first showing.
     */
    private void updateFontBubble() {
        final View btnFontBubble = fontFooter.findViewById(R.id.btn_font_store);
        if (fontFooter.getVisibility() != View.VISIBLE || btnFontBubble.getVisibility() != View.VISIBLE) {
            return;
        }
        if (fontFooter.getWindowToken() == null) {
            if (fontBubbleView != null) {
                fontBubbleView.setVisibility(View.GONE);
            }
            return;
        }
        int[] location = new int[2];
        // Item在屏幕上的位置和大小
        int x, y;
        fontFooter.getLocationInWindow(location);
        x = location[0];
        y = location[1];

        if (fontBubbleView == null) {
            fontBubbleView = rootView.getRootView().findViewById(R.id.fontlib_move_bubble);
        }
        if (fontBubbleView == null) {
            return;
        }

        // A footer starting below the screen height hides the bubble.
        if (y > screenHeight) {
            fontBubbleView.setVisibility(View.GONE);
            return;
        }
        fontBubbleView.measure(View.MeasureSpec.makeMeasureSpec(screenWidth,
                View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(screenHeight,
                View.MeasureSpec.AT_MOST));
        int height = fontBubbleView.getMeasuredHeight() + fontBubbleView.getPaddingTop() + fontBubbleView.getPaddingBottom();
        fontBubbleView.setTranslationX(x);
        // Footer at y 1500 with a 100 px bubble and 5 dp of 15 px puts the bubble at 1385.
        fontBubbleView.setTranslationY(y - height - DensityUtil.dpToPx(5));

        // The 3 s hide timer starts only when the bubble turns visible, not on each scroll update.
        if (fontBubbleView.getVisibility() != View.VISIBLE) {
            fontBubbleView.setVisibility(View.VISIBLE);
            fontBubbleView.removeCallbacks(hideBubbleRunnable);
            fontBubbleView.postDelayed(hideBubbleRunnable, 3000);
        }
    }


}
