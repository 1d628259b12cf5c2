package com.obdedex.com.home.model;

import android.content.Context;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The world tab's bar, as the remote config (JSON) gives it: the pages (web tabs) and the buttons
 * on the right, each with a title per language, a url (web page or app link), an icon and a stat
 * key.
 */
public class WorldNavConfig {
    private List<WorldNavItem> pages;
    private List<WorldNavItem> buttons;

    public List<WorldNavItem> getPages() {
        return pages;
    }

    public void setPages(List<WorldNavItem> pages) {
        this.pages = pages;
    }

    public List<WorldNavItem> getButtons() {
        return buttons;
    }

    public void setButtons(List<WorldNavItem> buttons) {
        this.buttons = buttons;
    }

    public static class WorldNavItem {
        /** Keys: "zh-Hans", "zh-Hant", "default". */
        private Map<String, String> title;
        private String url;
        private String icon;
        private String statKey;

        public void setTitle(Map<String, String> title) {
            this.title = title;
        }

        /** The title in the app's language: simplified or traditional Chinese, else the default. */
        public String getTitle(Context context) {
            if (title == null) {
                return null;
            }
            Locale locale = context.getResources().getConfiguration().locale;
            String key = "default";
            if ("zh".equals(locale.getLanguage())) {
                String country = locale.getCountry();
                key = "TW".equals(country) || "HK".equals(country) || "MO".equals(country) ? "zh-Hant" : "zh-Hans";
            }
            String text = title.get(key);
            return text != null ? text : title.get("default");
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getStatKey() {
            return statKey;
        }
    }
}
