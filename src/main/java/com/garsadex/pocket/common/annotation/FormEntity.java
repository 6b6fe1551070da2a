package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The entity class a form screen is bound to. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface FormEntity {
    Class<?> entityClass() default Object.class;
    Class<?> value() default Object.class;
    Class<?> entity() default Object.class;
    Class<?> a() default Object.class;
}
