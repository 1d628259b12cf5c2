/*
 * Holds one user's profile, settings and account data and carries it through three channels. Gson
 * fills and writes fields by their @SerializedName keys, many of which come from the public
 * constants. LiteOrm stores it in table t_user, keyed by an id the app assigns. Android's Parcel
 * moves it through writeToParcel and the Parcel constructor, which must keep one shared field
 * order. A few getters return defaults for null values, and equals compares ids alone.
 */
package com.obdedex.com.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.MapCollection;
import com.litesuits.orm.db.annotation.Mapping;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.enums.Relation;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.model.School;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The table name is set here. Annotations on each field then decide column names, which fields are
 * excluded, and how the tag list is mapped.
 */
@Table("t_user")
public class UserModel implements Parcelable {

    public static final String IS_ARTIST = "is_artist";

    public static final String GENDER = "gender";
    /**
     * These are the only two gender values getGenderDisplay recognises. Any other stored value
     * displays as an empty string.
     */
    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";
    public static final String AGE = "age";
    public static final String NICK_NAME = "nickname";
    public static final String LOCATION = "location";
    public static final String TYPE_WX_ID = "wx_id";
    public static final String TYPE_QQ_ID = "qq_id";
    public static final String TYPE_SINA_ID = "sina_id";
    public static final String TYPE_FACEBOOK_ID = "facebook_id";
    public static final String THUMB = "thumb";
    public static final String DESC = "description";
    public static final String BIRTHDAY = "birthday";
    public static final String TAGS = "tags";

    /**
     * These are the keys for the per-category push lock ints declared further down.
     */
    public static final String PUSH_LOCK = "push_lock";
    public static final String SYSTEM_PUSH_LOCK = "system_push_lock";
    public static final String LIKED_PUSH_LOCK = "liked_push_lock";
    public static final String COMMENT_PUSH_LOCK = "comment_push_lock";
    public static final String FRIEND_PUSH_LOCK = "friend_push_lock";


    /**
     * These are the keys for the discovery and privacy settings. SPACE_POWER maps the JSON key
     * zone_permission onto the differently named spacePower field.
     */
    public static final String SINA_FIND = "sina_find";
    public static final String ADDRESS_BOOK_FIND = "address_book_find";
    public static final String FRIEND_AUTORES = "friend_autores";
    public static final String SPACE_POWER = "zone_permission";
    public static final String BLOOD = "blood";

    /**
     * Read through getAge, which turns null into "0" and stores it back into this field.
     */
    private String age;

    public String getBlood() {
        return blood;
    }

    public void setBlood(String blood) {
        this.blood = blood;
    }

    public List<School> getSchool() {
        return school;
    }

    public void setSchool(List<School> school) {
        this.school = school;
    }

    private String blood;
    private List<School> school;

    public void setSpacePower(int spacePower) {
        this.spacePower = spacePower;
    }

    public int getSpacePower() {
        return spacePower;
    }

    /**
     * The JSON key is zone_permission, but the Java name is spacePower. Renaming this field does
     * not change the key, because the annotation fixes it.
     */
    @SerializedName(value = SPACE_POWER)
    private int spacePower;

    public int getFriendAutores() {
        return friendAutores;
    }

    public void setFriendAutores(int friendAutores) {
        this.friendAutores = friendAutores;
    }

    @SerializedName(value = FRIEND_AUTORES)
    private int friendAutores;

    public int getSinaFind() {
        return sinaFind;
    }

    public void setSinaFind(int sinaFind) {
        this.sinaFind = sinaFind;
    }

    public int getAddressBookFind() {
        return addressBookFind;
    }

    public void setAddressBookFind(int addressBookFind) {
        this.addressBookFind = addressBookFind;
    }

    @SerializedName(value = SINA_FIND)
    private int sinaFind;

    @SerializedName(value = ADDRESS_BOOK_FIND)
    private int addressBookFind;


    public int getWx_binding() {
        return wx_binding;
    }

    public void setWx_binding(int wx_binding) {
        this.wx_binding = wx_binding;
    }

    public int getQq_binding() {
        return qq_binding;
    }

    public void setQq_binding(int qq_binding) {
        this.qq_binding = qq_binding;
    }

    public int getSina_binding() {
        return sina_binding;
    }

    public void setSina_binding(int sina_binding) {
        this.sina_binding = sina_binding;
    }

    public int getFacebook_binding() {
        return facebook_binding;
    }

    public void setFacebook_binding(int facebook_binding) {
        this.facebook_binding = facebook_binding;
    }

    /**
     * These binding flags are plain ints, not booleans. They are parceled with writeInt, so any
     * value round-trips unchanged, not only 0 and 1.
     */
    private int wx_binding;
    private int qq_binding;
    private int sina_binding;
    private int facebook_binding;



    /**
     * Each push lock comes from its own JSON key. Parceling writes and reads them in the order
     * pushLock, systemPushLock, likedPushLock, commentPushLock, friendPushLock.
     */
    @SerializedName(value = PUSH_LOCK)
    private int pushLock;

    @SerializedName(value = SYSTEM_PUSH_LOCK)
    private int systemPushLock;

    @SerializedName(value = LIKED_PUSH_LOCK)
    private int likedPushLock;

    @SerializedName(value = COMMENT_PUSH_LOCK)
    private int commentPushLock;

    @SerializedName(value = FRIEND_PUSH_LOCK)
    private int friendPushLock;

    @Expose(serialize = false, deserialize = false)
    private boolean active;

    private String thumb;

    /**
     * Timestamps are kept as the strings received and are never parsed in this class.
     */
    @SerializedName(value = "last_login_time")
    private String lastLoginTime;

    @SerializedName(value = "create_time")
    private String createTime;

    @SerializedName(value = "update_time")
    private String updateTime;


    public String getEventCount() {
        return eventCount;
    }

    public void setEventCount(String eventCount) {
        this.eventCount = eventCount;
    }

    @SerializedName(value = "reward_gold")
    private String rewardGold;

    @SerializedName(value = "new_user")
    private boolean newUser;

    @SerializedName(value = "event_count")
    @Ignore
    private String eventCount;


    /**
     * Gives callers "" instead of null, so the value can go straight into text. Unlike getAge, the
     * field itself stays null.
     */
    public String getPublicCount() {

        if (publicCount == null) {
            return "";
        }
        return publicCount;
    }

    public void setPublicCount(String publicCount) {
        this.publicCount = publicCount;
    }

    @SerializedName(value = "public_count")
    @Ignore
    private String publicCount;

    @SerializedName(value = "total_liked")
    private String totalLiked;


    public String getUsedCount() {
        return usedCount;
    }

    public void setUsedCount(String usedCount) {
        this.usedCount = usedCount;
    }

    @SerializedName(value = "used_count")
    private String usedCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWxId() {
        return wxId;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public String getQqId() {
        return qqId;
    }

    public void setQqId(String qqId) {
        this.qqId = qqId;
    }

    public String getSinaId() {
        return sinaId;
    }

    public void setSinaId(String sinaId) {
        this.sinaId = sinaId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    /**
     * Returns the stored thumb value unchanged. No URL or fallback is built here.
     */
    public String getThumbDisplay() {
        return thumb;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * When age is null, this writes "0" into the field, not just the return value. A later
     * writeToParcel or database save then carries "0" instead of null.
     */
    public String getAge() {
        if (age == null) {
            age = "0";
        }
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns "0" for a null goldCount without storing it, so the field stays null.
     */
    public String getGoldCount() {
        if (goldCount == null) {
            return "0";
        }
        return goldCount;
    }

    public void setGoldCount(String goldCount) {
        this.goldCount = goldCount;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * BY_MYSELF means LiteOrm does not generate this key. Rows are keyed by the id the app sets,
     * from JSON, setId or a Parcel, so it must be set before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private int id;

    @SerializedName(value = TYPE_WX_ID)
    private String wxId;

    /**
     * thirdUnionId is stored in the database column wxUnionId, whatever the Java field is called.
     */
    @Column("wxUnionId")
    private String thirdUnionId;

    @SerializedName(value = TYPE_QQ_ID)
    private String qqId;

    @SerializedName(value = TYPE_SINA_ID)

    private String sinaId;

    /**
     * The JSON key facebook_id is held in the field fackbookId and read through getFackbookId.
     */
    @SerializedName(value = TYPE_FACEBOOK_ID)

    private String fackbookId;

    private String mobile;

    private String gender;

    private String nickname;

    @SerializedName(value = "gold_count")
    private String goldCount;

    private String location;

    private String description;

    private String token;

    @Expose(serialize = false, deserialize = false)
    private String regId;

    @Expose(serialize = false, deserialize = false)
    private String regType;

    // 生日
    @SerializedName(value = BIRTHDAY)
    private String birthday;

    /**
     * registerTime is a long stored in column register_time. It is excluded from JSON like regId,
     * and parceled with writeLong and readLong.
     */
    @Expose(serialize = false, deserialize = false)
    @Column("register_time")
    private long registerTime;

    /**
     * activeCount is stored in column activie_count, spelled exactly like that. Queries naming the
     * column must use that spelling.
     */
    @Expose(serialize = false, deserialize = false)
    @Column("activie_count")
    private int activeCount;

    /**
     * Leaves every field at its Java default, except shareBookPushLock, which its initializer sets
     * to 1.
     */
    public UserModel() {

    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getRegType() {
        return regType;
    }

    public void setRegType(String regType) {
        this.regType = regType;
    }


    /**
     * The literal "is_artist" has the same text as the IS_ARTIST constant, so both refer to the
     * same JSON key.
     */
    @SerializedName(value = "is_artist")
    private int isArtist;

    // 用户标签
    @SerializedName(value = "tags")
    @Column("tags")
    @Mapping(Relation.ManyToMany)
    @MapCollection(ArrayList.class)
    private List<TagModel> mTagModels;


    /**
     * Turns the stored gender code into a localized label. A null gender returns "" before the
     * switch is reached, which matters because switching on a null String throws
     * NullPointerException. Matching is exact and case-sensitive: "female" gives the female string
     * resource, while "Male" or "other" fall to default and return the initial "".
     */
    public String getGenderDisplay() {
        String genderDisp = "";

        String gender = getGender();

        if (gender == null) {
            return "";
        }

        switch (gender) {
            case UserModel.GENDER_FEMALE:
                AppState.getInstance();
                // The label comes from the static AppState.getAppContext(), so the application
                // context must be available whenever this method runs.
                genderDisp = AppState.getAppContext().getString(R.string.text_gender_female);
                break;
            case UserModel.GENDER_MALE:
                AppState.getInstance();
                genderDisp = AppState.getAppContext().getString(R.string.text_gender_male);
                break;
            default:
                break;
        }
        return genderDisp;
    }

    /**
     * Returns the stored list itself, which is null when neither JSON, the database nor a Parcel
     * supplied tags.
     */
    public List<TagModel> getTagModels() {
        return mTagModels;
    }

    public void setTagModels(List<TagModel> mTagModels) {
        this.mTagModels = mTagModels;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public void setNewUser(boolean newUser) {
        this.newUser = newUser;
    }

    public String getRewardGold() {
        return rewardGold;
    }

    public void setRewardGold(String rewardGold) {
        this.rewardGold = rewardGold;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTotalLiked() {
        return totalLiked;
    }


    public void setTotalLiked(String totalLiked) {
        this.totalLiked = totalLiked;
    }


    public String getThirdUnionId() {
        return thirdUnionId;
    }

    public void setThirdUnionId(String thirdUnionId) {
        this.thirdUnionId = thirdUnionId;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public void setActiveCount(int activeCount) {
        this.activeCount = activeCount;
    }

    public String getFackbookId() {
        return fackbookId;
    }

    public void setFackbookId(String fackbookId) {
        this.fackbookId = fackbookId;
    }


    /**
     * Identity is the id alone. A freshly parsed copy and an older cached copy with id 42 compare
     * equal even if their nicknames or counts differ. Objects of other classes, and null, are
     * never equal to a UserModel.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof UserModel)) {

            return false;

        }

        return ((UserModel) obj).getId() == getId();
    }

    public int getIsArtist() {
        return isArtist;
    }

    public void setIsArtist(int isArtist) {
        this.isArtist = isArtist;
    }

    public int getPushLock() {
        return pushLock;
    }

    public void setPushLock(int pushLock) {
        this.pushLock = pushLock;
    }

    public int getSystemPushLock() {
        return systemPushLock;
    }

    public void setSystemPushLock(int systemPushLock) {
        this.systemPushLock = systemPushLock;
    }

    public int getLikedPushLock() {
        return likedPushLock;
    }

    public void setLikedPushLock(int likedPushLock) {
        this.likedPushLock = likedPushLock;
    }

    public int getCommentPushLock() {
        return commentPushLock;
    }

    public void setCommentPushLock(int commentPushLock) {
        this.commentPushLock = commentPushLock;
    }

    public int getFriendPushLock() {
        return friendPushLock;
    }

    public void setFriendPushLock(int friendPushLock) {
        this.friendPushLock = friendPushLock;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one by one. Inserting,
     * removing or reordering a write here without the same change there shifts every later value
     * into the wrong field, or into a read of the wrong type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.wxId);
        dest.writeString(this.thirdUnionId);
        dest.writeString(this.qqId);
        dest.writeString(this.sinaId);
        dest.writeString(this.fackbookId);
        dest.writeString(this.regId);
        dest.writeString(this.regType);
        dest.writeString(this.mobile);
        dest.writeString(this.gender);
        dest.writeString(this.thumb);
        dest.writeString(this.nickname);
        dest.writeString(this.age);
        dest.writeString(this.location);
        dest.writeString(this.description);
        dest.writeString(this.goldCount);
        dest.writeString(this.rewardGold);
        dest.writeString(this.lastLoginTime);
        dest.writeString(this.createTime);
        dest.writeString(this.updateTime);
        dest.writeString(this.eventCount);
        dest.writeString(this.publicCount);
        dest.writeString(this.totalLiked);
        dest.writeString(this.usedCount);
        // The tag list is written as a typed list, so TagModel must be Parcelable. The constructor
        // rebuilds it with TagModel.CREATOR at the same position.
        dest.writeTypedList(this.mTagModels);
        dest.writeString(this.token);
        // Booleans are written as one byte each, 1 for true and 0 for false, because they have no
        // direct write call here.
        dest.writeByte(this.active ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.birthday);
        // This is the only long in the sequence. Its readLong must stay at the same position, or
        // the ints after it are read from misaligned bytes.
        dest.writeLong(this.registerTime);
        dest.writeInt(this.activeCount);
        dest.writeInt(this.pushLock);
        dest.writeInt(this.systemPushLock);
        dest.writeInt(this.likedPushLock);
        dest.writeInt(this.commentPushLock);
        dest.writeInt(this.friendPushLock);
        dest.writeInt(this.isArtist);
        dest.writeInt(this.spacePower);
        dest.writeInt(this.wx_binding);
        dest.writeInt(this.qq_binding);
        dest.writeInt(this.sina_binding);
        dest.writeInt(this.facebook_binding);
        dest.writeInt(this.friendAutores);
        dest.writeInt(this.sinaFind);
        dest.writeInt(this.addressBookFind);
        // blood is the last value written, matching the final readString in the constructor.
        dest.writeString(this.blood);
    }

    /**
     * Rebuilds a model by reading values in exactly the order writeToParcel wrote them. It is
     * protected and is reached through CREATOR. Fields it does not read keep their initializer
     * values, so shareBookPushLock is 1 on every instance built here.
     */
    protected UserModel(Parcel in) {
        this.id = in.readInt();
        this.wxId = in.readString();
        this.thirdUnionId = in.readString();
        this.qqId = in.readString();
        this.sinaId = in.readString();
        this.fackbookId = in.readString();
        this.regId = in.readString();
        this.regType = in.readString();
        this.mobile = in.readString();
        this.gender = in.readString();
        this.thumb = in.readString();
        this.nickname = in.readString();
        this.age = in.readString();
        this.location = in.readString();
        this.description = in.readString();
        this.goldCount = in.readString();
        this.rewardGold = in.readString();
        this.lastLoginTime = in.readString();
        this.createTime = in.readString();
        this.updateTime = in.readString();
        this.eventCount = in.readString();
        this.publicCount = in.readString();
        this.totalLiked = in.readString();
        this.usedCount = in.readString();
        // createTypedArrayList uses TagModel.CREATOR to rebuild each tag. Android returns null
        // here when a null list was written.
        this.mTagModels = in.createTypedArrayList(TagModel.CREATOR);
        this.token = in.readString();
        // Any non-zero byte counts as true, matching the 1 or 0 written for active and newUser.
        this.active = in.readByte() != 0;
        this.newUser = in.readByte() != 0;
        this.birthday = in.readString();
        this.registerTime = in.readLong();
        this.activeCount = in.readInt();
        this.pushLock = in.readInt();
        this.systemPushLock = in.readInt();
        this.likedPushLock = in.readInt();
        this.commentPushLock = in.readInt();
        this.friendPushLock = in.readInt();
        this.isArtist = in.readInt();
        this.spacePower = in.readInt();
        this.wx_binding = in.readInt();
        this.qq_binding = in.readInt();
        this.sina_binding = in.readInt();
        this.facebook_binding = in.readInt();
        this.friendAutores = in.readInt();
        this.sinaFind = in.readInt();
        this.addressBookFind = in.readInt();
        this.blood = in.readString();
    }

    /**
     * The Parcelable factory Android uses to rebuild UserModel objects from a Parcel and to
     * allocate arrays of them.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel source) {
            return new UserModel(source);
        }

        @Override
        public UserModel[] newArray(int size) {
            // The returned array has the requested length and holds only nulls. Android fills the
            // slots afterwards.
            return new UserModel[size];
        }
    };

    /**
     * Returning 0 declares that the parceled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getUserPage() {
        return mUserPage;
    }

    /**
     * The JSON key user_page maps to mUserPage. The getter and setter use the shorter name
     * UserPage.
     */
    @SerializedName(value = "user_page")
    private String mUserPage;

    public void setUserPage(String userPage) {
        this.mUserPage = userPage;
    }

    /**
     * The share-book push lock defaults to 1 through its field initializer, unlike the other
     * locks, which default to 0.
     */
    public int getShareBookPushLock() {
        return shareBookPushLock;
    }

    public void setShareBookPushLock(int shareBookPushLock) {
        this.shareBookPushLock = shareBookPushLock;
    }

    /**
     * A static accessor for the TYPE_WX_ID key, for callers that want a method rather than the
     * constant.
     */
    public static String getTypeWxId() {
        return TYPE_WX_ID;
    }

    /**
     * The initializer value 1 applies under both constructors and stays until JSON or
     * setShareBookPushLock replaces it.
     */
    @SerializedName(value = "sharebook_push_lock")
    private int shareBookPushLock = 1;
}
