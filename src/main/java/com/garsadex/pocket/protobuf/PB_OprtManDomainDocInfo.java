/*
 * Domain-level import record made of a did, a nested PB_OprtManDocInfo, an imported count and a
 * finished value.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManDomainDocInfo extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long did;		// 域id

    @ProtoField(tag = 2)
    public PB_OprtManDocInfo doc_info;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer imported;	// 导入成功的数据量

    /**
     * finished is an INT32, not a BOOL, so it can carry more than two values.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer finished;	// 是否完成任务
}
