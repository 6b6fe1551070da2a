package com.garsadex.moacache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 用来标识 缓存有效性的判断条件
 *
 */

@Inherited
@Target( {ElementType.METHOD} )
@Retention( RetentionPolicy.RUNTIME )
public @interface CacheCondition {

    // 取哪个方法的参数
    int paramerIndex();
    // 缓存到哪个域上
    String dataType();
    // 条件表达式的操作符
    String operator();
    // 用来比较的值
    String value();

}
