// Stand-in for the old (1.x) Wire protobuf runtime, written for this project.
package com.squareup.wire;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Gives an enum constant its wire number. Enums without it may instead declare a public
 * {@code int getValue()} method; the codec uses that.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ProtoEnum {
    int value();
}
