package com.umeng.message;

/** Stand-in for the Umeng push SDK (not served): holds the alias callback type. */
public class UTrack {
    public interface ICallBack {
        void onMessage(boolean success, String message);
    }
}
