package com.obdedex.com;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obdedex.com.api.ApiManager;
import com.obdedex.com.api.ApiUrls;
import com.obdedex.com.api.service.UserService;
import com.obdedex.com.common.receiver.AppReceiver;
import com.obdedex.com.noticecenter.NoticeUtil;
import com.obdedex.com.noticecenter.push.PushMessageDispatcher;
import com.obdedex.com.util.AppActiveNoticeReceiver;
import com.obdedex.com.util.CrashHandler;
import com.obdedex.com.util.ExceptionHandler;
import com.torravik.com.updatelibrary.AppUpdateConfig;
import com.torravik.com.updatelibrary.UpdateHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

/**
 * The Application: sets up AppState (channel first, since setup reads it), the crash handlers that
 * the base screens register with, the activity count AppState keeps, the session and its host
 * switch, the update check, push (message handler, click handler, the user's id as alias) and the
 * app's receiver and alarms.
 */
public class AppInitializer extends Application {
    /** Whether the signed-in user's id is set as the push alias; logout clears it. */
    public static boolean aliasAdded;
    public static PushAgent pushAgent;
    /** Handles a tapped push notification; PushNotifyClickActivity hands clicks to it. */
    public static UHandler notificationClickHandler;
    /** Set once a hot-fix patch is applied: the process must then really end on exit. */
    public static boolean patchReady;

    @Override
    public void onCreate() {
        super.onCreate();
        AppState.appStartLaunch();
        AppState.getChannel(this);
        AppState.setup(this);
        ExceptionHandler.init();
        CrashHandler.init();
        registerActivityLifecycleCallbacks(activityCounter);
        ApiManager.init(this);

        AppUpdateConfig.init(ApiUrls.getResUrl() + (ApiUrls.isTestMode() ? UpdateHelper.URL_CHECK_UPDATE_DEBUG : UpdateHelper.URL_CHECK_UPDATE),
                AppState.CHANNEL);

        pushAgent = PushAgent.getInstance(this);
        pushAgent.setMessageHandler(new PushMessageDispatcher());
        notificationClickHandler = new UHandler() {
            @Override
            public void handleMessage(Context context, UMessage message) {
                NoticeUtil.processNotifyClick(context, message);
            }
        };
        pushAgent.setNotificationClickHandler(notificationClickHandler);
        ApiManager.getUserSession().addListener(aliasUpdater);
        aliasUpdater.run();

        AppReceiver.register(this);
        AppReceiver.scheduleFeedbackCheck(this);
        AppActiveNoticeReceiver.startAlarm(this);
    }

    /** Sets the signed-in user's id as push alias once per sign-in (logout clears aliasAdded). */
    private final Runnable aliasUpdater = new Runnable() {
        @Override
        public void run() {
            final UserService session = ApiManager.getUserSession();
            if (aliasAdded || !session.isLoggedIn()) {
                return;
            }
            pushAgent.addAlias(String.valueOf(session.getUserId()), UserService.UID_ALIAS_KEY, new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean success, String message) {
                    aliasAdded = success;
                }
            });
        }
    };

    private final ActivityLifecycleCallbacks activityCounter = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppState.getInstance().enterActivity(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            AppState.getInstance().exitActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
