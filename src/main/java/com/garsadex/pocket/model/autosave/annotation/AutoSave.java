package com.garsadex.pocket.model.autosave.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注解,声明在activity的属性上,表示该属性自动保存.
 * byActivity =true 表示在相应的AutoSaveSubmitActivity#restoreValue里处理
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoSave {
    /**
     * 保存键
     */
    String key() default "";

    /**
     * 是否使用{@link com.garsadex.pocket.uin.common.AutoSaveSubmitActivity#restoreValue(String, String)}
     * 进行恢复
     */
    boolean byActivity() default false;

}
