package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取任务日志响应
 */
public final class PB_TaskGetOptListRsp extends Message {
	
	/**
	 * 返回结果. 0表示成功  其它表示失败
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	
	/**
	 * 数据列表
	 */
	@ProtoField(tag = 2,  label = Message.Label.REPEATED)
	public List<PB_TaskOptRecord> records;
	
	/**
	 * 下一次取的开始索引(不在返回列表中)
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long next_optlogid;
}
