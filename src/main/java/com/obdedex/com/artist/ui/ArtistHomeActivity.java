/*
 * Runs the artist's home page by asking TemplateListPresenter for the artist's templates and
 * receiving them through the TemplateListView callbacks onTemplatesLoaded and onLoadFailed. A
 * successful load either shows the empty-state view or rebuilds the shared models list into sale,
 * verify and draft sections for ArtistHomeAdapter. In both cases the user's name, description and
 * icon are filled in. Reloads go through refreshRunnable, posted 500 ms later on a new intent, on
 * result code 1 with RESULT_OK, and on every StoreDetailHolder event from EventBus. The page needs
 * a logged-in user, and a timing stat event runs from entry to onDestroy unless the source is
 * back.
 */
package com.obdedex.com.artist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.artist.adapter.ArtistHomeAdapter;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.model.ArtistTemplateModel;
import com.obdedex.com.artist.workflow.TemplateListPresenter;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.store.StoreDetailHolder;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistHomeActivity extends BaseActivity2 implements View.OnClickListener, ArtistHomeAdapter.LoadMoreListener , TemplateListPresenter.TemplateListView{

    private ListView templateListView;
    /**
     * Hidden until the first successful load makes it visible at the end of onTemplatesLoaded.
     */
    private View contentView2;

    private ArtistHomeAdapter adapter;
    private ProgressDialog loadingDialog;
    private View noTemplateView;
    private UserModel user;
    private ImageView userIconView;
    private TextView userNameView;
    private TextView userContentView;
    private TextView createRuleView;
    private View userInfoHeader;
    private View footerView;
    /**
     * Taken from the intent extra. The value back skips starting the homepage stat event, and the
     * value is passed to endEvent in onDestroy.
     */
    private String source;

    /**
     * One shared instance that every refresh trigger posts with a 500 ms delay; it reruns
     * showLoading.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            showLoading();
        }
    };


    /**
     * Passed to the adapter at creation and only changed in place: it is cleared and refilled in
     * onTemplatesLoaded, followed by notifyDataSetChanged.
     */
    private final List<ArtistHomeModel> models = new ArrayList<>();
    private TemplateListPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = ApiManager.getUserSession().getUser();
        // Without a session user the page closes before any view, presenter or EventBus
        // registration is set up.
        if (user == null) {
            finish();
            return;
        }
        source = getIntent().getStringExtra("source");
        if (!TextUtils.equals("back", source)) {
            StatUtil.startEvent("EVENT_ACTIVE_ME_ARTIST_HOMEPAGE");
        }

        setContentView(R.layout.activity_artist_home);
        contentView2 = findViewById(R.id.artist_home);
        contentView2.setVisibility(View.GONE);
        loadingDialog = new ProgressDialog(this);

        noTemplateView = findViewById(R.id.no_template_view);
        noTemplateView.setVisibility(View.GONE);

        // 页面元素
        templateListView = (ListView) findViewById(R.id.template_listview);
        templateListView.setVisibility(View.GONE);
        // Inflated against the list so the layout params suit a ListView, but not attached. Header
        // and footer are added before setAdapter, which older Android versions require.
        userInfoHeader = LayoutInflater.from(this).inflate(R.layout.user_data_item_view, templateListView, false);
        footerView = LayoutInflater.from(this).inflate(R.layout.artist_home_footer_view, templateListView, false);
        templateListView.addHeaderView(userInfoHeader);
        templateListView.addFooterView(footerView);
        templateListView.setHeaderDividersEnabled(true);
        templateListView.setFooterDividersEnabled(false);

        adapter = new ArtistHomeAdapter(this, models);
        adapter.setLoadMoreListener(this);
        templateListView.setAdapter(adapter);

        // 获取数据
        findViewById(R.id.btn_in_come).setOnClickListener(this);
        findViewById(R.id.btn_create_template).setOnClickListener(this);
        presenter = new TemplateListPresenter(this);
        loadingDialog.show();
        // During this first load, cancelling the dialog closes the whole page. showLoading later
        // replaces this listener with one that only cancels the presenter.
        loadingDialog.setCancelable(true);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        presenter.loadTemplates();
        // 注册接收事件
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("BaseActivity", "onNewIntent");
        source = getIntent().getStringExtra("source");
        // A reentry reloads the template lists after 500 ms.
        postDelayedTask(refreshRunnable, 500L);

        if (!TextUtils.equals("back", source)) {
            StatUtil.startEvent("EVENT_ACTIVE_ME_ARTIST_HOMEPAGE");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter's pending load before the activity is torn down, then ends the stat
        // event with the current source.
        if (presenter != null) {
            presenter.cancel();
        }
        StatUtil.endEvent("EVENT_ACTIVE_ME_ARTIST_HOMEPAGE", "source", source);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public static void start(Context context, String source) {
        Intent intent = new Intent(context, ArtistHomeActivity.class);
        intent.putExtra("source", source);
        // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance in the task are
        // closed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void onBackButtonClicked(View view) {
        if (presenter != null) {
            presenter.cancel();
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btn_in_come) {
            AccountBalanceActivity.start(this);
        } else if (resId == R.id.btn_create_template) {
            StatUtil.trackEvent(ArtistHomeActivity.this, "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE");
            // Builds a blank local template project: type template, JSON {}, zero pages, and an
            // eventId made of the uid, an underscore and 10 random characters, with localId equal
            // to eventId. For example, uid 42 gives 42_ followed by 10 characters. It is saved for
            // upload and to the database before the editor opens it.
            ProjectModel model = ProjectService.createNewProject();
            model.setType("template");
            model.setJsonData("{}");
            model.setUid(ApiManager.getUserSession().getUid());
            model.setEventId(model.getUid() + "_" + DensityUtil.randomString(10));
            model.setLocalId(model.getEventId());
            model.setPageCount(0);
            ApiManager.getLocalService().saveWithUploadData(model);
            ApiManager.getDatabase().save(model);
            EditorActivity.openArtist(ArtistHomeActivity.this, model);
        } else if (resId == R.id.create_rule) {
            WebViewActivity.start(this, "Demo手帐素材创作规范", WebViewActivity.getCreationRulesUrl());
        }

    }

    @Override
    public void onTemplatesLoaded(ArtistTemplateModel model) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        Logger.debug("onDataLoaded", "onDataLoaded: ");
        // If all three counts are below 1 (for example 0, 0, 0), the empty view is shown; any
        // count of 1 or more selects the list.
        if (model.getDraft_count() < 1 && model.getSaled_count() < 1 && model.getVerify_count() < 1) {
            templateListView.setVisibility(View.GONE);
            noTemplateView.setVisibility(View.VISIBLE);
            // The user view fields and createRuleView are pointed at whichever container is shown,
            // so the shared code after the branch fills the visible one.
            userNameView = (TextView) noTemplateView.findViewById(R.id.text_user_name);
            userContentView = (TextView) noTemplateView.findViewById(R.id.text_user_content);
            userIconView = (ImageView) noTemplateView.findViewById(R.id.user_icon);
            createRuleView = (TextView) noTemplateView.findViewById(R.id.create_rule);
        } else {
            // Cleared first so a reload replaces the sections instead of appending duplicates.
            models.clear();
            templateListView.setVisibility(View.VISIBLE);
            noTemplateView.setVisibility(View.GONE);
            userNameView = (TextView) userInfoHeader.findViewById(R.id.text_user_name);
            userContentView = (TextView) userInfoHeader.findViewById(R.id.text_user_content);
            userIconView = (ImageView) userInfoHeader.findViewById(R.id.user_icon);

            createRuleView = (TextView) footerView.findViewById(R.id.create_rule);
            // The test above -1 includes 0, so once any group has items every non-negative group
            // gets a section. For example, sale 3, verify 0, draft 1 gives three sections in the
            // order sale, verify, draft.
            if (model.getSaled_count() > -1) {
                ArtistHomeModel artistHomeModel = new ArtistHomeModel();
                artistHomeModel.setTitle("在售模版");
                artistHomeModel.setCount(model.getSaled_count());
                artistHomeModel.setList(model.getSaled_list());
                artistHomeModel.setType(ArtistHomeModel.TYPE_SALE);
                models.add(artistHomeModel);
            }
            if (model.getVerify_count() > -1) {
                ArtistHomeModel verifyHomeModel = new ArtistHomeModel();
                verifyHomeModel.setTitle("审核中");
                verifyHomeModel.setCount(model.getVerify_count());
                verifyHomeModel.setList(model.getVerify_list());
                verifyHomeModel.setType(ArtistHomeModel.TYPE_VERIFY);
                models.add(verifyHomeModel);
            }
            if (model.getDraft_count() > -1) {
                ArtistHomeModel draftModel = new ArtistHomeModel();
                draftModel.setTitle("草稿箱");
                draftModel.setCount(model.getDraft_count());
                draftModel.setList(model.getDraft_list());
                draftModel.setType(ArtistHomeModel.TYPE_DRAFT);
                models.add(draftModel);
            }
            adapter.notifyDataSetChanged();
        }
        createRuleView.setClickable(true);
        createRuleView.setOnClickListener(this);
        userNameView.setText(user.getNickname());
        // A null or empty description falls back to the default artist text.
        if (TextUtils.isEmpty(user.getDescription())) {
            userContentView.setText(R.string.text_default_artist_desc);
        } else {
            userContentView.setText(user.getDescription());
        }
        // 加载图片
        ImageLoader.LoadOptions loadOptions = new ImageLoader.LoadOptions();
        loadOptions.cornerRadius = -1;
        ImageLoaderFactory.get(this).display(user.getThumb(), userIconView, loadOptions);
        // Shown only here, so the page stays hidden until a load succeeds.
        contentView2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed(String message, int code) {
        // Only dismisses the dialog. A failed first load leaves the content hidden, and a failed
        // refresh leaves the earlier sections on screen.
        Logger.debug("BaseActivity", "onLoadError: msg = " + message);
        loadingDialog.dismiss();
    }

    @Override
    public void onLoadMore(ArtistHomeModel item) {
        // A section's more action opens MoreTemplateActivity with that section's model.
        MoreTemplateActivity.start(this, item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 with RESULT_OK triggers the same delayed refresh as a new intent.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            postDelayedTask(refreshRunnable, 500L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("onResume", "onResume: ");

    }


    @Override
    protected String getPageName() {
        return null;
    }


    /**
     * Delivered on the main thread; any posted StoreDetailHolder schedules a delayed reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(StoreDetailHolder storeDetailHolder) {
        Logger.debug("BaseActivity", "onEvent");
        postDelayedTask(refreshRunnable, 500L);
    }

    protected void showLoading() {
        Logger.debug("BaseActivity", "refresh");
        // Replaces the first-load cancel listener, so cancelling a refresh only stops the
        // presenter and keeps the page open. Nothing happens if presenter is still null.
        if (presenter != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (presenter != null) {
                        presenter.cancel();
                    }
                }
            });
            loadingDialog.show();
            presenter.loadTemplates();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }
}
