package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method of the form screen that FormUtils calls while it builds (BUILD) or fills (ATTACH) the entity of form type formType. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface FormMethod {
    int formType() default 0;
    int entityKey() default 0;
    FormUtils.EntityMethodType type() default FormUtils.EntityMethodType.BUILD;
    int order() default 0;
    int id() default 0;
    int a() default 0;
    FormUtils.EntityMethodType b() default FormUtils.EntityMethodType.BUILD;
}
