/*
 * Request for exporting sales chances that match a filter, paged by a count of records to return
 * and a number to skip first.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScExportReq extends Message{

    /**
     * 查询条件
     */
    @ProtoField(tag = 1)
    public PB_ScFilterCond cond;

    /**
     * 查询个数
     */
    @ProtoField(tag = 2,type = Message.Datatype.INT64)
    public Long count;

    /**
     * 不需要返回的记录数
     */
    @ProtoField(tag = 3,type = Message.Datatype.INT32)
    public Integer skip;


}
