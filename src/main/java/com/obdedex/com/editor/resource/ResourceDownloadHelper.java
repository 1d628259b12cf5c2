/*
 * Runs the buy-then-fetch flow a resource must pass before the editor can use it, all driven from
 * one Activity. loadResource chains purchase and downloadResource, so the caller's runnable runs
 * only after both succeed. An unpaid, priced resource goes through a confirm dialog, a coin charge
 * and, if coins fall short, a recharge screen. The host Activity must forward its results to
 * onActivityResult so the charge is retried. One shared progress dialog covers every network step,
 * and whichever step ran last owns its cancel listener, which cancelDownload triggers.
 */
package com.obdedex.com.editor.resource;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import com.obdedex.com.R;
import com.obdedex.com.account.RechargeActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.http.HttpService.RequestHandle;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.ResponseHandler;
import com.obdedex.com.api.service.pay.PaymentManager;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.resource.model.ResourceData;
import com.obdedex.com.util.ToastUtil;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 资源下载类，自行处理资源下载逻辑
 */
public class ResourceDownloadHelper {
    /**
     * Request code for the recharge screen; onActivityResult acts only on results carrying this
     * code with RESULT_OK.
     */
    public static final int REQUEST_RECHARGE = 600;
    /** The pay type of a purchase with coins, and the server's error when the coins fall short. */
    private static final String PAY_COIN = "coin";
    private static final int ERROR_COIN_NOT_ENOUGH = 8;

    private Activity activity;
    /**
     * Shared by the charge, refresh and download steps; each step replaces the dialog's cancel
     * listener, so cancelling stops only the latest request.
     */
    private ProgressDialog progressDialog;

    /**
     * Resource and follow-up action parked while the user is on the recharge screen; they hold one
     * pair at a time, and a newer prompt overwrites them.
     */
    private ResourceData pendingData;
    private Runnable pendingAction;
    public ResourceDownloadHelper(Activity activity) {
        this.activity = activity;
        progressDialog = new ProgressDialog(activity);
        // Touching outside does not cancel, so only the back key or cancelDownload can cancel the
        // running request.
        progressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The runnable runs once the resource is bought (when paid) and available, or at once for
     * types with nothing to fetch.
     */
    public void loadResource(final ResourceData data, final Runnable runnable) {
        purchase(data, () -> downloadResource(data, runnable));
    }

    /**
     * Runs action at once for a bought or free resource; otherwise it only shows a confirm dialog,
     * and action runs later from the charge callback or not at all.
     */
    public void purchase(final ResourceData data, final Runnable action) {
        if (data.getBuyed() || data.getPrice() == 0) {
            action.run();
            return;
        }

        // Shows the raw float price; for example a price of 5 reads "5.0" here, while the dialog
        // text below shows "5".
        String greetingWord = String.format(activity.getString(R.string.msg_res_price), data.getPrice() + "");
        ToastUtil.showToast(activity, greetingWord);

        final CustomDialog dialog = new CustomDialog(activity);
        String strType = "";
        // Only backgrounds and stickers get a type word; for any other type strType stays empty,
        // and the title is just the buy label.
        switch (data.getType()) {
            case ResourceData.TYPE_BG:
                strType = activity.getString(R.string.text_background);
                break;
            case ResourceData.TYPE_PASTER:
                strType = activity.getString(R.string.text_stick);
                break;
        }
        dialog.setTitleText(activity.getString(R.string.text_label_buy) + strType);
        // Math.round turns a float price of 4.6 into the int 5 before it is formatted.
        String msg = String.format(activity.getString(R.string.text_msg_buy), strType, Math.round(data.getPrice()) + "");
        dialog.setMessage(msg);
        dialog.setNeutralButton(activity.getString(R.string.text_pay_coin), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                chargeCoins(data, action);
            }
        });

        dialog.show();
    }

    private void chargeCoins(final ResourceData data, final Runnable action) {
        // The server charges the coins when it takes the order, so a coin order comes back paid.
        PaymentManager.getInstance().registerSource(PAY_COIN, (a, order, callback) -> callback.onSuccess(PAY_COIN, order.getData()));
        progressDialog.show();
        final RequestHandle requestHandle = PaymentManager.getInstance().purchaseResource(activity, data.getResId(),
                ApiManager.getUserSession().getUser().getId(), PAY_COIN, new PaymentManager.PayCallback<String>() {
            @Override
            public void onSuccess(String source, String msg) {
                progressDialog.dismiss();
                // Marking the object as bought lets a later purchase of the same object skip
                // straight to its action.
                data.setBuyed(true);
                action.run();
            }

            @Override
            public void onError(String source, String msg, int code) {
                progressDialog.dismiss();
                // Only this server code leads to the recharge path; any other failure just shows
                // the server's message.
                if (code == ERROR_COIN_NOT_ENOUGH) {
                    promptRecharge(data, action);
                } else {
                    ToastUtil.showToast(activity, msg);
                }
            }
        });

        // Set after the request starts, so cancelling the progress dialog cancels this purchase
        // request.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel();
            }
        });
    }

    private void promptRecharge(final ResourceData data, final Runnable action) {
        progressDialog.show();
        // Fetches the user info again so the dialog shows the current coin balance before offering
        // to recharge.
        final RequestHandle requestHandle = ApiManager.getUserSession().refreshUserInfo(new ResponseHandler<String>() {

            @Override
            public RequestHandle handle(String result) {

                progressDialog.dismiss();

                final UserModel user = ApiManager.getUserSession().getUser();

                CustomDialog dialog = new CustomDialog(activity);
                dialog.setTitleText(activity.getString(R.string.text_coin_not_enough));
                String msg = String.format(activity.getString(R.string.text_coin_not_enough_msg), user.getGoldCount(), data.getPrice() + "");
                dialog.setMessage(msg);
                dialog.setNeutralButton(activity.getString(R.string.text_get_coin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Parked before leaving, because the action and resource cannot travel
                        // through the Intent; onActivityResult picks them up again.
                        pendingData = data;
                        pendingAction = action;
                        Intent intent = new Intent(activity, RechargeActivity.class);
                        activity.startActivityForResult(intent, REQUEST_RECHARGE);
                    }
                });

                dialog.show();

                return null;
            }
        });

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel();
            }
        });

    }

    private void downloadResource(final ResourceData data, final Runnable action) {
        // Only non-colour brushes that list at least one source need textures; a colour brush, or
        // a brush with a null or empty source, falls through to the final branch and runs the
        // action at once.
        if (ResourceData.TYPE_BRUSH.equals(data.getType())
                && !ResourceData.STYLE_COLOR.equals(data.getSubType())
                && data.getSource() != null && data.getSource().length > 0) {

            progressDialog.show();

            // The cancel listener below is set only when a handle comes back.
            final RequestHandle requestHandle = PubResManager.loadBrushTextures(data, new LoadCallback<Bitmap[]>() {
                @Override
                public void onSuccess(Bitmap[] bitmaps) {
                    action.run();
                    ResourceDownloadHelper.this.progressDialog.dismiss();
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    progressDialog.dismiss();
                    ToastUtil.showToast(activity, errorMessage);
                }
            });

            if (requestHandle != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestHandle.cancel();
                    }
                });
            }

        } else if (ResourceData.TYPE_PASTER.equals(data.getType())) {
            progressDialog.show();
            // downloadStick runs on an io thread and the result returns on the main thread. The
            // map yields null when the download reports failure, and onNext treats null as
            // failure. A thrown exception ends in onError instead.
            final Subscription subscription = Observable.just(data)
                    .map(new Func1<ResourceData, ResourceData>() {
                        @Override
                        public ResourceData call(ResourceData resourceData) {
                            if (PubResManager.downloadStick(resourceData)) {
                                return resourceData;
                            } else {
                                return null;
                            }
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ResourceData>() {
                        @Override
                        public void onCompleted() {
                            ResourceDownloadHelper.this.progressDialog.dismiss();
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ResourceDownloadHelper.this.progressDialog.dismiss();
                            ToastUtil.showToast(activity, R.string.msg_fialed_download_image);
                        }

                        @Override
                        public void onNext(ResourceData resourceData) {
                            progressDialog.dismiss();
                            if (resourceData != null) {
                                action.run();
                            } else {
                                ToastUtil.showToast(activity, R.string.msg_fialed_download_image);
                            }
                        }
                    });

            // Unsubscribing stops the callbacks, so a cancelled sticker download neither runs the
            // action nor shows a toast.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    subscription.unsubscribe();
                }
            });
        } else if (ResourceData.TYPE_BG.equals(data.getType())) {
            progressDialog.show();
            final RequestHandle requestHandle = PubResManager.loadBitmap(data, new LoadCallback<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {

                    progressDialog.dismiss();
                    // A successful load that delivers a null bitmap is still a failure, so it
                    // shows a toast instead of running the action.
                    if (bitmap != null) {
                        action.run();
                    } else {
                        ToastUtil.showToast(activity, R.string.msg_fialed_download_image);
                    }
                }

                @Override
                public void onError(String errorMessage, int statusCode) {
                    progressDialog.dismiss();
                    ToastUtil.showToast(activity, errorMessage);
                }
            });

            if (requestHandle != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        requestHandle.cancel();
                    }
                });
            }
        } else {
            // Fonts, shapes, cards, frames, colour brushes and any unknown type need nothing
            // fetched here.
            action.run();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or a recharge that was not RESULT_OK, leave the parked
        // pair in place.
        if (requestCode == REQUEST_RECHARGE && resultCode == Activity.RESULT_OK) {
            if (pendingAction != null && pendingData != null) {
                // Retries the coin charge for the parked resource; the pair is cleared afterwards,
                // so a repeated result does not charge twice.
                chargeCoins(pendingData, pendingAction);
                pendingAction = null;
                pendingData = null;
            }
        }
    }

    public void cancelDownload() {
        if (progressDialog != null) {
            // Cancelling rather than dismissing fires the cancel listener the latest step
            // installed, which stops its request or subscription.
            progressDialog.cancel();
        }
    }
}
