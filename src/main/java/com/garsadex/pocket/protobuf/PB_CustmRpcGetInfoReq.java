/*
 * RPC request for customer info. cids selects the customers, and type selects the kind of data,
 * per PB_CustmRpcType.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取客户信息请求
 */
public final class PB_CustmRpcGetInfoReq extends Message {

    /**
     * The customers to look up. type is int64 holding an enum number, for example 4 for
     * CUSTM_CUSTM_NAME.
     */
    @ProtoField(tag = 1,type = Datatype.INT64,label = Label.REPEATED)
    public List<Long> cids;
    /**
     * 请参照 PB_CustmRpcType
     */
    @ProtoField(tag = 2,type = Datatype.INT64)
    public Long type;
}
