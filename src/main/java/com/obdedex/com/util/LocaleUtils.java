/*
 * Stores a user-chosen language and region in preferences and derives the app's locale from them.
 * getCurrentLocale prefers the saved pair and otherwise uses the device default, and both
 * formatDateRange and getLocaleTag build on it. saveLocale writes the two keys that getSavedLocale
 * reads, while applyLocale pushes a locale into the resources configuration.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.obdedex.com.AppState;

import java.util.Formatter;
import java.util.Locale;

/**
 * 当地化
 */
public class LocaleUtils {

	/**
	 * Shared buffer reused by every formatDateRange call. Access is serialised by synchronizing on
	 * it, and it is cleared before each use so earlier output is not appended to.
	 */
	private static final StringBuilder formatBuilder = new StringBuilder();

	/**
	 * 格式化日期与时间
	 * 
	 * @param start
	 * @param end
	 * @param dateOnly 为true时不显示时间
	 * @return
	 */
	public static String formatDateRange(long start, long end, boolean dateOnly) {
		int flag = DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
				| DateUtils.FORMAT_SHOW_WEEKDAY;
		if (!dateOnly) {
			flag |= DateUtils.FORMAT_SHOW_TIME;
		}

		synchronized (formatBuilder) {
			formatBuilder.setLength(0);
			AppState.getInstance();
			Context context = AppState.getAppContext();
			return DateUtils
					.formatDateRange(context, new Formatter(formatBuilder, getCurrentLocale(context)), start, end, flag)
					.toString();
		}
	}

	/**
	 * 获取保存的语言
	 * 
	 * @param context
	 * @return
	 */
	public static Locale getSavedLocale(Context context) {
		Locale locale = null;
		String lang = PrefsUtil.getStringPref(context, "APP_USER_LOCALE_LANG", "");
		String region = PrefsUtil.getStringPref(context, "APP_USER_LOCALE_REGION", "");
		// An empty language means nothing is saved, and null is returned; the region may be empty.
		if (!TextUtils.isEmpty(lang)) {
			locale = new Locale(lang, region);
		}
		return locale;
	}

	public static Locale findLocale(String language, String region) {
		Locale[] locales = Locale.getAvailableLocales();
		// Matches both language and country exactly, so an empty region only matches an available
		// locale without a country. No match gives null.
		for (Locale locale : locales) {
			if (TextUtils.equals(language, locale.getLanguage())
					&& TextUtils.equals(locale.getCountry(), region)) {
				return locale;
			}
		}
		return null;
	}

	/**
	 * 应用语言设置
	 * 
	 * @param context
	 * @param locale
	 */
	public static void applyLocale(Context context, Locale locale) {
		Resources resources = context.getResources();
		android.content.res.Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * 保存语言设置
	 * 
	 * @param context
	 * @param locale
	 */
	public static void saveLocale(Context context, Locale locale) {
		SharedPreferences.Editor editor = PrefsUtil.editPrefs(null, context);
		editor.putString("APP_USER_LOCALE_LANG", locale.getLanguage());
		editor.putString("APP_USER_LOCALE_REGION", locale.getCountry());
		editor.commit();
	}

	public static Locale getCurrentLocale(Context context) {
		Locale locale = getSavedLocale(context);
		if (locale == null) {
			locale = Locale.getDefault();
		} 
		return locale;
	}

	/**
	 * 获取当前地区标识符
	 * 
	 * @param context
	 * @return 语言代码，中文时为zh-Hans或zh-Hant
	 * @see Locale
	 */
	public static String getLocaleTag(Context context) {
		Locale l = getCurrentLocale(context);
		String tag = l.getLanguage();
		// Example: a saved zh/CN gives zh-Hans, while zh/TW or zh with an empty region gives
		// zh-Hant. Other languages return the bare code, such as en.
		if (TextUtils.equals("zh", tag)) {
			if (TextUtils.equals("CN", l.getCountry())) {
				tag = "zh-Hans";
			} else {
				tag = "zh-Hant";
			}
		}
		return tag;
	}

}
