/*
 * Builds the list of sign-in methods for the session's current user, which is a phone number plus
 * four third-party platforms, and drives binding and unbinding them. The constructor registers
 * refreshTask with the user session, which rebuilds the list and redraws the view when run.
 * release() removes that listener and drops the view, context and callback. Binding first
 * authorizes with the platform through the login manager, then hands the returned ids to
 * ThirdPartyBinder. The binder's callback uses currentRegType, set on each click, to flip the
 * matching binding flag, reload, redraw and forward to the caller's callback.
 */
package com.obdedex.com.account.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.account.project.ThirdPartyBinder;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.Logger;
import com.obdedex.com.util.login.ThirdLoginManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerPresenter {
    private static final  String TAG="AccountManagerPresentor";
    /**
     * Platform key ("wx", "qq", "sina" or "facebook") of the last clicked item, or null for the
     * phone item; the binder callback reads it to pick which binding flag to change, so it must be
     * set before a bind or unbind starts.
     */
    private String currentRegType;
    private Context context;
    private AccountView view;
    private List<AccountItem> accounts;
    /**
     * Assigned in the same loadAccounts call as accounts, so once updateView's non-null check on
     * accounts passes, findCurrentAccount can dereference this.
     */
    private AccountItem phoneAccount;
    private ThirdPartyBinder thirdPartyBinder;
    /**
     * Caller's callback; release() sets it to null, which is why every forward below checks it
     * first.
     */
    private ThirdPartyBinder.Callback callback;
    private ProgressDialog loadingDialog;
    private ThirdLoginManager thirdPartyLoginManager;
    /**
     * Receives the platform authorization result started in onAccountClicked; only a success goes
     * on to a server bind, while errors and cancels are just reported.
     */
    private final ThirdLoginManager.LoginCallback thirdPartyListener = new ThirdLoginManager.LoginCallback() {

        @Override
        public void onSuccess(ThirdInfo info) {
            thirdPartyBinder.bindThirdParty(info.type, info.id,
                    ApiManager.getUserSession().getUid(), info.unionId, 0);
        }

        @Override
        public void onError2(String message) {
            if (callback != null) {
                callback.showError(message);
            }
        }

        @Override
        public void onCancel2() {
            if (callback != null) {
                // A user cancel is reported through the same error path, using the canceled text.
                callback.showError(context.getString(R.string.text_canceled));
            }
        }
    };
    /**
     * Run by the user session after registration; reloading before redrawing makes the view
     * reflect the session's latest user model.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loadAccounts();
            updateView();
        }
    };

    public AccountManagerPresenter(Context context, AccountView view, ThirdPartyBinder.Callback mBindCallback,ProgressDialog dialog) {
        this.context = context;
        this.view = view;
        this.callback = mBindCallback;
        this.loadingDialog = dialog;
        // Stays registered until release() removes it, so release() must be called when the screen
        // goes away.
        ApiManager.getUserSession().addListener(refreshTask);
        thirdPartyLoginManager = ThirdLoginManager.newInstance(context);
        // Wraps the caller's callback so local state is updated before the caller hears about the
        // result.
        thirdPartyBinder = new ThirdPartyBinder(new ThirdPartyBinder.Callback(){

            @Override public void onBindSuccess() {
                // Each branch matches at most one key; a null key (phone) or an unknown key
                // changes no flag but still forwards success.
                String type=currentRegType;
                if(type!=null){
                    if(type.equals("wx")){
                        ApiManager.getUserSession().getCurrentUser().setWx_binding(1);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("qq")){
                        ApiManager.getUserSession().getCurrentUser().setQq_binding(1);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("sina")){
                        ApiManager.getUserSession().getCurrentUser().setSina_binding(1);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("facebook")){
                        ApiManager.getUserSession().getCurrentUser().setFacebook_binding(1);
                        loadAccounts();
                        updateView();
                    }
                }
                // Forwarded only after the flag change and redraw, so the caller sees the updated
                // list.
                if(callback == null) {return;}
                 callback.onBindSuccess();
            }

            @Override public void onAccountConflict(String thirdName, String packageName, String accountName) {
                if(callback == null) {return;}
                callback.onAccountConflict(thirdName,packageName,accountName);
            }

            @Override public void showError(String message) {
                if(callback == null) {return;}
                callback.showError(message);
            }

            @Override public void onUnbindSuccess() {
                // Mirrors onBindSuccess, but clears the flag to 0 for the platform just unbound.
                String type=currentRegType;
                if(type!=null){
                    if(type.equals("wx")){
                        ApiManager.getUserSession().getCurrentUser().setWx_binding(0);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("qq")){
                        ApiManager.getUserSession().getCurrentUser().setQq_binding(0);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("sina")){
                        ApiManager.getUserSession().getCurrentUser().setSina_binding(0);
                        loadAccounts();
                        updateView();
                    }
                    if(type.equals("facebook")){
                        ApiManager.getUserSession().getCurrentUser().setFacebook_binding(0);
                        loadAccounts();
                        updateView();
                    }
                }
                if(callback == null) {return;}
                callback.onUnbindSuccess();
            }

            @Override public void onUnbindFailed() {
                if(callback == null) {return;}
                callback.onUnbindFailed();
            }
        });
        // Loads the list but does not draw it; the view shows nothing until updateView or
        // refreshTask runs. If there is no current user yet, accounts stays null.
        loadAccounts();
    }

    /**
     * Shows loading, asks the session to refresh the user, and redraws from the list already
     * loaded.
     */
    public void logout() {
        view.showLoading();
        ApiManager.getUserSession().refreshUser();
        updateView();
    }

    /**
     * Splits the list into the account used to sign in and the rest; for example, with a bound
     * phone the phone item is current and the four platform items are passed as others.
     */
    public void updateView() {
        if(view == null || accounts == null) {return;}
        AccountItem current = findCurrentAccount();
        // Copied so that removing the current item does not shrink the presenter's own list.
        List<AccountItem> others = new ArrayList<>(accounts);
        if(current != null) {
            others.remove(current);
        }
        view.showAccounts(current, others);
    }

    public void onAccountClicked(final AccountItem item) {
        // A null shareMedia marks the phone item, which is handled entirely by the view.
        if(item.shareMedia == null) {      //- 绑定手机
            currentRegType=null;
            if(item.bound == 1) {
                view.showUnbindPhone();
            } else {
                view.showBindPhone();
            }
        } else {                           //- 绑定第三方
            currentRegType=item.regType;
            if(item.bound == 1) {          //- 已绑定，解绑
                // Counts every bound method, including the clicked one. For example, with phone
                // unbound and only one platform bound, size is 1, so unbinding is refused and the
                // last way to sign in is kept. loadingDialog must be non-null here.
                int size = 0;
                for (AccountItem each : accounts) {
                    size += each.bound;
                }
                if(size < 2) {
                    ToastUtil.showToast(null, R.string.text_last_one_save);
                    loadingDialog.dismiss();
                    return;
                }
                 // The unbind request is sent only if the user confirms in the view.
                 view.confirmUnbind(item, new Runnable() {
                    @Override
                    public void run() {
                        thirdPartyBinder.unbindThirdParty(item.regType);
                    }
                });
            } else {                       //- 未绑定，先授权登录，再绑定
                // The result arrives later in thirdPartyListener, which performs the actual bind.
                thirdPartyLoginManager.setListener(thirdPartyListener);
                thirdPartyLoginManager.login(item.shareMedia);
            }
        }
    }

    /**
     * Rebuilds the list from scratch in a fixed order: phone first, then the four platforms. With
     * no user or after release() (null context), it leaves the old list untouched.
     */
    private void loadAccounts() {
        UserModel currentUser = ApiManager.getUserSession().getCurrentUser();
        if(currentUser == null || context == null) {return;}
        accounts = new ArrayList<>();
        String phone = currentUser.getMobile();
        // Masks the middle digits. For example, "12345678901" becomes "123****8901". Numbers of 8
        // or fewer characters are shown as they are.
        if (!TextUtils.isEmpty(phone) && phone.length() > 8) {
            phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
        }

        // The phone counts as bound (1) exactly when the user model has a non-empty mobile number.
        phoneAccount = new AccountItem(  //- 手机号码
                context.getString(R.string.text_iphone_number),
                TextUtils.isEmpty(phone) ? "" : phone,
                R.drawable.ic_phone,
                TextUtils.isEmpty(phone) ? 0 : 1,
                null);

        accounts.add(phoneAccount);
        // Each platform's bound value comes straight from the user model's flag, which the binder
        // callback updates after a bind or unbind.
        AccountItem item =new AccountItem(  //- 微信
                context.getString(R.string.text_weixin_bind),
                null,
                R.drawable.ic_account_admin_weixinx,
                currentUser.getWx_binding(),
                SHARE_MEDIA.WEIXIN
                );
        item.regType="wx";
        accounts.add(item);


        item = new AccountItem(                   //- QQ
                context.getString(R.string.text_qq_bind),
                null,
                R.drawable.ic_admin_qq,
                currentUser.getQq_binding(),
                SHARE_MEDIA.QQ);
        item.regType="qq";
        accounts.add(item);

        item = new AccountItem(                   //- 新浪
                context.getString(R.string.text_weibo_bind),
                null,
                R.drawable.ic_admin_sina,
                currentUser.getSina_binding(),
                SHARE_MEDIA.SINA);
        item.regType="sina";
        accounts.add(item);

        item = new AccountItem(                   //- fb
                context.getString(R.string.text_facebook_bind),
                null,
                R.drawable.ic_admin_fb,
                currentUser.getFacebook_binding(),
                SHARE_MEDIA.FACEBOOK);
        item.regType="facebook";
        accounts.add(item);
    }

    /**
     * Picks the current account in priority order: a bound phone, then the item whose regType
     * equals the user's registration type, then the first bound item, and otherwise null.
     */
    private AccountItem findCurrentAccount() {
        if(phoneAccount.bound == 1) {return phoneAccount;}
        UserModel currentUser = ApiManager.getUserSession().getCurrentUser();
        if(currentUser == null) {return null;}
        for (AccountItem account : accounts) {
            if(TextUtils.equals(account.regType, currentUser.getRegType())) {
                return account;
            }
        }

        Logger.d(TAG,"findCurrentAccount:不应该到这里");
        for (AccountItem account : accounts) {
            if(account.bound == 1) {
                return account;
            }
        }
        Logger.d(TAG,"");
        return null;
    }

    /**
     * After this, loadAccounts and updateView return early because context and view are null, and
     * binder results are no longer forwarded.
     */
    public void release() {
        ApiManager.getUserSession().removeListener(refreshTask);
        callback = null;
        context = null;
        view = null;
    }

    /**
     * One row in the account list. A bound value of 1 means bound and 0 unbound; shareMedia and
     * regType are null only for the phone item.
     */
    public static class AccountItem {
        public String title;
        public String subtitle;
        public int iconRes;
        public int bound;
        public int type;
        public SHARE_MEDIA shareMedia;
        public String regType;

        public AccountItem() {}

        public AccountItem(String title, String subtitle, int iconRes, int bound, SHARE_MEDIA shareMedia) {
            this.title = title;
            this.subtitle = subtitle;
            this.iconRes = iconRes;
            this.bound = bound;
            this.shareMedia = shareMedia;
        }
    }

    /**
     * Screen side of the presenter; confirmUnbind must run confirmTask only when the user accepts.
     */
    public interface AccountView {
        void showLoading();
        void showAccounts(AccountItem currentAccount, List<AccountItem> otherAccount);
        void showBindPhone();
        void showUnbindPhone();
        void confirmUnbind(AccountItem account, Runnable confirmTask);
    }
}
