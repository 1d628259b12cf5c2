/*
 * Broadcast receiver that reports mobile and Wi‑Fi connectivity to a single listener. The static
 * register methods create a receiver, store the context, subscribe it to the connectivity-change
 * broadcast and by default report the current state right away. Each later broadcast reads both
 * network types from ConnectivityManager and passes two booleans to the listener. unregister
 * detaches the receiver from its context and drops the listener. The static isMobileConnected and
 * isWifiConnected helpers answer the same questions without any registration.
 */
package com.obdedex.com.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdedex.com.AppState;

public class NetworkReceiver extends BroadcastReceiver {
	
	/**
	 * Set by register and used by unregister; it is null again after unregister.
	 */
	private Context context;
	private NetworkListener listener;

	public static interface NetworkListener {
		public void onConnectivityChanged(boolean mobileConnected, boolean wifiConnected);
	}
	
	public NetworkReceiver(NetworkListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		// The listener is null after unregister, so a broadcast that arrives late is ignored.
		if (listener != null) {
            // A network type with no NetworkInfo counts as disconnected. On a device with no
            // mobile radio, for example, the first flag is always false.
            listener.onConnectivityChanged(mobNetInfo != null && mobNetInfo.isConnected(), wifiNetInfo != null && wifiNetInfo.isConnected());
        }
	}

	/**
	 * 判断移动数据时候连接上
	 * 
	 * @return true:移动数据可用/false:移动数据不可用,
	 * 
	 */
	public static boolean isMobileConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return info != null && info.isConnected();
	}

	/**
	 * 判断WIFI时候连接上
	 * 
	 * @param context
	 * @return true:wifi可用/false:wifi不可用,
	 * 
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
	
	/**
     * 反注册
     * @param context
     */
    public void unregister(Context context) {
        // Uses the context stored by register first, then the argument, then the application
        // context.
        if (this.context == null) {
            this.context = context;
        }
        if (this.context == null) {
            this.context = AppState.getAppContext();
        }
        // Unregistering a receiver that is not registered, for example on a second call, throws
        // IllegalArgumentException. That exception is caught and printed, so the call does not
        // fail.
        try {
            this.context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = null;
        listener = null;
    }

    /**
     * 注册
     * @param context
     * @param listener
     */
    public static NetworkReceiver register(Context context, NetworkListener listener) {
        return register(context, listener, true);
    }

    /**
     * 注册
     * @param context
     * @param listener
     * @param notifyCurrent 是否立即通知当前状态
     */
    public static NetworkReceiver register(Context context, NetworkListener listener, boolean notifyCurrent) {
        // The listener is required here because notifyCurrent can call it before this method
        // returns.
        if (listener == null) {
            throw new NullPointerException("listener is null");
        }
        NetworkReceiver receiver = new NetworkReceiver(listener);
        receiver.context = context;
        context.registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        if (notifyCurrent) {
            // The initial state is delivered on the calling thread, before the caller receives the
            // receiver.
            listener.onConnectivityChanged(isMobileConnected(context), isWifiConnected(context));
        }
        return receiver;
    }
}
