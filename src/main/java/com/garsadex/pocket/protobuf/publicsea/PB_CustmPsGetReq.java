/*
 * Wire request carrying an int64 psid and an int32 psver at tags 1 and 2; both are null when
 * unset.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取公海信息<br>
 */
public final class PB_CustmPsGetReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long psid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer psver;
}
