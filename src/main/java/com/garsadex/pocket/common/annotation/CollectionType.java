package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The collection class to create and the element type of a collection field that is saved or restored. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface CollectionType {
    Class<?> implClass() default java.util.ArrayList.class;
    CollectionItemType elementType() default @CollectionItemType;
    Class<?> type() default java.util.ArrayList.class;
    Class<?> collectionClass() default java.util.ArrayList.class;
    CollectionItemType itemType() default @CollectionItemType;
    Class<?> a() default java.util.ArrayList.class;
    CollectionItemType b() default @CollectionItemType;
}
