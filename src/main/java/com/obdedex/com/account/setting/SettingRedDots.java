/*
 * Keeps per-feature "new" markers as preference values read and written through PrefsUtil. Most
 * markers are a boolean under a string key that reads true when never written, so a dot shows
 * until its clear method stores false. The order-list marker instead counts showings and
 * disappears at 4. hasRedDot and hasAnyRedDot fold many of these flags, the pending-upgrade state
 * and the unread feedback count into one account-level marker. clearAllRedDots resets most stored
 * markers in one call.
 */
package com.obdedex.com.account.setting;

import android.content.Context;

import com.obdedex.com.myevents.setting.lock.LockManager;
import com.obdedex.com.util.FeedbackUtil;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.upgrade.UpgradeUtil;

public class SettingRedDots {

    /**
     * Holds an int, not a boolean: how many times the order-list dot has been counted as shown.
     * Renaming this or any other key string makes existing installs read the default again, which
     * brings that dot back.
     */
    public static final String settingOrderlistRedDot = "KEY_SETTING_ORDERLIST_RED_DOT";


    /**
     * The dot shows while fewer than 4 showings are recorded: 0 through 3 return true, 4 or more
     * return false.
     */
    public static boolean shouldShowOrderlistRedDot(Context context) {
        int cntShowed = PrefsUtil.getIntPref(context, settingOrderlistRedDot, 0);
        return cntShowed < 4;
    }

    /**
     * Jumps straight to the threshold 4 instead of incrementing, hiding the dot at once whatever
     * the earlier count was.
     */
    public static void markOrderlistRedDotSeen(Context context) {
        PrefsUtil.putIntPref(context, settingOrderlistRedDot, 4);
    }

    /**
     * Adds one per call with no cap; after four calls starting from 0 the stored value is 4 and
     * the dot hides.
     */
    public static void incrementOrderlistRedDotCount(Context context) {
        int cntShowed = PrefsUtil.getIntPref(context, settingOrderlistRedDot, 0);
        PrefsUtil.putIntPref(context, settingOrderlistRedDot, cntShowed + 1);

    }


    /* 回收站 */
    public static final String settingRecycleRedDot = "KEY_SETTING_RECYCLE_RED_DOT";
    /**
     * Every boolean flag here has a default of true, so a key never written means the dot shows.
     * No method in this class stores true, so a flag only moves from unset to false.
     */
    public static boolean isRecycleRedDot(Context context) {
        return PrefsUtil.getBooleanPref(context, settingRecycleRedDot, true);
    }
    public static void clearRecycleRedDot(Context context) {
        PrefsUtil.putBooleanPref(context, settingRecycleRedDot, false);
    }


    /* 密码 */
    public static final String settingPasswordRedDot = "KEY_SETTING_PASSWORD_RED_DOT"; //密码
    public static boolean isPasswordRedDot(Context context) {
        return PrefsUtil.getBooleanPref(context, settingPasswordRedDot, true);
    }
    public static void clearPasswordRedDot(Context context) {
        PrefsUtil.putBooleanPref(context, settingPasswordRedDot, false);
    }


    /**
     * Cleared by clearAllRedDots but not consulted by hasAnyRedDot.
     */
    public static final String moveEventRedDot = "KEY_MOVE_EVENT_RED_DOT"; //转移活动
    public static boolean isMoveEventRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, moveEventRedDot, true);
    }
    public static void clearMoveEventRedDot(Context context){
        PrefsUtil.putBooleanPref(context, moveEventRedDot, false);
    }

    //推送设置
    public static final String pushSettingRedDot = "PUSH_SETTING_RED_DOT";

    //推送设置
    public static boolean isPushSettingRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, pushSettingRedDot, true);
    }
    public static void clearPushSettingRedDot(Context context){
        PrefsUtil.putBooleanPref(context, pushSettingRedDot, false);
    }

    public static final String featureSettingRedDot = "KEY_FEATURE_SETTING_RED_DOT";
    /**
     * Also feeds isLockRedDot, alongside LockManager's own dot.
     */
    public static boolean isFeatureSettingRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, featureSettingRedDot, true);
    }
    public static void clearFeatureSettingRedDot(Context context){
        PrefsUtil.putBooleanPref(context, featureSettingRedDot, false);
    }

    public static final String editorTextColorRed = "KEY_EDITOR_TEXT_COLOR_RED";

    public static final String editorPasterCollectRed = "KEY_EDITOR_PASTER_COLLECT_RED";
    /**
     * Alias of isEditorPasterCollectRed and reads the same key; clearAllRedDots does not reset
     * this key.
     */
    public static boolean isEditorPasterCollectRedDot(Context context){
        return isEditorPasterCollectRed(context);
    }
    public static boolean isEditorPasterCollectRed(Context context){
        return PrefsUtil.getBooleanPref(context, editorPasterCollectRed, true);
    }
    public static void clearEditorPasterCollectRed(Context context){
        PrefsUtil.putBooleanPref(context, editorPasterCollectRed, false);
    }

    public static final String editorTemplateBtn = "EDITOR_TEMPLATE_BTN";
    public static boolean isEditorTemplateBtnRed(Context context){
        return PrefsUtil.getBooleanPref(context, editorTemplateBtn, true);
    }
    public static void clearEditorTemplateBtnRed(Context context){
        PrefsUtil.putBooleanPref(context, editorTemplateBtn, false);
    }


    public static boolean isEditorTextColorRed(Context context){
        return PrefsUtil.getBooleanPref(context, editorTextColorRed, true);
    }
    /**
     * Alias of isEditorTextColorRed and reads the same key.
     */
    public static boolean isTextColorRedDot(Context context){
        return isEditorTextColorRed(context);
    }
    public static void clearEditorTextColorRed(Context context){
        PrefsUtil.putBooleanPref(context, editorTextColorRed, false);
    }
    public static final String purchaseRedDot = "PURCHASE_REDDOT";
    public static final String artistRedDot = "ARTIST_REDDOT";
    /**
     * The purchase flag and the artist flag both count toward hasAnyRedDot.
     */
    public static boolean isPurchaseRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, purchaseRedDot, true);
    }

    public static boolean isArtistRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, artistRedDot, true);
    }

    public static void clearPurchaseRedDot(Context context){
        PrefsUtil.putBooleanPref(context, purchaseRedDot, false);
    }

    public static void clearArtistRedDot(Context context){
        PrefsUtil.putBooleanPref(context, artistRedDot, false);
    }

    /**
     * The same default-true pattern, applied to a toast key rather than a dot.
     */
    public static final String myTemplateToast = "MY_TEMPLATE_TOAST";
    public static boolean isMyTemplateToast(Context context){
        return PrefsUtil.getBooleanPref(context, myTemplateToast, true);
    }

    public static void clearMyTemplateToast(Context context){
        PrefsUtil.putBooleanPref(context, myTemplateToast, false);
    }

    //商城的红点
    public static final String storeRedDot = "STORE_RED_DOT";
    public static boolean isStoreRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, storeRedDot, true);
    }
    public static void clearStoreRedDot(Context context){
        PrefsUtil.putBooleanPref(context, storeRedDot, false);
    }

    /**
     * SettingActivity reads and clears this flag: it is cleared on each resume where it was set,
     * and again when the vote page opens.
     */
    public static final String voteRedDot = "VOTE_RED_DOT";
    public static boolean isVoteRedDot(Context context){
        return PrefsUtil.getBooleanPref(context, voteRedDot, true);
    }
    public static void clearVoteRedDot(Context context){
        PrefsUtil.putBooleanPref(context, voteRedDot, false);
    }

    public static final String editorFontListBubble = "EDITOR_FONT_LIST_BUBBLE";
    public static boolean isEditorFontListBubble(Context context){
        return PrefsUtil.getBooleanPref(context, editorFontListBubble, true);
    }
    public static void clearEditorFontListBubble(Context context){
        PrefsUtil.putBooleanPref(context, editorFontListBubble, false);
    }

    // 动态分享红点
    public static final String shareTrendRedPoint = "KEY_SHARE_TREND_RED_POINT";
    /**
     * Goes through hasRedDot, which for any key other than accountRed is the same default-true
     * boolean read.
     */
    public static boolean isShareTrendRedPoint(Context context){
        return hasRedDot(context, shareTrendRedPoint);
    }
    public static void clearShareTrendRedPoint(Context context){
        PrefsUtil.putBooleanPref(context, shareTrendRedPoint, false);
    }

    // 动态发图按钮红点
    public static final String trendImageBtnRed = "KEY_TREND_IMAGE_BTN_RED";
    public static boolean isTrendImageBtnRed(Context context){
        return PrefsUtil.getBooleanPref(context, trendImageBtnRed, true);
    }
    public static void clearTrendImageBtnRed(Context context){
        PrefsUtil.putBooleanPref(context, trendImageBtnRed, false);
    }

    // 动态私密按钮红点
    public static final String trendPrivateBtnRed = "KEY_TREND_PRIVATE_BTN_RED";
    public static boolean isTrendPrivateBtnRed(Context context){
        return PrefsUtil.getBooleanPref(context, trendPrivateBtnRed, true);
    }
    public static void clearTrendPrivateBtnRed(Context context){
        PrefsUtil.putBooleanPref(context, trendPrivateBtnRed, false);
    }


    /**
     * hasRedDot never reads this as a stored preference; it names the aggregate computed by
     * hasAnyRedDot.
     */
    public static final String accountRed = "KEY_ACCOUNT_RED";

    /**
     * Keys for account-area markers. Of these, only accountManagerRed, spacePowerSetting,
     * privateSetting and schoolTypeRedDot feed hasAnyRedDot.
     */
    public static final String accountManagerRed = "KEY_ACCOUNT_MANAGER_RED";
    public static final String privateSetting = "KEY_PRIVATE_SETTING";
    public static final String bookSetting = "KEY_BOOK_SETTING";
    public static final String spacePowerSetting = "KEY_SPACE_POWER_SETTING";
    public static final String accountMoreSetting = "KEY_ACCOUNT_MORE_SETTING";
    public static final String bloodTypeRedDot = "KEY_BLOOD_TYPE_RED_DOT";
    public static final String personalTableRedDot = "KEY_PERSONAL_TABEL_RED_DOT";
    public static final String schoolTypeRedDot = "KEY_SCHOOL_TYPE_RED_DOT";

    /**
     * Generic lookup by key. accountRed is resolved from the combined sources; any other key,
     * including one without a dedicated getter, is read as a boolean defaulting to true. Example:
     * an unknown key that was never written returns true.
     */
    public static boolean hasRedDot(Context context, String key) {
        if (accountRed.equals(key)) {
            return hasAnyRedDot(context);
        } else {
            return PrefsUtil.getBooleanPref(context, key, true);
        }
    }

    /**
     * Stores false under any key. hasRedDot never reads a stored value for accountRed, so the
     * aggregate clears only when each of its sources does.
     */
    public static void clearRedDot(Context context, String key) {
        PrefsUtil.putBooleanPref(context, key, false);
    }

    /**
     * True if any of eleven sources is on, and evaluation stops at the first true, so FeedbackUtil
     * is queried only when no upgrade is pending. Example: with no upgrade and no unread feedback,
     * a fresh install still returns true because the artist flag defaults to true.
     */
    public static boolean hasAnyRedDot(Context context) {
        return isUpdateRedDot(context)
                || FeedbackUtil.getInstance().getUnreadCount() > 0
                || isArtistRedDot(context)
                || isPurchaseRedDot(context)
                || isAccountManagerRed(context)
                || isSpacePowerSetting(context)
                || isPrivateSetting(context)
                || isRecycleRedDot(context)
                || isPasswordRedDot(context)
                || isSchoolTypeRedDot(context)
                || shouldShowOrderlistRedDot(context);
    }

    public static boolean isAccountManagerRed(Context context) {
        return PrefsUtil.getBooleanPref(context, accountManagerRed, true);
    }

    public static void clearAccountManagerRed(Context context) {
        PrefsUtil.putBooleanPref(context, accountManagerRed, false);
    }


    public static boolean isPrivateSetting(Context context) {
        return PrefsUtil.getBooleanPref(context, privateSetting, true);
    }

    public static void clearPrivateSetting(Context context) {
        PrefsUtil.putBooleanPref(context, privateSetting, false);
    }


    public static boolean isBookSetting(Context context) {
        return PrefsUtil.getBooleanPref(context, bookSetting, true);
    }

    public static void clearBookSetting(Context context) {
        PrefsUtil.putBooleanPref(context, bookSetting, false);
    }

    public static boolean isSpacePowerSetting(Context context) {
        return PrefsUtil.getBooleanPref(context, spacePowerSetting, true);
    }

    public static void clearSpacePowerSetting(Context context) {
        PrefsUtil.putBooleanPref(context, spacePowerSetting, false);
    }

    /**
     * Backed by UpgradeUtil rather than a preference, so no clear method exists for it and
     * clearAllRedDots leaves it as is.
     */
    public static boolean isUpdateAvailable(Context context) {
        return UpgradeUtil.hasPendingUpgrade(context);
    }

    /**
     * Combines LockManager's own dot with the feature-setting flag; either one being on returns
     * true.
     */
    public static boolean isLockRedDot(Context context){
        return LockManager.getInstance(context).hasRedDot() || isFeatureSettingRedDot(context);
    }

    public static boolean isUpdateRedDot(Context context) {
        return isUpdateAvailable(context);
    }

    /**
     * Only a clear method exists for this key in this class; no getter reads it.
     */
    public static void clearAccountMoreSetting(Context context) {
        PrefsUtil.putBooleanPref(context, accountMoreSetting, false);
    }

    public static boolean isBloodTypeRedDot(Context context) {
        return PrefsUtil.getBooleanPref(context, bloodTypeRedDot, true);
    }

    public static void clearBloodTypeRedDot(Context context) {
        PrefsUtil.putBooleanPref(context, bloodTypeRedDot, false);
    }

    public static boolean isPersonalTableRedDot(Context context) {
        return PrefsUtil.getBooleanPref(context, personalTableRedDot, true);
    }

    public static void clearPersonalTableRedDot(Context context) {
        PrefsUtil.putBooleanPref(context, personalTableRedDot, false);
    }

    public static boolean isSchoolTypeRedDot(Context context) {
        return PrefsUtil.getBooleanPref(context, schoolTypeRedDot, true);
    }

    public static void clearSchoolTypeRedDot(Context context) {
        PrefsUtil.putBooleanPref(context, schoolTypeRedDot, false);
    }

    /**
     * Stores false for the boolean flags, clears LockManager's dot and sets the order-list count
     * to 4. It does not touch the editor paster-collect flag, the upgrade state or unread
     * feedback, so hasAnyRedDot may still return true afterwards.
     */
    public static void clearAllRedDots(Context context) {
        clearEditorTextColorRed(context);
        clearPushSettingRedDot(context);
        LockManager.getInstance(context).clearRedDot();
        clearFeatureSettingRedDot(context);
        clearEditorTemplateBtnRed(context);
        clearArtistRedDot(context);
        clearPurchaseRedDot(context);
        clearMyTemplateToast(context);
        clearStoreRedDot(context);
        clearVoteRedDot(context);
        clearEditorFontListBubble(context);
        clearShareTrendRedPoint(context);
        clearTrendImageBtnRed(context);
        clearTrendPrivateBtnRed(context);
        clearAccountManagerRed(context);
        clearPrivateSetting(context);
        clearBookSetting(context);
        clearSpacePowerSetting(context);
        clearAccountMoreSetting(context);
        clearSchoolTypeRedDot(context);
        clearPersonalTableRedDot(context);
        clearBloodTypeRedDot(context);
        clearMoveEventRedDot(context);
        clearPasswordRedDot(context);
        clearRecycleRedDot(context);
        markOrderlistRedDotSeen(context);
    }
}
