package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 判断部门是否存在的请求协议
 * 
 */
public final class PB_RstCheckGidsReq extends Message {

	/** 单位ID */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 部门id列表 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

}
