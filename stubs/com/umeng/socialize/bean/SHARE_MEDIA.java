package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social SDK (not served): the share/sign-in platforms the app names, each
 * with the Android package of its app (null where the system share sheet is meant).
 */
public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo"),
    FACEBOOK("com.facebook.katana"),
    FACEBOOK_MESSAGER("com.facebook.orca"),
    LINE("jp.naver.line.android"),
    TWITTER("com.twitter.android"),
    WHATSAPP("com.whatsapp"),
    MORE(null);

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** The package of the platform's app, or null for the system share sheet. */
    public String getAppPackage() {
        return appPackage;
    }
}
