/*
 * Request naming one customer id whose sales chances should be counted.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScGetCountByCustmidReq extends Message {


    /**
     * 客户id
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT64)
    public Long custmid;
}
