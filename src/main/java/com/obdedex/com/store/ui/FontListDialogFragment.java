/*
 * Shows a full-screen list of font packs and obtains the one the user taps. A font already bought
 * is downloaded at once. Otherwise a paid font goes through the payment dialog and a free one
 * through a free-payment POST, and both then download. A shared download callback drops the
 * finished font from the list, or closes the dialog when it was the last one. The tapped font is
 * kept in a field that this callback reads, so it must be set before any download starts.
 */
package com.obdedex.com.store.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obdedex.com.R;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.model.PayOrderModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.adapter.MaterialAdapter;
import com.obdedex.com.common.fragment.FullScreenDialogFragment;
import com.obdedex.com.editor.resource.LoadCallback;
import com.obdedex.com.editor.resource.ResourceDownloader;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.pay.PayDialogFragment;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 全部字体包界面
 */
public class FontListDialogFragment extends FullScreenDialogFragment implements View.OnClickListener,MaterialAdapter.ItemClickListener {

    /**
     * 适配器
     */
    private MaterialAdapter adapter;
    /**
     * 字体包数据
     */
    private List<ResourceData> fontList;
    /**
     * 列表控件
     */
    private ListView listView;
    /**
     * 购买视图
     */
    private PayDialogFragment buyDialog;

    /**
     * Session user read on each selection; its id is used for payment and for the free claim.
     */
    private UserModel user;

    /**
     * 当前被选中的字体包数据
     */
    private ResourceData resource;

    /**
     * The list is copied into an ArrayList so the Bundle can hold it as Serializable. A null list
     * leaves the dialog without arguments, so no adapter is ever created.
     */
    public static FontListDialogFragment newInstance(List<ResourceData>fontList){
        FontListDialogFragment dialog = new FontListDialogFragment();
        if (fontList != null){
            Bundle extras = new Bundle();
            extras.putSerializable("font_list",new ArrayList<>(fontList));
            dialog.setArguments(extras);
        }
        return dialog;
    }

    /**
     * 构造函数
     */
    public FontListDialogFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_noAnimation);
        if (getArguments() != null){
            fontList = (List<ResourceData>) getArguments().getSerializable("font_list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_font_list_dialog, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping this view closes the dialog.
        view.findViewById(R.id.text_font_list_content).setOnClickListener(this);
        listView = (ListView)view.findViewById(R.id.font_listview);
        if (fontList != null) {
            adapter = new MaterialAdapter(getContext(), fontList, "null");
            listView.setAdapter(adapter);
            adapter.setListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.text_font_list_content:
                dismiss();
                break;
        }
    }

    @Override
    public void onResourceSelected(final ResourceData resource) {
        // Stored for downloadCallback, which removes this entry on success; a newer selection
        // before the download ends changes which entry is removed.
        this.resource = resource;
        user = ApiManager.getUserSession().getUser();
        if (resource.getBuyed()){
            ResourceDownloader.getInstance().downloadFont(resource, downloadCallback);
            adapter.notifyDataSetChanged();
        }else {
            if (resource.getPrice() > 0) {
                // Any earlier pay dialog is dropped, so a new one is always built with the current
                // user and the tapped font's resId.
                if (buyDialog != null){
                    buyDialog = null;
                }
                if (buyDialog == null) {
                    buyDialog = PayDialogFragment.newInstance(user.getId(), resource.getResId());
                }
                buyDialog.show(getFragmentManager(), "buyfont");
                buyDialog.setResultListener(new PayDialogFragment.PayResultListener() {
                    @Override
                    public void onPaySuccess(String ch, String order) {
                        buyDialog.dismiss();
                        ResourceDownloader.getInstance().downloadFont(resource,downloadCallback);
                    }

                    @Override
                    public void onPayFailure(String ch, String error, int code) {
                        // The already-purchased error counts as success: the dialog closes and the
                        // download starts.
                        if (TextUtils.equals("用户已购买",error)){
                            buyDialog.dismiss();
                            ResourceDownloader.getInstance().downloadFont(resource,downloadCallback);
                        }else {
                            ToastUtil.show(null, "失败：" + error);
                        }
                    }
                });
            } else {
                HashMap<String, Object> param = new HashMap<>();
                param.put("purpose","buy_res");
                param.put("pay_data", resource.getResId());
                ApiManager.getDefaultRequest().requestTyped("post", ApiUrls.getApiUrl("users/%d/free_payment", user.getId()), param, null, PayOrderModel.class, new HttpService.ResponseCallback<PayOrderModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(PayOrderModel result) {
                        // Only a result with error code 0 starts the download; any other code ends
                        // silently.
                        if (result.getError() == 0){
                            // 免费字体不会创建购买对话框
                            if (buyDialog != null) {
                                buyDialog.dismiss();
                            }
                            ResourceDownloader.getInstance().downloadFont(resource,downloadCallback);
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String error, int statusCode) {
                        if (TextUtils.equals("用户已购买",error)){
                            if (buyDialog != null) {
                                buyDialog.dismiss();
                            }
                            ResourceDownloader.getInstance().downloadFont(resource,downloadCallback);
                        }else {
                            ToastUtil.show(null, "失败：" + error);
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * On success, a list with fewer than two entries (the last font) closes the dialog. A longer
     * list drops the selected font and redraws, for example 3 entries become 2.
     */
    private final LoadCallback<Typeface>downloadCallback = new LoadCallback<Typeface>() {
        @Override
        public void onSuccess(Typeface file) {
            if (fontList.size() < 2){
                dismiss();
            }else {
                fontList.remove(resource);
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(String error, int errorCode) {
            // A failed download only redraws the rows and leaves the list unchanged.
            adapter.notifyDataSetChanged();
        }
    };
}
