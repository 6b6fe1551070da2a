/*
 * One key/value unit of a custom-field customer search: the field's category id, a text value and
 * a date range held in PB_CustmSearchTime.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户高级搜索:客户自定义字段搜索单元-键值对
 */
public final class PB_CustmSearchSelfProp extends Message {
    
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer id;            //搜索的字段categoryID
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String  txt;
    @ProtoField(tag = 3)
    public PB_CustmSearchTime date;
}
