/*
 * Response to a followers query: a result code and the follower member ids as repeated int64
 * values, not full member records.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetFollowersRsp extends Message {

    /**
     * 错误码
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 跟进成员id列表
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
    public List<Long> pids;

}
