/*
 * Loads store home categories for one template type and hands them to a HomeCallback. The
 * constructor registers for network changes, creates the category request, starts the first load
 * and calls onTemplateCenter when the tab is "template-center". Each successful load rebuilds the
 * list with a fixed print category first. cancel must be called to stop the request and unregister
 * the network receiver.
 */
package com.obdedex.com.store.home;

import android.content.Context;

import com.obdedex.com.R;
import com.obdedex.com.api.loader.PagedListLoader;
import com.obdedex.com.common.NetworkReceiver;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.store.loader.StoreCategoryRequest;
import com.obdedex.com.store.model.StoreHomeTypeModel;
import com.obdedex.com.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设计中心首页 分类列表加载
 */
public class StoreHomeAdapter implements PagedListLoader.PageCallback<StoreHomeTypeModel>, NetworkReceiver.NetworkListener{
    private Context context;
    private NetworkReceiver networkObserver;

    private List<StoreHomeTypeModel> types = new ArrayList<>();
    private List<BaseFragment> subTypes = new ArrayList<>();
    private HomeCallback callback;
    private StoreCategoryRequest request;
    private String templateType;
    private int index;
	private String tab;

    public interface HomeCallback{
        void onDataLoaded(List<StoreHomeTypeModel> parent, List<BaseFragment> child);

        void onTemplateCenter();
    }

    public StoreHomeAdapter(Context context, HomeCallback callback, String templateType, String tab, int index) {
        this.context = context;
        this.callback = callback;
        this.templateType = templateType;
		this.tab = tab;
		this.index = index;
        networkObserver = NetworkReceiver.register(context, this);
        // The first request argument is always "template"; the caller's templateType picks the
        // category set.
        request = new StoreCategoryRequest("template", this.templateType);
        loadTypes();
		// Runs after the load starts, so the callback can be told about the template center before
		// any data arrives.
		checkTemplateCenter();
    }

	private void checkTemplateCenter() {
		// tab must be non-null, since equals is called on it.
		if(tab.equals("template-center")) {
			callback.onTemplateCenter();
		}
	}

    @Override
    public void onConnectivityChanged(boolean mobileConnected, boolean wifiConnected) {
        // Any regained connection triggers a reload, even when data is already loaded.
        if (mobileConnected || wifiConnected){
            // 网络恢复后重新加载分类
            loadTypes();
        }
    }

    @Override
    public void onRefresh2(List<StoreHomeTypeModel> list) {
        // A null list shows a failure toast and keeps the previous types.
        if( list == null ){
            ToastUtil.showToast(context, R.string.msg_loading_failed);
            return;
        }
        if(null == context) {
            return;
        }
        // Clearing first means each load replaces the earlier entries instead of adding
        // duplicates.
        types.clear();
        //列表第一位增加 打印 分类
        StoreHomeTypeModel graduationType = new StoreHomeTypeModel();
        graduationType.setType("print");
        graduationType.setCateName("打印");
        types.add(graduationType);
        types.addAll(list);

        //通知数据已加载
        if(null != callback){
            // Only the category list is delivered; the child list is passed as null.
            callback.onDataLoaded(types, null);
        }
    }

    @Override
    public void onRefreshError(String message, int code) {
        ToastUtil.show(context, message);
    }

    private void loadTypes() {
        if( request == null){
            return;
        }
        // Cancelling first makes a reload triggered by a network change replace any request still
        // running instead of running alongside it.
        request.cancel();
        request.refresh(this);
    }

    public void cancel() {
        if( request != null){
            request.cancel();
        }
        if( networkObserver != null ){
            // Pairs with the register call in the constructor.
            networkObserver.unregister(context);
        }
    }

}
