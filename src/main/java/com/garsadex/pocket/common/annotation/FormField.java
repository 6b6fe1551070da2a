package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a form view field to an entity value: FormUtils copies between them for the form type formType (0: every form). Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface FormField {
    int formType() default 0;
    int entityKey() default 0;
    int getterType() default 0;
    int setterType() default 0;
    boolean direct() default false;
    int index() default 0;
    int position() default 0;
    int order() default 0;
    int group() default 0;
    int type() default 0;
    int valueType() default 0;
    int viewType() default 0;
    int flag() default 0;
    int mode() default 0;
    boolean isValue() default false;
    boolean rawValue() default false;
    boolean ignoreNull() default false;
    boolean nullable() default false;
    boolean a() default false;
    int b() default 0;
    int c() default 0;
    int d() default 0;
    int e() default 0;
}
