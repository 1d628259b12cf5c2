/*
 * Phone-number and social-platform login screen built as a custom view. The constructor inflates
 * the layout, wires the buttons back to onClick and registers on EventBus so that a country-code
 * event can replace the dialling prefix. Clicks start work in LoginByMobileMission (code requests
 * and logins) or ThirdFlatformLogin (social sign-in, whose result feeds loginByThird), and the
 * outcomes come back through the callback methods here. onLoginSuccess records which way the user
 * signed in, and after the first layout initData reads those preferences to prefill the number or
 * place a last-login label under the matching icon.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdedex.com.R;
import com.obdedex.com.account.SetGenderActivity;
import com.obdedex.com.api.Api;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.ui.TimeCount;
import com.obdedex.com.common.dialog.CustomAlertDialog;
import com.obdedex.com.common.dialog.ProgressDialog;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.login.misson.LoginByMobileMission;
import com.obdedex.com.login.model.VerifyCode;
import com.obdedex.com.util.PrefrenceUtil;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.ViewUtil;
import com.obdedex.com.util.threadPlatform.ThirdFlatformLogin;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NewLoginView extends FrameLayout implements View.OnClickListener, ThirdFlatformLogin.OnGetThirdInfoListener, LoginByMobileMission.Callbacks  {


    /**
     * Whole-string match, used only for the +86 prefix: eleven digits, a 1, then 3, 5, 7 or 8,
     * then nine more; 13812345678 passes and 12812345678 fails on its second digit.
     */
    public static final String REGEX_MOBILE = "[1][3578]\\d{9}";
    FrameLayout layoutContent;
    ImageView imageWeixin;
    ImageView imageQQ;
    ImageView imageSina;
    ImageView imageFaceBook;
    TextView  textPrenNumber;
    ImageView image_finish;
    private EditText editMobileNumber;
    private ImageView imgNumberClear;
    private Button btnCodeSend;
    private TextView textLogin;
    private EditText editCheckCode;
    private Context mContext;
    private ImageView imgCodeClear;
    private ThirdFlatformLogin mThirdFlatformLogin;
    private TimeCount time;
    private ProgressDialog mProgressDialog;
    private View mInflate;
    /**
     * Preference keys for the last phone number, the saved prefix, the last social platform tag
     * and the stamp that controls the bind-number prompt.
     */
    static final String LOGINBYMOBILE = "LOGINBYMOBILE";
    static final String COUNTRYCODE = "COUNTRYCODE";
    static final String LOGINBYTHIRD = "LOGINBYTHIRD";
    private TextView mTextLastLogin;
    static final String ISSHOWBINDNUBER = "ISSHOWBINDNUBER";
    /**
     * Must be set before any login result arrives, since onLoginSuccess and loginFail call it
     * without a null check.
     */
    public OnGetLoginByThirdListener mOnGetLoginByThirdListener;
    /**
     * Platform tag ("wx", "qq", "sina" or "facebook") set when a social icon is clicked and read
     * after the asynchronous login to pick the stats event and the stored preference.
     */
    private String third;
    private LoginByMobileMission mLoginByMobileMission;
    private String mNumber;
    private String mcode;
    /**
     * Set only by a send-code click; onLoginSuccess treats a non-empty value as a phone login.
     */
    private String mMobile;
    public NewLoginView(Context context) {
        this(context, null);
    }

    public NewLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setBackgroundResource(android.R.color.white);
        // Attaching to this inflates the layout as this view's children, and the returned root is
        // this view itself, so both findViewById styles below search the same tree.
        mInflate = LayoutInflater.from(context).inflate(R.layout.activity_login_number, this, true);

        mProgressDialog = new ProgressDialog(context);
        initView();

        // Balanced only by the close-icon branch in onClick, which unregisters.
        EventBus.getDefault().register(this);
    }


    private void initView() {

        layoutContent = (FrameLayout)findViewById(R.id.layout_content);
        mThirdFlatformLogin = ThirdFlatformLogin.newInstance(mContext);
        mThirdFlatformLogin.setOnGetThirdInfoListener(this);
        image_finish = (ImageView) mInflate.findViewById(R.id.image_finish);
        image_finish.setOnClickListener(this);

        btnCodeSend = (Button) mInflate.findViewById(R.id.btn_code_send);
        btnCodeSend.setOnClickListener(this);
        imgNumberClear = (ImageView) mInflate.findViewById(R.id.img_number_clear);
        imgNumberClear.setOnClickListener(this);
        imgCodeClear = (ImageView) mInflate.findViewById(R.id.img_code_clear);
        imgCodeClear.setOnClickListener(this);
        time = new TimeCount(60000L, 1000L, btnCodeSend);
        mProgressDialog = new ProgressDialog(mContext);
        editMobileNumber = (EditText) mInflate.findViewById(R.id.edit_mobile_number);
        editCheckCode = (EditText) mInflate.findViewById(R.id.edit_check_code);
        mLoginByMobileMission = new LoginByMobileMission(this);
        textLogin = (TextView) mInflate.findViewById(R.id.text_login);
        textLogin.setOnClickListener(this);
        // Stays unclickable until the code field reaches three characters.
        textLogin.setClickable(false);
        imageWeixin = (ImageView) mInflate.findViewById(R.id.image_weixin);
        imageWeixin.setOnClickListener(this);
        imageQQ = (ImageView) mInflate.findViewById(R.id.image_qq);
        imageQQ.setOnClickListener(this);
        imageFaceBook = (ImageView) mInflate.findViewById(R.id.image_facebook);
        imageFaceBook.setOnClickListener(this);
        imageSina = (ImageView) mInflate.findViewById(R.id.image_sina);
        imageSina.setOnClickListener(this);
        textPrenNumber = (TextView) findViewById(R.id.text_pre_number);
        textPrenNumber.setOnClickListener(this);
        // This listener replaces the one set just above, so a prefix click opens the country
        // picker and never reaches onClick.
        textPrenNumber.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DistrictNumberActivity.start(mContext);
            }
        });

        editCheckCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login becomes clickable once the code has three or more characters, and the
                // clear icon follows whether the field is empty.
                if (editCheckCode.getText().toString().length()>=3){
                    textLogin.setBackgroundResource(R.drawable.bg_login);
                    textLogin.setClickable(true);
                }
                if (editCheckCode.getText().toString().length()>=1){
                    imgCodeClear.setVisibility(VISIBLE);
                }
                if (editCheckCode.getText().toString().length() == 0){
                    imgCodeClear.setVisibility(GONE);
                }

            }
        });

        editMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows for any text and hides when the field is empty.
                if (editMobileNumber.getText().toString().length()>=1){
                    imgNumberClear.setVisibility(VISIBLE);
                }
                if (editMobileNumber.getText().toString().length() == 0){
                    imgNumberClear.setVisibility(GONE);
                }
            }
        });
        // Hidden until initData's layout pass finds a stored platform tag.
        mTextLastLogin = (TextView) findViewById(R.id.text_last_login_view);
        mTextLastLogin.setVisibility(GONE);
        initData();
    }



    private void initData() {

        // Waits for the first layout so icon positions and sizes are known; the listener removes
        // itself so this runs once.
        imageWeixin.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                imageWeixin.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // A stored phone number takes precedence; the platform label is shown only when no
                // number is stored.
                if (!TextUtils.isEmpty(PrefrenceUtil.getValue(mContext,LOGINBYMOBILE,""))){
                    editMobileNumber.setText(PrefrenceUtil.getValue(mContext,LOGINBYMOBILE,""));
                }else if(!TextUtils.isEmpty(PrefrenceUtil.getValue(mContext,LOGINBYTHIRD,""))) {
                    String third = PrefrenceUtil.getValue(mContext,LOGINBYTHIRD,"");
                    int[] loc = new int[2];
                    mTextLastLogin.setVisibility(VISIBLE);
                    if (third.equals("wx")){
                        imageWeixin.getLocationOnScreen(loc);
                        mTextLastLogin.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                        // Centres the label horizontally on the icon, using the icon's screen x as
                        // the translation: an icon at x=100 that is 60 wide, with a 100-wide
                        // label, gives 100-(100-60)/2 = 80, so the label spans 80 to 180 around
                        // the icon's centre at 130. Vertically it starts halfway down the icon.
                        mTextLastLogin.setTranslationX(loc[0]-(mTextLastLogin.getMeasuredWidth()-imageWeixin.getMeasuredWidth())/2);
                        mTextLastLogin.setTranslationY(loc[1]+imageWeixin.getMeasuredHeight()/2);
                        Log.i("view", "onGlobalLayout: h" + mTextLastLogin.getMeasuredHeight() + "width" + mTextLastLogin.getMeasuredWidth());
                    }else if (third.equals("qq")){
                        imageQQ.getLocationOnScreen(loc);
                        mTextLastLogin.measure(MeasureSpec.UNSPECIFIED,MeasureSpec.UNSPECIFIED);
                        mTextLastLogin.setTranslationX(loc[0]-(mTextLastLogin.getMeasuredWidth()-imageQQ.getMeasuredWidth())/2);
                        mTextLastLogin.setTranslationY(loc[1]+imageQQ.getMeasuredHeight()/2);
                        Log.i("view", "onGlobalLayout: h" + mTextLastLogin.getMeasuredHeight() + "width" + mTextLastLogin.getMeasuredWidth());
                    }else if (third.equals("sina")){
                        imageSina.getLocationOnScreen(loc);
                        mTextLastLogin.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                        mTextLastLogin.setTranslationX(loc[0]-(mTextLastLogin.getMeasuredWidth()-imageSina.getMeasuredWidth())/2);
                        mTextLastLogin.setTranslationY(loc[1]+imageSina.getMeasuredHeight()/2);
                    }else if (third.equals("facebook")){
                        imageFaceBook.getLocationOnScreen(loc);
                        mTextLastLogin.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                        mTextLastLogin.setTranslationX(loc[0]-(mTextLastLogin.getMeasuredWidth()-imageFaceBook.getMeasuredWidth())/2);
                        mTextLastLogin.setTranslationY(loc[1]+imageFaceBook.getMeasuredHeight()/2);
                    }else {
                        mTextLastLogin.setVisibility(GONE);
                    }
                }

            }
        });
    }

    /**
     * Each platform handler starts the SDK sign-in and records the tag that onLoginSuccess reads
     * later.
     */
    public void imageWeixinClicked() {
            mThirdFlatformLogin.doLogin(SHARE_MEDIA.WEIXIN);
            third ="wx";
    }
    public void imageQQClicked() {
            mThirdFlatformLogin.doLogin(SHARE_MEDIA.QQ);
            third = "qq";
    }
    public void imageSinaClicked() {
            mThirdFlatformLogin.doLogin(SHARE_MEDIA.SINA);
            third = "sina";
    }
    public void imageFaceBookClicked() {
            mThirdFlatformLogin.doLogin(SHARE_MEDIA.FACEBOOK);
            third = "facebook";
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_weixin:
                imageWeixinClicked();
                break;
            case R.id.image_facebook:
                imageFaceBookClicked();
                break;
            case R.id.btn_code_send:
                mMobile = editMobileNumber.getText().toString().trim();
                // Only the +86 prefix is checked against REGEX_MOBILE; other prefixes send the
                // number as typed.
                if (textPrenNumber.getText().toString().trim().equals("+86")) {
                    if (mMobile.matches(REGEX_MOBILE)){
                        // Requests a code for the "login" purpose, then greys the button and
                        // starts the countdown; onGetCodeStatusFail restores both if the request
                        // fails.
                        mLoginByMobileMission.getVerifyCode(mMobile, "login",textPrenNumber.getText().toString().trim());
                        btnCodeSend.setBackgroundResource(R.drawable.bg_send_code_unable);
                        time.start();
                        ViewUtil.mockClick(editCheckCode);

                    }else{
                        Toast.makeText(mContext, R.string.text_mobile_format_error, Toast.LENGTH_SHORT).show();
                    }
                }else{
                    mLoginByMobileMission.getVerifyCode(mMobile, "login",textPrenNumber.getText().toString().trim());
                    btnCodeSend.setBackgroundResource(R.drawable.bg_send_code_unable);
                    time.start();
                    ViewUtil.mockClick(editCheckCode);
                }

                break;
            case R.id.img_number_clear:
                // No break here, so clearing the number also clears the code field.
                editMobileNumber.setText("");
            case R.id.img_code_clear:
                editCheckCode.setText("");
                break;
            case R.id.text_login:
                // The result comes back through onLoginSuccess or loginFail, and both dismiss the
                // progress dialog.
                mNumber = editMobileNumber.getText().toString().trim();
                mcode = editCheckCode.getText().toString().trim();
                if (mNumber != null && mcode != null){
                    mProgressDialog.show();
                    mLoginByMobileMission.loginByMobile("mobile", mNumber, mcode,textPrenNumber.getText().toString().trim());
                }

                break;
            case R.id.image_finish:
               // After closing, this view stops receiving country-code events, so the prefix is no
               // longer updated.
               if (mOnCloseListener != null) {
                   mOnCloseListener.onCloseClicked();
               }
                EventBus.getDefault().unregister(this);

                break;
            case R.id.image_qq:
                imageQQClicked();
                break;
            case R.id.image_sina:
                imageSinaClicked();
                break;
        }
    }

    public OnCloseListener mOnCloseListener;

    public void setOnCloseListener(OnCloseListener onCloseListener) {
        mOnCloseListener = onCloseListener;
    }


    @Override
    public void onGetThirdSuccess(ThirdInfo info) {

        // The dialog is dismissed by onLoginSuccess or loginFail once the server login with the
        // platform info finishes.
        mProgressDialog.show();

        if (third !=null){

        }
        mLoginByMobileMission.loginByThird(info);

    }


    @Override
    public void onGetThirdInfoError(String msg) {
        // Shows a generic failure toast; the platform's message goes only to the log.
        Toast.makeText(mContext, R.string.text_user_info_fail, Toast.LENGTH_SHORT).show();
        Log.i("onGetThirdInfoError", "onGetThirdInfoError: "+msg);

    }

    @Override
    public void onGetThirdInfoCancel() {
        // A cancelled sign-in only logs; no progress dialog has been shown yet, so nothing needs
        // dismissing.
        Log.i("onGetThirdInfoCancel", "onGetThirdInfoCancel: 取消" );
    }

    @Override
    public void onGetCodeStatusSuccess(VerifyCode verifyCode) {
        // Only new users get the notice; for existing users a successful code request does nothing
        // here.
        if (verifyCode.isNew_user()) {
            final CustomAlertDialog customAlertDialog = new CustomAlertDialog(mContext);
            // The message is three concatenated strings, and because outside touches are ignored
            // the dialog closes only through its button.
            customAlertDialog.setMessage(getContext().getString(R.string.new_user_notice_des1) + getContext().getString(R.string.new_user_notice_des2) + getContext().getString(R.string.new_user_notice_des3));
            customAlertDialog.setTitle(getContext().getString(R.string.old_user_attention));
            customAlertDialog.setPositiveButton(R.string.text_i_kown, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    customAlertDialog.dismiss();
                }
            });
            customAlertDialog.setMessageSize(12);
            customAlertDialog.setTitleSize(14);
            customAlertDialog.setCanceledOnTouchOutside(false);
            customAlertDialog.show();
        }
    }

    @Override
    public void onGetCodeStatusFail() {
        ToastUtil.toast(null, R.string.text_get_code_fail);
        // Stops the countdown and restores the send button's enabled look so the user can retry.
        time.onFinish();
        time.cancel();
        btnCodeSend.setBackgroundResource(R.drawable.bg_send_code);
    }

    @Override
    public void onLoginSuccess(UserModel user) {
        mProgressDialog.dismiss();
        mOnGetLoginByThirdListener.onLoginByThirdSuccess();
        // mMobile decides the login kind: the chosen method's preference is stored and the other
        // cleared, so initData later sees at most one of them.
        if (!TextUtils.isEmpty(mMobile)){
            PrefrenceUtil.setValue(mContext,LOGINBYMOBILE,mMobile);
            PrefrenceUtil.setValue(mContext,LOGINBYTHIRD,"");
            StatUtil.onEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS","source","login_from_phone");
        }else {

            PrefrenceUtil.setValue(mContext,LOGINBYMOBILE,"");
            // third is stored as recorded by the last icon click; a value outside the four tags is
            // still stored but logs no stats event.
            PrefrenceUtil.setValue(mContext, LOGINBYTHIRD,third);
            if ("wx".equals(third)){
                StatUtil.onEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_wechat");
            }else if("qq".equals(third)){
                StatUtil.onEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_QQ");
            }else if("sina".equals(third)){
                StatUtil.onEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_weibo");
            }else if("facebook".equals(third)){
                StatUtil.onEvent(null, "EVENT_ACTIVE_LOGIN_SUCCESS", "source", "login_from_Facebook");
            }

        }

        // Users whose gender is "none" are sent to choose one.
        if (user.getGender().equals("none")){
            Intent intent = new Intent(mContext, SetGenderActivity.class);
            mContext.startActivity(intent);
        }

        if(TextUtils.isEmpty(user.getMobile())){
            // The prompt key is the formatted current date plus the signed-in user's id from the
            // user service. The bind-number screen opens only when this key differs from the
            // stored one, and storing it suppresses repeats until the formatted date or the user
            // changes.
            String oldDate = PrefrenceUtil.getValue(mContext, ISSHOWBINDNUBER, "");
            SimpleDateFormat format = ValueUtil.sSimpleDateFormat;
            Date date = new Date();
            String nowDate = format.format(date);
            nowDate = nowDate + Api.getUserService().getUser().getId();
            if (!nowDate.equals(oldDate)) {
                StatUtil.onEvent(null, "EVENT_ACTIVE_BINDING_PHONE", "source", "from_socail_login");
                Intent intent = new Intent(mContext,BindNuberActivity.class);
                // The extra carries the id from the returned user model.
                intent.putExtra("uid",user.getId());
                mContext.startActivity(intent);
                PrefrenceUtil.setValue(mContext, ISSHOWBINDNUBER, nowDate);
            }
        }
        // Saves the prefix text as shown, including its leading +.
        PrefrenceUtil.setValue(mContext,COUNTRYCODE,textPrenNumber.getText().toString());
    }

    @Override
    public void loginFail(String msg) {
        mProgressDialog.dismiss();
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        // The listener hears of failure for phone and social logins alike.
        mOnGetLoginByThirdListener.onLoginByThirdInfoError();
    }


    /**
     * Callbacks for the outcome of any login, not only social ones.
     */
    public interface OnGetLoginByThirdListener {
        public void onLoginByThirdSuccess();

        public void onLoginByThirdInfoError();
    }

    public void setOnGetLoginByThirdListener(OnGetLoginByThirdListener onGetLoginByThirdListener) {
        mOnGetLoginByThirdListener = onGetLoginByThirdListener;
    }

    /**
     * Notified when the close icon is tapped, before this view unregisters from EventBus.
     */
    public interface OnCloseListener {
        public void onCloseClicked();
    }
    /**
     * Posted from the country picker; the new prefix changes which branch the send-code click
     * takes.
     */
    @Subscribe
    public void onEvent(DistrictNumberActivity.CountryCodeEvent code) {
        textPrenNumber.setText("+"+code.getCountryCode());
    }
}
