/*
 * Shows one font pack's detail page and drives a single status button through buying, claiming for
 * free, downloading and using the font. The ResourceData is passed in directly, and each time the
 * page becomes visible it is fetched again from the server, replaced and re-rendered. The "from"
 * argument picks the button flow: "editor" can return the font to the host activity as its result,
 * while "buyed" only downloads and then marks the font installed. Download status 2 means the font
 * file is on disk; the render, purchase and download paths keep it in sync before
 * handleButtonClick decides between using and downloading. onDestroy and onDetach cancel the
 * pending load and download.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.PubResManager;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.editor.ui.text.FontDownloadProgressView;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.store.ResourceHolder;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ImageUrlUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoaderFactory;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 字体包介绍界面
 */
public class FontDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * 字体包资源数据
     */
    private ResourceData resource;
    /**
     * 购买字体-装载界面
     */
    private PayDialogFragment buyDialog;
    /**
     * 举报界面
     */
    private FontComplaintDialog complaintDialog;

    /** 正在加载的异步任务 */
    private AsyncTask<Void, Void, ResourceData> loadTask;

    /** 用户对象 */
    private UserModel user;

    /** 下载进度视图 */
    private FontDownloadProgressView progressView;

    /** 字体预览图 **/
    private ImageView posterView;

    /** 状态按钮 */
    private TextView statusButton;

    /** 专题ID TextView */
    private TextView idView;

    /** 专题名称 TextView */
    private TextView nameView;

    /** 专题价格 TextView */
    private TextView priceView;
    /** 专题销量 TextView */
    private TextView salesView;
    /**
     * 服务声明
     */
    private TextView declarationView;
    /**
     * 投诉侵权
     */
    private TextView complaintView;

    /**
     * Origin tag read from the arguments in initView; refreshViews only configures the status
     * button for "editor" or "buyed", and leaves it untouched for any other value.
     */
    private String from;
    /**
     * Optional map from the arguments; only its "cate" and "index" entries are read, for the
     * detail-page stats event.
     */
    private Map<String, String> extras;

    /**
     * The resource goes into a field rather than the Bundle, so only "from" and the map are stored
     * as arguments; the cast throws ClassCastException if a non-null map is not Serializable.
     */
    public static FontDetailFragment newInstance(ResourceData resdata, String from, Map<String, String> map) {
        FontDetailFragment fragment = new FontDetailFragment();
        fragment.setResource(resdata);
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", (Serializable) map);
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    public FontDetailFragment() {
    }

    public void setResource(ResourceData resoure) {
        this.resource = resoure;
    }

    @Override
    protected View createContentView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.fragment_font_detail, viewGroup, false);
        return view;
    }

    @Override
    protected void initView() {
        nameView = (TextView) findView(R.id.text_font_name);
        priceView = (TextView) findView(R.id.text_font_price);
        salesView = (TextView) findView(R.id.text_font_sales);
        posterView = (ImageView) findView(R.id.font_image);
        declarationView = (TextView) findView(R.id.text_declaration);
        declarationView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        declarationView.setOnClickListener(this);
        complaintView = (TextView) findView(R.id.text_infringement_complaints);
        complaintView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        complaintView.setOnClickListener(this);
        statusButton = (TextView) findView(R.id.btn_status);
        statusButton.setOnClickListener(this);
        progressView = (FontDownloadProgressView) findView(R.id.font_dl_progress_layout);

        // Depends on the arguments Bundle that newInstance sets; a fragment created with the bare
        // constructor has no arguments and fails here.
        from = getArguments().getString("from");
        extras = (Map<String, String>) getArguments().get("map");
        idView = (TextView) findView(R.id.text_font_id);

        String cost = null;
        // cost is "free" when the price is exactly 0, "pay" for any other price, and stays null
        // when there is no resource.
        if (resource != null) cost = resource.getPrice() == 0f ? "free" : "pay";
        // The view event is only tracked when a map was supplied.
        if (extras != null) StatUtil.trackEvent(null, "EVENT_ATIVE_STORE_FONT_DETAIL", "cate", extras.get("cate"), "index", extras.get("index"), "cost", cost);

        refreshViews();
    }

    /**
     * 初始化界面数据
     */
    private void refreshViews() {
        // Returns when the fragment is detached, because getString and getResources need a context
        // and this also runs from the async load callback.
        if (getContext() == null) {
            return;
        }
        if (resource != null) {
            idView.setText(getString(R.string.text_commodity_id, resource.getId() + ""));
            nameView.setText(this.resource.getName());
            if (this.resource.getPrice() == 0f) {
                priceView.setText(R.string.text_free);
            } else {
                // Prices are in hundredths, so 1990 is shown as "¥19.90"; Locale.ENGLISH keeps the
                // dot as the decimal separator.
                priceView.setText(String.format(Locale.ENGLISH, "¥%.2f", this.resource.getPrice() / 100f));
            }

            salesView.setText(String.format(getResources().getString(R.string.text_font_salse), resource.getSalsed()));

            // The poster is requested at the full screen width, with -1 passed for the height.
            int w = getResources().getDisplayMetrics().widthPixels;
            String imageUrl = ImageUrlUtil.buildImageUrl(resource.getPoster(), w, -1, w);
            ImageLoaderFactory.get(getContext()).display(imageUrl, posterView, w,0);

            // In the editor flow, free and paid fonts share one rule once bought: "use now" when
            // the file is on disk, otherwise "download". Unbought fonts show either the
            // free-download label or the buy label with the price.
            if (TextUtils.equals("editor", from)) {
                int status = syncDownloadStatus();
                statusButton.setClickable(true);
                if ((resource.getPrice() == 0f)) {
                    if (resource.getBuyed()) {
                        if (status != 2) {
                            statusButton.setText(R.string.text_font_download);
                            progressView.setProgress(0);
                        } else {
                            statusButton.setText(R.string.text_use_now);
                            statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                        }
                    } else {
                        statusButton.setText(R.string.text_download_for_free);
                    }
                } else {
                    if (resource.getBuyed()) {
                        if (status != 2) {
                            statusButton.setText(R.string.text_font_download);
                            progressView.setProgress(0);
                        } else {
                            statusButton.setText(R.string.text_use_now);
                            statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                        }
                    } else {
                        // The price is divided by 100 for the label, so 600 is passed as 6.0.
                        statusButton.setText(getString(R.string.text_template_buy, resource.getPrice() / 100f));
                    }
                }

            } else if (TextUtils.equals("buyed", from)) {
                // In the bought-list flow the button stays clickable only until the font is
                // installed, and then it is disabled.
                if (syncDownloadStatus() != 2) {
                    statusButton.setClickable(true);
                    statusButton.setText(R.string.text_font_download);
                    progressView.setProgress(0);
                } else {
                    statusButton.setClickable(false);
                    statusButton.setText(R.string.text_installed);
                    statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                }
            }
        }
    }

    /**
     * 同步下载状态
     */
    private int syncDownloadStatus() {
        // A file on disk forces status 2, and a missing file demotes a stale 2 to 0. Any other
        // status is left as it is, and the resulting status is returned.
        File file = PubResManager.getFontFile(resource);
        if (file!=null && file.exists()){
            resource.setDownloadStatus(2);
        }else if (resource.getDownloadStatus() == 2){
            resource.setDownloadStatus(0);
        }
        return resource.getDownloadStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_declaration:
                WebViewActivity.launch(getContext(), "服务声明", WebViewActivity.getDeclarationUrl());
                break;
            case R.id.text_infringement_complaints:
                // A new complaint dialog is made on every tap and kept in the field so onDestroy
                // can dismiss it.
                complaintDialog = FontComplaintDialog.newInstance();
                complaintDialog.show(getChildFragmentManager(), "font_detail");
                break;
            case R.id.btn_status:
                // With no session user, a login dialog is shown and the tap ends; the user must
                // tap again after logging in. If no dialog could be shown, the flow continues
                // without a user.
                user = ApiManager.getUserSession().getUser();
                if (user == null) {
                    if (ensureLoggedIn(null)) {
                        return;
                    }
                }
                if (resource == null) return;
                // The user is read again, since logging in may have changed the session.
                user = ApiManager.getUserSession().getUser();
                // A bought font skips payment and goes straight to use or download.
                if (resource.getBuyed()) {
                    handleButtonClick();
                } else if (resource.getPrice() > 0) {
                    StatUtil.trackEvent(null, "EVENT_CLIKE_STORE_FONT_DETAIL_BUTTON", "cate", "pay");

                    // The pay dialog is built once, with the user id and resId current at that
                    // moment, and is reused on later taps.
                    if (buyDialog == null) {
                        buyDialog = PayDialogFragment.newInstance(user.getId(), resource.getResId());
                    }
                    buyDialog.show(getFragmentManager(), "buyfont");
                    buyDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                        @Override
                        public void onPaySuccess(String ch, String order) {
                            StatUtil.trackEvent(null, "EVENT_ATIVE_STORE_FONT_PAY_SUCESS", "type", ch);
                            // refresh only calls the base implementation. The bought flag is set
                            // before the ResourceHolder event is posted so subscribers see the
                            // purchase, and the status is synced first so a font already on disk
                            // goes straight to use.
                            refresh();
                            resource.setBuyed(true);
                            ToastUtil.show(null, getString(R.string.text_successfully_bought));
                            EventBus.getDefault().post(new ResourceHolder(resource));
                            if (buyDialog != null && !buyDialog.isHidden()) {
                                buyDialog.dismiss();
                            }
                            syncDownloadStatus();
                            handleButtonClick();
                        }

                        @Override
                        public void onPayFailure(String ch, String error, int code) {
                            StatUtil.trackEvent(null, "EVENT_ATIVE_STORE_FONT_PAY_FAIL", "type", ch);
                            // An error equal to the server's already-purchased message is not
                            // shown as a toast; any other error is.
                            if (!TextUtils.equals("用户已购买", error)) {
                                ToastUtil.show(null, "失败：" + error);
                            }
                        }
                    });
                } else {
                    StatUtil.trackEvent(null, "EVENT_CLIKE_STORE_FONT_DETAIL_BUTTON", "cate", "free");

                    // A free font is claimed by POSTing purpose "buy_res" and the resId as
                    // pay_data to the user's free_payment endpoint. On success it follows the same
                    // steps as a paid purchase.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("purpose", "buy_res");
                    param.put("pay_data", resource.getResId());
                    HttpService httpService = ApiManager.getDefaultRequest();
                    httpService.requestTyped("post", ApiUrls.getApiUrl("users/%d/free_payment", user.getId()), param, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {

                        @Override
                        public HttpService.RequestHandle onSuccess(PayOrderModel result) {
                            if (buyDialog != null && !buyDialog.isHidden()) {
                                buyDialog.dismiss();
                            }
                            refresh();
                            resource.setBuyed(true);
                            EventBus.getDefault().post(new ResourceHolder(resource));
                            syncDownloadStatus();
                            handleButtonClick();
                            return null;
                        }

                        @Override
                        public HttpService.RequestHandle onError(String error, int statusCode) {
                            if (!TextUtils.equals("用户已购买",error)){
                                ToastUtil.show(null, "失败：" + error);
                            }
                            return null;
                        }
                    });
                }
                break;
        }
    }

    /**
     * Returns true when a login dialog was shown, so the caller must stop, and false when
     * showLoginDialog returned null. After a successful login, the resource is reloaded before the
     * optional runnable runs.
     */
    protected boolean ensureLoggedIn(final Runnable runnable) {
        LoginDialog loginDialog = LoginDialog.showLoginDialog(getActivity(), new Runnable() {
            @Override
            public void run() {
                loadResource();
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        if (loginDialog != null) {
            // 显示登录界面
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
     * 启动异步任务加载详情数据
     */
    private void loadResource() {
        // Each call replaces loadTask with a new task. The background step GETs res/{resId} and
        // yields null for a null resource, an error response or an unparsable body.
        loadTask = new AsyncTask<Void, Void, ResourceData>() {
            @Override
            protected ResourceData doInBackground(Void... params) {
                HashMap<String, Object> param = new HashMap<>();
                if (resource == null) return null;
                HttpService.HttpResponse response = ApiManager.getDefaultRequest().executeSync("get", ApiUrls.getApiUrl("res/%s", resource.getResId()), param, null);
                if (response.error != null) return null;
                PaymentManager.ResourceResultModel reslutModel = response.getObject2(PaymentManager.ResourceResultModel.class, null);
                if (reslutModel != null) {
                    ResourceData resourceData = reslutModel.getData();
                    return resourceData;
                }
                return null;
            }

            @Override
            protected void onPostExecute(ResourceData resourceData) {
                onResourceLoaded(resourceData);
            }

            protected void onResourceLoaded(ResourceData resourceData){
                // A null result or a cancelled task leaves the current resource in place.
                // Otherwise the fetched data replaces it, is broadcast as a ResourceHolder and is
                // redrawn.
                if (!isCancelled() && resourceData != null){
                    resource = resourceData;
                    EventBus.getDefault().post(new ResourceHolder(resource));
                    refreshViews();
                }
            }
        };
        loadTask.execute();
    }

    /**
     * Handle of the running font download, kept so onDetach can cancel it.
     */
    private HttpService.RequestHandle downloadCall;
    /**
     * Stats label for the download tap, which becomes "re-download" after a failed download.
     */
    private String downloadLabel = "download";
    /**
     * Status 2 means "use": the editor flow returns the font with "font_data" and "use"=true as
     * RESULT_OK and finishes the activity, while other flows just disable the button. Any other
     * status starts a download.
     */
    protected void handleButtonClick() {
        if (resource.getDownloadStatus() == 2) {
            StatUtil.trackEvent(null, "EVENT_CLIKE_STORE_FONT_DETAIL_BUTTON", "cate", "use");
            if (TextUtils.equals("editor", from)) {
                if (buyDialog != null && !buyDialog.isHidden()) {
                    buyDialog.dismiss();
                }
                Intent intent = new Intent();
                intent.putExtra("font_data", resource);
                intent.putExtra("use", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                statusButton.setClickable(false);
            }

        } else {
            StatUtil.trackEvent(null, "EVENT_CLIKE_STORE_FONT_DETAIL_BUTTON", "cate", downloadLabel);

            statusButton.setText(R.string.text_downloading);
            progressView.start(1, 1);
            progressView.setVisibility(View.VISIBLE);

            downloadCall = ResourceDownloader.getInstance().downloadFont(resource, new LoadCallback<Typeface>() {

                @Override
                public void onSuccess(Typeface typeface) {
                    // Both download callbacks return early once the fragment is detached, so they
                    // never touch views without a context.
                    if (getContext() == null) {
                        return;
                    }
                    StatUtil.trackEvent(null, "EVENT_CLIKE_FONT_DOWNLOAD_SUCESS");

                    progressView.complete();
                    if (TextUtils.equals("editor", from)) {
                        statusButton.setText(R.string.text_use_now);
                        statusButton.setClickable(true);
                    } else {
                        statusButton.setText(R.string.text_installed);
                        statusButton.setClickable(false);
                    }
                    statusButton.setBackgroundColor(Color.parseColor("#FFFFB943"));
                    // Status 2 makes the next tap take the use path instead of downloading again.
                    resource.setDownloadStatus(2);

                }

                @Override
                public void onError(String error, int errorCode) {
                    if (getContext() == null) {
                        return;
                    }
                    StatUtil.trackEvent(null, "EVENT_CLIKE_FONT_DOWNLOAD_FAIL");

                    progressView.showError(1);
                    statusButton.setText(R.string.text_redonwload);

                    // The button stays clickable, so the next tap retries the download and is
                    // tracked under the new label.
                    downloadLabel = "re-download";
                }
            });

            resource.setOnDownloadProgressListener(new ResourceData.OnDownloadProgressListener() {
                @Override
                public void onProgressChanged(ResourceData resourceData, float v) {
                    // The listener ignores its float argument and reads the resource's progress
                    // scaled by 100, so 0.42 becomes 42.
                    progressView.setProgress((int) (resource.getDownloadProgress() * 100));
                }
            });
        }

    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a complaint dialog that is still showing and cancels the detail load, ignoring
        // any exception from cancel.
        if (complaintDialog != null && !complaintDialog.isHidden()) {
            complaintDialog.dismiss();
        }
        if (loadTask != null) {
            try {
                loadTask.cancel(true);
            }catch (Exception ignored){
            }
            loadTask = null;
        }
    }

    @Override
    public void onDetach() {
        // Cancels the download and the detail load before detaching, so neither callback outlives
        // the fragment.
        if (downloadCall != null){
            downloadCall.cancel();
        }
        if (loadTask != null) {
            try {
                loadTask.cancel(true);
            }catch (Exception ignored){
            }
            loadTask = null;
        }
        super.onDetach();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, for example as a pager page, the detail is
        // refetched; hiding the page cancels the pending fetch.
        if (isVisibleToUser){
            loadResource();
        }
        else {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }
}
