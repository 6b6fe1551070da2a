/*
 * Server push that carries the current customer attribute template document in one optional field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户自定义属性表模板的属性推送
 * message PB_CustmAttrPush
 * {
 * optional PB_CustmAttrsDoc attrs_doc = 1;
 * }
 */
public final class PB_CustmAttrPush extends Message {

    @ProtoField(tag = 1)
    public PB_CustmAttrsDoc attrs_doc;

}
