/*
 * Holds the data of one artist certification application: real name, ID card photo path and a
 * separate local path, email, mobile, project name, position and introduction, personal page,
 * verify code, styles, works and whether the protocol box is checked. It is a plain bean with no
 * logic or validation, so every field starts as null, 0 or false until set. Four fields carry Gson
 * @SerializedName keys in snake_case, and the rest would be read and written by Gson under their
 * Java field names, m prefix included. It implements Serializable so the whole form can travel
 * through Java serialization.
 */
package com.obdedex.com.artist.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArtistCertificationModel implements Serializable{

    private String uid ;
    private int id ;

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getTruename() {
        return truename;
    }

    /**
     * 真实姓名
     */
    private String truename ;

    /**
     * 身份证照片路径
     */
    @SerializedName("identity_card_path")
    private String identityCardPath ;

    private String idcardLocalPath ;

    public void setIdentityCardPath(String path){
        this.identityCardPath = path ;
    }

    public String getIdentityCardPath(){
        return  this.identityCardPath ;
    }

    private String email ;

    public void setEmail(String email){
        this.email = email ;
    }

    public  String getEmail(){
        return  this.email ;
    }

    private String mobile ;

    public void setMobile(String mobile){
        this.mobile = mobile ;
    }

    public String getMobile(){
        return this.mobile ;
    }

    /**
     * Gson maps this field to the key project_name; without the annotation the key would be
     * mProjectName. The same holds for the position and introduction fields below.
     */
    @SerializedName("project_name")
    private String mProjectName ;

    public void setProjectName(String mProjectName){
        this.mProjectName = mProjectName ;
    }

    public String getProjectName(){
        return this.mProjectName ;
    }

    @SerializedName("project_position")
    private String mProjectPosition;

    public void setProjectPosition(String mProjectPosition){
        this.mProjectPosition = mProjectPosition ;
    }

    public String getProjectPosition(){
        return this.mProjectPosition ;
    }

    @SerializedName("project_introduction")
    private String mProjectIntroduction ;

    public void setProjectIntroduction(String mProjectIntroduction){
        this.mProjectIntroduction = mProjectIntroduction ;
    }

    public String getProjectIntroduction(){
        return this.mProjectIntroduction ;
    }

    private String works;


    public void setUid(String uid){
        this.uid = uid ;
    }

    public String getUid(){
        return this.uid ;
    }

    public void setId(int id){
        this.id = id ;
    }
    public int getId(){
        return this.id ;
    }

    private String mPersonalPage ;

    public String getPersonalPage() {
        return mPersonalPage;
    }

    public void setPersonalPage(String personalPage) {
        mPersonalPage = personalPage;
    }

    private String mVerifyCode ;

    public String getVerifyCode() {
        return mVerifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        mVerifyCode = verifyCode;
    }

    /**
     * The setter stores the caller's array reference and the getter hands that same array back, so
     * later changes to the array show up here.
     */
    private String[] mStyles ;

    public String[] getStyles() {
        return mStyles;
    }

    public void setStyles(String[] styles) {
        mStyles = styles;
    }

    public String getWorks() {
        return works;
    }

    public void setWorks(String works) {
        this.works = works;
    }


    /**
     * False until setProtoChecked(true) is called.
     */
    private boolean mProtoChecked ;

    public boolean isProtoChecked() {
        return mProtoChecked;
    }

    public void setProtoChecked(boolean protoChecked) {
        mProtoChecked = protoChecked;
    }

    public String getIdcardLocalPath() {
        return idcardLocalPath;
    }

    public void setIdcardLocalPath(String idcardLocalPath) {
        this.idcardLocalPath = idcardLocalPath;
    }
}
