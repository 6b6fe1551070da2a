/*
 * Reply to a document sync: one overall return code plus a repeated list of per-document results.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
同步文档返回
*/
public final class PB_OprtManReportRsp extends Message {
	
    /**
     * Overall code only; each document's own outcome is carried in docs_result.
     */
    @ProtoField(tag = 1, type = INT32)
	public Integer result; // 返回码 \./protoc-gen-java/Errno
    
    /**文档处理结果列表*/
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_OprtManDocResult> docs_result;
}
