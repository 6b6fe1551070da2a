package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 修正最近跟进时间
 */
public final class PB_CustmCorrectFcntReq extends Message {
    //要修正最近跟进时间的客户ID
    @ProtoField(tag = 1, type = INT64)
    public Long cid;

    //客户的最近跟进时间, 单位为秒
    @ProtoField(tag = 2, type = INT32)
    public Integer fcnt;

}
