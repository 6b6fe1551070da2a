/*
 * Response page of members lacking a service target, as PB_ScUnSetServiceTargetPerson records,
 * with total giving the full match count so callers can compute the number of pages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetUnSetServiceTargetPersonRsp extends Message{

    /**
     * 错误码，result为0，表示正确返回
     */
    @ProtoField(tag = 1,type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 人员结构信息
     */
    @ProtoField(tag = 2,label = Message.Label.REPEATED)
    public List<PB_ScUnSetServiceTargetPerson> persons;

    /**
     * 总数
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer total;
}
