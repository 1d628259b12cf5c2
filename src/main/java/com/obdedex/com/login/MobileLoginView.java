/*
 * Implements the mobile-number and third-party login screen as a FrameLayout that inflates its
 * layout, wires every control and hands requests to a LoginPresenter. Phone login runs as
 * send-code click, LoginPresenter.fetchVerifyCode, then login click, LoginPresenter.loginByMobile.
 * Third-party login runs as icon click, ThirdLoginManager.login, onSuccess, then
 * LoginPresenter.loginByThirdInfo. Both paths end in onLoginSuccess or onLoginError, which close
 * the loading dialog and notify the host's ThirdLoginListener. The last login method is written to
 * preferences on success and read back after the first layout to prefill the number or mark the
 * platform icon. The view registers with EventBus when built and unregisters when detached.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.ui.ResendCodeTimer;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.login.account.LoginPresenter;
import com.obdedex.com.login.model.LoginEvent;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.util.KeyboardUtils;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.login.ThirdLoginManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 用户登录页面
 */

public class MobileLoginView extends FrameLayout implements View.OnClickListener, LoginPresenter.LoginView, ThirdLoginManager.LoginCallback {
    static final String KEY_LOGIN_BY_MOBILE = "LOGINBYMOBILE";//上一次登录方式是否是手机登录,若是此字段不为空存的是手机号
    static final String KEY_LOGIN_BY_THIRD = "LOGINBYTHIRD";//返回的是第三方登录的类型，登录成功后存入
    static final String KEY_COUNTRY_CODE = "COUNTRYCODE";//国家代码
    static final String KEY_SHOW_BIND_NUMBER = "ISSHOWBINDNUBER";//记录已弹出绑定手机号页面的日期和用户id
    /**
     * Three to fifteen digits and nothing else, because String.matches needs the whole string to
     * match: "13800138000" passes, "12" fails, and "+8613800138000" fails on the plus sign. It is
     * only checked when the country code reads "+86".
     */
    public static final String PHONE_PATTERN = "\\d{3,15}";

    ImageView finishView, weixinView, qqView, sinaView, facebookView;
    private ImageView mobileClearView, codeClearView;
    private ThirdLoginManager shareHelper;
    private ResendCodeTimer sendCodeTimer;
    private TextView sendCodeButton, loginButton,lastLoginView;
    private EditText mobileInput, codeInput;
    private LoginPresenter loginPresenter;
    public CloseListener closeListener;
    public ThirdLoginListener thirdLoginListener;
    /**
     * pendingMobile is set when a code is requested and later tells onLoginSuccess to record a
     * phone login; thirdPlatform is set by each icon click and is the key stored and tagged after
     * a third-party login.
     */
    private String loginMobile, loginCode, pendingMobile, thirdPlatform;
    private View rootView;
    ImageView extraImageView;
    /**
     * Shown just before each presenter login call and dismissed in both onLoginSuccess and
     * onLoginError.
     */
    private ProgressDialog loadingDialog;
    TextView countryCodeView;
    FrameLayout contentLayout;


    private Context context;

    public MobileLoginView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors arrive here; the layout is attached to this view, so lookups can go
     * through either rootView or this.
     */
    public MobileLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setBackgroundResource(android.R.color.white);
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_login_number, this, true);
        loadingDialog = new ProgressDialog(context);
        initViews();
        // Needed so onEvent receives the picked country code; it is paired with the unregister in
        // onDetachedFromWindow.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Builds every control and listener and finishes by scheduling restoreLastLogin, so it
        // must run after the layout has been inflated.
        contentLayout = (FrameLayout) findViewById(R.id.layout_content);
        shareHelper = ThirdLoginManager.newInstance(context);
        shareHelper.setListener(this);
        finishView = (ImageView) rootView.findViewById(R.id.image_finish);
        finishView.setOnClickListener(this);
        sendCodeButton = (TextView) rootView.findViewById(R.id.btn_code_send);
        sendCodeButton.setOnClickListener(this);
        mobileClearView = (ImageView) rootView.findViewById(R.id.img_number_clear);
        mobileClearView.setOnClickListener(this);
        codeClearView = (ImageView) rootView.findViewById(R.id.img_code_clear);
        codeClearView.setOnClickListener(this);
        // Built with a 60000 ms total, a 1000 ms step and the send button it drives; it is started
        // on a code request and stopped in onGetCodeError.
        sendCodeTimer = new ResendCodeTimer(60000L, 1000L, sendCodeButton);
        loadingDialog = new ProgressDialog(context);
        mobileInput = (EditText) rootView.findViewById(R.id.edit_mobile_number);
        codeInput = (EditText) rootView.findViewById(R.id.edit_check_code);
        // The presenter calls back through LoginPresenter.LoginView, which this class implements
        // (onVerifyCodeReceived, onGetCodeError, onLoginSuccess, onLoginError).
        loginPresenter = new LoginPresenter(this);
        loginButton = (TextView) rootView.findViewById(R.id.text_login);
        loginButton.setOnClickListener(this);
        // Starts disabled and is only enabled by the code watcher once the code has at least three
        // characters.
        loginButton.setEnabled(false);
        weixinView = (ImageView) rootView.findViewById(R.id.image_weixin);
        weixinView.setOnClickListener(this);
        qqView = (ImageView) rootView.findViewById(R.id.image_qq);
        qqView.setOnClickListener(this);
        facebookView = (ImageView) rootView.findViewById(R.id.image_facebook);
        facebookView.setOnClickListener(this);
        sinaView = (ImageView) rootView.findViewById(R.id.image_sina);
        sinaView.setOnClickListener(this);
        countryCodeView = (TextView) findViewById(R.id.text_pre_number);
        countryCodeView.setOnClickListener(this);
        // This listener replaces the one set just above, so a tap opens DistrictNumberActivity,
        // and the choice comes back through onEvent.
        countryCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DistrictNumberActivity.start(context);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each length test runs after every edit: with three or more characters login is
                // enabled, and the clear icon is shown for any non-empty code and hidden for an
                // empty one.
                if (codeInput.getText().toString().length() >= 3) {
                    loginButton.setEnabled(true);
                }
                if (codeInput.getText().toString().length() >= 1) {
                    codeClearView.setVisibility(VISIBLE);
                }
                if (codeInput.getText().toString().length() == 0) {
                    codeClearView.setVisibility(GONE);
                }
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (mobileInput.getText().toString().length() >= 1) {
                    mobileClearView.setVisibility(VISIBLE);
                    // A disabled send button means a countdown is running, so editing the number
                    // during the countdown calls reset on the timer.
                    if (!sendCodeButton.isEnabled()) {
                        sendCodeTimer.reset();
                    }
                }
                if (mobileInput.getText().toString().length() == 0) {
                    mobileClearView.setVisibility(GONE);
                }
            }
        });

        lastLoginView = (TextView) findViewById(R.id.text_last_login_view);
        lastLoginView.setVisibility(GONE);
        // Runs last so all four platform icons and the label already exist.
        restoreLastLogin();


    }

    /**
     * 获取上次登录方式
     */
    private void restoreLastLogin() {
        // Screen positions and measured sizes are only valid after layout, so the work waits for
        // the first global layout pass.
        weixinView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the positioning runs a single time and not on every later
                // layout.
                weixinView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A stored phone number takes precedence; onLoginSuccess clears the other key on
                // every success, so normally only one of the two is non-empty.
                if (!TextUtils.isEmpty(PrefsUtil.getStringPref(context, KEY_LOGIN_BY_MOBILE, ""))) {
                    mobileInput.setText(PrefsUtil.getStringPref(context, KEY_LOGIN_BY_MOBILE, ""));
                } else if (!TextUtils.isEmpty(PrefsUtil.getStringPref(context, KEY_LOGIN_BY_THIRD, ""))) {
                    String platform = PrefsUtil.getStringPref(context, KEY_LOGIN_BY_THIRD, "");
                    int a[] = new int[2];
                    lastLoginView.setVisibility(VISIBLE);
                    if (platform.equals("wx")) {
                        weixinView.getLocationOnScreen(a);
                        // measure(0, 0) passes UNSPECIFIED specs in both directions, letting the
                        // label report its natural size before it is centred.
                        lastLoginView.measure(0, 0);
                        // Centres the label over the icon. For example, an icon at x=300 that is
                        // 100 wide and a label 160 wide give 300 - (160 - 100) / 2 = 270, so both
                        // centres fall at 350. The Y offset puts the label's top at the icon's
                        // vertical middle.
                        lastLoginView.setTranslationX(a[0] - (lastLoginView.getMeasuredWidth() - weixinView.getMeasuredWidth()) / 2);
                        lastLoginView.setTranslationY(a[1] + weixinView.getMeasuredHeight() / 2);
                        Log.i("view","onGlobalLayout: h"+lastLoginView.getMeasuredHeight()+"width"+lastLoginView.getMeasuredWidth());
                    } else if (platform.equals("qq")) {
                        qqView.getLocationOnScreen(a);
                        lastLoginView.measure(0, 0);
                        lastLoginView.setTranslationX(a[0] - (lastLoginView.getMeasuredWidth() - qqView.getMeasuredWidth()) / 2);
                        lastLoginView.setTranslationY(a[1] + qqView.getMeasuredHeight() / 2);
                        Log.i("view","onGlobalLayout: h"+lastLoginView.getMeasuredHeight()+"width"+lastLoginView.getMeasuredWidth());
                    } else if (platform.equals("sina")) {
                        sinaView.getLocationOnScreen(a);
                        lastLoginView.measure(0, 0);
                        lastLoginView.setTranslationX(a[0] - (lastLoginView.getMeasuredWidth() - sinaView.getMeasuredWidth()) / 2);
                        lastLoginView.setTranslationY(a[1] + sinaView.getMeasuredHeight() / 2);
                    } else if (platform.equals("facebook")) {
                        facebookView.getLocationOnScreen(a);
                        lastLoginView.measure(0, 0);
                        lastLoginView.setTranslationX(a[0] - (lastLoginView.getMeasuredWidth() - facebookView.getMeasuredWidth()) / 2);
                        lastLoginView.setTranslationY(a[1] + facebookView.getMeasuredHeight() / 2);
                    } else {
                        // A stored value that matches none of the four platform keys leaves the
                        // label hidden.
                        lastLoginView.setVisibility(GONE);
                    }

                }
            }
        });
    }

    public void imageWeixinClicked() {

        // The key recorded here ("wx", "qq", "sina", "facebook") is what onLoginSuccess stores and
        // restoreLastLogin compares against.
        shareHelper.login(SHARE_MEDIA.WEIXIN);
        thirdPlatform = "wx";
    }

    public void imageQQClicked() {

        shareHelper.login(SHARE_MEDIA.QQ);
        thirdPlatform = "qq";
    }

    public void imageSinaClicked() {

        shareHelper.login(SHARE_MEDIA.SINA);
        thirdPlatform = "sina";
    }


    public void imageFaceBookClicked() {

        shareHelper.login(SHARE_MEDIA.FACEBOOK);
        thirdPlatform = "facebook";
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_weixin:
                imageWeixinClicked();
                break;
            case R.id.image_facebook:
                imageFaceBookClicked();
                break;
            case R.id.btn_code_send:
                pendingMobile = mobileInput.getText().toString().trim();
                // Only the exact text "+86" triggers the digit-pattern check; any other country
                // code sends the number unchecked.
                if (countryCodeView.getText().toString().trim().equals("+86")) {
                    if (pendingMobile.matches(PHONE_PATTERN)) {
                        loginPresenter.fetchVerifyCode(pendingMobile, "login", countryCodeView.getText().toString().trim());
                        // The button stays disabled until the countdown ends or onGetCodeError
                        // re-enables it, which blocks repeat requests.
                        sendCodeButton.setEnabled(false);
                        sendCodeTimer.start();
                        KeyboardUtils.showKeyboard(codeInput);
                    } else {
                        Toast.makeText(context, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loginPresenter.fetchVerifyCode(pendingMobile, "login", countryCodeView.getText().toString().trim());
                    sendCodeButton.setEnabled(false);
                    sendCodeTimer.start();
                    KeyboardUtils.showKeyboard(codeInput);
                }

                break;
            case R.id.img_number_clear:
                mobileInput.setText("");
                // 清空手机号时一并清空验证码
            case R.id.img_code_clear:
                codeInput.setText("");
                break;
            case R.id.text_login:
                loginMobile = mobileInput.getText().toString().trim();
                loginCode = codeInput.getText().toString().trim();
                if (loginMobile == null || loginCode == null) {
                    break;
                }
                // The dialog is shown before the request so that either callback has something to
                // dismiss.
                loadingDialog.show();
                loginPresenter.loginByMobile("mobile", loginMobile, loginCode, countryCodeView.getText().toString().trim());
                break;
            case R.id.image_finish:
                // The close icon does nothing when no listener has been set.
                if (closeListener != null) {
                    closeListener.onCloseClicked();
                }
                break;
            case R.id.image_qq:
                imageQQClicked();
                break;

            case R.id.image_sina:
                imageSinaClicked();
                break;
            default:
                break;
        }
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void onSuccess(ThirdInfo thirdInfo) {
        // Called by ThirdLoginManager once the platform returns user info; the server login result
        // then arrives in onLoginSuccess or onLoginError.
        loadingDialog.show();
        String platform = thirdPlatform;

        loginPresenter.loginByThirdInfo(thirdInfo);

    }

    @Override
    public void onError2(String exception) {
        // Covers a failure to fetch platform user info; no server request is made and the loading
        // dialog is never shown on this path.
        ToastUtil.show(context, R.string.text_user_info_fail);
        Log.i("onGetThirdInfoError", "onGetThirdInfoError: " + exception);
    }

    @Override
    public void onCancel2() {
        Log.i("onGetThirdInfoCancel", "onGetThirdInfoCancel: 取消");
    }

    @Override
    public void onVerifyCodeReceived(VerifyCode verifyCode) {
        // Only a response flagged as a new user shows the notice, and the notice can be closed
        // only with its button because outside touches are ignored.
        if (verifyCode.isNew_user()) {
            final CustomDialog dialog = new CustomDialog(context);
            dialog.setMessage(getContext().getString(R.string.new_user_notice_des1) +
                    getContext().getString(R.string.new_user_notice_des2)
                    + getContext().getString(R.string.new_user_notice_des3));
            dialog.setTitleText(getContext().getString(R.string.old_user_attention));
            dialog.setNeutralButton(R.string.text_i_kown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setMessageSize(12);
            dialog.setTitleSize(14);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onGetCodeError(String message) {
        // An empty server message falls back to a generic failure string; otherwise the server
        // text is shown as-is.
        if (TextUtils.isEmpty(message)) {
            ToastUtil.show(null, R.string.text_get_code_fail);
        } else {
            ToastUtil.showMessage(null, message);
        }
        // Both calls end the countdown early, and the button is then re-enabled so the user can
        // ask again.
        sendCodeTimer.onFinish();
        sendCodeTimer.cancel();

        sendCodeButton.setEnabled(true);
    }

    @Override
    public void onLoginSuccess(UserModel model) {
        // The host is notified and a LoginEvent is posted before preferences are written, and this
        // happens for phone logins as well as third-party ones.
        loadingDialog.dismiss();
        thirdLoginListener.onLoginSucceeded();
        EventBus.getDefault().post(new LoginEvent());
        // A non-empty pendingMobile marks a phone login: the number is stored and the third-party
        // key cleared. Otherwise the reverse is stored and the platform key picks the analytics
        // tag.
        if (!TextUtils.isEmpty(pendingMobile)) {
            PrefsUtil.putStringPref(context, KEY_LOGIN_BY_MOBILE, pendingMobile);
            PrefsUtil.putStringPref(context, KEY_LOGIN_BY_THIRD, "");
            StatUtil.trackEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_phone");
        } else {
            PrefsUtil.putStringPref(context, KEY_LOGIN_BY_MOBILE, "");
            PrefsUtil.putStringPref(context, KEY_LOGIN_BY_THIRD, thirdPlatform);
            if ("wx".equals(thirdPlatform)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_wechat");
            } else if ("qq".equals(thirdPlatform)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_QQ");
            } else if ("sina".equals(thirdPlatform)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_weibo");
            } else if ("facebook".equals(thirdPlatform)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_Facebook");
            }
        }
        // A gender of "none" sends the user on to SetGenderActivity.
        if (model.getGender().equals("none")) {
            Intent intent = new Intent(context, SetGenderActivity.class);
            context.startActivity(intent);
        }
        // Accounts with no mobile number are asked to bind one, at most once per distinct key
        // value.
        if (TextUtils.isEmpty(model.getMobile())) {
            String number = PrefsUtil.getStringPref(context, KEY_SHOW_BIND_NUMBER, "");
            Date date = new Date();
            // The key joins today's formatted date with the session user id, so the bind page
            // opens again only when the date or the user changes.
            String showNumber = DensityUtil.DATE_FORMAT.format(date) + ApiManager.getUserSession().getUser().getId();
            // The key is saved only after the bind page opens, so a later login with the same date
            // and user skips it.
            if (!showNumber.equals(number)) {
                StatUtil.trackEvent(null, "EVENT_ACTIVE_BINDING_PHONE", "source", "from_socail_login");
                Intent intent = new Intent(context, BindNuberActivity.class);
                intent.putExtra("uid", model.getId());
                context.startActivity(intent);
                PrefsUtil.putStringPref(context, KEY_SHOW_BIND_NUMBER, showNumber);
            }
        }
        // The country code text is saved on every successful login, whichever path was used.
        PrefsUtil.putStringPref(context, KEY_COUNTRY_CODE, countryCodeView.getText().toString());
    }


    @Override
    public void onLoginError(String exception) {
        // Used for both phone and third-party failures; the presenter's message is shown directly
        // as a toast.
        loadingDialog.dismiss();
        Toast.makeText(context, exception, Toast.LENGTH_SHORT).show();
        thirdLoginListener.onLoginFailed();
    }


    /**
     * 关闭接口
     */
    public interface CloseListener {
        /**
         * Called from the close icon's click case in onClick.
         */
        void onCloseClicked();
    }

    /**
     * 登录结果回调接口
     */
    public interface ThirdLoginListener {
        /**
         * Called for phone logins as well as third-party ones, once the loading dialog has been
         * dismissed.
         */
        void onLoginSucceeded();

        void onLoginFailed();
    }

    /**
     * Must be set before any login completes, because both result callbacks call this listener
     * without a null check.
     */
    public void setOnGetLoginByThirdListener(ThirdLoginListener thirdLoginListener) {
        this.thirdLoginListener = thirdLoginListener;
    }


    @Subscribe
    public void onEvent(DistrictNumberActivity.CountryCodeEvent event){
        // Adds the "+" prefix, so choosing code 86 yields "+86", the one value that turns on the
        // number-format check.
        countryCodeView.setText("+"+event.getCountryCode());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the subscription added in the constructor so EventBus stops delivering to this
        // view once it leaves the window.
        EventBus.getDefault().unregister(this);
    }
}
