/*
 * Groups a customer attribute template: system attributes, user-defined attributes, custom
 * properties and a version number.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Label.REPEATED;

/**
 * Tags 1 and 3 share the PB_CustmAttrs type, so the list an entry sits in, not its content,
 * separates system from user-defined attributes.
 */
public final class PB_CustmAttrsDoc extends Message {

    /**
     * 系统属性
     */
    @ProtoField(label = REPEATED, tag = 1)
    public List<PB_CustmAttrs> attrs;

    /**
     * 属性版本号
     */
    @ProtoField(tag = 2, type = INT64)
    public Long version;

    /**
     * 自定义属性
     */
    @ProtoField(label = REPEATED, tag = 3)
    public List<PB_CustmAttrs> user_attrs;

    /**
     * 自定义属性
     */
    @ProtoField(label = REPEATED, tag = 4)
    public List<PB_CustmSelfProperty> properties;

}
