package com.garsadex.pocket.common.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a vo field holding server ids (one id or a collection) whose models VoHelper loads.
 * key: pairs the field with its {@link VoModels} field; type: the group of the ids
 * (1 contacts, 3 groups).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VoSids {

    String key();

    int type();
}
