/*
 * Order record for a print order: Gson fills it from JSON through the @SerializedName keys,
 * data-binding layouts observe it as a BaseObservable, and screens pass it to each other as a
 * Parcelable. Each bindable setter stores its value and then calls notifyPropertyChanged with its
 * own integer id, so bound views read the getter again. writeToParcel and the Parcel constructor
 * must write and read the same fields in the same order. The total price is worked out on each
 * read from price, amount and freight, and the creation date is parsed from the createTime string
 * on first use and then kept.
 */
package com.obdedex.com.print.order.model;

import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.databinding.BindingAdapter;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.annotations.SerializedName;
import com.obdedex.com.AppState;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.LogHelper;

import java.util.Date;

public class Order extends BaseObservable implements Parcelable {

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final int STATE_7 = 7;
    public static final int STATE_8 = 8;

    @SerializedName("uid")
    private int userId;
    @SerializedName("order_id")
    private String orderId;
    @SerializedName("res_id")
    private String resId;
    @SerializedName("title")
    private String title;
    @SerializedName("cover_preview")
    private String coverPreview;
    @SerializedName("cover_name")
    private String coverName;
    @SerializedName("page_num_id")
    private int pageNumId;
    @SerializedName("book_page_num")
    private int bookPageNum;
    @SerializedName("desc")
    private String desc;
    @SerializedName("page_num")
    private int pageNum;
    @SerializedName("price")
    private float price;
    @SerializedName("freight")
    private float freight;
    @SerializedName("amount")
    private int amount;
    @SerializedName("name")
    private String name;
    @SerializedName("phone")
    private String phone;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;
    @SerializedName("area")
    private String area;
    @SerializedName("address")
    private String address;
    @SerializedName("status")
    private int status;
    @SerializedName("create_time")
    private String createTime;
    @SerializedName("update_time")
    private String updateTime;

    private int printStatus;
    @SerializedName("print_json")
    private String printJson;
    /**
     * Holds the last result of getTotalPrice or the last value given to setTotalPrice, whichever
     * came later; it has no JSON key annotation.
     */
    private float totalPrice;
    @SerializedName("page_num_des")
    private String pageNumDes;
    @SerializedName("express_num")
    private String expressNum;
	@SerializedName("express")
	private String express;

	public Order() {
    }

    /**
     * Data-binding adapter for the coverUrl attribute on an ImageView. It hands the URL and the
     * view to the app-wide image cache and does nothing when the view is null.
     */
    @BindingAdapter("coverUrl")
    public static void loadCoverUrl(ImageView view, String coverUrl) {
        if (view != null) {
            AppState.getInstance().getImageCache().display(coverUrl, view);
        }
    }

    /**
     * Adapter for the selected attribute: it maps the bound boolean onto View.setSelected, so
     * state-based drawables and colours follow it.
     */
    @BindingAdapter("selected")
    public static void bindSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 28 values in a fixed order. Each int, float and String call must line up one to one
     * with a read in Order(Parcel), so a new field has to go in at the same position in both.
     * createDate is not written, so it is parsed again after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.userId);
        dest.writeString(this.orderId);
        dest.writeString(this.resId);
        dest.writeString(this.title);
        dest.writeString(this.coverPreview);
        dest.writeString(this.coverName);
        dest.writeInt(this.pageNumId);
        dest.writeInt(this.bookPageNum);
        dest.writeString(this.desc);
        dest.writeInt(this.pageNum);
        dest.writeFloat(this.price);
        dest.writeFloat(this.freight);
        dest.writeInt(this.amount);
        dest.writeString(this.name);
        dest.writeString(this.phone);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.area);
        dest.writeString(this.address);
        dest.writeInt(this.status);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeInt(this.printStatus);
        dest.writeString(this.printJson);
        dest.writeFloat(this.totalPrice);
        dest.writeString(this.pageNumDes);
        dest.writeString(this.expressNum);
        dest.writeString(this.express);
    }

    @Bindable
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
        // notifyPropertyChanged takes the property id that bound views listen for, and each setter
        // passes its own literal. A literal that does not match the getter's id refreshes some
        // other binding instead of this one.
        notifyPropertyChanged(6);
    }

    @Bindable
    public String getExpress() {
        return express;
    }

    public void setExpress(String express) {
        this.express = express;
        notifyPropertyChanged(35);
    }

    @Bindable
    public String getExpressNum() {
        return expressNum;
    }

    public void setExpressNum(String expressNum) {
        this.expressNum = expressNum;
        notifyPropertyChanged(12);
    }

    @Bindable
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
        notifyPropertyChanged(28);
    }

    @Bindable
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        notifyPropertyChanged(36);
    }

    @Bindable
    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
        notifyPropertyChanged(21);
    }

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        notifyPropertyChanged(32);
    }

    @Bindable
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        notifyPropertyChanged(29);
    }

    @Bindable
    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
        notifyPropertyChanged(31);
    }

    @Bindable
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        notifyPropertyChanged(33);
    }

    @Bindable
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(24);
    }

    @Bindable
    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
        notifyPropertyChanged(34);
    }

    @Bindable
    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
        notifyPropertyChanged(25);
    }

    @Bindable
    public String getCoverPreview() {
        return coverPreview;
    }

    public void setCoverPreview(String coverPreview) {
        this.coverPreview = coverPreview;
        notifyPropertyChanged(27);
    }

    @Bindable
    public int getBookPageNum() {
        return bookPageNum;
    }

    public void setBookPageNum(int bookPageNum) {
        this.bookPageNum = bookPageNum;
        notifyPropertyChanged(4);
    }

    @Bindable
    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
        notifyPropertyChanged(30);
    }

    /**
     * Works out the total again on every read as price times amount plus freight, stores it in
     * totalPrice and returns it widened to double. For example, price 12.5, amount 2 and freight 6
     * give 12.5 * 2 + 6 = 31.0. Changes to price, amount or freight notify only their own ids, not
     * this property.
     */
    @Bindable
    public double getTotalPrice() {
        totalPrice = price * amount + freight;
        return totalPrice;
    }

    /**
     * Stores a total and notifies, but the next getTotalPrice call overwrites it; until then,
     * writeToParcel sends this value.
     */
    public void setTotalPrice(float totalPrice) {
        this.totalPrice = totalPrice;
        notifyPropertyChanged(8);
    }

    @Bindable
    public float getFreight() {
        return freight;
    }

    public void setFreight(float freight) {
        this.freight = freight;
        notifyPropertyChanged(16);
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Returns an empty string in place of null or empty, so text built by concatenating province
     * never contains the word null; getCity does the same.
     */
    @Bindable
    public String getProvince() {
        return TextUtils.isEmpty(province) ? "" : province;
    }

    public void setProvince(String province) {
        this.province = province;
        notifyPropertyChanged(13);
    }

    @Bindable
    public String getCity() {
        return TextUtils.isEmpty(city) ? "" : city;
    }

    public void setCity(String city) {
        this.city = city;
        notifyPropertyChanged(7);
    }

    @Bindable
    public String getCoverName() {
        return coverName;
    }

    public void setCoverName(String coverName) {
        this.coverName = coverName;
        notifyPropertyChanged(17);
    }

    @Bindable
    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
        notifyPropertyChanged(37);
    }

    @Bindable
    public int getPageNumId() {
        return pageNumId;
    }

    public void setPageNumId(int pageNumId) {
        this.pageNumId = pageNumId;
        notifyPropertyChanged(11);
    }

    @Bindable
    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        notifyPropertyChanged(22);
    }

    @Bindable
    public int getPrintStatus() {
        return printStatus;
    }

    public void setPrintStatus(int printStatus) {
        this.printStatus = printStatus;
        notifyPropertyChanged(3);
    }

    public String getPrintJson() {
        return printJson;
    }

    public void setPrintJson(String printJson) {
        this.printJson = printJson;
    }

    public String getPageNumDes() {
        return pageNumDes;
    }

    public void setPageNumDes(String pageNumDes) {
        this.pageNumDes = pageNumDes;
    }

    /**
     * Android calls createFromParcel and newArray on this CREATOR to rebuild Orders; both delegate
     * to the helper methods above them.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        public Order parseOrder(Parcel source) {
            return new Order(source);
        }

        public Order[] newOrderArray(int size) {
            return new Order[size];
        }

        public Order createFromParcel(Parcel source) {
            return parseOrder(source);
        }

        public Order[] newArray(int size) {
            return newOrderArray(size);
        }
    };

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. A mismatch would shift
     * every later value into the wrong field.
     */
    protected Order(Parcel in) {
        this.userId = in.readInt();
        this.orderId = in.readString();
        this.resId = in.readString();
        this.title = in.readString();
        this.coverPreview = in.readString();
        this.coverName = in.readString();
        this.pageNumId = in.readInt();
        this.bookPageNum = in.readInt();
        this.desc = in.readString();
        this.pageNum = in.readInt();
        this.price = in.readFloat();
        this.freight = in.readFloat();
        this.amount = in.readInt();
        this.name = in.readString();
        this.phone = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.area = in.readString();
        this.address = in.readString();
        this.status = in.readInt();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.printStatus = in.readInt();
        this.printJson = in.readString();
        this.totalPrice = in.readFloat();
        this.pageNumDes = in.readString();
        this.expressNum = in.readString();
        this.express = in.readString();
    }


    /**
     * Parsed form of createTime. It is null until getCreateDate succeeds, it is not parceled, and
     * setCreateTime does not clear it.
     */
    private Date createDate = null;


    /**
     * Parses createTime with DensityUtil.parse on first use and keeps the Date. If parsing throws,
     * the error is logged and null is returned; the field stays null, so the next call tries
     * again. After one successful parse, later changes to createTime are not reflected.
     */
    public Date getCreateDate() {
        if (createDate == null) {
            try {
                createDate = DensityUtil.parse(createTime);
            } catch (Exception e) {
                LogHelper.error("Order", "getCreateDate", e);
            }
        }
        return createDate;
    }
}
