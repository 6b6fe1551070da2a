/*
 * Wraps a single string so it can be passed wherever a StringValue is expected.
 */
package com.garsadex.pockettest.holder;

import com.garsadex.pocket.common.StringValue;

/**
 * 输入用字符串对象.
 */
public class TextValue implements StringValue {
    // 字符串
    private String value = null;

    public TextValue(String text) {
        value = text;
    }

    @Override
    public String string() {
        return value;
    }
}
