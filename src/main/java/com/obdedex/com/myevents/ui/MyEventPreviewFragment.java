/*
 * Shows a preview of one event project in a vertical list, with a title bar, a bottom action bar
 * and a like/comment count badge, and forwards button taps to the host's Listener. setupAdapter
 * picks the list adapter from projectModel. It uses CoverImageAdapter when the model has pages,
 * and ProjectPageAdapter when the local cover image and the first page file both exist. Otherwise
 * it uses CropImageAdapter once the image size arrives, and each run also reloads the like and
 * comment counts off the main thread. Scrolling down past the title's height, or tapping an item,
 * slides the badge out and the bars away in one 200 ms animation; scrolling back near the top or
 * tapping again reverses it. OBDEDEX messages from EventManager about this project copy their
 * fields in and rebuild the adapter.
 */
package com.obdedex.com.myevents.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;
import com.obdedex.com.common.adapter.CropImageAdapter;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.myevents.builder.EventItem;
import com.obdedex.com.myevents.builder.EventManager;
import com.obdedex.com.myevents.builder.EventMessage;
import com.obdedex.com.share.model.LikeAndComment;
import com.obdedex.com.share.adapter.CoverImageAdapter;
import com.obdedex.com.share.adapter.ProjectPageAdapter;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.FileUtils;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.web.WebHelper;
import com.tencent.bugly.crashreport.CrashReport;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyEventPreviewFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemClickListener {

    private static final String TAG = "MyEventPreviewFragment";
    @BindView(R.id.imageList)
    RecyclerView mListView;
    private BaseRecyclerAdapter adapter;
    private ProjectModel projectModel;
    /**
     * Read once in onCreate and passed as the row width to CoverImageAdapter and
     * ProjectPageAdapter.
     */
    private int screenWidth;
    /**
     * Set only if the attached context implements Listener; while it is null, onViewClick ignores
     * every button.
     */
    private Listener listener;
    @BindView(R.id.text_title)
    TextView mTextTitile;
    @BindView(R.id.move_red_view)
    View mMoverRedPoint;
    @BindView(R.id.text_like_num)
    TextView mTextLikeNum;
    @BindView(R.id.text_comment_num)
    TextView mTextCommentNum;
    @BindView(R.id.like_comment_layout)
    View mLikeCommentLayout;
    @BindView(R.id.event_title_layout)
    View mTitleLayout;
    @BindView(R.id.myproject_bottom_layout)
    View mBottomLayout;
    LikeAndComment likeAndComment;
    /**
     * Kept so a reload can cancel the previous count request and onDestroyView can cancel any that
     * is still running.
     */
    private Subscription loadSubscription;
    private Subscription onlineSubscription;

    private ObjectAnimator likeAnimator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement Listener still attaches, but its buttons do nothing.
        if (context instanceof Listener) {
            this.listener = (Listener) context;
        }

    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_my_event_preview, container, false);
    }

    @Override
    protected void initView() {
        mListView.setLayoutManager(new LinearLayoutManager(null, LinearLayoutManager.VERTICAL, false));
        setupAdapter();

        // Also refreshed in setUserVisibleHint, because the dot's flag can change while the view
        // stays alive.
        updateRedPointVisibility();
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Running vertical offset built by adding up each dy. It can drift from the real
            // position, so onScrollStateChanged resets it from the first row's top whenever that
            // row is on screen.
            int scrolledY = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                RecyclerView listView = mListView;
                if (listView == null) {
                    return;
                }
                // Resync the accumulated offset while the first item is still on screen
                LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstItemPosition == 0) {
                    View firstView = layoutManager.findViewByPosition(firstItemPosition);
                    if (firstView != null) {
                        // The first row's top is zero or negative once scrolled, so a top of -120
                        // gives an offset of 120 px.
                        scrolledY = -firstView.getTop();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrolledY += dy;

                TextView textTitile = mTextTitile;
                if (textTitile == null) {
                    return;
                }
                // For a title 150 px high: scrolling down with an offset of 160 hides, and
                // scrolling up with an offset of 8 shows. Offsets between 10 and 150 change
                // nothing, so small scrolls do not flip the bars back and forth.
                if (scrolledY > textTitile.getHeight() && dy > 0) {
                    hideLikeCommentLayout();
                } else if (scrolledY < 10 && dy < 0) {
                    showLikeCommentLayout();
                }
            }
        });
    }

    /**
     * Guards both directions, so repeated scroll callbacks start at most one animation per change
     * of state.
     */
    private boolean likeCommentVisible = true;

    private void showLikeCommentLayout() {
        if (likeCommentVisible) {
            return;
        }

        likeCommentVisible = true;

        if (likeAnimator != null) {
            // Cancelling a running hide also fires its onAnimationEnd, which sets the badge GONE.
            // The badge is made VISIBLE only at the end of this method, after the cancel, so it
            // ends up visible.
            likeAnimator.cancel();
        }

        likeAnimator = ObjectAnimator.ofFloat(mLikeCommentLayout, "translationX", 0);
        likeAnimator.setDuration(200).start();

        likeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (mBottomLayout == null || mTitleLayout == null) {
                    return;
                }
                float fraction = animation.getAnimatedFraction();

                // The fraction runs from 0 to 1, so the bottom bar grows from 0 to 49dp and the
                // title slides down from its own height above. For a 120 px title at fraction 0.5,
                // the translation is -60 and the list's top offset is 60.
                mBottomLayout.getLayoutParams().height = (int) (DensityUtil.dp2px(49.0F) * fraction);
                mBottomLayout.requestLayout();
                mTitleLayout.setTranslationY(-mTitleLayout.getHeight() * (1 - fraction));

                KeyboardUtils.setTopOffset(mListView, (int) (mTitleLayout.getHeight() * fraction));
            }
        });

        // Made visible at once so the slide-in can be seen; hiding sets GONE only when its
        // animation ends.
        mLikeCommentLayout.setVisibility(View.VISIBLE);
    }

    private void hideLikeCommentLayout() {
        if (!likeCommentVisible) {
            return;
        }

        likeCommentVisible = false;
        // Slides the badge right by its own width, off its current place.
        likeAnimator = ObjectAnimator.ofFloat(mLikeCommentLayout, "translationX", mLikeCommentLayout.getWidth());
        likeAnimator.setDuration(200).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mLikeCommentLayout.setVisibility(View.GONE);
            }
        });

        likeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                if (mBottomLayout == null || mTitleLayout == null) {
                    return;
                }

                float fraction = animation.getAnimatedFraction();

                // The mirror of the show animation: the bar shrinks to 0, the list's top offset
                // falls to 0 and the title moves up by its full height.
                mBottomLayout.getLayoutParams().height = (int) (DensityUtil.dp2px(49.0F) * (1 - fraction));
                mBottomLayout.requestLayout();

                KeyboardUtils.setTopOffset(mListView, (int) (mTitleLayout.getHeight() * (1 - fraction)));

                mTitleLayout.setTranslationY(-mTitleLayout.getHeight() * fraction);
            }
        });

        likeAnimator.start();
    }

    public ProjectModel getProjectModel() {
        return projectModel;
    }

    public void setProjectModel(ProjectModel project) {
        this.projectModel = project;
        // Rebuilds at once if the fragment is attached; before that, setupAdapter returns early
        // and initView builds the list later.
        setupAdapter();
    }

    void setTitle(String title) {
        if (mTextTitile != null) {
            mTextTitile.setText(title);
        }
    }


    private void setupAdapter() {
        // getContext is null before attach and after detach, so callers such as setProjectModel
        // and onEvent are ignored then.
        if (getContext() == null) {
            return;
        }

        if (projectModel == null) {
            return;
        }

        // Every rebuild reloads the counts; loadLikeAndComment cancels any load still pending.
        loadLikeAndComment();

        setTitle(projectModel.getTitle());
        if (projectModel.getPageCount() > 0) {
            setupLocalAdapter();
        } else {
            String img = projectModel.getLocalCoverImage();
            Logger.info(TAG, "setupAdapter:img=" + img);
            File dir = ProjectService.getProjectDir(projectModel);
            File file = new File(dir, ProjectService.getPageFileName(0));
            // If either the cover image or page 0's file is missing, the size-based online adapter
            // is used instead.
            if (!FileUtils.fileExists(img) || !file.exists()) {
                setupOnlineAdapter();
            } else {
                try {
                    adapter = new ProjectPageAdapter(getContext(), projectModel, screenWidth);
                    adapter.setOnItemClickListener(this);
                    mListView.setAdapter(adapter);
                    Logger.info(TAG, "setupAdapter:use MyProjectPreviewAdapter");
                } catch (Throwable e) {
                    e.printStackTrace();
                    setupOnlineAdapter();
                }
            }
        }
    }

    private void loadLikeAndComment() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        // fetchLikeAndComment blocks, so it runs on an io thread; results come back on the main
        // thread to touch the views.
        loadSubscription = Observable.create(new Observable.OnSubscribe<LikeAndComment>() {
            @Override
            public void call(Subscriber<? super LikeAndComment> subscriber) {
                LikeAndComment likeAndComment = fetchLikeAndComment();
                // A null result is sent as an error; onError does nothing, so the count views keep
                // their old text.
                if (likeAndComment == null) {
                    subscriber.onError(new RuntimeException("数据加载失败"));
                } else {
                    subscriber.onNext(likeAndComment);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LikeAndComment>() {
                    @Override
                    public void onCompleted() {
                        // Cleared on success, so onDestroyView and the next reload have nothing to
                        // cancel.
                        loadSubscription = null;
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(LikeAndComment result) {
                        likeAndComment = result;
                        mTextLikeNum.setText(String.format("%d", likeAndComment.getLikedNum()));
                        mTextCommentNum.setText(String.format("%d", likeAndComment.getCommentNum()));
                    }

                });

    }


    /**
     * Sends a synchronous GET on the calling thread, so it must not be called from the main
     * thread. For an event id of 42, the path is "/api/event/42/commentlike". Gson maps the
     * response's "data" field to a LikeAndComment.
     */
    public LikeAndComment fetchLikeAndComment() {
        String string = ApiManager.getDefaultRequest()
                .executeSync("get",
                        ApiUrls.getRawUrl("/api/event/" + projectModel.getEventId() + "/commentlike"),
                        null,
                        null)
                .getText();
        JSONObject json = null;
        try {
            json = new JSONObject(string);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = json.opt("data").toString();
        LikeAndComment likeAndComment = GsonProvider.getGson().fromJson(data, LikeAndComment.class);

        if (likeAndComment != null) {
            return likeAndComment;
        } else {
            return null;
        }
    }

    protected void setupOnlineAdapter() {
        Logger.info(TAG, "setupOnlineAdapter");

        // Each call builds a new CropImageAdapter once the size arrives, replacing the list's
        // adapter.
        onlineSubscription = ApiManager.getLocalService().getImageSizeObservable(projectModel)
                .subscribe(new Subscriber<Rect>() {
                    @Override
                    public void onCompleted() {
                        onlineSubscription = null;
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onNext(Rect rect) {
                        // The size can arrive after the fragment has been detached, in which case
                        // nothing is built.
                        if (getContext() == null) {
                            return;
                        }
                        // A null size keeps the page width and height the model already has.
                        if (rect != null) {
                            projectModel.setPageHeight(rect.height());
                            projectModel.setPageWidth(rect.width());
                        }
                        adapter = new CropImageAdapter(getContext(), projectModel);
                        adapter.setOnItemClickListener(MyEventPreviewFragment.this);
                        mListView.setAdapter(adapter);
                    }
                });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration follows the view's lifetime, since onDestroyView unregisters; events cannot
        // reach this fragment once its views are gone.
        EventManager.getInstance().register(this);
    }

    @Override
    public void onDestroyView() {

        // Stopped first, so no animation frame runs against views that are being torn down.
        if (likeAnimator != null) {
            likeAnimator.cancel();
        }

        EventManager.getInstance().unregister(this);
        if (onlineSubscription != null) {
            onlineSubscription.unsubscribe();
        }

        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        super.onDestroyView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {
        if (message.type == EventItem.EventType.OBDEDEX) {
            // A message with null data, or with data equal to this project, is copied into
            // projectModel and rebuilds the list; messages about other projects are ignored.
            if (message.data == null || message.data.equals(projectModel)) {
                BeanUtil.copyFields(message.data, projectModel);

                setupAdapter();
            }
        }
    }

    protected void setupLocalAdapter() {
        // Unlike the other adapters, this one also sets the list's background color.
        adapter = new CoverImageAdapter(getContext(), projectModel, screenWidth);
        adapter.setOnItemClickListener(this);
        mListView.setAdapter(adapter);
        mListView.setBackgroundResource(R.color.contentBackgroundColor);
    }

    @OnClick({R.id.btnBack, R.id.btnShare, R.id.layout_like, R.id.layout_comment, R.id.btn_edit_info, R.id.btnEdit, R.id.btnDelete, R.id.btnCopy, R.id.btnMove})
    public void onViewClick(View view) {
        if (listener == null) {
            return;
        }

        // A click with no model is reported to Bugly as a caught exception and then ignored, so
        // the listener never gets a null project.
        if (projectModel == null) {
            Logger.error(TAG, "onViewClick: mProjectModel is null");
            CrashReport.postCatchedException(new NullPointerException("mProjectModel is null"));
            return;
        }

        switch (view.getId()) {
            case R.id.btnBack:
                listener.onBack();
                break;
            case R.id.btnShare:
                listener.onShare(projectModel);
                break;
            case R.id.layout_like:
                // Both the likes page and the comments page are opened from this project's event
                // id.
                WebHelper.openWebView(getContext(), "", "event/%s/liked", projectModel.getEventId());
                break;
            case R.id.layout_comment:
                WebHelper.openWebView(getContext(), "", "event/%s/comment", projectModel.getEventId());
                break;
            case R.id.btnDelete: {
                StatUtil.trackEvent(getContext(), "EVENT_CLIKE_MYJOURNAL_DELETE");
                listener.onDelete(projectModel);
                break;
            }
            case R.id.btnCopy:
                listener.onCopy(projectModel);
                break;
            case R.id.btnMove:
                // The "new" dot on the move button is cleared for good before the move is
                // forwarded.
                SettingRedDots.clearMoveEventRedDot(getContext());
                mMoverRedPoint.setVisibility(View.GONE);
                listener.onMove(projectModel);
                break;
            case R.id.btn_edit_info:
                listener.onEditInfo(projectModel);
                break;
            case R.id.btnEdit:
                StatUtil.trackEvent(null, "EVENT_CLIKE_MYJOURNAL_EDIT");
                listener.onEdit(projectModel);
                break;
        }
    }

    private void updateRedPointVisibility() {
        if (mMoverRedPoint == null) {
            return;
        }
        if (SettingRedDots.isMoveEventRedDot(getContext())) {
            mMoverRedPoint.setVisibility(View.VISIBLE);
        } else {
            mMoverRedPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-checked whenever the fragment becomes visible, so a dot cleared elsewhere disappears
        // here too.
        if (isVisibleToUser) {
            updateRedPointVisibility();
        }
    }

    @Override
    public void onItemClick2(Object item, int position) {
        if (likeCommentVisible) {
            hideLikeCommentLayout();
        } else {
            showLikeCommentLayout();
        }
    }

    public static MyEventPreviewFragment newInstance(ProjectModel projectModel) {
        Bundle bundle = new Bundle();
        MyEventPreviewFragment fragment = new MyEventPreviewFragment();
        // The model is set straight on the field; the arguments bundle stays empty.
        fragment.projectModel = projectModel;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Implemented by the host context. Every button except back passes the current projectModel,
     * which is never null when called.
     */
    public interface Listener {
        void onShare(ProjectModel projectModel);

        void onMove(ProjectModel projectModel);

        void onEdit(ProjectModel projectModel);

        void onCopy(ProjectModel projectModel);

        void onEditInfo(ProjectModel projectModel);

        void onBack();

        void onDelete(ProjectModel projectModel);
    }
}
