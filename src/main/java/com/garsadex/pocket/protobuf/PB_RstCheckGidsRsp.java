package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 判断部门是否存在的返回
 * 
 */
public final class PB_RstCheckGidsRsp extends Message {

	/** 返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 存在的部门id列表 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

}
