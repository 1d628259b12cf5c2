/*
 * Delivery address that the address form edits and hands back through an Intent as a Parcelable.
 * The setters fill its fields, and getFullDistrict joins province, city and district into one
 * string for display.
 */
package com.obdedex.com.print.order.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OrderAddress implements Parcelable {

    private String name;
    private String phone;
    private String district;
    private String detailAddress;
    private String province;
    private String city;

    /**
     * Reads the six strings in the order writeToParcel writes them: name, phone, district,
     * detailAddress, province, city.
     */
    protected OrderAddress(Parcel in) {
        name = in.readString();
        phone = in.readString();
        district = in.readString();
        detailAddress = in.readString();
        province = in.readString();
        city = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(district);
        dest.writeString(detailAddress);
        dest.writeString(province);
        dest.writeString(city);
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Joins province, city and district with no separator, skipping any that are null or empty.
     * With province A, city null and district C the result is AC; with all three unset it is an
     * empty string.
     */
    public String getFullDistrict() {
        return (TextUtils.isEmpty(province) ? "" : province)
                + (TextUtils.isEmpty(city) ? "" : city)
                + (TextUtils.isEmpty(district) ? "" : district);
    }

    /**
     * Parcel factory that getParcelableExtra uses to rebuild the address; both methods delegate to
     * the helpers above them.
     */
    public static final Creator<OrderAddress> CREATOR = new Creator<OrderAddress>() {
        public OrderAddress parseOrderAddress(Parcel source) {
            return new OrderAddress(source);
        }

        public OrderAddress[] newOrderAddressArray(int size) {
            return new OrderAddress[size];
        }

        public OrderAddress createFromParcel(Parcel source) {
            return parseOrderAddress(source);
        }

        public OrderAddress[] newArray(int size) {
            return newOrderAddressArray(size);
        }
    };

    /**
     * Leaves every field null; the form uses it when it opens without an address.
     */
    public OrderAddress() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

}
