package com.obdedex.com.noticecenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.mission.SummaryMission;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.account.NoticeDetailActivity;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.artist.ui.ArtistCertificationActivity;
import com.obdedex.com.artist.ui.ArtistHomeActivity;
import com.obdedex.com.noticecenter.push.CommentClickHandler;
import com.obdedex.com.noticecenter.push.EventLikeClickHandler;
import com.obdedex.com.noticecenter.push.FriendRequestClickHandler;
import com.obdedex.com.noticecenter.push.NoticeClickHandler;
import com.obdedex.com.noticecenter.push.ResAuditClickHandler;
import com.obdedex.com.noticecenter.push.ShareBookPushHandler;
import com.obdedex.com.noticecenter.push.TopicNoticeClickHandler;
import com.obdedex.com.noticecenter.push.TrendCommentClickHandler;
import com.obdedex.com.noticecenter.push.TrendComplainFeedbackClickHandler;
import com.obdedex.com.noticecenter.push.TrendLikeClickHandler;
import com.obdedex.com.store.ui.HotDetailActivity;
import com.obdedex.com.util.log.Lg;
import com.obdedex.com.web.WebViewHost;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NoticeUtil {
    public static final String TYPE_EVENT_LIKE = "event_liked";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_TREND_LIKE = "trendLike";
    public static final String TYPE_TREND_COMMENT = "trendComment";
    public static final String TYPE_FRIEND_REQUEST = "friend_request";
    private static final String TAG = "NoticeUtil";
    public static Map<String, NoticeClickHandler> sNoticeClickHandlerMap = new HashMap<>();
    public static SummaryResultModel.SummaryModel sSummaryModel;
    private static SummaryMission sSummaryMission;
    public static List<Runnable> sRedDotChangeAction = new ArrayList<>();
    static{
        sNoticeClickHandlerMap.put(TYPE_COMMENT,  new CommentClickHandler());
        sNoticeClickHandlerMap.put(TYPE_EVENT_LIKE, new EventLikeClickHandler());

        sNoticeClickHandlerMap.put(TYPE_TREND_COMMENT, new TrendCommentClickHandler());
        sNoticeClickHandlerMap.put(TYPE_TREND_LIKE, new TrendLikeClickHandler());
        sNoticeClickHandlerMap.put(TYPE_FRIEND_REQUEST,new FriendRequestClickHandler());
        sNoticeClickHandlerMap.put("trendComplainFeedBack",new TrendComplainFeedbackClickHandler());
        sNoticeClickHandlerMap.put("collection",new TopicNoticeClickHandler());
        sNoticeClickHandlerMap.put("h5_url",sNoticeClickHandlerMap.get("collection"));

        sNoticeClickHandlerMap.put("res_audit",new ResAuditClickHandler());
        sNoticeClickHandlerMap.put("share_book",new ShareBookPushHandler());
    }

    public static void handleNotice(Context context, NoticeModel noticeModel) {
        if (noticeModel.isH5Url()) {
            String url = noticeModel.getUrl();

            WebViewHost.open(context, noticeModel.getTitle(), url);
        } else if (noticeModel.isCollection()) {
             NoticeDetailActivity.open(context, noticeModel);
        }else if ("res_audit".equals(noticeModel.getType())) {

            HotDetailActivity.startFromNotice(context,noticeModel.getResId() );

        } else if ("artist_audit".equals(noticeModel.getType())) {

            UserModel userModel = Api.getUserService().getUser();
            if(userModel.getIsArtist() == 2){
                ArtistHomeActivity.start(context,"notice");
            }else {
                ArtistCertificationActivity.start(context, "notice");
            }
        }
        readNotice(noticeModel.getId());
    }

    @Nullable
    public static HttpClient.Task readNotice(int id) {
        HttpClient.Task task = null;
        if (Api.getUserService().isLogined()) {
            if(sSummaryModel != null) {
                sSummaryModel.setHasNotice(false);
            }
            task = Api.getHttpClient().sendData("post", ApiUrl.readNotify(id), null, null, ResultModel.class, null);
        }
        return task;
    }

    public static NoticeClickHandler getClickHandler(String clickType){
        return sNoticeClickHandlerMap.get(clickType);
    }

    public static void readLikeNotice(int id) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page",20);
        params.put("page_number",0);
        Api.getHttpClient().sendData("GET", ApiUrl.buildUrl("newnotify/liked"), params,
                null, ResultModel.class, null);

        if(sSummaryModel != null) {
            sSummaryModel.setLikedRedDot(false);
        }
    }

    public static void readCommentNotice(int id) {
        if(sSummaryModel != null) {
            sSummaryModel.setCommentRedDot(false);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("per_page",20);
        params.put("page_number", 0);
        Api.getHttpClient().sendData("GET", ApiUrl.buildUrl("newnotify/comments"), params,
                null, ResultModel.class, null);

    }

    public static boolean hasUnReadNotice(){
        return sSummaryModel != null && (sSummaryModel.isCommentRedDot() || sSummaryModel.isLikedRedDot() || sSummaryModel.isHasNotice());
    }

    public static void addRedDotChangeAction(Runnable runnable) {
        sRedDotChangeAction.add(runnable);
    }

    public static void removeRedDotChangeAction(Runnable runnable) {
        sRedDotChangeAction.remove(runnable);
    }

    public static void checkRedDot(){
        if(Api.getUserService().isLogined()) {
            if (sSummaryMission == null) {
                sSummaryMission = new SummaryMission();
            }
            sSummaryMission.cancel();
            sSummaryMission.loadData(sOnSummaryLoadListener);
        }

    }
    private static SummaryMission.OnSummaryLoadListener sOnSummaryLoadListener = new SummaryMission.OnSummaryLoadListener() {
        @Override
        public void onSummayLoad(SummaryResultModel.SummaryModel summary) {
            if(summary != null){
                sSummaryModel = summary;
                for(Runnable r:sRedDotChangeAction){
                    r.run();
                }
            }
        }
    };


    public static void processNotifyClick(Context context, UMessage uMessage) {
        String data = null;
        String custom = uMessage.custom;//extra 中没有 data 时使用 custom
        Map<String, String> extra = uMessage.extra;
        if (extra != null) {
            data = extra.get("data");
        }
        Lg.i("NotiClickhandler", "data=" + data + ", custom=" + custom);
        if (TextUtils.isEmpty(data)) {
            data = custom;
        }
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject object = new JSONObject(data);
                String type = object.optString("type");

                NoticeClickHandler clickHandler = NoticeUtil.getClickHandler(type);

                String dataJson = object.optString("data", null);
                if (dataJson == null) {
                    dataJson = data;
                }
                Lg.i(TAG, "UmengNotificationClickHandler.dealWithCustomAction:type" + type);
                if (clickHandler != null) {
                    clickHandler.handleClick(context, type, dataJson);
                } else {
                    Lg.w(TAG, "UmengNotificationClickHandler.dealWithCustomAction:没有clickHandler");
                }
            } catch (Exception e) {
                Lg.e(TAG, "NotificationClickHandler", e);
            }
        }
    }
}
