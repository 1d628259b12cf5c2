/*
 * Shows one store template in detail, lets the user buy or claim it for free and then use it, and
 * lists the fonts the template needs so they can be bought and downloaded. The model arrives
 * through newInstance and setModel or is refetched by reloadTemplate, and initData then fills
 * every view from it; initData needs the views bound and the arguments bundle set. The status
 * button runs the purchase flow, and a bought template is either handed back to the calling
 * activity as a result (EDIT purpose) or turned into a new project that opens the editor. Font
 * rows go through a similar free, paid or download flow and leave the list once their download
 * completes. A StoreEvent is posted on EventBus when a purchase changes the bought flag and when a
 * reload replaces the model.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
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
import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.BaseDataMission;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.adapter.DetailGridAdapter;
import com.obdedex.com.artist.adapter.FontListAdapter;
import com.obdedex.com.artist.model.TypeModel;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ProjectCreateHelper;
import com.obdedex.com.editor.EditorActivity;
import com.obdedex.com.editor.resource.DownloadService;
import com.obdedex.com.editor.resource.PublicResource;
import com.obdedex.com.editor.resource.ResourceCallback;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.pay.ui.PayDialogFragment;
import com.obdedex.com.store.StoreEvent;
import com.obdedex.com.store.misson.ResInfoMission;
import com.obdedex.com.store.misson.TemplateIncludeFontMisson;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.trend.view.activitys.MyTrendsActivity;
import com.obdedex.com.trend.view.activitys.longPage.LongPagePreviewActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.OssImageProcessUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.SystemUtils;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.TypefaceUtil;
import com.obdedex.com.util.imageloader.ImageLoader;
import com.obdedex.com.util.imageloader.ImageLoaderManager;
import com.obdedex.com.web.WebViewHost;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance receives the font mission results, the project creation progress and result, font
 * row download clicks and grid item clicks; mModel is the shared state that almost every handler
 * reads.
 */
public class TemplateDetailFragment extends BaseFragment implements View.OnClickListener,
        TemplateIncludeFontMisson.Callbacks, ProjectCreateHelper.ProjectCreateCallback,
        FontListAdapter.OnDownLoadClickListener, AdapterView.OnItemClickListener {

    /**
     * Purpose under which using a template puts its res id in the hosting activity's intent and
     * finishes with RESULT_OK; any other purpose, STORE included, creates a project and opens the
     * editor instead.
     */
    public static final int EDIT = 0x02;
    public static final int STORE = 0x01;
    /**
     * Template being shown; reloadTemplate may replace it with a fresh copy, and its bought flag
     * is changed in place after a successful purchase.
     */
    private StoreDetailModel mModel;

    private TextView mWorkTitleView;
    private TextView mWorkDataView;
    private TextView mWorkDescribeView;

    private TextView mUserNameView;
    private TextView mUserContentView;
    private TextView mUserWorksCountView;
    private TextView mWorkIdView;

    private TextView mDeclarationView;
    private TextView mStatusButton;
    private TextView mInfringementComplaintsView;
    private TextView mTagView;
    private TextView mTemplatePriceView;

    private GridView mUserWorksGridView;
    private View mTagLinerLayout;
    private View mFontLinerLayout;

    private TagFlowLayout mTagFlowLayout;

    private ImageView mUserIcon;

    /**
     * Logged-in user, refetched from the user service at each click that needs it and null when
     * nobody is logged in; its id is compared with the template uid to pick the author screen and
     * description text.
     */
    private UserModel mUser;
    /**
     * Fonts shown in the list: only status-2 entries that are not both bought and downloaded, in
     * server order; the typeface callback later removes mFont from it.
     */
    private List<ResourceData> mFontList;
    private PayDialogFragment mPayDialogFragment;
    private ProjectCreateHelper mProjectCreateHelper;
    private ProgressDialog mProgressDialog;
    private ResInfoMission mResInfoMission;
    private InfringementComplaintsDialogFragment mComplaintsDialogFragment;
    private TemplateIncludeFontMisson mTemplateIncludeFontMisson;
    private List<ResourceData> mEditorFontList;
    /**
     * Font row from the most recent download click; after a typeface download completes it is
     * removed from mFontList.
     */
    private ResourceData mFont;

    private FontListAdapter mFontListAdapter;
    private ListView mFontListView;
    private ScrollView mScrollView;

    private Map<String, String> mMap;//用于容装进行统计的参数
    private ImageView mLongPreviewImage;
    private View mLongPreviewLayout;
    private View mMultiImageLayout;
    /**
     * Copied from the arguments bundle in initData and checked against EDIT in useTemplate.
     */
    private int purpose;

    /**
     * The model is set on the instance itself, not in the bundle; as the fragment has no view yet,
     * setModel only stores it and onViewCreated runs initData later. The map is cast to
     * Serializable before it goes into the bundle, so a map type that is not Serializable throws
     * here.
     */
    public static TemplateDetailFragment newInstance(StoreDetailModel model, int purpose, Map<String, String> map) {
        TemplateDetailFragment fragment = new TemplateDetailFragment();
        fragment.setModel(model);
        Bundle bundle = new Bundle();
        bundle.putInt("purpose", purpose);
        if (map != null) {
            bundle.putSerializable("map", (Serializable) map);
        }
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected View newView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    protected void init() {

    }


    /**
     * Binds all views and creates the progress dialog, font mission and font adapter first,
     * because initData and the mission callbacks use every one of them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        // 创建模板进入编辑页面的弹出
        mProgressDialog = new ProgressDialog(getContext());
        mWorkTitleView = (TextView) findViewById(R.id.text_work_title);
        mWorkDataView = (TextView) findViewById(R.id.text_work_data);
        mWorkDescribeView = (TextView) findViewById(R.id.text_work_describe);

        mUserNameView = (TextView) findViewById(R.id.text_user_name);
        TypefaceUtil.setTypeface(mUserNameView);

        mUserContentView = (TextView) findViewById(R.id.text_user_content);
        mUserWorksCountView = (TextView) findViewById(R.id.text_user_work_count);
        mWorkIdView = (TextView) findViewById(R.id.text_works_id);

        mDeclarationView = (TextView) findViewById(R.id.text_declaration);
        mDeclarationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线

        mDeclarationView.setOnClickListener(this);
        mInfringementComplaintsView = (TextView) findViewById(R.id.text_infringement_complaints);
        mInfringementComplaintsView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        mInfringementComplaintsView.setOnClickListener(this);
        mUserWorksGridView = (GridView) findViewById(R.id.detail_my_gridview);
        mMultiImageLayout = findViewById(R.id.muilti_image_layout);
        mFontListView = (ListView) findViewById(R.id.detail_font_listview);
        mStatusButton = (TextView) findViewById(R.id.btn_status);
        mStatusButton.setOnClickListener(this);
        mUserIcon = (ImageView) findViewById(R.id.user_icon);
        findViewById(R.id.user_info).setOnClickListener(this);//绑定点击事件在用户栏上
        mTemplatePriceView = (TextView) findViewById(R.id.text_template_price);

        mUserIcon.setClickable(true);
        mUserIcon.setOnClickListener(this);//绑定点击事件在作者头像上

        mTagLinerLayout = findViewById(R.id.tag_linerlayout);
        mFontLinerLayout = findViewById(R.id.font_linerlayout);
        mTagFlowLayout = (TagFlowLayout) findViewById(R.id.tag_style_flowlayout);

        // init font
        mTemplateIncludeFontMisson = new TemplateIncludeFontMisson(this);
        mTagView = (TextView) findViewById(R.id.textView_tag);
        mLongPreviewImage = (ImageView) findViewById(R.id.detail_long_preview_image);
        mLongPreviewLayout = findViewById(R.id.detail_long_preview);

        // The adapter starts with an empty list and is filled by onDataLoaded once the font
        // mission replies.
        mFontListAdapter = new FontListAdapter(getContext(), new ArrayList<ResourceData>(),"detail");
        mFontListAdapter.setOnDownloadClickListener(this);
        mFontListView.setAdapter(mFontListAdapter);

        // Covers the newInstance path, where the model was stored before any view existed.
        if (mModel != null) {
            initData();
        }
    }

    /**
     * Fills every view from mModel and can run again after reloadTemplate swaps the model in. It
     * returns early when there is no context, reads the arguments bundle so it must run after
     * setArguments, and expects mModel to be set. It also starts the font list request on each
     * run.
     */
    protected void initData() {
        if (getContext() == null) {
            return;
        }
        // 接收统计数据
        mMap = (Map<String, String>) getArguments().get("map");
        // cost stays null only without a model; a price of 0 gives free and any other price gives
        // pay.
        String cost = null;
        if (mModel != null) {
            if (mModel.getPrice() == 0) {
                cost = "free";
            } else {
                cost = "pay";
            }
        }
        // The statistics event is sent only when the caller passed a map; the map supplies cate,
        // index and source.
        if (mMap != null) {
            StatUtil.onEvent(null, "EVENT_ATIVE_STORE_TEMPLATE_DETAIL", "cate", mMap.get("cate")
                    , "index", mMap.get("index"), "source", mMap.get("source"), "cost", cost);
        }
        purpose = getArguments().getInt("purpose");
        //模板id
        mWorkIdView.setText(getContext().getString(R.string.text_commodity_id, "" + mModel.getId()));

        // 获取帮助类（创建模版）
        mProjectCreateHelper = ProjectCreateHelper.build(getContext());

        //获取模板字体包列表
        mTemplateIncludeFontMisson.getFontListData(mModel.getResId());

        //获取作者头像
        String authorIcon;
        // For the logged-in user's own template, avatar, nickname and description come from the
        // local profile and are written into the model. The non-zero check keeps a uid of 0 from
        // counting as a match.
        if (mModel.getUid() == Api.getUserService().getUid() && mModel.getUid() != 0) {
            UserModel user = Api.getUserService().getUser();
            authorIcon = user.getThumb();
            //设置作者昵称
            mModel.setNickname(user.getNickname());
            // 设置描述
            mModel.setAuthorDescription(user.getDescription());
        } else {
            authorIcon = mModel.getThumb();
        }
        // With at least one page the template shows the image grid and hides the long preview;
        // with zero pages the grid section is hidden and one scaled long-page preview is shown
        // instead.
        if (mModel.getPages() > 0) {
            // 设置多图界面模板包里面的图片
            DetailGridAdapter adapter = new DetailGridAdapter(this.getContext(), mModel.getImagesUrl() == null ? null : mModel.getImagesUrl());
            mUserWorksGridView.setAdapter(adapter);//设置适配器
            mUserWorksGridView.setOnItemClickListener(this);

            mLongPreviewLayout.setVisibility(View.GONE);
        } else {
            mMultiImageLayout.setVisibility(View.GONE);
            mLongPreviewLayout.setOnClickListener(this);
            // The preview width is the screen width minus the layout's horizontal margins, and the
            // height is that width times a fixed factor, truncated. Example: screen 1080 with
            // margins 15 and 15 gives width 1050 and height (int) 1867.59 = 1867.
            ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) mLongPreviewLayout.getLayoutParams();
            int w = (margin.leftMargin + margin.rightMargin);
            final int width = SystemUtils.getScreenWidth(getContext()) - w;
            final int height = (int) (1.7786666f * width);
            margin.width = width;
            margin.height = height;

            // The page height to width ratio decides the decoration: 750 by 1500 gives 2.0, which
            // meets the threshold and shows it, while 750 by 1334 gives about 1.779 and hides it.
            boolean longPage = (float) mModel.getPageHeight() / mModel.getPageWidth() >= 1.9565333f;
            if (longPage) {
                mLongPreviewLayout.findViewById(R.id.detail_long_preview_decoration).setVisibility(View.VISIBLE);
            } else {
                mLongPreviewLayout.findViewById(R.id.detail_long_preview_decoration).setVisibility(View.GONE);
            }
            List<String> urls = mModel.getImagesUrl();

            // Only the first image is loaded; its thumbnail URL is sized to the preview, and a
            // rounded-corners suffix with a radius of 3 dp converted to pixels is appended.
            if (urls != null && urls.size()>0) {
                int r = ValueUtil.dip2px(3);
                String image = OssImageProcessUtil.getThumbUrl(urls.get(0), width, height, width);
                String url = image + "/rounded-corners,r_" + r;
                ImageLoaderManager.getImageLoader(getContext()).loadImage(url, mLongPreviewImage,width,height);
            }
        }
        //设置模板标题
        if (TextUtils.isEmpty(mModel.getName())) {
            mWorkTitleView.setText("暂未填写标题");
        } else {
            mWorkTitleView.setText(mModel.getName());
        }
        //设置作者昵称
        mUserNameView.setText(mModel.getNickname());

        if (mModel.getPrice() == 0) {
            mTemplatePriceView.setText(R.string.text_free);
        } else {
            // Price is stored in hundredths, so 1990 is shown as ¥ 19.9; Locale.ENGLISH keeps the
            // decimal separator a dot on every device locale.
            mTemplatePriceView.setText(String.format(Locale.ENGLISH,"¥ %.1f", (float) mModel.getPrice() / 100));
        }
        //设置页数和销售量
        if (mModel.getPages() > 0) {
            // With pages the text carries page count and sales; a long-page template shows sales
            // only.
            mWorkDataView.setText(getString(R.string.text_template_inside_pages_and_sales, mModel.getPages(), mModel.getSaledCount()));
        } else {
            mWorkDataView.setText(getString(R.string.text_template_detail_sales, mModel.getSaledCount()));
        }

        ImageLoader.Params params = new ImageLoader.Params();

        params.cornerRadius = -1;

        ImageLoaderManager.getImageLoader(getContext())
                .loadImage(OssImageProcessUtil.getThumbUrl(authorIcon, mUserIcon.getLayoutParams().width, 0, 0),
                        mUserIcon, params);

        mUserWorksCountView.setText(getResources().getString(R.string.text_all_template,mModel.getResCount()) );
        // mUser is assigned only in the click handlers, so while it is null the default
        // description for other users is shown.
        if (TextUtils.isEmpty(mModel.getAuthorDescription())) {
            if(mUser != null && (mUser.getId() == mModel.getUid())) {
                mUserContentView.setText(R.string.text_default_artist_desc);
            } else {
                mUserContentView.setText(R.string.text_default_artist_desc_for_other);
            }

        } else {
            mUserContentView.setText(mModel.getAuthorDescription());
        }

        if (TextUtils.isEmpty(mModel.getDescription())) {
            mWorkDescribeView.setText("暂未填写描述");
        } else {
            mWorkDescribeView.setText(mModel.getDescription());
        }
        // 设置标签
        if (mModel.getTags() != null && mModel.getTags().size() > 0) {
            mTagView.setText(R.string.text_template_label);
            mTagFlowLayout.setAdapter(new TagAdapter<TypeModel>(mModel.getTags()) {

                @Override
                public View getView(FlowLayout parent, int position, TypeModel tag) {
                    TextView tv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tag_tv, mTagFlowLayout, false);
                    tv.setText(tag.getName());
                    return tv;
                }
            });
            mTagFlowLayout.setClickable(false);
        } else {
            mTagView.setText("暂未填写标签");
        }
        // Runs last because the button depends on status, price and bought flag; the pay success
        // callback calls it again.
        setupStatusBtn();
    }

    /**
     * Status 1 shows the in-verify text, makes the button unclickable and greys it. Otherwise a
     * bought template reads use-now with the highlight colour, free or paid alike, an unbought
     * free one reads download-for-free, and an unbought paid one shows the price divided by 100.
     * Only the grey and use-now branches set a background.
     */
    private void setupStatusBtn() {
        if (mModel.getStatus() == 1) {
            mStatusButton.setText(R.string.text_template_in_verify);
            mStatusButton.setClickable(false);
            mStatusButton.setBackgroundColor(Color.parseColor("#FFC4C4C4"));
        } else {
            mStatusButton.setEnabled(true);
            if(mModel.getPrice() == 0) {
                if(mModel.isBuyed()) {
                    mStatusButton.setText(R.string.text_use_now);
                    mStatusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                } else {
                    mStatusButton.setText(R.string.text_download_for_free);
                }
            } else {
                if (mModel.isBuyed()) {
                    mStatusButton.setText(R.string.text_use_now);
                    mStatusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                } else {
                    mStatusButton.setText(getString(R.string.text_template_buy, (float) mModel.getPrice()/ 100));
                }
            }
        }
    }

    /**
     * With EDIT the chosen res id goes back to the calling activity on its own intent and that
     * activity finishes; otherwise a project is created from the template.
     */
    private void useTemplate(StoreDetailModel model){
        Log.i("SelectTemplate", "useTemplate: purpose" + purpose);
        Log.i("SelectTemplate", "useTemplate: purpose" + model.getResId());
        if(purpose == EDIT){
            Intent intent = getActivity().getIntent();
            intent.putExtra("useTemplateId", model.getResId());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }else {
            editProject(model);
        }
    }

    /**
     * Rebuilds the views at once only when the view exists; otherwise onViewCreated does it.
     */
    public void setModel(StoreDetailModel model) {
        mModel = model;
        if (getView() != null) {
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.user_info) {
            mUser = Api.getUserService().getUser();
            if (mUser == null) {

                // Runs after a successful login; mUser is read again because it was null when the
                // row was tapped.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        mUser = Api.getUserService().getUser();
                        openArtistHome();
                    }
                };

                // A true result means a login dialog took over and the runnable will finish the
                // job; false falls through to openArtistHome.
                if (login(runnable)) {
                    return;
                }
            }
            openArtistHome();
        } else if (id == R.id.text_declaration) {
            WebViewActivity.open(getContext(), "服务声明", WebViewActivity.getServiceUrl());
        } else if (id == R.id.text_infringement_complaints) {
            mComplaintsDialogFragment = InfringementComplaintsDialogFragment.newInstance();
            mComplaintsDialogFragment.show(getFragmentManager(), "template_detail");
        } else if (id == R.id.btn_status) {
            mUser = Api.getUserService().getUser();
            if (mUser == null) {
                // No follow-up is passed, so after logging in the user taps the button again; the
                // login callback still reloads the template, which may update the bought flag
                // first.
                if (login(null)) {
                    return;
                }
            }
            onStatusBtnClick();
        } else if (id == R.id.detail_long_preview) {
            ProjectModel model = ProjectCreateHelper.convertToTemplateModel(mModel);
            LongPagePreviewActivity.open(getContext(), model);
        }
    }

    /**
     * Picks a branch by bought flag first, then price: bought uses the template, price above 0
     * opens the pay dialog, and anything else claims it for free. The paid and free branches read
     * mUser's id. cate records the branch for the click event sent at the end, which fires before
     * any async payment result.
     */
    protected void onStatusBtnClick() {

        String cate;
        if (mModel.isBuyed()) {
            cate = "use";
            useTemplate(mModel);
        } else if (mModel.getPrice() > 0) {

            cate = "pay";
            // An earlier pay dialog is dismissed so that only one is open at a time.
            if (mPayDialogFragment != null) {
                mPayDialogFragment.dismissAllowingStateLoss();
            }
            mPayDialogFragment = PayDialogFragment.newInstance(mUser.getId(), mModel.getResId());
            mPayDialogFragment.show(getFragmentManager(), "buytemplate");
            mPayDialogFragment.setPayCallback(new PayDialogFragment.PayCallback() {
                @Override
                public void onPaySuccess(String type, String result) {
                    if (mMap != null) {
                        StatUtil.onEvent(null, "EVENT_ATIVE_STORE_TEMPLATE_PAY_SUCESS"
                                , "cate", mMap.get("source"), "type", type);
                    }

                    // Marks the template bought, redraws the button and posts StoreEvent so store
                    // lists refresh; the template is not opened until the user taps again.
                    mModel.setIsBuyed(true);
                    ToastUtil.toast(null, getString(R.string.text_successfully_bought));
                    setupStatusBtn();
                    // 刷新整个商城列表
                    EventBus.getDefault().post(new StoreEvent(mModel));
                }

                @Override
                public void onPsyError(String type, String msg, int code) {
                    if (mMap != null) {
                        StatUtil.onEvent(null, "EVENT_ATIVE_STORE_TEMPLATE_PAY_FAIL"
                                , "cate", mMap.get("source"), "type", type);
                    }

                    // A server message saying the item was already bought opens the template, a
                    // message saying payment succeeded is ignored, and any other message is shown
                    // as a failure toast.
                    if (TextUtils.equals("用户已购买", msg)) {
                        useTemplate(mModel);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.toast(null, "失败：" + msg);
                    }
                }
            });
        } else {
            cate = "free";
            Map<String, Object> p = new HashMap<>();
            p.put("purpose", "buy_res");
            p.put("pay_data", mModel.getResId());
            // A free template is claimed by posting purpose buy_res and the res id to the user's
            // free_payment endpoint, with the user id formatted into the path.
            Api.getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/free_payment", mUser.getId()), p, null, PayOrderModel.class, new HttpClient.Callback<PayOrderModel>() {
                @Override
                public HttpClient.Task onResponse(PayOrderModel data) {
                    // Sets the use-now text and colour directly, which matches what setupStatusBtn
                    // draws for a bought template.
                    mModel.setIsBuyed(true);
                    EventBus.getDefault().post(new StoreEvent(mModel));
                    mStatusButton.setText(R.string.text_use_now);
                    mStatusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                    return null;
                }

                @Override
                public HttpClient.Task onError(String msg, int code) {
                    if (TextUtils.equals("用户已购买", msg)) {
                        useTemplate(mModel);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.toast(null, "失败：" + msg);
                    }
                    return null;
                }
            });
        }

        StatUtil.onEvent(getContext(), "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_BUTTON", "cate", cate);
    }

    /**
     * Dismisses any pay dialog, converts the model to a ProjectModel and starts creation; progress
     * arrives through onShowProgress and the new project through onCreateSuccess.
     */
    private void editProject(StoreDetailModel model) {
        if (mPayDialogFragment != null) {
            mPayDialogFragment.dismiss();
        }
        ProjectModel template = ProjectCreateHelper.convertToTemplateModel(model);
        mProjectCreateHelper.setTemplate(template).setCallback(this);
        mProjectCreateHelper.create();
    }


    /**
     * Returns true when checkLogin hands back a dialog, and callers then stop. After a login the
     * runnable given to checkLogin reloads the template and then runs the caller's runnable, if
     * there is one.
     */
    protected boolean login(final Runnable runnable) {
        LoginDialog loginDialog = LoginDialog.checkLogin(getActivity(), new Runnable() {
            @Override
            public void run() {
                reloadTemplate();
                if (runnable != null) {
                    runnable.run();
                }

            }
        });
        if (loginDialog != null) {
            // Cancelling the dialog does nothing more; the true return has already stopped the
            // caller.
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a user. The user's own template opens their trends screen; another
     * author's opens that author's trends page in the web host, with the uid filled into the path,
     * after a homepage event is recorded.
     */
    protected void openArtistHome() {
        if (mUser != null) {
            if (mUser.getId() == mModel.getUid()) {
                MyTrendsActivity.open(getContext());
            } else {
                StatUtil.onEvent(null,"EVENT_ACTIVE_HOMEPAGE","source","from_product_detail");
                WebViewHost.open(getContext(), "", "trends/%s", mModel.getUid() + "");
            }
        }
    }

    @Override
    public void onDataLoaded(List<ResourceData> data) {
        // The progress dialog is closed if it is showing, whatever the result.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // An empty reply hides the whole font section.
        if (data.size() > 0) {

            mEditorFontList = new ArrayList<>();
            mEditorFontList = data;
            mFontList = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                ResourceData fontItem = data.get(i);
                // Only entries with status 2 are considered; all others are left out of the list.
                if (fontItem.getStatus() == 2) {
                    File file = PublicResource.getFontFile(fontItem);

                    // Download state is rebuilt from disk: an existing font file sets it to 2, and
                    // a 1 with no file goes back to 0. Example: a bought font whose file exists
                    // becomes 2 and is left out; a bought font with no file stays listed so it can
                    // be downloaded.
                    if (file != null && file.exists() ) {
                            fontItem.setDownloadStatus(2);
                    } else if (fontItem.getDownloadStatus() == 1) {
                        fontItem.setDownloadStatus(0);
                    }
                    // 已购买且已下载的字体不显示在列表中
                    if (fontItem.getBuyed() && fontItem.getDownloadStatus() == 2) {

                    } else {
                        mFontList.add(fontItem);
                    }
                }
            }
            // The adapter is updated after 500 ms and the outer scroll view is then moved back to
            // the top, so the filled list does not leave the page scrolled down.
            mFontListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFontListAdapter.setData(mFontList);
                    mFontListAdapter.notifyDataSetChanged();
                    mScrollView.scrollTo(0, 0);
                }
            }, 500);

            // Visibility is decided now, before the delayed adapter update, from the filtered
            // size.
            if (mFontList.size() > 0) {
                mFontLinerLayout.setVisibility(View.VISIBLE);
            } else {
                mFontLinerLayout.setVisibility(View.GONE);
            }

        } else {
            mFontLinerLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadError(String message, int code) {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public StoreDetailModel getModel() {
        return mModel;
    }

    /**
     * Shared by every typeface download started from this screen, so its completion step acts on
     * mFont, the last font clicked.
     */
    private final ResourceCallback<Typeface> mTypefaceResourceCallback = new ResourceCallback<Typeface>() {
        @Override
        public void onComplete(Typeface res) {
            StatUtil.onEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_DOWNLOAD_SUCESS","cate","template-detail");
            mFontListAdapter.notifyDataSetChanged();
            // After 500 ms the whole section is hidden when fewer than 2 fonts are listed;
            // otherwise mFont is removed from the list and the list redrawn.
            mInfringementComplaintsView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mFontList.size() < 2) {
                        mFontLinerLayout.setVisibility(View.GONE);
                    } else {
                        mFontList.remove(mFont);
                        mFontListAdapter.notifyDataSetChanged();
                    }

                }
            }, 500);


        }

        @Override
        public void onError(String msg, int code) {
            // Only redraws the list so each row shows its current download state.
            mFontListAdapter.notifyDataSetChanged();
        }
    };


    /**
     * mFont is recorded before the login check. The flow mirrors the template one: a bought font
     * downloads at once, a priced one opens the pay dialog, and a free one is claimed through
     * free_payment and then downloaded.
     */
    @Override
    public void onDonwLoadClick(final ResourceData resData) {

        mFont = resData;

        mUser = Api.getUserService().getUser();
        if (mUser == null) {
            if (login(null)) {
                return;
            }
        }

        if (resData.getBuyed()) {
            StatUtil.onEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate","template-detail");
            DownloadService.getInstance().downloadTypeface(resData, mTypefaceResourceCallback);
            mFontListAdapter.notifyDataSetChanged();
        } else if (resData.getPrice() > 0) {
            StatUtil.onEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_PAY","cate","template-detail");
            // The old dialog is dismissed and the field cleared before the new one is created.
            if (mPayDialogFragment != null) {
                mPayDialogFragment.dismissAllowingStateLoss();
                mPayDialogFragment = null;
            }
            mPayDialogFragment = PayDialogFragment.newInstance(mUser.getId(), resData.getResId());
            mPayDialogFragment.show(getFragmentManager(), "buyfont");
            mPayDialogFragment.setPayCallback(new PayDialogFragment.PayCallback() {
                @Override
                public void onPaySuccess(String type,  String result) {
                    // The font is marked bought and redrawn, and the download starts 600 ms later
                    // with another redraw.
                    mPayDialogFragment.dismiss();
                    StatUtil.onEvent(null,"EVENT_ATIVE_CREATE_TEMPLATE_FONT_PAY_SUCESS","cate","template-detail");
                    ToastUtil.toast(null, "购买成功");
                    resData.setBuyed(true);
                    mFontListAdapter.notifyDataSetChanged();
                    mFontListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DownloadService.getInstance().downloadTypeface(resData, mTypefaceResourceCallback);
                            mFontListAdapter.notifyDataSetChanged();
                        }
                    }, 600);

                }

                @Override
                public void onPsyError(String type, String msg, int code) {
                    // An already-bought reply closes the dialog and downloads the font straight
                    // away.
                    if (TextUtils.equals("用户已购买", msg)) {
                        if (mPayDialogFragment != null) {
                            mPayDialogFragment.dismiss();
                        }
                        DownloadService.getInstance().downloadTypeface(resData, mTypefaceResourceCallback);
                    } else if (!TextUtils.equals("支付成功", msg)) {
                        ToastUtil.toast(null, "失败：" + msg);
                    }
                }
            });
        } else {
            Map<String, Object> p = new HashMap<>();
            p.put("purpose", "buy_res");
            p.put("pay_data", resData.getResId());
            Api.getHttpClient().sendData("post", ApiUrl.buildUrl("users/%d/free_payment", mUser.getId()),
                    p, null, PayOrderModel.class, new HttpClient.Callback<PayOrderModel>() {
                        @Override
                        public HttpClient.Task onResponse(PayOrderModel data) {
                            // Only an error value of 0 counts as success; any other response does
                            // nothing.
                            if (data.getError() == 0) {
                                if (mPayDialogFragment != null) {
                                    mPayDialogFragment.dismiss();
                                }
                                StatUtil.onEvent(null,"EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD","cate","template-detail");
                                resData.setBuyed(true);
                                DownloadService.getInstance().downloadTypeface(resData, mTypefaceResourceCallback);
                            }

                            return null;
                        }

                        @Override
                        public HttpClient.Task onError(String msg, int code) {
                            if (TextUtils.equals("用户已购买", msg)) {
                                if (mPayDialogFragment != null) {
                                    mPayDialogFragment.dismiss();
                                }
                                // An already-bought reply is treated as a claim: the font is
                                // marked bought and downloaded.
                                resData.setBuyed(true);
                                DownloadService.getInstance().downloadTypeface(resData, mTypefaceResourceCallback);
                            } else if (!TextUtils.equals("支付成功", msg)) {
                                ToastUtil.toast(null, "失败：" + msg);
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * Opens the editor with request code 88 and the create_from_store source; skipped when the
     * fragment is no longer attached.
     */
    @Override
    public void onCreateSuccess(ProjectModel data) {
        if (getActivity() != null) {
            EditorActivity.open(getActivity(), data, 88, "create_from_store");
        }
    }

    /**
     * While the dialog is showing, cancelling it cancels project creation; the listener is cleared
     * on hide so a later cancel cannot reach the helper.
     */
    @Override
    public void onShowProgress(boolean show) {
        if (show) {
            mProgressDialog.show();
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mProjectCreateHelper.cancel();
                }
            });
        } else {
            mProgressDialog.dismiss();
            mProgressDialog.setOnCancelListener(null);
        }
    }

    /**
     * Zero pages opens the long-page preview like the preview tap; otherwise the image browser
     * opens at the tapped position with a copy of the image URLs and a zoom-in animation.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        StatUtil.onEvent(null, "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_PHOTO");
        if (mModel.getPages() == 0) {
            ProjectModel model = ProjectCreateHelper.convertToTemplateModel(mModel);
            LongPagePreviewActivity.open(getContext(), model);
        } else {
            Intent intent = new Intent(getActivity(), ImageBrowseActivity.class);
            intent.putStringArrayListExtra("imgs", new ArrayList<>(mModel.getImagesUrl()));
            intent.putExtra("position", position);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.zoom_in, 0);
        }
    }

    /**
     * Cancels both missions so their callbacks do not touch views once detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (mResInfoMission != null) {
            mResInfoMission.cancel();
        }
        if (mTemplateIncludeFontMisson != null) {
            mTemplateIncludeFontMisson.cancel();
        }
    }

    /**
     * Refetches the model by res id, reusing the mission object when one exists. On success it
     * replaces mModel, posts StoreEvent and runs initData, which also requests the fonts again.
     * The result is dropped when detached or when the mission was cancelled in the meantime, and
     * errors are ignored.
     */
    public void reloadTemplate() {
        if (getContext() != null && isAdded()) {
            if (mResInfoMission == null) {
                mResInfoMission = new ResInfoMission(mModel.getResId());
            }
            mResInfoMission.setResId(mModel.getResId());
            mResInfoMission.load(new BaseDataMission.Callback<StoreDetailModel>() {
                @Override
                public void onLoadSuccess(StoreDetailModel data) {
                    if (getContext() != null && mResInfoMission != null && !mResInfoMission.isCancelled()) {
                        mModel = data;
                        EventBus.getDefault().post(new StoreEvent(mModel));

                        initData();
                    }
                }

                @Override
                public void onLoadError(int code, String message) {

                }
            });
        }
    }
    /**
     * Becoming visible reloads the template so the bought state is current; hiding cancels the
     * mission and clears the field, so a pending result is dropped and the next reload builds a
     * new mission.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            reloadTemplate();
        } else {
            if (mResInfoMission != null) {
                mResInfoMission.cancel();
                mResInfoMission = null;
            }
        }
    }


}
