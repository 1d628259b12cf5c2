package com.obdedex.com.util.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 对象转json时，没有这个注解才可以序列化
 */
@Retention(value = RetentionPolicy.RUNTIME)/*VM将在运行期也保留注释，因此可以通过反射机制读取注解的信息*/
@Target(value = ElementType.FIELD)/*标记的注解只能用在字段上*/
public @interface JsonExclude {

}
