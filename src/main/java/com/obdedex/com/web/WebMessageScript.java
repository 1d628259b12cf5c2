/*
 * Builds a JavaScript call to window._onWebMessage with the type and each arg as escaped,
 * single-quoted strings; the && guard makes it do nothing when the page has no handler.
 */
package com.obdedex.com.web;

/** 构造给web发消息的脚本 */
public class WebMessageScript {
    private final String script;

    /**
     * Ignoring escaping, type "t" with args "a" and "b" gives
     * window._onWebMessage&&window._onWebMessage('t','a','b').
     */
    public WebMessageScript(String type, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("window._onWebMessage&&window._onWebMessage(");
        sb.append("'").append(WebMessageEvent.escape(type)).append("'");
        for (String arg : args) {
            sb.append(",").append("'").append(WebMessageEvent.escape(arg)).append("'");
        }
        sb.append(")");

        script = sb.toString();
    }

    public String getScript() {
        return script;
    }
}
