package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field whose value is made, when restored, by the static method of factoryClass tagged with tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ConstructMethod {
    Class<?> factoryClass() default Object.class;
    Tag tag() default @Tag;
}
