package com.obdedex.com.web;

/** 构造给web发消息的脚本 */
public class WebMessageScript {
    private final String script;

    public WebMessageScript(String type, String... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("window._onWebMessage&&window._onWebMessage(");
        sb.append("'").append(escape(type)).append("'");
        for (String arg : args) {
            sb.append(",").append("'").append(escape(arg)).append("'");
        }
        sb.append(")");

        script = sb.toString();
    }

    // 转义后放入单引号的JS字符串中
    private static String escape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    public String getScript() {
        return script;
    }
}
