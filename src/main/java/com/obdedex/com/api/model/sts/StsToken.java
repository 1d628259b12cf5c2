/*
 * Top-level Gson model for a token response: RequestId maps to a string, while AssumedRoleUser and
 * Credentials map to the nested AssumedRoleUser and CredentialsModel objects of this package.
 */
package com.obdedex.com.api.model.sts;

import com.google.gson.annotations.SerializedName;

public class StsToken {

    @SerializedName(value = "RequestId")
    private String mRequestId;

    @SerializedName(value = "AssumedRoleUser")
    private AssumedRoleUser mAssumedRoleUser;

    /**
     * Stays null after parsing if the JSON carries no Credentials key.
     */
    @SerializedName(value = "Credentials")
    private CredentialsModel mCredentials;

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String requestId) {
        mRequestId = requestId;
    }

    public AssumedRoleUser getAssumedRoleUser() {
        return mAssumedRoleUser;
    }

    public void setAssumedRoleUser(AssumedRoleUser assumedRoleUser) {
        mAssumedRoleUser = assumedRoleUser;
    }

    public CredentialsModel getCredentials() {
        return mCredentials;
    }

    public void setCredentials(CredentialsModel credentials) {
        mCredentials = credentials;
    }
}
