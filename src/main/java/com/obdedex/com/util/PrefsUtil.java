/*
 * Wraps SharedPreferences in static typed getters and setters. Each resolves its file through
 * getPrefs, so a null name means the default preferences and a null context falls back to
 * AppState's context. Shorter overloads fill in a null file name and call the longer one, and the
 * names without "Pref" are further aliases. String writes commit synchronously and report success,
 * while other types use apply. putSerializable and getSerializable add Java serialization and
 * Base64 on top of the string methods, so a serialized value lives under an ordinary string key in
 * the default file.
 */
package com.obdedex.com.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.obdedex.com.AppState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Shared preferences. Without a file name the app's default preferences are used (the same file
 * {@link PrefrenceUtil} uses). Serializable values are kept as Base64 text.
 */
public class PrefsUtil {

    public static SharedPreferences getPrefs(String name, Context context) {
        // A null context is replaced by AppState.getContext(), so code without a Context can still
        // reach the same files.
        Context c = context != null ? context : AppState.getContext();
        // MODE_PRIVATE limits the named file to this app.
        return name == null ? PreferenceManager.getDefaultSharedPreferences(c) : c.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor editPrefs(String name, Context context) {
        // Each call builds a fresh Editor, so changes made through separate calls are each written
        // on their own.
        return getPrefs(name, context).edit();
    }

    public static String getStringPref(Context context, String key, String def) { return getStringPref(null, context, key, def); }
    public static String getStringPref(String name, Context context, String key, String def) { return getPrefs(name, context).getString(key, def); }
    /** Written at once; false when it could not be written. */
    public static boolean putStringPref(Context context, String key, String value) { return putStringPref(null, context, key, value); }
    /**
     * This is the only setter that uses commit, so string writes, serialized objects included,
     * block the calling thread on disk I/O.
     */
    public static boolean putStringPref(String name, Context context, String key, String value) { return editPrefs(name, context).putString(key, value).commit(); }
    public static String getString(Context context, String key, String def) { return getStringPref(context, key, def); }
    /**
     * The result of commit is dropped, so callers of this alias cannot tell that a write failed.
     */
    public static void putString(Context context, String key, String value) { putStringPref(context, key, value); }

    public static int getIntPref(Context context, String key, int def) { return getIntPref(null, context, key, def); }
    public static int getIntPref(String name, Context context, String key, int def) { return getPrefs(name, context).getInt(key, def); }
    public static void putIntPref(Context context, String key, int value) { putIntPref(null, context, key, value); }
    /**
     * apply queues the disk write and returns, and the value is visible to getters at once.
     */
    public static void putIntPref(String name, Context context, String key, int value) { editPrefs(name, context).putInt(key, value).apply(); }
    public static int getInt(Context context, String key, int def) { return getIntPref(context, key, def); }
    public static void putInt(Context context, String key, int value) { putIntPref(context, key, value); }

    public static long getLongPref(Context context, String key, long def) { return getLongPref(null, context, key, def); }
    public static long getLongPref(String name, Context context, String key, long def) { return getPrefs(name, context).getLong(key, def); }
    public static void putLongPref(Context context, String key, long value) { putLongPref(null, context, key, value); }
    public static void putLongPref(String name, Context context, String key, long value) { editPrefs(name, context).putLong(key, value).apply(); }

    /**
     * Floats have only the default-file forms; a named file must go through getPrefs directly.
     */
    public static float getFloatPref(Context context, String key, float def) { return getPrefs(null, context).getFloat(key, def); }
    public static void putFloatPref(Context context, String key, float value) { editPrefs(null, context).putFloat(key, value).apply(); }

    public static boolean getBooleanPref(Context context, String key, boolean def) { return getBooleanPref(null, context, key, def); }
    public static boolean getBooleanPref(String name, Context context, String key, boolean def) { return getPrefs(name, context).getBoolean(key, def); }
    public static void putBooleanPref(Context context, String key, boolean value) { putBooleanPref(null, context, key, value); }
    public static void putBooleanPref(String name, Context context, String key, boolean value) { editPrefs(name, context).putBoolean(key, value).apply(); }

    public static void removePref(Context context, String key) { removePref(null, context, key); }
    public static void removePref(String name, Context context, String key) { editPrefs(name, context).remove(key).apply(); }

    /** Stores a Serializable value; null removes the key. */
    public static void putSerializable(Context context, String key, Object value) {
        if (value == null) {
            // Null removes the key instead of storing it, so getSerializable then returns null for
            // that key.
            removePref(context, key);
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The cast below throws ClassCastException for a value that is not Serializable, and
            // writeObject throws when a reachable field cannot be serialized. Both end in the
            // catch, and the previously stored value stays.
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject((Serializable) value);
            // close flushes the object stream's buffered bytes into bos; without it, toByteArray
            // could miss the last bytes.
            out.close();
            // NO_WRAP keeps the text on one line, and getSerializable decodes it with the same
            // flag.
            putStringPref(context, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Failure is only logged, and the caller gets no signal.
            Logger.error("PrefsUtil", "putSerializable:" + key, e);
        }
    }

    /** The stored value, or null when there is none or it can't be read back. */
    @SuppressWarnings("unchecked")
    public static <T> T getSerializable(Context context, String key, Class<T> type) {
        // Always reads the default file, which is where putSerializable writes.
        String text = getStringPref(context, key, null);
        if (text == null) return null;
        try {
            // Base64.decode throws IllegalArgumentException on malformed text, and the catch turns
            // that into null, as it does for stream and class-loading errors.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                // The cast is unchecked and the type parameter is never consulted, so a mismatch
                // only shows up later in the caller.
                return (T) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Logger.error("PrefsUtil", "getSerializable:" + key, e);
            return null;
        }
    }
}
