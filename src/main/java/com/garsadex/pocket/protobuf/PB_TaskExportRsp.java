package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 任务导出线下响应
 */
public final class PB_TaskExportRsp extends Message {
	
	/**
	 * 返回结果. 0表示成功  其它表示失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	
	/**
	 * 任务列表
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Task> tasks;
	
}
