/*
 * Builds the list of sign-in methods for the current user (the phone number plus WeChat, QQ, Weibo
 * and Facebook) from the cached user model, and hands it to the view as one current item plus the
 * rest. binding() routes a tap: a phone item opens the bind or change screen, a bound third-party
 * item asks to unbind, and an unbound one starts a platform login whose result goes to the bind
 * request. thirdType records the platform of the last third-party tap, so the success callbacks
 * know which flag of the cached user to flip before rebuilding the list. Results are forwarded to
 * the caller's callbacks, and destroy() unregisters the refresh action added in the constructor.
 */
package com.obdedex.com.account.presentor;

import android.content.Context;
import android.text.TextUtils;

import com.obdedex.com.R;
import com.obdedex.com.account.misson.AdminAccountMssion;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.log.Lg;
import com.obdedex.com.util.threadPlatform.ThirdFlatformLogin;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

public class AccountManagerPresentor {
    private static final String TAG = "AccountManagerPresentor";
    private Context mContext;
    private AccountManagerView mView;
    private AdminAccountMssion mMssion;
    private ThirdFlatformLogin mThirdFlatformLogin;
    /**
     * Tag of the last tapped third-party item ("wx", "qq", "sina" or "facebook"), or null after a
     * phone tap; as a single field it tracks only one pending bind or unbind at a time.
     */
    private String thirdType;

    public interface AccountManagerView {
        void showBindPhone();

        void showChangePhone();

        void setAccountItems(AccountItem current, List<AccountItem> allAccount);

        void showProgress();

        void showUnBindDialog(AccountItem item,Runnable runnable);
    }

    /**
     * Caller's callbacks; destroy() sets this to null, which is why every forward checks it first.
     */
    private AdminAccountMssion.Callbacks mCallbacks;
    private ProgressDialog mProgressDialog;

    public AccountManagerPresentor(Context context, AccountManagerView managerView, AdminAccountMssion.Callbacks callbacks, ProgressDialog progressDialog) {
        this.mContext = context;
        this.mView = managerView;
        this.mCallbacks = callbacks;
        mProgressDialog=progressDialog;

        // Each time the user service refreshes the user info, this action rebuilds the list and
        // the view; destroy() must remove it again.
        Api.getUserService().addUserInfoRefreshAction(mUserInfoRefreshAction);
        mThirdFlatformLogin = ThirdFlatformLogin.newInstance(context);
        //绑定,解绑网络请求
        mMssion = new AdminAccountMssion(new AdminAccountMssion.Callbacks() {
            @Override
            public void bindSuccess() {
                // The matching binding flag of the cached user model is set to 1 and the list is
                // rebuilt from that model, so the view shows the new state without waiting for a
                // refresh; a phone operation (thirdType null) changes nothing here.
                if (thirdType != null) {
                    if (thirdType.equals("wx")) {
                        Api.getUserService().getUser().setWx_binding(1);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("qq")) {
                        Api.getUserService().getUser().setQq_binding(1);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("sina")) {
                        Api.getUserService().getUser().setSina_binding(1);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("facebook")) {
                        Api.getUserService().getUser().setFacebook_binding(1);
                        initAccountList();
                        setupView();
                    }

                }

                if (mCallbacks != null)
                    mCallbacks.bindSuccess();
            }

            @Override
            public void hasBind(String flat,String id,String uid) {
                if (mCallbacks != null)
                    mCallbacks.hasBind(flat,id,uid);
            }

            @Override
            public void bindFail(String msg) {
                if (mCallbacks != null)
                    mCallbacks.bindFail(msg);
            }

            @Override
            public void unBindThirdSuccess() {
                // Mirror of bindSuccess: the matching flag is set to 0 and the list and view are
                // rebuilt.
                if (thirdType != null) {
                    if (thirdType.equals("wx")) {
                        Api.getUserService().getUser().setWx_binding(0);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("qq")) {
                        Api.getUserService().getUser().setQq_binding(0);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("sina")) {
                        Api.getUserService().getUser().setSina_binding(0);
                        initAccountList();
                        setupView();
                    }
                    if (thirdType.equals("facebook")) {
                        Api.getUserService().getUser().setFacebook_binding(0);
                        initAccountList();
                        setupView();
                    }

                }

                if (mCallbacks != null)
                    mCallbacks.unBindThirdSuccess();
            }

            @Override
            public void unBindThirdFail() {
                if (mCallbacks != null)
                    mCallbacks.unBindThirdFail();
            }
        });


        // Only the list is built here; nothing reaches the view until setupView() or refresh()
        // runs.
        initAccountList();
    }

    private AccountItem mPhone;
    private List<AccountItem> mAllAccounts;

    public void refresh() {
        mView.showProgress();
        //拉个最新的用户信息,让下面的这个观察者自动触发
        Api.getUserService().refreshInfo();
        //显示本地用户信息
        setupView();
    }

    /**
     * The current account is removed from a copy of the list, so mAllAccounts keeps every item; a
     * null list yields an empty one. remove() matches by identity, because AccountItem does not
     * override equals and findCurrentAccount() returns an element of the same list.
     */
    public void setupView() {

        if (mView != null) {
            AccountItem current = findCurrentAccount();
            List<AccountItem> otherAccounts = mAllAccounts == null ? new ArrayList<AccountItem>() : new ArrayList<>(mAllAccounts);
            if (current != null)
                otherAccounts.remove(current);
            mView.setAccountItems(current, otherAccounts);
        }
    }


    public void binding(final AccountItem item) {

        // A null thirdPlatform marks the phone item, which is the only item built without a
        // platform.
        if (item.thirdPlatform == null) {
            //是手机的话

            thirdType = null;


            if (item.binding == 1) {
                //change 如果是己绑定
                mView.showChangePhone();
            } else {
                //没有绑定,那就绑定呗
                mView.showBindPhone();
            }
        } else {
            //是第三方的话
            thirdType = item.tag;
            if (item.binding == 1) {
                //如果是已绑定,查询一下总共绑定了多少第三方

                int count =0;
                // Sums the binding of every item, the phone included. Phone and WeChat bound gives
                // 2, so unbinding is offered; WeChat alone gives 1, so a toast is shown. This
                // needs mAllAccounts to have been built.
                for (AccountItem a : mAllAccounts) {
                    count += a.binding;
                }

                //如果第三方只有一个的时候，提示不能解绑
                if (count < 2) {
                    ToastUtil.toast(null,R.string.text_last_one_save);
                    // No request is made on this path, so the shared progress dialog is dismissed
                    // here.
                    mProgressDialog.dismiss();
                } else {
                    //文字等展示
                    mView.showUnBindDialog(item,new Runnable() {
                        @Override
                        public void run() {
                            //主要是这里：解绑某一个,
                            mMssion.unbindThird(item.tag);
                        }
                    });
                }

            } else {
                //若没有绑定的,那就弹框
                mThirdFlatformLogin.setOnGetThirdInfoListener(mOnBindingGetThirdInfoListener);
                // The listener is set before login starts, so the platform result reaches the bind
                // listener below.
                mThirdFlatformLogin.doLogin(item.thirdPlatform);
            }
        }
    }


    /**
     * Handles the platform login started by binding(). Success sends the platform type, id and
     * unionId together with the current uid to the bind request; an error or a cancel is reported
     * as bindFail, the cancel with a localized text.
     */
    private final ThirdFlatformLogin.OnGetThirdInfoListener mOnBindingGetThirdInfoListener = new ThirdFlatformLogin.OnGetThirdInfoListener() {
        @Override
        public void onGetThirdSuccess(ThirdInfo info) {
            mMssion.thirdBinding(info.type, info.id, Api.getUserService().getUid(), info.unionId, 0);
        }

        @Override
        public void onGetThirdInfoError(String info) {
            if (mCallbacks != null) {
                mCallbacks.bindFail(info);
            }
        }

        @Override
        public void onGetThirdInfoCancel() {
            if (mCallbacks != null) {
                mCallbacks.bindFail(mContext.getString(R.string.text_canceled));
            }
        }
    };

    /**
     * Rebuilds the list in a fixed order: phone, WeChat, QQ, Weibo, Facebook. If the user or the
     * context is null (the context is null after destroy()), the previous list is kept unchanged.
     */
    private void initAccountList() {
        UserModel model = Api.getUserService().getUser();
        if (model != null && mContext != null) {
            mAllAccounts = new ArrayList<>();
            String phone = model.getMobile();
            String realPhone;
            if (!TextUtils.isEmpty(phone)) {
                // Numbers longer than 8 characters keep the first 3 and last 4 characters:
                // "13812345678" becomes "138****5678". Shorter numbers are shown as they are.
                if (phone.length() > 8) {
                    realPhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4, phone.length());
                } else {
                    realPhone = phone;
                }
            } else {
                realPhone = "";
            }

            // The phone counts as bound when a mobile number exists, not from a flag in the model.
            mPhone = new AccountItem(
                    mContext.getString(R.string.text_iphone_number),
                    realPhone,
                    R.drawable.ic_phone,
                    TextUtils.isEmpty(phone) ? 0 : 1, null);
            mAllAccounts.add(mPhone);

            AccountItem weixin = new AccountItem(
                    mContext.getString(R.string.text_weixin_bind),
                    null,
                    R.drawable.ic_account_admin_weixinx,
                    model.getWx_binding(), SHARE_MEDIA.WEIXIN);
            // Tags must match the strings compared with thirdType in the callbacks and with the
            // registration type in findCurrentAccount().
            weixin.tag = "wx";
            mAllAccounts.add(weixin);
            AccountItem qq = new AccountItem(
                    mContext.getString(R.string.text_qq_bind),
                    null,
                    R.drawable.ic_admin_qq,
                    model.getQq_binding(), SHARE_MEDIA.QQ);
            qq.tag = "qq";
            mAllAccounts.add(qq);

            AccountItem sina = new AccountItem(
                    mContext.getString(R.string.text_weibo_bind),
                    null,
                    R.drawable.ic_admin_sina,
                    model.getSina_binding(), SHARE_MEDIA.SINA);
            sina.tag = "sina";
            mAllAccounts.add(sina);

            AccountItem fb = new AccountItem(
                    mContext.getString(R.string.text_facebook_bind),
                    null,
                    R.drawable.ic_admin_fb,
                    model.getFacebook_binding(),
                    SHARE_MEDIA.FACEBOOK
            );
            fb.tag = "facebook";
            mAllAccounts.add(fb);
        }
    }


    /**
     * Priority order: a bound phone first, then the item whose tag equals the user's registration
     * type, then the first bound item. It returns null when there is no list or no user.
     * TextUtils.equals treats two nulls as equal, so a null registration type matches the untagged
     * phone item.
     */
    private AccountItem findCurrentAccount() {
        if (mPhone == null)
            return null;
        if (mPhone.binding == 1)
            return mPhone;

        UserModel userModel = Api.getUserService().getUser();
        if (userModel != null) {
            for (AccountItem item : mAllAccounts) {
                if (TextUtils.equals(item.tag, userModel.getRegType())) {
                    return item;
                }
            }
            // Only logs; the search then falls through to the first bound item.
            Lg.e(TAG, "findCurrentAccount:不应该到这里");
        } else {
            return null;
        }

        for (AccountItem item : mAllAccounts) {
            if (item.binding == 1) {
                return item;
            }
        }
        Lg.e(TAG, "findCurrentAccount:没有找到？");

        return null;
    }

    /**
     * binding is 1 for bound and 0 for unbound, and is summed in binding(); thirdPlatform is null
     * only for the phone; tag is the platform key used in matching.
     */
    public static class AccountItem {
        public int id;
        public String title;
        public String subTitle;
        public int iconRes;
        public int binding;
        public SHARE_MEDIA thirdPlatform;
        public String tag;

        public AccountItem(String title, String subTitle, int iconRes, int binding, SHARE_MEDIA thirdPlatform) {
            this.title = title;
            this.subTitle = subTitle;
            this.iconRes = iconRes;
            this.binding = binding;
            this.thirdPlatform = thirdPlatform;
        }

        public AccountItem() {
        }
    }


    /**
     * Removing the refresh action stops the user service from calling back into this presenter;
     * the references are cleared afterwards, so later refreshes skip the view.
     */
    public void destroy() {
        Api.getUserService().removeUserInfoRefreshAction(mUserInfoRefreshAction);
        if (mMssion != null) {
        }
        mCallbacks = null;
        mContext = null;
        mView = null;
    }

    /**
     * Rebuilds from the refreshed user model first, so setupView() picks the current account from
     * fresh flags.
     */
    private final Runnable mUserInfoRefreshAction = new Runnable() {
        @Override
        public void run() {
            //用户信息刷新
            initAccountList();
            setupView();
        }
    };
}
