package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 查找客户的请求协议
 * 
 */
public final class PB_RstFindInnerPerson2Req extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 需要查找的字符串 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String findkey;

	/** 从第几条数据开始返回 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long start_count;

	/** 需要返回的条数 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer count;

	/** 排除的pids列表 */
	@ProtoField(tag = 5, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> exclude_pids;

	/** 查找类型 */
	@ProtoField(tag = 6, type = Datatype.INT32)
	public Integer search_type;

}
