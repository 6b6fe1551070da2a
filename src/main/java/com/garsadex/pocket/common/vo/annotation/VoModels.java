package com.garsadex.pocket.common.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a vo field that VoHelper fills with the models of the ids held by the {@link VoSids} field
 * of the same key and group (type). strict: a collection field leaves out the ids that have no
 * model, instead of holding null for them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VoModels {

    String key();

    int type();

    boolean strict() default true;
}
