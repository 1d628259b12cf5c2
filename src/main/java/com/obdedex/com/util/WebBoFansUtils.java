/*
 * Starts a Sina Weibo OAuth flow through UMShareAPI on construction, then fetches the authorised
 * user's followers from the Weibo API on a background thread and parses the reply with Gson. The
 * auth callback stores token and uid, then calls getFansInfByInternet(0). That method builds the
 * request in the shared url field, and a new thread reads the response into result and logs the
 * parsed list if it is not null. Nothing is returned to callers.
 */
package com.obdedex.com.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.obdedex.com.util.log.Lg;
import com.obdedex.com.util.threadPlatform.ThirdFlatformLogin;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

public class WebBoFansUtils {
    static final String BASE_URL =
            "https://api.weibo.com/2/friendships/followers.json";
    ThirdFlatformLogin mThirdFlatformLogin;
    String token;
    String uid;
    String url = BASE_URL;
    String result;
    static final String TAG ="WebBoFansUtils";
    private int index=0;
    /**
     * The Context is cast to Activity for doOauthVerify, so passing any other kind throws
     * ClassCastException.
     */
    public WebBoFansUtils (final Context mContext){
        final UMShareAPI mShareAPI = UMShareAPI.get(mContext);
        //获取第三放授权登录信息
        mShareAPI.doOauthVerify((Activity) mContext, SHARE_MEDIA.SINA, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                Lg.d(TAG,"WebBoFansUtils:"+map.keySet());
                // If the map has no access_token, token stays null and the request below does
                // nothing.
                token=map.get("access_token");
                uid=map.get("uid");
                Log.i(TAG, "uid"+uid);
                getFansInfByInternet(0);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                Lg.e("LoginView", "第三方授权失败", throwable);
                Toast.makeText(mContext,"第三方授权失败",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                Toast.makeText(mContext,"第三方授权取消",Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void getFansInfByInternet(int index){
        this.index=index;
        // Without a token, meaning auth has not completed, the call returns silently.
        if (token!=null)
        {
            try {
                // The cursor picks the page, so index 0 asks for the first one. Only the token is
                // URL-encoded, and uid and index are appended as is. If encoding fails, url keeps
                // its previous value.
                url=BASE_URL+"?access_token="+ URLEncoder.encode(token,"UTF-8")+"&uid="+uid+"&cursor="+index;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Thread t= new Thread(){
                @Override
                public void run(){
                    super.run();
                    try {
                        Log.i(TAG, "getFansInfByInternet: "+BASE_URL);
                        HttpURLConnection httpURLConnection=
                                WebUtil.getHttpURLConnection(url,3);
                        // A status other than 200 is ignored, and the body is read only on 200.
                        if (httpURLConnection.getResponseCode()==200){
                            BufferedReader br = new BufferedReader(new InputStreamReader
                                    (httpURLConnection.getInputStream(),"UTF-8"));
                            // The whole body is read and handed to Gson.
                            StringBuilder sb=new StringBuilder();
                            String line;
                            // Lines are rejoined with '\n' because readLine strips their
                            // terminators.
                            while ((line=br.readLine())!=null){
                                sb.append(line).append('\n');
                            }
                            result=sb.toString();
                            Gson gson=new Gson();
                            try {
                                // Malformed JSON is caught and printed, and the parsed list is
                                // only logged.
                                WeiBoUserList list=gson.fromJson(result,WeiBoUserList.class);
                                if (list!=null){
                                    Log.i(TAG, "run: "+list.toString());
                                }
                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (IOException e) {
                        // A network or read error ends the thread after printing the stack trace.
                        e.printStackTrace();
                    }

                }
            };
            t.start();
        }
    }
    }
