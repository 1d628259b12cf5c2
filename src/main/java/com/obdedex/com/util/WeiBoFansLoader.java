package com.obdedex.com.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obdedex.com.api.adapter.GsonProvider;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts Sina authorization as soon as it is constructed. On success it loads followers and then
 * friends on a background task and passes the merged list to the listener. On authorization error
 * or cancel the listener gets null instead.
 */
public class WeiBoFansLoader {
    private static final String FRIENDS_URL = "https://api.weibo.com/2/friendships/friends.json";
    private static final String FOLLOWERS_URL = "https://api.weibo.com/2/friendships/followers.json";
    private static final String BIZ_FRIENDS_URL = "https://c.api.weibo.com/2/friendships/friends/biz.json";
    static final String AUTHORIZE_URL = "https://api.weibo.com/oauth2/authorize";

    static final String TAG = "WeiBoFansUtils";
    OnFansLoadedListener listener;

    Thread fetchThread;
    private AsyncTask<String,Void,List<WeiBoUserList.WeiBoUser>> fetchTask;
    private boolean cancelled;

    public interface OnFansLoadedListener {
        void onLoaded(List<WeiBoUserList.WeiBoUser> list);
    }

    /**
     * The context is cast to Activity, so it must be one. Otherwise the cast throws before any
     * listener call.
     */
    public WeiBoFansLoader(final Context context, final OnFansLoadedListener listener) {
        this.listener = listener;
        UMShareAPI.get(context).doOauthVerify((Activity) context, SHARE_MEDIA.SINA, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            	LogHelper.Logger.debug(TAG,"WeiBoFansUtils:"+(data != null ? data.keySet() : null));
                // A missing token is not an error here: fetchUsers returns an empty list for a
                // null token, so the listener receives an empty list rather than null.
                final String token = data.get("access_token");
                final String uid = data.get("uid");
                Log.i(TAG, "access_token: " + (token != null ? "***" : null) + "uid" +uid);

                fetchTask = new AsyncTask<String, Void, List<WeiBoUserList.WeiBoUser>>() {
					@Override
					protected void onPostExecute(List<WeiBoUserList.WeiBoUser> infos) {
						onResult(infos);
					}

					@Override
					protected List<WeiBoUserList.WeiBoUser> doInBackground(
							String... arg0) {
						return fetchAll(arg0);
					}
					
					protected List<WeiBoUserList.WeiBoUser> fetchAll(String... params){
                        String uid = params[0];
                        String access_token = params[1];
                        List<WeiBoUserList.WeiBoUser> list2 = new ArrayList<>();
                        // The two lists are appended without removing duplicates, so a user who is
                        // both follower and friend appears twice. Followers always come first in
                        // the result.
                        List<WeiBoUserList.WeiBoUser> list = fetchUsers(FOLLOWERS_URL, uid, access_token);
                        List<WeiBoUserList.WeiBoUser> list3 = fetchUsers(FRIENDS_URL, uid, access_token);
                        if(list!=null)list2.addAll(list);
                        if(list3!=null)list2.addAll(list3);
					    return list2;
				    }
					
					protected void onResult(List<WeiBoUserList.WeiBoUser> list){
						// After cancel() the listener is never notified, even if a result arrived.
						if(isCancelled()){
							return;
						}
                        WeiBoFansLoader.this.listener.onLoaded(list);
				    }
				};
				// The argument order must match fetchAll: params[0] is uid and params[1] is the
				// token.
				fetchTask.execute(uid,token);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                LogHelper.Logger.log("LoginView", "第三方授权失败", throwable);
                ToastUtil.show(context, "第三方授权失败");
                if (listener != null) {
                    listener.onLoaded(null);
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                ToastUtil.show(context, "第三方授权取消");
                if (listener != null) {
                    listener.onLoaded(null);
                }
            }

        });
    }

    private String fetchAuthPage(String uri) {
        try {
            return NetworkUtils.fetchString(AUTHORIZE_URL + "?client_id=YOUR_WEIBO_CLIENT_ID&redirect_uri=http://www.notebook-app.example&scope=all&display=mobile", 20);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Blocking network call, so it must run off the main thread. It never returns null. It stops
     * on a non-200 status, an IOException, next_cursor 0, cancel() or 100 users. The cap is
     * checked per page, so it can overshoot: 90 users plus a page of 50 gives 140.
     */
    public List<WeiBoUserList.WeiBoUser> fetchUsers(String api_url,String uid,String token){
        List<WeiBoUserList.WeiBoUser> list = new ArrayList<>();
        if (token == null) {
            return list;
        }
        // Cursor 0 requests the first page.
        int cursor = 0;

        // pages through the results by cursor until 100 users are collected or there is no next page
        while (list.size() < 100&&!cancelled) {
            String path = "";
            try {
                path = api_url
                        + "?access_token=" + URLEncoder.encode(token, "UTF-8")
                        + "&uid=" + uid + "&cursor=" + cursor;
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            try {
                HttpURLConnection connection = NetworkUtils.openConnection(path, 30);
                if (connection.getResponseCode() == 200) {
                    String json = FileUtils.readStream(connection.getInputStream());
                    Log.i(TAG, "getFansInfByInternet: " + json);
                    WeiBoUserList object = GsonProvider.getGson().fromJson(json,WeiBoUserList.class);
                    list.addAll(object.getUsers());
                    if (object.getNextCursor() != 0) {
                        Log.i(TAG, "run: " + object.toString());
                        cursor = object.getNextCursor();
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
        Log.i(TAG, "getFansInfByInternet: " + list.size());
        return list;
    }

    /**
     * Sets the flag that fetchUsers checks before each page. A request already in progress still
     * completes.
     */
    public void cancel(){
        if(fetchTask!=null){
            fetchTask.cancel(true);
        }
        cancelled = true;
    }
}
