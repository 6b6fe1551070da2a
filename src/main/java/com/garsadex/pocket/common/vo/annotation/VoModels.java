package com.garsadex.pocket.common.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a vo field that VoHelper fills with the models of the ids held by the {@link VoSids} field
 * of the same key (a) and group (b).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VoModels {

    String a();

    int b();
}
