package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 取得一个域中的任务总数
 */
public final class PB_TaskGetDomainsTotalRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 域与任务总信息
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_TaskDomainTotal> dos_total;
}
