/*
 * Forwards every call to the FeedbackUtil singleton, so the unread count and the refresh listeners
 * live there and this class keeps no state of its own.
 */
package com.obdedex.com.util;

/** The older name of {@link FeedbackUtil}'s unread-feedback count. */
public class BCFeedbackUtil {
    private static BCFeedbackUtil instance;

    /**
     * Created on first use; synchronized so concurrent first calls share one instance.
     */
    public static synchronized BCFeedbackUtil getInstance() {
        if (instance == null) {
            instance = new BCFeedbackUtil();
        }
        return instance;
    }

    public int getUnReadCount() { return FeedbackUtil.getInstance().getUnreadCount(); }

    public void refreshUnReadCount() { FeedbackUtil.getInstance().refreshUnreadCount(); }

    public void subscribe(Runnable listener) { FeedbackUtil.getInstance().addRefreshListener(listener); }

    public void unSubscribe(Runnable listener) { FeedbackUtil.getInstance().removeRefreshListener(listener); }
}
