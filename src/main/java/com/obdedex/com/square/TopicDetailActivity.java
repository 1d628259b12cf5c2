/*
 * Topic detail screen with a collapsing image header over a template list for the topic. onCreate
 * reads the topic from the "data" extra and closes if it is absent. setContentView then triggers
 * onContentChanged, which finds the views, fills the title, count and header image, and points the
 * list fragment at the topic's URL. onCreate next sets up the status bar for the platform level.
 * Every app bar offset change then drives updateToolbarAnimation, which blends colours and fades
 * and moves the header parts between the expanded and collapsed states.
 */
package com.obdedex.com.square;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.TopicModel;
import com.obdedex.com.common.fragment.TemplateListFragment;
import com.obdedex.com.ui.BaseProjectActivity;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.MathUtil;
import com.obdedex.com.util.StatusBarCompat;
import com.obdedex.com.util.image.ImageLoaderFactory;

@Deprecated
public class TopicDetailActivity extends BaseProjectActivity {
    private TopicModel topic;
    private TextView titleView;
    private TopicDetailFragment contentFragment;
    private View backButton;
    private ImageView iconView;
    private View infoLayout;
    private ArgbEvaluator argbEvaluator;
    private View topView;
    private View roundView;
    private int colorPrimary;
    private TextView title1View;
    private ViewGroup toolbarParent;
    /**
     * Distance the title travels when fully collapsed, computed once the title has been laid out;
     * zero means it is not yet known.
     */
    private int scrollOffset;
    private ImageView imageView;
    private AppBarLayout appBarLayout;
    /**
     * Status bar height used to shift toolbarParent; it is set to zero on API 19 and lower levels.
     */
    private int statusBarHeight;
    private boolean hasStatusBarPadding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topic = getIntent().getParcelableExtra("data");
        if (topic == null) {
            finish();
            return;
        }

        // setContentView calls onContentChanged, so toolbarParent and the other views are ready
        // for the status bar code below.
        setContentView(R.layout.activity_topic_detail);

        statusBarHeight = StatusBarCompat.getStatusBarHeight(this);
        Window window = getWindow();
        // From API 23 the content is laid out under a transparent status bar, and the toolbar is
        // padded down by the bar's height to stay clear of it.
        if (Build.VERSION.SDK_INT >= 23) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            toolbarParent.setPadding(0, statusBarHeight, 0, 0);
            hasStatusBarPadding = true;

        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            toolbarParent.setPadding(0, statusBarHeight, 0, 0);
            if (Build.VERSION.SDK_INT == 19) {
                statusBarHeight = 0;
            }
            hasStatusBarPadding = true;
        } else {
            statusBarHeight = 0;
        }
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        appBarLayout.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.title_bar_size));
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                float totalScrollRange = appBarLayout.getTotalScrollRange();
                // The collapsed fraction is inverted before the call, so updateToolbarAnimation
                // receives 1 when expanded and 0 when fully collapsed.
                float percentage = Math.abs(verticalOffset) / totalScrollRange;
                updateToolbarAnimation(1.f - percentage, verticalOffset);
            }
        });

        roundView = findViewById(R.id.roundView);
        iconView = (ImageView) findViewById(R.id.icon);
        backButton = findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbarParent = (ViewGroup) findViewById(R.id.toolbarParent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        title1View = (TextView) findViewById(R.id.title1);
        titleView = (TextView) findViewById(R.id.countView);
        title1View.setText(topic.getTitle());
        titleView.setText(topic.getTotalNum() + " 个手帐");

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int headerHeight = hasStatusBarPadding ? 0 : StatusBarCompat.getStatusBarHeight(this);
        // Header height keeps a 375:190 ratio to the screen width; 1080 px wide gives 1080 * 190 /
        // 375 = 547 px, applied to both the image and the collapsing layout.
        int itemHeight = (int) (screenWidth * 190f / 375);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.getLayoutParams().width = screenWidth;
        imageView.getLayoutParams().height = itemHeight;
        CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingLayout.getLayoutParams().height = itemHeight;
        ImageLoaderFactory.get(this).display(topic.getThumb(), imageView);

        colorPrimary = ResourcesCompat.getColor(getResources(), R.color.editorColorPrimary, null);

        contentFragment = (TopicDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
        contentFragment.setKeyword(ApiUrls.SquareUrls.getActivityUrl(topic.getId()));

        infoLayout = findViewById(R.id.infoLayout);
        // A ColorDrawable is installed so updateToolbarAnimation can recolour it in place.
        infoLayout.setBackground(new ColorDrawable(0xffffffff));

        // The round background is recoloured later through a colour filter.
        roundView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_white_circle, null));
    }

    protected void updateToolbarAnimation(float percentage, float verticalOffset) {
        if (scrollOffset == 0) {
            int toolbarTitleHeight = title1View.getHeight();
            if (toolbarTitleHeight > 0) {
                // Offset is the title's bottom less the gap between the back button height and the
                // title height. It stays zero and is retried on later calls while the title has no
                // height.
                scrollOffset = title1View.getBottom() - (backButton.getMeasuredHeight() - toolbarTitleHeight);
                LogHelper.Logger.print("TopicDetailActivity", "toolbarOffset:offset=" + scrollOffset);
            }
        }
        if (argbEvaluator == null) {
            argbEvaluator = new ArgbEvaluator();
        }
        // Background blends from white when expanded to the primary colour when collapsed; at
        // percentage 0.25 it is 75% of the way to the primary colour.
        Integer color = (Integer) argbEvaluator.evaluate(1.f - percentage, 0xffffffff, colorPrimary);

        if (infoLayout.getBackground() instanceof ColorDrawable) {
            ((ColorDrawable)infoLayout.getBackground()).setColor(color);
        }
        iconView.setAlpha(percentage);
        if (roundView.getBackground() != null) {
            // SRC mode makes the round background take the blended colour outright, whatever it
            // was drawn with.
            roundView.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        }
        // Title colour switches over a narrow band: 5 - 9p clamped to 0..1 is 0 (black) for p at
        // or above 5/9 and 1 (white) at or below 4/9, and for p = 0.5 it is 0.5, halfway.
        title1View.setTextColor((Integer) argbEvaluator.evaluate(MathUtil.clampFloat(5f - 9f * percentage, 0f, 1f), 0xff000000, 0xffffffff));
        title1View.setTranslationY((1.f - percentage) * scrollOffset);

        imageView.setAlpha(percentage);
        // Moving the image and toolbar by the opposite of the offset keeps them in place on screen
        // while the app bar scrolls.
        imageView.setTranslationY(-verticalOffset - StatusBarCompat.getStatusBarHeight(this));
        toolbarParent.setTranslationY(-verticalOffset - statusBarHeight);
        ViewGroup countParent = (ViewGroup) titleView.getParent();
        countParent.setAlpha(percentage);
        // The count row moves twice as far as the title and fades with the image.
        countParent.setTranslationY((1.f - percentage) * scrollOffset * 2);
    }

    @Override
    protected void onProjectPicked2(ProjectModel projectModel) {
        super.onProjectPicked2(projectModel);
        if (contentFragment != null) {
            contentFragment.updateItem(projectModel);
        }
    }

    @Override
    protected TemplateListFragment getTemplateListFragment() {
        return contentFragment;
    }

    @Override
    protected String getPageName() {
        return "活动详情";
    }

    /**
     * Starts TopicDetailV2Activity, not this class, with the model under "data". CLEAR_TOP clears
     * activities above an existing instance, and NEW_TASK is added because a non-activity context
     * cannot start an activity without it.
     */
    public static void start61(Context context, Parcelable data, Rect orignBounds) {
        Intent intent = new Intent(context, TopicDetailV2Activity.class);
        intent.putExtra("data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
