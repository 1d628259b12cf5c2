/*
 * Builds every server address the app uses from a baseUrl that can be changed at run time.
 * buildBaseUrl makes sure the base ends with a slash and appends an optional segment such as the
 * API version. buildFormattedUrl then adds a path filled in by String.format. The UserUrls and
 * SquareUrls groups and the other getters are thin wrappers over getApiUrl, one per endpoint.
 * Image and resource paths resolve against hosts chosen by testMode and by whether baseUrl still
 * holds the default address.
 */
package com.obdedex.com.api;

import android.text.TextUtils;

import java.util.Locale;

public class ApiUrls {

    public static final String TEST_HOST = "test_host";
    /**
     * When true, image, resource and web addresses switch to their test hosts.
     */
    public static boolean testMode = false;

    public static final String API_VERSION = "v1";
    public static final String TEST_BASE_URL = "http://test.company.example";

    private static final String API_URL = "http://api.app.example/";
    /**
     * ApiManager.init replaces this when a host was stored under TEST_HOST.
     */
    public static String baseUrl = API_URL;

    // on a host set by the debug menu's switch (TEST_HOST), files are served by that host too
    public static final String getResUrl() {
        // Order of precedence: testMode first, then a replaced baseUrl (returned with a trailing
        // slash), otherwise the default resource host.
        return isTestMode()? "http://test.img.company.example/": !API_URL.equals(baseUrl) ? buildBaseUrl(null, false) : "http://res.app.example/";
    }
    public static final String getImgUrl() {
        return isTestMode()? "http://test.img.company.example/": !API_URL.equals(baseUrl) ? buildBaseUrl(null, false) : "http://img.app.example/";
    }
    public static final String getWebUrl() {
        return isTestMode()?"http://test.company.example/":"http://app.example/";
    }

    private static boolean debugEnabled = false;

    public static boolean isTestMode() {
        return testMode;
    }

    public static void setDebugMode(boolean debug) {
    }


    /**
     * Example: with a baseUrl that lacks a final slash, sub "v1" gives baseUrl plus "/v1/", and
     * sub null gives baseUrl plus "/". The page flag does not change the result.
     */
    public static final String buildBaseUrl(String sub, boolean page){
        String url = page ? baseUrl : baseUrl;
        if(!TextUtils.isEmpty(url)){
            if(!url.endsWith("/")){
                url += "/";
            }
            if(sub ==null){
                return url;
            }else{
                return url+sub+"/";
            }
        }else{
            // With an empty or null base, the segment is appended with no slash before it.
            if(sub ==null){
                return baseUrl;
            }else{
                return baseUrl+sub+"/";
            }
        }

    }

    public static final String getApiUrl(String subPath, Object... params) {
        return buildFormattedUrl(ApiUrls.API_VERSION, subPath, params);
    }

    public static final String getRawUrl(String subPath, Object... params) {
        return buildFormattedUrl(null, subPath, params);
    }

    public static final String buildFormattedUrl(String version, String subPath, Object... params) {
        // Strips one leading slash so that joining the path to the slash-ended base does not
        // double the slash.
        if (subPath.startsWith("/")) {
            subPath = subPath.substring(1);
        }

        String url = buildBaseUrl(version, false);

        // Locale.ENGLISH keeps formatted numbers in ASCII digits whatever the device locale.
        // Example: getApiUrl("user/%s", "42") yields the base, then "v1/", then "user/42".
        return url + String.format(Locale.ENGLISH, subPath, params);
    }

    public abstract static class UserUrls {
        public static String getUserUrl(String userId) {
            return getApiUrl("user/%s", userId);
        }

        public static String getUserTagUrl(String userId) {
            return getUserUrl(userId) + "/tag";
        }

        public static String getEventsUrl() {
            return getApiUrl("user/events");
        }

        public static String getTemplatesUrl() {
            return getApiUrl("user/templates");
        }

        public static String getRecommendsUrl() {
            return getApiUrl("user/recommends");
        }

        public static String getCollectsUrl() {
            return getApiUrl("user/collects");
        }

        public static String getEventCollectUrl(String userId) {
            // The id is joined into the pattern itself rather than passed as a format argument.
            return getApiUrl("user/event/collect/" + userId);
        }

        public static String getEventSummaryUrl() {
            return getApiUrl("user/event/summary");
        }

        public static String getUserTagsUrl() {
            return getApiUrl("tags/user");
        }

        public static String getUserInfoUrl() {
            return getApiUrl("user/info");
        }
        public static String getEventInfoUrl(int sign) {
            return getApiUrl("user/event/info/"+sign);
        }

        public static String getEventDateUrl() {
            return getApiUrl("eventDate");
        }

        public static String getUserTemplateUrl(String userId) {
            return getApiUrl("user/templates/%s", userId);
        }

        public static String getLogUrl() {
            // The log path sits under the base with no version segment.
            return buildBaseUrl(null, false) + "log";
        }
    }

    public static abstract class SquareUrls {
        public static String getHotUrl() {
            return getApiUrl("square/hot");
        }

        public static String getTopicsUrl() {
            return getApiUrl("square/activity/topics");
        }

        public static String getActivityUrl(int topicId) {
            return getApiUrl("square/activity/" + topicId);
        }
    }

    public static String getRechargeUrl(String url) {
        return ApiUrls.getApiUrl("recharge/" + url);
    }

    public static String getOrderUrl(int uid) {
        // %d needs the int as given; for example, uid 7 yields "users/7/orders".
        return ApiUrls.getApiUrl("users/%d/orders", uid);
    }

    public static String getImageUrl(String path) {
        // Full http or https addresses are returned unchanged.
        if (path.matches("http[s]?://.*")) return path;
        if (path.startsWith("/")) path = path.substring(1);
        // A leading slash is removed first, so "/pics/a.png" becomes "pics/a.png". A path that
        // then starts with obdedex has that word cut off before the host is prepended.
        if (path.startsWith("obdedex")) path = path.substring("obdedex".length());
        return getImgUrl() + path;
    }

    public static String getResourceUrl(String path) {
        if (path.matches("http[s]?://.*")) return path;
        if (path.startsWith("/")) path = path.substring(1);
        if (path.startsWith("obdedex")) path = path.substring("obdedex".length());
        return getResUrl() + path;
    }

    public static String getNotifyUrl(int lastId) {
        // lastId 0 asks for "notify/all"; for example, 15 gives "notify/15".
        return ApiUrls.getApiUrl("notify/%s", lastId == 0 ? "all" : lastId);
    }

    public static String getResVersionUrl() {
        // The timestamp query makes each request URL different, so a cache cannot serve an old
        // version file.
        return getResUrl() + "common/res_version.json?ts=" + System.currentTimeMillis();
    }
}
