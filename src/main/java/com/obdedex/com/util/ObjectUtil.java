/*
 * Uses reflection over the declared fields of an object's runtime class, not its superclasses, to
 * copy values, compare them and turn them into maps. Static, final and transient fields are
 * skipped by default. Map keys are the field name, or the @SerializedName value when that
 * annotation is present, and the same key is used when reading from or writing to a map. eq builds
 * on toMap to compare two objects field by field.
 */
package com.obdedex.com.util;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedHashTreeMap;
import com.litesuits.orm.db.annotation.Ignore;
import com.obdedex.com.api.gson.GsonUtil;
import com.obdedex.com.util.gson.GsonIgnore;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public class ObjectUtil {
	
    /**
     * 将f的字段拷贝到t
     * @param f
     * @param t
     * @param <T>
     * @return
     */
	public static <T> T copyFields(T f,T t) {
		// Fields are read from f's class and written to t. A null or empty-string value is
		// skipped, so t keeps its own value; for example, f.name "" and t.name "Bob" leave "Bob".
		if(f == null || t == null) return null;
		Field[] fs = f.getClass().getDeclaredFields();
		for(Field field : fs) {
			field.setAccessible(true);
			int mod = field.getModifiers();
			if(Modifier.isStatic(mod)) continue;//跳过静态修饰符
			if(Modifier.isFinal(mod)) continue;//跳过final修饰符
			if(Modifier.isTransient(mod)) continue;//跳过transient修饰符
			// Fields marked with @Expose, @Ignore or @GsonIgnore are left unchanged on t.
			if(field.isAnnotationPresent(Expose.class)) continue;//跳过使用了@Expose注解的字段
            if(field.isAnnotationPresent(Ignore.class)) continue;//跳过使用了@Ignore注解的字段
            if(field.isAnnotationPresent(GsonIgnore.class)) continue;//跳过使用了@GsonIgnore注解的字段
			try {
				Object value = field.get(f);
				if(value != null) {
					if(value instanceof String) {
						String str = (String)value;
						if(str.length() == 0) {
							continue;
						}
					}
					field.set(t, value);
				}
			} catch (IllegalAccessException e) {
			}
		}
		return t;
	}

	public static <T> T copyFields(Map<String, Object> map, T obj) {
	  	Field[] fs = obj.getClass().getDeclaredFields();
        for(Field field : fs) {
            field.setAccessible(true);
            int mod = field.getModifiers();
            if(Modifier.isStatic(mod)) continue;//跳过静态修饰符
            if(Modifier.isFinal(mod)) continue;//跳过final修饰符
            if(Modifier.isTransient(mod)) continue;//跳过transient修饰符
            
            String key = field.getName();
            if(field.isAnnotationPresent(SerializedName.class)) {
            	SerializedName serializedName = field.getAnnotation(SerializedName.class);
            	key = serializedName.value();
            }
            if(map.containsKey(key)) {
            	try {
					Object value = map.get(key);
					// A value that already has the field's type is assigned as is. Anything else
					// is turned into a string and parsed by Gson into the field type, so the
					// String "12" fills an int field with 12. A primitive field always takes this
					// path, because isInstance is false for primitive classes.
					if(value != null && field.getType().isInstance(value)) {
						field.set(obj, value);
					} else if(value != null){
						field.set(obj, GsonUtil.getDefault().fromJson(String.valueOf(value),field.getType()));
					}
				} catch (Exception e) {
					// A value that can't be converted only prints a stack trace; the field keeps
					// its value and the loop moves on.
					e.printStackTrace();
				}
            }
        }
        return obj;
	}


	/**
	 * Checks only the keys present in the map and stops at the first mismatch. A null map value
	 * leaves the result from the previous field unchanged.
	 */
	public static boolean checkFieldsEq(Map<String, Object> map, Object obj) {
		boolean eq = true;
		Field[] fs = obj.getClass().getDeclaredFields();
		for(Field field : fs) {
			field.setAccessible(true);
			int mod = field.getModifiers();
			if(Modifier.isStatic(mod)) continue;//跳过静态修饰符
			if(Modifier.isFinal(mod)) continue;//跳过final修饰符
			if(Modifier.isTransient(mod)) continue;//跳过transient修饰符

			String key = field.getName();
			if(field.isAnnotationPresent(SerializedName.class)) {
				SerializedName serializedName = field.getAnnotation(SerializedName.class);
				key = serializedName.value();
			}
			if(map.containsKey(key)) {
				try {
					Object srcVal =  map.get(key);
 					Object eqVal = field.get(obj);

					if(srcVal != null){
						// Text-like sources are compared as strings, and a non-text field value is
						// first serialized to JSON. For example, source "3" and int field 3 give
						// the JSON "3", which counts as equal.
						if(srcVal.getClass().isPrimitive() || srcVal instanceof CharSequence) {
							String srcValStr = String.valueOf(srcVal);
							String eqValStr;
							if(eqVal == null || eqVal.getClass().isPrimitive() || eqVal instanceof CharSequence) {
								eqValStr =  String.valueOf(eqVal);
							}else {
								eqValStr = GsonUtil.getDefault().toJson(eqVal);
							}
							eq = srcVal != null && !TextUtils.equals(srcValStr, eqValStr)  ? false : true;
						} else {
							eq = srcVal.equals(eqVal);
						}
					}
					if(!eq) break;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return eq;
	}
	
	/**
	 * Returns null for null, numbers, booleans, text and collections, which are handled by equals
	 * in eq. LinkedHashTreeMap keeps the fields in declaration order. When withStatic is true,
	 * static, final and transient fields are included too.
	 */
	public static Map<String, Object> toMap(Object obj, boolean withStatic) {
      if(obj == null 
              || obj instanceof Number
              || obj instanceof Boolean
              || obj instanceof CharSequence
              || obj instanceof Collection
              )return null;
      
      Map<String, Object> map = new LinkedHashTreeMap<String, Object>();
      
      Field[] fs = obj.getClass().getDeclaredFields();
        for(Field field : fs) {
            field.setAccessible(true);
            int mod = field.getModifiers();
            if(!withStatic){//跳过静态修饰符
                if(Modifier.isStatic(mod) 
                        || Modifier.isFinal(mod)//跳过final修饰符
                        || Modifier.isTransient(mod)//跳过transient修饰符
                        ) continue;
            }
            
            String key = field.getName();
            if(field.isAnnotationPresent(SerializedName.class)) {
                SerializedName serializedName = field.getAnnotation(SerializedName.class);
                key = serializedName.value();
            }
            try {
                Object value = field.get(obj);
                map.put(key, value);
            } catch (IllegalAccessException e) {
            }
        }
        return map;
    }

	public static Map<String, Object> toMap(Object obj) {
		return toMap(obj, false);
	}

	/**判断两个引用对象对应的数据是否相等*/
	public static boolean eq(Object a, Object b) {
		if (a == b) return true;

		// When toMap returns null the plain equals decides. Otherwise two instances with equal
		// field values match even if their class doesn't override equals; a null b makes mb null,
		// so the result is false.
		Map<String, Object> ma = toMap(a);
		Map<String, Object> mb = toMap(b);

		return ma == null ? a != null && a.equals(b) : ma.equals(mb);
	}

}
