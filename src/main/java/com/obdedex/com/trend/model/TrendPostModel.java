/*
 * Collects everything for a new post (text, either a linked ProjectModel or a list of images,
 * location, topics and a privacy value) and carries it across instance-state saves as a
 * Parcelable. toMap turns it into request parameters keyed by the KEY_ constants and chooses the
 * post type from what is attached: a project wins over images, and images win over plain text.
 * Every image must already have a remote URL before toMap is called, or it throws.
 */
package com.obdedex.com.trend.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obdedex.com.api.adapter.GsonProvider;
import com.obdedex.com.api.model.ProjectModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 动态发布模型
 *
 */
public class TrendPostModel implements Parcelable{

    /**
     * Parameter names sent with the post request; KEY_TYPE takes one of the TYPE_ values below.
     */
    public static final String KEY_CONTENT  = "content";
    public static final String KEY_IMAGE    = "image";
    public static final String KEY_EVENT_ID = "event_id";
    public static final String KEY_EVENT_VERSION = "event_version";
    public static final String KEY_EVENT_TITLE = "event_title";
    public static final String KEY_TYPE     = "type";
    public static final String KEY_TOPIC    = "topic";
    public static final String KEY_PRIVACY = "privacy";
    
    public static final String TYPE_TEXT    = "text";
    public static final String TYPE_IMAGE   = "image";
    public static final String TYPE_EVENT   = "event";
    
    private String mContent; // 发布的文字内容
    private ProjectModel mProjectModel; // 手帐
    /**
     * Starts empty and has no setter, so callers add or clear images through the list that
     * getTrendImageModels returns.
     */
    private ArrayList<TrendImageModel> mTrendImageModels 
            = new ArrayList<TrendImageModel>(); // 发布的图片列表
    
    private double mLat; // 纬度
    private double mLng; // 经度
    private String mLocation; // 地址
    /**
     * Sent unchanged under KEY_PRIVACY; this class gives the number no meaning of its own.
     */
    private int mPrivacy;//发布的动态是否公开

    /**
     * Stays null until setTopics is called, and while null toMap omits the topic parameter.
     */
    private ArrayList<Topic> mTopics;
    
    public TrendPostModel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side alone
     * corrupts the restored model. A null topic list is written as null and read back as null.
     */
    protected TrendPostModel(Parcel in) {
        mProjectModel = in.readParcelable(ProjectModel.class.getClassLoader());
        mTrendImageModels = in.createTypedArrayList(TrendImageModel.CREATOR);
        mContent = in.readString();
        mLat = in.readDouble();
        mLng = in.readDouble();
        mLocation = in.readString();
        mTopics = in.createTypedArrayList(Topic.CREATOR);
        mPrivacy = in.readInt();
    }

    public static final Creator<TrendPostModel> CREATOR = new Creator<TrendPostModel>() {
        @Override
        public TrendPostModel createFromParcel(Parcel in) {
            return new TrendPostModel(in);
        }

        @Override
        public TrendPostModel[] newArray(int size) {
            return new TrendPostModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mProjectModel, flags);
        dest.writeTypedList(mTrendImageModels);
        dest.writeString(mContent);
        dest.writeDouble(mLat);
        dest.writeDouble(mLng);
        dest.writeString(mLocation);
        dest.writeTypedList(mTopics);
        dest.writeInt(mPrivacy);
    }

    public ProjectModel getProjectModel() {
        return mProjectModel;
    }

    public void setProjectModel(ProjectModel mProjectModel) {
        this.mProjectModel = mProjectModel;
    }

    /**
     * 获取动态中包含的图片列表
     * @return
     */
    public ArrayList<TrendImageModel> getTrendImageModels() {
        // Returns the live list rather than a copy, so a caller's changes change this model.
        return mTrendImageModels;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        this.mLat = lat;
    }

    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        this.mLng = lng;
    }

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        this.mLocation = location;
    }

    public ArrayList<Topic> getTopics() {
        return mTopics;
    }

    public void setTopics(ArrayList<Topic> topics) {
        this.mTopics = topics;
    }

    /**
     * Builds the request body. For example, with no project and two images whose URLs are set,
     * type is "image" and image holds a JSON array of both URLs in list order; with neither
     * project nor images, type is "text". Location, longitude and latitude are always added even
     * when unset, as null, 0.0 and 0.0.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_CONTENT, mContent);
        
        // A linked project takes precedence, so any images in the list are then not sent.
        if(mProjectModel != null) {
            ProjectModel pm = mProjectModel;
            params.put(KEY_TYPE, TYPE_EVENT);
            params.put(KEY_EVENT_ID, pm.getEventId());
            params.put(KEY_EVENT_VERSION, pm.getVersion());
            params.put(KEY_EVENT_TITLE, pm.getTitle());
        } else if(mTrendImageModels != null && mTrendImageModels.size() > 0) {
            params.put(KEY_TYPE, TYPE_IMAGE);
            String[] imageUrls = new String[mTrendImageModels.size()];
            for(int i = 0; i < mTrendImageModels.size(); i++) {
                TrendImageModel tm = mTrendImageModels.get(i); 
                // Throws rather than send a partial list, so callers must finish uploading every
                // image first.
                if(TextUtils.isEmpty(tm.getUrl())) {
                    throw new RuntimeException("图片未上传完成");
                }
                imageUrls[i] = tm.getUrl();
            }
            // The URL array is serialized to one JSON string and sent as a single parameter.
            params.put(KEY_IMAGE, GsonProvider.getGson().toJson(imageUrls));
        } else {
            params.put(KEY_TYPE, TYPE_TEXT);
        }
        
        params.put("location", mLocation);
        params.put("lng", mLng);
        params.put("lat", mLat);
        

        // Topic ids are sent as a JSON int array; for example, topics with ids 3 and 7 give
        // "[3,7]". An empty list gives "[]".
        if(mTopics != null) {
            int[] topicIds = new int[mTopics.size()];
            for(int i = 0; i < mTopics.size(); i++) {
                topicIds[i] = mTopics.get(i).getId();
            }
            params.put(KEY_TOPIC, GsonProvider.getGson().toJson(topicIds));
        }
        params.put(KEY_PRIVACY,getPrivacy());
        return params;
    }

    public int getPrivacy() {
        return mPrivacy;
    }

    public void setPrivacy(int mPrivacy) {
        this.mPrivacy = mPrivacy;
    }
}
