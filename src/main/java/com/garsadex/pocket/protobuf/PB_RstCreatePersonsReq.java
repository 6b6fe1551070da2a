package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 创建客户的请求协议
 * 
 */
public final class PB_RstCreatePersonsReq extends Message {

	/** 单位id */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/** 创建客户的信息 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_Person> persons;

}
