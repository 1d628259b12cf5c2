/*
 * Holds the push notification preferences. The master flag lives both in a local int preference
 * and on the logged-in user's model, while the per-type flags live only on the user model as 1 for
 * on and 0 for off. Apart from the master setter, which also writes the preference, the setters
 * change only the in-memory user model. syncToServer must follow to save the user locally and send
 * all six values to the server in one Bundle. Getters report off when no user model exists, except
 * the master and system getters, which fall back to the preference.
 */
package com.obdedex.com.account.setting.push;

import android.content.Context;
import android.os.Bundle;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.common.service.EmptyService;
import com.obdedex.com.util.PrefsUtil;

public class PushSettings {
	
	public static final String NOTICE_STATUS_KEY = "NOTICE_STATUS";
	
	/**
	 * Created on the first getInstance call; the first caller's application context is then kept
	 * for all later calls.
	 */
	private static PushSettings instance;
	
	private Context context;
	
	public static PushSettings getInstance(Context context) {
		if(instance == null) {
			instance = new PushSettings();
			// The application context is stored instead of the caller's, so the long-lived
			// singleton does not hold on to an Activity.
			instance.context = context.getApplicationContext();
		}
		return instance;
	}
	
	public void setPushEnabled(boolean pushEnabled) {
		// Stores 1 for on and 0 for off; isPushEnabled reads a missing key as on.
		PrefsUtil.putIntPref(context, NOTICE_STATUS_KEY, pushEnabled ? 1:0);
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			user.setPushLock(pushEnabled ? 1 : 0);
		}
	}
	
	/**
	 * 获取是否打开Push推送
	 */
	public boolean isPushEnabled() {
		UserService  api = ApiManager.getUserSession();
		if (api == null) {
			return false;
		};
		boolean bLogin = api.isLoggedIn();
		//未设置时默认开启
		boolean settingOn = PrefsUtil.getIntPref(context, NOTICE_STATUS_KEY, -1) != 0;
		if(bLogin) {
			// Logged in, the result is on if either source says so; false needs the preference to
			// be 0 and the model's lock to be anything but 1.
			return  settingOn || api.getUser().getPushLock() == 1;
		} else {
			return settingOn;
		}
	}
	
	public void setCommentPushEnabled(boolean commentPushEnabled) {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			user.setCommentPushLock(commentPushEnabled ? 1 : 0);
		}
		
	}
	
	public void setLikedPushEnabled(boolean likedPushEnabled) {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			user.setLikedPushLock(likedPushEnabled ? 1 : 0);
		}
	}
	
	public void setSystemPushEnabled(boolean systemPushEnabled) {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			user.setSystemPushLock(systemPushEnabled ? 1 : 0);
		}
	}
	
	public void setFriendPushEnabled(boolean friendPushEnabled) {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			user.setFriendPushLock(friendPushEnabled ? 1 : 0);
		}
	}
	
	public void setShareBookPushEnabled(boolean shareBookPushEnabled) {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null) {
			user.setShareBookPushLock(shareBookPushEnabled ? 1:0);
		}
	}
	
	public boolean isShareBookPushEnabled() {
		UserModel user = ApiManager.getUserSession().getUser();
		if (user != null) {
			return user.getShareBookPushLock() == 1;
		}
		return false;
	}
	
	public boolean isSystemPushEnabled() {
		UserService userSession = ApiManager.getUserSession();
		if (userSession == null) {
			return false;
		};
		UserModel user = userSession.getUser();
		//没有用户信息时使用总开关
		if(user != null){
			return user.getSystemPushLock() == 1;
		}else{
			return isPushEnabled();
		}
	}
	
	public boolean isLikedPushEnabled() {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			return user.getLikedPushLock() == 1;
		}
		return false;
	}
	
	public boolean isCommentPushEnabled() {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			return user.getCommentPushLock() == 1;
		}
		return false;
	}
	
	public boolean isFriendPushEnabled() {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user != null){
			return user.getFriendPushLock() == 1;
		}
		return false;
	}
	
	/**
	 * Does nothing when there is no user model, so changes made while logged out are not sent.
	 * Otherwise the model is saved locally before the update request goes out, tagged with the
	 * user's id.
	 */
	public void syncToServer() {
		UserModel user = ApiManager.getUserSession().getUser();
		if(user == null) {
			return;
		}
		ApiManager.getUserSession().saveUser(user);
		Bundle bundle = new Bundle();
		// Every flag is sent each time, so a single toggle still sends the full current set.
		bundle.putInt("system_push_lock", user.getSystemPushLock());
		bundle.putInt("push_lock",user.getPushLock());
		bundle.putInt("comment_push_lock", user.getCommentPushLock());
		bundle.putInt("liked_push_lock", user.getLikedPushLock());
		bundle.putInt("friend_push_lock", user.getFriendPushLock());
		bundle.putInt("sharebook_push_lock", user.getShareBookPushLock());
		EmptyService.updateUser(context, bundle,String.valueOf(ApiManager.getUserSession().getUserId()));
	}

}
