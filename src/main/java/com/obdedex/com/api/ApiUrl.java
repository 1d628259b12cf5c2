/*
 * Static forwarders: each method returns what the matching ApiUrls method returns, adding at most
 * a fixed path or a String conversion. UserUrl and SquareUrl mirror ApiUrls.UserUrls and
 * ApiUrls.SquareUrls. The class holds no state of its own.
 */
package com.obdedex.com.api;

/**
 * The url builder the api/network callers use; every url comes from {@link ApiUrls}, so the
 * host switch there applies to both.
 */
public class ApiUrl {

    /**
     * subPath and params go through unchanged; readNotify below shows a format-style path
     * ("notify/%d") filled from params.
     */
    public static String buildUrl(String subPath, Object... params) {
        return ApiUrls.getApiUrl(subPath, params);
    }

    public static String buildUrlWithVersion(String version, String subPath, Object... params) {
        return ApiUrls.buildFormattedUrl(version, subPath, params);
    }

    public static boolean isUseTestHost() {
        return ApiUrls.isTestMode();
    }

    public static String getImgHost() {
        return ApiUrls.getImgUrl();
    }

    public static String getResHost() {
        return ApiUrls.getResUrl();
    }

    public static String buildImageUrl(String path) {
        return ApiUrls.getImageUrl(path);
    }

    /**
     * The notice id is passed as the single param for the "%d" in "notify/%d".
     */
    public static String readNotify(int id) {
        return ApiUrls.getApiUrl("notify/%d", id);
    }

    /**
     * String.valueOf accepts any id type, so a String id such as ChargeModel's works as well as a
     * number; a null id becomes the text "null".
     */
    public static String payOrder(Object chargeId) {
        return ApiUrls.getRechargeUrl(String.valueOf(chargeId));
    }

    /**
     * The uid goes to getOrderUrl as an int, unconverted.
     */
    public static String payResource(int uid) {
        return ApiUrls.getOrderUrl(uid);
    }

    public static String resVersions() {
        return ApiUrls.getResVersionUrl();
    }

    public static class UserUrl {
        public static String templates() {
            return ApiUrls.UserUrls.getTemplatesUrl();
        }

        public static String summary() {
            return ApiUrls.UserUrls.getEventSummaryUrl();
        }

        public static String events() {
            return ApiUrls.UserUrls.getEventsUrl();
        }

        public static String recommends() {
            return ApiUrls.UserUrls.getRecommendsUrl();
        }

        public static String collects() {
            return ApiUrls.UserUrls.getCollectsUrl();
        }
    }

    public static class SquareUrl {
        public static String topics() {
            return ApiUrls.SquareUrls.getTopicsUrl();
        }

        public static String hots() {
            return ApiUrls.SquareUrls.getHotUrl();
        }
    }
}
