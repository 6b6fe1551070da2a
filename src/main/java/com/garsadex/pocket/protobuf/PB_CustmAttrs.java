/*
 * Describes one customer attribute of a template: its type, name and three integer flags.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * Flags are nullable Integers rather than booleans, so an absent flag reads as null and must be
 * checked before unboxing.
 */
public final class PB_CustmAttrs extends Message {

    /**
     * 属性类型
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer attrtype;

    /**
     * 是否禁用 0-否 1-是
     */
    @ProtoField(tag = 2, type = INT32)
    public Integer disabled;

    /**
     * 是否必填 1-否
     */
    @ProtoField(tag = 3, type = INT32)
    public Integer off_on;

    /**
     * 属性名称
     */
    @ProtoField(tag = 4, type = STRING)
    public String name;

    /**
     * 是否为用户自定义属性 1-否
     */
    @ProtoField(tag = 5, type = INT32)
    public Integer user_def;
}
