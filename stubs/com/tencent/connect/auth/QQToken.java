/*
 * Plain holder of app id, token and openid. The expiry is kept as the given text and is never
 * checked, unlike the SDK's token.
 */
package com.tencent.connect.auth;

/** Stand-in for the QQ SDK's token holder (the SDK can't be had; see com.tencent.tauth.Tencent). */
public class QQToken {
    private final String appId;
    private String accessToken;
    private String expiresIn;
    private String openId;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAppId() {
        return appId;
    }
}
