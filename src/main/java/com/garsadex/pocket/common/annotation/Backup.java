package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a form field whose value is kept when the form is backed up (draft) for form type formType (0: every form). Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface Backup {
    int formType() default 0;
    int group() default 0;
    int a() default 0;
}
