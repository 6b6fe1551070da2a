package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除客户的请求协议
 * 
 */
public final class PB_RstDeletePersonsReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 删除id列表 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> pids;

}
