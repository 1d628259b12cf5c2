/*
 * Shows which sign-in methods the logged-in account has (phone number, WeChat, QQ, Weibo,
 * Facebook) and lets the user bind or unbind them. The session user in ApiManager is the single
 * source of state: updateBindingViews redraws every row from its binding flags and mobile number.
 * Clicks either start a third-party login through ThirdLoginManager or an unbind through
 * ThirdPartyBinder. Their callbacks write the new flag back into the session user and redraw. The
 * fields bindingPlatform and unbindPlatform carry the chosen platform from the click to the
 * asynchronous callback. A bind that ends in onAccountConflict can lead to a ProjectCopyMission
 * whose progress drives the shared loading dialog.
 */
package com.obdedex.com.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obdedex.com.R;
import com.obdedex.com.account.project.ProjectCopyMission;
import com.obdedex.com.account.project.ThirdPartyBinder;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.BaseActivity2;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.login.ThirdLoginManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Acts as its own click listener and as the callback target of both the binder and the login
 * manager, so every asynchronous result comes back into methods of this activity.
 */
public class AdminAccountActivity extends BaseActivity2 implements View.OnClickListener, ThirdPartyBinder.Callback, ThirdLoginManager.LoginCallback {

    /**
     * ButterKnife.bind injects these views only after the layout is set in onCreate; until then
     * every view field is null, which is why onRestart checks one of them before refreshing.
     */
    @BindView(R.id.text_number)
    TextView textNumber;
    @BindView(R.id.text_weibo_des)
    TextView textWeiboDes;
    @BindView(R.id.text_weixin_des)
    TextView textWeixinDes;
    @BindView(R.id.text_QQ_des)
    TextView textQQDes;
    @BindView(R.id.text_facebook_des)
    TextView textFaceBookDes;
    @BindView(R.id.text_bind_iphone)
    TextView textBindIphone;
    @BindView(R.id.text_bind_weixin)
    TextView textBindWeixin;
    @BindView(R.id.text_bing_qq)
    TextView textBingQq;
    @BindView(R.id.layout_bind_weibo)
    RelativeLayout layoutBindWeibo;
    @BindView(R.id.text_bind_weibo)
    TextView textBindWeibo;
    @BindView(R.id.text_bind_facebook)
    TextView textBindFacebook;
    /**
     * The text_now_* views form the "current login" section, which shows the phone number or at
     * most one third-party platform, while the text_bind_* rows list every platform with a "绑定"
     * (bind) or "已绑定" (bound) label.
     */
    @BindView(R.id.layout_weixin)
    RelativeLayout mLayoutWeixin;
    @BindView(R.id.text_now_weixin_des)
    TextView mTextNowWeixinDes;
    @BindView(R.id.text_now_bind_weixin)
    TextView textNowBindWeixin;
    @BindView(R.id.layout_qq)
    RelativeLayout layoutQq;
    @BindView(R.id.text_now_bing_qq)
    TextView textNowBindQq;
    @BindView(R.id.layout_now_weibo)
    RelativeLayout layoutNowWeibo;
    @BindView(R.id.text_now_weibo_des)
    TextView textNowWeiboDes;
    @BindView(R.id.text_now_bind_weibo)
    TextView textNowBindWeibo;
    @BindView(R.id.layout_facebook)
    RelativeLayout layoutFacebook;
    @BindView(R.id.text_now_facebook_des)
    TextView textNowFacebookDes;
    @BindView(R.id.text_now_bind_facebook)
    TextView textNowBindFacebook;
    @BindView(R.id.layout_iphone)
    RelativeLayout mLayoutIphone;
    @BindView(R.id.text_now_number)
    TextView mTextNowNumber;
    @BindView(R.id.text_now_QQ_des)
    TextView textNowQQDes;
    @BindView(R.id.text_now_change_iphone)
    TextView mTextNowChangeIphone;
    @BindView(R.id.layout_bind_weixin)
    RelativeLayout layoutBindWeixin;
    @BindView(R.id.layout_bind_qq)
    RelativeLayout layoutBindQq;
    @BindView(R.id.layout_bind_facebook)
    RelativeLayout layoutBindFacebook;
    @BindView(R.id.layout_bing_number)
    RelativeLayout layoutBingNumber;
    /**
     * Shared spinner, shown before login, bind, unbind and copy work and dismissed by whichever
     * callback ends that work.
     */
    ProgressDialog loadingDialog;


    /**
     * Platform key ("wx", "qq", "sina" or "facebook") chosen by the last bind click. onSuccess and
     * onBindSuccess read it, and nothing clears it, so it keeps the last value.
     */
    String bindingPlatform;
    /**
     * Both request codes are handled alike in onActivityResult: a RESULT_OK reply redraws the
     * screen.
     */
    public static final int REQUEST_BIND_NEW_NUMBER = 101;
    public static final int REQUEST_CHANGE_NUMBER = 102;
    private ThirdLoginManager shareHelper;
    private String mobile;
    /**
     * Set when the user confirms an unbind dialog and read by onUnbindSuccess to choose which
     * session flag to clear.
     */
    private String unbindPlatform;
    ThirdPartyBinder presenter;
    /**
     * 0 means no platform is in the current section; 1 to 4 stand for wx, qq, sina and facebook.
     * It is only set when the account has no mobile number.
     */
    int boundType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter =new ThirdPartyBinder(this);
        shareHelper = ThirdLoginManager.newInstance(this);
        // Routes login results to onSuccess, onError2 and onCancel2 below.
        shareHelper.setListener(this);
        loadingDialog = new ProgressDialog(this);


        // The runnable inflates and binds the layout and then refreshes it. The layout must come
        // first because updateBindingViews touches bound views.
        LoginDialog loginDialog = LoginDialog.showLoginDialog(this, new Runnable() {
            @Override
            public void run() {
                setContentView(R.layout.activity_admin_account);
                ButterKnife.bind(AdminAccountActivity.this);
                showLoading();
            }
        });
        // When a dialog is returned, cancelling it closes the activity. When null is returned, the
        // layout is set up here straight away.
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
        } else {
            setContentView(R.layout.activity_admin_account);
            ButterKnife.bind(this);
            showLoading();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Skips the refresh if the views were never bound, for example while the login dialog is
        // still up, since updateBindingViews would dereference null fields.
        if (mLayoutIphone != null) {
            showLoading();
        }
    }

    private void showLoading() {

        updateBindingViews();

    }

    private void updateBindingViews() {
        // The user is read fresh on every refresh, so flags changed by the bind and unbind
        // callbacks show at once.
        UserModel user = ApiManager.getUserSession().getUser();
        mobile = user.getMobile();
        // Every optional row is reset first, so that a redraw after an unbind does not leave a
        // stale row visible.
        boundType=0;
        mLayoutWeixin.setVisibility(View.GONE);
        layoutQq.setVisibility(View.GONE);
        layoutNowWeibo.setVisibility(View.GONE);
        layoutFacebook.setVisibility(View.GONE);
        layoutBindWeixin.setVisibility(View.VISIBLE);
        layoutBindQq.setVisibility(View.VISIBLE);
        layoutBindWeibo.setVisibility(View.VISIBLE);
        layoutBindFacebook.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mobile)) {//bind iphone
            try {
                mLayoutIphone.setVisibility(View.VISIBLE);
                // Masks the middle digits: "13812345678" becomes "138****5678". A number shorter
                // than four characters makes substring throw, which the catch below handles.
                mTextNowNumber.setText(mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length()));
            } catch (Exception e) {
                e.printStackTrace();
                textNumber.setText("");
            }

        } else {
            mLayoutIphone.setVisibility(View.GONE);

            // Without a phone number, only the first bound platform in the order wx, qq, sina,
            // facebook appears in the current section. The test is != 0, while the rows below test
            // == 1.
            if (user.getWx_binding()!=0){
                mLayoutWeixin.setVisibility(View.VISIBLE);
                textNowBindWeixin.setText("已绑定");

                boundType=1;
            } else if (user.getQq_binding()!=0){
                layoutQq.setVisibility(View.VISIBLE);
                textNowBindQq.setText("已绑定");

                boundType=2;

            }else if (user.getSina_binding()!=0){
                layoutNowWeibo.setVisibility(View.VISIBLE);
                textNowBindWeibo.setText("已绑定");

                boundType=3;
            } else if (user.getFacebook_binding()!=0){
                boundType=4;
                layoutFacebook.setVisibility(View.VISIBLE);
                textNowBindFacebook.setText("已绑定");

            }

        }
        // The row for binding a phone number appears only when there is no mobile.
        if (TextUtils.isEmpty(mobile)) {
            layoutBingNumber.setVisibility(View.VISIBLE);
        } else {
            layoutBingNumber.setVisibility(View.GONE);
        }
        // Hides the bind row of the platform already shown in the current section, so that it is
        // not listed twice.
        if (boundType==1) {
            layoutBindWeixin.setVisibility(View.GONE);
        }else if (boundType==2){
            layoutBindQq.setVisibility(View.GONE);
        } else if (boundType==3){
            layoutBindWeibo.setVisibility(View.GONE);
        } else if (boundType==4){
            layoutBindFacebook.setVisibility(View.GONE);
        }
        // INVISIBLE keeps the description's space in the layout. The label text set here is the
        // state that onClick reads back to decide between binding and unbinding.
        if (user.getWx_binding()==1) {
            textWeixinDes.setVisibility(View.INVISIBLE);
            textBindWeixin.setText("已绑定");
        }else {
            textWeixinDes.setVisibility(View.VISIBLE);
            textBindWeixin.setText("绑定");
        }
        if (user.getQq_binding()==1) {
            textQQDes.setVisibility(View.INVISIBLE);
            textBingQq.setText("已绑定");
        }else {
            textQQDes.setVisibility(View.VISIBLE);
            textBingQq.setText("绑定");
        }
        if (user.getSina_binding()==1) {
            textWeiboDes.setVisibility(View.INVISIBLE);
            textBindWeibo.setText("已绑定");
        }else {
            textWeiboDes.setVisibility(View.VISIBLE);
            textBindWeibo.setText("绑定");
        }
        if (user.getFacebook_binding()==1) {
            textFaceBookDes.setVisibility(View.INVISIBLE);
            textBindFacebook.setText("已绑定");
        } else {
            textFaceBookDes.setVisibility(View.VISIBLE);
            textBindFacebook.setText("绑定");
        }
        // Listeners are set again on every refresh. Setting them again only replaces the same
        // listener.
        mTextNowChangeIphone.setOnClickListener(this);
        textNowBindWeixin.setOnClickListener(this);
        textNowBindQq.setOnClickListener(this);
        textNowBindWeibo.setOnClickListener(this);
        textNowBindFacebook.setOnClickListener(this);

        textBindIphone.setOnClickListener(this);
        textBindWeixin.setOnClickListener(this);
        textBingQq.setOnClickListener(this);
        textBindWeibo.setOnClickListener(this);
        textBindFacebook.setOnClickListener(this);

    }

    public void onBackButtonClicked(View view) {
        finish();
    }

    /**
     * Started without a request code, so no result comes back. The refresh on return comes from
     * onRestart.
     */
    public void changeIphoneClicked(View view) {
        startActivity(new Intent(this, CheckOldNumberActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_now_change_iphone:
                // Uses a request code so that onActivityResult can redraw once the number has
                // changed.
                startActivityForResult(new Intent(this, CheckOldNumberActivity.class), REQUEST_CHANGE_NUMBER);
                break;
            case R.id.text_now_bind_weixin:
                // A tap in the current section always means unbind, and canUnbind may refuse it
                // with a toast.
                if (canUnbind()){
                    showUnbindDialog("wx");
                }

                break;
            case R.id.text_now_bing_qq:
                if (canUnbind()){
                    showUnbindDialog("qq");
                }

                break;
            case R.id.text_now_bind_weibo:
                if (canUnbind()){
                    showUnbindDialog("sina");
                }

                break;

            case R.id.text_now_bind_facebook:
                if (canUnbind()){
                    showUnbindDialog("facebook");
                }

                break;
            case R.id.text_bind_iphone:
                startActivityForResult(new Intent(this, BindNewNumberActivity.class), REQUEST_BIND_NEW_NUMBER);
                break;
            case R.id.text_bind_weixin:
               // The spinner is shown before branching. The login path leaves it for the login and
               // bind callbacks to dismiss, while the already-bound path dismisses it at once.
               loadingDialog.show();
                if (textBindWeixin.getText().equals("绑定")) {
                    // bindingPlatform is assigned after the login starts, and onSuccess reads it
                    // later to know which platform to bind.
                    shareHelper.login(SHARE_MEDIA.WEIXIN);
                    bindingPlatform = "wx";
                    Log.i("test", "onClick: "+"text_bind_weixin");
                } else if (textBindWeixin.getText().equals("已绑定")) {
                    loadingDialog.dismiss();
                    bindingPlatform = "wx";
                    if (canUnbind()){
                        showUnbindDialog(bindingPlatform);
                    }

                }
                break;
            case R.id.text_bing_qq:
                loadingDialog.show();
                if (textBingQq.getText().equals("绑定")) {
                    shareHelper.login(SHARE_MEDIA.QQ);
                    bindingPlatform="qq";
                } else if (textBingQq.getText().equals("已绑定")) {
                    loadingDialog.dismiss();
                    bindingPlatform="qq";
                    if (canUnbind()){
                        showUnbindDialog(bindingPlatform);
                    }

                }
                break;
            case R.id.text_bind_weibo:
                loadingDialog.show();
                if (textBindWeibo.getText().equals("绑定")) {
                    shareHelper.login(SHARE_MEDIA.SINA);
                    bindingPlatform="sina";
                } else if (textBindWeibo.getText().equals("已绑定")) {
                    loadingDialog.dismiss();
                    bindingPlatform="sina";
                    if (canUnbind()){
                        showUnbindDialog(bindingPlatform);
                    }

                }
                break;
            case R.id.text_bind_facebook:
                loadingDialog.show();
                if (textBindFacebook.getText().equals("绑定")) {
                    shareHelper.login(SHARE_MEDIA.FACEBOOK);
                    bindingPlatform="facebook";
                } else if (textBindFacebook.getText().equals("已绑定")) {
                    loadingDialog.dismiss();
                    bindingPlatform="facebook";
                    if (canUnbind()){
                        showUnbindDialog(bindingPlatform);
                    }

                }
                break;
        }
    }

    private void showUnbindDialog(String bindingPlatform) {
        // A key outside the four cases shows no dialog.
        switch (bindingPlatform) {
            case "wx":
                new CustomDialog(this)
                        .setMessage(R.string.text_unbind_weixin)
                        .setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.text_comfirm_unbind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows the spinner, sends the unbind request and records the
                                // platform so that onUnbindSuccess clears the right flag.
                                loadingDialog.show();
                                presenter.unbindThirdParty("wx");
                                unbindPlatform = "wx";
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case "qq":
                new CustomDialog(this)
                        .setMessage(R.string.text_unbind_qq)
                        .setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.text_comfirm_unbind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog.show();
                                presenter.unbindThirdParty("qq");
                                unbindPlatform = "qq";
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case "sina":
                new CustomDialog(this)
                        .setMessage(R.string.text_unbind_sina)
                        .setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.text_comfirm_unbind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog.show();
                                presenter.unbindThirdParty("sina");
                                unbindPlatform = "sina";
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            case"facebook":
                new CustomDialog(this)
                        .setMessage(R.string.text_unbind_facebook)
                        .setNeutralButton(getString(R.string.text_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getString(R.string.text_comfirm_unbind), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadingDialog.show();
                                unbindPlatform = "facebook";
                                presenter.unbindThirdParty("facebook");
                                dialog.dismiss();
                            }
                        })
                        .show();
        }


    }

    @Override
    public void onSuccess(ThirdInfo info) {
        Log.i("test", "onGetThirdSuccess: info");
        presenter.bindThirdParty(bindingPlatform, info.id, ApiManager.getUserSession().getUid(),info.unionId, 0);
    }

    @Override
    public void onError2(String msg) {
        // Only stops the spinner; the user gets no message on a login error or cancel.
        loadingDialog.dismiss();
        Log.i("test", "onGetThirdInfoError: info");
    }

    @Override
    public void onCancel2() {
        loadingDialog.dismiss();
        Log.i("test", "onGetThirdInfoCancel: info");
    }

    @Override
    public void onBindSuccess() {
        Log.i("test", "bindSuccess: ");
        if (bindingPlatform!=null) {
            if (bindingPlatform.equals("wx")) {
                ApiManager.getUserSession().getUser().setWx_binding(1);
                showLoading();
            }
            if (bindingPlatform.equals("qq")) {
                ApiManager.getUserSession().getUser().setQq_binding(1);
                showLoading();
            }
            if (bindingPlatform.equals("sina")) {
                ApiManager.getUserSession().getUser().setSina_binding(1);
                showLoading();
            }
            if (bindingPlatform.equals("facebook")) {
                ApiManager.getUserSession().getUser().setFacebook_binding(1);
                showLoading();
            }
        }
        new CustomDialog(this)
                .setTitleText(getString(R.string.text_bing_success))
                .setMessage(R.string.text_bing_success_des)
                .setNeutralButton(getString(R.string.text_ok_tip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
        // The spinner is dismissed after the redraw and the success dialog on every bind success,
        // whether or not bindingPlatform matched.
        loadingDialog.dismiss();
    }

    @Override
    public void onAccountConflict(final String sourceType, final String sourceId, final String unionId) {

        loadingDialog.dismiss();
        new CustomDialog(this)
                .setTitleText(getString(R.string.text_bing_fail))
                .setMessage(R.string.text_bing_fail_des)
                .setNeutralButton(R.string.text_copy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showCopyConfirm(sourceType, sourceId,unionId);
                    }
                })
                .setPositiveButton(R.string.text_cancel, null).show();

    }

    /**
     * A second confirmation; only its neutral button starts the copy, and cancel does nothing.
     */
    private void showCopyConfirm(final String sourceType, final String sourceId,final String unionId) {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(R.string.text_noti);
        dialog.setMessage(R.string.msg_event_copy_start)
                .setNeutralButton(R.string.text_copy_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCopyTask(sourceType, sourceId,unionId);
                    }
                })
                .setPositiveButton(R.string.text_cancel, null)
                .show();
    }

    /**
     * Its third argument receives the unionId passed on by showCopyConfirm.
     */
    public void startCopyTask(String sourceType, String sourceId,String uid) {
        // Creates a dialog if none exists, although onCreate always sets one.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        // An anonymous subclass that routes the mission's progress and completion hooks to the
        // shared loading dialog and to toasts.
        final ProjectCopyMission copyMission = new ProjectCopyMission(sourceType, sourceId,uid) {
            @Override
            protected void onPostExecute(Integer m) {
                onCopyDone(m);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                updateProgress(values);
            }

            protected void updateProgress(Integer... values) {
                int total = getTotal();
                if (total > 0) {
                    // The float cast keeps the percentage exact before truncation: 3 of 8 items
                    // gives 300 / 8 = 37.5, shown as 37.
                    int prog = (int) ((float) values[0] * 100 / total);
                    loadingDialog.setProgress(prog);
                    loadingDialog.setMessage(String.format(getString(R.string.text_event_coping_prog), prog));
                } else {
                    // A total of zero or less means the count is unknown, so the progress is set
                    // to -1 with a message that has no percentage.
                    loadingDialog.setProgress(-1);
                    loadingDialog.setMessage(getString(R.string.text_event_coping));
                }

            }

            @Override
            protected void onCopyDone(Integer m) {
                super.onCopyDone(m);
                loadingDialog.dismiss();
                // A full copy counts m equal to the total. Otherwise the toast states how many
                // items failed: a total of 10 with m of 7 shows "3" followed by the failure text.
                if (m == getTotal()) {
                    ToastUtil.showResource(null, R.string.text_copy_success);
                } else {
                    ToastUtil.showMessage(null, getTotal() -m+ getString(R.string.text_number_copy_fail));
                }
            }
        };
        // The mission starts before the dialog shows. Cancelling the dialog then cancels the
        // mission with cancel(true).
        copyMission.execute();
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                copyMission.cancel(true);
            }
        });
    }

    @Override
    public void showError(String msg) {
        ToastUtil.showMessage(null,msg);
        loadingDialog.dismiss();
    }

    @Override
    public void onUnbindSuccess() {
        ToastUtil.showMessage(null,"解绑成功");
        if (unbindPlatform.equals("wx")){
            ApiManager.getUserSession().getUser().setWx_binding(0);
        }else if (unbindPlatform.equals("qq")){
            ApiManager.getUserSession().getUser().setQq_binding(0);
        }else if (unbindPlatform.equals("sina")){
            ApiManager.getUserSession().getUser().setSina_binding(0);
        }else if (unbindPlatform.equals("facebook")){
            ApiManager.getUserSession().getUser().setFacebook_binding(0);
        }
        showLoading();
        loadingDialog.dismiss();
    }

    @Override
    public void onUnbindFailed() {
        // Shows an unbind failure toast and leaves the session flags unchanged.
        ToastUtil.showMessage(null,"解绑失败");
        loadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes fall through to one refresh, and only when the child activity reported
        // RESULT_OK.
        switch (requestCode) {
            case REQUEST_BIND_NEW_NUMBER:
            case REQUEST_CHANGE_NUMBER:
                if (resultCode == RESULT_OK) {
                    showLoading();
                }

                break;
        }
    }

    /**
     * Only the four third-party flags are summed, and the phone number is not counted. With only
     * wx = 1 the sum is 1 and the unbind is refused; with wx = 1 and qq = 1 the sum is 2 and it is
     * allowed.
     */
    public boolean canUnbind() {
        UserModel user = ApiManager.getUserSession().getUser();
        // at least one third-party binding has to remain after unbinding
        int i = user.getSina_binding() + user.getWx_binding() + user.getFacebook_binding() + user.getQq_binding();
        if (i < 2) {
            ToastUtil.showMessage(null, getString(R.string.text_last_one_save));
            return false;
        }
        return true;
    }
}
