/*
 * Stores one-time "new" markers (red dots, a toast and a bubble) as boolean preferences. Each
 * is-visible check reads its key with a default of true, so a key that has never been written
 * shows its marker. Each hide method writes false, and nothing here sets a key back to true. A few
 * checks combine others: the account tab's dot ORs several keys with the unread feedback count,
 * and the book-setting dot ORs LockManager's dot with the feature-setting key. onNewUserLaunch
 * writes false to every key that is read from preferences here, and also hides LockManager's dot.
 */
package com.obdedex.com.account.setting;

import android.content.Context;

import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.util.BCFeedbackUtil;
import com.obdedex.com.util.PrefrenceUtil;

/**
 * 各处红点是否可见
 */
public class SettingRedDot {

    // ************************我*******************************
    public static final String KEY_FEATURE_SETTING_RED_DOT = "KEY_FEATURE_SETTING_RED_DOT";    // 功能设置（交互设置）
    /**
     * The stored strings are what matter, not the constant names; several differ, such as
     * PUSH_SETTING_RED_DOT. Changing a string makes the old value unreachable, and because the
     * default is true, the dot reappears for users who had already dismissed it.
     */
    public static final String KEY_PUSH_SETTING_RED_DOT = "PUSH_SETTING_RED_DOT";//消息推送设置
    public static final String KEY_MOVE_EVENT_RED_DOT = "KEY_MOVE_EVENT_RED_DOT";// 搬家到新版本按钮
    public static final String KEY_SETTING_PASSWORD_RED_DOT = "KEY_SETTING_PASSWORD_RED_DOT";// 进入时锁屏
    public static final String KEY_SETTING_RECYCLE_RED_DOT = "KEY_SETTING_RECYCLE_RED_DOT";// 最近删除

    
    /**
     * 是否显示最近删除红点
     */
    public static boolean isSettingRecycleDotVisible(Context context) {
        // Every getter below follows this pattern: default true until the matching hide method
        // writes false.
        return PrefrenceUtil.getValue(context, KEY_SETTING_RECYCLE_RED_DOT, true);
    }

    /**
     * 隐藏最近删除红点
     */
    public static void hideSettingRecycleDotVisible(Context context) {
        PrefrenceUtil.setValue(context, KEY_SETTING_RECYCLE_RED_DOT, false);
    }



    /**
     * 是否显示进入时锁屏的红点
     */
    public static boolean isSettingPasswordDotVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_SETTING_PASSWORD_RED_DOT, true);
    }

    /**
     * 隐藏进入时锁屏的红点
     */
    public static void hideSettingPasswordDotVisible(Context context) {
        PrefrenceUtil.setValue(context, KEY_SETTING_PASSWORD_RED_DOT, false);
    }

    /**
     * 是否显示搬家到新版本按钮的红点
     */
    public static boolean isMoveEventDotVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_MOVE_EVENT_RED_DOT, true);
    }

    /**
     * 隐藏搬家到新版本按钮的红点
     */
    public static void hideMoveEventDotVisible(Context context) {
        PrefrenceUtil.setValue(context, KEY_MOVE_EVENT_RED_DOT, false);
    }


    /**
     * 是否显示消息推送设置按钮的红点
     */
    public static boolean isPushSettingDotVisible(Context context){
        return PrefrenceUtil.getValue(context, KEY_PUSH_SETTING_RED_DOT, true);
    }

    /**
     * 是否显示功能设置的红点
     */
    public static boolean isFeatureSettingDotVisible(Context context){
        return PrefrenceUtil.getValue(context, KEY_FEATURE_SETTING_RED_DOT, true);
    }

    /**
     * 隐藏功能设置红点
     */
    public static void hideFeatureSettingDotVisible(Context context){
        PrefrenceUtil.setValue(context, KEY_FEATURE_SETTING_RED_DOT, false);
    }


    /**
     * 隐藏消息推送设置按钮的红点
     */
    public static void hidePushSettingDot(Context context){
        PrefrenceUtil.setValue(context, KEY_PUSH_SETTING_RED_DOT, false);
    }

    // 我 ： 权限设置
    public static final String KEY_PRIVATE_SETTING = "KEY_PRIVATE_SETTING";
    // 我 ： 空间权限设置
    public static final String KEY_SPACE_POWER_SETTING = "KEY_SPACE_POWER_SETTING";
    // 我 ： 书籍设置（封面）
    public static final String KEY_BOOK_SETTING = "KEY_BOOK_SETTING";

    // 我 ： 设置的更多
    public static final String KEY_ACCOUNT_MORE_SETTING = "KEY_ACCOUNT_MORE_SETTING";

    // 我 ： 血型
    public static final String KEY_BLOOD_TYPE_RED_DOT = "KEY_BLOOD_TYPE_RED_DOT";
    /**
     * This is not the same as isBookSettingRedVisible, which reads KEY_BOOK_SETTING; this check is
     * true if LockManager reports a dot or the feature-setting key is still unset.
     */
    public static boolean isBookSettingDotVisible(Context context) {
        return LockManager.getInstance(context).isShowRedDot() || isFeatureSettingDotVisible(context);
    }

    /**
     * 设置项红点是否可见
     * @param context
     * @return
     */
    public static boolean isSettingDotVisible(Context context) {
        // Currently depends only on KEY_ACCOUNT_MORE_SETTING.
        return isAccountMoreSettingRedVisible(context);
    }

    // 我-红点
    public static final String KEY_ACCOUNT_RED = "KEY_ACCOUNT_RED";

    /**
     * "我"按钮的红点是否可见
     *
     * @param context
     * @return
     */
    public static boolean isAccountDotVisible(Context context) {
        // Short-circuit OR in the order shown, so the feedback count is read only when the
        // settings dot is hidden. Example: every key hidden but 2 unread feedback items gives
        // true. The dot clears only when all seven conditions are false.
        return isSettingDotVisible(context)//设置的红点
                || BCFeedbackUtil.getInstance().getUnReadCount() > 0//反馈未读
                || isAccountArtistRedVisible(context)//艺术家的红点
                || isAccountPurchasedRedVisible(context)//购买的红点
                || isAccountManagerRedVisible(context)//账号管理的红点
                || isSpacePowerSettingRedVisible(context)//空间权限设置的红点
                || isPrivateSettingRedVisible(context)//隐私权限设置的红点
        ;
    }


    // 编辑页功能按钮-红点
    public static final String KEY_EDITOR_TEXT_COLOR_RED = "KEY_EDITOR_TEXT_COLOR_RED";
    public static boolean isEditorTextRedVisible(Context context) {
        // Delegates to the text-colour key; hideEditorTextColorDot clears both checks.
        return isEditorTextColorDotVisible(context);
    }

    // 模板-红点
    public static final String KEY_EDITOR_TEMPLATE_BTN = "EDITOR_TEMPLATE_BTN";
    public static boolean isEditorTemplateRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_EDITOR_TEMPLATE_BTN, true);
    }

    public static void hideEditorTemplateRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_EDITOR_TEMPLATE_BTN, false);
    }

    /**
     * 是否显示文字颜色的红点
     */
    public static boolean isEditorTextColorDotVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_EDITOR_TEXT_COLOR_RED, true);
    }

    public static void hideEditorTextColorDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_EDITOR_TEXT_COLOR_RED, false);

    }

    // 我-“已购”红点
    public static final String KEY_PURCHASE_REDDOT = "PURCHASE_REDDOT";

    public static boolean isAccountPurchasedRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_PURCHASE_REDDOT, true);
    }

    // 我-“艺术家”红点
    public static final String KEY_ARTIST_REDDOT = "ARTIST_REDDOT";

    public static boolean isAccountArtistRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_ARTIST_REDDOT, true);
    }

    public static void hideAccountPurchasedRed(Context context) {
        PrefrenceUtil.setValue(context, KEY_PURCHASE_REDDOT, false);
    }

    public static void hideAccountArtistRed(Context context) {
        PrefrenceUtil.setValue(context, KEY_ARTIST_REDDOT, false);
    }


    /**
     * 我的模板Toast
     */
    public static final String MY_TEMPLATE_TOAST = "MY_TEMPLATE_TOAST";

    /**
     * Uses the same preference mechanism for a toast: shown until hideMyTemplateToast records
     * false.
     */
    public static boolean isMyTemplateToastVisible(Context context) {
        return PrefrenceUtil.getValue(context, MY_TEMPLATE_TOAST, true);
    }

    public static void hideMyTemplateToast(Context context) {
        PrefrenceUtil.setValue(context, MY_TEMPLATE_TOAST, false);
    }

    /**
     * 商店的红点
     */
    public static final String STORE_RED_DOT = "STORE_RED_DOT";

    public static boolean isStoreRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, STORE_RED_DOT, true);
    }

    public static void hideStoreRedDot(Context context) {
        PrefrenceUtil.setValue(context, STORE_RED_DOT, false);
    }

    /**
     * 投票的红点
     */
    public static final String VOTE_RED_DOT = "VOTE_RED_DOT";

    public static boolean isVoteRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, VOTE_RED_DOT, true);
    }

    public static void hideVoteRedDot(Context context) {
        PrefrenceUtil.setValue(context, VOTE_RED_DOT, false);
    }


    /**
     * 字体列表-气泡
     */
    public static final String KEY_EDITOR_FONT_LIST_BUBBLE = "EDITOR_FONT_LIST_BUBBLE";

    /**
     * A bubble rather than a dot, stored the same way with a default of true.
     */
    public static boolean isEditorFontListBubbleVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_EDITOR_FONT_LIST_BUBBLE, true);
    }

    public static void hideEditorFontListBubble(Context context) {
        PrefrenceUtil.setValue(context, KEY_EDITOR_FONT_LIST_BUBBLE, false);
    }

    // 分享发现-红点

    public static final String KEY_SHARE_TREND_RED_POINT = "KEY_SHARE_TREND_RED_POINT";

    public static boolean isShareTrendRedPointVisible(Context context) {
        // Goes through checkRedDotVisible, which for this key simply reads the preference with a
        // default of true.
        return checkRedDotVisible(context, KEY_SHARE_TREND_RED_POINT);
    }

    /**
     * KEY_ACCOUNT_RED has no stored value of its own here; it is redirected to the computed
     * aggregate. Every other key is read directly with a default of true, so an unknown key
     * reports visible.
     */
    public static boolean checkRedDotVisible(Context context, String key) {
        if (KEY_ACCOUNT_RED.equals(key)) { // 我
            return isAccountDotVisible(context);
        }
        return PrefrenceUtil.getValue(context, key, true);
    }

    /**
     * 隐藏红点
     *
     * @param context
     * @param key
     */
    public static void hideRedDot(Context context, String key) {
        // Writes false for any key. For KEY_ACCOUNT_RED this value is never read, because
        // checkRedDotVisible computes that dot instead.
        PrefrenceUtil.setValue(context, key, false);
    }



    public static void hideShareTrendRedPoint(Context context) {
        PrefrenceUtil.setValue(context, KEY_SHARE_TREND_RED_POINT, false);
    }

    // 发现-图片-按钮上传"红点"

    public static final String KEY_TREND_IMAGE_BTN_RED = "KEY_TREND_IMAGE_BTN_RED";

    public static boolean isTrendImageRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_TREND_IMAGE_BTN_RED, true);
    }

    public static void hideTrendImageRedPoint(Context context) {
        PrefrenceUtil.setValue(context, KEY_TREND_IMAGE_BTN_RED, false);
    }


    // 发现-权限设置-按钮上传"红点"

    public static final String KEY_TREND_PRIVATE_BTN_RED = "KEY_TREND_PRIVATE_BTN_RED";

    public static boolean isTrendPrivateRedVisible(Context context) {
        return PrefrenceUtil.getValue(context, KEY_TREND_PRIVATE_BTN_RED, true);
    }

    public static void hideTrendPrivatePoint(Context context) {
        PrefrenceUtil.setValue(context, KEY_TREND_PRIVATE_BTN_RED, false);
    }


    /**
     * 账号管理
     */

    //设置账号管理的红点
    public static boolean isAccountManagerRedVisible(Context context) {
        // The constant is declared just below; the declaration order does not matter for static
        // final strings.
        return PrefrenceUtil.getValue(context, KEY_ACCOUNT_MANAGER_RED, true);
    }
    // "账号管理" 的红点
    public static final String KEY_ACCOUNT_MANAGER_RED = "KEY_ACCOUNT_MANAGER_RED";
    public static void hideAccountManagerRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_ACCOUNT_MANAGER_RED, false);
    }

    //设置隐私权限设置的红点
    public static boolean isPrivateSettingRedVisible(Context context) {
        // Feeds isAccountDotVisible, so hiding it can clear the account tab's dot.
        return PrefrenceUtil.getValue(context, KEY_PRIVATE_SETTING, true);
    }
    // 隐藏隐私权限设置的红点
    public static void hidePrivateSettingRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_PRIVATE_SETTING, false);
    }

    //设置书籍设置的红点
    public static boolean isBookSettingRedVisible(Context context) {
        // Reads only KEY_BOOK_SETTING, unlike isBookSettingDotVisible.
        return PrefrenceUtil.getValue(context, KEY_BOOK_SETTING, true);
    }

    public static void hideBookSettingRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_BOOK_SETTING, false);
    }

    //设置更多的红点
    public static boolean isAccountMoreSettingRedVisible(Context context) {
        // This key alone decides isSettingDotVisible, which in turn is the first term of
        // isAccountDotVisible.
        return PrefrenceUtil.getValue(context, KEY_ACCOUNT_MORE_SETTING, true);
    }

    public static void hideAccountMoreSettingRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_ACCOUNT_MORE_SETTING, false);
    }

    public static boolean isBloodTypeRedVisible(Context context) {
        // Blood-type entry, default true until hideBloodTypeRedDot.
        return PrefrenceUtil.getValue(context, KEY_BLOOD_TYPE_RED_DOT, true);
    }

    public static void hideBloodTypeRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_BLOOD_TYPE_RED_DOT, false);
    }

    //个人表格显示红点
    public static final String KEY_PERSONAL_TABEL_RED_DOT = "KEY_PERSONAL_TABEL_RED_DOT";
    public static boolean isPersonTabelRedVisible(Context context) {
        // The key string keeps the TABEL spelling; changing it would bring the dot back for
        // existing users.
        return PrefrenceUtil.getValue(context, KEY_PERSONAL_TABEL_RED_DOT, true);
    }

    public static void hidePersonTabeleRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_PERSONAL_TABEL_RED_DOT, false);
    }

    //学校选择显示红点
    public static final String KEY_SCHOOL_TYPE_RED_DOT = "KEY_SCHOOL_TYPE_RED_DOT";
    public static boolean isSchoolRedVisible(Context context) {
        // School-selection entry, cleared by hideSchoolRedDot or onNewUserLaunch.
        return PrefrenceUtil.getValue(context, KEY_SCHOOL_TYPE_RED_DOT, true);
    }

    public static void hideSchoolRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_SCHOOL_TYPE_RED_DOT, false);
    }


    /**
     * Each call is an independent write, so their order does not matter. The LockManager call
     * clears the lock-side term of isBookSettingDotVisible, and the feature-setting key is also
     * hidden, so that check becomes false. The unread feedback count is left untouched, so the
     * account dot can still show.
     */
    public static void onNewUserLaunch(Context context) {
        hideEditorTextColorDot(context); // 字体颜色
        hidePushSettingDot(context); // 消息推送
        LockManager.getInstance(context).hideRedDot(); // 进入时锁屏
        hideFeatureSettingDotVisible(context); // 功能设置（交互设置）
        hideEditorTemplateRedDot(context); // 模板按钮
        hideAccountArtistRed(context); // 艺术家
        hideAccountPurchasedRed(context); // 已购
        hideMyTemplateToast(context); // 我的模板Toast
        hideStoreRedDot(context); // 商店
        hideVoteRedDot(context); // 投票
        hideEditorFontListBubble(context); // 编辑页字体列表气泡
        hideShareTrendRedPoint(context); // 分享发现红点
        hideTrendImageRedPoint(context); // 发现图片按钮
        hideTrendPrivatePoint(context); // 发现权限设置按钮
        hideAccountManagerRedDot(context); //账号管理
        hidePrivateSettingRedDot(context);
        hideBookSettingRedDot(context);
        hideSpacePowerSettingRedDot(context);
        hideAccountMoreSettingRedDot(context);
        hideSchoolRedDot(context);//我的-学校选择更多-点击后隐藏红点
        hidePersonTabeleRedDot(context);//我的-个人表格更多-点击后隐藏红点
        hideBloodTypeRedDot(context);//我的-血型更多-点击后隐藏红点
        hideMoveEventDotVisible(context);//我的-设置-搬家到新版本的红点
        hideSettingPasswordDotVisible(context);//我的-设置-进入时锁屏  的红点
        hideSettingRecycleDotVisible(context);
    }

    //设置空间权限设置的红点
    public static boolean isSpacePowerSettingRedVisible(Context context) {
        // One of the seven terms ORed in isAccountDotVisible.
        return PrefrenceUtil.getValue(context, KEY_SPACE_POWER_SETTING, true);
    }

    public static void hideSpacePowerSettingRedDot(Context context) {
        PrefrenceUtil.setValue(context, KEY_SPACE_POWER_SETTING, false);
    }
}
