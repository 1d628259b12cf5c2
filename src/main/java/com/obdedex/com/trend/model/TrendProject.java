/*
 * Pairs a ProjectModel and a position with the list of page identifiers the user has selected from
 * it, and keeps the selection when parceled. Pages are added and removed by value through
 * addSelectPage and removePage, and getSelectCount reports the list size.
 */
package com.obdedex.com.trend.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdedex.com.api.model.ProjectModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态手帐
 *
 */
public class TrendProject implements Parcelable{
    /**
     * Duplicates are allowed: adding the same page twice counts it twice, and removePage removes
     * only the first match.
     */
    private List<String> selectList = new ArrayList<>();
    private ProjectModel mProjectModel;
    private int position;

    /**
     * Reads in the order writeToParcel writes: selection, then project, then position.
     */
    protected TrendProject(Parcel in) {
        selectList = in.createStringArrayList();
        mProjectModel = in.readParcelable(ProjectModel.class.getClassLoader());
        position = in.readInt();
    }

    public static final Creator<TrendProject> CREATOR = new Creator<TrendProject>() {
        @Override
        public TrendProject createFromParcel(Parcel in) {
            return new TrendProject(in);
        }

        @Override
        public TrendProject[] newArray(int size) {
            return new TrendProject[size];
        }
    };

    public TrendProject(ProjectModel projectModel, int position) {
        mProjectModel = projectModel;this.position = position;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(selectList);
        dest.writeParcelable(mProjectModel, flags);
        dest.writeInt(position);
    }

    /**
     * 已选中页数
     * @return
     */
    public int getSelectCount(){
        return this.selectList.size();
    }
    /**
     * 已选中页们。
     * @return
     */
    public List<String> getSelectList(){
        // Returns the live list, so a caller's edits change the selection.
        return this.selectList;
    }
    public ProjectModel getProjectModel() {
        return mProjectModel;
    }
    public void addSelectPage(String item){
        selectList.add(item);
    }
    public void removePage(String item){
        selectList.remove(item);
    }
    public int getPosition() {
        return position;
    }
}
