/*
 * Runtime-retained method annotation carrying a module class, a key string and an int operation
 * pattern, so reflection can read them while the program runs.
 */
package com.garsadex.moacache.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 *
 * data  function
 * 对于数据库的增删改查操作
 *
 */

@Inherited
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface CacheFunt {

    Class module();
    String key();
    //  query update delete 操作
    int pattern();

}
