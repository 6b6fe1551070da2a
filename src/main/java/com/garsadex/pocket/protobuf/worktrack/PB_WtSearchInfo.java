package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 统计查询信息
 * 
 */
public final class PB_WtSearchInfo extends Message {

	/**
	 * 查询类型
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer search_type;

	/**
	 * 搜索关键字
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String keyword;
    
}
