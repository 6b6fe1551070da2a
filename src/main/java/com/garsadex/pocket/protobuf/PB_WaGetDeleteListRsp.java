package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 打卡获取删除记录列表回复协议 **/
public final class PB_WaGetDeleteListRsp extends Message {

	// 错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 删除列表
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaDeleteInfo> delete_infos;

	// 总个数
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer total_count;
}
