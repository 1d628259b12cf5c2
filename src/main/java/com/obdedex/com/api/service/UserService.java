/*
 * Keeps the app's signed-in user as a lazily created singleton. It restores the active UserModel
 * row from the local database and runs third-party sign-in requests. On success it stores the
 * returned user, makes it the only active row, and puts its uid and token into the shared request
 * parameters and extra HTTP headers, so later requests carry them. Listeners added with
 * addListener run when the signed-in state changes, and after-update callbacks run when a profile
 * fetch finds newer data. Sign-out removes the row, the credentials and the login preferences;
 * requestLogin turns error codes 2 to 5 into a sign-out plus the login screen, posted to the main
 * thread.
 */
package com.obdedex.com.api.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.litesuits.orm.db.model.ColumnsValue;
import com.obdedex.com.AppInitializer;
import com.obdedex.com.AppState;
import com.obdedex.com.R;
import com.obdedex.com.account.LoginActivity;
import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.http.HttpService;
import com.obdedex.com.api.http.RequestManager;
import com.obdedex.com.api.network.HttpClientManager;
import com.obdedex.com.api.model.ProjectModel;
import com.obdedex.com.api.model.ResultModel;
import com.obdedex.com.api.model.SummaryResultModel;
import com.obdedex.com.api.model.TagModel;
import com.obdedex.com.api.model.ThirdInfo;
import com.obdedex.com.api.model.UserModel;
import com.obdedex.com.editor.EditorDateUtil.DensityUtil;
import com.obdedex.com.util.BeanUtil;
import com.obdedex.com.util.LogHelper;
import com.obdedex.com.util.PrefsUtil;
import com.obdedex.com.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService {

    /**
     * Login type codes sent as the "type" request parameter and stored under USER_LOGIN_TYPE_KEY;
     * thirdLogin and removeThirdOauth compare against the same text as literals.
     */
    public static final String LOGIN_TYPE_QQ = "qq";
    public static final String LOGIN_TYPE_WX = "wx";
    public static final String LOGIN_TYPE_SINA = "sina";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_LINE = "line";
    /**
     * Preference keys; WX_UNIONID_KEY and QQ_UNIONID_KEY are also request parameter names, which
     * lets doThirdLogin read the union id back out of the params map built by buildLoginParams.
     */
    public static final String USER_LOGIN_TYPE_KEY = "user_login_type";
    public static final String USER_THIRD_ID_KEY = "user_third_id";
    public static final String USER_ID_KEY = "user_id";
    public static final String WX_UNIONID_KEY = "wx_unionid";
    public static final String QQ_UNIONID_KEY = "qq_unionid";
    /**
     * 用于友盟推送的alias key
     */
    public static final String UID_ALIAS_KEY = "com.obdedex.com.uid";
    /**
     * Relative path resolved by ApiUrls.getApiUrl; doThirdLogin appends a _ts millisecond
     * timestamp so each login URL is distinct.
     */
    private static final String THIRD_LOGIN_PATH = "user/third_login";
    private static final String LOG_TAG = "UserService";
    /**
     * Created on the first getInstance call without locking; the private constructor makes
     * getInstance the only way to obtain it.
     */
    private static UserService instance;
    /**
     * Null while signed out. saveUserResult replaces it, and logout, a failed login and a failed
     * restoreLogin set it back to null; the id, token and save helpers all read through it.
     */
    private UserModel currentUser;
    /**
     * Handle of the third-party login in flight. While it is non-null, isLoggedIn reports false
     * and requestLogin returns true at once; saveUserResult and the login error path reset it.
     */
    private HttpService.RequestHandle loginCall;
    /**
     * Starts as an empty SummaryModel and, like projects, is only handed out by its getter here,
     * so callers share and mutate the same instance.
     */
    private SummaryResultModel.SummaryModel summary = new SummaryResultModel.SummaryModel();
    /**
     * Cleared whenever doThirdLogin starts a new login and drained by saveUserResult after a
     * successful one, so queued work runs at most once and only after the next completed sign-in.
     */
    private Stack<Runnable> pendingRunnables = new Stack<>();
    private List<ProjectModel> projects = new ArrayList<>();
    /**
     * Plain list, so a callback added twice runs twice; fetchUserInfo runs these only when the
     * fetched profile is judged newer.
     */
    private List<Runnable> afterUpdateCallbacks = new ArrayList<>();
    private UserService() {
    }
    /**
     * A HashSet, so adding the same Runnable twice keeps one entry; every access is inside
     * synchronized (this).
     */
    private Set<Runnable> listeners = new HashSet<>();
    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        return instance;
    }
    /**
     * Uses the token of the stored active row to decide the outcome. With a token,
     * saveSession(true) puts uid and token back into the shared request maps and notifies
     * listeners; without one, the user is dropped and listeners are still notified. Either way
     * listeners run once, and the return value says whether a session was restored. A row without
     * a token stays in the database.
     */
    public boolean restoreLogin() {
        currentUser = loadActiveUser();
        if (currentUser != null && currentUser.getToken() != null) {
            saveSession(true);
            return true;
        } else {
            currentUser = null;
            notifyListeners();
            return false;
        }
    }
    /**
     * Throws AssertionError rather than an exception type, so callers that catch Exception do not
     * absorb it; caller only labels the message.
     */
    private void assertMainThread(String caller) {
        Looper mainLooper = Looper.getMainLooper();
        if (Thread.currentThread() != mainLooper.getThread()) {
            throw new AssertionError("请在主线程调用" + caller);
        }
    }

    /**
     * 第三方登录
     */
    public com.obdedex.com.api.http.HttpService.RequestHandle login2(String loginType, String uid, String openuid, final ResponseHandler<String> callback){
        // Enforced before any state changes, so a background-thread call leaves the pending login
        // untouched.
        assertMainThread("login(id,type,...)");
        AppState.getAppContext();
        Map<String, Object> params = buildLoginParams(loginType, uid, openuid);
        return doThirdLogin(params, callback);
    }
    @NonNull
    private Map<String, Object> buildLoginParams(String type, String id, String openuid) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", id);
        params.put("type", type);
        if (openuid != null) {
            params.put(LOGIN_TYPE_WX.equals(type) ? WX_UNIONID_KEY : QQ_UNIONID_KEY, openuid);
        }
        return params;
    }
    /**
     * Chooses the id to sign in with from the user's platform ids in the order qq, wx, sina,
     * facebook. Only qq and wx add a union id parameter. Optional profile fields are sent only
     * when present, and description only when non-empty. The returned handle comes from
     * doThirdLogin, or is null when no id is available.
     */
    public HttpService.RequestHandle thirdLogin(UserModel user, final ResponseHandler<String> callback) {
        Map<String, Object> params = new LinkedHashMap<>();
        AppState appState = AppState.getInstance();
        Context context = AppState.getAppContext();
        String id = user.getRegId();
        String loginType = user.getRegType();
        if(user.getQqId()!=null){
            id = user.getQqId();
            loginType = "qq";
            params.put("qq_unionid",user.getThirdUnionId());
            PrefsUtil.putStringPref(context, QQ_UNIONID_KEY,"0");
        }else if(user.getWxId()!=null){
            id = user.getWxId();
            loginType = "wx";
            params.put("wx_unionid",user.getThirdUnionId());
            PrefsUtil.putStringPref(context, WX_UNIONID_KEY,"0");
        }else if(user.getSinaId()!=null){
            id = user.getSinaId();
            loginType = "sina";
        } else if (user.getFackbookId() != null) {
            id = user.getFackbookId();
            loginType = "facebook";
        } else if (TextUtils.isEmpty(id)) {
            return null;
        }
        params.put("id", id);
        params.put("type", loginType);
        if(user.getThumb()!=null){
            params.put("thumb",user.getThumb());
        }
        if(user.getGender()!=null){
            params.put("gender",user.getGender());
        }
        if(user.getNickname()!=null){
            params.put("nickname",user.getNickname());
        }
        if(user.getLocation()!=null){
            params.put("location",user.getLocation());
        }
        if(!TextUtils.isEmpty(user.getDescription())){
            params.put("description",user.getDescription());
        }
        // Written before the request starts; doThirdLogin writes the same value again from the
        // params map.
        PrefsUtil.putStringPref(context, USER_LOGIN_TYPE_KEY, loginType);
        // doThirdLogin calls this wrapper on success (null) and on error (message). On success
        // currentUser already holds the server's user, so the platform ids and union id of the
        // passed-in user, plus the chosen id and type, are copied onto it and saved. On error
        // currentUser has been set to null, so the copy is skipped and only the caller's callback
        // runs.
        return doThirdLogin(params, new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String s) {
                if (currentUser != null) {
                    currentUser.setThirdUnionId(user.getThirdUnionId());
                    currentUser.setWxId(user.getWxId());
                    currentUser.setQqId(user.getQqId());
                    currentUser.setSinaId(user.getSinaId());
                    currentUser.setFackbookId(user.getFackbookId());
                    currentUser.setRegId((String) params.get("id"));
                    currentUser.setRegType((String) params.get("type"));
                    saveUser(currentUser);
                }
                return callback.handle(s);
            }
        });
    }

    /**
     * 登录
     */
    protected HttpService.RequestHandle doThirdLogin(final Map<String, Object> params, final ResponseHandler<String> callback) {
        // Starting a login discards work queued for an earlier attempt and cancels any earlier
        // request, so the new request's callbacks are the ones meant to set currentUser.
        pendingRunnables.clear();
        if (this.loginCall != null) {
            this.loginCall.cancel();
            this.loginCall = null;
        }
        // Read back from params into final locals so the anonymous callback below can stamp them
        // onto the user returned by the server.
        final String loginType = (String) params.get("type");
        final String thirdId = (String) params.get("id");
        Context context = AppState.getAppContext();
        PrefsUtil.putStringPref(context, USER_LOGIN_TYPE_KEY, loginType);
        String qqOpenId = (String) params.get(QQ_UNIONID_KEY);
        if (qqOpenId != null) {
            PrefsUtil.putStringPref(context, QQ_UNIONID_KEY, "0");
        }
        String wxOpenId = (String) params.get(WX_UNIONID_KEY);
        if (wxOpenId != null) {
            PrefsUtil.putStringPref(context, WX_UNIONID_KEY, "0");
        }
        // The qq value wins when both union ids are present; null when neither is set.
        final String thirdUnionId = qqOpenId != null ? qqOpenId : wxOpenId;
        HttpService requestService = ApiManager.getDefaultRequest();
        String thirdLoginUrl = ApiUrls.getApiUrl(THIRD_LOGIN_PATH) + "?_ts=" + System.currentTimeMillis();
        HttpService.ResponseCallback<UserResult> callback1 = new HttpService.ResponseCallback<UserResult>() {
            @Override
            public HttpService.RequestHandle onSuccess(UserResult o) {
                // A response with no user data is treated as a failure: it goes through onError
                // with the localized login-failed text and code 0, so currentUser is cleared and
                // the caller gets that text.
                if (o.getData() == null) {
                    AppState appState = AppState.getInstance();
                    String errMsg = AppState.getAppContext().getString(R.string.msg_login_failed);
                    return onError(errMsg, 0);
                } else {
                    // saveUserResult installs the server's user first; regId, regType and the
                    // union id are then overwritten with this request's values and saved a second
                    // time.
                    saveUserResult(o);
                    if (currentUser != null) {
                        currentUser.setRegId(thirdId);
                        currentUser.setRegType(loginType);
                        currentUser.setThirdUnionId(thirdUnionId);
                        saveUser(currentUser);
                    }
                    // A null callback is allowed; a null argument to handle means success.
                    if (callback != null) {
                        callback.handle(null);
                    }
                    return null;
                }
            }

            @Override
            public HttpService.RequestHandle onError(String errMsg, int code) {
                // Clearing currentUser and loginCall before notifying means listeners already see
                // a signed-out, idle state.
                currentUser = null;
                loginCall = null;
                notifyListeners();
                AppState appState = AppState.getInstance();
                String errMsg0 = AppState.getAppContext().getString(R.string.msg_login_failed);
                LogHelper.Logger.error(LOG_TAG, errMsg0 + errMsg + ",err=" + code);
                if (callback != null) {
                    // Falls back to the localized login-failed text when the server gave no
                    // message.
                    callback.handle(errMsg == null ? errMsg0 : errMsg);
                }
                return null;
            }
        };
        // The handle is kept in loginCall, which isLoggingIn and isLoggedIn inspect, and is also
        // returned so the caller can cancel it.
        this.loginCall = requestService.requestTyped("post",thirdLoginUrl, params, null, UserResult.class, callback1);
        return loginCall;
    }
    /**
     * Ignores a result without data. changed compares by UserModel.equals against the previous
     * user, so a first sign-in with currentUser null counts as changed. The active flag is set
     * before persistActiveUser, which first clears the flag on every stored row, and saveSession
     * notifies listeners only when changed is true.
     */
    public void saveUserResult(UserResult o) {
        UserModel user = o.getData();
        if (user == null) {
            return;
        }
        boolean changed = !user.equals(currentUser);
        currentUser = user;
        currentUser.setActive(true);
        // Cleared here so isLoggedIn can report true as soon as the session is installed.
        loginCall = null;
        persistActiveUser();
        saveSession(changed);

        // The analytics provider is picked in the order qq, wx, sina. For example, a user with a
        // wxId and no qqId signs in as ("WX", id), while a facebook user gets the single-argument
        // call.
        String regPlatform = null;
        if (currentUser.getQqId() != null) {
            regPlatform = LOGIN_TYPE_QQ;
        } else if (currentUser.getWxId() != null) {
            regPlatform = LOGIN_TYPE_WX;
        } else if (currentUser.getSinaId() != null) {
            regPlatform = LOGIN_TYPE_SINA;
        }

        if (regPlatform == null) {
            MobclickAgent.onProfileSignIn("" + user.getId());
        } else {
            MobclickAgent.onProfileSignIn(regPlatform.toUpperCase(), "" + user.getId());
        }
        // Stack.pop runs the queued work last-in first-out, after the session is fully installed;
        // null entries are skipped.
        while (pendingRunnables.size() > 0) {
            Runnable runnable = pendingRunnables.pop();
            if (runnable != null) {
                runnable.run();
            }
        }
    }
    /**
     * Returns null when no type is stored, for example after logout has removed the preference.
     */
    public static String getLoginType(Context context) {
        return PrefsUtil.getStringPref(context, USER_LOGIN_TYPE_KEY, null);
    }
    /**
     * Requires a non-null currentUser, since it dereferences it without a check. Writes the id and
     * token to preferences and puts uid and token into the maps returned by RequestManager and
     * HttpClientManager, which later requests read their common parameters and headers from.
     */
    private void saveSession(boolean notifyChanged) {
        Context context = AppState.getAppContext();
        PrefsUtil.putIntPref(context, USER_ID_KEY, currentUser.getId());
        PrefsUtil.putStringPref(context, "token", currentUser.getToken());

        RequestManager requestManager = RequestManager.getInstance();
        Map<String, String> commonParams = requestManager.getCommonParams();
        commonParams.put("uid", "" + currentUser.getId());
        commonParams.put("token", currentUser.getToken());
        Map<String, String> exHeaders = HttpClientManager.getInstance().getExHeaders();
        exHeaders.put("uid", "" + currentUser.getId());
        exHeaders.put("token", currentUser.getToken());
        if (notifyChanged) {
            notifyListeners();
        }
    }
    /**
     * Runs the new listener once at once so it sees the current state; this happens on the
     * caller's thread while the instance lock is held.
     */
    public void addListener(Runnable runnable) {
        synchronized (this) {
            listeners.add(runnable);
            runnable.run(); //先调一次
        }
    }
    public void removeListener(Runnable runnable) {
        synchronized (this) {

            listeners.remove(runnable);
        }
    }
    /**
     * Runs each listener on the calling thread while holding the instance lock; the order follows
     * HashSet iteration and is unspecified.
     */
    private void notifyListeners() {
        synchronized (this) {
            for (Runnable runnable : listeners) {
                runnable.run();
            }
        }
    }
    /**
     * True from the moment a login request is issued until its handle reports it finished.
     */
    public boolean isLoggingIn() {
        return this.loginCall != null && !this.loginCall.isFinished();
    }
    /**
     * All three conditions are needed, so a restored session reads as signed out while a new login
     * request is pending.
     */
    public boolean isLoggedIn() {
        return this.loginCall == null && getUser() != null && getToken() != null;
    }
    /**
     * First sets active to false on every row where it is true, then saves currentUser with active
     * set, leaving one active row for loadActiveUser to find. A stored description is kept when
     * the new user's is empty; for example, a stored "hi" survives a server user whose description
     * is "".
     */
    private void persistActiveUser() {
        if (currentUser != null) {
            DataBase database = ApiManager.getDatabase();
            database.update(
                    new WhereBuilder(UserModel.class, "active=?", new Object[]{true}),
                    new ColumnsValue(new String[]{"active"}, new Object[]{false}),
                    null);
            currentUser.setActive(true);
            UserModel user = database.queryById(currentUser.getId(), UserModel.class);
            if(user != null && TextUtils.isEmpty(currentUser.getDescription())){
                currentUser.setDescription(user.getDescription());
            }
            LogHelper.Logger.debug(LOG_TAG, "saveUser:" + database.save(currentUser));
        }
    }
    /**
     * Takes the first row whose active column is true; a null or empty result means no signed-in
     * user and returns null.
     */
    private UserModel loadActiveUser() {
        ArrayList<UserModel> values = ApiManager.getDatabase()
                .query(new QueryBuilder<>(UserModel.class).whereEquals("active", true));
        if (values != null && !values.isEmpty()) {
            UserModel user = values.get(0);
            LogHelper.Logger.info(LOG_TAG, "uid=" + user.getId() + ",regType=" + user.getRegType() + ",regId=" + user.getRegId() + ",mobile=" + user.getMobile());
            return user;
        }
        LogHelper.Logger.info(LOG_TAG, "readUser,no active user");
        return null;
    }
    /**
     * Deletes every stored user without touching currentUser, the preferences or the shared
     * request maps.
     */
    public void clearUsers() {
        ApiManager.getDatabase().deleteAll(UserModel.class);
    }

    /**
     * 修改用户信息
     */
    public HttpService.RequestHandle updateUser(String user, Map<String, Object> params,
                                                final ResponseHandler<String> callback) {
        HttpService service = ApiManager.getRequest((String) null);

        String url = ApiUrls.getApiUrl("user/" + user);


        return service.requestTyped("put", url + "?ts=" + System.currentTimeMillis(), params, null, UserResult.class,
                new HttpService.ResponseCallback<UserResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(UserResult o) {
                        UserModel newer = o.getData();
                        if (currentUser != null && newer != null) {
                            String token = currentUser.getToken();
                            BeanUtil.copyFields(newer, currentUser);
                            currentUser.setToken(token);
                            saveUser(currentUser);
                        }
                        if (callback != null) {
                            callback.handle(null);
                        }
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int code) {
                        if (callback != null) {
                            callback.handle(errMsg);
                        }
                        AppState appState = AppState.getInstance();
                        ToastUtil.show(AppState.getAppContext(), errMsg);
                        return null;
                    }
                });
    }
    /**
     * Returns null without calling the callback when params is null or empty, or when isLoggedIn
     * is false. Otherwise the current user is saved locally first and the update is sent with the
     * user's id as the path segment.
     */
    public HttpService.RequestHandle updateUserInfo(Map<String, Object> params,
                                                    final ResponseHandler<String> callback) {
        if (params == null || params.size() == 0) {
            LogHelper.Logger.error(LOG_TAG, "更新参数为空");
            return null;
        }
        if (!isLoggedIn()) {
            return null;
        }
        saveUser(currentUser);
        return updateUser("" + currentUser.getId(), params, callback);
    }

    /**
     * 更新用户标签
     */
    public HttpService.RequestHandle updateTags(final ResponseHandler<String> callback) {
        if (currentUser == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        List<TagModel> tagModels = currentUser.getTagModels();
        if(tagModels == null){
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        for(TagModel model : tagModels){
            if(model == null){
                continue;
            }
            JSONObject jo = new JSONObject();
            try {
                jo.put("tag_id",model.getId());
                jo.put("tag_name",model.getName());
                jo.put("tag_image",model.getImage() == null ? "" : model.getImage());
                jsonArray.put(jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            params.put("tags",jsonArray.toString());
        }
        String url = ApiUrls.UserUrls.getUserTagUrl(currentUser.getId() + "");
        return ApiManager.getDefaultRequest().requestTyped("put", url, params, null, ResultModel.class,
                new HttpService.ResponseCallback<ResultModel>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(ResultModel o) {
                        callback.handle(null);
                        return null;
                    }
                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int code) {
                        callback.handle(errMsg);
                        return null;
                    }
                });

    }
    /**
     * Uses a callback that does nothing, so the result shows only through currentUser and the
     * after-update callbacks.
     */
    public void refreshUser(){
        fetchUserInfo(new ResponseHandler<String>() {
            @Override
            public HttpService.RequestHandle handle(String s) {
                return null;
            }
        });
    }

    /**
     * 拉取用户信息
     */
    public HttpService.RequestHandle fetchUserInfo(final ResponseHandler<String> callback) {
        if (currentUser == null) {
            callback.handle("");
            return null;
        }
        String url = ApiUrls.UserUrls.getUserInfoUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("ts",System.currentTimeMillis());
        return ApiManager.getRequest((String) null).requestObject(UserResult.class, url, params,
                null,
                new HttpService.ResponseCallback<UserResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(UserResult o) {
                        // If the user signed out while the request was in flight, or there is no
                        // result, the response is dropped and callback is not called.
                        if (currentUser == null || o == null) {
                            return null;
                        }
                        UserModel newer = o.getData();
                        UserModel old = currentUser;
                        boolean changed = false;
                        if (old != null && newer != null) {
                            // When the server's update time parses to 0, any field difference
                            // counts as a change; otherwise a change means the server time is
                            // later. For example, local 1000 and server 2000 is a change, while
                            // equal times are not. A parse exception leaves changed false, but the
                            // fields below are still copied.
                            try {
                                long updateTime1 = DensityUtil.parseTime(currentUser.getUpdateTime());
                                long updateTime2 = DensityUtil.parseTime(newer.getUpdateTime());
                                if(updateTime2 == 0){
                                    changed = !BeanUtil.sameFields(currentUser, newer);
                                }else{
                                    changed = updateTime1 < updateTime2;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Copies only the fields listed here, so the token, the platform ids,
                            // regId, regType and the active count keep their local values.
                            currentUser.setUpdateTime(newer.getUpdateTime());
                            currentUser.setThumb(newer.getThumb());
                            currentUser.setNickname(newer.getNickname());
                            // 推送开关
                            currentUser.setPushLock(newer.getPushLock());
                            currentUser.setSystemPushLock(newer.getSystemPushLock());
                            currentUser.setCommentPushLock(newer.getCommentPushLock());
                            currentUser.setLikedPushLock(newer.getLikedPushLock());

                            currentUser.setBirthday(newer.getBirthday());
                            currentUser.setFriendPushLock(newer.getFriendPushLock());
                            currentUser.setShareBookPushLock(newer.getShareBookPushLock());
                            currentUser.setGender(newer.getGender());
                            currentUser.setDescription(newer.getDescription());
                            currentUser.setGoldCount(newer.getGoldCount());
                            currentUser.setAge(newer.getAge());
                            currentUser.setMobile(newer.getMobile());
                            currentUser.setRewardGold(newer.getRewardGold());//奖励金币？
                            currentUser.setLocation(newer.getLocation());
                            currentUser.setIsArtist(newer.getIsArtist());
                            currentUser.setWx_binding(newer.getWx_binding());//是否绑定过微信
                            currentUser.setQq_binding(newer.getQq_binding());//是否绑定过qq
                            currentUser.setFacebook_binding(newer.getFacebook_binding());//是否绑定过facebook
                            currentUser.setSina_binding(newer.getSina_binding());//是否绑定过sina
                            currentUser.setAddressBookFind(newer.getAddressBookFind());//是否可以通过通讯录查找到自己
                            currentUser.setSinaFind(newer.getSinaFind());//是否可以通过微博查找到自己
                            currentUser.setFriendAutores(newer.getFriendAutores());
                            currentUser.setUserPage(newer.getUserPage());
                            currentUser.setSpacePower(newer.getSpacePower());
                            currentUser.setTagModels(newer.getTagModels());
                            currentUser.setBlood(newer.getBlood());
                            currentUser.setSchool(newer.getSchool());
                            saveUser(currentUser);
                        }
                        // After-update callbacks run before the caller's callback, and only when
                        // the fetched data was judged newer.
                        if (changed) {
                            for (Runnable runnable : afterUpdateCallbacks) {
                                runnable.run();
                            }
                        }
                        callback.handle(null);
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int code) {
                        callback.handle(errMsg);
                        return null;
                    }
                });

    }
    /**
     * Null when signed out.
     */
    public UserModel getUser() {
        return currentUser;
    }
    /**
     * The null check comes first because a switch on a null String throws NullPointerException.
     * Only qq, sina and wx set a platform id; any other type yields a user with gender, location
     * and thumb but no platform id.
     */
    public UserModel fromThirdInfo(ThirdInfo thirdInfo) {
        if (thirdInfo.type == null) {
            LogHelper.Logger.error(LOG_TAG, "fromThirdInfo: info.type is null");
            return null;
        }
        UserModel user = new UserModel();
        switch (thirdInfo.type) {
            case LOGIN_TYPE_QQ:
                user.setQqId(thirdInfo.id);
                break;
            case LOGIN_TYPE_SINA:
                user.setSinaId(thirdInfo.id);
                break;
            case LOGIN_TYPE_WX:
                user.setWxId(thirdInfo.id);
                break;
        }
        user.setGender(thirdInfo.gender);
        user.setLocation(thirdInfo.location);
        user.setThumb(thirdInfo.imageUrl);
        return user;
    }
    /**
     * A null argument means the current user; false is returned when there is none. An empty regId
     * or regType is filled from the stored row with the same id, so a partial user does not erase
     * them. Returns whether the database save reported a positive result.
     */
    public boolean saveUser(UserModel user) {
        if (user == null) {
            user = currentUser;
        }
        if (user == null) {
            return false;
        }
        if (TextUtils.isEmpty(user.getRegId()) || TextUtils.isEmpty(user.getRegType())) {
            UserModel oldUser = ApiManager.getDatabase().queryById(user.getId(), UserModel.class);
            if (oldUser != null) {
                user.setRegId(oldUser.getRegId());
                user.setRegType(oldUser.getRegType());
            }
        }
        long save = ApiManager.getDatabase().save(user);
        return save > 0;
    }
    /**
     * Builds the path <id>.jpg in the app's avatar folder; it does not check that the file exists.
     * Returns null when signed out.
     */
    public File getAvatarFile() {
        UserModel user = currentUser;
        if (user == null) {
            return null;
        } else {
            AppState appState = AppState.getInstance();
            File folder = appState.getFileFolder("avatar");
            return new File(folder, user.getId() + ".jpg");
        }
    }

    /**
     * 退出登录
     */
    public void logout() {
        if (currentUser == null) {
            LogHelper.Logger.warn(LOG_TAG, "logout failed user is null");
            ApiManager.getDatabase().deleteAll(UserModel.class);
            return;
        }
        LogHelper.Logger.info(LOG_TAG, "logout:" + currentUser.getId());
        AppInitializer.aliasAdded = false;
        if(AppInitializer.pushAgent != null){
            AppInitializer.pushAgent.deleteAlias(String.valueOf(currentUser.getId()), UID_ALIAS_KEY, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean b, String s) {
                    LogHelper.Logger.info(LOG_TAG, "logout:removeAlias:" + s);
                }
            });
        }
        currentUser.setActive(false);
        ApiManager.getDatabase().delete(currentUser);
        currentUser = null;
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.getCommonParams().remove("uid");
        requestManager.getCommonParams().remove("token");
        HttpClientManager.getInstance().getExHeaders().remove("uid");
        HttpClientManager.getInstance().getExHeaders().remove("token");
        PrefsUtil.removePref(AppState.getAppContext(), USER_LOGIN_TYPE_KEY);
        PrefsUtil.removePref(AppState.getAppContext(), USER_THIRD_ID_KEY);
        PrefsUtil.removePref(AppState.getAppContext(), WX_UNIONID_KEY);
        PrefsUtil.removePref(AppState.getAppContext(), QQ_UNIONID_KEY);
        notifyListeners();
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 通过id拉取用户信息
     */
    public HttpService.RequestHandle fetchUserById(int id, final ResponseHandler<UserModel> callback) {
        if (id<=0)
            id = getUserId();
        String url = ApiUrls.UserUrls.getEventInfoUrl(id);
        return ApiManager.getDefaultRequest().requestObject(UserResult.class, url, null,
                null,
                new HttpService.ResponseCallback<UserResult>() {
                    @Override
                    public HttpService.RequestHandle onSuccess(UserResult o) {
                        callback.handle(o.getData());
                        return null;
                    }

                    @Override
                    public HttpService.RequestHandle onError(String errMsg, int code) {
                        callback.handle(null);
                        return null;
                    }
                });

    }
    /**
     * Returns the shared instance itself, not a copy.
     */
    public SummaryResultModel.SummaryModel getSummary() {
        return summary;
    }
    public List<ProjectModel> getProjects() {
        return projects;
    }
    /**
     * 0 when signed out.
     */
    public int getUserId() {
        if (currentUser != null) {
            return currentUser.getId();
        } else {
            return 0;
        }
    }
    /** The name most callers use for {@link #getUserId()}. */
    public int getUid() {
        return getUserId();
    }

    /** Other names callers use for {@link #isLoggedIn()}. */
    public boolean isLogined() {
        return isLoggedIn();
    }

    /**
     * Diagnostic logs (FeedbackUtil.uploadLog) go up only while signed in: the upload asks the
     * server for credentials (UploadService's STS), which a signed-out app is refused, and that
     * refusal opens the sign-in screen.
     */
    public boolean shouldUploadLog() {
        return isLoggedIn();
    }

    /**
     * Same as isLoggedIn, so also false while a login is pending.
     */
    public boolean isLogin() {
        return isLoggedIn();
    }

    /** The name some callers use for {@link #getUser()}. */
    public UserModel getCurrentUser() {
        return getUser();
    }

    /** The names some callers use for {@link #refreshUser()} and {@link #fetchUserInfo}. */
    public void refreshUserInfo() {
        refreshUser();
    }

    public HttpService.RequestHandle refreshUserInfo(ResponseHandler<String> callback) {
        return fetchUserInfo(callback);
    }

    /** The name some callers use for {@link #getProjects()}, the user's templates. */
    public List<ProjectModel> myTemplates() {
        return getProjects();
    }

    /**
     * Null when signed out or when the user has no token.
     */
    public String getToken() {
        if (currentUser == null) {
            return null;
        } else {
            return currentUser.getToken();
        }
    }
    /**
     * Counts only while isLoggedIn is true. It saves straight through the database, so saveUser's
     * regId and regType fill-in is not applied.
     */
    public void increaseActiveCount() {
        if (!isLoggedIn()) {
            return;
        }
        if (currentUser != null) {
            currentUser.setActiveCount(currentUser.getActiveCount() + 1);
            DataBase database = ApiManager.getDatabase();
            database.save(currentUser);
        }
    }

    /**
     * 根据错误码(2~5)清除本地用户并打开登录页，已在登录中或已处理时返回true
     */
    public boolean requestLogin(int error) {
        // The new Throwable records the caller's stack trace in the log.
        LogHelper.Logger.error(LOG_TAG, "requestLogin:" + error, new Throwable());

        // A pending login makes any code count as handled, including codes outside 2 to 5.
        if (this.loginCall != null) {
            return true;
        }
        // For error 2, 3, 4 or 5 the work is posted to the main thread and true is returned before
        // the sign-out happens. For example, error 3 with no pending login returns true, then
        // signs out and opens LoginActivity if any activity is open; error 1 returns false and
        // changes nothing.
        if (error == 4 || error == 5 || error == 3 || error == 2) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (currentUser != null) { //本地有用户清空
                        logout();
                    }
                    if (AppState.getInstance().getActivityCount() == 0) {
                        return;
                    }
                    LoginActivity.launch();
                }
            });
            return true;
        }
        return false;
    }
    /**
     * Not synchronized, and duplicates are kept; remove takes out one occurrence at a time.
     */
    public void addAfterUpdateCallback(Runnable callback) {
        this.afterUpdateCallbacks.add(callback);
    }
    public void removeAfterUpdateCallback(Runnable callback) {
        this.afterUpdateCallbacks.remove(callback);
    }
    /**
     * A named subclass gives requestTyped and requestObject a class literal for
     * ResultModel<UserModel>, which a generic type alone cannot supply because of erasure.
     */
    public static class UserResult extends ResultModel<UserModel> {
    }

    /**
     * 清除第三方登录的授权缓存
     */
    public void removeThirdOauth(Activity activity, final Runnable cb) {
        LogHelper.Logger.info(LOG_TAG, "removeThirdOathCache");
        SHARE_MEDIA share_media = SHARE_MEDIA.WEIXIN;
        if (currentUser != null) {
            String regType = currentUser.getRegType();
            if ("qq".equals(regType)) {
                share_media = SHARE_MEDIA.QQ;
            } else if ("sina".equals(regType)) {
                share_media = SHARE_MEDIA.SINA;
            } else if ("facebook".equals(regType)) {
                share_media = SHARE_MEDIA.FACEBOOK;
            } else if ("line".equals(regType)) {
                share_media = SHARE_MEDIA.LINE;
            }
        }
        UMShareAPI umShareAPI = UMShareAPI.get(activity.getApplicationContext());
        umShareAPI.deleteOauth(activity, share_media, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {
            }

            @Override
            public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                cb.run();
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                cb.run();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int i) {
                cb.run();
            }
        });

    }
}
