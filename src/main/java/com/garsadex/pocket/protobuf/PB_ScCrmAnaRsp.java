/*
 * Response to the statistic request: a result code and one int32 figure in count, both boxed
 * values that are null when unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ScCrmAnaRsp extends Message {

    /**
     * 错误码result为AttendanceRsp.PC_CODE_OK时表示成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 统计结果
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer count;

}
