/*
 * Resolves the app's display locale and applies it to date formatting, language tags and the app's
 * resources. A user choice saved by saveCustomLocale under the language and region keys is read
 * back by isAppUseCustomLang; getCustomLocal falls back to the device default when no language was
 * saved. formatTime, getCustomLang and resetCustomLocale all depend on that resolved locale.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.obdedex.com.AppState;

import java.util.Formatter;
import java.util.Locale;

public class LanguageUtil {
	private static final StringBuilder sSB = new StringBuilder();
	/**
	 * Formats the span from start to end with weekday, date and abbreviated month; when
	 * useFullFormat is false the time of day is added as well.
	 */
	public static String formatTime(long start, long end, boolean useFullFormat) {
		int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
		if (!useFullFormat) {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		// The shared builder is guarded so concurrent callers don't mix output; it is emptied
		// first because Formatter appends to whatever text is already there.
		synchronized (sSB) {
			sSB.setLength(0);
			AppState.getInstance();
			Context context = AppState.getContext();
			Formatter formatter = new Formatter(sSB, getCustomLocal(context));
			return DateUtils.formatDateRange(context, formatter, start, end, flags).toString();
		}
	}

	public static Locale isAppUseCustomLang(Context context) {
		String lang = PrefrenceUtil.getValue(context, "APP_USER_LOCALE_LANG", "");
		String country = PrefrenceUtil.getValue(context, "APP_USER_LOCALE_REGION", "");
		if(!TextUtils.isEmpty(lang)) {
			return new Locale(lang, country);
		}
		return null;
	}

	/**
	 * Returns the first installed locale whose language and country both match exactly, or null if
	 * none does; an empty country matches only locales without a region.
	 */
	public static Locale getLocale(String lang, String country) {
		Locale[] locales = Locale.getAvailableLocales();
		for(Locale local : locales) {
			if(TextUtils.equals(lang,local.getLanguage()) && TextUtils.equals(local.getCountry(),country)) {
				return local;
			}
		}
		return null;
	}
	/****
	 * 设置更新语言
	 * @param context
	 * @param locale
	 */
	public static void resetCustomLocale(Context context, Locale locale) {
		// Changes the Configuration obtained from the resources and pushes it back with the
		// current display metrics so string lookups use the new locale.
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		DisplayMetrics dm = resources.getDisplayMetrics();
		resources.updateConfiguration(config, dm);
	}
	/***
	 * 保存语言
	 * @param context
	 * @param locale
	 */
	public static void saveCustomLocale(Context context, Locale locale) {
		SharedPreferences.Editor sp = PrefrenceUtil.getEditor(null, context);
		sp.putString("APP_USER_LOCALE_LANG", locale.getLanguage());
		sp.putString("APP_USER_LOCALE_REGION", locale.getCountry());
		sp.commit();
	}

	public static Locale getCustomLocal(Context context) {
		Locale locale = isAppUseCustomLang(context);
		if (locale == null) {
			locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * Maps Chinese to a script tag by region, for example zh_CN gives zh-Hans and zh_TW gives
	 * zh-Hant; any other language, such as en_US, returns just en.
	 */
	public static String getCustomLang(Context context) {
		Locale locale = getCustomLocal(context);
		String lang = locale.getLanguage();
		if(TextUtils.equals("zh",lang)) {
			if(TextUtils.equals("CN",locale.getCountry())){
				lang = "zh-Hans";
			} else {
				// Chinese Traditional
				lang = "zh-Hant";
			}
		}
		return lang;
	}
}
