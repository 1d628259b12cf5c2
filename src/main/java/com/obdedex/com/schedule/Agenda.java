/*
 * Agenda is a schedule event that adds a location, begin and end times and an update time to the
 * shared BaseScheduleModel fields. It is parcelled by writing the base fields first and then its
 * own four, in an order the Parcel constructor reads back the same way. Equality and hashing go by
 * id alone, and toString renders timestamps as RFC 2445 strings through android.text.format.Time.
 */
package com.obdedex.com.schedule;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;

@Deprecated
public class Agenda extends BaseScheduleModel implements Parcelable, Cloneable{

	public static final int AGENDA_TYPE = 1;
	
	private String location;
	/**
	 * 开始时间
	 */
	private long beginTime;
	/**
	 * 结束时间
	 */
	private long endTime;
	/**
	 * 更新日程的时间
	 */
	private long updateTime;
	
	public Agenda() {
	}

	public Agenda(Agenda agenda) {
	}
	
	/**
	 * The base constructor must consume its fields first, and the reads below must follow the
	 * exact order of writeToParcel: location, beginTime, endTime, updateTime.
	 */
	protected Agenda(Parcel in) {
		super(in);
		location = in.readString();
		beginTime = in.readLong();
		endTime = in.readLong();
		updateTime = in.readLong();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public long getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(long beginTime) {
		this.beginTime = beginTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(location);
		dest.writeLong(beginTime);
		dest.writeLong(endTime);
		dest.writeLong(updateTime);
	}

	public static final Parcelable.Creator<Agenda> CREATOR = new Creator<Agenda>() {

        @Override
        public Agenda[] newArray(int size) {
            return new Agenda[size];
        }

        @Override
        public Agenda createFromParcel(Parcel in) {
            return new Agenda(in);
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getSyncType() {
		return AGENDA_TYPE;
	}
	
	/**
	 * Matches equals by hashing only the id; a null id hashes to 0.
	 */
	@Override
	public int hashCode() {
		if(getId() != null) {
			return getId().hashCode();
		}else {
			return 0;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		}
		// Only another Agenda can be equal; ids are compared with TextUtils.equals, so two agendas
		// with null ids count as equal.
		if (!(o instanceof Agenda)) {
			return false;
		}
		return TextUtils.equals(((Agenda) o).getId(), getId());
	}
	
	@Override
	public String toString() {
		// One Time instance is reused for every timestamp, so each format2445 call must follow its
		// own set call.
		StringBuilder builder = new StringBuilder("{");
		Time time = new Time();

		builder.append("\t");
		builder.append("sync_id=");
		builder.append(getSyncId());

		builder.append("\t");
		builder.append("sync_time=");
		builder.append(getSyncTime());

		builder.append("\t");
		builder.append("id=");
		builder.append(getId());

		builder.append("\t");
		builder.append("name=");
		builder.append(getName());
		
		time.set(getBeginTime());
		builder.append("\t");
		builder.append("beginTime=");
		builder.append(time.format2445());
		
		time.set(getEndTime());
		builder.append("\t");
		builder.append("endTime=");
		builder.append(time.format2445());
		
		builder.append("\t");
		builder.append("allDay=");
		builder.append(isAllDay());

		builder.append("\t");
		builder.append("location=");
		builder.append(getLocation());

		builder.append("\t");
		builder.append("description=");
		builder.append(getDescription());
		
		builder.append("\t");
		builder.append("repeatType=");
		builder.append(getRepeatType());
		
		// A repeatUntil of zero or less is printed as a literal 0 instead of being formatted as a
		// date.
		if (getRepeatUntil() > 0){
			time.set(getRepeatUntil());
			builder.append("\t");
			builder.append("repeatUntil=");
			builder.append(time.format2445());
		}else {
			builder.append("\t");
			builder.append("repeatUntil=");
			builder.append(0);
		}
		builder.append("\t");
		builder.append("repeatRule=");
		builder.append(getRepeatRule());
		
		builder.append("\t");
		builder.append("remindType=");
		builder.append(getRemindType());
		
		// remindTime is an int, widened to long and formatted as if it were an epoch-millis
		// timestamp.
		time.set(getRemindTime());
		builder.append("\t");
		builder.append("remindTime=");
		builder.append(time.format2445());
		
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Object.clone copies every field shallowly, and the reassignments below repeat that copy; if
	 * the superclass throws CloneNotSupportedException it is swallowed and null is returned.
	 */
	@Override
	protected Agenda clone() {
		Agenda agenda = null;
		try {
			agenda = (Agenda) super.clone();
			agenda.location = location;
			agenda.beginTime = beginTime;
			agenda.endTime = endTime;
		}catch (CloneNotSupportedException e){
			
		}
		return agenda;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
