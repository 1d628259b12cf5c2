package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Stand-in for the QQ SDK's user-info call (QQ's servers can't be had): without a token it answers
 * as QQ does for a missing sign-in, otherwise that the QQ server is out of reach.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || token.getAccessToken() == null) {
            listener.onError(new UiError(100030, "not signed in to QQ", "no access token"));
        } else {
            listener.onError(new UiError(-2, "network error", "QQ server stand-in: out of reach"));
        }
    }
}
