package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 删除签到请求协议 **/
public final class PB_WaDeleteReq extends Message {

	// 删除的id列表
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> ids;
}
