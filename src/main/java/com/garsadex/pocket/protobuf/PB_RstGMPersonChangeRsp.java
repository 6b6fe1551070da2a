package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 部门客户的加入退出返回数据
 * 
 */
public final class PB_RstGMPersonChangeRsp extends Message {

	/** 返回处理结果 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 每条数据的返回 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstGMPersonChangeResult> results;

}
