package com.garsadex.moacache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * 标识需要缓存的数据的pattern，target接口通常是 存储，查询
 *
 */

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheData {

    // 用来区别是 key还是 value数据
    int dataType() default DataType.VALUE;
    // 存入那个表
    Class module();
    // 是update数据还是insert数据或者同时进行
    int pattern();
    // 取哪个轮询， -1 取方法返回值
    int dataIndex();

}
