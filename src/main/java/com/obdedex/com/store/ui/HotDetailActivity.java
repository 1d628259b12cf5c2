/*
 * Fetches one template by its res id and then shows it in a fragment. The id comes from a res_id
 * query parameter on the launch URI, falling back to the REDID extra. A progress dialog shows
 * while TemplateDetailRequest runs, and cancelling it cancels the request and closes the screen.
 * onSuccess closes the screen for a deleted template, or for a sold-out one the user hasn't
 * bought. Otherwise showLoading builds the layout and adds an ArtistWorkFragment when launched
 * from a notice, or a StoreTemplateDetailFragment otherwise.
 */
package com.obdedex.com.store.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.obdedex.com.R;
import com.obdedex.com.artist.model.ArtistHomeModel;
import com.obdedex.com.artist.ui.detail.ArtistWorkFragment;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.store.loader.TemplateDetailRequest;
import com.obdedex.com.store.model.StoreDetailModel;
import com.obdedex.com.util.ToastUtil;

public class HotDetailActivity extends BaseActivity2 implements TemplateDetailRequest.TemplateDetailCallback{

    private StoreTemplateDetailFragment fragment;
    public static final String EXTRA_RES_ID = "REDID";
    public static final String EXTRA_FROM_NOTICE = "is_from_notice";
    private String resId;
    private boolean fromNotice;
    private TemplateDetailRequest loader;
    private ProgressDialog progressDialog;
    private StoreDetailModel detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = this.getIntent().getData();
        if(data != null){
            resId = data.getQueryParameter("res_id");
        }
        if(TextUtils.isEmpty(resId)){
            resId = this.getIntent().getStringExtra(EXTRA_RES_ID);
        }
        fromNotice = this.getIntent().getBooleanExtra(EXTRA_FROM_NOTICE,false);
        loader = new TemplateDetailRequest(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        loader.load(resId);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loader.cancel();
                finish();
            }
        });
    }

    private void showLoading() {

        // The layout is set only once a usable detail has arrived, so until then the progress
        // dialog is all that shows.
        setContentView(R.layout.activity_hot_detail);
        if(fromNotice){
            ArtistHomeModel model = new ArtistHomeModel();
            //传入过来的是storeDetailModel 把她设置到ArtistWorkFragment中
            int status = detail.getStatus();
            // Only statuses 2 and 1 set the model type; any other status leaves it at
            // ArtistHomeModel's default.
            if(status == 2){
                model.setType(2);
            }else if(status == 1){
                model.setType(1);
            }
            fragment = ArtistWorkFragment.newInstance(detail, model, null);
        }else{
            fragment = StoreTemplateDetailFragment.newInstance(detail, 1, null);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.hot_detail_fragment, fragment);
        transaction.commit();
    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    public static void start(Context context,String resId){
        Intent intent = new Intent(context,HotDetailActivity.class);
        intent.putExtra(EXTRA_RES_ID,resId);
        // Starting an activity from a context that isn't an Activity, such as the application,
        // needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromNotice(Context context,String resId){
        Intent intent = new Intent(context,HotDetailActivity.class);
        intent.putExtra(EXTRA_RES_ID,resId);
        intent.putExtra(EXTRA_FROM_NOTICE,true);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onSuccess(StoreDetailModel model) {
        progressDialog.dismiss();
        if (null != model) {
            this.detail = model;
            int status = model.getStatus();
            // Status -1 or a missing res id means deleted. Status -2 or -3 means sold out, which
            // only blocks users who haven't bought it, so status -2 with isBuyed true still opens.
            if(status == -1 || TextUtils.isEmpty(model.getResId())){
                ToastUtil.showToast(null, R.string.text_template_delete);
                finish();
                return;
            }
            if((status == -2 || status == -3)&& !model.isBuyed()){
                ToastUtil.showToast(null,R.string.text_template_sold_out);
                finish();
                return;
            }
            showLoading();
        }else{
            finish();
        }
    }

    @Override
    public void onError(String errorMessage, int errorCode) {
        progressDialog.dismiss();
        finish();
    }
}
