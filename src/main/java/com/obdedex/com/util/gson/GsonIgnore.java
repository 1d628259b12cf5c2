/*
 * Runtime-visible field marker that IgnoreStrategy checks to keep a field out of Gson.
 */
package com.obdedex.com.util.gson;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target({java.lang.annotation.ElementType.FIELD})
public @interface GsonIgnore {
}
