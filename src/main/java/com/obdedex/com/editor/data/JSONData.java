/*
 * Wraps a JSONObject as a tree of attributes that callers read and write by plain or dot-separated
 * paths, and reports changes to registered observers. JSONAttrSet does the path walking: its
 * getters resolve a path to a raw value and coerce it with a default, while set creates missing
 * intermediate objects and returns the value it replaced. The outer class owns one root JSONObject
 * and its JSONAttrSet, and setAttribute routes writes through that set before notifying each
 * observer. Subclasses build their state in onInitialized, reached through init, and serialize it
 * in writeJson, reached through updateJSON.
 */
package com.obdedex.com.editor.data;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.obdedex.com.editor.util.ColorUtil;
import com.obdedex.com.editor.util.ValueUtil;
import com.obdedex.com.util.log.Lg;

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
 * 提供JSONObject读取方法
 */
public abstract class JSONData {

    /**
     * 编辑器附加数据KEY
     */
    public static final String KEY_EDITOR_DATA = "@editor-data";
    /**
     * DATA属性集合，解析相关数据结构，提供工具方法
     */
    public static class JSONAttrSet implements DataAttrs {

        /**
         * Coerces a raw JSON value to int. Numbers are truncated by intValue, and strings are
         * parsed as doubles first, so "3.9" gives 3. Null, other types and unparsable strings
         * return def.
         */
        public static int parseInt(Object v, int def) {
            if (v != null) {
                if (v instanceof Number) {
                    def = ((Number) v).intValue();
                }else if(v instanceof String) {
                    try {
                        def = (int) Double.parseDouble((String) v);
                    }catch (NumberFormatException e) {
                    }
                }
            }
            return def;
        }

        /**
         * Same coercion as parseInt but keeps the fraction, so "2.5" gives 2.5, while "abc" or a
         * nested object returns def.
         */
        public static double parseDouble(Object v, double def) {
            if (v != null) {
                if (v instanceof Number) {
                    def = ((Number) v).doubleValue();
                }else if(v instanceof String) {
                    try {
                        def = Double.parseDouble((String) v);
                    }catch (NumberFormatException e) {
                    }
                }
            }
            return def;
        }

        /**
         * Wrapped JSON object; every read and write of this set goes straight to it, so changes
         * are visible to anyone else holding the same object.
         */
        public final JSONObject mAttrs;
        @Override
        public String toString() {
            return mAttrs.toString();
        }

        public JSONObject getAttrs(){
            return mAttrs;
        }

        public JSONAttrSet(JSONObject attrs){
            mAttrs = attrs;
            mSubAttrs = new HashMap<>();
        }

        /**
         * 获取名称列表，注意这儿不包含名称带 . 的节点
         * @return
         */
        @Override
        public Iterator<String> nameSet(){
            // Yields only the direct keys of the wrapped object; nested values are reached by
            // dotted paths and are not listed here.
            return mAttrs.keys();
        }

        /**
         * Caches child wrappers by key, so repeated get calls for the same name return the same
         * JSONAttrSet instance while the child object stays the same.
         */
        Map<String,JSONAttrSet> mSubAttrs ;

        /**
         * 获取子节点
         * @param name
         * @return
         */
        @Override
        public DataAttrs get(String name) {
            // Only child values that are JSONObjects get a wrapper; a missing key, a scalar or an
            // array gives null.
            JSONObject o = mAttrs.optJSONObject(name);
            if (o == null) {
                return null;
            }
            JSONAttrSet attrSet = mSubAttrs.get(name);
            // The cached wrapper is reused only while it wraps this exact instance; once the child
            // object is replaced, a new wrapper is made so reads never go through the old object.
            if (attrSet == null || attrSet.mAttrs != o) {
                attrSet = new JSONAttrSet(o);
                mSubAttrs.put(name, attrSet);
            }
            return attrSet;
        }

        /**
         * Walks one path segment at a time, descending through objects by key and through arrays
         * by numeric index; once a step lands on a scalar or a missing value, the next step
         * returns null. For {"style":{"left":10}} and the segments style, left, the result is 10.
         */
        private Object findValue(String[] names, JSONObject object){
            Object o = object;
            for(int i = 0 ;i< names.length;i++){
                String name = names[i];
                if (o instanceof JSONObject) {
                    o = ((JSONObject) o).opt(name);
                }else if(o instanceof JSONArray) {
                    int index = 0;
                    try {
                        index = Integer.parseInt(name);
                    }catch (NumberFormatException e) {
                        // A non-numeric segment on an array is an error rather than a miss; the
                        // getters catch it, print it and fall back to their default.
                        throw new UnsupportedOperationException(name+" should be a number",e);
                    }
                    o = ((JSONArray) o).opt(index);
                }else{
                    return null;
                }
            }
            return o;
        }

        private Object findValue(String dotName, JSONObject object) {
            String[] names = dotName.split("\\.");
            return findValue(names, object);
        }

        @Override
        public String getStr(String name, String def){
            // Dotted names go through findValue, and any non-null value becomes text with
            // toString, so a nested number 10 reads as "10"; plain names use optString with the
            // same default.
            if (name.contains(".")) {
                Object v = null;
                try {
                    v = findValue(name, mAttrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(v != null)
                    def = v.toString();
            }else{
                def = mAttrs.optString(name,def);
            }
            return def;
        }

        @Override
        public String getStr(String name){
           return getStr(name, null);
        }

        @Override
        public int getInt(String name, int def){
            // Dotted paths are coerced with parseInt, so a missing path and a failed walk both
            // yield def.
            if (name.contains(".")) {
                Object v = null;
                try {
                    v = findValue(name, mAttrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return parseInt(v,def);
            }else{
                return mAttrs.optInt(name,def);
            }
        }

        @Override
        public int getInt(String name){
            return getInt(name,0);
        }

        @Override
        public float getFloat(String name, float def){
            // Works like getInt but goes through parseDouble; the double is narrowed to float at
            // the end.
            if (name.contains(".")) {
                Object o = null;
                try {
                    o = findValue(name, mAttrs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return (float) parseDouble(o,def);
            }else{
                return (float) mAttrs.optDouble(name,def);
            }
        }

        @Override
        public float getFloat(String name){
            return getFloat(name, 0);
        }

        @Override
        public int getDimen(String name, int def){
            // Reads the value as text, so numbers and strings such as "120px" are handled the same
            // way.
            String dim = getStr(name);
            if (dim != null) {
                // "auto" maps to -2 before any unit stripping or numeric parsing.
                if("auto".equals(dim)) {
                    return -2;
                }
                // Strips a trailing px unit, so "120px" becomes "120".
                if (dim.endsWith("px")) {
                    try {
                        dim = dim.substring(0, dim.length() - 2);
                    } catch (NumberFormatException e) {
                        return def;
                    }
                }
                Double temp = ValueUtil.toDouble(dim);
                int pix = def;
                if(temp != null) {
                    pix = temp.intValue();
                }
                return pix;
            }
            return def;
        }

        @Override
        public int getDimen(String name){
            return getDimen(name, 0);
        }

        @Override
        public int getColor(String name, int def){
            // The text goes to ColorUtil.parse together with the default, even when the attribute
            // is missing and the text is null.
            String v = getStr(name);
            return ColorUtil.parse(v, def);
        }

        @Override
        public int getColor(String name){
            return getColor(name, 0);
        }

        /**
         * Stores the raw int and returns the replaced value converted by ValueUtil.toInteger.
         */
        public Integer setDimen(String name, int value) {
            return ValueUtil.toInteger(set(name, value));
        }

        @Override
        public Object set(String name, Object value){
            // Holds the value previously at the path, or null if there was none;
            // JSONData.setAttribute passes it on to observers as oldValue.
            Object oldValue;
            if (name.contains(".")) {
                Object o = mAttrs;
                String[] names = name.split("\\.");
                // Every segment except the last must be a container. Missing keys in objects are
                // filled with empty JSONObjects, so setting "a.b.c" on {} builds
                // {"a":{"b":{"c":value}}}. Array segments must be numeric, and missing array
                // entries are not created.
                for(int i = 0;i<names.length-1;i++){
                    String s = names[i];
                    if (o instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) o;
                        if (!jsonObject.has(s)) {
                            try {
                                jsonObject.putOpt(s, new JSONObject());
                            } catch (JSONException e) {
                            }
                        }
                        o = jsonObject.opt(s);
                    }else if(o instanceof JSONArray) {
                        int index = 0;
                        try {
                            index = Integer.parseInt(s);
                        }catch (NumberFormatException e) {
                            throw new UnsupportedOperationException(s+" should be a number",e);
                        }
                        o = ((JSONArray) o).opt(index);
                    }else{
                        throw new UnsupportedOperationException(value + " is not a JSONObject or JSONArray:" + s);
                    }
                }

                String s = names[names.length-1];
                if (o instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) o;

                    oldValue = jsonObject.opt(s);
                    try {
                        // Writes happen only when the value differs by equals. A null value
                        // deletes the key, because putOpt with a null value would leave the old
                        // entry in place.
                        if(!eq(oldValue, value)) {
                            if (value == null) {
                                jsonObject.remove(s);
                            } else {
                                jsonObject.putOpt(s, value);
                            }
                        }
                    } catch (JSONException e) {
                        // When putOpt rejects the value, the key is dropped instead of keeping the
                        // old entry.
                        jsonObject.remove(s);
                    }
                }else if(o instanceof JSONArray) {
                    // The last segment on an array must be numeric; unlike the intermediate steps,
                    // a non-number here surfaces as a NumberFormatException.
                    int index = Integer.parseInt(s);
                    JSONArray jsonArray = (JSONArray) o;
                    try {
                        // get throws for an index with no value, so an array slot can only be
                        // replaced, never appended, and a missing slot becomes a RuntimeException.
                        oldValue = jsonArray.get(index);
                        if (!eq(oldValue, value)) {
                            jsonArray.put(index, value);
                        }
                    }catch (JSONException e) {
                        throw new RuntimeException("set(" + s + "," + value + ") failed");
                    }
                }else{
                    throw new UnsupportedOperationException(value + " is not a JSONObject or JSONArray:" + s);
                }
            }else{
                // Plain names follow the same rules as the dotted branch: an unchanged value is
                // not rewritten, and null removes the key.
                try {
                    oldValue = mAttrs.opt(name);
                    if(!eq(oldValue, value)) {
                        if (value == null) {
                            mAttrs.remove(name);
                        } else {
                            mAttrs.putOpt(name, value);
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException("set(" + name + "," + value + ") failed");
                }
            }
            return oldValue;
        }

        /**
         * Null-safe equality. Integer 1 and Double 1.0 are not equal, so setting one over the
         * other rewrites the entry.
         */
        private static boolean eq(Object o1, Object o2) {
            if (o1 == null) {
                return o2 == null;
            }
            return o1.equals(o2);
        }

        @Override
        public boolean getBool(String name, boolean def){
            // Boolean.parseBoolean accepts only "true", ignoring case; any other text that is
            // present, such as "1", gives false rather than def.
            String s = getStr(name);
            return s != null ? Boolean.parseBoolean(s) : def;
        }

        public boolean getBool(String name){
            return getBool(name, false);
        }
    }

    /**
     * 节点数据变化监听器
     */
    public interface AttributeObserver{
        /**
         * Receives the whole attribute set, the path that changed, the new value and the value it
         * replaced.
         */
        void onAttributeChanged(DataAttrs attrs, String name, Object value, Object oldValue);
    }

    /**
     * Root object shared with mAttrSet; it is never null after construction.
     */
    private final JSONObject mJSONObject;
    private JSONAttrSet mAttrSet;
    /**
     * Observers, notified in registration order by setAttribute and notifyEditorDataChange.
     */
    private List<AttributeObserver> mListeners;
    /**
     * Created lazily by getEditorData; it lives outside the JSON and is not written into it by
     * this class.
     */
    private Bundle mEditorData;

    /**
     * Final entry point that serializes subclass state into mJSONObject under this object's lock;
     * subclasses override writeJson, not this method.
     */
    public final synchronized void updateJSON(){
        writeJson();
    }

    /**
     * 等待子类实现，写入json
     */
    protected synchronized void writeJson(){
    }

    public JSONData(JSONObject data){
        // A null argument yields an empty object, so getAttrs and toString never see null.
        mJSONObject = data != null ? data : new JSONObject();
        mAttrSet = new JSONAttrSet(mJSONObject);
        mListeners = new ArrayList<>();
    }

    public JSONData() {
        this(null);
    }

    /**
     * 初始化,从JSON中读取数据之后，可以对其进行修改，检查等操作
     */
    public void init(){
        onInitialized();
    }

    protected void onInitialized(){
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    /**
     * Hook used by setAttribute; the base accepts every name, and subclasses may narrow it.
     */
    protected boolean checkName(String name){
        return true;
    }

    protected void dispatchScale(float scale){

    }

    public Object setAttribute(String name, Object value)  {
        if (mAttrSet == null) {
            throw new IllegalStateException("setAttribute: attributes not create");
        }

        // A rejected name throws before anything is written.
        if(!checkName(name)) {
            throw new IllegalArgumentException("未知的属性名:"+name);
        }

        // If set throws, the failure is logged and the call returns null without notifying
        // observers.
        Object old = null;
        try {
            old = mAttrSet.set(name, value);
        }catch (Exception e) {
            // set(jsonException)会抛出异常
            Lg.e("JSONData", "setAttribute:name=" + name + ",value=" + value, e);
            return old;
        }
        // Observers are notified after every successful set, even when the value was equal and
        // nothing was written.
        for (AttributeObserver o : mListeners) {
            o.onAttributeChanged(getAttrs(), name, value,old);
        }
        return old;
    }

    public DataAttrs getAttrs() {
        return mAttrSet;
    }

    public void registerAttributeObserver(AttributeObserver observer) {
        if (observer != null) {
            if(!mListeners.contains(observer)) {
                mListeners.add(observer);
                // A newly added observer is immediately replayed the current state through
                // notifyAttributeChanged with no filter; an observer already present is neither
                // added twice nor replayed.
                notifyAttributeChanged(observer,null);
            }
        }
    }

    /**
     * 发通知，如果name为空，通知所有的
     * @param name
     */
    public void notifyAttributeChanged(@NonNull AttributeObserver observer, @Nullable String name){
        if (mJSONObject != null) {
            // Reads under the root object's lock. Keys are copied into a HashSet first, so the
            // replay order follows the set rather than the JSON.
            synchronized (mJSONObject) {
                Iterator<String> it = mJSONObject.keys();
                Set<String> keys = new HashSet<>();
                while (it.hasNext()){
                    keys.add(it.next());
                }
                for(String key : keys) {
                    Object value = mJSONObject.opt(key);
                    // Only one level is expanded. For an object value, each child is reported as
                    // "key.child" with the same value as both new and old. The filter compares
                    // name with the child key alone, so "width" matches "canvasSize.width".
                    if (value instanceof JSONObject) {
                        JSONObject attr = (JSONObject) value;

                        Iterator<String> attrIt = attr.keys();
                        while (attrIt.hasNext()){
                            String attrKey = attrIt.next();
                            if (name == null || name.equals(attrKey)) {
                                Object attrValue = attr.opt(attrKey);
                                observer.onAttributeChanged(getAttrs(), key + "." + attrKey, attrValue, attrValue);
                            }
                        }
                    }else{
                        // Non-object values, arrays included, are reported under their own key
                        // with a null old value.
                        if (name == null || name.equals(key)) {
                            observer.onAttributeChanged(getAttrs(), key, value, null);
                        }
                    }
                }
            }
        }
    }

    public void unregisterAttributeObserver(AttributeObserver observer) {
        if (observer != null) {
            mListeners.remove(observer);
        }
    }

    public void clearAttributeObservers() {
        mListeners.clear();
    }

    /**
     * Creates the Bundle on first use.
     */
    public Bundle getEditorData() {
        if (mEditorData == null) {
            mEditorData  = new Bundle();
        }
        return mEditorData;
    }

    /**
     * Makes sure the Bundle exists, then notifies each observer under the name KEY_EDITOR_DATA,
     * passing the Bundle key as both the value and the old value.
     */
    public void notifyEditorDataChange(String key) {
        getEditorData();
        for(AttributeObserver o: mListeners) {
            o.onAttributeChanged(getAttrs(), KEY_EDITOR_DATA,key,key);
        }
    }

    @Override
    public final String toString() {
        // Prints the root JSON as it stands; updateJSON must run first for subclass state to be
        // included.
        return mJSONObject.toString();
    }
}
