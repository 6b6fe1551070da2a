/*
 * Wire request carrying a single int64 psid at tag 1, which is null when unset.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取公海一天新增数<br>
 */
public final class PB_CustmPublicSeaCountReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long psid;

}
