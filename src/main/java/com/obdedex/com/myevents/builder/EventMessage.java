/*
 * Message carried on the event bus, holding an action code, the event type it concerns, an
 * optional payload, flags and a time. Instances are recycled through a synchronized pool of up to
 * 30 via obtain and recycle.
 */
package com.obdedex.com.myevents.builder;

import android.support.v4.util.Pools;

public class EventMessage {
	public static final int ACTION_NONE = 0;

	public static final int ACTION_RESET = 1;

	public static final int ACTION_SYNC = 2;

	/**
	 * 刷新数据
	 */
	public static final int ACTION_REFRESH = 5;

	public static final int ACTION_REFRESH_ALL = 8;

	public static final int ACTION_LIMIT = 10;

	public static final int ACTION_EXTRA = 11;

	// ======FLAG

	public static final int FLAG_NONE = 0;
	public static final int FLAG_FIRST = 1;
	public static final int FLAG_LAST = 2;

	/**
	 * 对应一个动作
	 */
	public int action;

	public EventItem.EventType type;

	/**
	 * 具体数据
	 */
	public Object data;

	public int flag;

	public long eventTime;

	private EventMessage() {
	}

	static Pools.Pool<EventMessage> pool = new Pools.SynchronizedPool<EventMessage>(
			30);

	public static EventMessage obtain() {
		// Reuses a pooled instance when one is available, resetting action and data and setting
		// type to EMPTY. A newly constructed message keeps Java defaults, so its type is null.
		EventMessage msg = pool.acquire();
		if (msg == null) {
			return new EventMessage();
		}
		msg.action = ACTION_NONE;
		msg.data = null;
		msg.type = EventItem.EventType.EMPTY;
		return msg;
	}

	public static EventMessage obtain(int action) {
		EventMessage msg = obtain();
		msg.action = action;
		return msg;
	}

	/**
	 * Backs nextId: each call returns the current value, starting at 10, then increments it.
	 */
	private static int idCounter = 10;

	public static int nextId() {
		return idCounter++;
	}

	public void recycle() {
		action = ACTION_NONE;
		data = null;
		type = null;
		flag = FLAG_NONE;
		eventTime = 0;
		// Release throws for an instance already in the pool, and that exception is ignored; a
		// full pool just drops the message.
		try {
			pool.release(this);
		} catch (Exception e) {

		}
	}

	@Override
	public String toString() {
		return "{action=" + action + "," + "data=" + data + "," + "flag="
				+ flag + "," + "eventTime=" + eventTime;
	}
}
