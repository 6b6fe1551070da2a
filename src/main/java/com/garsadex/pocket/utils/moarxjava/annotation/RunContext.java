package com.garsadex.pocket.utils.moarxjava.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将某个实体方法运行在上下文的线程当中
 *
 */
@Retention(RetentionPolicy.RUNTIME)//运行时有效
@Target({ElementType.METHOD})
public @interface RunContext {
}
