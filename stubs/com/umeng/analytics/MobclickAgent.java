/*
 * Imitates Umeng's static calls for pages, sessions, events, errors and sign-ins. Unlike the real
 * agent, nothing is queued or uploaded.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK (not served). Analytics is a service that can't be had
 * here: every call is only written to the debug log.
 */
public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onPageStart(String page) {
        Log.d(TAG, "pageStart " + page);
    }

    public static void onPageEnd(String page) {
        Log.d(TAG, "pageEnd " + page);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context);
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> attrs) {
        Log.d(TAG, "event " + event + " " + attrs);
    }

    public static void onEventValue(Context context, String event, Map<String, String> attrs, int value) {
        Log.d(TAG, "event " + event + " " + attrs + " value=" + value);
    }

    public static void reportError(Context context, Throwable error) {
        Log.d(TAG, "error", error);
    }

    public static void onKillProcess(Context context) {
        Log.d(TAG, "killProcess");
    }

    public static void onProfileSignIn(String uid) {
        Log.d(TAG, "signIn " + uid);
    }

    public static void onProfileSignIn(String provider, String uid) {
        Log.d(TAG, "signIn " + provider + " " + uid);
    }

    public static void onProfileSignOff() {
        Log.d(TAG, "signOff");
    }
}
