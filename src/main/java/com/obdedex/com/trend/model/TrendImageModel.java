/*
 * Holds one image attached to a post, identified by a local file path, a remote URL set after
 * upload, or a content Uri, and passes it between Android components as a Parcelable. The Parcel
 * constructor must read the four fields in exactly the order writeToParcel writes them. equals and
 * toString choose an identity by the same precedence, file name first and then URL, and toString
 * also falls back to the Uri.
 */
package com.obdedex.com.trend.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 动态中的图片
 *
 */
public class TrendImageModel implements Parcelable {
   
    private String mFileName;
    private String mUrl;
    private String mTag;
    private Uri mUri;
    
    public TrendImageModel() {
    }

    /**
     * Field order must match writeToParcel: name, URL, tag, Uri.
     */
    protected TrendImageModel(Parcel in) {
        mFileName = in.readString();
        mUrl = in.readString();
        mTag = in.readString();
        mUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Creator<TrendImageModel> CREATOR = new Creator<TrendImageModel>() {
        @Override
        public TrendImageModel createFromParcel(Parcel in) {
            return new TrendImageModel(in);
        }

        @Override
        public TrendImageModel[] newArray(int size) {
            return new TrendImageModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFileName);
        dest.writeString(mUrl);
        dest.writeString(mTag);
        dest.writeParcelable(mUri, flags);
    }

    /**
     * Builds a model for a local image, setting the tag to the file path as well, so tag and name
     * start out equal.
     */
    public static TrendImageModel createWidthFile(String fileName) {
        TrendImageModel model = new TrendImageModel();
        model.setFileName(fileName);
        model.setTag(fileName);
        return model;
    }
    
    public String getFileName() {
        return mFileName;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        this.mTag = tag;
    }
    
    /**
     * Two models are equal when their file names match. URLs are compared only when this model has
     * no file name, and with neither set it equals nothing but itself. The Uri is never compared.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if(o instanceof TrendImageModel) {
            TrendImageModel other = (TrendImageModel) o;
            if(mFileName != null) {
                return TextUtils.equals(other.getFileName(), mFileName);
            }
            return mUrl != null ? TextUtils.equals(other.getUrl(), mUrl) : false;
        }
        return false;
    }
    
    @Override
    public String toString() {
    	if(mFileName != null) {
            return "file://" + mFileName;
        }
        if(mUrl != null) {
            return mUrl;
        }
        if(mUri != null) {
            return mUri.toString();
        }
        return "";
    };
    
    /**
     * Hashes the same string that toString builds. toString never returns null, so the null branch
     * does not occur.
     */
    @Override
    public int hashCode() {
        String s = toString();
        return s == null ? 0 : s.hashCode();
    }
    
    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uriFile) {
        this.mUri = uriFile;
    }
}
