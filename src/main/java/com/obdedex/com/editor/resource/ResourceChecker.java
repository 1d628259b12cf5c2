/*
 * Makes sure a resource is ready before an editor action runs. checkResource goes to
 * checkDownloadResource, which picks a path by type: brush textures are fetched, a sticker image
 * is measured on an IO thread, or a background image is loaded. Each path shows one shared
 * progress dialog and runs the action only on success. Cancelling the dialog aborts the pending
 * request or subscription through the listener installed when that load started. checkBuyResource
 * runs the action at once for bought or free resources and otherwise shows a price dialog. The
 * host activity must pass results to onActivityResult and call release when finished.
 */
package com.obdedex.com.editor.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obdedex.com.R;
import com.obdedex.com.account.RechargeActivity;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.api.service.CompleteAction;
import com.obdedex.com.api.service.pay.PayService;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ResourceChecker {
    /**
     * Request code matched in onActivityResult, so the host activity's own request codes must not
     * reuse this value.
     */
    public static final int REQUEST_RECHARGE = 600;
    private Activity mContext;
    /**
     * One dialog is reused for every load, and each load that starts installs its own cancel
     * listener, so cancelling aborts only the most recent load.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Pending resource and action kept across the recharge round trip; onActivityResult uses both
     * and then clears them.
     */
    private ResourceData mResourceData;
    private Runnable mRechargedAction;
    public ResourceChecker(Activity context){
        mContext = context;
        mProgressDialog = new ProgressDialog(context);
        // Taps outside the dialog do not cancel it, so a running load is abandoned only by an
        // explicit cancel.
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Only the download check runs on this path; ownership and price are not checked here.
     */
    public void checkResource(ResourceData data, Runnable action){
        checkDownloadResource(data, action);
    }
    public void checkBuyResource(final ResourceData data, final Runnable action){
        // A resource counts as free only when its price compares equal to 0; an owned resource
        // skips the prompt whatever its price.
        if(data.getBuyed() || data.getPrice()==0){
            action.run();
        }else{
            //提示购买
            ToastUtil.toast(mContext, String.format(mContext.getString(R.string.msg_res_price), ""+data.getPrice()));
            CustomAlertDialog mPayDialog = new CustomAlertDialog(mContext);
            String typeName = "";
            // Only stick and background get a label; any other type leaves typeName empty, so the
            // title is just the buy label. A null type makes the string switch throw a
            // NullPointerException.
            switch (data.getType()){
                case "stick":
                    typeName = mContext.getString(R.string.text_stick);
                    break;
                case "background":
                    typeName = mContext.getString(R.string.text_background);
                    break;
            }
            mPayDialog.setTitle(mContext.getString(R.string.text_label_buy) + typeName);
            String msgBuy = mContext.getString(R.string.text_msg_buy);
            mPayDialog.setMessage(String.format(msgBuy, typeName, "" + Math.round(data.getPrice())));
            mPayDialog.setPositiveButton(mContext.getString(R.string.text_pay_coin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same resource and action are handed to buyResource; no negative button
                    // is set, so closing the dialog runs nothing.
                    buyResource(data, action);

                }
            });
            mPayDialog.show();
            return;
        }
    }

    private void buyResource(ResourceData data, Runnable action) {
        PayService.getInstance();
        mProgressDialog.show();
    }

    private void showCoinNotEnough(final ResourceData data, final Runnable action) {
        mProgressDialog.show();
        final HttpClient.Task task = Api.getUserService().refreshInfo(new CompleteAction<String>() {
            @Override
            public HttpClient.Task onComplete(String result) {
                mProgressDialog.dismiss();
                UserModel user = Api.getUserService().getUser();
                CustomAlertDialog dialog = new CustomAlertDialog(mContext);
                dialog.setTitle(mContext.getString(R.string.text_coin_not_enough));
                String msg = mContext.getString(R.string.text_coin_not_enough_msg);
                dialog.setMessage(String.format(msg,user.getGoldCount(), ""+data.getPrice()));
                dialog.setPositiveButton(mContext.getString(R.string.text_get_coin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mResourceData = data;
                        mRechargedAction = action;
                        Intent intent = new Intent(mContext, RechargeActivity.class);
                        mContext.startActivityForResult(intent, REQUEST_RECHARGE);
                    }
                });
                dialog.show();
                return null;
            }
        });
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                task.cancel();
            }
        });
    }

    /**
     * 需要下载资源文件则下载，否则直接执行
     */
    private void checkDownloadResource(final ResourceData data, final Runnable action){
        // Only non-color brushes that have at least one source take this path. Color brushes and
        // brushes with a null or empty source match none of the later type checks and run the
        // action at once in the final else.
        if("brush".equals(data.getType()) && !"color".equals(data.getSubType()) && data.getSource()!=null && data.getSource().length>0){
            mProgressDialog.show();
             final HttpClient.Task task = PublicResource.loadBrushTextures(data, new ResourceCallback<Bitmap[]>() {
                 @Override
                 public void onComplete(Bitmap[] res) {
                     // Here the action runs before the dialog is dismissed, unlike the other
                     // branches, which dismiss first.
                     action.run();
                     mProgressDialog.dismiss();
                 }

                 @Override
                 public void onError(String msg, int code) {
                     mProgressDialog.dismiss();
                     ToastUtil.toast(mContext, msg);
                 }
             });
            // With a null task there is nothing to cancel, so the listener is replaced only when a
            // task exists.
            if(task != null)
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel();
                }
            });

        }else if("stick".equals(data.getType())){
            mProgressDialog.show();
            // loadImageSize runs on the IO scheduler, and a false result is mapped to null, which
            // onNext then treats as a failed download.
            final Subscription subscribe = Observable.just(data).map(new Func1<ResourceData, ResourceData>() {
                @Override
                public ResourceData call(ResourceData resourceData) {
                    boolean b = PublicResource.loadImageSize(resourceData);
                    return b ? resourceData : null;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResourceData>() {
                        @Override
                        public void onCompleted() {
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Exceptions thrown by loadImageSize arrive here on the main thread,
                            // after observeOn.
                            mProgressDialog.dismiss();
                            ToastUtil.toast(mContext, R.string.msg_fialed_download_image);
                        }

                        @Override
                        public void onNext(ResourceData resourceData) {
                            mProgressDialog.dismiss();
                            if(resourceData != null){
                                action.run();
                            }else {
                                ToastUtil.toast(mContext,R.string.msg_fialed_download_image);
                            }
                        }
                    });
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Unsubscribing stops the result from being delivered, so the action never
                    // runs after a cancel.
                    subscribe.unsubscribe();
                }
            });
        }else if("background".equals(data.getType())){
            mProgressDialog.show();
            final HttpClient.Task task = PublicResource.loadResImage(data, new ResourceCallback<Bitmap>() {
                @Override
                public void onComplete(Bitmap bitmap) {
                    mProgressDialog.dismiss();
                    // A null bitmap counts as failure and shows a generic message, while onError
                    // shows the message supplied by the loader.
                    if(bitmap!=null){
                        action.run();
                    }else {
                        ToastUtil.toast(mContext,R.string.msg_fialed_download_image);
                    }
                }

                @Override
                public void onError(String msg, int code) {
                    mProgressDialog.dismiss();
                    ToastUtil.toast(mContext, msg);
                }
            });
            if(task != null)
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel();
                }
            });
        }else{
            // Types with nothing to fetch run the action synchronously, with no dialog shown.
            action.run();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == REQUEST_RECHARGE) {
            // Only an OK result with both pending fields set continues. Any other result leaves
            // them in place until the next recharge sets them again.
            if (resultCode == Activity.RESULT_OK) {
                //购买资源
                if(mRechargedAction != null && mResourceData!=null) {
                    buyResource(mResourceData, mRechargedAction);
                    // Cleared after the call so a repeated result cannot act on the same resource
                    // twice.
                    mRechargedAction = null;
                    mResourceData = null;
                }
            }
        }
    }
    public void release(){
        if (mProgressDialog != null){
            // cancel is used rather than dismiss so the cancel listener fires and aborts any load
            // still running.
            mProgressDialog.cancel();
        }
    }
}
