package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 删除客户的返回协议
 * 
 */
public final class PB_RstDeletePersonsRsp extends Message {

	/** 总的结果返回 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/** 删除客户的结果列表 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_RstDeletePersonResult> results;

}
