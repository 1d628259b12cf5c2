/*
 * Builds and opens URLs on the app's web host, and manages the web view's cookies and external
 * intents. buildUrl picks the test or production host from ApiUrl, and the open, setCookie and
 * getCookies helpers all build on it. Each cookie helper creates the CookieSyncManager instance
 * before using CookieManager, and each write is flushed on Lollipop and later or synced on older
 * versions.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.Api;
import com.obdedex.com.api.ApiUrl;
import com.obdedex.com.api.model.UserModel;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.Map;

/**
 * 收掌网页的格式规范：
 * 网址中带[host]
 */
public class WebViewHost {


    /** 世界*/
    public static final String HOT_PATH = "world";
    /** 新鲜事*/
    public static final String NEW_WORLD = "newworld";
    /** owner的动态 */
    public static final String TREND = "trend/%s";
    /** 话题*/
    public static final String TOPIC = "topic/%s";


    /** owner的全部动态 */
    public static final String OTHER_TRENDS = "trends/%s";
    /** 我喜欢的*/
    public static final String MY_LIKES = "mylikes";
    /** 我的动态*/
    public static final String MY_TRENDS = "mytrends";
    /** 附近 */
    public static final String NEARBY = "nearby";
    /** 话题评论*/
    public static final String TREND_COMMENT = "trend/%s/comment/%s";

    /**
     * isAppHost accepts both hosts; buildUrl chooses between them with ApiUrl.isUseTestHost.
     */
    public static final String HOST = "api.notes.example";
    public static final String TEST_HOST = "test.notes.example";


    public static String buildUrl(String path, String... param) {
        StringBuilder sb = new StringBuilder();
        if (ApiUrl.isUseTestHost()) {
            sb.append("http://").append(TEST_HOST).append("/");
        } else {
            sb.append("http://").append(HOST).append("/");
        }
        if (!TextUtils.isEmpty(path)) {
            if(path.startsWith("/")){
                path = path.substring(1);
            }
            path = String.format(path, param);
            sb.append(path);
        }
        return sb.toString();
    }

    /**
     * Only an exact host match counts, so subdomains and other hosts return false.
     */
    public static boolean isAppHost(String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return HOST.equals(host) || TEST_HOST.equals(host);
    }

    /**
     * Removes both persistent and session cookies for every site, not only the app host.
     */
    public static void clearCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }else{
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Writes the uid and token cookies only when the user service returns a user; otherwise no
     * cookies change.
     */
    public static void initCookie(Context context) {

        UserModel user = Api.getUserService().getUser();
        if (user != null) {
            setCookie(context, "uid", String.valueOf(user.getId()));
            setCookie(context, "token", user.getToken());
        }
    }

    /**
     * Sets the cookie on the base URL of the current host. Only the key is logged, never the
     * value.
     */
    public static void setCookie(Context context, String key, String value) {
        CookieSyncManager.createInstance(context);
        String url = buildUrl("");
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, key + "=" + value);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }else{
            CookieSyncManager.getInstance().sync();
        }
        Log.i("WebViewHost", "setCookie:key=" + key);
    }

    /**
     * The cookie is set on the URL's scheme, host and path, so the port and query are dropped and
     * the cookie is tied to that path.
     */
    public static void setCookie(Context context, String url, String key, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        cookieManager.setCookie(origin, key + "=" + value);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            cookieManager.flush();
        }else{
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * A path that is not already an absolute http or https URL is expanded with buildUrl and its
     * params before the web screen starts.
     */
    public static void open(Context context, String title, String path, String... param) {

        if (!path.matches("http[s]?://.*")) {
            path = buildUrl(path, param);
        }
        MoriWebViewActivity.start(context, path, title);
    }

    /**
     * Unlike the other open, this one always passes the path through buildUrl. Each map entry is
     * then appended as an encoded query parameter.
     */
    public static void open(Context context, String title, Map<String, String> querys, String path, String... param) {

        path = buildUrl(path, param);

        if (querys != null) {
            Uri.Builder builder = Uri.parse(path).buildUpon();
            for (Map.Entry<String, String> entry : querys.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            path = builder.build().toString();
        }

        MoriWebViewActivity.start(context, path, title);
    }


    public static String getCookies(Context context) {
        CookieSyncManager.createInstance(context);
        String url = buildUrl("");

        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(url);
    }

    /**
     * Unlike setCookie with a URL, the lookup uses only the scheme and host and drops the path. A
     * null URL returns null without touching cookies.
     */
    public static String getCookies(Context context, String url) {
        if (url == null) {
            return null;
        }
        CookieSyncManager.createInstance(context);
        Uri uri = Uri.parse(url);
        String origin = uri.getScheme() + "://" + uri.getHost();
        CookieManager cookieManager = CookieManager.getInstance();
        return cookieManager.getCookie(origin);
    }

    @Nullable
    public static Intent getIntent(String url, Context context) {
        Intent intent = null;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (scheme != null) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                switch (scheme) {
                    case "tel":
                        intent = new Intent(Intent.ACTION_CALL, uri);
                        break;
                    case "app":
                        String packageName = context.getPackageName();
                        Log.i("WebViewJSInterface", "open: packageName=" + packageName + ", host=" + uri.getHost());
                        if(TextUtils.equals(packageName, uri.getHost())) {
                            intent.setPackage(packageName);
                        }
                        break;
                    default:
                        // For any other scheme, if no activity resolves the view intent, the URI
                        // is viewed as http with the rest unchanged; for example, an unhandled foo
                        // scheme becomes http with the same host and path.
                        if (!scheme.contains("http")) {
                            PackageManager packageManager = context.getPackageManager();
                            ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                            if (resolveInfo == null) {
                                scheme = "http";
                                intent = new Intent(Intent.ACTION_VIEW, uri.buildUpon().scheme(scheme).build());
                            }
                        }
                }

                if (!(context instanceof Activity)) {
                    // 如果没有指定启动模式，非activity时，启动activity需要添加
                    // Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            }
        }
        return intent;
    }

}
