/*
 * Response page of per-member service targets plus the total across all pages; for example, skip
 * 20 with count 10 returns entries 21 to 30 of total.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScGetMembersServiceTargetRsp extends Message {

    /**
     * 错误码：result为AttendanceRsp.PC_CODE_OK时表示成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 数组
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_ScMembersServiceTarget> service_target;

    /**
     * 总数
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer total;

}
