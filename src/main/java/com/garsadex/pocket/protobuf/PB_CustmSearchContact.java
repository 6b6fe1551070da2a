package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户搜索返回
 */
public final class PB_CustmSearchContact extends Message {

    /**
     * 客户编号
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long custmid;
    /**
     * 客户姓名
     */
    @ProtoField(tag = 2, type = Datatype.STRING)
    public String custm_name;
    /**
     * 客户联系人
     */
    @ProtoField(tag = 3)
    public PB_CustContact contact;
}
