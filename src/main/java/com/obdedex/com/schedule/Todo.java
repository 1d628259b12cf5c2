package com.obdedex.com.schedule;

import android.os.Parcel;
import android.os.Parcelable;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.Table;

@Table("t_todo")
public class Todo extends BaseScheduleModel implements Parcelable {
    /**
     * 状态：0-正常，1-已完成
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_DONE = 1;

	@Ignore
	public static final int SYNC_TYPE = 2;

	private String location;
	private long endTime;

	public Todo() {
	}

    /**
     * Reads after super(in), in the same order writeToParcel writes: location, then endTime.
     */
    protected Todo(Parcel in) {
        super(in);
        location = in.readString();
        endTime = in.readLong();
    }

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * 结束时间
	 */
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

    @Override
    protected Todo clone() throws CloneNotSupportedException {
        Todo todo = (Todo) super.clone();
        todo.setEndTime(endTime);
        todo.setLocation(location);
        return todo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(location);
        dest.writeLong(endTime);
    }

    public static final Creator<Todo> CREATOR = new Creator<Todo>() {

        @Override
        public Todo[] newArray(int size) {
            return new Todo[size];
        }

        @Override
        public Todo createFromParcel(Parcel in) {
            return new Todo(in);
        }
    };

    /**
     * 日程-事件
     */
    public static final String REMIND_EVENT_TYPE = "todo";

    @Override
	public String toString() {
		StringBuilder builder = new StringBuilder();

        // The inherited toString output comes first, then a second brace-wrapped block of
        // tab-separated fields.
        builder.append(super.toString());

		builder.append("\n{");
        builder.append("\tid=");
        builder.append(getId());

        builder.append("\tstatus=");
        builder.append(getStatus());

		builder.append("\tname=");
		builder.append(getName());
		
		builder.append("\tendTime=");
		// Unlike Agenda, times are printed as raw millis rather than formatted dates.
		builder.append(getEndTime());

        builder.append("\tallDay=");
        builder.append(isAllDay());

		builder.append("\tlocation=");
		builder.append(getLocation());
		
		builder.append("\tdescription=");
		builder.append(getDescription());

		builder.append("\trepeatType=");
		builder.append(getRepeatType());

		builder.append("\trepeatUntil=");
		builder.append(getRepeatUntil());

		builder.append("\trepeatRule=");
		builder.append(getRepeatRule());

		builder.append("\tremindType=");
		builder.append(getRemindType());

		builder.append("\tremindTime=");
		builder.append(getRemindTime());
		
		builder.append("}");
		
		return builder.toString();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getSyncType() {
        return SYNC_TYPE;
    }
}
