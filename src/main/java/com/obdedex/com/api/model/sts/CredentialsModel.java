/*
 * Gson-mapped holder for the Credentials object of a token response. The JSON keys
 * AccessKeySecret, AccessKeyId, Expiration and SecurityToken fill four private string fields
 * through their SerializedName annotations. Each field has a matching getter and setter. A field
 * stays null when its key is absent.
 */
package com.obdedex.com.api.model.sts;

import com.google.gson.annotations.SerializedName;

public class CredentialsModel {

    @SerializedName(value = "AccessKeySecret")
    private String mAccessKeySecret;
    @SerializedName(value = "AccessKeyId")
    private String mAccessKeyId;
    /**
     * Expiration is kept as the raw JSON string; nothing here parses it into a time.
     */
    @SerializedName(value = "Expiration")
    private String mExpiration;
    @SerializedName(value = "SecurityToken")
    private String mSecurityToken;

    public String getAccessKeySecret() {
        return mAccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        mAccessKeySecret = accessKeySecret;
    }

    public String getAccessKeyId() {
        return mAccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        mAccessKeyId = accessKeyId;
    }

    public String getExpiration() {
        return mExpiration;
    }

    public void setExpiration(String expiration) {
        mExpiration = expiration;
    }

    public String getSecurityToken() {
        return mSecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        mSecurityToken = securityToken;
    }
}
