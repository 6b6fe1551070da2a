package com.garsadex.pocket.common.annotation;


import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A method of the form screen called when the form is backed up (BACKUP) or checked for changes (CHECK).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface BackupWithMethod {
    int formType() default 0;
    FormUtils.BackupMethodType type() default FormUtils.BackupMethodType.BACKUP;
}
