package com.garsadex.pocket.common.annotation;

import com.garsadex.pocket.common.validator.Validator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A check of a form field before it is submitted: each rule (a regular expression) with the message shown when it fails. Forms of the element names differ between screens (some are the compiled one-letter names); each has a default so that any combination may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Validate {
    int formType() default 0;
    int order() default -1;
    String[] rules() default {};
    int[] messages() default {};
    Validator.Validation.Direction[] directions() default {};
    int getterType() default 0;
    boolean fromActivity() default false;
    boolean asText() default false;
    String[] regex() default {};
    String rule() default "";
    String expected() default "";
    int message() default 0;
    int msgId() default 0;
    int errorMsg() default 0;
    Validator.Validation.Direction direction() default Validator.Validation.Direction.POSSITIVE;
    boolean revert() default false;
    boolean byMethod() default false;
    boolean customValue() default false;
    boolean enabled() default true;
    int format() default 0;
    int mode() default 0;
    int type() default 0;
    int validateType() default 0;
    int tipType() default 0;
    int group() default 0;
    String[] a() default {};
    int[] b() default {};
    int f() default 0;
    int g() default -1;
    int h() default 0;
}
