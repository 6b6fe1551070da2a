package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method of a custom form view that reads its value; the value (tag) tells which kind of value it returns. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Getter {
    int value() default 0;
    int type() default 0;
    int tag() default 0;
    int level() default 0;
    int a() default 0;
}
