/*
 * Import document status holding the file as a PB_Attachment, the work state, a success count, an
 * error reason, and creation and operator details.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManDocInfo extends Message {
    // 文件信息
    @ProtoField(tag = 1)
    public PB_Attachment docs;

    /**
     * state and success_count are UINT32 on the wire but map to Java Integer, so values above
     * Integer.MAX_VALUE read back as negative numbers.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public Integer state;
    // 工作状态

    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public Integer success_count;
    // 导入数据成功数

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String reason;
    // 错误原因

    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long create_time;
    // 创建时间

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String op_name;
    // 操作人名字

    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long op_time;
    // 操作时间
}
