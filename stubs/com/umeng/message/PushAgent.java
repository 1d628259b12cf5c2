package com.umeng.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng push SDK (not served). Push is a service that can't be had here: no
 * message ever arrives from a server. The agent keeps the handlers the app registers and the
 * aliases it sets, and answers alias calls from that.
 */
public class PushAgent {
    private static PushAgent instance;
    private final Map<String, String> aliases = new HashMap<>();
    private UmengMessageHandler messageHandler;
    private UHandler notificationClickHandler;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UHandler handler) {
        notificationClickHandler = handler;
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callBack) {
        aliases.put(type, alias);
        if (callBack != null) {
            callBack.onMessage(true, "alias added");
        }
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        boolean had = alias != null && alias.equals(aliases.get(type));
        if (had) {
            aliases.remove(type);
        }
        if (callBack != null) {
            callBack.onMessage(had, had ? "alias deleted" : "alias not set");
        }
    }
}
