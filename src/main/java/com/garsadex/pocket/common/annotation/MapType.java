package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The map class to create and the key and value types of a map field that is saved or restored. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface MapType {
    Class<?> implClass() default java.util.HashMap.class;
    Class<?> mapClass() default java.util.HashMap.class;
    MapKeyType keyType() default @MapKeyType;
    MapValueType valueType() default @MapValueType;
}
