package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 【集成接口】合并请求返回
 * 
 *
 */
public final class PB_UnifiedRsp extends Message {
	
	/**
	 * 合并返回结果
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 返回信息集合
	 */
	@ProtoField(label = Label.REPEATED, tag = 1)
	public List<PB_SubRspParam> subrsp;

}
