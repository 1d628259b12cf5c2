/*
 * Process-wide access point to the backend. It opens the LiteOrm cascade database on first use,
 * hands out HttpService instances from RequestManager keyed by an id, builds ProjectService
 * objects over the database and a given service, and exposes the user session. init resets and
 * sets up the request layers when the app starts. release closes the database and drops the cached
 * local service, so the next getter call opens new ones.
 */
package com.obdedex.com.api;

import android.content.Context;
import android.text.TextUtils;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.obdedex.com.AppState;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.api.service.ProjectService;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.util.PrefsUtil;

public class ApiManager {

	public static final String DB_NAME = "obdedex.db";

	public static final int CODE_1103 = 1103;

	/**
	 * Passed to LiteOrm as the schema version when the database is opened.
	 */
	public static final int DB_VERSION = 24;

	public static final int TYPE_2 = 2;
	public static final int TYPE_3 = 3;

	public static final int TYPE_4 = 4;

	public static final int TYPE_5 = 5;

	static DataBase database;
	static ProjectService localService;
	static UserService userSession;

	public static final int[] SPECIAL_CODES = new int[]{1,1100,1101,1201};

	/**
	 * The method is already synchronized, so the inner block takes the same lock again; the
	 * database is built once and reused until release.
	 */
	public static synchronized DataBase getDatabase() {
		if (database == null) {
			synchronized (ApiManager.class) {
				if (database == null) {
					// Called before getAppContext is read.
					AppState.getInstance();
					Context context = AppState.getAppContext();
					DataBaseConfig config = new DataBaseConfig(context,DB_NAME);
					config.dbVersion = DB_VERSION;
					config.debugged = false;
					database = LiteOrm.newCascadeInstance(config);
				}
			}
		}
		return database;
	}
	
	
	/**
	 * 获取网络请求，id指代当前activity
	 */
	public static HttpService getDefaultRequest() {
		int lastId = AppState.getInstance().getLastActivityHash();
		// A hash of 0 means no last activity is known, so the shared default service is used;
		// otherwise the hash in decimal is the key.
		if (lastId == 0) return RequestManager.getInstance().getDefaultService();
		return RequestManager.getInstance().getService(lastId + "");
	}
	
	/**
	 * 获取网络请求
	 */
	public static HttpService getRequest(String id) {
		return RequestManager.getInstance().getService(id);
	}
	
	/**
	 * 释放所持有的资源
	 */
	public static void release() {
		// Setting the field to null lets getDatabase open a new instance; the user session is left
		// as it is.
		if (database != null) {
			database.close();
			database = null;
		}
		if (localService != null) {
			localService = null;
		}
		
		RequestManager.getInstance().release();
	}
	
	/**
	 * 本地服务，包括数据库和网络请求，但只处于本地化接口调用
	 */
	public static synchronized ProjectService getLocalService() {
		if (localService == null) {
			localService = new ProjectService() {
				@Override
				protected DataBase getDatabase() {
					return ApiManager.getDatabase();
				}
			};
		}
		return localService;
	}
	
	/**
	 * 根据网络请求创建本地服务
	 */
	public static ProjectService createLocalService(final HttpService service) {
		return new ProjectService() {
			@Override
			protected DataBase getDatabase() {
				// Reads the field directly, so it is null until getDatabase has opened the
				// database, and again after release.
				return ApiManager.database;
			}
			@Override
			protected HttpService getApi() {
				return service;
			}
		};
	}
	
	public static UserService getUserSession() {
		return UserService.getInstance();
	}

	public static boolean needsLogin(int type) {
		// True for the four listed types whatever the session holds; any other type needs a login
		// only when there is no user or the user has no token.
		return type == TYPE_3 || type == TYPE_5 || type == TYPE_4 || type == TYPE_2
				|| getUserSession().getUser() == null || getUserSession().getUser().getToken() == null;
	}

    /**
     * At app start: drops what an earlier start held, sets up both request layers, takes the
     * debug menu's server host (the ApiUrls.TEST_HOST pref) when one is set, and restores the
     * signed-in user.
     */
    public static void init(Context context) {
        // Clears any earlier database and services before setting up again, so a second init
        // starts from an empty state.
        release();
        HttpClientManager.getInstance().release();
        RequestManager.getInstance().setup(context);
        HttpClientManager.getInstance().setup(context);
        String host = PrefsUtil.getStringPref(context, ApiUrls.TEST_HOST, null);
        // A null or empty stored host keeps the current baseUrl.
        if (!TextUtils.isEmpty(host)) {
            ApiUrls.baseUrl = host;
        }
        getUserSession().restoreLogin();
    }
}
