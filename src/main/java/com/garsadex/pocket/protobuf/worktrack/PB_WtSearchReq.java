package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 统计搜索请求
 * 
 */
public final class PB_WtSearchReq extends Message {

	/**
	 * 搜索关键字
	 */
	@ProtoField(tag = 1, type = Datatype.STRING)
	public String keyword;

	/**
	 * 起始id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long start_id;

	/**
	 * 拉取条数
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer count;
    
}
