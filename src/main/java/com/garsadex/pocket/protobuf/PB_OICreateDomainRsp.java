/*
 * Reply to domain creation holding an INT32 result and two INT64 ids, did and uid, each null when
 * omitted.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OICreateDomainRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did;		// 域id
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long uid;        // 超级管理员的uid
}
