/*
 * Sends analytics events through MobclickAgent, using the application context from AppState, and
 * writes a LogHelper line for each event it sends. Event ids are the string constants declared
 * here; attributes come either as a HashMap or as a flat varargs list of alternating keys and
 * values, which is folded into a map. Timed events need startEvent and then endEvent with the same
 * name. startEvent stores an elapsedRealtime timestamp in a shared static map; endEvent removes
 * it, computes the elapsed milliseconds and reports them both as a "duration" attribute and as the
 * event's numeric value. onEvent, onEventBegin and onEventEnd forward to these methods unchanged.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obdedex.com.AppState;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class directly and never create an instance.
 */
public class StatUtil {


    /**
     * Editor ids for the pencil, image panel and undo, redo, back and preview controls.
     * MobclickAgent receives the string, not the field name. Two fields with equal strings are
     * therefore counted as one event, and editing a string moves future counts to a new id.
     */
    public final static String eventClickCreateEditorPencilCategory = "EVENT_CLICK_CREATE_EDITOR_PENCIL_CATEGORY";
    public final static String eventClickCreateEditorPencil = "EVENT_CLICK_CREATE_EDITOR_PENCIL";
    /**
     * The MINI, PHOTOGRAPH and FULL suffixes split the image-panel event into three separate ids,
     * each counted on its own.
     */
    public final static String eventActiveCreateEditorImagesMini = "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_MINI";
    public final static String eventActiveCreateEditorImagesPhotograph = "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_PHOTOGRAPH";
    public final static String eventActiveCreateEditorImagesFull = "EVENT_ACTIVE_CREATE_EDITOR_IMAGES_FULL";
    /**
     * Undo and redo have separate ids, so each direction gets its own count.
     */
    public final static String eventClickCreateEditorRevoked = "EVENT_CLICK_CREATE_EDITOR_REVOKED";
    public final static String eventClickCreateEditorRedo = "EVENT_CLICK_CREATE_EDITOR_REDO";
    public final static String eventClickCreateEditorBack = "EVENT_CLICK_CREATE_EDITOR_BACK";
    public final static String eventClickCreateEditorPreview = "EVENT_CLICK_CREATE_EDITOR_PREVIEW";
    public final static String eventClickCreateEditorChangeText = "EVENT_CLICK_CREATE_EDITOR_CHANGETEXT";
    public final static String eventClickCreateEditorChangeImage = "EVENT_CLICK_CREATE_EDITOR_CHANGEIMAGE";

    /**
     * 'Me' page ids. eventActiveMeTemplate, eventActiveMeLike and eventActiveMeSetting hold the
     * same strings as eventActiveMeTemplateAlt, eventActiveMeLikeAlt and eventActiveMeSettingAlt
     * further down, so either field of a pair records into the same event.
     */
    public final static String eventActiveMeTemplate = "EVENT_ACTIVE_ME_TEMPLATE";
    public final static String eventClickMeObdedex = "EVENT_CLICK_ME_OBDEDEX";
    public final static String eventActiveMeLike = "EVENT_ACTIVE_ME_LIKE";
    public final static String eventActiveMeSetting = "EVENT_ACTIVE_ME_SETTING";
    public final static String eventActiveMeProfile = "EVENT_ACTIVE_ME_PROFILE";

    /**
     * Bottom-menu ids for the editor, one per tool menu. They end in _MENU, so a menu tap lands in
     * a different id from the other editor events for the same tool.
     */
    public static final String eventClickCreateEditorPencilMenu= "EVENT_CLICK_CREATE_EDITOR_PENCIL_MENU";//编辑页面手绘
    public static final String eventClickCreateEditorStickersMenu = "EVENT_CLICK_CREATE_EDITOR_STICKERS_MENU";//编辑页面贴画
    public static final String eventClickCreateEditorTextMenu = "EVENT_CLICK_CREATE_EDITOR_TEXT_MENU";//编辑页面文字
    public static final String eventClickCreateEditorBackgroundMenu = "EVENT_CLICK_CREATE_EDITOR_BACKGROUND_MENU";//编辑页面背景
    public static final String eventClickCreateEditorImagesMenu = "EVENT_CLICK_CREATE_EDITOR_IMAGES_MENU";//编辑页面图片
    /**
     * Saving without the other save options has its own id, apart from eventClickCreateEditorSave
     * and its TITLE, DATE and share variants below.
     */
    public static final String eventClickCreateEditorOnlySave = "EVENT_CLICK_CREATE_EDITOR_ONLY_SAVE";//编辑页面仅保存


    /**
     * These guide ids, and the two paster ids further down, are lower-case strings unlike most ids
     * here. The id is an exact string, so its case is part of it.
     */
    public static final String rejectShowGuide = "reject_show_guide";//拒绝引导
    public final static String eventWechatLogin = "EVENT_WECHATLOGIN";//微信登录
    public final static String eventActiveNotificationCentreLike = "EVENT_ACTIVE_NOTIFICATIONCENTRE_LIKE";//通知中心的点赞事件



    /**
     * Journal ids: one active event for entering the page, then one id per action on a single
     * journal (open, preview, delete, copy, edit, share).
     */
    public final static String eventActiveJournal = "EVENT_ACTIVE_JOURNAL";//笔记活动
    public final static String eventClikeMyJournal = "EVENT_CLIKE_MYJOURNAL";//笔记内笔记
    public final static String eventActiveMyJournalPreview = "EVENT_ACTIVE_MYJOURNAL_PREVIEW";//笔记内预览
    public final static String eventClikeMyJournalDelete = "EVENT_CLIKE_MYJOURNAL_DELETE";//点击删除按钮
    public final static String eventClikeMyJournalCopy = "EVENT_CLIKE_MYJOURNAL_COPY";//点击复制按钮
    public final static String eventClikeMyJournalEdit = "EVENT_CLIKE_MYJOURNAL_EDIT";//点击编辑按钮
    public final static String eventActiveMyJournalShare = "EVENT_ACTIVE_MYJOURNAL_SHARE";//笔记分享




    /**
     * Calendar and plan ids: entering each screen, creating an entry and choosing the tab inside
     * plan.
     */
    public final static String eventActiveCalendar = "EVENT_ACTIVE_CALENDAR";//日历活动
    public final static String eventActivePlan = "EVENT_ACTIVE_PLAN";//计划活动
    public final static String eventActiveCreatCalendar = " EVENT_ACTIVE_CREATCALENDAR";//创建日历活动
    public final static String eventActiveCreatTodo = "EVENT_ACTIVE_CREATTODO";//创建代办活动
    public final static String eventClickPlanCalender = "EVENT_CLICK_PLAN_CALENDER";//计划「日历」
    public final static String eventClickPlanTodo = "EVENT_CLICK_PLAN_TODO";//计划「待办」
    /**
     * Create-flow ids in the order a user passes through them: entering create, choosing blank or
     * template, then entering the editor.
     */
    public final static String eventActiveCreate = "EVENT_ACTIVE_CREATE";//进入创建界面
    public final static String eventClickCreateBlank = "EVENT_CLICK_CREATE_BLANK";//点击「新笔记」
    public final static String eventClickCreateTemplate = "EVENT_CLICK_CREATE_TEMPLATE";//点击「选模板」
    public final static String eventActiveCreateEditor = "EVENT_ACTIVE_CREATE_EDITOR";//进入编辑页
    /**
     * Card-popup ids in the editor, from opening the popup and expanding it to its create tabs and
     * insert actions. Each one is separate, so opening, tab switches and inserts can be counted
     * independently.
     */
    public final static String eventActiveCreateEditorCardMini = "EVENT_ACTIVE_CREATE_EDITOR_CARD_MINI";//点击待办弹出框
    public final static String eventActiveCreateEditorCardFull = "EVENT_ACTIVE_CREATE_EDITOR_CARD_FULL";//点击待办弹出框的←
    public final static String eventClickCreateEditorCardCategory = "EVENT_CLICK_CREATE_EDITOR_CARD_CATEGORY";//添加一个待办的分类（第几个）
    public final static String eventClickCreateEditorCard = "EVENT_CLICK_CREATE_EDITOR_CARD";//点击待办弹出框的保存
    public final static String eventClickCreateEditorCardCreateEvent = "EVENT_CLICK_CREATE_EDITOR_CARD_CREATEVERNT";//点击待办弹出框的新建日程tab
    public final static String eventClickCreateEditorCardInsertEvent = "EVENT_CLICK_CREATE_EDITOR_CARD_INSERTEVENT";//点击待办弹出框的插入日程，一个日程算一次插入
    public final static String eventClickCreateEditorCardCreateTodo = "EVENT_CLICK_CREATE_EDITOR_CARD_CREATETODO";//点击待办弹出框的新建待办tab
    public final static String eventClickCreateEditorCardInsertTodo = "EVENT_CLICK_CREATE_EDITOR_CARD_INSERTTODO";//点击待办弹出框的插入待办，一个待办算一次插入


    /**
     * Guide accept pairs with rejectShowGuide above. Single and multiple sticker selection are
     * kept apart.
     */
    public static final String agreeShowGuide = "agree_show_guide";//同意引导
    public static final String selectPasterSingle = "select_paster_single";//选择单个贴纸
    public static final String selectPasterMulti = "select_paster_multi";//选择多个贴纸


    /**
     * Launch and login ids, followed by per-target share ids for the item share sheet.
     */
    public final static String eventAppLaunch = "EVENT_APP_LAUNCH";//应用启动
    public final static String eventFacebookLogin = "EVENT_FACEBOOKLOGIN";//Facebook登录
    /**
     * One id per share target; a target added later needs its own constant to be counted apart.
     */
    public final static String eventClickObdedexShareLine = "EVENT_CLICK_OBDEDEX_SHARE_LINE";//分享到line
    public final static String eventClickObdedexShareMessenger = "EVENT_CLICK_OBDEDEX_SHARE_MESSENGER"; //分享到Messenger
    public final static String eventClickObdedexShareWhatsapp = "EVENT_CLICK_OBDEDEX_SHARE_WHATSAPP"; //分享到WhatsApp
    public final static String eventCantOpenCalendar = "EVENT_CANT_OPEN_CALENDAR"; //无法打开日历页面
    public final static String eventClickAddTodo = "EVENT_CLICK_ADD_TODO"; //点击 待办按钮
    public final static String eventClickAddAgenda = "EVENT_CLICK_ADD_AGENDA"; //点击 日程按钮
    public final static String eventClickAddObdedex = "EVENT_CLICK_ADD_OBDEDEX"; //点击 手帐按钮
    /**
     * Hot-list ids: entering the list, opening an item, previewing it, then acting on it.
     */
    public final static String eventActiveHot = "EVENT_ACTIVE_HOT"; //热门事件
    public final static String eventClickHotObdedex = "EVENT_CLICK_HOT_OBDEDEX"; //点击热门手账
    public final static String eventActiveObdedexPreview = "EVENT_ACTIVE_OBDEDEX_PREVIEW"; //手账预览
    /**
     * Like, use and comment on an item each have their own id, so an interaction is counted under
     * its kind.
     */
    public final static String eventClickObdedexLike = "EVENT_CLICK_OBDEDEX_LIKE"; //手账点赞事件
    public final static String eventClickObdedexUse = "EVENT_CLICK_OBDEDEX_USE"; //手账使用事件
    public final static String eventClickObdedexComment = "EVENT_CLICK_OBDEDEX_COMMENT"; //手账评论事件
    /**
     * Per-comment action ids; each menu action on a comment has its own id.
     */
    public final static String eventClickObdedexCommentLike = "EVENT_CLICK_OBDEDEX_COMMENT_LIKE";//评论点赞事件
    public final static String eventClickObdedexCommentReply= "EVENT_CLICK_OBDEDEX_COMMENT_REPLY";//评论回复事件
    public final static String eventClickObdedexCommentCopy= "EVENT_CLICK_OBDEDEX_COMMENT_COPY";//评论复制事件
    public final static String eventClickObdedexCommentReport= "EVENT_CLICK_OBDEDEX_COMMENT_REPORT";//评论举报事件
    public final static String eventClickObdedexCommentCancel = "EVENT_CLICK_OBDEDEX_COMMENT_CANCEL";//评论撤销事件

    /**
     * Notification-centre ids: one click id for opening it and one active id per message kind
     * (system, comment, and like above).
     */
    public final static String eventClickNotificationCentre = "EVENT_CLICK_NOTIFICATIONCENTRE";//通知中心活动
    public final static String eventActiveNotificationCentreSystem = "EVENT_ACTIVE_NOTIFICATIONCENTRE_SYSTEM";//通知中心的系统提示
    public final static String eventActiveNotificationCentreComment = "EVENT_ACTIVE_NOTIFICATIONCENTRE_COMMENT";//通知中心的评论事件
    public final static String eventQqLogin = "EVENT_QQLOGIN";// QQ登录
    /**
     * 'Me' share ids: a general share id plus one id per share target, so the total and the
     * per-target counts can be read separately.
     */
    public final static String eventClikeMeShare = "EVENT_CLIKE_ME_SHARE";//我的分享
    public final static String eventClikeMeShareWechat = "EVENT_CLIKE_ME_SHARE_WECHAT";//我的分享到微信好友
    public final static String eventClikeMeShareMoment = "EVENT_CLIKE_ME_SHARE_MOMENT";//我的分享到微信朋友圈
    public final static String eventClikeMeShareWeibo = "EVENT_CLIKE_ME_SHARE_WEIBO";//我的分享到微博
    public final static String eventClikeMeShareQqZone = "EVENT_CLIKE_ME_SHARE_QQZONE";//我的分享到QQ空间
    public final static String eventClikeMeShareQqFriend = "EVENT_CLIKE_ME_SHARE_QQFRIEND";//我的分享到QQ好友
    public final static String eventClikeMeShareFacebook = "EVENT_CLIKE_ME_SHARE_FACEBOOK";//我的分享到 Facebook 好友
    public final static String eventClikeMeShareTwitter = "EVENT_CLIKE_ME_SHARE_TWITTER";//我的分享到Twitter
    public final static String eventClikeMeShareCopyLink = "EVENT_CLIKE_ME_SHARE_COPYLINK";//我的复制链接分享
    /**
     * Settings and journal-protection ids on the 'Me' page. Password turn-on, turn-off and change
     * each have their own id.
     */
    public final static String eventClikeMeSetting = "EVENT_CLIKE_ME_SETTING";//我的设置
    public final static String eventActiveMeJournalSetting = "EVENT_ACTIVE_ME_JOURNALSETTING";//我的笔记设置
    /**
     * Choosing a password and toggling or changing it are separate events, so a single change flow
     * can record several ids.
     */
    public final static String eventClikeMeJournalSettingPassword = "EVENT_CLIKE_ME_JOURNALSETTING_PASSWORD";//我的选择密码
    public final static String eventClikeMeJournalSettingTurnOnPassword = "EVENT_CLIKE_ME_JOURNALSETTING_TURNONPASSWORD";//我的开启密保
    public final static String eventClikeMeJournalSettingTurnOffPassword = "EVENT_CLIKE_ME_JOURNALSETTING_TURNOFFPASSWORD";//我的关闭密保
    public final static String eventClikeMeJournalSettingChangePassword = "EVENT_CLIKE_ME_JOURNALSETTING_CHANGEPASSWORD";//我的更改密保
    public final static String eventClikeMeJournalSettingFeatureSetting = "EVENT_CLIKE_ME_JOURNALSETTING_FEATURESETTING";//我的功能设置
    /**
     * Feature-setting ids: hiding a section and adding one back are separate ids, per section.
     */
    public final static String eventClikeMeFeatureSettingRemoveJournal = "EVENT_CLIKE_ME_FEATURESETTING_REMOVEJOURNAL";//我的笔记栏隐藏点击事件
    public final static String eventClikeMeFeatureSettingRemoveCalendar = "EVENT_CLIKE_ME_FEATURESETTING_REMOVECALENDER";//我的日历栏隐藏点击事件
    public final static String eventClikeMeFeatureSettingRemovePlan = "EVENT_CLIKE_ME_FEATURESETTING_REMOVEPLAN";//我的计划栏隐藏点击事件
    /**
     * The add ids mirror the remove ids above for calendar and plan; journal has a remove id only.
     */
    public final static String eventClikeMeFeatureSettingAddCalendar = "EVENT_CLIKE_ME_FEATURESETTING_ADDCALENDER";//我的日历添加按钮点击事件
    public final static String eventClikeMeFeatureSettingAddPlan = "EVENT_CLIKE_ME_FEATURESETTING_ADDPLAN";//我的计划添加按钮点击事件
    public final static String eventClikeMeJournalSettingPlanSetting = "EVENT_CLIKE_ME_JOURNALSETTING_PLANSETTING";//我的计划设置
    public final static String eventClikeMePlanSettingDisplayedCalendar = "EVENT_CLIKE_ME_PLANSETTING_DISPLAYEDCALENDER";//我的显示日历点击事件
    public final static String eventClikeMePlanSettingReminderSetting = "EVENT_CLIKE_ME_PLANSETTING_REMINDERSETTING";//我的提醒时间点击事件
    /**
     * Push-setting entry and push turn-on. The turn-off and per-kind toggles are declared further
     * down.
     */
    public final static String eventClikeMeSettingPushSetting = "EVENT_CLIKE_ME_SETTING_PUSHSETTING";//我的推送设置
    public final static String eventClikeMeSettingPushSettingTurnOnPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONPUSH";//我的开启推送事件


    /**
     * 编辑页面
     */
    public final static String eventClickCreateEditorText = "EVENT_CLICK_CREATE_EDITOR_TEXT"; //编辑页面文本
    /**
     * Editor ids for text insertion, fold state and layer ordering. Moving one layer and moving to
     * the top or bottom are counted apart.
     */
    public final static String eventClickCreateEditorTextInsert = "EVENT_CLICK_CREATE_EDITOR_TEXT_INSERT"; //编辑页面文本插入
    public final static String eventClickCreateEditorUnfold = "EVENT_CLICK_CREATE_EDITOR_UNFOLD"; //编辑页面展开
    public final static String eventClickCreateEditorFold = "EVENT_CLICK_CREATE_EDITOR_FOLD"; //编辑页面收起
    /**
     * Four layer ids: up one, down one, to the bottom, to the top. Each button press maps to
     * exactly one of them.
     */
    public final static String eventClickCreateEditorUpperLayer = "EVENT_CLICK_CREATE_EDITOR_UPPERLAYER"; //编辑页面上移一层
    public final static String eventClickCreateEditorLowerLayer = "EVENT_CLICK_CREATE_EDITOR_LOWERLAYER"; //编辑页面下移一层
    public final static String eventClickCreateEditorTheBottom = "EVENT_CLICK_CREATE_EDITOR_THEBOTTOM"; //编辑页面移到底部
    public final static String eventClickCreateEditorTop = "EVENT_CLICK_CREATE_EDITOR_TOP"; //编辑页面移到顶部
    public final static String eventClickCreateEditorCopy = "EVENT_CLICK_CREATE_EDITOR_COPY"; //编辑页面复制
    public final static String eventClickCreateEditorFlipHorizontal = "EVENT_CLICK_CREATE_EDITOR_FLIPHORIZONTAL"; //编辑页面左右翻转
    public final static String eventClickCreateEditorRotateAndScale = "EVENT_CLICK_CREATE_EDITOR_ROTATE_AND_SCALE"; //编辑页面旋转缩放
    public final static String eventClickCreateEditorZoomTextBox = "EVENT_CLICK_CREATE_EDITOR_ZOOMTEXTBOX"; //编辑页面缩放文本框
    public final static String eventClickCreateEditorDelete = "EVENT_CLICK_CREATE_EDITOR_DELETE"; //编辑页面删除
    /**
     * The save id and its title, date and share-option variants. One save can report several of
     * these when the user sets more than one option.
     */
    public final static String eventClickCreateEditorSave = "EVENT_CLICK_CREATE_EDITOR_SAVE"; //编辑页面保存
    public final static String eventClickCreateEditorSaveTitle = "EVENT_CLICK_CREATE_EDITOR_SAVE_TITLE"; //编辑页面保存标题
    public final static String eventClickCreateEditorSaveDate = "EVENT_CLICK_CREATE_EDITOR_SAVE_DATE"; //编辑页面保存日期
    public final static String eventClickCreateEditorSaveRecommendToHot = "EVENT_CLICK_CREATE_EDITOR_SAVE_RECOMMENDTOHOT"; //编辑页面保存推荐到热门
    public final static String eventClickCreateEditorSaveDoNotShare = "EVENT_CLICK_CREATE_EDITOR_SAVE_DONOTSHARE"; //编辑页面保存不分享



    /**
     * 我的页面
     */
    public final static String eventActiveMe = "EVENT_ACTIVE_ME"; //我的页面
    /**
     * Same string as eventActiveMeTemplate, so both fields count into one event. The like field
     * two lines down is paired with eventActiveMeLike the same way.
     */
    public final static String eventActiveMeTemplateAlt = "EVENT_ACTIVE_ME_TEMPLATE"; //我的页面模板
    public final static String eventClickMeTemplateObdedex = "EVENT_CLICK_ME_TEMPLATE_OBDEDEX"; //点击我的页面模板
    /**
     * Shares its string with eventActiveMeLike, so both fields report under one id.
     */
    public final static String eventActiveMeLikeAlt = "EVENT_ACTIVE_ME_LIKE"; //我的页面喜欢
    public final static String eventClickMeLikeObdedex = "EVENT_CLICK_ME_LIKE_OBDEDEX"; //点击我的页面喜欢
    public final static String eventClikeMeEncourage = "EVENT_CLIKE_ME_ENCOURAGE"; //给我们鼓励
    public final static String eventClikeMeFeedback = "EVENT_CLIKE_ME_FEEDBACK"; //反馈与吐槽
    /**
     * Generic share-tap id. The per-target share ids record which target was then picked.
     */
    public final static String eventClickObdedexShare = "EVENT_CLICK_OBDEDEX_SHARE"; //手账分享


    /**
     * Page-management ids in the editor: inserting a page and moving it up or down. Deletion is
     * eventClickCreateEditorEditPageDelete further down.
     */
    public final static String eventWeiboLogin = "EVENT_WEIBOLOGIN";//微博登录
    /**
     * Insert, shift up and shift down are separate ids, so each page action has its own count.
     */
    public final static String eventClickCreateEditorEditPageInsertPage = "EVENT_CLICK_CREATE_EDITOR_EDITPAGE_INSERTPAGE"; //点击插入一页
    public final static String eventClickCreateEditorEditPageShiftUp = "EVENT_CLICK_CREATE_EDITOR_EDITPAGE_SHIFTUP"; //点击上移一页
    public final static String eventClickCreateEditorEditPageShiftDown = "EVENT_CLICK_CREATE_EDITOR_EDITPAGE_SHIFTDOWN"; //点击下移一页
    public final static String eventClickCreateEditorTemplateInsert = "EVENT_CLICK_CREATE_EDITOR_TEMPLATE_INSERT"; //点击插入模板
    /**
     * Font purchase and download ids, in pairs: a click id when the user starts an action, and an
     * active id when it succeeds.
     */
    public final static String eventClikeCreateTemplateFontDownload = "EVENT_CLIKE_CREATE_TEMPLATE_FONT_DOWNLOAD"; //模板页面点击下载字体事件
    public final static String eventAtiveCreateTemplateFontDownloadSuccess = "EVENT_ATIVE_CREATE_TEMPLATE_FONT_DOWNLOAD_SUCESS"; //模板页面下载字体成功
    public final static String eventClikeCreateTemplateFontPay = "EVENT_CLIKE_CREATE_TEMPLATE_FONT_PAY"; //购买字体点击支付事件
    public final static String eventAtiveCreateTemplateFontPaySuccess = "EVENT_ATIVE_CREATE_TEMPLATE_FONT_PAY_SUCESS"; //购买字体支付成功活动事件
    /**
     * Font-store ids: entering the store, the detail page, swiping previews, the buy or download
     * button, then payment and download results.
     */
    public final static String eventActiveCreateTextStore= "EVENT_ACTIVE_CREATE_TEXT_STORE"; //字体商店活动事件
    public final static String eventAtiveStoreFontDetail = "EVENT_ATIVE_STORE_FONT_DETAIL"; //字体详情页活动事件
    public final static String eventClikeStoreFontDetailLeftAndRight = "EVENT_CLIKE_STORE_FONT_DETAIL_LEFTANDRIGHT"; //点击字体预览大图滑动事件
    public final static String eventClikeStoreFontDetailButton = "EVENT_CLIKE_STORE_FONT_DETAIL_BUTTON"; //点击立即购买（立即下载）事件
    public final static String eventAtiveStoreFontPaySuccess = "EVENT_ATIVE_STORE_FONT_PAY_SUCESS"; //支付字体成功事件
    public final static String eventAtiveStoreFontPayFail = "EVENT_ATIVE_STORE_FONT_PAY_FAIL"; //支付字体失败事件
    public final static String eventClikeFontDownloadSuccess = "EVENT_CLIKE_FONT_DOWNLOAD_SUCESS"; // 点击字体管理页面下载字体成功事件
    public final static String eventClikeFontDownloadFail = "EVENT_CLIKE_FONT_DOWNLOAD_FAIL"; // 点击字体管理页面下载字体失败事件
    public final static String eventClikeCreateFontReorder = "EVENT_CLIKE_CREATE_FONT_REORDER"; // 点击字体管理页面字体重新排序事件

    /**
     * Artist-flow ids: becoming an artist, filling and submitting the application with success and
     * fail outcomes, then the artist's template pages.
     */
    public final static String eventClikeMeArtist = "EVENT_CLIKE_ME_ARTIST"; //艺术家(点击我页面让自己成为艺术家事件)
    public final static String eventActiveMeArtistHomepage = "EVENT_ACTIVE_ME_ARTIST_HOMEPAGE"; // 艺术家(艺术家升级页事件)
    public final static String eventClikeMeArtistApplyButton = "EVENT_CLIKE_ME_ARTIST_APPLYBUTTON"; // 艺术家(点击艺术家升级页申请成为艺术家按钮事件)
    public final static String eventClikeMeArtistSaveInfo = "EVENT_CLIKE_ME_ARTIST_SAVEINFO"; // 艺术家(艺术家升级页面保存资料事件)
    public final static String eventClikeMeArtistSubmit = "EVENT_CLIKE_ME_ARTIST_SUBMIT"; // 艺术家(艺术家升级页面提交按钮事件)
    public final static String eventClikeMeArtistSubmitSuccess = "EVENT_CLIKE_ME_ARTIST_SUBMIT_SUCESS"; // 艺术家(艺术家升级页面提交资料成功事件)
    public final static String eventClikeMeArtistSubmitFail = "EVENT_CLIKE_ME_ARTIST_SUBMIT_FAIL"; // 艺术家(艺术家升级页面提交资料失败事件)
    public final static String eventClikeMeArtistHomepageTemplate = "EVENT_CLIKE_ME_ARTIST_HOMEPAGE_TEMPLATE"; // 艺术家(首页模版tab事件)
    public final static String eventClikeMeArtistCreateTemplate = "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE"; // 艺术家(点击首页创建模版按钮事件)
    /**
     * Push-toggle ids, one per switch and direction, so on and off are counted separately for each
     * message kind.
     */
    public final static String eventClikeMeSettingPushSettingTurnOffPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFPUSH"; // 关闭推送按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOnSystemPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONSYSTEMPUSH"; // 打开系统消息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOffSystemPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFSYSTEMPUSH"; // 关闭系统消息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOnCommentPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONCOMMENTPUSH"; // 打开评论消息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOffCommentPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFCOMMENTPUSH"; // 关闭评论消息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOnLikePush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONLIKEPUSH"; // 打开点赞消息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOnFriendPush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNONFRIENDPUSH"; // 打开好友信息按钮事件
    public final static String eventClikeMeSettingPushSettingTurnOffLikePush = "EVENT_CLIKE_ME_SETTING_PUSHSETTING_TURNOFFLIKEPUSH"; // 关闭点赞按钮事件
    /**
     * Settings-menu ids, one per entry on the settings page, ending with clearing the cache and
     * logging out.
     */
    public final static String eventClikeMeSettingLanguage = "EVENT_CLIKE_ME_SETTING_LANGUAGE"; // 点击多语言选项按钮事件
    public final static String eventClikeMeSettingJoinUs = "EVENT_CLIKE_ME_SETTING_JOINUS"; // 点击加入我们页面事件
    public final static String eventClikeMeSettingTalkToEditors = "EVENT_CLIKE_ME_SETTING_TALKTOEDITORS"; // 点击与编辑部对话页面事件
    public final static String eventClikeMeSettingSubmitMaterial = "EVENT_CLIKE_ME_SETTING_SUBMITMATERIAL"; // 点击提交素材页面事件
    public final static String eventClikeMeSettingAboutUs = "EVENT_CLIKE_ME_SETTING_ABOUTUS"; // 关于我们页面事件
    public final static String eventClikeMeSettingAboutMori = "EVENT_CLIKE_ME_SETTING_ABOUTMORI"; // 点击关于应用页面事件
    public final static String eventClikeMeSettingClearCache = "EVENT_CLIKE_ME_SETTING_CLEARCACHE"; // 点击清空缓存页面事件
    public final static String eventClikeMeSettingLogout = "EVENT_CLIKE_ME_SETTING_LOGOUT"; // 点击退出登陆页面事件
    /**
     * Template-store ids. They mirror the font-store set: detail page, swipe, photo, button, then
     * payment success and failure.
     */
    public final static String eventClikeStore= "EVENT_CLIKE_STORE"; //点击商店事件
    /**
     * The success and fail ids are exclusive outcomes of one payment attempt, so their sum counts
     * attempts that reached a result.
     */
    public final static String eventAtiveStoreTemplateDetail = "EVENT_ATIVE_STORE_TEMPLATE_DETAIL"; //模板详情页活动事件
    public final static String eventClikeStoreTemplateDetailLeftAndRight = "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_LEFTANDRIGHT"; //点击模板预览大图滑动事件
    public final static String eventClikeStoreTemplateDetailPhoto = "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_PHOTO"; //点击模板预览大图事件
    public final static String eventClikeStoreTemplateDetailButton = "EVENT_CLIKE_STORE_TEMPLATE_DETAIL_BUTTON"; //点击立即购买（立即下载）事件
    public final static String eventAtiveStoreTemplatePaySuccess = "EVENT_ATIVE_STORE_TEMPLATE_PAY_SUCESS"; //支付模板成功事件
    public final static String eventAtiveStoreTemplatePayFail = "EVENT_ATIVE_STORE_TEMPLATE_PAY_FAIL"; //支付模板失败事件
    /**
     * Editor share, page management and page deletion, followed by the square page.
     */
    public final static String eventClickCreateEditorShare = "EVENT_CLICK_CREATE_EDITOR_SHARE"; //编辑页面分享事件
    public final static String eventClickCreateEditorManagePage = "EVENT_CLICK_CREATE_EDITOR_MANAGEPAGE"; //编辑页面管理页面事件
    public final static String eventClickCreateEditorEditPageDelete = "EVENT_CLICK_CREATE_EDITOR_EDITPAGE_DELETE"; //编辑页删除一页事件
    /**
     * Square and friend-finding ids: entering the square, then one id per contact source used to
     * find friends.
     */
    public final static String eventActiveSquare = "EVENT_ACTIVE_SQUARE"; //广场活动
    /**
     * One id per import source for finding friends, plus the add-friend page and sending a
     * request.
     */
    public final static String eventClickFindFriendsContactList = "EVENT_CLICK_FINDFRIENDS_CONTACTLIST"; //点击导出手机通讯录按钮
    public final static String eventClickFindFriendsWeibo = "EVENT_CLICK_FINDFRIENDS_WEIBO"; //点击导出微博好友按钮
    public final static String eventClickFindFriendsQq = "EVENT_CLICK_FINDFRIENDS_QQ"; //点击导出QQ好友按钮
    public final static String eventClickFindFriendsWeixin = "EVENT_CLICK_FINDFRIENDS_WEIXIN"; //点击导出微信好友按钮
    /**
     * Add-friend page entry, then the send-request action.
     */
    public final static String eventActiveAddFriend = "EVENT_ACTIVE_ADDFRIEND"; //添加好友页面
    public final static String eventClickAddFriendSenApplication = "EVENT_CLICK_ADDFRIEND_SENAPPLICATION"; //点击发送好友申请
    public final static String eventClickEditorCopy = "EVENT_CLICK_EDITOR_COPY"; //编辑页面带子页面 点击复制
    /**
     * Journal list ids: the list page, card versus thumbnail view mode, search by date or title,
     * then the protected cover.
     */
    public final static String eventActiveJournalList = "EVENT_ACTIVE_JOURNAL_LIST"; //点击笔记簿页面
    public final static String eventActiveJournalCard = "EVENT_ACTIVE_JOURNAL_CARD"; //笔记卡片模式
    public final static String eventActiveJournalThumbnail = "EVENT_ACTIVE_JOURNAL_THUMBNAIL"; //笔记缩略模式
    public final static String eventClickJournalSearch = "EVENT_CLICK_JOURNAL_SEARCH"; //笔记页面搜索
    public final static String eventClickJournalDate = "EVENT_CLICK_JOURNAL_DATE"; //点击笔记查找时间
    public final static String eventClickJournalTitle = "EVENT_CLICK_JOURNAL_TITLE"; //笔记查找标题
    /**
     * Cover and unlock ids: reaching the unlock page, a successful unlock and a changed password
     * are recorded as separate steps of one flow.
     */
    public final static String eventActiveJournalCover = "EVENT_ACTIVE_JOURNAL_COVER"; //笔记进入解锁验证页
    public final static String eventClickJournalCoverComment = "EVENT_CLICK_JOURNAL_COVER_COMMENT"; //笔记封面评论
    public final static String eventActiveJournalCoverUnlocked = "EVENT_ACTIVE_JOURNAL_COVER_UNLOCKED"; //密保验证成功
    public final static String eventClickJournalCoverChangeSuccess = "EVENT_CLICK_JOURNAL_COVER_CHANGE_SUCCESS"; //密码修改成功
    /**
     * Profile-field ids: one per editable profile field tapped.
     */
    public final static String eventClickMeProfileBlood = "EVENT_CLICK_ME_PROFILE_BLOOD"; //点击个人中心--血型
    public final static String eventClickMeProfileTag = "EVENT_CLICK_ME_PROFILE_TAG"; //点击个人中心--标签
    /**
     * Browsing ids for the world and friends page, topics and the home list, plus the main tabs.
     */
    public final static String eventActiveWorldFriend = "EVENT_ACTIVE_WORLD_FRIEND"; //进入世界/好友页面
    public final static String eventActiveTopicDetail = "EVENT_ACTIVE_TOPIC_DETAIL"; //进入专题详情页面
    public final static String eventActiveTopicList = "EVENT_ACTIVE_TOPICLIST"; //进入专题列表页面
    public final static String eventActiveHomepage = "EVENT_ACTIVE_HOMEPAGE"; //首页推荐列表
    public final static String eventClickTabHomepage = "EVENT_CLICK_TAB_HOMEPAGE"; //点击主页tab
    public final static String eventActiveTabCreate = "EVENT_ACTIVE_TAB_CREATE"; //点击创作tab
    public final static String eventClickJournalBook = "EVENT_CLICK_JOURNAL_BOOK"; //点击新增笔记簿
    /**
     * Artist template editing: save and publish in the editor, then submit on the publish page.
     */
    public final static String eventClikeMeArtistCreateTemplateSave = "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_SAVE"; //编辑模板保存按钮
    public final static String eventClikeMeArtistCreateTemplatePublish = "EVENT_CLIKE_ME_ARTIST_CREATETEMPLATE_PUBLISH"; //编辑模板发布
    public final static String eventClikeMeArtistTemplateSubmit = "EVENT_CLIKE_ME_ARTIST_TEMPLATE_SUBMIT"; //发布页提交
    /**
     * Artist account ids: entering the account page, binding a payout account and its success,
     * withdrawing and its success, income and withdrawal history.
     */
    public final static String eventActiveMeArtistAccount = "EVENT_ACTIVE_ME_ARTIST_ACCOUNT"; //进入账户管理页面
    public final static String eventActiveMeArtistBindAlipay = "EVENT_ACTIVE_ME_ARTIST_BINDALIPAY"; //点击绑定支付宝
    public final static String eventActiveMeArtistBindAlipaySuccess = "EVENT_ACTIVE_ME_ARTIST_BINDALIPAY_SUCESS"; //绑定支付宝成功
    public final static String eventActiveMeArtistAccountWithdraw = "EVENT_ACTIVE_ME_ARTIST_ACCOUNT_WITHDRAW"; //点击提现
    public final static String eventActiveMeArtistAccountWithdrawSuccess = "EVENT_ACTIVE_ME_ARTIST_ACCOUNT_WITHDRAW_SUCCESS"; //提现申请成功
    public final static String eventActiveMeArtistIncome = "EVENT_ACTIVE_ME_ARTIST_INCOME"; //点击累计收益
    public final static String eventActiveMeArtistWithdrawRecord = "EVENT_ACTIVE_ME_ARTIST_WITHDRAWRECORD"; //点击提现记录
    /**
     * Purchased-items ids: the purchases page, then one id per item kind.
     */
    public final static String eventClikeMePurchased = "EVENT_CLIKE_ME_PURCHASED"; //点击购买
    public final static String eventClikeMePurchasedTemplate = "EVENT_CLIKE_ME_PURCHASED_TEMPLATE"; //购买模板
    public final static String eventClikeMePurchasedFont = "EVENT_CLIKE_ME_PURCHASED_FONT"; //购买字体
    public final static String eventClikeMeSettingVote = "EVENT_CLIKE_ME_SETTING_VOTE"; //投票
    /**
     * Export choice in create: paged output or one long image.
     */
    public final static String eventClickCreatePaging = "EVENT_CLICK_CREATE_PAGING"; //分页
    public final static String eventClickCreateLongChart = "EVENT_CLICK_CREATE_LONGCHART"; //长图
    /**
     * Publish, login and phone-binding ids. Each success has its own id next to the one for
     * entering the step.
     */
    public final static String eventActivePublish = "EVENT_ACTIVE_PUBLISH"; //发布页面
    public final static String eventActivePublishSuccess = "EVENT_ACTIVE_PUBLISH_SUCCESS"; //发布页面 发布成功
    public final static String eventClickPublishSuccessTopicInsert = "EVENT_CLICK_PUBLISH_SUCCESS_TOPIC_INSERT"; //发布页面 成功点击专题
    /**
     * Login success and phone binding. Skipping the binding is its own id, so completed and
     * skipped binds can be compared.
     */
    public final static String eventActiveLoginSuccess = "EVENT_ACTIVE_LOGIN_SUCCESS"; //登录成功
    public final static String eventActiveBindingPhone = "EVENT_ACTIVE_BINDING_PHONE"; //绑定手机页面
    public final static String eventActiveBindingPhoneSuccess = "EVENT_ACTIVE_BINDING_PHONE_SUCCESS"; //绑定手机 手机绑定成功
    public final static String eventActiveBindingPhoneSkip = "EVENT_ACTIVE_BINDING_PHONE_SKIP"; //暂不绑定
    public final static String eventActiveBingdingCopy = "EVENT_ACTIVE_BINGDING_COPY"; //拷贝
    public final static String eventActiveBingdingCopySuccess = "EVENT_ACTIVE_BINGDING_COPY_SUCCESS"; //拷贝成功
    /**
     * Friend search, a generic item click and the print flow.
     */
    public final static String eventActiveFindFriendsSearch = "EVENT_ACTIVE_FINDFRIENDS_SEARCH"; //搜索好友
    public final static String eventClickObdedex = "EVENT_CLICK_OBDEDEX";//点击手账
    /**
     * Print-template editing and the order-now action.
     */
    public final static String eventClickPrintEdit = "EVENT_CLICK_PRINT_EDIT"; //编辑打印模板
    public final static String eventClickPrintOrderNow = "EVENT_CLICK_PRINT_ORDER_NOW"; //立即订单

    /**
     * Attribute key names for the key/value pairs taken by trackEvent and endEvent. For example,
     * trackEvent(ctx, event, StatUtil.sourceKey, "home") sends {source=home}.
     */
    public final static String sourceKey = "source";
    public final static String cateKey = "cate";
    public final static String indexKey = "index";
    public final static String objectKey = "object";
    public final static String typeKey = "type";
    /**
     * Attribute values are always strings, because both the varargs and the map are typed String.
     * Numbers must be converted before they are passed, as endEvent does with duration.
     */
    public final static String costKey = "cost";
    public final static String entranceKey = "entrance";

    /** 笔记页面创建笔记 **/
    public static final String eventClickJournalBookCreateAlt = "EVENT_CLICK_JOURNAL_BOOK_CREATE";
    /** 【笔记】点击新增笔记本 **/
    public static final String eventClickJournalBookCreate = "EVENT_CLICK_JOURNAL_BOOK_CREATE";
    /** 【笔记】点击切换笔记本 **/
    public static final String eventClickJournalBookSwitch = "EVENT_CLICK_JOURNAL_BOOK_SWITCH";
    /** 【笔记】点击笔记本移动至 **/
    public static final String eventClickJournalMove = "EVENT_CLICK_JOURNAL_MOVE";
    /** 【笔记】笔记本移动至 **/
    public static final String eventClickJournalMoveSuccess = "EVENT_CLICK_JOURNAL_MOVE_SUCCESS";
    /** 【笔记页面】点击笔记本分享 **/
    public static final String eventClickJournalBookShare = "EVENT_CLICK_JOURNAL_BOOK_SHARE";
    /** 【笔记页面】成功分享笔记本 **/
    public static final String eventClickJournalBookShareSuccess = "EVENT_CLICK_JOURNAL_BOOK_SHARE_SUCCESS";
    /** 【笔记页面】编辑页面点击保存 **/
    public static final String eventClickEditorSave = "EVENT_CLICK_EDITOR_SAVE";
    /** 【笔记页面】编辑页面点击发布 **/
    public static final String eventClickEditorPublish = "EVENT_CLICK_EDITOR_PUBLISH";
    /** 【广场】广场附近列表页面 **/
    public static final String eventActiveSquareNearby = "EVENT_ACTIVE_SQUARE_NEARBY";
    /** 【我】进入设置页面 **/
    public static final String eventActiveMeSettingAlt = "EVENT_ACTIVE_ME_SETTING";
    /** 【我】个人中心--学校 **/
    public static final String eventClickMeProfileSchool = "EVENT_CLICK_ME_PROFILE_SCHOOL";
    /** 【回收站】回收笔记页面删除 **/
    public static final String eventClickMeRecycle = "EVENT_CLICK_ME_RECYCLE";
    /** 【回收站】回收笔记成功 **/
    public static final String eventClickMeRecycleSuccess = "EVENT_CLICK_ME_RECYCLE_SUCCESS";
    /** 编辑页面调整透明度 **/
    public static final String eventClickEditorTransparency = "EVENT_CLICK_EDITOR_TRANSPARENCY";
    /** 【广场】进入世界页面 **/
    public static final String eventActiveSquareWorld = "EVENT_ACTIVE_SQUARE_WORLD";
    /** 【广场】进入好友页面 **/
    public static final String eventActiveSquareFriend= "EVENT_ACTIVE_SQUARE_FRIEND";

    /**
     * 分享本子
     */
    public static final String eventClickCreateShareBook = "EVENT_CLICK_CREATE_SHAREBOOK";                  //创建分享页面
    /**
     * Shared-book ids: opening the create page, submitting it, tapping join, and the join popup.
     */
    public static final String eventClickCreateShareBookSuccess = "EVENT_CLICK_CREATE_SHAREBOOK_SUCCESS";   //提交创建分享本子
    public static final String eventClickShareShareBook = "EVENT_CLICK_SHARE_SHAREBOOK";                    //点击加入分享
    public static final String eventClickShareShareBookPopup = "EVENT_CLICK_SHARE_SHAREBOOK_POPUP";         //加入分享弹框



    /** 点击 素材收集箱 **/
    public static final String eventActiveCollectMaterial = "EVENT_ACTIVE_COLLECT_MATERIAL";
    /** 素材收集成功 **/
    public static final String eventClickCollectMaterialSuccess = "EVENT_CLICK_COLLECT_MATERIAL_SUCCESS";
    /** 点击 编辑-打印机模版 **/
    public static final String eventClickEditorPrintModel = "EVENT_CLICK_EDITOR_PRINT_MODEL";
    /** 点击 打印队列 进入详情 **/
    public static final String eventClickPrintDetail = "EVENT_CLICK_PRINT_DETAIL";
    /** 点击 打印队列 进入立刻打印 **/
    public static final String eventClickPrintDetailPrintNow = "EVENT_CLICK_PRINT_DETAIL_PRINT_NOW";
    /** 点击微信 **/
    public static final String eventClickObdedexShareWechat = "EVENT_CLICK_OBDEDEX_SHARE_WECHAT";
    /** 点击微信朋友圈 **/
    public static final String eventClickObdedexShareWechatFriend = "EVENT_CLICK_OBDEDEX_SHARE_WECHATFRIEND";
    /** 点击微博 **/
    public static final String eventClickObdedexShareWeibo = "EVENT_CLICK_OBDEDEX_SHARE_WEIBO";
    /** 点击qqzone **/
    public static final String eventClickObdedexShareQqZone = "EVENT_CLICK_OBDEDEX_SHARE_QQZONE";
    /** 点击qq好友 **/
    public static final String eventClickObdedexShareQqFriend = "EVENT_CLICK_OBDEDEX_SHARE_QQFRIEND";
    /** 点击 Twitter **/
    public static final String eventClickObdedexShareTwitter = "EVENT_CLICK_OBDEDEX_SHARE_TWITTER";
    /** 点击 Facebook **/
    public static final String eventClickObdedexShareFacebook = "EVENT_CLICK_OBDEDEX_SHARE_FACEBOOK";
    /** 点击保存图片 **/
    public static final String eventClickObdedexShareSaveImage = "EVENT_CLICK_OBDEDEX_SHARE_SAVEIMAGE";
    /** 点击复制链接 **/
    public static final String eventClickObdedexShareCopyLink = "EVENT_CLICK_OBDEDEX_SHARE_COPYLINK";
    /** 点击系统分享 **/
    public static final String eventClickObdedexShareSystem = "EVENT_CLICK_OBDEDEX_SHARE_SYSTEM";
    /** 点击 活动 **/
    public static final String eventActiveActiaity = "EVENT_ACTIVE_ACTIAITY";
    /** 点击 活动页面的tab **/
    public static final String eventClickActiaity = "EVENT_CLICK_ACTIAITY";
    /** 点击 活动进入详情页 **/
    public static final String eventClickActiaityDetail = "EVENT_CLICK_ACTIAITY_DETAIL";
    /** 背景进入气泡 **/
    public static final String eventActiveCreateEditorBackgroundMini = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_MINI";
    /** 背景全屏的页面 **/
    public static final String eventActiveCreateEditorBackgroundFull = "EVENT_ACTIVE_CREATE_EDITOR_BACKGROUND_FULL";
    /** 背景点击 **/
    public static final String eventClickCreateEditorBackground = "EVENT_CLICK_CREATE_EDITOR_BACKGROUND";
    /** 贴纸进入气泡 **/
    public static final String eventActiveCreateEditorStickersMini = "EVENT_ACTIVE_CREATE_EDITOR_STICKERS_MINI";
    /** 贴纸全屏的页面 **/
    public static final String eventActiveCreateEditorStickersFull = "EVENT_ACTIVE_CREATE_EDITOR_STICKERS_FULL";
    /** 贴纸点击分类 **/
    public static final String eventClickCreateEditorStickersCategory = "EVENT_CLICK_CREATE_EDITOR_STICKERS_CATEGORY";
    /** 贴纸点击 **/
    public static final String eventClickCreateEditorStickers = "EVENT_CLICK_CREATE_EDITOR_STICKERS";
    /** 手绘进入气泡 **/
    public static final String eventActiveCreateEditorPencilMini = "EVENT_ACTIVE_CREATE_EDITOR_PENCIL_MINI";
    /** 手绘全屏的页面 **/
    public static final String eventActiveCreateEditorPencilFull = "EVENT_ACTIVE_CREATE_EDITOR_PENCIL_FULL";
    /** 添加图片 **/
    public static final String eventClickCreateEditorImagesInsert = "EVENT_CLICK_CREATE_EDITOR_IMAGES_INSERT";
    /** 美化图片 **/
    public static final String eventClickCreateEditorImagesPicture = "EVENT_CLICK_CREATE_EDITOR_IMAGES_PICTURE";

    /**
     * Pending timed events: event name mapped to its elapsedRealtime millisecond value at
     * startEvent. endEvent removes an entry; an event that is started but never ended stays in the
     * map for the life of the process.
     */
    private static Map<String, Long> eventStartTimes = new HashMap<String, Long>();

    /**
     * Short aliases with unchanged arguments and results. onEvent goes to the varargs trackEvent,
     * onEventBegin to startEvent, onEventEnd to the varargs endEvent.
     */
    public static void onEvent(Context ctx, String event, String ... prapes) { trackEvent(ctx, event, prapes); }
    public static void onEventBegin(String event) { startEvent(event); }
    /**
     * Returns the elapsed milliseconds from endEvent, or 0 when the event was never started.
     */
    public static long onEventEnd(String event, String ... prapes) { return endEvent(event, prapes); }

    /**
     * Sends an event with optional flat key/value attributes. With two or more strings it builds a
     * map and passes it to the map overload; with zero or one string it sends the bare event
     * itself. The ctx parameter is not read: every send uses the application context from
     * AppState, so a caller's Activity context is never passed on.
     */
    public static void trackEvent(Context ctx, String event, String ... prapes){
        Context appCtx = AppState.getInstance().getAppContext();
        // One string has no partner, so it is not treated as an attribute and the event is sent
        // with no map.
        if(prapes.length >= 2){
            HashMap<String,String> prapeMap = new HashMap<>();
            // Steps two at a time, with i as the key index and i+1 as its value. Example:
            // ("source","home","index","3") gives {source=home, index=3}. A repeated key
            // overwrites its earlier value in the map.
            for(int i = 0; i < prapes.length; i+=2){
                int vIdx = i+1;
                // Odd length: the last key has no value and is dropped, so ("a","1","b") yields
                // {a=1}.
                if(vIdx >= prapes.length){
                    break;
                }
                prapeMap.put(prapes[i], prapes[vIdx]);
            }
            // Going through the map overload applies its empty-name check and its logging.
            trackEvent(appCtx, event,prapeMap);
        }else{
            // Bare event without attributes, followed by a log line holding only the id.
            MobclickAgent.onEvent(appCtx,event);
            LogHelper.Logger.info("StatUtil",event);
        }

    }

    /**
     * Sends an event with an attribute map. Empty or null names return early, so nothing is sent
     * or logged for them. The log line appends the map's toString, for example
     * "EVENT_CLICK_CREATE_EDITOR_SAVE:{type=1}".
     */
    public static void trackEvent(Context ctx, String event, @NonNull HashMap<String, String> map) {
        if(TextUtils.isEmpty(event)){
            return;
        }
        // The application context from AppState is used, not the ctx argument.
        Context appCtx = AppState.getInstance().getAppContext();
        // @NonNull on map is a lint contract only; it does not stop a null from arriving at run
        // time.
        MobclickAgent.onEvent(appCtx,event,map);

        // Logged after the send, so the line records an event that was already handed to
        // MobclickAgent.
        LogHelper.Logger.info("StatUtil",event+":"+map);

    }

    /**
     * 开始事件（不支持嵌套）
     * @param event
     */
    public static void startEvent(String event) {
        // Empty or null names are never stored, so a later endEvent with such a name finds no
        // start and returns 0.
        if(TextUtils.isEmpty(event)) {
            return;
        }

        // One slot per name: a second startEvent before endEvent overwrites the first timestamp,
        // so nested or overlapping runs of the same event are not supported. elapsedRealtime is
        // monotonic since boot and includes deep sleep, so wall-clock changes do not affect the
        // measured duration.
        eventStartTimes.put(event, SystemClock.elapsedRealtime());
    }

    /**
     * 结束事件
     * @param event
     * @param prapes
     * @return 周期时长
     */
    public static long endEvent(String event, String ... prapes) {
        // Builds the map like trackEvent and drops a trailing key that has no value. Unlike
        // trackEvent, zero or one string still yields a map (an empty one), because the map
        // overload needs a map to add the duration to.
        HashMap<String,String> prapeMap = new HashMap<>();
        for(int i = 0; i < prapes.length; i+=2){
            int vIdx = i+1;
            // Example: ("type","2","x") gives {type=2}, and endEvent then adds duration.
            if(vIdx >= prapes.length){
                break;
            }
            prapeMap.put(prapes[i], prapes[vIdx]);
        }
        // A fresh map is built on each call, so the duration added by the overload never touches
        // caller data on this path.
        return endEvent(event, prapeMap);
    }

    /**
     * Ends a timed event and reports it. A caller-supplied map is changed in place: a "duration"
     * entry is added, replacing any value the caller put under that key. Returns the elapsed
     * milliseconds, or 0 when no start was recorded.
     */
    public static long endEvent(String event, HashMap<String, String> prapeMap) {
        // remove both reads and clears the start, so a second endEvent for the same name without a
        // new startEvent finds nothing and returns 0.
        Long start =  eventStartTimes.remove(event);
        // No matching start (never started, already ended, or started with an empty name): logs a
        // warning and sends nothing.
        if(start == null) {
            LogHelper.Logger.warn("StatUtil", "onEventEnd:not start event="+event);
            return 0;
        }
        // Example: started at 10000 ms and ended at 12500 ms gives time = 2500, which is sent as
        // duration="2500" and as the value 2500.
        long time = SystemClock.elapsedRealtime() - start;
        // The attribute is the decimal string of the full long value.
        prapeMap.put("duration", String.valueOf(time));
        Context appCtx = AppState.getInstance().getAppContext();
        // The int cast keeps the value for durations up to 2147483647 ms, about 24.8 days. Longer
        // runs wrap to a different number, while the duration attribute keeps the full long.
        MobclickAgent.onEventValue(appCtx, event, prapeMap, (int) time);
        LogHelper.Logger.info("StatUtil", "event="+event+",times="+time);
        // Returns the long before the cast, so callers see the full duration even when the sent
        // value wrapped.
        return time;
    }
}
