/*
 * Gives typed get and set overloads over shared preferences and hands every file lookup to
 * PrefsUtil.getPrefs and editPrefs. Each overload without a file name passes null, which PrefsUtil
 * resolves to the default preferences file, so both classes read and write the same keys. The
 * setters here use apply, which writes asynchronously and returns nothing, unlike PrefsUtil's
 * string commit. Objects are stored and read back through PrefsUtil's Base64 serialization.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The other name the app keeps preferences under; same files as {@link PrefsUtil}. */
public class PrefrenceUtil {

    public static SharedPreferences getSharedPreferences(String name, Context context) { return PrefsUtil.getPrefs(name, context); }
    public static SharedPreferences.Editor getEditor(String name, Context context) { return PrefsUtil.editPrefs(name, context); }

    /**
     * The overload is picked by the type of def, so a default of 0 reads an int and 0L reads a
     * long. Reading a key stored under another type makes SharedPreferences throw
     * ClassCastException.
     */
    public static String getValue(Context context, String key, String def) { return getValue(null, context, key, def); }
    public static int getValue(Context context, String key, int def) { return getValue(null, context, key, def); }
    public static long getValue(Context context, String key, long def) { return getValue(null, context, key, def); }
    public static float getValue(Context context, String key, float def) { return getValue(null, context, key, def); }
    public static boolean getValue(Context context, String key, boolean def) { return getValue(null, context, key, def); }
    public static String getValue(String name, Context context, String key, String def) { return PrefsUtil.getPrefs(name, context).getString(key, def); }
    public static int getValue(String name, Context context, String key, int def) { return PrefsUtil.getPrefs(name, context).getInt(key, def); }
    public static long getValue(String name, Context context, String key, long def) { return PrefsUtil.getPrefs(name, context).getLong(key, def); }
    public static float getValue(String name, Context context, String key, float def) { return PrefsUtil.getPrefs(name, context).getFloat(key, def); }
    public static boolean getValue(String name, Context context, String key, boolean def) { return PrefsUtil.getPrefs(name, context).getBoolean(key, def); }

    /**
     * The same type-by-overload rule holds: setValue(context, key, 5) stores an int that only an
     * int-default getValue can read back.
     */
    public static void setValue(Context context, String key, String value) { setValue(null, context, key, value); }
    public static void setValue(Context context, String key, int value) { setValue(null, context, key, value); }
    public static void setValue(Context context, String key, long value) { setValue(null, context, key, value); }
    public static void setValue(Context context, String key, float value) { setValue(null, context, key, value); }
    public static void setValue(Context context, String key, boolean value) { setValue(null, context, key, value); }
    /**
     * apply returns at once and writes the file later; the new value is visible to reads
     * immediately.
     */
    public static void setValue(String name, Context context, String key, String value) { getEditor(name, context).putString(key, value).apply(); }
    public static void setValue(String name, Context context, String key, int value) { getEditor(name, context).putInt(key, value).apply(); }
    public static void setValue(String name, Context context, String key, long value) { getEditor(name, context).putLong(key, value).apply(); }
    public static void setValue(String name, Context context, String key, float value) { getEditor(name, context).putFloat(key, value).apply(); }
    public static void setValue(String name, Context context, String key, boolean value) { getEditor(name, context).putBoolean(key, value).apply(); }

    public static void removeKey(Context context, String key) { PrefsUtil.removePref(context, key); }
    public static void removeKey(String name, Context context, String key) { PrefsUtil.removePref(name, context, key); }

    /**
     * Stored in the default file as Base64 text. A null value removes the key, and a value that
     * cannot be serialized is only logged and not stored.
     */
    public static void setObject(Context context, String key, Object value) { PrefsUtil.putSerializable(context, key, value); }

    /** The stored object, or def when there is none. */
    public static <T> T getObject(Context context, String key, T def) {
        // The type argument is null, so nothing is checked here; a stored object of another class
        // fails with ClassCastException at the caller's assignment. A value that could not be read
        // back arrives as null and so also yields def.
        T value = PrefsUtil.getSerializable(context, key, null);
        return value != null ? value : def;
    }
}
