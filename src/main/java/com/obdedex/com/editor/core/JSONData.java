/*
 * Base class for editor data that wraps a single JSONObject. The object is exposed through a
 * JsonAttributes PropertyStore and watched by a list of AttributeListeners. setAttribute writes a
 * value through the store and sends the new and old values to every listener. addListener first
 * replays the current values to the new listener through dispatchAttributes. load and save only
 * call the onLoad and onSave hooks, which subclasses override to parse the JSON and write state
 * back into it. JsonAttributes accepts dotted paths such as "a.b.0", which walk nested objects and
 * arrays, and when writing it creates missing intermediate objects.
 */
package com.obdedex.com.editor.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obdedex.com.editor.EditorDateUtil;
import com.obdedex.com.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑器的默认属性基于JSON格式存储，一般还有复杂的属性需要转移维护，这些属性需要另外的存储方式
 * 而且必须和相应的核心数据同步更新
 * {@link #load()}和{@link #save ()}通过保存这些数据达到目的
 */
public abstract class JSONData {
    /**
     * Used as the attribute name in notifyDataChanged events.
     */
    public static final String DATA_KEY = "@editor-data";
    /**
     * The store created in the constructor wraps this same object, so any write through the store
     * shows up in getJson and toString.
     */
    private final JSONObject json;
    private JsonAttributes attributes;
    private List<AttributeListener> listeners;
    private Bundle extras;

    public interface AttributeListener {
        /**
         * @param attrs 属性持有者
         * @param name  属性名
         * @param value 参数变化后的值
         * @param oldValue 新值变化前的值
         */
        void onAttributeChanged(PropertyStore attrs, String name, Object value, Object oldValue);
    }

    public JSONData() {
        this(null);
    }

    public JSONData(JSONObject o) {
        // A null argument gives an empty object, so json is never null.
        json = o == null ? new JSONObject() : o;
        attributes = new JsonAttributes(json);
        listeners = new ArrayList<AttributeListener>();
    }

    @Override
    public final String toString() {
        return json.toString();
    }

    /**
     * 保存数据的最终方法
     */
    public final synchronized void save() {
        // Both this method and onSave are synchronized on this object, and the nested lock is
        // reentrant.
        onSave();
    }

    /**
     * 将核心数据保存到{@link #json}里面的最终入口函数
     */
    protected synchronized void onSave() {
    }

    /**
     * 需要外部调用一下完成数据的加载转化处理
     */
    public void load() {
        onLoad();
    }

    /**
     * @return 返回该类型控件维护的json格式数据，这些数据主要包括复杂属性
     */
    public JSONObject getJson() {
        return json;
    }

    /**
     * 设置一个属性的值
     *
     * @param name  设置的属性名
     * @param value 设置的属性值，如果{@link #isValidAttribute(String)}返回true，则表示该属性名是合法的。
     *              将会通知监听属性的观察者更新
     * @see #isValidAttribute(String)
     */
    public Object setAttribute(String name, Object value) {
        if (attributes == null) {
            throw new IllegalStateException("setAttribute: attributes not create");
        }
        // The default implementation accepts every name, and subclasses narrow the check by
        // overriding it.
        if (!isValidAttribute(name)) {
            throw new IllegalArgumentException("未知的属性名:" + name);
        } else {
            Object old = null;
            try {
                // optValue returns the previous value. Any failure, such as a non-numeric array
                // segment or a bad index, is logged and returns null without notifying anyone.
                old = attributes.optValue(name, value);
            } catch (Exception e) {
                LogHelper.Logger.logError("JSONData", "setAttribute:name=" + name + ",value=" + value, e);
                return null;
            }
            // notify listeners
            for (AttributeListener l : listeners) {
                l.onAttributeChanged(getAttributes(), name, value, old);
            }
            return old;
        }
    }

    /**
     * @return 判断是否是合法的属性名，子类可以重载实现过滤一些特殊属性
     */
    protected boolean isValidAttribute(String name) {
        return true;
    }


    /**
     * A property store that backed to a {@link JSONObject}
     */
    public static class JsonAttributes implements PropertyStore {

        public final JSONObject json;

        // cached child sections
        final Map<String, JsonAttributes> childCache;

        public JsonAttributes(JSONObject json) {
            this.json = json;
            childCache = new HashMap<>();
        }

        /**
         * Strings are parsed as doubles and then truncated, so "12.9" gives 12 and "-3.7" gives
         * -3. Non-numeric strings and values of other types, such as Boolean, give defaultValue.
         */
        public static int parseInt(Object o,int defaultValue){
            if (o == null) {
                return defaultValue;
            }
            if (o instanceof Number) {
                return ((Number) o).intValue();
            }else if (o instanceof String) {
                double d;
                try {
                    d = Double.parseDouble((String) o);
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
                return (int)d;
            }
            return defaultValue;
        }
        public static double parseDouble(Object o,double defaultValue){
            if (o == null) {
                return defaultValue;
            }
            if (o instanceof Number) {
                return ((Number) o).doubleValue();
            } else if (o instanceof String) {
                try {
                    return Double.parseDouble((String) o);
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
            return defaultValue;
        }

        /**
         * Applies one segment at a time. For {"style":{"list":[5,7]}}, the path style, list, 1
         * gives 7. An array segment that is not a number throws UnsupportedOperationException. A
         * missing key, an out-of-range index, or reaching a non-container while segments remain
         * gives null.
         */
        private Object resolvePath(String []paths, JSONObject from){
            Object destObj = from;
            for (int i = 0; i < paths.length; i++) {
                String curKey = paths[i];
                if (destObj instanceof JSONObject) {
                    destObj = ((JSONObject) destObj).opt(curKey);

                } else if (destObj instanceof JSONArray) {
                    int index = 0;
                    try {
                        index = Integer.parseInt(curKey);
                    } catch (NumberFormatException e) {
                        throw new UnsupportedOperationException(curKey + " should be a number", e);
                    }
                    destObj = ((JSONArray) destObj).opt(index);

                } else  {
                    return null;
                }
            }
            return destObj;
        }
        private Object resolvePathString(String key, JSONObject from){
            // Splits on a literal dot, so a key that itself contains a dot cannot be reached as a
            // single segment.
            return resolvePath(key.split("\\."), from);
        }

        @Override
        public String optString(String key, String defaultVal) {
            // Path errors are printed and treated as missing. A found value is turned into text
            // with toString, so a nested object comes back as its JSON text.
            if (key.contains(".")) {
                Object val = null;
                try {
                    val = resolvePathString(key, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (val == null){
                    return defaultVal;
                }
                return val.toString();

            }
            return json.optString(key,defaultVal);
        }

        @Override
        public String getString(String key) {
            return optString(key, null);
        }

        @Override
        public int optInt(String key, int defaultVal) {
            if (key.contains(".")){
                Object val = null;
                try {
                    val = resolvePathString(key, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Values found by path go through parseInt, so "7.5" gives 7, while plain keys use
                // JSONObject.optInt.
                return parseInt(val, defaultVal);
            }
            return json.optInt(key, defaultVal);
        }

        @Override
        public int getInt(String key) {
            // With a default of 0, a missing value and a stored zero cannot be told apart.
            return optInt(key, 0);
        }

        @Override
        public float optFloat(String key, float defaultVal) {
            if (key.contains(".")){
                Object val = null;
                try {
                    val = resolvePathString(key, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return (float) parseDouble(val, defaultVal);
            }
            return (float) json.optDouble(key, defaultVal);
        }

        @Override
        public float getFloat(String key) {
            return optFloat(key, 0);
        }

        @Override
        public int getIntOr(String key, int defaultValue) {
            String val = getString(key);
            if (val == null) {
                return defaultValue;
            }
            if ("auto".equals(val)) {
                return -2;
            }
            if (val.endsWith("px")) {
                try {
                    val = val.substring(0, val.length() - 2);
                } catch (NumberFormatException e) {
                    return defaultValue;
                }
            }
            Double dimen = EditorDateUtil.DensityUtil.toDouble(val);
            return dimen == null ? defaultValue : dimen.intValue();
        }

        @Override
        public int getLength(String key) {
            return getIntOr(key, 0);
        }

        @Override
        public int putInt(String key, int defaultVal) {
            // Only reads: the string value under key is passed to
            // EditorDateUtil.ColorParser.parse, with defaultVal as the fallback.
            return EditorDateUtil.ColorParser.parse(getString(key), defaultVal);
        }

        @Override
        public int getSize(String key) {
            return putInt(key, 0);
        }

        public Integer getIntegerObject(String key, int defaultVal) {
            // A missing value gives the boxed default. Anything else is converted by
            // DensityUtil.toInteger. Path errors are not caught here.
            Object val = key.contains(".") ? resolvePathString(key, json) : json.opt(key);
            return val == null ? Integer.valueOf(defaultVal) : EditorDateUtil.DensityUtil.toInteger(val);
        }

        @Override
        public Object optValue(String key, Object value) {
            // Writes by path. optValue("canvasSize.width", 720) on {} creates
            // {"canvasSize":{"width":720}} and returns null. Array segments must be numeric and
            // inside the array, otherwise the next step throws.
            if (key.contains(".")) {

                String[] keys = key.split("\\.");
                Object dest = json;
                for (int i = 0; i < keys.length - 1; i++) {
                    String curKey = keys[i];
                    if (dest instanceof JSONObject) {
                        JSONObject jsonSetup = (JSONObject) dest;
                        if (!jsonSetup.has(curKey)) {
                            try {
                                // A new object is created only when the key is absent. If the key
                                // holds a plain value, the next step reaches the final else and
                                // throws UnsupportedOperationException.
                                jsonSetup.putOpt(curKey, new JSONObject());
                            } catch (JSONException ignored) {
                            }
                        }
                        dest = jsonSetup.opt(curKey);

                    } else if (dest instanceof JSONArray) {
                        int index = 0;
                        try {
                            index = Integer.parseInt(curKey);
                        } catch (NumberFormatException e) {
                            throw new UnsupportedOperationException(curKey + " should be a number", e);
                        }
                        dest = ((JSONArray) dest).opt(index);

                    } else {
                        throw new UnsupportedOperationException(value + " is not a JSONObject or JSONArray:" + curKey);
                    }
                }
                String lastKey = keys[keys.length - 1];
                if (dest instanceof JSONObject) {
                    JSONObject jsonSetup = (JSONObject) dest;

                    Object old = jsonSetup.opt(lastKey);
                    try {
                        // An equal value returns early without a write. A null value removes the
                        // key. If putOpt throws, the key is removed entirely. Each branch returns
                        // the previous value.
                        if (isSameValue(old, value)) {
                            return old;
                        } else if (value == null) {
                            jsonSetup.remove(lastKey);
                        } else {
                            jsonSetup.putOpt(lastKey, value);
                        }
                    } catch (JSONException e) {
                        jsonSetup.remove(lastKey);
                    }
                    return old;

                } else if (dest instanceof JSONArray) {
                    // A non-numeric last segment throws NumberFormatException. An index outside
                    // the array makes get throw, and that is rethrown as RuntimeException.
                    int index = Integer.parseInt(lastKey);
                    JSONArray jsonSetup = (JSONArray) dest;
                    try {
                        Object old = jsonSetup.get(index);
                        if (isSameValue(old, value)) {
                            return old;
                        } else {
                            jsonSetup.put(index, value);
                        }
                        return old;

                    } catch (JSONException e) {
                        throw new RuntimeException("set(" + lastKey + "," + value + ") failed");
                    }
                } else {
                    throw new UnsupportedOperationException(value + " is not a JSONObject or JSONArray:" + lastKey);
                }

            } else {
                try {
                    Object old = json.opt(key);
                    if (isSameValue(old, value)) {
                        return old;

                    } else if (value == null) {
                        json.remove(key);
                    } else {
                        json.putOpt(key, value);
                    }
                    return old;

                } catch (JSONException e) {
                    throw new RuntimeException("set(" + key + "," + value + ") failed");
                }
            }
        }

        private static boolean isSameValue(Object aObject, Object other) {
            // Relies on equals, so Integer 1 and Double 1.0 count as different, and writing one
            // over the other replaces it.
            return aObject == null ? other == null : aObject.equals(other);
        }

        @Override
        public boolean optBoolean(String key, boolean defaultVal) {
            String val = getString(key);
            if (val == null) {
                return defaultVal;
            }
            // Reads through the string form, so only "true", in any letter case, gives true. A
            // stored boolean true also gives true, since optString turns it into "true", but "1"
            // gives false.
            return Boolean.parseBoolean(val);
        }

        public boolean getBooleanOrFalse(String key) {
            return optBoolean(key, false);
        }

        @Override
        public String toString() {
            return json.toString();
        }

        public JSONObject getJson(){
            return json;
        }

        @Override
        public Iterator<String> keys() {
            return json.keys();
        }

        @Override
        public PropertyStore getSection(String key) {
            // Only top-level keys, with no path resolution. A non-object value gives null. The
            // cached store is rebuilt when the key is later given a different object.
            JSONObject section = json.optJSONObject(key);
            if (section == null) {
                return null;
            }
            JsonAttributes stores = childCache.get(key);
            if (stores != null && stores.json == section) {
                return stores;
            }
            stores = new JsonAttributes(section);
            childCache.put(key, stores);
            return stores;
        }
    }


    /**
     * @return 当前所有属性的存储
     * @see #setAttribute(String, Object)
     */
    public PropertyStore getAttributes() {
        return attributes;
    }

    /**
     * 增加一个属性观察者
     */
    public void addListener(AttributeListener l) {
        if (l == null) {
            return;
        }
        if (listeners.contains(l)) {
            return;
        }
        // After registering, the listener is sent every current value so that it starts out in
        // sync. A listener that is already registered is ignored and gets no replay.
        listeners.add(l);
        // 先调用所有的方法一遍，让监听者知道该组件所有的属性值
        dispatchAttributes(l, null);
    }


    /**
     * Expands one level of nesting. Each property of an object value is sent as "key.child", with
     * the same value as both new and old. Other top-level values are sent with a null old value.
     * When attrName is given, nested properties are matched on the child name alone, so "width"
     * matches "canvasSize.width" and the "width" of every other section.
     */
    public void dispatchAttributes(@NonNull AttributeListener l, @Nullable String attrName) {
        if (json != null) {
            synchronized (json) {
                Iterator<String> keys = json.keys();
                // Key names are copied into a HashSet first, so the loop runs over that copy in
                // hash order rather than JSON order. Every callback runs while the lock on json is
                // held.
                Set<String> keySet = new HashSet<>();
                while (keys.hasNext()) {
                    keySet.add(keys.next());
                }
                for (String key : keySet) {
                    Object val = json.opt(key);
                    if (val instanceof JSONObject) {
                        JSONObject childJson = (JSONObject) val;
                        Iterator<String> childKeys2 = childJson.keys();
                        // 如果属性值是JSONObject类型，则需要遍历该JSONObject所有属性名
                        while (childKeys2.hasNext()) {
                            String key2 = childKeys2.next();
                            if (attrName != null && !attrName.equals(key2)) {
                                continue;
                            }
                            Object val2 = childJson.opt(key2);
                            // 这里传入两个一样的值
                            l.onAttributeChanged(getAttributes(), key + "." + key2, val2, val2);
                        }
                    } else {
                        if (attrName != null && !attrName.equals(key)) {
                            continue;
                        }
                        l.onAttributeChanged(getAttributes(), key, val, null);
                    }
                }
            }
        }
    }

    /**
     * 移除一个观察者
     *
     * @see #addListener(AttributeListener)
     */
    public void removeListener(AttributeListener l) {
        if (l != null) {
            listeners.remove(l);
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * Does nothing here. GroupData overrides it to pass the ratio on to its children.
     */
    protected void applyScale(float ratio) {
    }

    /**
     * 需要子类重写，实现自定义解析原始数据的能力
     * <p>
     * 子类实现时需要记得调用父类里面这个方法执行父类对json数据的解析，最好放在调用第一步，
     * 不然父类解析的json会覆盖该类型相应的结果。
     */
    protected void onLoad() {
    }

    public Bundle getBundle() {
        // The bundle is created on first use and then reused.
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public void notifyDataChanged(String value) {
        // Called only for its side effect of creating extras.
        getBundle();
        for (AttributeListener listener : listeners) {
            // Sends a DATA_KEY event with the given value as both the new and the old value.
            listener.onAttributeChanged(getAttributes(), DATA_KEY, value, value);
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }

}
