/*
 * Static helpers for the web module. They build page URLs against the host that ApiUrls selects,
 * read and write cookies through the TBS CookieManager, turn URLs into Intents and classify hosts
 * as trusted or app-owned. buildUrl is the shared base for openWebView, openWebViewWithParams,
 * getCookies and setCookie, so cookies are read and written for the same host the pages load from.
 * Trust comes from isTrustedHost plus the regexes in trustedHostPatterns.
 */
package com.obdedex.com.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.model.UserModel;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Web模块的一些帮助函数: 构造Url, sync cookie
 */
public class WebHelper {
    public static final String WORLD_TAB = "world";
    public static final String NEW_WORLD_TAB = "newworld";
    public static final String NEARBY_TAB = "nearby";
    public static final String MY_TRENDS_TAB = "mytrends";
    public static final String MY_LIKES_TAB = "mylikes";
    /**
     * Path templates whose %s slots buildUrl fills from params. For example, TREND_COMMENT_PATH
     * with ("12", "34") gives "trend/12/comment/34".
     */
    public static final String TREND_COMMENT_PATH = "trend/%s/comment/%s";
    public static final String TREND_PATH = "trend/%s";
    public static final String TRENDS_PATH = "trends/%s";
    public static final String TOPIC_PATH = "topic/%s";
    public static final String API_HOST = "api.journal-app.example";
    public static final String TEST_HOST = "test.journal.studio.example";
    /** 信得过域名 */
    public static int FLAG_DOMAIN = 0x01;
    /** 信得过二级域名 */
    public static int FLAG_SECOND = 0x02;
    /** 信得过三级域名 */
    public static int FLAG_THIRD = 0x04;
    /**
     * Equals 0x07, all three bits; getUrlFlags returns either this value or 0.
     */
    public static int TRUSTED_FLAGS = FLAG_DOMAIN|FLAG_SECOND|FLAG_THIRD;
    public static final String FAQ_PATH = "/shop/print/FAQ?showNav=1";
    public static final String PRINT_DETAIL_PATH = "shop/print/detail";
    public static final String PRINT_DETAIL_URL = "/shop/print/detail?showNav=1";

    private static final boolean DEBUG_LOG = false;

    /**
     * Regexes matched against the whole host in getUrlFlags; the list starts empty.
     */
    private static List<String> trustedHostPatterns = new ArrayList<>();

    public static void init() {
    }

    public static String buildUrl(String path, String... params) {
        String url;
        if(ApiUrls.isTestMode()) {
            url = "http://" + TEST_HOST + "/";
        } else if (ApiUrls.getImgUrl().equals(ApiUrls.buildBaseUrl(null, false))) {
            // the app is switched to another host (ApiUrls.baseUrl): its web api is there too
            url = ApiUrls.buildBaseUrl(null, false);
        } else {
            url = "http://" + API_HOST + "/";
        }
        if(!TextUtils.isEmpty(path)) {
            if(path.startsWith("/")) {
                // Strips a leading slash so that, after a base ending in "/", the result has no
                // double slash.
                path = path.substring(1);
            }
            // Runs String.format: too few params throws MissingFormatArgumentException, extra ones
            // are ignored, and a literal % in the path must be written as %%.
            path = String.format(path, params);
            url += path;
        }
        return url;
    }

    /** 打开服务器端WebView的界面 */
    public static void openWebView(Context ctx, String name, String url, String... params) {
        // A full http or https URL is used unchanged and params are ignored; anything else is
        // treated as a path template.
        if(!url.matches("http[s]?://.*")) {
            url = buildUrl(url, params);
        }
        MoriWebViewActivity.start(ctx, url, name);
    }

    /**
     * Unlike openWebView, url always goes through buildUrl, so it must be a path. Each extra entry
     * is appended as an encoded query parameter after formatting.
     */
    public static void openWebViewWithParams(Context context, String name, Map<String, String> extraParams, String url, String... params) {
        url = buildUrl(url, params);

        // 添加url参数
        if(extraParams != null) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for (Map.Entry<String, String> entry : extraParams.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            url = uriBuilder.build().toString();
        }

        MoriWebViewActivity.start(context, url, name);
    }

    public static void clearCookies(Context context) {
        // Called before CookieManager is used by every cookie method here, which the older
        // CookieSyncManager API requires.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        cookieManager.removeSessionCookie();
        // Lollipop and later persist through CookieManager.flush; earlier versions need
        // CookieSyncManager.sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    public static String getCookies(Context context) {
        CookieSyncManager.createInstance(context);
        String url = buildUrl("");
        return CookieManager.getInstance().getCookie(url);
    }

    public static String getCookieForUrl(Context context, String url) {
        if (url == null) {
            return null;
        }
        CookieSyncManager.createInstance(context);
        Uri uri = Uri.parse(url);
        // Keeps only scheme and host, so the path is dropped and the cookies returned are those
        // visible at the site root.
        String cookieUrl = uri.getScheme() + "://" + uri.getHost();
        return CookieManager.getInstance().getCookie(cookieUrl);
    }

    /**
     * Writes the uid and token cookies for the buildUrl base host; with no logged-in user nothing
     * is written and existing cookies stay.
     */
    public static void syncUserCookies(Context context) {
        UserModel user = ApiManager.getUserSession().getUser();
        if(user != null) {
            setCookie(context, "uid", String.valueOf(user.getId()));
            setCookie(context, "token", user.getToken());
        }
    }

    public static void setCookie(Context context, String name, String value) {
        CookieSyncManager.createInstance(context);
        String url = buildUrl("");
        CookieManager instance = CookieManager.getInstance();
        // Sets a bare "name=value" with no attributes and no escaping; the log line records only
        // the key.
        instance.setCookie(url, name + "=" + value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        Log.i("WebViewHost", "setCookie:key=" + name);
    }

    public static void setCookieForUrl(Context context, String url, String name, String value) {
        CookieSyncManager.createInstance(context);
        CookieManager instance = CookieManager.getInstance();
        Uri uri = Uri.parse(url);
        // Unlike setCookie, this scopes the cookie to the scheme, host and path of the given URL.
        String value1 = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
        instance.setCookie(value1, name + "=" + value);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            instance.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    @Nullable
    public static Intent resolveIntent(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        if (scheme == null) {
            return null;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        switch (scheme) {
            case "app":
                String appPackage = context.getPackageName();
                Log.i("WebViewJSInterface", "open: packageName=" + appPackage + ", host=" + uri.getHost());
                if (TextUtils.equals(appPackage, uri.getHost())) {
                    // 限定此Intent只能打自己的Activity
                    intent.setPackage(appPackage);
                }
                break;

            case "tel":
                intent = new Intent(Intent.ACTION_CALL, uri);
                break;

            default:
                // contains("http") matches both http and https, so web URLs are never rewritten or
                // probed.
                if (!scheme.contains("http") && context.getPackageManager().resolveActivity(intent, 0) == null) {
                    // 查不到对应的Activity, 改成http再试
                    uri = uri.buildUpon().scheme("http").build();
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                }
        }

        // Adds the NEW_TASK flag whenever the context is not an Activity.
        if (!(context instanceof Activity)) {
            // 下面的代码保证从Service或者AlarmManager里面也能启动我们的Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * All or nothing: 0 for a null or hostless URL, TRUSTED_FLAGS for a trusted host or any
     * pattern match, and 0 otherwise.
     */
    public static int getUrlFlags(String url) {
        if (url == null) {
            return 0;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return 0;
        }

        if (isTrustedHost(host)) {
            return TRUSTED_FLAGS;
        }

        for (String pattern : trustedHostPatterns) {
            if (host.matches(pattern)) {
                return TRUSTED_FLAGS;
            }
        }
        return 0;
    }

    /**
     * Exact match on the two fixed hosts, or any host equal to or under the two domains.
     * "a.studio.example" passes, but "xstudio.example" fails because the dot is required.
     */
    public static boolean isTrustedHost(String host) {
        return API_HOST.equals(host)
                || TEST_HOST.equals(host)
                || isHostInDomain(host, "studio.example")
                || isHostInDomain(host, "flyer.example");
    }

    /** 应用自己的页面: 信得过的域名, 或应用服务器(ApiUrls)与网页(WebViewHost)的主机 */
    public static boolean isAppUrl(String url) {
        // Wider than isTrustedUrl: it also accepts hosts recognized by WebViewHost, the host of
        // ApiUrls.baseUrl, and hosts under the web URL's host. A null URL or host gives false.
        String host = url == null ? null : Uri.parse(url).getHost();
        return host != null && (isTrustedHost(host) || WebViewHost.isAppHost(url)
                || host.equals(Uri.parse(ApiUrls.baseUrl).getHost())
                || isHostInDomain(host, Uri.parse(ApiUrls.getWebUrl()).getHost()));
    }

    /**
     * Throws NullPointerException for a null host, so callers check for null first.
     */
    private static boolean isHostInDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Because getUrlFlags is all or nothing, this is the same as testing that the flags are
     * non-zero.
     */
    public static boolean isTrustedUrl(String url) {
        int flags = getUrlFlags(url);
        return (flags & FLAG_DOMAIN) > 0;
    }
}
