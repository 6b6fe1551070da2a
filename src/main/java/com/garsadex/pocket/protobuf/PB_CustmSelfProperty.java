/*
 * Describes one custom customer property: its id, a data type flag, a name, a value, an enable
 * flag and a front-end display position.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户自定义属性
 */
public final class PB_CustmSelfProperty extends Message {
    
    /**
     * Field numbers 1 to 6 identify the properties on the wire. prop_value is a string even when
     * data_type marks a number, so a reader converts it itself.
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer prop_id;
    /**
     * 0 字符 1 数字
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer data_type;
    /**
     * 属性名称
     */
    @ProtoField(tag = 3, type = Datatype.STRING)
    public String prop_name;
    /**
     * 属性值
     */
    @ProtoField(tag = 4, type = Datatype.STRING)
    public String prop_value;
    /**
     * 1 启用 0 禁用
     */
    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer off_on;
    /**
     * 前端显示位置
     */
    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer prop_position;
}
