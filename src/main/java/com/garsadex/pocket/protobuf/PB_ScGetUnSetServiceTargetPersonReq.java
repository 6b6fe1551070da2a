/*
 * Paged request listing members without a service target in a year; count bounds the page and skip
 * drops that many records first, so skip 10 starts at the eleventh.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetUnSetServiceTargetPersonReq extends Message{

    /**
     * 年份
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer year;

    /**
     * 查询个数
     */
    @ProtoField(tag = 2,type = Message.Datatype.INT32)
    public Integer count;

    /**
     * 不需要返回的记录数
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer skip;

}
