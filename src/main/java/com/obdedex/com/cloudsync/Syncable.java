/*
 * Base for records that sync with the server. It holds the server id, the last server update time
 * in milliseconds and a sync status, each stored in the column named by a constant and marked to
 * stay out of JSON. The parcel carries the id and the time but not the status, so an unparcelled
 * object has status 0.
 */
package com.obdedex.com.cloudsync;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.litesuits.orm.db.annotation.Column;
import com.obdedex.com.util.annotation.JsonExclude;

public abstract class Syncable implements Parcelable {

	public static final String SYNC_TIME = "sync_time";
	public static final String SYNC_STATUS = "sync_status";
    public static final String SYNC_ID = "sync_id";
	
	@Column(Syncable.SYNC_TIME)
	@JsonExclude
	@Expose(serialize = false, deserialize = false)
	private long syncTime;

	@Column(Syncable.SYNC_ID)
	@JsonExclude
	@Expose(serialize = false, deserialize = false)
	private long syncId;
	
	/**
	 * Status values used here: 1 is a pending upload, -1 a pending delete and 0 synced.
	 */
	@Column(Syncable.SYNC_STATUS)
	@JsonExclude
	@Expose(serialize = false, deserialize = false)
	private int syncStatus;

	public Syncable() { }

	/**
	 * Reads the two fields in the same order that writeToParcel writes them.
	 */
	protected Syncable(Parcel in) {
		syncId = in.readLong();
		syncTime = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(syncId);
		dest.writeLong(syncTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

    public abstract int getSyncType();
	
	public long getSyncId() {
		return syncId;
	}

	public void setSyncId(long syncId) {
		this.syncId = syncId;
	}

	public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}

	public int getSyncStatus() {
		return syncStatus;
	}

	public void setSyncStatus(int syncStatus) {
		this.syncStatus = syncStatus;
	}

}
