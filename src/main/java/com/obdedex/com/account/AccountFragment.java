/*
 * Renders the account page for the session user and sends each row tap to another screen. The user
 * is read from ApiManager's session into mUser. updateUserInfo and loadAvatar draw it, and
 * updateProfileCompletion scores how complete the profile is and shows a tip banner. Badge views
 * follow flags kept by SettingRedDots, the unread feedback count from FeedbackUtil, and the
 * new-friend count from FriendListRequest and from event-bus messages. Many row handlers first
 * call LoginDialog.showLoginDialog and open their screen directly only when it returns null.
 * Session listeners are added in onViewCreated and removed in onDestroy.
 */
package com.obdedex.com.account;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.presenter.AccountBasePresenter;
import com.obdedex.com.account.setting.SettingActivity;
import com.obdedex.com.account.setting.SettingRedDots;
import com.obdedex.com.account.setting.ShareDialog;
import com.obdedex.com.account.setting.push.PushSettingActivity;
import com.obdedex.com.account.setting.secret.PrivateSettingActivity;
import com.obdedex.com.account.setting.space.SpacePowerActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.loader.BaseLoader;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.artist.ui.ArtistActivity;
import com.obdedex.com.artist.ui.ArtistAuthenticatingActivity;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.common.WebViewActivity;
import com.obdedex.com.common.dialog.CustomDialog;
import com.obdedex.com.common.dialog.LoadingDialog;
import com.obdedex.com.common.fragment.BaseFragment;
import com.obdedex.com.common.utils.ScoreAlertHelper;
import com.obdedex.com.friend.api.FriendListRequest;
import com.obdedex.com.friend.model.Friends;
import com.obdedex.com.friend.view.FriendListActivity;
import com.obdedex.com.myevents.calendar.CalendarActivity;
import com.obdedex.com.myevents.setting.BookSettingActivity;
import com.obdedex.com.noticecenter.RedDotNumEvent;
import com.obdedex.com.print.order.ui.MyOrderListActivity;
import com.obdedex.com.recycle.view.EventTrashActivity;
import com.obdedex.com.schedule.ui.ScheduleActivity;
import com.obdedex.com.store.ui.PurchasedActivity;
import com.obdedex.com.test.TestActivity;
import com.obdedex.com.ui.LoginDialog;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.FileProviderUtils;
import com.obdedex.com.util.LocaleUtils;
import com.obdedex.com.util.StatUtil;
import com.obdedex.com.util.ToastUtil;
import com.obdedex.com.util.image.ImageLoader;
import com.obdedex.com.web.WebHelper;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own presenter listener and its own friend-list callback: it passes itself to
 * AccountBasePresenter and to FriendListRequest.load, so friend results come back through
 * onSuccess and onError below.
 */
public class AccountFragment extends BaseFragment implements AccountBasePresenter.AccountBaseListener, BaseLoader.ResultCallback<Friends> {


    @BindView(R.id.avatarImage)
    ImageView mAvatarView;
    @BindView(R.id.userNameView)
    TextView mUserNameView;

    /**
     * Cached copy of the session user, re-read from the session in many places. When it is null,
     * updateUserInfo draws the logged-out state.
     */
    UserModel mUser;

    private AccountBasePresenter mPresenter;
    /**
     * Last URL given to the image loader. loadAvatar compares against it to skip reloading the
     * same picture.
     */
    private String mAvatarUrl;

    @BindView(R.id.userDesc)
    TextView mDescView;
    @BindView(R.id.userAge)
    TextView mUserAgeView;

    @BindView(R.id.userCity)
    TextView mCityView;

    @BindView(R.id.user_id)
    TextView mUIdView;

    @BindView(R.id.artist_icon)
    View mArtistIcon;

    @BindView(R.id.account_red_view)
    View mRedDot;
    @BindView(R.id.private_red_view)
    View mPrivateRedView;

    @BindView(R.id.msgCount)
    TextView mTextUnreadCount;
    @BindView(R.id.recycle_red_dot)
    View mRecycleRedDot;
    @BindView(R.id.order_red_dot)
    View mOrderRedDot;

    /**
     * 资料完整度提示
     */
    @BindView(R.id.layout_tip)
    View mLayoutTip;
    @BindView(R.id.layout_tip_des)
    TextView mLayoutTipDes;
    @BindView(R.id.push_red_view)
    View mPushSettingRedDot;
    @BindView(R.id.layout_content)
    LinearLayout layoutContent;

    @BindView(R.id.edit_info_red_view)
    View mEditInfoRedView;

    @BindView(R.id.account_manager_red_view)
    View mAccountManagerRedDot;

    @BindView(R.id.space_power_red_view)
    View mSpacePowerRedView;
    @BindView(R.id.text_my_friend_point)
    TextView mTextMyFriendPoint;
    /**
     * Request that is still in flight, kept so refreshFriends can cancel it before starting
     * another.
     */
    private FriendListRequest mFriendsRequest;

    /**
     * 用户信息更新回调
     */
    private final Runnable mUserUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            // Reads the user again from the session instead of taking it as an argument.
            // mUserRefreshRunnable does the same work but is registered as an after-update
            // callback rather than as a listener.
            mUser = ApiManager.getUserSession().getUser();
            updateUserInfo();
        }
    };
    /**
     * 用户信息刷新回调
     */
    private final Runnable mUserRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mUser = ApiManager.getUserSession().getUser();
            updateUserInfo();
        }
    };

    /**
     * Request codes passed to startActivityForResult. 1 is for the recharge screen.
     * REQUEST_CODE_PROFILE is used by both profile entry points.
     */
    public static final int REQUEST_CODE_RECHARGE = 1;
    public static final int REQUEST_CODE_PROFILE = 2;

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.activity_new_account, container, false);
    }

    @Override
    public void initView() {
        // The presenter is handed this fragment as its AccountBaseListener.
        mPresenter = new AccountBasePresenter(getContext(), this);
        //初始化用户数据源模型
        mUser = ApiManager.getUserSession().getUser();
        //渲染账户视图
        loadUserData();
        // Shown from initView, so it is checked each time the view is built. SettingRedDots
        // decides whether anything appears.
        showTemplateGonePrompt();
        // onChargeClicked and onTaskCenterClicked have no binding of their own: the rows hand their clicks on here.
        findView(R.id.textCoin).setOnClickListener(this::onChargeClicked);
        findView(R.id.text_task_center).setOnClickListener(this::onTaskCenterClicked);

        // Calls equals on AppState.channel, so the channel must be non-null here. Only this
        // channel reveals the app-authorization row.
        if (AppState.channel.equals("artistconsole")) {
            findView(R.id.template_auth).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新好友数据
     */
    private void refreshFriends() {
        // When logged out, the method returns without touching the friend badge, which keeps its
        // last state.
        if (!ApiManager.getUserSession().isLoggedIn()) return;
        // Cancelling first means only the newest request is left to report back when onResume
        // fires several times.
        if (mFriendsRequest != null) mFriendsRequest.cancel();
        mFriendsRequest = new FriendListRequest();
        // The cache is turned off so each resume asks for a fresh new-friend count instead of
        // reusing a stored one.
        mFriendsRequest.setCacheEnabled(false);
        // The result arrives in onSuccess or onError of this fragment.
        mFriendsRequest.load(this);
    }

    /**
     * 我的模板下线提示
     */
    private void showTemplateGonePrompt() {
        // One-time flag. When it is false, nothing is shown.
        boolean shouldShowToast = SettingRedDots.isMyTemplateToast(getContext());
        if (shouldShowToast) {
            new CustomDialog(getContext())
                    .setTitleText(getString(R.string.text_warm_prompt))
                    .setMessage(R.string.msg_my_template_gone)
                    .setNeutralButton(getString(R.string.text_i_known), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // The flag is cleared right after show(), not on dismissal. The prompt therefore
            // appears once per set flag, even if the user leaves without tapping the button.
            SettingRedDots.clearMyTemplateToast(getContext());
        }
    }

    /**
     * 请求用户的基本资料
     */
    private void loadUserData() {
        // updateUserInfo runs before the null check because it handles a null user by drawing the
        // logged-out state.
        mUser = ApiManager.getUserSession().getUser();
        updateUserInfo();

        if (mUser != null) {
            refreshSession();
            setCoinCount(mUser.getGoldCount());
            loadAvatar();

        } else {
            // With no user, the description is hidden again. updateUserInfo has already done this,
            // so the view ends up gone either way.
            mDescView.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新用户session
     */
    public void refreshSession() {
        // Returns early for a logged-out session. Otherwise it only asks the session to refresh;
        // any redraw is left to the runnables registered with the session.
        mUser = ApiManager.getUserSession().getUser();
        if (mUser == null) {
            return;
        }
        ApiManager.getUserSession().refreshUserInfo();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The profile is drawn before the badges are set. The order matters for mPrivateRedView,
        // which both steps write.
        updateUserInfo();

        FeedbackUtil feedbackUtil = FeedbackUtil.getInstance();
        // The listener is added before asking for a refresh, so mUnreadCountRunnable is in place
        // to show the new count.
        feedbackUtil.addRefreshListener(mUnreadCountRunnable);
        feedbackUtil.refreshUnreadCount();
        boolean isUpdate = SettingRedDots.isUpdateRedDot(getContext());//有最新版本
        if (!isUpdate) {
            // The update dot uses INVISIBLE and keeps its layout space, while the other badges
            // below collapse with GONE.
            mRedDot.setVisibility(View.INVISIBLE);
        } else {
            mRedDot.setVisibility(View.VISIBLE);
        }
        boolean isPushSet = SettingRedDots.isPushSettingRedDot(getContext());
        mPushSettingRedDot.setVisibility(isPushSet ? View.VISIBLE : View.GONE);

        boolean isAccountMangerRed = SettingRedDots.isAccountManagerRed(getContext());
        mAccountManagerRedDot.setVisibility(isAccountMangerRed ? View.VISIBLE : View.GONE);



        boolean isSpacePowerSetRed = SettingRedDots.isSpacePowerSetting(getContext());
        mSpacePowerRedView.setVisibility(isSpacePowerSetRed ? View.VISIBLE : View.GONE);
        boolean isPrivateRed = SettingRedDots.isPrivateSetting(getContext());
        // updateUserInfo also writes this view, from the password flag. Whichever runs last
        // decides what shows, and onResume calls updateUserInfo again after this method.
        mPrivateRedView.setVisibility(isPrivateRed ? View.VISIBLE : View.GONE);


        boolean isRecycleRedDot = SettingRedDots.isRecycleRedDot(getContext());
        mRecycleRedDot.setVisibility(isRecycleRedDot ? View.VISIBLE : View.GONE);

        boolean canShowOrderListRedDot = SettingRedDots.shouldShowOrderlistRedDot(getContext());
        mOrderRedDot.setVisibility(canShowOrderListRedDot ? View.VISIBLE : View.GONE);
        // A null mUser here means initView found no user, so the full load is tried again.
        // Otherwise only a session refresh and a completion check are needed.
        if (mUser == null) {
            loadUserData();
        } else {
            refreshSession();
            // 更新资料完整度
            updateProfileCompletion();
        }


        //观察我的接口
        ApiManager.getUserSession().addListener(mUserUpdateRunnable);
        // Both callbacks stay registered until onDestroy, so they can still fire while the view is
        // being rebuilt.
        ApiManager.getUserSession().addAfterUpdateCallback(mUserRefreshRunnable);

        // Besides hiding items, this call is where the fragment registers with the event bus.
        hideNonChineseItems();

    }

    /**
     * Google渠道或非中文环境下隐藏标记为cn的选项，然后注册事件总线
     */
    private void hideNonChineseItems(){
        // Items are hidden for the channel that isGoogleChannel reports, or when the locale tag
        // has no "zh". For example, "en-US" hides them and "zh-CN" keeps them.
        if(AppState.isGoogleChannel()
                || !LocaleUtils.getLocaleTag(getContext()).contains("zh")){
            ViewGroup viewGroupBottom = (ViewGroup) findView(R.id.layout_content_bottom);
            ViewGroup viewGroupContent = (ViewGroup) findView(R.id.layout_content);

            if(viewGroupBottom == null){
                return;
            }
            if(viewGroupContent == null){
                return;
            }

            for(int i = 0; i< viewGroupBottom.getChildCount(); i++){
                View child =  viewGroupBottom.getChildAt(i);
                Object tag = child.getTag();
                // The match is a substring search anywhere in the tag, so a tag such as "cn_only"
                // or "item_cn" is hidden. Children without a tag always stay.
                if(tag  !=  null && TextUtils.indexOf(tag.toString(), "cn") >= 0){
                    child.setVisibility(View.GONE);
                    // The view with id "view" is made visible as soon as at least one bottom child
                    // has been hidden.
                    findView(R.id.view).setVisibility(View.VISIBLE);
                }
            }
            for(int i=0; i<viewGroupContent.getChildCount(); i++){
                View child =  viewGroupContent.getChildAt(i);
                Object tag = child.getTag();
                if(tag  !=  null && TextUtils.indexOf(tag.toString(), "cn") >= 0){
                    child.setVisibility(View.GONE);
                }
            }
        }
        // Paired with the unregister in onDestroyView. onRedDotEvent receives events only between
        // the two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unread-count updates stop once the fragment is stopped. onViewCreated is where the
        // listener is added.
        FeedbackUtil.getInstance().removeRefreshListener(mUnreadCountRunnable);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the event-bus registration made at the end of hideNonChineseItems.
        EventBus.getDefault().unregister(this);
    }

    private Runnable mUnreadCountRunnable = new Runnable() {
        @Override
        public void run() {
            // The count is read from the FeedbackUtil singleton, not passed in. A count of 0 or
            // less hides the badge.
            int unread = FeedbackUtil.getInstance().getUnreadCount();
            // Guards against the runnable firing after the bound views are gone.
            if (mTextUnreadCount == null) return;
            if (unread > 0) {
                mTextUnreadCount.setText(String.valueOf(unread));
                mTextUnreadCount.setVisibility(View.VISIBLE);
            } else {
                mTextUnreadCount.setVisibility(View.GONE);
            }
        }
    };


    @Override
    public void onDestroy() {
        // Removes the same runnable instances that were added, which is why they are final fields
        // and not new objects.
        ApiManager.getUserSession().removeListener(mUserUpdateRunnable);
        ApiManager.getUserSession().removeAfterUpdateCallback(mUserRefreshRunnable);
        super.onDestroy();
    }

    /**
     * 计算资料完整度并显示提示
     */
    private void updateProfileCompletion() {
        // A logged-out session or a missing user returns early and leaves the tip banner as it
        // was.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        UserModel user = ApiManager.getUserSession().getUser();
        if (user == null) {
            return;
        }

        // Nine fields are checked, and each adds one point when it counts as filled.
        int completed = 0;
        String name = user.getNickname();
        String gender = user.getGender();
        String age = user.getAge();
        String location = user.getLocation();
        String blood = user.getBlood();
        List<TagModel> tags = user.getTagModels();
        String description = user.getDescription();
        String avatar = user.getThumb();

        if (!TextUtils.isEmpty(name)) {
            completed++;
        }
        // Only the exact value "none" counts as missing. A null gender, like a null age below,
        // still adds a point because equals is called on the literal.
        if (!"none".equals(gender)) {
            completed++;
        }
        if (!"0".equals(age)) {
            completed++;
        }
        if (!TextUtils.isEmpty(location)) {
            completed++;
        }
        if (!TextUtils.isEmpty(blood)) {
            completed++;
        }
        if (tags != null && tags.size() > 0) {
            completed++;
        }
        if (!TextUtils.isEmpty(description)) {
            completed++;
        }
        // A thumb that is still the default image does not count as an avatar.
        if (!TextUtils.isEmpty(avatar) && !avatar.contains("default_thumb.jpg")) {
            completed++;
        }
        if (user.getSchool() != null && user.getSchool().size() > 0) {
            completed++;
        }

        // Worked example: 7 fields give 7/9.0 ≈ 0.778, times 100 is 77.78, and the int cast
        // truncates it to 77. So 8 of 9 fields (88%) are needed to hide the tip.
        double totalComplete = completed / 9.0;
        int completion = (int) ((float) totalComplete * 100);

        // Three bands: 80 and above hides the tip, 60 to 79 shows a fixed message, and below 60
        // shows the truncated percentage, for example "44%" for 4 fields.
        if (completion >= 80) {
            mLayoutTip.setVisibility(View.GONE);
        } else if (completion >= 60 && completion < 80) {

            mLayoutTipDes.setText("你的资料完整度<80%,马上完善方便大家了解你");
            mLayoutTip.setVisibility(View.VISIBLE);

        } else if (completion < 60) {
            mLayoutTipDes.setText(getString(R.string.text_perfect_info, completion + "%"));
            mLayoutTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示用户昵称，年龄，城市等信息
     */
    protected void updateUserInfo() {
        // The logged-out state hides the extra fields, shows a not-logged-in name and puts back
        // the default avatar.
        if (mUser == null) {
            mArtistIcon.setVisibility(View.GONE);
            mDescView.setVisibility(View.GONE);
            mUserAgeView.setVisibility(View.GONE);
            mCityView.setVisibility(View.GONE);

            mUIdView.setVisibility(View.GONE);

            mUserNameView.setText(R.string.text_not_login);
            mAvatarView.setImageResource(R.drawable.default_head);
            return;
        }

        mUIdView.setVisibility(View.VISIBLE);
        // Renders the numeric ID as "ID：" followed by its value, for example "ID：12345".
        mUIdView.setText(String.format("ID：%s", String.valueOf(mUser.getId())));


        // The private-setting dot follows the password flag here, not the private-setting flag
        // that onViewCreated uses.
        boolean isPasswordRed = SettingRedDots.isPasswordRedDot(getContext());
        mPrivateRedView.setVisibility(isPasswordRed ? View.VISIBLE : View.GONE);

        boolean isProfileRed = SettingRedDots.isSchoolTypeRedDot(getContext());
        mEditInfoRedView.setVisibility(isProfileRed ? View.VISIBLE : View.GONE);

        findView(R.id.userExInfos).setVisibility(View.VISIBLE);
        mDescView.setVisibility(View.VISIBLE);
        mUserAgeView.setVisibility(View.VISIBLE);
        mCityView.setVisibility(View.VISIBLE);

        mUserNameView.setText(mUser.getNickname());

        // Only the value 2 shows the artist badge; every other value hides it.
        if (mUser.getIsArtist() == 2) {
            mArtistIcon.setVisibility(View.VISIBLE);
        } else {
            mArtistIcon.setVisibility(View.GONE);
        }

        String desc = mUser.getDescription();
        if (TextUtils.isEmpty(desc)) {
            // An empty or null description falls back to a default text, so the view is never
            // blank.
            desc = getString(R.string.text_default_artist_desc);
        }
        mDescView.setText(desc);

        String city = mUser.getLocation();
        // A city of one visible character or less is hidden. A three-part "A-B-C" shows as "B-C",
        // while other shapes such as "A-B" are shown unchanged.
        if (!TextUtils.isEmpty(city) && city.trim().length() > 1) {
            String[] locationStrs = city.split("-");
            if (locationStrs.length == 3) {
                city = locationStrs[1] + "-" + locationStrs[2];
            }
            mCityView.setText(city);
            mCityView.setVisibility(View.VISIBLE);
        } else {
            mCityView.setVisibility(View.GONE);
        }

        // The age is formatted into a string resource; a null age is passed to it as-is.
        mUserAgeView.setText(getString(R.string.text_user_age_unit, mUser.getAge()));

        // "female" gets one background color and icon. Any other value, null included, gets the
        // other. setBounds is needed because setCompoundDrawables draws with the bounds it is
        // given.
        if (TextUtils.equals(mUser.getGender(), "female")) {
            mUserAgeView.setBackgroundColor(Color.parseColor("#FF8494"));
            Drawable girlDrawable = getResources().getDrawable(R.drawable.ic_account_girl);
            girlDrawable.setBounds(0, 0, girlDrawable.getMinimumWidth(), girlDrawable.getMinimumHeight());
            mUserAgeView.setCompoundDrawables(girlDrawable, null, null, null);
        } else {
            mUserAgeView.setBackgroundColor(Color.parseColor("#668AEB"));
            Drawable boyDrawable = getResources().getDrawable(R.drawable.ic_account_boy_icon);
            boyDrawable.setBounds(0, 0, boyDrawable.getMinimumWidth(), boyDrawable.getMinimumHeight());
            mUserAgeView.setCompoundDrawables(boyDrawable, null, null, null);
        }
        // Completion is scored again on every redraw, so the tip follows profile edits.
        updateProfileCompletion();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws the profile, retries the avatar and refetches the friend count. The
        // avatar is only reloaded when its URL changed.
        updateUserInfo();
        loadAvatar();
        refreshFriends();
        // The update dot is read again in case the flag changed while another screen was in front.
        if (mRedDot != null) {
            boolean isUpdate = SettingRedDots.isUpdateRedDot(getContext()); //有最新版本
            if (!isUpdate) {
                mRedDot.setVisibility(View.INVISIBLE);
            } else {
                mRedDot.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 加载用户头像
     */
    protected void loadAvatar() {
        // Only the session's logged-in check guards this. mUser is assumed to be non-null whenever
        // the session reports logged in.
        if (!ApiManager.getUserSession().isLoggedIn()) {
            return;
        }
        // 可能为空
        String url = mUser.getThumbDisplay();
        // TextUtils.equals treats two nulls as equal. So when no URL has been stored yet and the
        // user has none, nothing is loaded.
        if (TextUtils.equals(mAvatarUrl, url)) {
            return;
        }
        mAvatarUrl = url;

        ImageLoader.LoadOptions options
                = new ImageLoader.LoadOptions();
        // noCache is set on the load options so a changed avatar is shown in place of a cached
        // copy.
        options.noCache = true;
        getImageLoader().display(mAvatarUrl, mAvatarView, options);

        // A long press opens TestActivity. Returning false leaves the long click unconsumed.
        mAvatarView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(new Intent(getActivity(), TestActivity.class));
                return false;
            }
        });
    }


    protected void setCoinCount(String count) {
        // The fragment may be detached when this is called, and getString would then fail, so it
        // returns early.
        if (getContext() == null) {
            return;
        }
        TextView coinView = (TextView) findView(R.id.textCoin);
        coinView.setText(getString(R.string.text_my_coin_count, count));
    }

    /**
     * Bound by hand in initView rather than by an annotation.
     */
    public void onChargeClicked(View view) {
        startActivityForResult(new Intent(getContext(), RechargeActivity.class), REQUEST_CODE_RECHARGE);
    }

    public void onTaskCenterClicked(View view) {
        startActivity(new Intent(getContext(), TaskCenterActivity.class));
    }

    @OnClick(R.id.imageSetting)
    public void onSettingClicked(View view) {
        // The settings flag is cleared before the screen opens, whether or not the user changes
        // anything.
        SettingRedDots.clearAccountMoreSetting(getContext());
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_SETTING");
        startActivity(new Intent(getContext(), SettingActivity.class));
    }


    @OnClick(R.id.imageScore)
    public void onScoreClicked(View view) {
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_ENCOURAGE");
        ScoreAlertHelper.openMarket(getContext());
    }



    @OnClick(R.id.imageContact)
    public void onContactClicked(View view) {
        // Copies a fixed text to the clipboard, then opens the contact page in the in-app web
        // view.
        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        String text = "demo_contact";
        cm.setText(text);
        WebViewActivity.start(getContext(), getString(R.string.text_contact_author), "http://viewer.notes.example/H5share/10020_FDC5R6KWXW?app=notes");

    }

    private void openWechatProfile() {
        // The intent carries only a data URI and no action. Any failure to start it, such as no
        // handler, is caught and printed.
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://mp.weixin.qq.com/mp/profile_ext?action=home&__biz=EXAMPLE_BIZ_ID&from=timeline&isappinstalled=0#wechat_redirect"));
        try {
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean openQqGroupChat(String key) {
        Intent intent = new Intent();
        // The key is appended to an already URL-encoded query. Returns true when the activity
        // starts, and false after showing a toast when startActivity throws.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            ToastUtil.show(getContext(), getString(R.string.tip_qq_unsupport));
        }
        return false;
    }

    public void onUserInfoChanged(Map<String, Object> info) {
        // Only the keys "thumb", "nickname" and "description" are checked. A new thumb goes
        // through loadAvatar, which skips reloading when the displayed URL is the same.
        String avatar = (String) info.get("thumb");
        if (avatar != null) {
            loadAvatar();
        }
        String username = (String) info.get("nickname");
        String userdesc = (String) info.get("description");
        if (username != null || userdesc != null) {
            updateUserInfo();
        }
    }

    public void onBackButtonClicked(View view) {
        // Shows a toast and nothing else; no navigation happens.
        ToastUtil.show(null, "不能退了");
    }

    @OnClick({R.id.layout_profile, R.id.avatarImage})
    public void onToProfileClick() {
        // Both profile entry points open the same screen with the same request code. Only the
        // "source" value sent to StatUtil tells them apart.
        startActivityForResult(new Intent(getContext(), ProfileActivity.class), REQUEST_CODE_PROFILE);
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_SETTING", "source", "from_profile_photo");
    }

    @OnClick(R.id.layout_profile_click)
    public void onToProfileClickByEditor() {
        startActivityForResult(new Intent(getContext(), ProfileActivity.class), REQUEST_CODE_PROFILE);
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_SETTING", "source", "from_edit_icon");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an AccountActivity already in the
        // task, instead of stacking a new one above them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @OnClick(R.id.layout_my_like)
    public void onMyLikedClicked(View view) {
        // 点击的时候才开始登录
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                // On the login path this only reloads mUser. The likes page opens only on the
                // direct path below.
                mUser = ApiManager.getUserSession().getUser();
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            // A null dialog is taken as leave to go straight to the page, here the "mylikes" web
            // view.
            WebHelper.openWebView(getContext(), "", "mylikes");
        }

    }

    /**
     * 意见反馈
     */
    @OnClick(R.id.layout_feedback_advice)
    public void onFeedbackClicked(View view) {
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_FEEDBACK");
        // The channel decides the feedback route: for the channel isGoogleChannel reports, zipped
        // logs go by email; otherwise a web feedback page opens.
        if (AppState.isGoogleChannel()) {
            sendFeedbackLog();
        } else {
            WebViewActivity.start(getContext(), "意见反馈", "https://support.qq.com/products/PRODUCT_ID/", true);
        }
    }

    private void sendFeedbackLog() {
        // The loading dialog stays up while the logs are zipped and is dismissed in the callback
        // that starts the chooser.
        final LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();
        // The zip is built on the io scheduler and the result is handled on the main thread, so
        // file work stays off the UI thread.
        final Subscription subscription = Observable.create(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> subscriber) {
                AppState appState = AppState.getInstance();
                File folder = appState.getAppFileFolder();
                File logZip = new File(folder, "log.zip");

                FeedbackUtil.zipLogs(logZip);
                subscriber.onNext(logZip);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File file) {
                        // Builds a SENDTO mail intent with a CC, subject and a device-info body.
                        // The zip is attached as a FileProvider URI, and the user picks the mail
                        // app.
                        dialog.dismiss();

                        Uri uri = Uri.parse("mailto:feedback@notes.example");
                        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                        intent.putExtra(Intent.EXTRA_CC, new String[]{"staff@notes.example"});
                        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback about Mori");
                        intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackInfo());

                        if (file != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtils.getUri(getContext(), file));
                        }
                        startActivity(Intent.createChooser(intent, "Select..."));
                    }
                });
        // Cancelling the dialog unsubscribes, so the chooser is not started after the user backs
        // out.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                subscription.unsubscribe();
            }
        });
    }

    /**
     * Builds a plain-text header for the mail body, for example "UID:42\nVersion:1.0\nProduct
     * Model: maker model,28,9\n" and then a dashed rule and "feedback:". The trailing blank line
     * is left for the user's text.
     */
    @NonNull
    private static String buildFeedbackInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("UID:").append(ApiManager.getUserSession().getUid()).append("\n");
        sb.append("Version:").append(AppState.getInstance().getVersionName()).append("\n");
        sb.append("Product Model: ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(",");
        sb.append(Build.VERSION.SDK_INT).append(",").append(Build.VERSION.RELEASE).append("\n");
        sb.append("-------------------------------------").append("\n");
        sb.append("feedback:").append("\n\n");
        return sb.toString();
    }


    @OnClick(R.id.layout_share)
    public void onShareClick(View view) {
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_SHARE");
        // The context is cast to Activity, so the fragment must be attached to an activity here.
        new ShareDialog((Activity) getContext()).show();
    }

    @OnClick(R.id.layout_recharge)
    public void onArtistClicked(View view) {
        // Stats, a session refresh and clearing the artist dot all happen before the login check,
        // so they run even if login is still pending.
        StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_ARTIST");
        ApiManager.getUserSession().refreshUserInfo();
        SettingRedDots.clearArtistRedDot(getContext());
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                mUser = ApiManager.getUserSession().getUser();
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            // Routing uses mUser as already held: -1 opens certification, 0 the artist page, 1 the
            // pending screen, and 2 the artist home. Any other value does nothing.
            int isArtist = mUser.getIsArtist();
            if (isArtist == -1) {
                ArtistCertificationActivity.start(getContext(), "account");
            } else if (isArtist == 0) {
                ArtistActivity.start(getContext());
            } else if (isArtist == 1) {
                ArtistAuthenticatingActivity.start(getContext());
            } else if (isArtist == 2) {
                ArtistHomeActivity.start(getContext(), "me");
            }
        }

    }

    //我购买的
    @OnClick(R.id.clMyBought)
    public void onPurchasedClicked(View view) {
        // The purchase dot flag is cleared before the login check, so it is cleared even if the
        // user cancels login.
        SettingRedDots.clearPurchaseRedDot(getContext());
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                mUser = ApiManager.getUserSession().getUser();
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            PurchasedActivity.start(getContext());
        }
    }

    //APP授权
    @OnClick(R.id.template_auth)
    public void onAuthConsoleClicked(View view) {
        // This row has no login gate. It is only visible for the channel checked in initView.
        AuthConsoleActivity.start(getContext());
    }

    @OnClick(R.id.layout_push_setting)
    public void onPushClicked(View view) {
        // The runnable repeats the direct path below, but passes a null context to StatUtil.
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                StatUtil.trackEvent(null, "EVENT_CLIKE_ME_SETTING_PUSHSETTING");
                // The flag and the dot are cleared only while the dot is visible, so a repeat tap
                // skips the write.
                if (mPushSettingRedDot.getVisibility() == View.VISIBLE) {
                    SettingRedDots.clearPushSettingRedDot(getContext());
                    mPushSettingRedDot.setVisibility(View.GONE);
                }
                Intent intent = new Intent(getContext(), PushSettingActivity.class);
                startActivity(intent);
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            StatUtil.trackEvent(getContext(), "EVENT_CLIKE_ME_SETTING_PUSHSETTING");
            if (mPushSettingRedDot.getVisibility() == View.VISIBLE) {
                SettingRedDots.clearPushSettingRedDot(getContext());
                mPushSettingRedDot.setVisibility(View.GONE);
            }
            startActivity(new Intent(getContext(), PushSettingActivity.class));
        }

    }

    @OnClick(R.id.layout_book_setting)
    public void onBookSettingClicked(View view) {
        // Opens without a login gate and clears the book-setting flag first.
        SettingRedDots.clearBookSetting(getContext());
        startActivity(new Intent(getContext(), BookSettingActivity.class));
    }

    @OnClick(R.id.layout_private_setting)
    public void onPrivateSettingClicked(View view) {
        // On either path, the private-setting flag and dot are cleared before the screen opens.
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                SettingRedDots.clearPrivateSetting(getContext());
                mPrivateRedView.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), PrivateSettingActivity.class);
                startActivity(intent);
            }
        });
        if (loginDialog != null) {
            loginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            });
        } else {
            SettingRedDots.clearPrivateSetting(getContext());
            mPrivateRedView.setVisibility(View.GONE);
            startActivity(new Intent(getContext(), PrivateSettingActivity.class));
        }

    }
    @OnClick(R.id.layout_red_device_setting)
    public void myFriendClicked(View view) {
        // The friend list opens without a login gate.
        startActivity(new Intent(getContext(), FriendListActivity.class));
    }

    @OnClick(R.id.layout_space_power_setting)
    public void spacePowerClicked(View view) {
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                mSpacePowerRedView.setVisibility(View.GONE);
                SettingRedDots.clearSpacePowerSetting(getContext());
                Intent spaceSettingIntent = new Intent(getContext(), SpacePowerActivity.class);
                startActivity(spaceSettingIntent);
            }
        });
        // When a dialog was shown this returns, and the runnable passed above takes over the same
        // steps.
        if (loginDialog != null) {
            return;
        } else {
            mSpacePowerRedView.setVisibility(View.GONE);
            SettingRedDots.clearSpacePowerSetting(getContext());
            startActivity(new Intent(getContext(), SpacePowerActivity.class));
        }
    }

    @OnClick(R.id.layout_schedule)
    public void myPannerClicked() {
        // The schedule and calendar screens open without any login gate.
        ScheduleActivity.start(getContext());
    }

    @OnClick(R.id.clMyCalendar)
    public void CalenderCliked(View view) {
        CalendarActivity.start(getContext());
    }

    @OnClick(R.id.layout_recycle)
    public void RecycleClicked() {
        // A null runnable is passed, so after logging in nothing happens from here; the user must
        // tap again.
        LoginDialog dialog = LoginDialog.showLoginDialog(getActivity(), null);
        if (dialog == null) {
            SettingRedDots.clearRecycleRedDot(getContext());
            mRecycleRedDot.setVisibility(View.GONE);
            EventTrashActivity.start(getContext());
            StatUtil.trackEvent(null, "EVENT_CLICK_ME_RECYCLE");
        }
    }



    @OnClick(R.id.layout_event_admin)
    public void adminAccountClicked(View view) {
        // Same pattern as the space-power row: the runnable and the direct path clear the flag,
        // hide the dot and open AccountManagerActivity.
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                SettingRedDots.clearAccountManagerRed(getContext());
                mAccountManagerRedDot.setVisibility(View.GONE);
                Intent intent = new Intent(getContext(), AccountManagerActivity.class);
                startActivity(intent);
            }
        });
        if (loginDialog != null) {
            return;
        } else {
            SettingRedDots.clearAccountManagerRed(getContext());
            mAccountManagerRedDot.setVisibility(View.GONE);
            startActivity(new Intent(getContext(), AccountManagerActivity.class));
        }
    }

    @OnClick(R.id.layout_order)
    public void onLayoutOrderPrint() {
        LoginDialog loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                // markOrderlistRedDotSeen is called on both paths before MyOrderListActivity
                // opens.
                SettingRedDots.markOrderlistRedDotSeen(getContext());
                mOrderRedDot.setVisibility(View.GONE);
                MyOrderListActivity.start(getContext());
            }
        });
        if (loginDialog != null) {
            return;
        } else {
            SettingRedDots.markOrderlistRedDotSeen(getContext());
            mOrderRedDot.setVisibility(View.GONE);
            MyOrderListActivity.start(getContext());
        }
    }
    @OnClick(R.id.layout_complete_info_tip)
    public void onCompleteInfo(View view){
        // The stats event is sent before the login check, so it is counted even when login is
        // still pending.
        StatUtil.trackEvent(getContext(), "EVENT_ACTIVE_ME_SETTING", "source", "from_tooltip");
        LoginDialog  loginDialog = LoginDialog.showLoginDialog((Activity) getContext(), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), ProfileActivity.class);
                startActivity(intent);
            }
        });
        if(loginDialog==null){
            startActivity(new Intent(getContext(), ProfileActivity.class));
        }
    }


    @Override
    public void onSuccess(Friends friends) {
        // Shows the count of new friends as text and hides the badge at zero. onRedDotEvent writes
        // the same view.
        if (friends.getNewFriend() > 0) {
            mTextMyFriendPoint.setText("" + friends.getNewFriend());
            mTextMyFriendPoint.setVisibility(View.VISIBLE);
        } else {
            mTextMyFriendPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int error, String msg) {
        // The error code is ignored; only the message is shown, with a null context.
        ToastUtil.show(null, msg);
    }


    /**
     * ThreadMode.MAIN delivers on the UI thread, so the badge can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRedDotEvent(RedDotNumEvent event) {
        if (mTextMyFriendPoint != null) {
            int count = event.getNumber("newFriendRedDotNum");
            // A negative count leaves the badge untouched. Zero hides it, and a positive count
            // shows it with the number.
            if (count >= 0) {
                mTextMyFriendPoint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                mTextMyFriendPoint.setText(String.valueOf(count));

            }
        }
    }
}
