package com.obdedex.com.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * A school entry of the user's profile (name, major, time); the user model holds a list of them.
 */
public class School {

    @SerializedName(value = "school_name", alternate = "schoolName")
    private String schoolName;
    @SerializedName(value = "major", alternate = "schoolMajor")
    private String schoolMajor;
    @SerializedName(value = "school_time", alternate = "schoolTime")
    private String schoolTime;
    /** 1..n as SchoolTypeModel names them (0 = not chosen yet). */
    @SerializedName(value = "school_type", alternate = "schoolType")
    private int schoolType;

    public String getSchoolName() {
        return schoolName;
    }

    public String getSchoolMajor() {
        return schoolMajor;
    }

    public String getSchoolTime() {
        return schoolTime;
    }

    public int getSchoolType() {
        return schoolType;
    }

    public void setSchoolType(int schoolType) {
        this.schoolType = schoolType;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolMajor(String schoolMajor) {
        this.schoolMajor = schoolMajor;
    }

    public void setSchoolTime(String schoolTime) {
        this.schoolTime = schoolTime;
    }
}
