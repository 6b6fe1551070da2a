package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 删除签到回复协议 **/
public final class PB_WaDeleteRsp extends Message {

	// 总结果
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 详细结果
	@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> detail_results;
}
