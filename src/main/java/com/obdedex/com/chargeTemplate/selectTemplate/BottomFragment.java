/*
 * Base for bottom panels that slide up from below: the subclass supplies a content view, which is
 * placed inside a shared layout, pushed down by its own height in init, and slid to translationY 0
 * each time the fragment resumes. Hiding slides it back down, then runs the caller's callback,
 * sets the content GONE and calls hiddenFragment, while showing calls showFragment as soon as the
 * slide starts. Clicks on the root view go back through the editor view's requestBack. The editor
 * and page editor arrive through setters for subclasses to use.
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
import com.obdedex.com.editor.Editor;
import com.obdedex.com.editor.pagingeditor.PageEditor;
import com.obdedex.com.editor.ui.miniFragment.MiniFragmentI;
import com.obdedex.com.util.log.Lg;

public abstract class BottomFragment extends BaseFragment implements MiniFragmentI {
    public static final String TAG = "EditorResSelectFragment";
    public static final int ANIMATOR_DURATION = 200;    // 动画时间


    /**
     * Top padding requested before the view existed; init applies it once the view is there.
     */
    private int mFitsSystemWindowTop;

    private RelativeLayout mContentView;
    private View mRootView;
    private int mMiniMarginBottom;
    /**
     * Each animator is non-null only from its start until its onAnimationEnd clears it, and show
     * and hide cancel each other, so at most one slide runs at a time.
     */
    private ObjectAnimator mShowAnimator;
    private ObjectAnimator mHideAnimator;

    protected Editor mEditor;
    protected PageEditor mPageEditor;

    protected LayoutInflater mLayoutInflater;

    @Override
    protected View newView(LayoutInflater inflater, final ViewGroup container) {
        mLayoutInflater = inflater;
        // Inflated without attaching; the base fragment adds the returned root to the container.
        mRootView = inflater.inflate(R.layout.view_mini_bottorm_fragment, container, false);
        mContentView = (RelativeLayout) mRootView.findViewById(R.id.root_layout);
        if (provideView() != null) {
            View view = provideView();
            mContentView.addView(view);
        }
        return mRootView;
    }

    abstract View provideView();

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    @Override
    protected void init() {
        setFitsSystemWindow(mFitsSystemWindowTop);

        mMiniMarginBottom = getResources().getDimensionPixelOffset(R.dimen.edit_bottom_margin) - 2;

        // 将遮罩动画起始位置放在屏幕底部
        int contentHeight = getContentHeight();
        // Starts the content one full height below its rest position so showAnim can slide it up
        // to 0; getHeight reads 0 if the view has not been laid out yet.
        mContentView.setTranslationY(contentHeight);

        initView();
    }

    abstract void initView();

    @Override
    protected void onInitialized() {
        super.onInitialized();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so its fields, including the
        // injected editor, survive a rotation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Clicking the root view around the content closes the panel the same way as the back
        // action.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseSelf();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showAnim();
        Lg.e(TAG, "onResume");
    }

    @Override
    protected boolean enablePageStat() {
        return false;
    }

    @Override
    protected boolean shouldCacheView() {
        return false;
    }

    /**
     * Does nothing until setEditorController has supplied an editor; closing is left to the editor
     * view's back handling, which is expected to call hideAnim.
     */
    public void collapseSelf() {
        Editor editorController = mEditor;
        if (editorController == null) {
            return;
        }

        if (editorController.getEditorView() != null) {
            editorController.getEditorView().requestBack();
        }
    }


    /**
     * Pads the root view's top at once if it exists, otherwise stores the value for init.
     */
    public void setFitsSystemWindow(int paddingTop) {
        View view = getView();
        if (view != null) {
            view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            mFitsSystemWindowTop = paddingTop;
        }
    }

    @Override
    public void showAnim() {
        if (mContentView != null) {

            // Cancelling fires the hide's onAnimationEnd, which sets the content GONE and calls
            // hiddenFragment, so this must come before VISIBLE is set below.
            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                mHideAnimator.cancel();
            }
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                // A show already running is left alone so repeated calls don't restart it.
                return;
            }

            mContentView.setVisibility(View.VISIBLE);
            // Only the end value is given, so the slide starts from the current translation, e.g.
            // partway down after a cancelled hide.
            mShowAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", 0);
            mShowAnimator
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            mShowAnimator.removeAllListeners();
                            mShowAnimator = null;
                        }
                    });
            mShowAnimator.setDuration(ANIMATOR_DURATION).start();
            showFragment();
        } else {
            Lg.e(TAG, "showAnim");
        }
    }

    @Override
    public void hideAnim(final Runnable callback) {
        if (mContentView != null) {
            // Cancelling runs the show's end listener, which clears mShowAnimator.
            if (mShowAnimator != null && mShowAnimator.isRunning()) {
                mShowAnimator.cancel();
            }
            if (mHideAnimator != null && mHideAnimator.isRunning()) {
                return;
            }

            // Hiding always starts from the rest position, so a half-finished show jumps fully in
            // before sliding out.
            mContentView.setTranslationY(0);
            // Ends one content height below the rest position, e.g. a 600 px panel ends 600 px
            // down, just out of view.
            mHideAnimator = ObjectAnimator.ofFloat(mContentView, "translationY", getContentHeight());
            mHideAnimator
                    .addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The caller's callback runs before the view is set GONE and before
                            // hiddenFragment.
                            if (callback != null) {
                                callback.run();
                            }
                            mContentView.setVisibility(View.GONE);
                            mHideAnimator.removeAllListeners();
                            mHideAnimator = null;
                            hiddenFragment();
                        }


                    });
            mHideAnimator.setDuration(ANIMATOR_DURATION).start();
        } else {
            Lg.e(TAG, "hideAnim");
        }
    }

    abstract void showFragment();

    abstract void hiddenFragment();

    @Override
    public void setEditorController(Editor editor) {
        mEditor = editor;
    }

    @Override
    public void setPageEditor(PageEditor pageEditor) {
        mPageEditor = pageEditor;
    }

    /**
     * 0 before the content view exists or is laid out; callers use it as the hidden offset.
     */
    public int getContentHeight() {
        return mContentView == null ? 0 : mContentView.getHeight();
    }

    /**
     * 设置外边距，仅在刚加载时有效
     *
     * @param bottomMargin
     */
    public void setBottomMargin(int bottomMargin) {
        if (getView() != null) {
            // The cast throws if the parent gives plain layout params; only the params object is
            // changed, with no new layout requested.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getView().getLayoutParams();
            if (lp != null) {
                lp.bottomMargin = bottomMargin;
            }
        }

    }
}
