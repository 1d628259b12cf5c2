/*
 * Builds a JavaScript call that passes an event name and string parameters to
 * window._onWebMessage, and is skipped if that function is undefined.
 */
package com.obdedex.com.web;

public class WebMessageEvent {

    private final String mJavascript;

    public WebMessageEvent(String eventName, String... params) {
        StringBuilder builder = new StringBuilder();
        builder.append("window._onWebMessage&&window._onWebMessage(");
        builder.append("'").append(escape(eventName)).append("'");
        for (String p : params) {
            builder.append(",").append("'").append(escape(p)).append("'");
        }
        builder.append(")");

        mJavascript = builder.toString();
    }

    // 转义后放入单引号的JS字符串中
    static String escape(String s) {
        if (s == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added later for quotes and line breaks
        // are not doubled again. A null value returns null, which the builder writes as the text
        // null.
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public String toJavascriptString() {
        return mJavascript;
    }

}
