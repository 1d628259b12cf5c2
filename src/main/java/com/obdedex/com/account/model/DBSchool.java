package com.obdedex.com.account.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Table;

/**
 * A school as the school search returns it and hands it back to its caller (id, name and where it is):
 * a row of the "school" table of the school database (assets/db/school.db.zip).
 */
@Table("school")
public class DBSchool implements Parcelable {
    private int id;
    private String name;
    private String province;
    private String city;

    /** For the ORM, which fills the fields from a row. */
    DBSchool() {
    }

    protected DBSchool(Parcel in) {
        id = in.readInt();
        name = in.readString();
        province = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(province);
        dest.writeString(city);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DBSchool> CREATOR = new Creator<DBSchool>() {
        @Override
        public DBSchool createFromParcel(Parcel in) {
            return new DBSchool(in);
        }

        @Override
        public DBSchool[] newArray(int size) {
            return new DBSchool[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    /** The name as the search list shows it: "name (city)", or the name alone. */
    public String getDisplayName() {
        return city == null || city.isEmpty() ? name : name + " (" + city + ")";
    }
}
