package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取实时状态请求
 * 
 */
public final class PB_WtGetRealTimeStatusReq extends Message {

	/**
	 * 查询人的pids
	 */
	@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;

}
