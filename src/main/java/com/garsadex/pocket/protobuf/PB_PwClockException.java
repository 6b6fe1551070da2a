package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 打卡异常，一般包含异常类型(迟到,早退...) 有位置的需要上传位置信息.
 */
public final class PB_PwClockException extends Message {
    /**
     * 异常类型
     */
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer exception_type;
    /**
     * 异常外勤类型
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer out_type;
    /**
     * 异常附件信息
     */
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Attachment> attachment;
}
