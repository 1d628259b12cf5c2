/*
 * Holds an int expire value and a new_user flag, which Gson fills when the login presenter parses
 * a verification-code response.
 */
package com.obdedex.com.login.model;

public class VerifyCode {

    private int expire;
    private boolean new_user;

    public int getExpire() {
        return expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public boolean isNew_user() {
        return new_user;
    }

    public void setNew_user(boolean new_user) {
        this.new_user = new_user;
    }
}
