/*
 * Response message for sales chance analysis: a result code plus zero or more PB_ScAnalysisResult
 * entries, each encoded under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ScAnalysisRsp extends Message {

    /**
     * 错误码：result为AttendanceRsp.PC_CODE_OK时表示成功
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * 销售机会分析结果
     */
    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_ScAnalysisResult> analysis;

}
