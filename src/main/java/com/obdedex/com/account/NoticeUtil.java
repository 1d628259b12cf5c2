/*
 * Acts on a tapped notice: web notices open in WebViewActivity, collection notices open
 * NoticeDetailActivity, and any other kind opens nothing. In every case the notice is then marked
 * read on the server.
 */
package com.obdedex.com.account;

import android.content.Context;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.NoticeModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.network.HttpClient;
import com.obdedex.com.common.WebViewActivity;

public class NoticeUtil {

    public static void handleNotice(Context context, NoticeModel noticeModel) {
        if (noticeModel.isH5Url()) {
            String url = noticeModel.getUrl();
            WebViewActivity.open(context, noticeModel.getTitle(), url);
        } else if (noticeModel.isCollection()) {
            NoticeDetailActivity.open(context, noticeModel);
        }
        readNotice(noticeModel.getId());
    }

    public static HttpClient.Task readNotice(int id) {
        // Posts to readNotify(id) with the reply parsed as ResultModel and no callback;
        // handleNotice ignores the returned task.
        return Api.getHttpClient().sendData("post", ApiUrl.readNotify(id), null, null, ResultModel.class, null);
    }
}
