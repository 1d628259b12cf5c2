/*
 * Shows one store template's details and takes the user from viewing it to owning and using it. A
 * detail model comes in through newInstance or setDetailModel, or again from the server through
 * loadDetail. bindDetail then fills the views, starts the ResourceIncludeLoader (its onFontsLoaded
 * and onError callbacks list the template's fonts) and sets the status button. The status button
 * goes through login, then purchase (a paid dialog or a free_payment request), then useTemplate,
 * which either hands the resource id back to the calling activity or builds a project through
 * ProjectCreator, whose onLoadingChanged and onSuccess callbacks open the editor. Font rows follow
 * a similar login, pay or free path that ends in ResourceDownloader with the shared fontCallback.
 */
package com.obdedex.com.store.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.adapter.ImageGridAdapter;
import com.obdedex.com.artist.adapter.MaterialAdapter;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreator;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.DensityUtil;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.store.StoreDetailHolder;
import com.obdedex.com.store.loader.ResourceIncludeLoader;
import com.obdedex.com.store.loader.StoreDetailRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.trend.view.activitys.longPage.LongPagePreviewActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtils;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.util.image.ImageLoaderFactory;
import com.obdedex.com.web.WebHelper;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 商城模板详情
 */
public class StoreTemplateDetailFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MaterialAdapter.ItemClickListener, ProjectCreator.Callback, ResourceIncludeLoader.ResourceIncludeCallback {

    /**
     * useTemplate compares purpose with PURPOSE_SELECT: that value returns the template id to the
     * caller, and any other value, PURPOSE_PREVIEW included, opens the editor.
     */
    public static final int PURPOSE_PREVIEW = 1;
    public static final int PURPOSE_SELECT = 2;
    /**
     * This is read from the arguments only inside bindDetail, so it stays 0 until the first bind
     * has run.
     */
    private int purpose;

    /**
     * The model is kept only in the instance field through setDetailModel, while purpose and the
     * optional statistics map go into the arguments bundle that bindDetail reads later; the map is
     * cast to Serializable, so a map type that is not serializable fails here with a
     * ClassCastException.
     */
    public static StoreTemplateDetailFragment newInstance(StoreDetailModel model, int purpose,Map<String,String> map) {
        StoreTemplateDetailFragment fragment = new StoreTemplateDetailFragment();
        fragment.setDetailModel(model);
        Bundle args = new Bundle();
        args.putInt("purpose", purpose);
        if (map!=null) {
            args.putSerializable("map", (Serializable) map);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This is null until set through newInstance or setDetailModel, and each successful loadDetail
     * replaces it; most handlers below dereference it without a null check.
     */
    private StoreDetailModel detailModel;

    private TextView titleView;
    private TextView nicknameView;
    private TextView artistDescView;
    private TextView workCountView;
    private TextView salesView;
    private TextView describeView;
    private TextView worksIdView;
    private TextView declarationView; //服务声明
    private TextView complaintsView;//侵权投诉
    private GridView imageGrid;
    private View longPreviewContainer;
    private ImageView longPreviewImage;
    private ListView fontListView;
    private com.zhy.view.flowlayout.TagFlowLayout tagFlow;
    private TextView tagLabel;
    private TextView statusButton;
    private TextView priceView;
    private ImageView userIcon;
    /**
     * This holds the statistics values (cate, index, source) passed to newInstance; when no map
     * was given it is null, and every tracking call that reads it is skipped.
     */
    private Map<String, String> extraParams;
    private ProgressDialog loadingDialog;

    private View multiImageLayout;
    private View tagLayout;
    private View fontLayout;

    /**
     * Created lazily in loadDetail, set to null when the fragment becomes invisible, and cancelled
     * in onDetach.
     */
    private StoreDetailRequest detailLoader;
    /**
     * This is refreshed from the user session on each click that needs a user; bindDetail also
     * compares it with the author id, so before any click it is null and the text for other
     * viewers is chosen.
     */
    private UserModel currentUser;
    private ResourceIncludeLoader templateLoader;
    /**
     * This is obtained in bindDetail, so openEditor depends on at least one bind having happened
     * first.
     */
    private ProjectCreator projectLoader;
    private ScrollView scrollView;
    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The layout returned here is what the findView lookups in onViewCreated search.
        View view = inflater.inflate(R.layout.fragment_detail, container, false);
        return view;
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scrollView = findView(R.id.scrollView);
        loadingDialog = new ProgressDialog(getContext());

        titleView = findView(R.id.text_work_title);
        salesView = findView(R.id.text_work_data);
        describeView = findView(R.id.text_work_describe);
        nicknameView = findView(R.id.text_user_name);
        ViewUtils.applyTextStyle(nicknameView);
        artistDescView = findView(R.id.text_user_content);
        workCountView = findView(R.id.text_user_work_count);
        worksIdView = findView(R.id.text_works_id);
        declarationView = findView(R.id.text_declaration);
        declarationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        declarationView.setOnClickListener(this);
        complaintsView = findView(R.id.text_infringement_complaints);
        complaintsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        complaintsView.setOnClickListener(this);

        imageGrid = findView(R.id.detail_my_gridview);
        multiImageLayout = findView(R.id.muilti_image_layout);
        fontListView = findView(R.id.detail_font_listview);
        statusButton = findView(R.id.btn_status);

        statusButton.setOnClickListener(this);

        userIcon = findView(R.id.user_icon);
        findView(R.id.user_info).setOnClickListener(this);
        priceView = findView(R.id.text_template_price);
        userIcon.setClickable(true);
        userIcon.setOnClickListener(this);
        tagLayout = findView(R.id.tag_linerlayout);
        fontLayout = findView(R.id.font_linerlayout);
        tagFlow = findView(R.id.tag_style_flowlayout);
        // Passing this fragment as the callback routes font results to onFontsLoaded and onError;
        // the loader must exist before bindDetail calls load on it.
        templateLoader = new ResourceIncludeLoader(this);
        tagLabel = findView(R.id.textView_tag);

        longPreviewImage = findView(R.id.detail_long_preview_image);
        longPreviewContainer = findView(R.id.detail_long_preview);

        // The adapter starts empty; onFontsLoaded supplies the list that is shown.
        fontAdapter = new MaterialAdapter(getContext(), new ArrayList<ResourceData>(), "detail");
        fontAdapter.setListener(this);
        fontListView.setAdapter(fontAdapter);

        if (detailModel != null)
            bindDetail();

    }

    /**
     * Fills every view from detailModel and returns quietly when the fragment has no context. It
     * runs from onViewCreated, setDetailModel and each loadDetail success, so every call re-sends
     * the view event, restarts the font load and re-obtains projectLoader. It expects the
     * arguments set by newInstance to be present.
     */
    protected void bindDetail() {
        if (getContext() == null) {
            return;
        }
        extraParams = (Map<String, String>) getArguments().get("map");
        String p = null;
        if (detailModel != null) {
            // A price of 0 counts as free; any other value is tracked as paid in the cost field of
            // the view event.
            p = detailModel.getPrice() == 0 ? "free" : "pay";
        }
        if (extraParams != null) {
            StatUtil.trackEvent(null,"EVENT_ATIVE_STORE_TEMPLATE_DETAIL","cate",extraParams.get("cate")
                    ,"index",extraParams.get("index")
                    ,"source",extraParams.get("source")
                    ,"cost",p);
        }
        purpose = getArguments().getInt("purpose");
        worksIdView.setText(getContext().getString(R.string.text_commodity_id, "" + detailModel.getId()));
        projectLoader = ProjectCreator.obtain(getContext());
        templateLoader.load(detailModel.getResId());
        String datauserIcon = null;
        // When the logged-in user is the author, the session's avatar, nickname and description
        // are used, and the last two are written back into the model so the text views below show
        // them. The uid-not-zero check keeps a session uid of 0 from matching a model whose uid is
        // also 0.
        if (detailModel.getUid() == ApiManager.getUserSession().getUid() && detailModel.getUid() != 0) {
            UserModel userModel = ApiManager.getUserSession().getUser();
            datauserIcon = userModel.getThumb();
            detailModel.setNickname(userModel.getNickname());
            detailModel.setAuthorDescription(userModel.getDescription());
        } else {
            datauserIcon = detailModel.getThumb();
        }
        // A positive page count shows the multi-page image grid; 0 or less hides the grid and
        // shows a single long-page preview instead.
        if (detailModel.getPages() > 0 ) {

            ImageGridAdapter gridAdapter = new ImageGridAdapter(getContext(), detailModel.getImagesUrl() != null ? detailModel.getImagesUrl() : null);
            imageGrid.setAdapter(gridAdapter);
            imageGrid.setOnItemClickListener(this);
            longPreviewContainer.setVisibility(View.GONE);

        } else {

            multiImageLayout.setVisibility(View.GONE);
            longPreviewContainer.setOnClickListener(this);

            // The preview box fills the screen width minus its horizontal margins, and its height
            // is that width times the fixed factor; for example, a 1080 px screen with margins of
            // 30 and 30 gives a width of 1020 and a height of (int)(1020 × 1.7786666) = 1814.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) longPreviewContainer.getLayoutParams();
            int hm = lp.leftMargin + lp.rightMargin;
            int width = SystemUtils.getScreenWidth(getContext()) - hm;
            int height = (int) (width * 1.7786666f);
            lp.width = width;
            lp.height = height;

            // The page's height-to-width ratio decides whether the decoration is shown; for
            // example, 750×1600 gives about 2.13, so it is visible, and 750×1334 gives about 1.78,
            // so it is hidden. A page width of 0 makes float division give Infinity (visible) or
            // NaN (hidden).
            float r = detailModel.getPageHeight() * 1.0f / detailModel.getPageWidth();
            if (r >= 1.9565333f) {
                longPreviewContainer.findViewById(R.id.detail_long_preview_decoration).setVisibility(View.VISIBLE);
            } else {
                longPreviewContainer.findViewById(R.id.detail_long_preview_decoration).setVisibility(View.GONE);
            }

            List<String> urls = detailModel.getImagesUrl();
            if (urls != null && urls.size() > 0) {
                int radius = DensityUtil.dpToPx(3.0f);
                // Only the first image is loaded, and its URL is sized to the computed box and
                // given a rounded-corner suffix whose radius is 3 dp converted to pixels.
                String url = ImageUrlUtil.buildImageUrl(urls.get(0), width, height, width) + "/rounded-corners,r_" + radius;
                ImageLoaderFactory.get(getContext()).display(url, longPreviewImage, width, height);
            }
        }

        if (TextUtils.isEmpty(detailModel.getName())) {
            titleView.setText("暂未填写标题");
        } else {
            titleView.setText(detailModel.getName());
        }
        nicknameView.setText(detailModel.getNickname());
        if (detailModel.getPrice() == 0) {
            priceView.setText(R.string.text_free);
        } else {
            // The stored price is divided by 100 and shown with one decimal place, with
            // Locale.ENGLISH fixing the decimal point; for example, 1990 becomes "¥ 19.9".
            priceView.setText(String.format(Locale.ENGLISH, "¥ %.1f", detailModel.getPrice() / 100.f));
        }
        if (detailModel.getPages() >0) {
            // The sales line changes between page-count-plus-sales and sales only, following the
            // same page test as the preview above.
            salesView.setText(getString(R.string.text_template_inside_pages_and_sales, detailModel.getPages(), detailModel.getSaledCount()));
        } else {
            salesView.setText(getString(R.string.text_template_detail_sales, detailModel.getSaledCount()));
        }

        ImageLoader.LoadOptions options = new ImageLoader.LoadOptions();
        options.cornerRadius = -1;
        // The avatar URL is sized to the icon's layout width, with 0 passed for the other two
        // dimensions.
        ImageLoaderFactory.get(getContext()).display(ImageUrlUtil.buildImageUrl(datauserIcon, userIcon.getLayoutParams().width, 0, 0), userIcon, options);
        workCountView.setText(getResources().getString(R.string.text_all_template, detailModel.getResCount()));
        if (TextUtils.isEmpty(detailModel.getAuthorDescription())){
            // currentUser is set only by clicks, so on a bind that happens before any click this
            // comparison fails and the text for other viewers is used.
            if (currentUser != null && currentUser.getId() == detailModel.getUid()){
                artistDescView.setText(R.string.text_default_artist_desc);
            } else {
                artistDescView.setText(R.string.text_default_artist_desc_for_other);
            }
        } else {
            artistDescView.setText(detailModel.getAuthorDescription());
        }
        if (TextUtils.isEmpty(detailModel.getDescription())) {
            describeView.setText("暂未填写描述");
        } else {
            describeView.setText(detailModel.getDescription());
        }

        //标签
        if (detailModel.getTags() != null && detailModel.getTags().size() > 0) {
            tagLabel.setText(R.string.text_template_label);
            // Each tag becomes a TextView inflated from tag_tv inside the flow layout, showing the
            // tag's name.
            tagFlow.setAdapter(new TagAdapter<TypeModel>(detailModel.getTags()) {
                @Override
                public View getView(FlowLayout parent, int position, TypeModel t) {
                    TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_tv, tagFlow, false);
                    tv.setText(t.getName());
                    return tv;
                }
            });
            tagFlow.setClickable(false);
        } else {
            tagLabel.setText("暂未填写标签");
        }
        // This runs last so the button reflects the isBuyed and status values of the model just
        // bound.
        refreshBuyButton();
    }

    /**
     * Status 1 shows the in-verify label on grey and makes the button not clickable. Other
     * statuses enable it. Bought templates, free or paid, get the use-now label and the orange
     * background. Unbought ones change only the label, with paid ones passing price/100 into the
     * buy string.
     */
    private void refreshBuyButton() {
        if (detailModel.getStatus()==1) { //模板审核中，无法点击
            statusButton.setText(R.string.text_template_in_verify);
            statusButton.setClickable(false);
            statusButton.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        } else {
            statusButton.setEnabled(true);
            if (detailModel.getPrice() == 0) { //免费
                if (detailModel.isBuyed()) {
                    statusButton.setText(R.string.text_use_now);
                    statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                } else {
                    statusButton.setText(R.string.text_download_for_free);
                }
            } else { //付费
                if (detailModel.isBuyed()) {
                    statusButton.setText(R.string.text_use_now);
                    statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                } else {
                    statusButton.setText(getString(R.string.text_template_buy, detailModel.getPrice() / 100.0f));
                }
            }
        }
    }

    /**
     * In select mode the resource id is added to the activity's own launching intent, returned
     * with RESULT_OK, and the activity finishes; otherwise a project is built and the editor
     * opened.
     */
    private void useTemplate(StoreDetailModel data) {
        android.util.Log.i("SelectTemplate", "useTemplate: purpose" + purpose);
        android.util.Log.i("SelectTemplate", "useTemplate: purpose" + data.getResId());
        if (purpose == PURPOSE_SELECT) {
            Intent backIntent = getActivity().getIntent();
            backIntent.putExtra("useTemplateId",data.getResId());
            getActivity().setResult(Activity.RESULT_OK, backIntent);
            getActivity().finish();
        } else {
            openEditor(data);
        }
    }

    /**
     * When the view does not exist yet, as in newInstance, binding waits until onViewCreated;
     * after that, each call rebinds at once.
     */
    public void setDetailModel(StoreDetailModel detailModel) {
        this.detailModel = detailModel;
        if (getView() != null) {
            bindDetail();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_info) {
            // When nobody is logged in and a login dialog is shown, the runnable re-reads the user
            // and opens the author page after login. When no dialog appears, execution falls
            // through to openAuthorPage, which returns early for a null user.
            currentUser = ApiManager.getUserSession().getUser();
            if (currentUser == null) {
                if (requireLogin(new Runnable() {
                    @Override
                    public void run() {
                        currentUser = ApiManager.getUserSession().getUser();
                        openAuthorPage();
                    }
                }))
                    return;
            }
            openAuthorPage();
        } else if (id == R.id.text_declaration) { //服务声明
            WebViewActivity.start(getContext(), "服务声明", WebViewActivity.getDeclarationUrl());
        } else if (id == R.id.text_infringement_complaints) { //侵权投诉
            // The dialog is kept in a field and shown under the tag template_detail.
            complaintDialog = FontComplaintDialog.newInstance();
            complaintDialog.show(getFragmentManager(), "template_detail");
        } else if (id == R.id.btn_status) {
            // Same login gate as the author row, except nothing is queued to run after login; the
            // user taps again once logged in.
            currentUser = ApiManager.getUserSession().getUser();
            if (currentUser == null) {
                if (requireLogin(null)) {
                    return;
                }
            }
            purchase();
        } else if (id == R.id.detail_long_preview) {
            ProjectModel data = ProjectCreator.fromStoreDetail(detailModel);
            LongPagePreviewActivity.start(getContext(), data);
        }
    }

    /**
     * Chooses among three paths in order: an already-bought template is used at once, a positive
     * price opens the payment dialog, and anything else claims the template through the
     * free_payment endpoint. p records which path was taken for the click event at the end.
     */
    protected void purchase() {
        String p = null;
        if (detailModel.isBuyed()) { //已经购买，直接使用
            p = "use";
            useTemplate(detailModel);
        } else if (detailModel.getPrice() > 0) { //付费
            p = "pay";

            // Any earlier payment dialog is dismissed, allowing state loss, before a new one is
            // created and shown.
            if (payDialog != null) {
                payDialog.dismissAllowingStateLoss();
            }
            payDialog = PayDialogFragment.newInstance(currentUser.getId(), detailModel.getResId());
            payDialog.show(getFragmentManager(), "buytemplate");
            payDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                @Override
                public void onPaySuccess(String payType, String msg) {
                    if (extraParams != null) {
                        StatUtil.trackEvent(null,"EVENT_ATIVE_STORE_TEMPLATE_PAY_SUCESS","cate",extraParams.get("source"),"type", payType);
                    }
                    // After payment the model is marked bought and the button refreshed, and a
                    // StoreDetailHolder is posted on the EventBus so subscribers receive the
                    // updated model.
                    detailModel.setIsBuyed(true);
                    ToastUtil.show(null, getString(R.string.text_successfully_bought));
                    refreshBuyButton();
                    EventBus.getDefault().post(new StoreDetailHolder(detailModel));
                }

                @Override
                public void onPayFailure(String payType, String msg, int code) {
                    if(extraParams!=null){
                        StatUtil.trackEvent(null,"EVENT_ATIVE_STORE_TEMPLATE_PAY_FAIL","cate",extraParams.get("source"),"type",payType);
                    }
                    //如果用户已购买，直接打开页面
                    if (TextUtils.equals("用户已购买", msg)) {
                        useTemplate(detailModel);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.show(null, "失败：" + msg);
                    }
                }
            });

        } else { // 免费
            p = "free";
            // The free claim posts purpose buy_res and the template's resource id as pay_data to
            // users/{id}/free_payment for the current user.
            Map<String, Object> params = new HashMap<>();
            params.put("purpose", "buy_res");
            params.put("pay_data", detailModel.getResId());
            ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("users/%d/free_payment", currentUser.getId()), params, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
                @Override
                public HttpService.RequestHandle onSuccess(PayOrderModel data) {
                    // This success path sets the button text and colour directly instead of
                    // calling refreshBuyButton, and it does not open the template; the user taps
                    // again to use it.
                    detailModel.setIsBuyed(true);
                    EventBus.getDefault().post(new StoreDetailHolder(detailModel));
                    statusButton.setText(R.string.text_use_now);
                    statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                    return null;
                }

                @Override
                public HttpService.RequestHandle onError(String msg, int status) {
                    //如果用户已购买，直接打开页面
                    if (TextUtils.equals("用户已购买", msg)) {
                        useTemplate(detailModel);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.show(null, "失败：" + msg);
                    }
                    return null;
                }
            });
        }
        // The click event is sent as soon as a path is chosen, before any dialog or network result
        // arrives.
        StatUtil.trackEvent(getContext(),"EVENT_CLIKE_STORE_TEMPLATE_DETAIL_BUTTON","cate",p);
    }

    /**
     * Closes any open payment dialog, converts the store model into a ProjectModel and starts
     * projectLoader with this fragment as callback, so progress arrives in onLoadingChanged and
     * the finished project in onSuccess.
     */
    private void openEditor(StoreDetailModel storeDetail) {
        if (payDialog != null) {
            payDialog.dismiss();
        }
        ProjectModel project = ProjectCreator.fromStoreDetail(storeDetail);
        projectLoader.setProject(project).setCallback(this);
        projectLoader.start();
    }

    /**
     * Returns true when a login dialog was shown, and the caller then stops; after a successful
     * login the detail is reloaded and the optional runnable runs. Returns false when
     * showLoginDialog gives back null, and callers then carry on.
     */
    protected boolean requireLogin(final Runnable runnable) {
        LoginDialog dialog = LoginDialog.showLoginDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                loadDetail();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        if (dialog != null) {
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Viewers who are the author open their own trends screen; everyone else gets the author's web
     * page at trends/<uid> and a homepage event with source from_product_detail.
     */
    protected void openAuthorPage() {
        if (currentUser == null) {
            return;
        }
        if (currentUser.getId() == detailModel.getUid()) {
            MyTrendsActivity.start(getContext());
        } else {
            StatUtil.trackEvent(null,"EVENT_ACTIVE_HOMEPAGE","source","from_product_detail");
            WebHelper.openWebView(getContext(), "", "trends/%s", detailModel.getUid() + "");
        }
    }

    private FontComplaintDialog complaintDialog;
    private PayDialogFragment payDialog;
    private MaterialAdapter fontAdapter;
    /**
     * This is null until onFontsLoaded runs with data; fontCallback later shrinks it as downloads
     * finish.
     */
    private List<ResourceData> pendingFonts;    //待下载的字体列表
    private List<ResourceData> allFonts;
    /**
     * Set on every font-row tap; fontCallback removes this entry from pendingFonts when a download
     * succeeds.
     */
    private ResourceData selectedFont;         //当前字体列表条目

    @Override
    public void onFontsLoaded(List<ResourceData> data) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (data != null && data.size() > 0) {
            allFonts = new ArrayList<>();
            allFonts = data;
            pendingFonts = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ResourceData font = data.get(i);
                // Only fonts with status 2 are considered; all others are left out of the list.
                if (font.getStatus() == 2) {

                    //判断字体是否存在
                    File file = PubResManager.getFontFile(font);
                    // Download state is normalised from the disk: an existing font file forces
                    // state 2, and a state of 1 with no file goes back to 0. Then a font is kept
                    // unless it is both bought and in state 2; for example, a bought font whose
                    // file exists is dropped, while a bought font with no file stays.
                    if (null != file && file.exists()) {
                        font.setDownloadStatus(2);
                    } else if (font.getDownloadStatus() == 1) {
                        font.setDownloadStatus(0);
                    }

                    // 只显示未购买或未下载的字体
                    if (!font.getBuyed() || font.getDownloadStatus() != 2) {
                        pendingFonts.add(font);
                    }
                }
            }
            // The adapter update and the scroll back to the top wait 500 ms on the list view's
            // queue, while the section's visibility below changes immediately from the filtered
            // count.
            fontListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fontAdapter.setItems(pendingFonts);
                    fontAdapter.notifyDataSetChanged();
                    scrollView.scrollTo(0, 0);
                }
            }, 500);
            if (pendingFonts.size() > 0) {
                fontLayout.setVisibility(View.VISIBLE);
            } else {
                fontLayout.setVisibility(View.GONE);
            }
        } else {
            fontLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onError(String msg, int status) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public StoreDetailModel getDetailModel() {
        return this.detailModel;
    }

    @Override
    public void onResourceSelected(final ResourceData font) {
        selectedFont = font;
        currentUser = ApiManager.getUserSession().getUser();
        if (currentUser == null) {
            if (requireLogin(null)) {
                return;
            }
        }
        if (font.getBuyed()) {
            StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate","template-detail");
            ResourceDownloader.getInstance().downloadFont(font, fontCallback);
            fontAdapter.notifyDataSetChanged();
            return;
        } else if (font.getPrice() > 0) {
            StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_PAY","cate","template-detail");
            if (payDialog != null) {
                payDialog.dismissAllowingStateLoss();
                // The field is cleared, so the listener below always refers to the dialog created
                // just after.
                payDialog = null;
            }
            payDialog = PayDialogFragment.newInstance(currentUser.getId(), font.getResId());
            payDialog.show(getFragmentManager(), "buyfont");
            payDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                @Override
                public void onPaySuccess(String payType, String msg) {
                    payDialog.dismiss();
                    StatUtil.trackEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_PAY_SUCESS","cate","template-detail");
                    ToastUtil.show(null, "购买成功");
                    font.setBuyed(true);
                    fontAdapter.notifyDataSetChanged();
                    // After payment succeeds, the download starts 600 ms later on the list view's
                    // queue, and the adapter is refreshed again so the row shows its new state.
                    fontListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ResourceDownloader.getInstance().downloadFont(font, fontCallback);
                            fontAdapter.notifyDataSetChanged();
                        }
                    }, 600);
                }

                @Override
                public void onPayFailure(String payType, String msg, int code) {
                    //如果用户已购买，直接下载字体
                    if (TextUtils.equals("用户已购买", msg)) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        ResourceDownloader.getInstance().downloadFont(font, fontCallback);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.show(null, "失败：" + msg);
                    }
                }
            });
        } else { // 免费
            Map<String, Object> params = new HashMap<>();
            params.put("purpose", "buy_res");
            params.put("pay_data", font.getResId());
            ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("users/%d/free_payment", currentUser.getId()), params, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
                @Override
                public HttpService.RequestHandle onSuccess(PayOrderModel data) {
                    // A successful HTTP response counts only when its error field is 0; any other
                    // value leaves the font unbought with no message.
                    if (data.getError() == 0) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        StatUtil.trackEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate","template-detail");
                        font.setBuyed(true);
                        ResourceDownloader.getInstance().downloadFont(font, fontCallback);
                    }
                    return null;
                }

                @Override
                public HttpService.RequestHandle onError(String msg, int status) {
                    //如果用户已购买，直接下载字体
                    if (TextUtils.equals("用户已购买", msg)) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        font.setBuyed(true);
                        ResourceDownloader.getInstance().downloadFont(font, fontCallback);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.show(null, "失败：" + msg);
                    }
                    return null;
                }
            });
        }
    }

    /**
     * One callback is shared by every font download. On success it waits 500 ms, then hides the
     * whole section if fewer than two fonts are pending, or else removes whatever selectedFont
     * holds at that moment. On failure it only redraws the rows.
     */
    private final LoadCallback<Typeface> fontCallback = new LoadCallback<Typeface>() {
        @Override
        public void onSuccess(Typeface response) {
            StatUtil.trackEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_DOWNLOAD_SUCESS","cate","template-detail");
            fontAdapter.notifyDataSetChanged();
            complaintsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pendingFonts.size() < 2) {
                        fontLayout.setVisibility(View.GONE);
                    } else {
                        pendingFonts.remove(selectedFont);
                        fontAdapter.notifyDataSetChanged();
                    }
                }
            }, 500);
        }

        @Override
        public void onError(String msg, int status) {
            fontAdapter.notifyDataSetChanged();
        }
    };

    /**
     * When permissions are still needed, the project is parked in a StoreDetailActivity host while
     * the permission request (code 1) is pending. Otherwise the editor opens with request code 88.
     */
    @Override
    public void onSuccess(ProjectModel response) {
        // A result that arrives after the fragment has left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        if (SystemUtils.needRequestPermission(getActivity())) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_WIFI_STATE}, 1);
            if (getActivity() instanceof StoreDetailActivity) ((StoreDetailActivity) getActivity()).setProjectModel(response);
        } else {
            EditorActivity.openForResult(getActivity(), response, 88, "create_from_store");
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (isLoading) {
            loadingDialog.show();
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    projectLoader.cancel();
                }
            });
        } else {
            loadingDialog.dismiss();
            loadingDialog.setOnCancelListener(null);
        }
    }

    /**
     * 预览图片
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        StatUtil.trackEvent(null,"EVENT_CLIKE_STORE_TEMPLATE_DETAIL_PHOTO");
        if (detailModel.getPages() == 0) {
            ProjectModel data = ProjectCreator.fromStoreDetail(detailModel);
            LongPagePreviewActivity.start(getContext(), data);
            return;
        }

        Intent intent = new Intent(getActivity(), ImageBrowseActivity.class);
        intent.putStringArrayListExtra("imgs", new ArrayList<String>(detailModel.getImagesUrl()));
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.zoom_in, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (detailLoader != null) {
            detailLoader.cancel();
        }
        if (templateLoader != null) {
            templateLoader.cancel();
        }
    }

    /**
     * Does nothing without a context, when not added, or without a model. It reuses one request
     * object, pointed at the current resource id, and on success replaces the model, posts it on
     * the EventBus and rebinds. Errors are ignored, so the old model stays on screen.
     */
    public void loadDetail() {
        if (getContext() == null || !isAdded()) {
            return;
        }
        if (detailModel == null) {
            return;
        }
        if (detailLoader == null) {
            detailLoader = new StoreDetailRequest(detailModel.getResId());
        }
        detailLoader.setResourceId(detailModel.getResId());
        detailLoader.load(new BaseLoader.ResultCallback<StoreDetailModel>() {
            @Override
            public void onSuccess(StoreDetailModel data) {
                // A result is dropped when the fragment has lost its context, the loader was
                // cleared or cancelled, or the response is null.
                if (getContext() == null || detailLoader == null || detailLoader.isCancelled() || data == null) {
                    return;
                }
                detailModel = data;
                EventBus.getDefault().post(new StoreDetailHolder(detailModel));
                bindDetail();
            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadDetail();
        } else {
            if (detailLoader != null) {
                detailLoader.cancel();
                detailLoader = null;
            }
        }
    }
}
