/*
 * Shows a bottom panel without a tab bar. Subclass content sits inside an inflated RelativeLayout
 * container, and the panel slides up and down by animating the container's translationY.
 * createContentView inflates the shell and adds the subclass view. initView applies any top
 * padding stored before the view existed, then parks the container below by its own height. hide()
 * slides the container up to 0 and calls onPanelShown; postTask slides it down, runs the given
 * task, sets GONE and calls onPanelHidden. The two animator fields are shared so that each
 * direction cancels the other, and a repeat call in the same direction is ignored while it runs.
 */
package com.obdedex.com.chargeTemplate.selectTemplate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obdedex.com.R;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.editor.EditorView;
import com.obdedex.com.editor.pagingeditor.PagingListener;
import com.obdedex.com.editor.pagingeditor.ui.PagingEditorActivity;
import com.obdedex.com.editor.ui.base2.EditorPanel;
import com.obdedex.com.util.LogHelper;

/**
 * 没有tabbar的底部面板
 */
public abstract class BaseResSelectFragment extends BaseFragment implements EditorPanel {
    public static final String TAG = "EditorResSelectFragment";
    protected EditorView editor;
    private View rootView2;// 总的底部面板
    public static final int ANIM_DURATION = 200;
    protected PagingListener pagingEditor;
    private RelativeLayout container;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * Top padding asked for through setTopPadding while no view exists yet; initView applies it
     * once the view is built.
     */
    private int pendingTopPadding;

    protected LayoutInflater inflater;
    /**
     * 底部留出的距离
     */
    private int bottomOffset;

    /**
     * Called right after the slide-in animation starts, not when it finishes.
     */
    abstract void onPanelShown(); //子类实现

    /**
     * Called at the end of the slide-out, after the posted task has run and the container is GONE.
     */
    abstract void onPanelHidden();//子类实现

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance across configuration changes keeps the editor and pagingEditor
        // references set through attachEditor and setPagingEditor.
        setRetainInstance(true);
    }

    /**
     * Called last in initView, after the container has been moved below its visible position.
     */
    abstract void initContent();

    /**
     * May return null, in which case the container stays empty.
     */
    abstract View createContentView();
    @Override
    protected View createContentView(LayoutInflater inflater,ViewGroup container) {
        this.inflater=inflater;
        rootView2 = inflater.inflate(R.layout.view_mini_bottorm_fragment, container, false);
        this.container = (RelativeLayout) rootView2.findViewById(R.id.root_layout);

        // The abstract method is invoked twice here: once for the null check and once for the view
        // that is actually added.
        if (createContentView() != null) {
            View v2 = createContentView();
            this.container.addView(v2);
        }

        return rootView2;
    }

    @Override
    protected void initView() {
        setTopPadding(pendingTopPadding);
        // 底部留出的距离
        bottomOffset = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_margin) - 2;
        // 初始移到下方
        int contentHeight = getContainerHeight();
        // If the container has not been laid out yet, its height is 0 and no offset is applied.
        container.setTranslationY(contentHeight);
        initContent();
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
    }

    @Override
    protected boolean shouldKeepView() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Taps on the fragment's root, outside any child that consumes the click, close all panels
        // through onBackgroundClicked.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackgroundClicked();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // hide() in this class slides the container into view, so every resume animates the panel
        // in.
        hide();

        LogHelper.Logger.d(TAG,"onResume");
    }

    /**
     * 点击到底部面板的背景上，退出底部的面板
     */
    public void onBackgroundClicked() {
        // Without an editor or host there is no activity to route to. The host activity is cast to
        // PagingEditorActivity, so the panel must be used from that activity.
        if (editor == null || editor.getHost() == null) {
            return;
        }
        ((PagingEditorActivity) editor.getHost().getActivity()).hideAllPanels(); //把当前面板取消选中状态
    }

    /**
     * Changes only the top padding and keeps the other three sides. Without a view, the value is
     * stored and applied later by initView.
     */
    public void setTopPadding(int topPadding) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), topPadding, view.getPaddingRight(),
                    view.getPaddingBottom());
        } else {
            pendingTopPadding = topPadding;
        }
    }

    /**
     * 显示
     */
    @Override
    public void hide() {
        if (container != null) {
            // 先去掉隐藏的动画
            if (hideAnimator != null && hideAnimator.isRunning()) {
                // Cancelling a running slide-out still fires its onAnimationEnd, which runs the
                // posted task, sets GONE and calls onPanelHidden. That is why VISIBLE is set after
                // this step.
                hideAnimator.cancel();
            }
            // 正在显示....
            if (showAnimator != null && showAnimator.isRunning()) {
                // Already sliding in: a second call does nothing and onPanelShown is not repeated.
                return;
            }

            container.setVisibility(View.VISIBLE);
            // Animates from the current translationY to 0, so a panel stopped halfway moves in
            // from where it stopped.
            showAnimator = ObjectAnimator.ofFloat(container, "translationY", 0);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Nulling the field makes the isRunning checks treat the panel as idle again.
                    showAnimator.removeAllListeners();
                    showAnimator = null;
                }
            });
            showAnimator.setDuration(ANIM_DURATION).start();

            onPanelShown();
        } else {
            LogHelper.Logger.d(TAG, "showAnim");
        }
    }

    /**
     * 隐藏
     */
    @Override
    public void postTask(final Runnable task) {
        if (container != null) {
            // 正在显示
            if (showAnimator != null && showAnimator.isRunning()) {
                // Cancelling the slide-in only fires its end listener, which clears showAnimator.
                showAnimator.cancel();
            }

            // 正在隐藏
            if (hideAnimator != null && hideAnimator.isRunning()) {
                // Already sliding out: the new task is dropped and never runs.
                return;
            }

            // Jumping to 0 first means every slide-out starts from fully shown, even after an
            // interrupted slide-in.
            container.setTranslationY(0);
            // The target is the container height; for example, a 300 pixel panel ends 300 pixels
            // below its resting place.
            hideAnimator = ObjectAnimator.ofFloat(container, "translationY", getContainerHeight());
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The task runs before the container is set GONE and before onPanelHidden. It
                    // also runs when the animation is cancelled, because cancel fires
                    // onAnimationEnd too.
                    if (task != null) {
                        task.run();
                    }
                    container.setVisibility(View.GONE);
                    hideAnimator.removeAllListeners();
                    hideAnimator = null;

                    onPanelHidden();
                }
            });
            hideAnimator.setDuration(ANIM_DURATION).start();

        }else{
            LogHelper.Logger.d(TAG,"hideAnim");
        }
    }

    @Override
    public void attachEditor(EditorView editor) {
        this.editor = editor;
    }

    @Override
    public void setPagingEditor(PagingListener pagingEditor) {
        this.pagingEditor = pagingEditor;
    }

    public int getContainerHeight() {
        // Returns 0 while no view has been created.
        if (container == null) {
            return 0;
        } else {
            return container.getHeight();
        }
    }

    /**
     * Writes the margin into the existing layout params, so it is used from the next layout pass.
     * The cast requires the parent to supply MarginLayoutParams.
     */
    public void setBottomMargin(int value) {
        if (getView() == null) {
            return;
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
        if (lp == null) {
            return;
        }
        lp.bottomMargin = value;
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }
}
