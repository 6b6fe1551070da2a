/*
 * Serializable type that exposes a string value through string().
 */
package com.garsadex.pocket.common;

import java.io.Serializable;

/**
 * 具有字符串值的一个类型
 * 
 *
 */
public interface StringValue extends Serializable {
    String string();
}
