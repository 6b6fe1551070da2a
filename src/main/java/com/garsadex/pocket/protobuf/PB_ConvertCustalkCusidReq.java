/*
 * Holds three optional INT64 ids: did, a source customer id and a destination customer id.
 * PB_ConvertCustalkCusidRsp has the matching name and carries a result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.INT64;

/**
 * 客户洽谈的客户ID发生变更，请求服务器更新自己所对应的客户ID数据
 */
public final class PB_ConvertCustalkCusidReq extends Message {

	@ProtoField(tag=1, type=INT64)
	public Long did;
	
	@ProtoField(tag=2, type=INT64)
	public Long src_cusid;
	
	@ProtoField(tag=3, type=INT64)
	public Long dst_cusid;

}
