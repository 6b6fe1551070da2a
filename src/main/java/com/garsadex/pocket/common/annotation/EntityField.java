package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field by its key; FormFields with the same entityKey read and write it. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface EntityField {
    int key() default 0;
    int id() default 0;
    int index() default 0;
    int type() default 0;
    int a() default 0;
}
