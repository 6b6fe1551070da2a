/*
 * Wire message with an int64 id and a string name, plus two int32 fields, hide and disable.
 * Because these are boxed integers rather than bools, an unset one reads as null.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 需要web使用的属性<br>
 * 包括隐藏和禁用的属性
 */
public final class PB_PdWebProp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    @ProtoField(tag = 2, type = Datatype.STRING)
    public String name;

    @ProtoField(tag = 3, type = Datatype.INT32)
    public Integer hide;

    @ProtoField(tag = 4, type = Datatype.INT32)
    public Integer disable;
}
