package com.obdedex.com.schedule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;
import com.obdedex.com.cloudsync.Syncable;

public abstract class BaseScheduleModel extends Syncable implements Parcelable, Cloneable{
	
	/**
	 * LiteOrm's AssignType.BY_MYSELF means the database does not generate this key, so the app
	 * must set a unique id before saving.
	 */
	@Column(COL_ID)
	@PrimaryKey(AssignType.BY_MYSELF)
	private String id;
	
	/**
	 * app用户ID
	 */
	private long uid;
	
	/**
	 * 类别ID
	 */
	private long cateId;

	/**
	 * 事件主体
	 */
	private String name;

	/**
	 * 事件描述
	 */
	private String description;

	/**
	 * 重复方式，0标识不重复，1-每天，2-每周，3每个2周，4每个月，5每年
	 */
	private int repeatType;
	
	/**
	 * Epoch millis; Agenda.toString treats zero or less as having no end date.
	 */
	private long repeatUntil;
	
	/**
	 * 自定义的重复规则
	 */
	private String repeatRule;
	
	/**
	 * 提醒方式 0-不提醒，1-通知
	 */
	private int remindType;
	
	/**
	 * 提醒时间
	 */
	private int remindTime;
	
	/**
	 * 状态，如 STATUS_DELETED
	 */
	private int status;
	
	/**
	 * Parcelled as a single byte, 1 for true and 0 for false.
	 */
	private boolean allDay;

	/**
	 * 创建时间
	 */
	private long createTime;

	public boolean isAllDay() {
		return allDay;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}
	
	public BaseScheduleModel() {
	}
	
	/**
	 * The reads must mirror writeToParcel field for field; a mismatch shifts every later value,
	 * including the subclass fields read after this.
	 */
	protected BaseScheduleModel(Parcel in) {
		id = in.readString();
		uid = in.readLong();
		cateId = in.readLong();
		name = in.readString();
		description = in.readString();
		repeatType = in.readInt();
		repeatUntil = in.readLong();
		repeatRule = in.readString();
		remindType = in.readInt();
		remindTime = in.readInt();
		status = in.readInt();
		allDay = in.readByte() != 0;
	}
	
	public long getUid() {
		return uid;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public long getCateId() {
		return cateId;
	}

	/**
	 * The argument is stored in cateId; there is no separate cloud field.
	 */
	public void setCateId(long cloudCateId) {
		this.cateId = cloudCateId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getRepeatType() {
		return repeatType;
	}

	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}

	public long getRepeatUntil() {
		return repeatUntil;
	}

	public void setRepeatUntil(long repeatUntil) {
		this.repeatUntil = repeatUntil;
	}

	public String getRepeatRule() {
		return repeatRule;
	}

	public void setRepeatRule(String repeatRule) {
		this.repeatRule = repeatRule;
	}

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public int getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(int remindTime) {
		this.remindTime = remindTime;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeLong(uid);
		dest.writeLong(cateId);
		dest.writeString(name);
		dest.writeString(description);
		dest.writeInt(repeatType);
		dest.writeLong(repeatUntil);
		dest.writeString(repeatRule);
		dest.writeInt(remindType);
		dest.writeInt(remindTime);
		dest.writeInt(status);
		dest.writeByte((byte)(allDay?1:0));
	}
	
	/**
	 * super.clone (Object.clone) already copies every field shallowly, id and createTime included,
	 * and the assignments below repeat that; strings are shared, not duplicated.
	 */
	@Override
	protected BaseScheduleModel clone() throws CloneNotSupportedException {
		BaseScheduleModel model = (BaseScheduleModel) super.clone();
		model.uid = uid;
		model.cateId = cateId;
		model.name = name;
		model.description = description;
		model.repeatType = repeatType;
		model.repeatUntil = repeatUntil;
		model.repeatRule = repeatRule;
		model.remindType = remindType;
		model.remindTime = remindTime;
		model.status = status;
		model.allDay = allDay;
		return model;
	}

	public static final int STATUS_DELETED = -2;
	
	/**
	 * 重复方式 - 不重复
	 */
	public static final int REPEAT_TYPE_NONE = 0;
	/**
	 * 重复方式 - 天
	 */
	public static final int REPEAT_TYPE_DAY = 1;
	/**
	 * 重复方式 - 周
	 */
	public static final int REPEAT_TYPE_WEEK = 2;
	/**
	 * 重复方式 - 2周
	 */
	public static final int REPEAT_TYPE_2WEEK = 3;
	/**
	 * 重复方式 - 月
	 */
	public static final int REPEAT_TYPE_MONTH = 4;
	/**
	 * 重复方式 - 年
	 */
	public static final int REPEAT_TYPE_YEAR = 5;
	
	
	/**
	 * 提醒方式 - 不提醒
	 */
	public static final int REMIND_TYPE_NONE = 0;
	/**
	 * 提醒方式 - 通知
	 */
	public static final int REMIND_TYPE_NOTIFY = 1;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

    /**
     * Any two schedule items with the same id are equal, whatever their subclass, unless a
     * subclass overrides this as Agenda does; null ids equal each other.
     */
    @Override
    public boolean equals(Object o) {
        if(o == this) {
            return true;
        }
        if (!(o instanceof BaseScheduleModel)) {
            return false;
        }
        return TextUtils.equals(((BaseScheduleModel) o).getId(), getId());
    }

    /**
     * Kept consistent with equals by hashing only the id.
     */
    @Override
    public int hashCode() {
        if (id == null) {
            return 0;
        }
        return id.hashCode();
    }

    public static final String COL_ID = "id";

	public static final String COL_UID = "uid";

	public static final String COL_CATE_ID = "cateId";

	/**
	 * 事件主体
	 */
	public static final String COL_NAME = "name";

	/**
	 * 重复方式，0标识不重复，1-每天，2-每周，3每个2周，4每个月，5每年
	 */
	public static final String COL_REPEAT_TYPE = "repeatType";

	public static final String COL_REPEAT_UNTIL = "repeatUntil";
}
