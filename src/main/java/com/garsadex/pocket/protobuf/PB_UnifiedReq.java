package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 【集成接口】合并请求
 * 
 *
 */
public final class PB_UnifiedReq extends Message {
	
	/**
	 * 回应超时时间，单位秒，可不填，默认一分钟。
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer timeout;
	
	/**
	 * 子请求
	 */
	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_SubReqParam> subreq;
	

}
