/*
 * Uses the same three fields and tags as PB_ConvertCustalkCusidReq. The two classes differ only in
 * which message type carries the ids.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 工作圈的客户ID发生变更，请求服务器更新自己所对应的客户ID数据
 */
public final class PB_ConvertLegworkCusidReq extends Message {
    
	@ProtoField(tag=1, type=INT64)
	public Long did;
	
	@ProtoField(tag=2, type=INT64)
	public Long src_cusid;
	
	@ProtoField(tag=3, type=INT64)
	public Long dst_cusid;

}
