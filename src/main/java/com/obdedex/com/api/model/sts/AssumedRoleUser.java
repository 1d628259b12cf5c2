/*
 * Gson-mapped holder for the AssumedRoleUser object of a token response: the JSON keys
 * AssumedRoleId and Arn fill the two private fields, which are read and written through plain
 * accessors.
 */
package com.obdedex.com.api.model.sts;

import com.google.gson.annotations.SerializedName;

public class AssumedRoleUser {

    @SerializedName(value = "AssumedRoleId")
    private String mAssumedRoleId;
    @SerializedName(value = "Arn")
    private String mArn;

    public String getAssumedRoleId() {
        return mAssumedRoleId;
    }

    public void setAssumedRoleId(String assumedRoleId) {
        mAssumedRoleId = assumedRoleId;
    }

    public String getArn() {
        return mArn;
    }

    public void setArn(String arn) {
        mArn = arn;
    }
}
